/*
 * Lets the user pick a direction, service class and schedule class for one route named by intent
 * extras, then builds an HTML schedule in the background and opens a web-view screen with it.
 * onCreate runs a count query and then a value query for each of the three lists, fills a spinner
 * with the values and seeds the current choice with the first value. Spinner listeners then keep
 * the Existing* fields up to date. The button starts PrepareRouteDetailsSelectionData, which
 * passes those fields to the feed utilities on a worker thread. On older API levels the options
 * menu can reload the route list through PrepareRouteData and then navigate by ActivityFlag. Both
 * tasks share the activity's dialog field.
 */
package com.solsavel.rutgerstransit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

public class RutgersTransitRouteDetailSelectionActivity extends Activity {
	
	/**
	 * Shared by both tasks: each onPreExecute replaces it with a new dialog, and each
	 * onPostExecute dismisses whatever it holds at that moment.
	 */
	private ProgressDialog dialog = null;
	/**
	 * Assigned on the worker thread by each task's doInBackground, a new instance per run, and
	 * handed straight to the feed utilities.
	 */
	private RutgersTransitDbUtilities dbnew;
	/**
	 * One instance created with the activity and passed to every feed utilities object the two
	 * tasks build.
	 */
	private RutgersTransitGlobalVariables gvref = new RutgersTransitGlobalVariables();
	
	/**
	 * Direction values in the order the value query returns them. The array is sized by
	 * jDirectionCount, and ExistingDirection holds the entry the schedule task will send.
	 */
	private String jDirection[];
	private int jDirectionCount;
	private String ExistingDirection;
	private Spinner routeDirectionSpinner;
	
	private String jServiceClass[];
	private int jServiceClassCount;
	private String ExistingServiceClass;
	private Spinner routeServiceClassSpinner;
	
	private String jScheduleClass[];
	private int jScheduleClassCount;
	private String ExistingScheduleClass;
	private Spinner routeScheduleClassSpinner;
	
