/*
 * Lists stored routes. Tapping one fetches all of that route's timetables into the store in the
 * background, then opens the route detail screen with its name and tag and finishes this screen.
 */
package com.solsavel.rutgerstransit;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Route schedules: lists the stored routes. A route's timetables are fetched, then route detail
 * opens for it.
 */
public class RutgersTransitRouteSelectionActivity extends RutgersTransitListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadRoutes();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		ChooseRoute(position);
		new PrepareRouteScheduleData().execute();
	}

	private class PrepareRouteScheduleData extends AsyncTask<Void, Object, String> {
		protected void onPreExecute() {
			ShowProgress("Loading Route Schedule..Please Wait");
		}

		protected String doInBackground(Void... params) {
			try {
				// The three nulls do not narrow the fetch: RoutesScheduleWrapper stores every
				// direction and class of the route.
				new RutgersTransitFeedUtilities(new RutgersTransitDbUtilities(RutgersTransitRouteSelectionActivity.this), gvref)
						.RoutesScheduleWrapper(RouteTag, null, null, null);
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			// The result is the same after a failure, so the detail screen opens either way over
			// whatever timetables are stored.
			return "Success";
		}

		protected void onPostExecute(String result) {
			DismissProgress();
			Intent i=new Intent("com.solsavel.RutgersTransitRouteDetailSelectionActivity");
			i.putExtra("RouteName", RouteName);
			i.putExtra("RouteTag", RouteTag);
			startActivity(i);
			finish();
		}
	}
}
