package com.solsavel.rutgerstransit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the saved favorite locations with their coordinates; one is handed to the device's map
 * app. The screen that opened this one stays open under it, so Back returns there.
 */
public class RutgersTransitDisplayMapActivity extends RutgersTransitListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadFavorites(null, true);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String point=FavLatitudes.get(position)+","+FavLongitudes.get(position);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+point+"?q="+point+"("+Uri.encode(FavNames.get(position))+")")));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
