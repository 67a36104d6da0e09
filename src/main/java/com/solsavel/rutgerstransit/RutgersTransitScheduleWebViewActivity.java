/*
 * Shows the HTML calendar passed in the intent in a zoomable WebView with the screen locked to
 * landscape. The route name and tag are kept only so that Back can reopen route detail selection
 * for the same route. The menu handling follows the same pattern as the other screens: newer
 * devices toggle a slide-in menu fragment, and older ones navigate directly or run
 * PrepareRouteData, which reads ActivityFlag when it finishes.
 */
package com.solsavel.rutgerstransit;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

/**
 *
 * This class is the UI class for the calendar view for days for which the route is in service
 * based on the selected route in the initial view
 */

public class RutgersTransitScheduleWebViewActivity extends Activity{
	
	/**
	 * Read from the extras in onCreate and sent back unchanged by onKeyDown.
	 */
	private String RouteName;
	private String RouteTag;
	private String htmlcontent;
	/**
	 * MimeType and Encoding are passed to loadDataWithBaseURL so the string is rendered as UTF-8
	 * HTML.
	 */
	final String MimeType = "text/html";
	final String Encoding = "UTF-8";
	private ProgressDialog dialog;
	/**
	 * 0 opens route schedule, 1 opens vehicle tracking and 2 opens real-time arrivals. MenuChoice
	 * sets it before starting PrepareRouteData.
	 */
	private int ActivityFlag = 0;
	private RutgersTransitDbUtilities dbnew;
	private RutgersTransitGlobalVariables gvref=new RutgersTransitGlobalVariables();
	
