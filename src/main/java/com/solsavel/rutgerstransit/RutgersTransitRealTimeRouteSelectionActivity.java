/*
 * Lists routes from the local store. Tapping one records it with ChooseRoute, then fetches that
 * route's config from the feed in the background and stores its stops for each direction. When
 * that task ends, the distinct directions are read back from the store and offered in a dialog.
 * Choosing one starts the stop list for that route and direction and finishes this screen.
 */
package com.solsavel.rutgerstransit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Real-time arrivals: lists the stored routes. A route's stops and directions are fetched and its
 * directions offered; a direction opens its stop list.
 */
public class RutgersTransitRealTimeRouteSelectionActivity extends RutgersTransitListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadRoutes();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ChooseRoute(position);
		// SelectDirection runs from onPostExecute on the main thread, after RouteConfigWrapper has
		// replaced the route's stops.
		new PrepareRouteConfigData().execute();
	}

	private void SelectDirection() {
		final ArrayList<String> directions=new ArrayList<String>();
		RutgersTransitDbUtilities dbobj=new RutgersTransitDbUtilities(this);
		dbobj.open();
		// Directions come back in the order the feed first listed them, through GROUP BY with
		// ORDER BY MIN(_id).
		Cursor curdirections=dbobj.getRouteDirections(RouteTag);
		while(curdirections.moveToNext())
			directions.add(curdirections.getString(0));
		curdirections.close();
		dbobj.close();
		// A route with no stored stops has no directions, so a toast is shown in place of the
		// dialog.
		if(directions.isEmpty()){
			Toast.makeText(getApplicationContext(), "No directions found for "+RouteName, Toast.LENGTH_SHORT).show();
			return;
		}
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle(RouteName+" : Select Direction");
		alertDialog.setItems(directions.toArray(new String[0]), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i=new Intent("com.solsavel.RutgersTransitLoadStopsActivity");
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", directions.get(which));
				startActivity(i);
				finish();
			}
		});
		alertDialog.create().show();
	}

	private class PrepareRouteConfigData extends AsyncTask<Void, Object, String> {
		protected void onPreExecute() {
			ShowProgress("Loading Route Stops..Please Wait");
		}

		protected String doInBackground(Void... params) {
			try {
				// Errors are printed and the task still returns "Success", so SelectDirection
				// reads whatever stops the store holds for the route.
				new RutgersTransitFeedUtilities(new RutgersTransitDbUtilities(RutgersTransitRealTimeRouteSelectionActivity.this), gvref)
						.RouteConfigWrapper(RouteTag);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			return "Success";
		}

		protected void onPostExecute(String result) {
			DismissProgress();
			SelectDirection();
		}
	}
}
