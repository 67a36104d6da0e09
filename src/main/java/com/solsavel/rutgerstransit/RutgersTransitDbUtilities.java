package com.solsavel.rutgerstransit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite store: routes, timetables, route stops from the feed, saved favorite
 * locations and proximity alerts. Callers open() before a query and close() after it.
 */
public class RutgersTransitDbUtilities {
	private static final String DATABASE_NAME="rutgerstransit.db";
	private static final int DATABASE_VERSION=1;
	private static final String SCHEDULE_WHERE="routetag=? AND direction=? AND serviceclass=? AND scheduleclass=?";

	final Context context;
	private DatabaseHelper DBHelper;
	private SQLiteDatabase db;

	public RutgersTransitDbUtilities(Context context) {
		this.context=context;
		DBHelper=new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE routes (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, tag TEXT)");
			// One row a cell of a timetable: trip is its row, stop its column.
			db.execSQL("CREATE TABLE routeschedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, direction TEXT, "
					+"serviceclass TEXT, scheduleclass TEXT, trip INTEGER, stop INTEGER, stoptitle TEXT, stoptime TEXT)");
			// One row a stop of a direction, in riding order (seq).
			db.execSQL("CREATE TABLE routestops (_id INTEGER PRIMARY KEY AUTOINCREMENT, routetag TEXT, direction TEXT, "
					+"seq INTEGER, stoptag TEXT, stoptitle TEXT, latitude REAL, longitude REAL)");
			db.execSQL("CREATE TABLE favoritelocations (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, latitude REAL, longitude REAL)");
			db.execSQL("CREATE TABLE proximityalert (_id INTEGER PRIMARY KEY AUTOINCREMENT, stopname TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public RutgersTransitDbUtilities open() {
		db=DBHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		DBHelper.close();
	}

	/** Routes, name in column 0 and tag in column 1; a null tag gives every route. */
	public Cursor getroutesData(int id, String tag) {
		if(tag==null)
			return db.rawQuery("SELECT name, tag FROM routes ORDER BY _id", null);
		return db.rawQuery("SELECT name, tag FROM routes WHERE tag=? ORDER BY _id", new String[]{tag});
	}

	/** Replaces the stored routes with these {name, tag} rows. */
	public void replaceRoutes(Iterable<Object[]> routes) {
		ReplaceRows("routes", "name, tag", null, routes);
	}

	/** Replaces a route's timetables with these cells {routetag, direction, serviceclass, scheduleclass, trip, stop, stoptitle, stoptime}. */
	public void replaceRouteSchedule(String routeTag, Iterable<Object[]> cells) {
		ReplaceRows("routeschedule", "routetag, direction, serviceclass, scheduleclass, trip, stop, stoptitle, stoptime", routeTag, cells);
	}

	/** Replaces a route's stops with these {routetag, direction, seq, stoptag, stoptitle, latitude, longitude}. */
	public void replaceRouteStops(String routeTag, Iterable<Object[]> stops) {
		ReplaceRows("routestops", "routetag, direction, seq, stoptag, stoptitle, latitude, longitude", routeTag, stops);
	}

	/** In one transaction, deletes the table's rows (of routeTag, when given) and inserts these. */
	private void ReplaceRows(String table, String columns, String routeTag, Iterable<Object[]> rows) {
		String placeholders=columns.replaceAll("[a-z]+", "?");
		open();
		db.beginTransaction();
		try {
			if(routeTag==null)
				db.delete(table, null, null);
			else
				db.delete(table, "routetag=?", new String[]{routeTag});
			for(Object[] row : rows)
				db.execSQL("INSERT INTO "+table+" ("+columns+") VALUES ("+placeholders+")", row);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
			close();
		}
	}

	public Cursor getroutesscheduleDirectionCount(String routeTag) {
		return db.rawQuery("SELECT COUNT(DISTINCT direction) FROM routeschedule WHERE routetag=?", new String[]{routeTag});
	}

	public Cursor getroutesscheduleDirection(String routeTag) {
		return db.rawQuery("SELECT DISTINCT direction FROM routeschedule WHERE routetag=? ORDER BY direction", new String[]{routeTag});
	}

	public Cursor getroutesscheduleServiceClassCount(String routeTag) {
		return db.rawQuery("SELECT COUNT(DISTINCT serviceclass) FROM routeschedule WHERE routetag=?", new String[]{routeTag});
	}

	public Cursor getroutesscheduleServiceClass(String routeTag) {
		return db.rawQuery("SELECT DISTINCT serviceclass FROM routeschedule WHERE routetag=? ORDER BY serviceclass", new String[]{routeTag});
	}

	public Cursor getroutesscheduleClassCount(String routeTag) {
		return db.rawQuery("SELECT COUNT(DISTINCT scheduleclass) FROM routeschedule WHERE routetag=?", new String[]{routeTag});
	}

	public Cursor getroutesscheduleClass(String routeTag) {
		return db.rawQuery("SELECT DISTINCT scheduleclass FROM routeschedule WHERE routetag=? ORDER BY scheduleclass", new String[]{routeTag});
	}

	/** The cells of one timetable: trip, stop, stoptitle, stoptime, by trip then stop. */
	public Cursor getroutesschedule(String routeTag, String direction, String serviceClass, String scheduleClass) {
		return db.rawQuery("SELECT trip, stop, stoptitle, stoptime FROM routeschedule WHERE "+SCHEDULE_WHERE+" ORDER BY trip, stop",
				new String[]{routeTag, direction, serviceClass, scheduleClass});
	}

	/** A route's directions in the feed's order. */
	public Cursor getRouteDirections(String routeTag) {
		return db.rawQuery("SELECT direction FROM routestops WHERE routetag=? GROUP BY direction ORDER BY MIN(_id)", new String[]{routeTag});
	}

	/** Stops of a direction in riding order whose title holds the filter: stoptag, stoptitle, latitude, longitude. */
	public Cursor getRouteStops(String routeTag, String direction, String filter) {
		return db.rawQuery("SELECT stoptag, stoptitle, latitude, longitude FROM routestops WHERE routetag=? AND direction=? "
				+"AND stoptitle LIKE ? ORDER BY seq", new String[]{routeTag, direction, "%"+(filter==null?"":filter)+"%"});
	}

	public void insertProximityAlertRow(String stopName) {
		open();
		ContentValues values=new ContentValues();
		values.put("stopname", stopName);
		db.insert("proximityalert", null, values);
		close();
	}

	public Cursor getmaxidProximityAlert() {
		return db.rawQuery("SELECT MAX(_id) FROM proximityalert", null);
	}

	public void insertFavoriteLocation(String name, float latitude, float longitude) {
		open();
		ContentValues values=new ContentValues();
		values.put("name", name);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		db.insert("favoritelocations", null, values);
		close();
	}

	public Cursor getCountFavoriteLocationByName(String name) {
		return db.rawQuery("SELECT COUNT(*) FROM favoritelocations WHERE name=?", new String[]{name});
	}

	/** Saved favorites whose name holds the filter (null: all): _id, name, latitude, longitude. */
	public Cursor getFavoriteLocations(String filter) {
		return db.rawQuery("SELECT _id, name, latitude, longitude FROM favoritelocations WHERE name LIKE ? ORDER BY name",
				new String[]{"%"+(filter==null?"":filter)+"%"});
	}

	public void deleteFavoriteLocation(int id) {
		open();
		db.delete("favoritelocations", "_id=?", new String[]{String.valueOf(id)});
		close();
	}
}
