/*
 * Subclasses call LoadRoutes or LoadFavorites to fill parallel lists whose indexes match the rows
 * on screen, so a tapped position picks the same entry from each list. ChooseRoute copies the
 * tapped route into RouteName and RouteTag. A screen that calls ShowFilter overrides Reload to
 * query again with the box's text. ShowProgress and DismissProgress wrap background work, and
 * subclasses hand the shared gvref to RutgersTransitFeedUtilities.
 */
package com.solsavel.rutgerstransit;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * What the list screens share: the stored routes or the saved favorite locations read into a list,
 * an optional filter box, and Back to the main screen.
 */
public abstract class RutgersTransitListActivity extends ListActivity {
	/**
	 * Parallel lists: index i of RouteNames and RouteTags is the route in row i, in the stored
	 * routes' _id order.
	 */
	protected ArrayList<String> RouteNames=new ArrayList<String>();
	protected ArrayList<String> RouteTags=new ArrayList<String>();
	/** The route last tapped in a route list. */
	protected String RouteName;
	protected String RouteTag;
	/**
	 * Parallel lists of the favorites on screen, index i matching row i; FavIds holds each row's
	 * _id, which is what deleting needs.
	 */
	protected ArrayList<Integer> FavIds=new ArrayList<Integer>();
	protected ArrayList<String> FavNames=new ArrayList<String>();
	protected ArrayList<Float> FavLatitudes=new ArrayList<Float>();
	protected ArrayList<Float> FavLongitudes=new ArrayList<Float>();
	protected EditText Filter;
	protected ProgressDialog dialog;
	protected RutgersTransitGlobalVariables gvref=new RutgersTransitGlobalVariables();

	/** Lists the routes that RoutesWrapper stored. */
	protected void LoadRoutes() {
		// Each load opens its own connection and closes it after reading; the cursor is closed
		// before the connection.
		RutgersTransitDbUtilities dbobj=new RutgersTransitDbUtilities(this);
		dbobj.open();
		Cursor curroutes=dbobj.getroutesData(0, null);
		while(curroutes.moveToNext()){
			RouteNames.add(curroutes.getString(0));
			RouteTags.add(curroutes.getString(1));
		}
		curroutes.close();
		dbobj.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, RouteNames));
	}

	protected void ChooseRoute(int position) {
		RouteName=RouteNames.get(position);
		RouteTag=RouteTags.get(position);
	}

	/** Lists the saved favorites whose name holds the filter, with their coordinates if asked. */
	protected void LoadFavorites(String filter, boolean withcoordinates) {
		// Cleared first so a reload replaces the rows instead of adding to them, keeping all four
		// lists aligned with the new adapter.
		FavIds.clear();
		FavNames.clear();
		FavLatitudes.clear();
		FavLongitudes.clear();
		ArrayList<String> rows=new ArrayList<String>();
		RutgersTransitDbUtilities dbobj=new RutgersTransitDbUtilities(this);
		dbobj.open();
		Cursor curfav=dbobj.getFavoriteLocations(filter);
		while(curfav.moveToNext()){
			FavIds.add(curfav.getInt(0));
			FavNames.add(curfav.getString(1));
			FavLatitudes.add(curfav.getFloat(2));
			FavLongitudes.add(curfav.getFloat(3));
			// With coordinates a row is the name, then a second line "lat, lon"; for example
			// latitude 40.5 and longitude -74.4 give "40.5, -74.4".
			rows.add(withcoordinates?curfav.getString(1)+"\n"+curfav.getFloat(2)+", "+curfav.getFloat(3):curfav.getString(1));
		}
		curfav.close();
		dbobj.close();
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	/** Shows the filter box above the list, holding query; each change calls Reload. */
	protected void ShowFilter(String query) {
		// Replaces the screen's content with the filter layout. setText runs before the listener
		// is attached, so the starting query does not trigger Reload, and the caller must run
		// Reload once itself.
		setContentView(R.layout.filterlist_layout);
		Filter=(EditText) findViewById(R.id.filteredittext);
		Filter.setText(query);
		Filter.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				Reload();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	/**
	 * Does nothing here; screens that show the filter box override it to query again.
	 */
	protected void Reload() {
	}

	protected void ShowProgress(String message) {
		dialog=new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.show();
	}

	/**
	 * dialog starts null, so ShowProgress must have run on this screen first.
	 */
	protected void DismissProgress() {
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen and finishes this one instead of returning to the screen
		// below it; RutgersTransitDisplayMapActivity overrides this.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(this, RutgersTransitMainActivity.class));
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
