/*
 * Shows the stops stored for one route direction and queries them again on each filter change.
 * Tapping a stop records its index and runs a background task that asks the feed for predictions.
 * On the main thread the result becomes a dialog of arrival minutes, or a toast if the request
 * failed. The dialog's alert button passes the stop, its coordinates, and this screen's route,
 * direction and filter text to the proximity alert screen with ActivityFlag 1, then finishes this
 * screen.
 */
package com.solsavel.rutgerstransit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * The stops of one route direction in riding order, narrowed by the filter box. A stop shows its
 * coming arrivals and offers a proximity alert there. Back returns to the real-time route list.
 */
public class RutgersTransitLoadStopsActivity extends RutgersTransitListActivity {
	/**
	 * Direction title from the intent; it is matched against routestops.direction and the feed's
	 * direction title for predictions.
	 */
	private String RouteDirection;
	/**
	 * Parallel lists rebuilt by Reload; index i is row i of the list.
	 */
	private ArrayList<String> StopTags=new ArrayList<String>();
	private ArrayList<String> StopNames=new ArrayList<String>();
	private ArrayList<Float> StopLatitudes=new ArrayList<Float>();
	private ArrayList<Float> StopLongitudes=new ArrayList<Float>();
	/**
	 * Index of the row tapped last, read by the background task and by the dialog.
	 */
	private int StopIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RouteTag=getIntent().getStringExtra("RouteTag");
		RouteName=getIntent().getStringExtra("RouteName");
		RouteDirection=getIntent().getStringExtra("RouteDirection");
		setTitle(RouteName+" : "+RouteDirection);
		// Reload is called directly because setting the starting query does not trigger the text
		// listener.
		ShowFilter(getIntent().getStringExtra("BrowseStopQuery"));
		Reload();
	}

	@Override
	protected void Reload() {
		// All four lists are cleared before the query so their indexes stay aligned with the new
		// adapter.
		StopTags.clear();
		StopNames.clear();
		StopLatitudes.clear();
		StopLongitudes.clear();
		RutgersTransitDbUtilities dbobj=new RutgersTransitDbUtilities(this);
		dbobj.open();
		// getRouteStops matches the box's text as a substring of the stop title with LIKE; empty
		// text lists every stop of the direction.
		Cursor curstops=dbobj.getRouteStops(RouteTag, RouteDirection, Filter.getText().toString());
		while(curstops.moveToNext()){
			StopTags.add(curstops.getString(0));
			StopNames.add(curstops.getString(1));
			StopLatitudes.add(curstops.getFloat(2));
			StopLongitudes.add(curstops.getFloat(3));
		}
		curstops.close();
		dbobj.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, StopNames));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		StopIndex=position;
		// The feed request runs off the main thread, and the result comes back through
		// onPostExecute.
		new PreparePredictionsData().execute();
	}

	private void ShowArrivals(ArrayList<Integer> minutes) {
		String arrivals="";
		// One line per prediction; for example minutes [1, 5] give "Arriving in 1 minute" and
		// "Arriving in 5 minutes".
		for(int m : minutes)
			arrivals=arrivals+"Arriving in "+m+(m==1?" minute":" minutes")+"\n";
		// An empty list means the feed had no predictions for this direction; a failed request
		// arrives as null and never reaches here.
		if(minutes.isEmpty())
			arrivals="No arrivals predicted at this stop now.";
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle(StopNames.get(StopIndex));
		alertDialog.setMessage(arrivals);
		alertDialog.setPositiveButton("Set Proximity Alert", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Started by action string, which Android resolves through the manifest's intent
				// filters.
				Intent i=new Intent("com.solsavel.RutgersTransitProximityAlertActivity");
				i.putExtra("StopName", StopNames.get(StopIndex));
				i.putExtra("Latitude", StopLatitudes.get(StopIndex).floatValue());
				i.putExtra("Longitude", StopLongitudes.get(StopIndex).floatValue());
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", RouteDirection);
				i.putExtra("BrowseStopQuery", Filter.getText().toString());
				i.putExtra("ActivityFlag", 1);
				startActivity(i);
				finish();
			}
		});
		alertDialog.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// Back reopens the real-time route list instead of the main screen that the base class
			// opens.
			startActivity(new Intent("com.solsavel.RutgersTransitRealTimeRouteSelectionActivity"));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PreparePredictionsData extends AsyncTask<Void, Object, ArrayList<Integer>> {
		protected void onPreExecute() {
			ShowProgress("Loading Arrivals..Please Wait");
		}

		protected ArrayList<Integer> doInBackground(Void... params) {
			try {
				// The new RutgersTransitDbUtilities supplies the Context for the feed URL
				// resources; PredictionsWrapper returns the minutes sorted ascending.
				return new RutgersTransitFeedUtilities(new RutgersTransitDbUtilities(RutgersTransitLoadStopsActivity.this), gvref)
						.PredictionsWrapper(RouteTag, StopTags.get(StopIndex), RouteDirection);
			}
			catch(Exception e) {
				e.printStackTrace();
				// null marks a failure, so onPostExecute can tell it apart from an empty result.
				return null;
			}
		}

		protected void onPostExecute(ArrayList<Integer> minutes) {
			DismissProgress();
			if(minutes==null)
				Toast.makeText(getApplicationContext(), "Failed to load arrivals", Toast.LENGTH_SHORT).show();
			else
				ShowArrivals(minutes);
		}
	}
}
