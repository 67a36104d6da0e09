/*
 * Lists the stored routes. A tap on a route fetches that route's vehicle positions on a background
 * task and shows them as rows in a dialog. A tap on a vehicle row opens a geo: URI at its
 * coordinates. The chosen route's RouteTag drives the fetch and its RouteName titles the dialog. A
 * feed failure ends as a null result and a toast, with no dialog.
 */
package com.solsavel.rutgerstransit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Vehicle tracking: lists the stored routes. A route's vehicles are fetched and listed with their
 * positions; a vehicle's position is handed to the device's map app.
 */
public class RutgersTransitVehicleTrackActivity extends RutgersTransitListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoadRoutes();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The route is chosen before the task runs, because the task reads RouteTag and the dialog
		// reads RouteName afterwards.
		ChooseRoute(position);
		new PrepareVehicleData().execute();
	}

	private void ShowVehicles(final ArrayList<String[]> vehicles) {
		AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
		alertDialog.setTitle(RouteName+" : Vehicles");
		// With no vehicles the rows array below is empty, so the dialog shows only this message.
		if(vehicles.isEmpty())
			alertDialog.setMessage("No vehicles on this route now.");
		String[] rows=new String[vehicles.size()];
		// Each vehicle array holds an id, latitude, longitude and seconds since its report. For
		// example, {"12","40.5","-74.45","30"} becomes "Vehicle 12 : 40.5, -74.45" followed by
		// "Reported 30 seconds ago".
		for(int i=0;i<rows.length;i++)
			rows[i]="Vehicle "+vehicles.get(i)[0]+" : "+vehicles.get(i)[1]+", "+vehicles.get(i)[2]+"\nReported "+vehicles.get(i)[3]+" seconds ago";
		alertDialog.setItems(rows, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String[] vehicle=vehicles.get(which);
				// The URI centers on the position and labels the query point with the encoded
				// vehicle name. For example, "Vehicle 12" becomes
				// geo:40.5,-74.45?q=40.5,-74.45(Vehicle%2012).
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:"+vehicle[1]+","+vehicle[2]+"?q="+vehicle[1]+","+vehicle[2]
						+"("+Uri.encode("Vehicle "+vehicle[0])+")")));
			}
		});
		alertDialog.create().show();
	}

	private class PrepareVehicleData extends AsyncTask<Void, Object, ArrayList<String[]>> {
		protected void onPreExecute() {
			// The progress dialog stays up until onPostExecute dismisses it, on both success and
			// failure.
			ShowProgress("Loading Vehicles..Please Wait");
		}

		protected ArrayList<String[]> doInBackground(Void... params) {
			try {
				// Runs off the main thread and builds a new database helper and feed helper on
				// each run.
				return new RutgersTransitFeedUtilities(new RutgersTransitDbUtilities(RutgersTransitVehicleTrackActivity.this), gvref)
						.VehicleLocationsWrapper(RouteTag);
			}
			catch(Exception e) {
				e.printStackTrace();
				// Null tells onPostExecute the fetch failed. It then shows a toast rather than an
				// empty vehicle dialog.
				return null;
			}
		}

		protected void onPostExecute(ArrayList<String[]> vehicles) {
			DismissProgress();
			if(vehicles==null)
				Toast.makeText(getApplicationContext(), "Failed to load vehicles", Toast.LENGTH_SHORT).show();
			else
				ShowVehicles(vehicles);
		}
	}
}
