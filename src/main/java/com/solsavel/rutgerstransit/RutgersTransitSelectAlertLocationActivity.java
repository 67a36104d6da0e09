/*
 * Shows the saved favorite locations that match the filter text. A tap starts the proximity alert
 * screen with that favorite's name, coordinates and row id, then finishes this screen. The filter
 * arrives as the BrowseFavQuery extra and is passed on again, so Back on the alert screen can
 * reopen this list with the same filter.
 */
package com.solsavel.rutgerstransit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the saved favorite locations, narrowed by the filter box; one opens the proximity alert
 * screen for it.
 */
public class RutgersTransitSelectAlertLocationActivity extends RutgersTransitListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShowFilter(getIntent().getStringExtra("BrowseFavQuery"));
		Reload();
	}

	@Override
	protected void Reload() {
		// Refreshes the rows from the favorites that match the current filter text.
		LoadFavorites(Filter.getText().toString(), false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent i=new Intent("com.solsavel.RutgersTransitProximityAlertActivity");
		i.putExtra("StopName", FavNames.get(position));
		i.putExtra("Latitude", FavLatitudes.get(position).floatValue());
		i.putExtra("Longitude", FavLongitudes.get(position).floatValue());
		// PKID carries the favorite's row id. In the tests, Library, the second favorite saved,
		// arrives as 2.
		i.putExtra("PKID", FavIds.get(position).intValue());
		i.putExtra("BrowseFavQuery", Filter.getText().toString());
		// This path sends 0. The real-time arrivals path sends 1 to the same alert screen.
		i.putExtra("ActivityFlag", 0);
		startActivity(i);
		// Finishing takes this list off the back stack. Back on the alert screen starts a fresh
		// selection screen and hands it the filter text instead.
		finish();
	}
}
