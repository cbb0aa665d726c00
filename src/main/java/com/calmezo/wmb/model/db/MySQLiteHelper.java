/*
 * Creates the app's SQLite database file and all its tables the first time it is opened.
 * SQLiteOpenHelper calls onCreate only when the database does not yet exist, running each
 * statement in turn; the public name constants let other code refer to these tables. onUpgrade is
 * empty, so a schema change for installed databases needs DATABASE_VERSION raised and upgrade
 * statements written there.
 */
package com.calmezo.wmb.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wmb.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate on an existing
	 * database.
	 */
	private static final int DATABASE_VERSION = 1;

	public static final String VERSION_TABLE = "version";
	public static final String ROUTES_TABLE = "routes";
	public static final String ROUTE_DIRECTIONS_TABLE = "routedirections";
	public static final String STOPS_TABLE = "stops";

	public static final String FAV_ROUTES_TABLE = "favroutes";
	public static final String FAV_STOPS_TABLE = "favstops";
	public static final String FAV_TRIPS_TABLE = "favtrips";

	public static final String MORE_INFO_TABLE = "moreinfo";
	public static final String SETTINGS_TABLE = "settings";
	/**
	 * This table name is upper case, unlike the others; it must match the name used in
	 * CREATE_FARES.
	 */
	public static final String FARES_TABLE = "FARES";

	/**
	 * Table names inside these statements are written literally and must stay in step with the
	 * name constants above.
	 */
	private static final String CREATE_VERSION = "create table version (id integer primary key autoincrement, versionId varchar(50));";

	private static final String CREATE_ROUTES = "create table routes (id integer primary key autoincrement, rt varchar(50), rtnum varchar(50), rtnm varchar(1000));";
	private static final String CREATE_DIRECTIONS = "create table routedirections (id integer primary key autoincrement, rt varchar(50), dir varchar(100));";
	/**
	 * lat and lon are text columns, so code reading them must parse them into numbers.
	 */
	private static final String CREATE_STOPS = "create table stops (id integer primary key autoincrement, stpid varchar(50), stpnm varchar(1000), lat varchar(100), lon varchar(100), rt varchar(50),dir varchar(100));";

	/**
	 * favroutes and favstops have no key or unique constraint, so inserting the same route or stop
	 * twice stores two rows.
	 */
	private static final String CREATE_FAV_ROUTES_TABLE = "create table favroutes (rt varchar(50), dir varchar(100));";
	private static final String CREATE_FAV_STOPS_TABLE = "create table favstops (stpid varchar(50), stpnm varchar(1000), lat varchar(100), lon varchar(100), rt varchar(50),dir varchar(100));";
	private static final String CREATE_FAV_TRIPS_TABLE = "create table favtrips (id integer primary key autoincrement, tripname varchar(250), startaddress varchar(250), startlat varchar(100), startlon varchar(100), endaddress varchar(250));";

	private static final String CREATE_MORE_INFO = "create table moreinfo (id integer primary key autoincrement, information TEXT, informationdate varchar(100));";
	private static final String CREATE_SETTINGS = "create table settings (id integer primary key autoincrement,alertSetting varchar(50), gpsSetting varchar(50));";
	private static final String CREATE_FARES = "create table FARES (id integer primary key autoincrement,fare varchar(50), mpgAvg varchar(50),fuelAvg varchar(50), reimbursement varchar(50));";

	private final Context fContext;

	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.fContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// No statement references another table, so this order carries no dependency between
		// tables.
		db.execSQL(CREATE_VERSION);

		db.execSQL(CREATE_ROUTES);
		db.execSQL(CREATE_DIRECTIONS);
		db.execSQL(CREATE_STOPS);

		db.execSQL(CREATE_FAV_ROUTES_TABLE);
		db.execSQL(CREATE_FAV_STOPS_TABLE);
		db.execSQL(CREATE_FAV_TRIPS_TABLE);
		db.execSQL(CREATE_MORE_INFO);
		db.execSQL(CREATE_SETTINGS);

		db.execSQL(CREATE_FARES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
