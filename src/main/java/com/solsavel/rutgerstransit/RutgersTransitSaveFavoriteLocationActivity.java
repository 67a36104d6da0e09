/*
 * Lets the user name the map location passed in by the caller and store it as a favorite in the
 * local database. Latitude and longitude arrive as intent extras. The Save handler checks the name
 * and the coordinates, counts existing favorites with that name, and then either inserts the
 * location or explains the problem in a toast. The options menu depends on the API level: newer
 * devices slide a menu fragment in and out, while older ones navigate directly or run
 * PrepareRouteData, which reads ActivityFlag when it finishes to pick the next screen.
 */
package com.solsavel.rutgerstransit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * This class is the UI class to save a favorite location to the local SQlite DB on the device
 */
public class RutgersTransitSaveFavoriteLocationActivity extends Activity {

	/**
	 * Both coordinates come from the intent extras in onCreate and are read later by the Save
	 * handler.
	 */
	private float latitude;
	private float longitude;
	private TextView FavName;
	private String FavNameValue;
	private Button Savebt;
	/**
	 * Shared by PrepareRouteData: onPreExecute creates and shows it, and onPostExecute dismisses
	 * it.
	 */
	private ProgressDialog dialog;
	/**
	 * Destination after a route load: 0 opens route schedule, 1 opens vehicle tracking and 2 opens
	 * real-time arrivals. MenuChoice sets it before execute() because onPostExecute reads the
	 * field.
	 */
	private int ActivityFlag = 0;
	/**
	 * Assigned by PrepareRouteData.doInBackground. The Save handler builds its own local helper
	 * instead.
	 */
	private RutgersTransitDbUtilities dbnew;
	private RutgersTransitGlobalVariables gvref=new RutgersTransitGlobalVariables();
	
