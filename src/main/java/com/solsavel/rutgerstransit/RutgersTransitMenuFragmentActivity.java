/*
 * A menu fragment whose text items each open another screen through an implicit action-string
 * Intent. Three items (route schedules, vehicle tracking, real-time arrivals) first set
 * ActivityFlag and run PrepareRouteData, which refreshes route data off the UI thread and then
 * opens the screen that matches the flag. The other items start their screen at once, and Exit
 * leaves the app. ActivityFlag is shared by the click handlers and the task, and it is read only
 * when the task finishes, so the last click made before then picks the screen.
 */
package com.solsavel.rutgerstransit;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

public class RutgersTransitMenuFragmentActivity extends Fragment {
	private TextView SelRoutes;
	private TextView ManageFavLoc;
	private TextView MapViewbt;
	private TextView ProximityAlert;
	private TextView RouteSchedules;
	private TextView VehicleTracking;
	private TextView Exit;
	private RutgersTransitDbUtilities dbnew;
	private ProgressDialog dialog;
	/**
	 * One instance per fragment, passed with the database helper into RutgersTransitFeedUtilities
	 * on every refresh, so all refreshes from this menu share it.
	 */
	private RutgersTransitGlobalVariables gvref=new RutgersTransitGlobalVariables();
	/**
	 * 0 opens route selection, 1 vehicle tracking, 2 real-time route selection; any other value
	 * opens nothing after a refresh.
	 */
	private int ActivityFlag=0;

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v=inflater.inflate(R.layout.menufragment_layout, container,false);
		SelRoutes=(TextView) v.findViewById(R.id.realtimearrivaltextView);
		SelRoutes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			ActivityFlag=2;
			PrepareRouteData prd = new PrepareRouteData(RutgersTransitMenuFragmentActivity.this);
			prd.execute();
				
			}
		});

		ManageFavLoc=(TextView) v.findViewById(R.id.managefavoritelocationtextView);
		ManageFavLoc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.RutgersTransitManageFavoriteLocationsActivity");
				startActivity(i);
				// Finishing the host takes it off the back stack, so Back from the new screen does
				// not return here.
				getActivity().finish();
			}
		});

		MapViewbt=(TextView) v.findViewById(R.id.viewfavoritelocationstextView);
		MapViewbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.RutgersTransitDisplayMapActivity");
				// The host is not finished here, so Back from the map returns to it.
				startActivity(i);

			}

		});


		ProximityAlert=(TextView)  v.findViewById(R.id.setproximityalerttextView);
		ProximityAlert.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent("com.solsavel.RutgersTransitSelectAlertLocationActivity");
				startActivity(i);
				getActivity().finish();
			}

		});
		RouteSchedules=(TextView) v.findViewById(R.id.routescheduletextView);
		RouteSchedules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityFlag=0;
				PrepareRouteData prd = new PrepareRouteData(RutgersTransitMenuFragmentActivity.this);
				prd.execute();
				
			}
		});


		VehicleTracking=(TextView) v.findViewById(R.id.vehicletrackingtextView);
		VehicleTracking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityFlag=1;
				PrepareRouteData prd = new PrepareRouteData(RutgersTransitMenuFragmentActivity.this);
				prd.execute();
				
			}
		});

		Exit = (TextView) v.findViewById(R.id.exittextView);
		Exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				getActivity().finish();
				// Ends the whole process after the home screen has been requested, so nothing of
				// the app's state stays in memory.
				System.exit(0);
			}
		});


		return v;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

	}


	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Runs RoutesWrapper(null) off the UI thread behind a progress dialog, then opens the screen
	 * chosen by ActivityFlag. It returns "Failure" when the refresh threw, and no screen opens.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		/**
		 * Only the catch in doInBackground changes this, so anything other than an Exception
		 * leaves the result "Success".
		 */
		private String task="Success";
		private RutgersTransitMenuFragmentActivity activityref;
		/** The host, kept at start: the menu may be closed, and this fragment detached, before the load ends. */
		private Activity host;

		public PrepareRouteData(
				RutgersTransitMenuFragmentActivity activityref) {
			this.activityref=activityref;
		}

		@Override
		protected void onPreExecute() {
			host=getActivity();
			// The dialog lives in a fragment field: a second task started before the first ends
			// replaces it, and each onPostExecute dismisses whatever dialog the field holds then.
			activityref.dialog = new ProgressDialog(host);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		
		}

		protected String doInBackground(Void... params) {
			try {
				try {

					// Built with the captured host instead of getActivity(), which can return null
					// once the fragment is detached.
					dbnew=new RutgersTransitDbUtilities(host);
					new RutgersTransitFeedUtilities(dbnew, gvref).RoutesWrapper(null);
					
					
				} catch (Exception e) {

					e.printStackTrace();
					task="Failure";
				}
			} catch (Throwable e) {
			}

			// An Error thrown by the refresh is swallowed by the outer catch, so the task still
			// returns "Success" and a screen opens.
			return task;
		}


		protected void onProgressUpdate(Object... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
		
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			// Failure is checked first; on success ActivityFlag is read now, not at execute time.
			if(!result.equals("Success"))
				Toast.makeText(host.getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
			else if(ActivityFlag==0){
				Intent i = new Intent("com.solsavel.RutgersTransitRouteSelectionActivity");
				// Starts the screen from the captured host and then finishes it, so this works
				// even after the fragment is gone.
				host.startActivity(i);
				host.finish();
			}
			else if(ActivityFlag==1){
				Intent i = new Intent("com.solsavel.RutgersTransitVehicleTrackActivity");
				host.startActivity(i);
				host.finish();
			}
			else if(ActivityFlag==2){
				Intent i = new Intent("com.solsavel.RutgersTransitRealTimeRouteSelectionActivity");
				host.startActivity(i);
				host.finish();
			}
		

		}
	}


}