	/**
	 * This method is used when initializing the Activity class and
	 * retrieving the RouteName, routetag and the HTML calendar and loading
	 * the html string into the Webview
	 * @param savedInstanceState which is the required parameter
	 */  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.schedulewebview_layout);//inflate the activity with this layout
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        

        RouteName = getIntent().getStringExtra("RouteName");
        RouteTag = getIntent().getStringExtra("RouteTag");
        htmlcontent = getIntent().getStringExtra("HTMLCalendar");

        WebView wv = (WebView) findViewById(R.id.ScheduleWebView);
        wv.getSettings().setBuiltInZoomControls(true);
        // Renders the HTML from the string with an empty base URL and an empty history URL.
        wv.loadDataWithBaseURL("", htmlcontent, MimeType, Encoding, "");
    	
    }// onCreate
	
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
		finish();

	}//onDestroy

	@Override
	public void onStop(){
		super.onPause();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		
	}//onConfigurationChanges
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		super.onCreateOptionsMenu(menu);
		
		// API level 11 and above show one action-bar icon, while older devices get the full
		// inflated menu.
		if(android.os.Build.VERSION.SDK_INT > 10){

			CreateMenu(menu);

		}else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		

		return true;
	}// onCreateOptionsMenu


	private void CreateMenu(Menu menu){

		// Group, id and order are all 0. The icon always shows in the action bar.
		MenuItem mnu_icon = menu.add(0, 0, 0, "Item_Exit");
		{
			mnu_icon.setIcon(R.drawable.menuicon);
			mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

	}// CreateMenu
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		return MenuChoice(item);
	}// onOptionsItemSelected

	/**
	 * On API 11 and above every item toggles the menu fragment. Older devices dispatch on the item
	 * id, and unknown ids return false.
	 */
	private boolean MenuChoice(MenuItem item){

		RutgersTransitMenuFragmentActivity menufragment;
		boolean flag=false;
		if(android.os.Build.VERSION.SDK_INT > 10){
			// Null until the fragment is first added. The resulting NullPointerException from
			// isVisible lands in the catch, which adds the fragment.
			menufragment=(RutgersTransitMenuFragmentActivity)getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
			try{
				if(menufragment.isVisible()){
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					fragmentTransaction.remove(menufragment);
					fragmentTransaction.commit();
				}else{
					FragmentManager fragmentManager = getFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
					RutgersTransitMenuFragmentActivity menufragmt = new RutgersTransitMenuFragmentActivity();
					// The tag lets the next lookup by "MENU_FRAGMENT" find this instance so it can
					// be removed.
					fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
					fragmentTransaction.commit();
				}

			}catch(Exception e){
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
				RutgersTransitMenuFragmentActivity menufragmt = new RutgersTransitMenuFragmentActivity();
				fragmentTransaction.add(android.R.id.content, menufragmt,"MENU_FRAGMENT");
				fragmentTransaction.commit();

			}
			flag=true;
		}else{
			switch(item.getItemId()){

			case R.id.rtarrivals:
				   ActivityFlag = 2;
				   PrepareRouteData prdd= new PrepareRouteData(this);
				   prdd.execute();
				   flag = true;	 
				   break;
				   
			case R.id.managefavorites:
				Intent i = new Intent(
						"com.solsavel.RutgersTransitManageFavoriteLocationsActivity");
				startActivity(i);
				finish();
				flag = true;
				break;
			case R.id.viewfavorites:
				
				Intent a = new Intent(
						"com.solsavel.RutgersTransitDisplayMapActivity");
				// This screen does not finish here, so Back from the map returns to the calendar.
				startActivity(a);
				flag = true;
				break;

			case R.id.setproximityalert:
				Intent b = new Intent(
						"com.solsavel.RutgersTransitSelectAlertLocationActivity");
				startActivity(b);
				finish();
				flag = true;
				break;

			case R.id.routeschedule:
		           ActivityFlag = 0;
				   PrepareRouteData prod= new PrepareRouteData(this);
				   prod.execute();
				   flag = true;	 
				   break;

			case R.id.vehicletracking:
				 ActivityFlag = 1; 
				 PrepareRouteData pd= new PrepareRouteData(this);
				 pd.execute();
				 flag = true;	 
				 break;
				 
			case R.id.exit:
				 // Goes to the home screen, finishes, and then ends the whole process with
				 // System.exit(0).
				 Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				 homeIntent.addCategory(Intent.CATEGORY_HOME);
				 homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 startActivity(homeIntent);
				 finish();
				 System.exit(0);
				 flag = true;
			     break;

			default: 
				flag = false;
				break;
				
			}// switch
		}		

		return flag;
	
	}// MenuChoice 
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag = false;
		// Back rebuilds the intent for route detail selection with the same RouteName and
		// RouteTag, so the user returns to the same route. It then finishes this screen and
		// returns true to consume the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** (Backbutton) handled ***/
			Intent i = new Intent("com.solsavel.RutgersTransitRouteDetailSelectionActivity");
			//add parameters for the called activity
			i.putExtra("RouteName", RouteName);
			i.putExtra("RouteTag", RouteTag);
			startActivity(i);
			finish();
			flag = true;		
		} 
		else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}//onKeyDown

	/**
	 * Loads the route list off the UI thread behind a progress dialog, then opens the screen
	 * picked by ActivityFlag; it returns "Failure" when the load threw, and then this screen stays open.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		/**
		 * Stays "Success" unless the inner catch records "Failure".
		 */
		private String task = "Success";
		private Activity activityref;

		public PrepareRouteData(Activity activityref) {
			this.activityref = activityref;
		}

		protected void onPreExecute() {
			// Stored in the outer field so that onPostExecute can dismiss it.
			dialog = new ProgressDialog(activityref);
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();

		}// onPreExecute

		protected String doInBackground(Void... unused) {

			try {
               try{
            	   // Runs on the background thread and replaces the activity's dbnew field.
            	   dbnew=new RutgersTransitDbUtilities(RutgersTransitScheduleWebViewActivity.this);
       			   RutgersTransitFeedUtilities utilref = new RutgersTransitFeedUtilities(dbnew,gvref);
       			   // An Exception here marks the load as failed.
       			   utilref.RoutesWrapper(null);
                 }catch (Exception e) {
            	   e.printStackTrace();
            	   task = "Failure";
                }
               
			} catch (Throwable e) {

			}// catch
			return task;
		}// doInBackground

		protected void onProgressUpdate(Object... values) {

		}// onProgressUpdate

		protected void onPostExecute(String result) {
			
			// Dismisses the dialog only if it is still showing.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}

			// On failure a toast appears and this screen stays open. On success the ActivityFlag
			// value picks the screen, and any other value starts nothing.
			if(!result.equals("Success"))
				Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
			else if(ActivityFlag == 0){		
				Intent i = new Intent("com.solsavel.RutgersTransitRouteSelectionActivity");
				startActivity(i);
				finish();
			}
			else if(ActivityFlag == 1){
				Intent i = new Intent("com.solsavel.RutgersTransitVehicleTrackActivity");
				startActivity(i);
				finish();
			}else if(ActivityFlag == 2){
				Intent i = new Intent("com.solsavel.RutgersTransitRealTimeRouteSelectionActivity");
				startActivity(i);
				finish();
			}
							
		}// onPostExecute
		
	}// PrepareRouteData
}// class