	private Button GetSchedulebt;
	private TextView routenametv;
	private String RouteName;
	private String RouteTag;
	/**
	 * A single position shared by all three spinner listeners; each listener overwrites it with
	 * its own spinner's position before indexing its own array. It is still 0 while onCreate seeds
	 * the defaults, because selection callbacks only arrive after onCreate returns.
	 */
	private int index=0;
	/**
	 * 0, 1 or 2; set by MenuChoice just before PrepareRouteData runs, and read in its
	 * onPostExecute to choose the next screen.
	 */
	private int ActivityFlag=0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routedetailselect_layout);
		// A fixed portrait orientation means rotation does not recreate the activity and rebuild
		// the spinners built here.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// RouteTag keys every query below and the schedule calls; RouteName is only displayed and
		// forwarded to the schedule screen.
		RouteName=getIntent().getStringExtra("RouteName");
		RouteTag=getIntent().getStringExtra("RouteTag");
		
		routenametv=(TextView)findViewById(R.id.RouteNametextView);
		routenametv.setText("Route Name : " + RouteName);
		
        routeDirectionSpinner = (Spinner) findViewById(R.id.Routedirectionspinner);
        // One helper serves all six queries, each wrapped in its own open and close pair so that
        // no cursor outlives its connection.
        RutgersTransitDbUtilities dbobj= new RutgersTransitDbUtilities(this);
	    dbobj.open();
	    // The first column of the first row holds the count, which sizes the array before the
	    // values are read.
	    Cursor curdirectioncount=dbobj.getroutesscheduleDirectionCount(RouteTag);
        curdirectioncount.moveToFirst();
        jDirectionCount=curdirectioncount.getInt(0);
        curdirectioncount.close();
        dbobj.close();
        
        // With a count of zero, no adapter is set and both jDirection and ExistingDirection stay
        // null.
        if (jDirectionCount>0){
        	
        	dbobj.open();
        	Cursor curdirectionname=dbobj.getroutesscheduleDirection(RouteTag);
        	curdirectionname.moveToFirst();
        	jDirection=new String[jDirectionCount];
        	jDirection[0]=null;
        	// Reads exactly jDirectionCount rows, taking the first column of each, so the array
        	// length matches the earlier count.
        	for(int i=0;i<jDirectionCount;i++){
        	    jDirection[i]=curdirectionname.getString(0);
        	    curdirectionname.moveToNext();
        	}
        	curdirectionname.close();
        	dbobj.close();
        
        	ArrayAdapter<String> directionadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,jDirection);
        	routeDirectionSpinner.setAdapter(directionadapter);
        	// Seeds the choice with entry 0, the item the spinner shows first, so the button works
        	// even if the user never touches this spinner.
        	ExistingDirection=jDirection[index];
        }
        
		routeDirectionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Example: picking the third direction gives index 2, so ExistingDirection becomes
				// jDirection[2].
				index = parent.getSelectedItemPosition();
				ExistingDirection=jDirection[index];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		routeServiceClassSpinner = (Spinner) findViewById(R.id.Routeserviceclassspinner);
		dbobj.open();
		// Same count, then values, then adapter pattern as for directions, here for service
		// classes.
		Cursor curserviceclasscount=dbobj.getroutesscheduleServiceClassCount(RouteTag);
		curserviceclasscount.moveToFirst();
		jServiceClassCount=curserviceclasscount.getInt(0);
		curserviceclasscount.close();
		dbobj.close();
		
		if (jServiceClassCount>0){
			dbobj.open();
			Cursor curserviceclass=dbobj.getroutesscheduleServiceClass(RouteTag);
			curserviceclass.moveToFirst();
			jServiceClass=new String[jServiceClassCount];
	    	jServiceClass[0]=null;
	    	for(int j=0;j<jServiceClassCount;j++){
	    		jServiceClass[j]=curserviceclass.getString(0);
	    		curserviceclass.moveToNext();
	    	}
	    	curserviceclass.close();
	    	dbobj.close();
	    
	    	ArrayAdapter<String> serviceclassadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,jServiceClass);
	    	routeServiceClassSpinner.setAdapter(serviceclassadapter);
	    	// Index is still 0 here, so this seeds the first service class.
	    	ExistingServiceClass=jServiceClass[index];
		}
		
		routeServiceClassSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index = parent.getSelectedItemPosition();
				ExistingServiceClass=jServiceClass[index];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		routeScheduleClassSpinner = (Spinner) findViewById(R.id.Routescheduleclassspinner);
		dbobj.open();
		// Same pattern again, for schedule classes.
		Cursor curscheduleclasscount=dbobj.getroutesscheduleClassCount(RouteTag);
		curscheduleclasscount.moveToFirst();
		jScheduleClassCount=curscheduleclasscount.getInt(0);
		curscheduleclasscount.close();
		dbobj.close();
		
		if (jScheduleClassCount>0){
			dbobj.open();
			Cursor curscheduleclass=dbobj.getroutesscheduleClass(RouteTag);
			curscheduleclass.moveToFirst();
			jScheduleClass=new String[jScheduleClassCount];
			jScheduleClass[0]=null;
			for(int k=0;k<jScheduleClassCount;k++){
				jScheduleClass[k]=curscheduleclass.getString(0);
				curscheduleclass.moveToNext();
			}
			curscheduleclass.close();
			dbobj.close();
	    
			ArrayAdapter<String> scheduleclassadapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,jScheduleClass);
			routeScheduleClassSpinner.setAdapter(scheduleclassadapter);
			// Seeds the first schedule class, because index is still 0.
			ExistingScheduleClass=jScheduleClass[index];
		}
		
		routeScheduleClassSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				index = parent.getSelectedItemPosition();
				ExistingScheduleClass=jScheduleClass[index];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		GetSchedulebt=(Button) findViewById(R.id.buttonroutedetailscalendar);
		GetSchedulebt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task on every click, since an AsyncTask instance can run only once; the
				// activity is passed so the progress dialog has a window.
				PrepareRouteDetailsSelectionData prdd = new PrepareRouteDetailsSelectionData(RutgersTransitRouteDetailSelectionActivity.this);
				prdd.execute();
			}
		});
        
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
        finish();
    }
    
    @Override
    public void onStop(){
        super.onStop();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        super.onCreateOptionsMenu(menu);
        // Above API 10 a single always-shown action icon is added; otherwise the full menu
        // resource is inflated, and MenuChoice handles its item IDs.
        if (Build.VERSION.SDK_INT>10){
            CreateMenu(menu);
        }
        else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.actransit_menu, menu);
        }
        return true;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void CreateMenu(Menu menu){
        // Group, ID and order are all 0; on the newer path MenuChoice never reads the ID, so any
        // item toggles the menu fragment.
        MenuItem mnu_icon = menu.add(0, 0, 0, "Item_Exit");
        mnu_icon.setIcon(R.drawable.menuicon);
        mnu_icon.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return MenuChoice(item);
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private boolean MenuChoice(MenuItem item){
        boolean returnresult=false;
        if (Build.VERSION.SDK_INT>10){
            // If no fragment carries this tag, findFragmentByTag returns null and isVisible throws
            // a NullPointerException, so the catch block below is the path that first adds the
            // fragment.
            RutgersTransitMenuFragmentActivity menufragment = (RutgersTransitMenuFragmentActivity) getFragmentManager().findFragmentByTag("MENU_FRAGMENT");
            try {
                // A visible fragment is removed with the slide animations; one that is present but
                // not visible gets a new instance added under the same tag.
                if(menufragment.isVisible()){
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    fragmentTransaction.remove(menufragment);
                    fragmentTransaction.commit();
                }
                else{
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                    RutgersTransitMenuFragmentActivity menufragmt=new RutgersTransitMenuFragmentActivity();
                    // Adding to android.R.id.content places the fragment over the activity's own
                    // layout.
                    fragmentTransaction.add(android.R.id.content,  menufragmt, "MENU_FRAGMENT");
                    fragmentTransaction.commit();
                }
            }
            catch (Exception e){
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                RutgersTransitMenuFragmentActivity menufragmt=new RutgersTransitMenuFragmentActivity();
                fragmentTransaction.add(android.R.id.content,  menufragmt, "MENU_FRAGMENT");
                fragmentTransaction.commit();
            }
            returnresult=true;
        }
        else{
            switch (item.getItemId())
            {
                case R.id.routeschedule:
                    // Flag 0 sends the user back to route selection once the route list has
                    // reloaded; 1 opens vehicle tracking and 2 opens real-time arrivals.
                    ActivityFlag=0;
                    PrepareRouteData prod = new PrepareRouteData(RutgersTransitRouteDetailSelectionActivity.this);
                    prod.execute();
                    returnresult=true;
                    break;

                case R.id.vehicletracking:
                    ActivityFlag=1;
                    PrepareRouteData pd = new PrepareRouteData(RutgersTransitRouteDetailSelectionActivity.this);
                    pd.execute();
                    returnresult=true;
                    break;

                case R.id.setproximityalert:
                    // Screens are opened by action string. Choices that call finish remove this
                    // screen from the back stack; viewfavorites does not, so Back returns here.
                    Intent i = new Intent("com.solsavel.RutgersTransitSelectAlertLocationActivity");
                    startActivity(i);
                    finish();
                    returnresult=true;
                    break;

                case R.id.viewfavorites:
                    Intent a = new Intent("com.solsavel.RutgersTransitDisplayMapActivity");
                    startActivity(a);
                    returnresult=true;
                    break;

                case R.id.managefavorites:
                    Intent f = new Intent("com.solsavel.RutgersTransitManageFavoriteLocationsActivity");
                    startActivity(f);
                    finish();
                    returnresult=true;
                    break;

                case R.id.rtarrivals:
                    ActivityFlag=2;
                    PrepareRouteData prdd = new PrepareRouteData(RutgersTransitRouteDetailSelectionActivity.this);
                    prdd.execute();
                    returnresult=true;
                    break;

                case R.id.exit:
                    // Opens the home screen as a new task, then finishes this activity and ends
                    // the process.
                    Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                    homeIntent.addCategory( Intent.CATEGORY_HOME );
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(homeIntent);
                    finish();
                    System.exit(0);
                    returnresult=true;
                    break;

                default:
                    break;

            }
        }
        return returnresult;
    }
    
	 @Override
	    public boolean onKeyDown(int keyCode,KeyEvent event) {
	        boolean returnresult=false;
	        // Back is consumed: route selection is started explicitly and this screen finishes, in
	        // place of the default back navigation. All other keys go to the default handling.
	        if (keyCode==KeyEvent.KEYCODE_BACK){
	            Intent i = new Intent("com.solsavel.RutgersTransitRouteSelectionActivity");
	            startActivity(i);
	            finish();
	            returnresult=true;
	        }
	        else{
	            returnresult=super.onKeyDown(keyCode,event);
	        }
	         return returnresult;
	    }
	
	//Start of AsyncTask Class For Routes
	private class PrepareRouteData extends AsyncTask<Void,Object,String> {
	    
	    /**
	     * Starts as "Success", and only an exception in doInBackground changes it.
	     */
	    private String task="Success";
	    private RutgersTransitRouteDetailSelectionActivity activityref;

	    public PrepareRouteData(RutgersTransitRouteDetailSelectionActivity activityref){
	        this.activityref=activityref;
	    }
	    
	    @Override
	    protected void onPreExecute(){
	        // Runs on the UI thread before doInBackground and stores the new dialog in the shared
	        // activity field.
	        dialog = new ProgressDialog(activityref);
			dialog.setMessage("Loading Route List..Please Wait");
			dialog.show();
	    }
	    
	    @Override
	    protected String doInBackground(Void... params){
	    // A failure sets task to "Failure", and onPostExecute then stays on this screen.
	    try{
	        try {
	            dbnew = new RutgersTransitDbUtilities(RutgersTransitRouteDetailSelectionActivity.this);
	            RutgersTransitFeedUtilities prouteobj = new RutgersTransitFeedUtilities(dbnew,gvref);
	            // Nothing is returned, so success here means only that no exception was thrown.
	            prouteobj.RoutesWrapper(null);
	        }
	        catch (Exception e){
	            e.printStackTrace();
	            task="Failure";
	        }
	    }
	    catch (Throwable thr) {
	    
	    }
	    return task;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Object... values){
	    
	    }
	    
	    @Override
	    protected void onPostExecute(String result){
	        // Checked first so that the dismiss call only happens on a dialog that is still
	        // showing.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        
	        // On failure a toast is shown and the user stays here; on success exactly one screen
	        // opens, matching flag 0, 1 or 2, and this one finishes.
	        if (!result.equals("Success"))
	            Toast.makeText(getApplicationContext(), "Failed to load route list", Toast.LENGTH_SHORT).show();
	        else if (ActivityFlag==0){
	            Intent i = new Intent("com.solsavel.RutgersTransitRouteSelectionActivity");
	            startActivity(i);
	            finish();
	        }
	        else if (ActivityFlag==1){
	            Intent i = new Intent("com.solsavel.RutgersTransitVehicleTrackActivity");
	            startActivity(i);
	            finish();
	        }
	        else if (ActivityFlag==2){
	            Intent i = new Intent("com.solsavel.RutgersTransitRealTimeRouteSelectionActivity");
	            startActivity(i);
	            finish();
	        }
	   }
	}
	
	//Start of AsyncTask Class For Route Schedule Details
	private class PrepareRouteDetailsSelectionData extends AsyncTask<Void,Object,String> {
	    
	    private String task="Success";
	    /**
	     * Stays null if either call below throws; task is then "Failure" and no page opens.
	     */
	    private String htmlcontent=null;
	    private RutgersTransitRouteDetailSelectionActivity activityref;

	    public PrepareRouteDetailsSelectionData(RutgersTransitRouteDetailSelectionActivity activityref){
	        this.activityref=activityref;
	    }
	    
	    @Override
	    protected void onPreExecute(){
	        // This also replaces the shared dialog field, so onPostExecute dismisses the dialog
	        // created here.
	        dialog = new ProgressDialog(activityref);
			dialog.setMessage("Loading Schedule Calendar..Please Wait");
			dialog.show();
	    }
	    
	    @Override
	    protected String doInBackground(Void... params){
	    try{
	        try {
	            dbnew = new RutgersTransitDbUtilities(RutgersTransitRouteDetailSelectionActivity.this);
	            RutgersTransitFeedUtilities proutedetailsobj = new RutgersTransitFeedUtilities(dbnew,gvref);
	            // Both calls get the same route tag and selections; the HTML step runs only after
	            // RoutesScheduleWrapper returns without throwing. The Existing* fields are read at
	            // this point on the worker thread.
	            proutedetailsobj.RoutesScheduleWrapper(RouteTag, ExistingDirection, ExistingServiceClass, ExistingScheduleClass);
	            htmlcontent=proutedetailsobj.Preparehtmlschedule(RouteName, RouteTag, ExistingDirection, ExistingServiceClass, ExistingScheduleClass);
	        }
	        catch (Exception e){
	            e.printStackTrace();
	            task="Failure";
	        }
	    }
	    catch (Throwable thr) {
	    
	    }
	    return task;
	    }
	    
	    @Override
	    protected void onProgressUpdate(Object... values){
	    
	    }
	    
	    @Override
	    protected void onPostExecute(String result){
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        // The early return keeps the web-view screen from opening with a null htmlcontent.
	        if (!result.equals("Success")) {
	            Toast.makeText(getApplicationContext(), "Failed to load schedule", Toast.LENGTH_SHORT).show();
	            return;
	        }
	        
	        // The schedule screen receives the HTML under "HTMLCalendar", along with the route
	        // name and tag; this screen then finishes.
	        Intent i = new Intent("com.solsavel.RutgersTransitScheduleWebViewActivity");
	        i.putExtra("HTMLCalendar", htmlcontent);
	        i.putExtra("RouteName", RouteName);
	        i.putExtra("RouteTag", RouteTag);
	        startActivity(i);
	        finish();
	        
	   }
	}
	//End of AsyncTask Class For Route Schedule Details

}
