/*
 * Sets a proximity alert for one stop, whose name and coordinates arrive as Intent extras. The
 * radius the user types goes to LocationManager.addProximityAlert together with a broadcast
 * PendingIntent that carries the stop name and a database id for the alert. While the screen is
 * open, location updates are requested with a listener that ignores them, and onDestroy removes
 * it. Back returns to the screen chosen by the ActivityFlag extra. The options menu toggles the
 * menu fragment on API 11 and up; on older versions it handles menu items itself, using its own
 * PrepareRouteData in the same way as the fragment. ActivityFlag is shared: menu choices overwrite
 * the value read from the Intent, and both Back and the route task read it later.
 */
package com.solsavel.rutgerstransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class RutgersTransitProximityAlertActivity extends Activity{
	private EditText Radiuset;
	private Button savebt;
	private String radiusetvalue;
	private RutgersTransitDbUtilities dbnew;
	private String ServiceProvider;
	private Criteria criteria;
	private LocationManager lm;
	/**
	 * Both coordinates default to 0 when the extra is absent, and the alert is then placed at 0,0.
	 */
	private float klat;
	private float klon;
	private int kpid;
	private String kstopname;
	/**
	 * Largest id in the proximity-alert table, read just after this alert's row is inserted; it
	 * becomes the broadcast extra and the request code.
	 */
	private int proximitynotificationid;
	private MyLocationListener locationListener;
	private String FavQuery;
	private String StopQuery;
	private String RouteTag;
	private String RouteName;
	private String RouteDirection;
	/**
	 * Set from the Intent for Back (0 alert-location selection, 1 stops list), then overwritten by
	 * older-API menu choices (0, 1 or 2) for PrepareRouteData.
	 */
	private int ActivityFlag;
	private ProgressDialog dialog;
	private RutgersTransitGlobalVariables gvref=new RutgersTransitGlobalVariables();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proximityalert_layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Both queries are handed back on Back so the previous screen gets the same query it was
		// opened with.
		FavQuery=getIntent().getStringExtra("BrowseFavQuery");
		kstopname=getIntent().getStringExtra("StopName");
		klat=getIntent().getFloatExtra("Latitude", 0);
		klon=getIntent().getFloatExtra("Longitude", 0);
		kpid=getIntent().getIntExtra("PKID", 0);
		ActivityFlag=getIntent().getIntExtra("ActivityFlag", 0);
		RouteTag=getIntent().getStringExtra("RouteTag");
		RouteName=getIntent().getStringExtra("RouteName");
		RouteDirection=getIntent().getStringExtra("RouteDirection");
		StopQuery=getIntent().getStringExtra("BrowseStopQuery");
		
		Radiuset=(EditText) findViewById(R.id.paradiusedittext);
		savebt=(Button) findViewById(R.id.pasavebutton);
		savebt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				setProximityAlert();

			}
		});
	}
	
	private void setProximityAlert(){

		radiusetvalue=Radiuset.getText().toString();
		// getText().toString() does not return null, so only the empty check matters; input like
		// "abc" makes parseInt throw and ends in the "Failed" toast below.
		if(radiusetvalue!=null && !radiusetvalue.equalsIgnoreCase("")){
			try{
			// Radius in metres, as addProximityAlert takes it: an entry of "150" gives a 150 m
			// circle around klat/klon.
			int radiusinint=Integer.parseInt(radiusetvalue);
			lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			

			// One listener for this screen: a later alert renews its request, and onDestroy removes it.
			if(locationListener==null)
			locationListener = new MyLocationListener();
			criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setSpeedRequired(false);
			criteria.setCostAllowed(true);
			// With enabledOnly true this returns null when no provider is enabled;
			// requestLocationUpdates then throws IllegalArgumentException, which the catch turns
			// into the failure toast before any row is inserted.
			ServiceProvider = lm.getBestProvider(criteria, true);
			// At most one update every 60 * 1 * 1000 = 60000 ms, and only after a move of 10
			// metres or more.
			lm.requestLocationUpdates(ServiceProvider, 60 * 1 * 1000, 10,
					locationListener);
			
			// A local helper that hides the field of the same name, which only PrepareRouteData
			// sets.
			RutgersTransitDbUtilities dbnew=new RutgersTransitDbUtilities(this);
			dbnew.insertProximityAlertRow(kstopname);
			dbnew.open();
			// Reading the maximum id assumes the row just inserted has the largest id; its value
			// then becomes this alert's id.
			Cursor curmaxid=dbnew.getmaxidProximityAlert();
			curmaxid.moveToFirst();
			proximitynotificationid=curmaxid.getInt(0);
			curmaxid.close();
			dbnew.close();

			Intent intent = new Intent(
					"com.solsavel.RutgersTransitProximityIntentReceiver");
			intent.putExtra("StopName", kstopname);
			intent.putExtra("proximityid", proximitynotificationid);
			
			// The alert's row id is its request code, so each alert keeps its own PendingIntent.
			// FLAG_CANCEL_CURRENT only replaces one with the same id.
			PendingIntent proximityIntent = PendingIntent
					.getBroadcast(
							this,
							proximitynotificationid,
							intent,
							PendingIntent.FLAG_CANCEL_CURRENT);

			// the alert expires after four hours
			lm.addProximityAlert(klat, klon, radiusinint,
					14400000, proximityIntent);
			// Shown only when every step above succeeded; any exception skips it and shows the
			// failure toast instead.
			Toast.makeText(getApplicationContext(),
					"Proximity Alert successfully set for Stop : "
							+ kstopname, Toast.LENGTH_LONG)
							.show();				
			
			}
			catch(Exception e){
				Toast.makeText(getApplicationContext(), "Failed to set proximity alert", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				
			}
		}
		else{
			Toast.makeText(getApplicationContext(), "Please enter a radius", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	
	private class MyLocationListener implements LocationListener
	{

		@Override
		public void onLocationChanged(Location loc)
		{


		}

		@Override
		public void onProviderDisabled(String provider)
		{


		}

		@Override
		public void onProviderEnabled(String provider)
		{

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)
		{

		}
	}
	@Override
	public void onResume(){
		super.onResume();
		
		
	}
	@Override
	public void onPause(){
		super.onPause();
	
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// lm is assigned before locationListener in setProximityAlert, so it is set whenever the
		// listener exists.
		if(locationListener!=null)
			lm.removeUpdates(locationListener);
			finish();
			
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);

		// API 11 and up gets one always-shown action-bar icon that toggles the menu fragment;
		// older versions inflate the full XML menu handled in MenuChoice.
		if(Build.VERSION.SDK_INT>10){
			CreateMenu(menu);
		}

		else {
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.actransit_menu, menu);

		}
		return true;
	}
	
	
	private void CreateMenu(Menu menu) {
		// The only item added; on these versions MenuChoice does not look at the item id, so any
		// tap toggles the fragment.
		MenuItem mnu_icon = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_icon.setIcon(R.drawable.menuicon);
			mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	
	private boolean MenuChoice(MenuItem item) {
		if(Build.VERSION.SDK_INT>10){
			// Returns null before the fragment is first added; isVisible() then throws
			// NullPointerException, and the catch adds it, so the catch is the first-open path.
			RutgersTransitMenuFragmentActivity menufragment=(RutgersTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try{
				if(menufragment.isVisible()){

					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
				else{
					FragmentManager fragmentManager=getFragmentManager();
					FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					RutgersTransitMenuFragmentActivity menufragmt=new RutgersTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			}
			catch(Exception e){
				FragmentManager fragmentManager=getFragmentManager();
				FragmentTransaction fragmentTransaction=fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
				RutgersTransitMenuFragmentActivity menufragmt=new RutgersTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
				fragmentTransaction.commit();

			}
			return true;
		}
		else{
			// Each case mirrors a fragment menu item; the three route-list items set ActivityFlag
			// before the task runs.
			switch(item.getItemId()){

			case R.id.rtarrivals:

				ActivityFlag=2;
				PrepareRouteData prdd = new PrepareRouteData(this);
				prdd.execute();
				
				return true;

			case R.id.managefavorites:
				Intent i = new Intent("com.solsavel.RutgersTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				return true;
			case R.id.viewfavorites:
				Intent a = new Intent("com.solsavel.RutgersTransitDisplayMapActivity");
				startActivity(a);
				return true;
			case R.id.setproximityalert:
				Intent b = new Intent("com.solsavel.RutgersTransitSelectAlertLocationActivity");
				startActivity(b);
				finish();
				return true;
			case R.id.routeschedule:
				ActivityFlag=0;
				PrepareRouteData prod = new PrepareRouteData(this);
				prod.execute();
				
				return true;

			case R.id.vehicletracking:
				ActivityFlag=1;
				PrepareRouteData pd = new PrepareRouteData(this);
				pd.execute();
				
				return true;

			case R.id.exit:
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(homeIntent);
				finish();
				System.exit(0);
				return true;


			}

			// Unhandled ids return false so the framework can process the item.
			return false;
		}
	}

	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			// Reads ActivityFlag as it is now, so a menu choice made earlier on this screen
			// changes where Back goes.
			if(ActivityFlag==0){
			Intent i = new Intent("com.solsavel.RutgersTransitSelectAlertLocationActivity");
			i.putExtra("BrowseFavQuery", FavQuery);
			startActivity(i);
			finish();
		}
			else if(ActivityFlag==1){
				Intent i = new Intent("com.solsavel.RutgersTransitLoadStopsActivity");
				i.putExtra("BrowseStopQuery", StopQuery);
				i.putExtra("RouteTag", RouteTag);
				i.putExtra("RouteName", RouteName);
				i.putExtra("RouteDirection", RouteDirection);
				startActivity(i);
				finish();
				
			}
		} 
		else 
			return super.onKeyDown(keyCode, event); 
		// Back is consumed even when ActivityFlag matches neither branch (for example 2 after a
		// real-time menu choice), and then nothing happens.
		return true; 
	} 

	
private class PrepareRouteData extends AsyncTask<Void, Object, String> {
		private String task="Success";
		private RutgersTransitProximityAlertActivity activityref;

		public PrepareRouteData(
				RutgersTransitProximityAlertActivity activityref) {
			this.activityref=activityref;
		}

		@Override
		protected void onPreExecute() {
			// The dialog belongs to the activity; onPostExecute dismisses whichever dialog the
			// field holds when it runs.
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		
		}

		protected String doInBackground(Void... params) {
			try {
				try {

					// Overwrites the activity's dbnew field with a helper bound to this activity.
					dbnew=new RutgersTransitDbUtilities(RutgersTransitProximityAlertActivity.this);
					new RutgersTransitFeedUtilities(dbnew, gvref).RoutesWrapper(null);
					
					
				} catch (Exception e) {

					e.printStackTrace();
					task="Failure";
				}
			} catch (Throwable e) {
			}

			// Only an Exception from the refresh gives "Failure"; an Error is swallowed by the
			// outer catch and still returns "Success".
			return task;
		}


		protected void onProgressUpdate(Object... values) {
			
		}

		@Override
		protected void onPostExecute(String result) {
		
			if (activityref.dialog.isShowing()) {
				activityref.dialog.dismiss();
			}
			// Failure is checked first; on success the current ActivityFlag picks the screen, and
			// this activity is finished after it starts.
			if(!result.equals("Success"))
				Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
			else if(ActivityFlag==0){
				Intent i = new Intent("com.solsavel.RutgersTransitRouteSelectionActivity");
				startActivity(i);
				finish();
			}
			else if(ActivityFlag==1){
				Intent i = new Intent("com.solsavel.RutgersTransitVehicleTrackActivity");
				startActivity(i);
				finish();
			}
			else if(ActivityFlag==2){
				Intent i = new Intent("com.solsavel.RutgersTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}
		

		}
	}
}
