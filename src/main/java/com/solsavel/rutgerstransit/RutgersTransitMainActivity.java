/*
 * Runs the home screen: a portrait, always-on view that cycles a message board through every
 * stored route, lets the user rate the app or save the current position as a favorite, and sends
 * menu choices to other screens. onCreate starts PrepareMessageRoutes and a background thread
 * running MessageCycle. That thread waits until the task sets the shared gvref.InitializeMessage
 * to 1, then every 8 seconds builds a bulletin with PrepareMessageBody and signals a Handler that
 * shows it on the UI thread. onStop and onDestroy set the flag to 2 and interrupt the thread,
 * while onRestart sets it back to 1 and starts a new thread. Menu actions that need the route list
 * first run PrepareRouteData, and ActivityFlag, set just before, picks the next screen.
 */
package com.solsavel.rutgerstransit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.TimeUnit;

public class RutgersTransitMainActivity extends Activity {

	/**
	 * Reassigned on every route load and every bulletin build, and handed to the feed utilities
	 * together with gvref.
	 */
	private RutgersTransitDbUtilities dbnew;
	/**
	 * Shared state: InitializeMessage drives the message thread, and MessageText, messagestopslist
	 * and MessagesStopsListCount are read right after MessagesRoutesWrapper runs.
	 */
	private RutgersTransitGlobalVariables gvref = new RutgersTransitGlobalVariables();
	/**
	 * Set to 1 when the user accepts the disclaimer; the location listener acts on a fix only
	 * while this is nonzero, and nothing here sets it back to 0.
	 */
	private int savefavlocationflag=0;
	private float favlatitude;
	private float favlongitude;
	/**
	 * Chooses the screen PrepareRouteData opens on success: 0 route schedule, 1 vehicle tracking,
	 * 2 real-time arrivals. MenuChoice sets it before starting the task.
	 */
	private int ActivityFlag = 0;
	/**
	 * Owned by PrepareRouteData, which shows it in onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * True when a matching broadcast PendingIntent already exists, in which case the repeating
	 * alarm is not scheduled again.
	 */
	private boolean alarmDReminderEvents;
	/**
	 * Shown while one location fix is awaited; MyLocationListener dismisses it when the fix
	 * arrives.
	 */
	private ProgressDialog prgdialog;
	LocationListener locationListener ;
	private LocationManager lm;
	/**
	 * Best enabled provider for the criteria, or null when none qualifies; in that case saving the
	 * current location only shows a toast.
	 */
	private String ServiceProvider;
	private Criteria criteria;
	/**
	 * Holds the most recent message thread, so onStop and onDestroy can interrupt it.
	 */
	private Thread updateUIThread;
	/**
	 * Kept as a field so onRestart can run the same loop on a new Thread.
	 */
	private Runnable MessageCycle;
	/**
	 * RouteTag, RouteName and BulletinBody are written on the message thread for each route and
	 * read by PrepareMessageBody and SetMessageBody.
	 */
	private String RouteTag;
	private String BulletinBody;
	private String RouteName;
	private TextView tvfiller1;
	private TextView tvfiller;
	private ImageView RateApp;
	private ImageView SaveCurrentLoc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actransit_main_layout);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The message board starts in state 0. PrepareMessageRoutes.onPostExecute moves it to 1,
		// and so does onRestart.
		gvref.InitializeMessage=0;
		// The flag was set to 0 on the line above, so this test always passes and each onCreate
		// starts the route-loading task.
		if(gvref.InitializeMessage==0){
			PrepareMessageRoutes pmr = new PrepareMessageRoutes(this);
			pmr.execute();
		}
		
		tvfiller1 = (TextView)findViewById(R.id.textViewfiller1);
		tvfiller1.setText(Html.fromHtml("<u>Message Board</u>"));
		tvfiller = (TextView)findViewById(R.id.textViewfiller2);
		
		
		lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		locationListener = new MyLocationListener();
		criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);   
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);        
		// With enabledOnly true this returns null when no enabled provider matches; it is queried
		// only once, here.
		ServiceProvider= lm.getBestProvider(criteria,true);
		// Created on the UI thread, so handleMessage runs on the main thread, where the text view
		// may be changed. It skips the update when MessageText is null or empty, which leaves the
		// previous bulletin on screen.
		final Handler handler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message message) {
				// Update UI elements
				try {
					if(gvref.MessageText!=null&&!gvref.MessageText.equalsIgnoreCase("")){
					SetMessageBody(tvfiller);
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		MessageCycle =new Runnable() {
			@Override
			public void run() {
				// InitializeMessage drives this loop: 0 while the route list is still loading, 1
				// once PrepareMessageRoutes has finished or on restart, 2 after onStop or onDestroy. The loop
				// ends on 2 or on interrupt. On 1 it makes one pass over all routes, then reopens
				// the database for the next pass.
				while (gvref.InitializeMessage<2&&!Thread.currentThread().isInterrupted()) {
				if(gvref.InitializeMessage==1&&!Thread.currentThread().isInterrupted()){
				// Cycle through the routes, showing each route's messages for 8 seconds
					RutgersTransitDbUtilities dbobj=new RutgersTransitDbUtilities(RutgersTransitMainActivity.this);
					dbobj.open();
					// Column 1 of each cursor row is used as the route tag and column 0 as the
					// route name.
					Cursor curroutes=dbobj.getroutesData(0, null);
					curroutes.moveToFirst();
					// The sleep comes before each build, so with 5 routes one pass sleeps 5 × 8 =
					// 40 seconds and the first bulletin appears about 8 seconds after the pass
					// starts.
					for(int i=0;i<curroutes.getCount();i++){
						try {
							TimeUnit.SECONDS.sleep(8);
						    RouteTag=curroutes.getString(1);
						    RouteName=curroutes.getString(0);
						    PrepareMessageBody();
							// A thread interrupted during the build does not post, so a stopped
							// screen gets no further update.
							if(!Thread.currentThread().isInterrupted())
							handler.sendEmptyMessage(0);
							curroutes.moveToNext();
					 } catch (InterruptedException e) {
						 	dbobj.close();
						 	e.printStackTrace();
							// Setting the interrupt flag again after the sleep was cut short lets
							// the outer while test see it and stop once this pass ends.
							Thread.currentThread().interrupt();
					 }
					}
					curroutes.close();
					dbobj.close();
				}
			}
			// Clears any update still queued when the loop ends, so no bulletin lands after the
			// stop.
			handler.removeCallbacksAndMessages(null);
			} 
		};
	updateUIThread =new Thread(MessageCycle);
	updateUIThread.start();
	RateApp=(ImageView)findViewById(R.id.rateimageView);
	RateApp.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String RatingText="Thank you for rating the app.\nDo you want to continue ?";
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(RutgersTransitMainActivity.this);
	        // Setting Dialog Title
	        alertDialog.setTitle("Rate App");
	      // Setting Dialog Message
	        alertDialog.setMessage(RatingText);
	        // Setting Positive "Yes" Button
	        alertDialog.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        	  Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.solsavel.rutgerstransit&hl=en"));
	  			  startActivity(i);
	            }
	        } );
	     // Setting Negative "NO" Button
	        alertDialog.setNegativeButton("No",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.dismiss();
	            }
	        } );
	
	        AlertDialog al =alertDialog.create();
	        al.show();
			
		}	
	} );
	
	SaveCurrentLoc=(ImageView)findViewById(R.id.savecurrentlocationView);
	SaveCurrentLoc.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String DisclaimerText="Application user will have full privileges for saving and managing geo locations of his or her favorite places.Therefore, user will be solely accountable for the confidentiality and maintenance of such data.Under no circumstances, can any third party or the developer, be held responsible for any damage arising out of theft or loss of such geo location data.";
			// The disclaimer and location request are offered only when a provider was found in
			// onCreate.
			if(ServiceProvider!=null){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(RutgersTransitMainActivity.this);
	        // Setting Dialog Title
	        alertDialog.setTitle("DISCLAIMER:Save Current Location");
	           // Setting Dialog Message
	        alertDialog.setMessage(DisclaimerText);
	        // Setting Positive "OK" Button
	        alertDialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	        	// Show progress while a single location update is requested
	        			prgdialog = new ProgressDialog(RutgersTransitMainActivity.this);
	        			prgdialog.setMessage("Acquiring Geo Location..Please Wait");
	        			prgdialog.show();
	        			// The flag must be set before the request so the listener accepts the fix.
	        			// A null looper delivers the callback on the calling thread, which here is
	        			// the main thread.
	        			savefavlocationflag=1;
					    lm.requestSingleUpdate(ServiceProvider,locationListener,null);
	            }
	        } );
	        AlertDialog al =alertDialog.create();
	        al.show();
			}
			else
			{
					Toast.makeText(getApplicationContext(),"No services active to acquire geo location",Toast.LENGTH_SHORT).show();
			}		
		}
	} );
	//Set Alarm Manager here
	alarmDReminderEvents = (PendingIntent.getBroadcast(this, 0, new Intent("com.solsavel.RutgersTransitDReminderNotificationReceiver"),PendingIntent.FLAG_NO_CREATE) != null);
	if (!alarmDReminderEvents){
	      
	      AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
	      int alarmType = AlarmManager.RTC_WAKEUP;
	      // With RTC_WAKEUP the first argument is wall-clock time, so 30000 ms after the epoch is
	      // already past and the first broadcast is due at once; 30000 is also the repeat
	      // interval, 30 seconds.
	      long timeOrLengthOfWait = 30000;
	      String ALARM_ACTION = "com.solsavel.RutgersTransitDReminderNotificationReceiver";
	      Intent intentToFire = new Intent(ALARM_ACTION);
	      PendingIntent alarmIntent = PendingIntent.getBroadcast(getBaseContext(), 0, intentToFire, 0);
	      alarmManager.setRepeating(alarmType,timeOrLengthOfWait, timeOrLengthOfWait, alarmIntent);
	    }
   
	}
	
	@Override
	public void onRestart() {
	    super.onRestart();
	    // Goes straight to state 1 without waiting for a route reload. It starts a new Thread
	    // because a finished Thread cannot be started again.
	    gvref.InitializeMessage=1;
	    updateUIThread =new Thread(MessageCycle);
	    updateUIThread.start();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	}
	
	public void onPause()
	{
		super.onPause();
		// Cancels a pending single location request, so no fix is handled while the screen is
		// paused.
		lm.removeUpdates(locationListener);
	}
	
	public void onDestroy()
	{
	    super.onDestroy();
	    lm.removeUpdates(locationListener);
	    
	    // State 2 ends the while loop, and the interrupt cuts short the current 8-second sleep.
	    gvref.InitializeMessage=2;
	    try {
	          if(updateUIThread!=null)
	        	  updateUIThread.interrupt();
	        } catch(Exception e) {
	          // not running
	        }
	    finish();
	}
	
	@Override
    public void onStop() {
        super.onStop();
        // Same shutdown as onDestroy: location updates removed, state 2, and the message thread
        // interrupted.
        lm.removeUpdates(locationListener);
        // Stopping ends the message cycle; onRestart starts it again.
        gvref.InitializeMessage=2;
        try {
	          if(updateUIThread!=null)
	        	  updateUIThread.interrupt();
	        } catch(Exception e) {
	          // not running
	        }
    }
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Above API 10 a single always-visible icon item is added, and selecting it toggles the
		// fragment menu; older versions inflate the full options menu resource.
		if(Build.VERSION.SDK_INT>10)
		CreateMenu(menu);
		else
		{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.actransit_menu, menu);
		}
		return true;
	}
	
	private void CreateMenu(Menu menu)
	{

	   MenuItem mnu_icon = menu.add(0, 0, 0, "Menu_Icon");
	   {
	     mnu_icon.setIcon(R.drawable.menuicon);
	     mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	     
	   }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
		
	}
	
	private boolean MenuChoice(MenuItem item)
	{
		boolean handled=true;
		if(Build.VERSION.SDK_INT>10)
		{
			// If no fragment carries the tag, findFragmentByTag gives null and isVisible throws,
			// so the catch adds a new menu fragment. That is how the first tap opens the menu.
			RutgersTransitMenuFragmentActivity menufragment=(RutgersTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try
			{
				// A visible menu is removed with the slide animation; one that is present but not
				// visible gets another instance added on top.
				if(menufragment.isVisible())
				{		
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}
				else
				{		
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					RutgersTransitMenuFragmentActivity menufragmt = new RutgersTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}
			}
			catch(Exception e)
			{
					
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction= fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left,R.anim.slide_out_right);
					RutgersTransitMenuFragmentActivity menufragmt = new RutgersTransitMenuFragmentActivity();
					fragmentTransaction.add(android.R.id.content,menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
			}

		}
		
		else{
				// On older versions three choices load the route list through PrepareRouteData
				// with a different ActivityFlag, and the others start screens by action string,
				// some also finishing this one.
				switch (item.getItemId()) 
				{
					case R.id.rtarrivals:
						ActivityFlag=2;					
						PrepareRouteData prdd=new PrepareRouteData(this);
						prdd.execute();
						break;
					case R.id.managefavorites:
						Intent i = new Intent("com.solsavel.RutgersTransitManageFavoriteLocationsActivity");
						startActivity(i);
						finish();
						break;
					case R.id.viewfavorites:
						Intent a = new Intent("com.solsavel.RutgersTransitDisplayMapActivity");
						startActivity(a);
						break;
					case R.id.setproximityalert:
						Intent b = new Intent("com.solsavel.RutgersTransitSelectAlertLocationActivity");
						startActivity(b);
						finish();
						break;
					case R.id.routeschedule:
						ActivityFlag=0;
						PrepareRouteData prod=new PrepareRouteData(this);
						prod.execute();
						break;
					case R.id.vehicletracking:
						ActivityFlag=1;
						PrepareRouteData pd=new PrepareRouteData(this);
						pd.execute();
						break;
					case R.id.exit:
						// Exit brings up the home screen, finishes this activity, then ends the
						// process with System.exit.
						Intent homeIntent = new Intent(Intent.ACTION_MAIN); 
						homeIntent.addCategory( Intent.CATEGORY_HOME );
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(homeIntent);
						finish();
						System.exit(0);
						break;
					default:
						// Unknown ids return false so the framework can handle them.
						handled=false;
				}
			
		}
		
		return handled;
		
	}
	
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back is consumed and ignored, so this screen is left through the menu instead.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	 }
	
	/**
	 * Handles only the save-location flow. Other callbacks from the provider are ignored.
	 */
	private class MyLocationListener implements LocationListener{
		@Override
          public void onLocationChanged(Location loc){
			try{		
			if(loc!=null)
			{ 
				// A fix arriving before the user accepted the disclaimer is ignored.
				if(savefavlocationflag!=0){
					if(prgdialog.isShowing()){
						prgdialog.dismiss();
					}
					favlatitude = (float) loc.getLatitude();
		      	    favlongitude =(float) loc.getLongitude();
		      	    // A fix at exactly 0.0, 0.0 is treated as no fix: it shows the failure toast
		      	    // and starts no activity.
		      	    if(favlatitude==0&&favlongitude==0){
		      	    	Toast.makeText(getApplicationContext(),"Could not acquire geo location.Position cannot be saved.",Toast.LENGTH_LONG).show();
		      	    }
		      	    else {
		      	    	Intent i = new Intent("com.solsavel.RutgersTransitSaveFavoriteLocationActivity");
		      	    	// Coordinates go to the save screen as floats under these two extra keys.
		      	    	i.putExtra("FavoriteLatitude", favlatitude);
		      	    	i.putExtra("FavoriteLongitude", favlongitude);
		      	    	startActivity(i);
		      	    }
	      	    }
      	    }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
          }
		@Override
          public void onProviderDisabled(String provider){}
		@Override
          public void onProviderEnabled(String provider){}
		@Override
          public void onStatusChanged(String provider, int status, Bundle extras){}
	}
	
	/**
	 * Loads the route list behind a progress dialog, then opens the screen chosen by ActivityFlag
	 * and finishes this one.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String>  {
		private  String task = "Success";
		private RutgersTransitMainActivity activityref;
		
		public PrepareRouteData(RutgersTransitMainActivity activityref) {
			this.activityref = activityref;
		}
		
		protected void onPreExecute(){
			activityref.dialog = new ProgressDialog(activityref);
			activityref.dialog.setMessage("Loading Route List..Please Wait");
			activityref.dialog.show();
		}

        /**
         * An Exception from RoutesWrapper turns the result to "Failure". Anything else caught by
         * the outer Throwable handler leaves it at "Success".
         */
        protected String doInBackground(Void... params) {
        	try{
        		try{
        			dbnew = new RutgersTransitDbUtilities(RutgersTransitMainActivity.this);
        			RutgersTransitFeedUtilities myfeedobj=new RutgersTransitFeedUtilities(dbnew,gvref);
        			myfeedobj.RoutesWrapper(null);
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            		task = "Failure";
            	}
        	}
        	catch(Throwable e)
        	{
        		
        	}
        	// "Failure" when the route load threw; onPostExecute then stays on this screen.
        	return task;
        }

        protected void onProgressUpdate(Object... params) {
        }

        protected void onPostExecute(String result) {
        	if (activityref.dialog.isShowing()) {
                activityref.dialog.dismiss();
            }
        	// On success, an ActivityFlag outside 0 to 2 opens nothing and leaves this screen in
        	// place.
        	if (!result.equals("Success"))
        		Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
        	else if (ActivityFlag==0) {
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
	
	/**
	 * Runs on the message thread for the current RouteTag. It calls MessagesRoutesWrapper, then
	 * joins messagestopslist one entry per line, so ["A","B"] gives "A\nB\n". If anything throws,
	 * BulletinBody keeps its previous text.
	 */
	public void PrepareMessageBody()
	{
		try
		{
			String StopsList="";
			dbnew = new RutgersTransitDbUtilities(RutgersTransitMainActivity.this);
			RutgersTransitFeedUtilities proutefeedobj=new RutgersTransitFeedUtilities(dbnew,gvref);
			proutefeedobj.MessagesRoutesWrapper(RouteTag);
			for(int i=0;i<gvref.messagestopslist.size();i++)
			{
			 StopsList=StopsList+gvref.messagestopslist.get(i)+"\n";	
			}
			BulletinBody="Route Name : "+RouteName+"\n"+"\n"+gvref.MessageText;
			// The Affected Stops section is appended only when the stop count is above 0.
			if(gvref.MessagesStopsListCount>0)
			BulletinBody=BulletinBody+"\n"+"\n"+"Affected Stops : "+"\n"+"\n"+StopsList;
	    }
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Called from the Handler on the UI thread, which is the only place the bulletin text is set.
	 */
	public void SetMessageBody(TextView tv)
	{
		try
		{
			tv.setText(BulletinBody);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same route load as PrepareRouteData, but with no dialog and no check of the result;
	 * its one job is to release the message loop when done.
	 */
	private class PrepareMessageRoutes extends AsyncTask<Void, Object, String>  {
		private  String task = "Success";
		private RutgersTransitMainActivity activityref;
		
		public PrepareMessageRoutes(RutgersTransitMainActivity activityref) {
			this.activityref = activityref;
		}
		
		protected void onPreExecute(){
		
		}

        protected String doInBackground(Void... params) {
        	try{
        		try{
        			dbnew = new RutgersTransitDbUtilities(RutgersTransitMainActivity.this);
        			RutgersTransitFeedUtilities myfeedobj=new RutgersTransitFeedUtilities(dbnew,gvref);
        			myfeedobj.RoutesWrapper(null);
            	}
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
        	}
        	catch(Throwable e)
        	{
        		
        	}
        	return task;
        }

        protected void onProgressUpdate(Object... params) {
        }

        protected void onPostExecute(String result) {
        	// onPostExecute runs on the main thread and sets state 1 whatever the load did, since
        	// task is never changed from "Success".
        	gvref.InitializeMessage=1;
        }
    }
	
	
	
}