	/**
	 * This method is used when initializing the Activity class and 
	 * retrieving the latitude and longitude of the marker the user selected
	 * and also registering events for the "Save" button 
	 * @param savedInstanceState which is the required parameter
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.savefavorite_location);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        //get values from the bundle
        latitude=getIntent().getFloatExtra("FavoriteLatitude", 0);
        // A missing extra defaults to 0. The Save handler rejects a location only when both values
        // are 0.
        longitude=getIntent().getFloatExtra("FavoriteLongitude", 0);
        
        FavName=(TextView)findViewById(R.id.FavNameedittext);    //Obtain handle to the name display
        Savebt=(Button)findViewById(R.id.favsavebutton);
        
        Savebt.setOnClickListener(new View.OnClickListener(){ //On Click for Save button

			@Override
			public void onClick(View v) {
				// Stays 0 if the count lookup throws, so a failed lookup does not block the insert
				// path.
				int stopcount=0;
				FavNameValue=FavName.getText().toString();
				// An empty name is rejected, but a name of only spaces such as " " passes.
				if(FavNameValue!=null && !FavNameValue.equalsIgnoreCase("")){
					// Only (0, 0) is rejected. For example, latitude 40.5 with longitude 0 is
					// accepted.
					if(latitude!=0 || longitude!=0){
						try {
							RutgersTransitDbUtilities dbnew=new RutgersTransitDbUtilities(RutgersTransitSaveFavoriteLocationActivity.this);
							try {
								dbnew.open();
								// The returned cursor holds one row with the match count in column
								// 0, and moveToFirst must run before getInt can read it.
								Cursor curstopexistscount = dbnew.getCountFavoriteLocationByName(FavNameValue);
					    	    curstopexistscount.moveToFirst();
					    	    stopcount = curstopexistscount.getInt(0);
					    	    curstopexistscount.close();
								dbnew.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							    // A count of 1 or more means a favorite already uses this name, so
							    // nothing is written.
							    if (stopcount > 0) {
							    Toast.makeText(getApplicationContext(),
										"Stopname already exists.Please enter a new name", Toast.LENGTH_SHORT).show();
							    } // if already exists  	 	    	    
							    else {
							    // Any exception from the insert goes to the outer catch and shows
							    // "Failed to save".
							    dbnew.insertFavoriteLocation(FavNameValue,latitude,longitude);
								// OK only closes the dialog. The activity stays open, so another
								// name can be saved.
								AlertDialog.Builder alertDialog = new AlertDialog.Builder(RutgersTransitSaveFavoriteLocationActivity.this);
								alertDialog.setTitle("Favorite Location");
								alertDialog.setMessage("Favorite Location saved successfully.");
								alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								    public void onClick(DialogInterface dialog, int which) {
								        dialog.cancel();
								    }
								});
								alertDialog.create().show();
							    } // else show favorite location saved	
							} // try	 
					        catch (Exception e) {
					        Toast.makeText(getApplicationContext(), "Failed to save", Toast.LENGTH_LONG).show();
					        e.printStackTrace();
					        }// catch
					} // if latitude and longitude are not both zero
					else{
						Toast.makeText(getApplicationContext(), "Not a valid location."+
					   "Cannot save with latitude: "+latitude+" and longitude: "+longitude, Toast.LENGTH_LONG).show();
					}//else display message saying issue with latitude and longitude
				}// if name is not null
					else{
					Toast.makeText(getApplicationContext(),  "Please enter a name for the favorite location",
							Toast.LENGTH_LONG).show();
				}//else display message to enter text in name field
			}
        	
        });// on click savebt
				
	}// onCreate
	
	@Override
	public void onResume(){
		
		super.onResume();
	  
	}// onResume

	@Override
	public void onPause(){
		
		super.onPause();

	}// onPause
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		finish();

	}//onDestroy
	
	@Override
	public void onStop(){
		super.onPause();
	}//onStop
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);		
	}//onConfigurationChanges
	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){

		super.onCreateOptionsMenu(menu);
		
		// API level 11 and above get a single action-bar icon. Older devices inflate the full menu
		// resource instead.
		if(android.os.Build.VERSION.SDK_INT > 10){

			CreateMenu(menu);

		}else{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.actransit_menu, menu);
		}
		

		return true;
	}// onCreateOptionsMenu


	private void CreateMenu(Menu menu){

		// Adds one item with group, id and order all 0. SHOW_AS_ACTION_ALWAYS keeps it visible in
		// the action bar.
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
	 * On API 11 and above every item toggles the menu fragment and returns true. Older devices
	 * switch on the item id, and unknown ids return false.
	 */
	private boolean MenuChoice(MenuItem item){
		RutgersTransitMenuFragmentActivity menufragment;
		boolean flag=false;
		if(android.os.Build.VERSION.SDK_INT > 10){
			// Returns null before the fragment has ever been added. isVisible then throws a
			// NullPointerException, which the catch turns into adding the fragment, so the first
			// tap opens the menu.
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
					// Added under the tag "MENU_FRAGMENT" so the next tap can find it and remove
					// it.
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
				   // Set before execute() because onPostExecute reads this field to choose the
				   // screen.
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
				// Unlike the other navigation items, this one does not call finish(), so this
				// screen stays beneath the map.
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
				 // Sends the user to the home screen, finishes, and then ends the process with
				 // System.exit(0). The lines after it do not run.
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
		// Back opens the main activity explicitly and finishes this one. Returning true consumes
		// the key, so the default back handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(RutgersTransitSaveFavoriteLocationActivity.this,RutgersTransitMainActivity.class);
			 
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
	 * Refreshes the route data on a background thread, then opens the screen chosen by
	 * ActivityFlag; it returns "Failure" when the load threw, and then this screen stays open.
	 */
	private class PrepareRouteData extends AsyncTask<Void, Object, String> {

		/**
		 * Starts as "Success" and changes to "Failure" only in the inner catch of doInBackground.
		 */
		private String task = "Success";
		private Activity activityref;

		public PrepareRouteData(Activity activityref) {
			this.activityref = activityref;
		}

		protected void onPreExecute() {
			// Built from activityref and stored in the outer field so that onPostExecute can
			// dismiss it.
			dialog = new ProgressDialog(activityref);
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();

		}// onPreExecute

		protected String doInBackground(Void... unused) {

			try {
               try{
            	   // Runs on the background thread and overwrites the activity's dbnew field.
            	   dbnew=new RutgersTransitDbUtilities(RutgersTransitSaveFavoriteLocationActivity.this);
       			   RutgersTransitFeedUtilities utilref = new RutgersTransitFeedUtilities(dbnew,gvref);
       			   // Any Exception from the route load marks the task as failed.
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

			// On failure a toast appears and this screen stays. On success with an ActivityFlag
			// other than 0, 1 or 2, nothing happens.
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
}
