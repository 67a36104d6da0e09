/*
 * Reads the favorites without coordinates. A tap asks for confirmation, then deletes that row's
 * _id and reloads the list.
 */
package com.solsavel.rutgerstransit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the saved favorite locations; one is deleted after a confirm.
 */
public class RutgersTransitManageFavoriteLocationsActivity extends RutgersTransitListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadFavorites(null, false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// position is final so the Yes handler can read it; FavIds.get(position) maps the row to
		// its database _id.
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle("Delete Favorite Location");
		alertDialog.setMessage("Delete "+FavNames.get(position)+" ?");
		alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// deleteFavoriteLocation opens and closes its own connection; LoadFavorites then
				// refills the lists so positions match the new rows.
				new RutgersTransitDbUtilities(RutgersTransitManageFavoriteLocationsActivity.this).deleteFavoriteLocation(FavIds.get(position));
				LoadFavorites(null, false);
			}
		});
		alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
}
