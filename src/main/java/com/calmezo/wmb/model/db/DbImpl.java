package com.calmezo.wmb.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calmezo.wmb.model.FareData;
import com.calmezo.wmb.model.FavoriteTrip;
import com.calmezo.wmb.model.MoreInformation;
import com.calmezo.wmb.model.Route;
import com.calmezo.wmb.model.RouteDirection;
import com.calmezo.wmb.model.RouteStop;
import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.Version;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access layer over the SQLite store built by MySQLiteHelper. Each public method opens the
 * writable database, runs one query, insert, delete or update, maps rows to model objects and
 * closes the database in its finally block. Errors are caught and printed, never rethrown. Callers
 * see them only as a null result, an empty list, a default object or a write that silently did not
 * happen.
 */
public class DbImpl {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	/**
	 * Column order in these arrays matters because the cursorTo* helpers read values by position:
	 * index 0 must be id, index 1 the next column, and so on. Reordering an array without changing
	 * its helper sets the wrong fields.
	 */
	private String[] allVersionColumns = {"id", "versionId"};
	private String[] allRouteColumns = {"id", "rt", "rtnum", "rtnm"};
	private String[] allRouteDirectionsColumns = {"id", "rt", "dir"};
	private String[] allStopColumns = {"id", "stpid", "stpnm", "lat", "lon", "rt", "dir"};
	/**
	 * Used by checkRouteFav only to test whether any row exists, so its contents affect no
	 * returned value.
	 */
	private String[] allFavRouteColumns = { "rt", "dir"};
	private String[] allFavStopColumns = { "stpid", "stpnm", "lat", "lon", "rt", "dir"};
	private String[] allFavTripsColumns = { "id", "tripname", 
											"startaddress", "endaddress"};
	private String[] allMoreInfoColumns = { "id", "information", "informationdate"};
	private String[] allSettingsColumns = { "id", "alertSetting", "gpsSetting"};
	private String[] allFareDataColumns = { "id", "fare", "mpgAvg",  
											"fuelAvg", "reimbursement" };

	/**
	 * Only creates the helper; no database is opened until a method asks for one.
	 */
	public DbImpl(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * Calling this is optional, since every other method calls getWritableDatabase itself.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closing the helper closes its database. A later method call reopens it through
	 * getWritableDatabase.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Reads the newest version row, the one with the highest id. When the table is empty or the
	 * query fails, the returned Version is a freshly constructed object with no fields set.
	 */
	public Version getVersion() {
		Version current = new Version();
		String query = "select id, versionId from version order by id desc limit 1";
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			// The limit of 1 means this loop body runs at most once.
			while(!cursor.isAfterLast()){
				current.setId(cursor.getLong(0));
				current.setVersionId(cursor.getString(1));
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return current;	
	}

	/**
	 * Inserts a version and reads it back by its new row id, so the returned object carries the id
	 * the database assigned.
	 */
	public Version createVersion(Version version) {
		Version aVersion = null;
		database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("versionId", version.getVersionId());
			long insertId = database.insert("version", null, values);
			Cursor cursor = database.query("version", allVersionColumns, 
					"id = " + insertId, null, null, null, null);
			// insert returns -1 on failure. Then no row matches, cursorToVersion reads an empty
			// cursor and throws, and the catch leaves the result null.
			cursor.moveToFirst();
			aVersion = cursorToVersion(cursor);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return aVersion;
	}

	/**
	 * Same insert-then-reread pattern as createVersion. Returns null when the insert or the reread
	 * fails.
	 */
	public Route createRoute(Route route) {
		Route aRoute = null;
		database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("rt", route.getRt());
			values.put("rtnum", route.getRtnum());
			values.put("rtnm", route.getRtnm());			
			long insertId = database.insert("routes", null, values);
			Cursor cursor = database.query("routes", allRouteColumns, 
					"id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			aRoute = cursorToRoute(cursor);
			cursor.close();		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return aRoute;
	}

	/**
	 * Returns all routes ordered by rtnum. An empty list means either no rows or a failed query;
	 * the caller cannot tell the two apart.
	 */
	public List<Route> getAllRoutes() {
		List<Route> routes = new ArrayList<Route>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.query("routes",
					allRouteColumns, null, null, null, null, "rtnum");
			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// body never runs and the list stays empty.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Route route = cursorToRoute(cursor);
				routes.add(route);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return routes;
	}

	/**
	 * Inserts one rt/dir pair and rereads it by row id. Returns null on failure.
	 */
	public RouteDirection createRouteDirection(RouteDirection routeDirection) {
		RouteDirection direction = null;
		database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("rt", routeDirection.getRt());
			values.put("dir", routeDirection.getDir());
			long insertId = database.insert("routedirections", null, values);
			Cursor cursor = database.query("routedirections", 
					allRouteDirectionsColumns, "id" + 
					" = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			direction = cursorToRouteDirection(cursor);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return direction;
	}

	/**
	 * Returns all directions of all routes, ordered by dir only, so pairs from different routes
	 * are interleaved.
	 */
	public List<RouteDirection> getAllRouteDirections() {
		List<RouteDirection> routeDirections = new ArrayList<RouteDirection>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.query("routedirections", 
					allRouteDirectionsColumns, null, null, null, null, "dir");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RouteDirection routeDirection = cursorToRouteDirection(cursor);
				routeDirections.add(routeDirection);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return routeDirections;
	}

	/**
	 * Returns the directions of one route. rt is passed as a bound argument, so its text is never
	 * spliced into the SQL.
	 */
	public List<RouteDirection> getDirectionsByRoute(String rt) {
		List<RouteDirection> routeDirections = new ArrayList<RouteDirection>();
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[1];
			params[0] = rt;
			Cursor cursor = database.query("routedirections", allRouteDirectionsColumns, 
					"rt = ?", params, null, null, "dir");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RouteDirection routeDirection = cursorToRouteDirection(cursor);
				routeDirections.add(routeDirection);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return routeDirections;
	}

	/**
	 * Single-row counterpart of createRouteStopBatch. The stored row is reread so the result
	 * includes its new id.
	 */
	public RouteStop createRouteStop(RouteStop routeStop) {
		RouteStop newRouteStop = null;
		database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("stpid", routeStop.getStpid());
			values.put("stpnm", routeStop.getStpnm());
			values.put("lat", routeStop.getLat());
			values.put("lon", routeStop.getLon());			
			values.put("rt", routeStop.getRt());			
			values.put("dir", routeStop.getDir());			
			long insertId = database.insert("stops", null, values);
			Cursor cursor = database.query("stops", allStopColumns, 
					"id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			newRouteStop = cursorToRouteStop(cursor);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return newRouteStop;
	}

	/**
	 * Inserts all routes inside one transaction, reusing one compiled statement for every row. If
	 * any insert throws, for example when bindString receives a null rt, setTransactionSuccessful
	 * is skipped. endTransaction then rolls back every row of the batch, not just the failing one.
	 */
	public void createRouteBatch(List<Route> routes){
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			// Compiling once and rebinding the three parameters for each route avoids parsing the
			// SQL again for every row.
			SQLiteStatement statement = database.compileStatement("insert into routes (rt, rtnum, rtnm)  values (?,?,?)");
			for(Route route : routes){
				statement.bindString(1, route.getRt());
				statement.bindString(2, route.getRtnum());
				statement.bindString(3, route.getRtnm());
				statement.executeInsert();
			}
			database.setTransactionSuccessful();	
		}catch(Exception e){
			e.printStackTrace();			
		}finally{
			// endTransaction must run before close. It commits only if setTransactionSuccessful
			// was reached.
			database.endTransaction();
			database.close();
		}		
	}

	/**
	 * Same all-or-nothing batch as createRouteBatch, for rt/dir pairs.
	 */
	public void createRouteDirectionBatch(List<RouteDirection> routeDirections){
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("insert into routedirections (rt, dir)  values (?,?)");
			for(RouteDirection routeDirection: routeDirections){
				statement.bindString(1, routeDirection.getRt());
				statement.bindString(2, routeDirection.getDir());
				statement.executeInsert();
			}
			database.setTransactionSuccessful();			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}		
	}

	/**
	 * All-or-nothing stop batch. lat and lon are bound as strings, and one null field in any stop
	 * makes bindString throw and rolls back the whole list.
	 */
	public void createRouteStopBatch(List<RouteStop> routeStops){
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("insert into stops (stpid,stpnm,lat,lon, rt, dir)  values (?,?,?,?,?,?)");
			for(RouteStop stop: routeStops){
				statement.bindString(1, stop.getStpid());
				statement.bindString(2, stop.getStpnm());
				statement.bindString(3, stop.getLat());
				statement.bindString(4, stop.getLon());
				statement.bindString(5, stop.getRt());
				statement.bindString(6, stop.getDir());
				statement.executeInsert();
			}
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}		
	}

	/**
	 * Returns every stop row, sorted by route and then by stop name.
	 */
	public List<RouteStop> getAllRouteStops() {
		List<RouteStop> routeStops = new ArrayList<RouteStop>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.query("stops", allStopColumns, 
					null, null, null, null, "rt, stpnm");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RouteStop routeStop = cursorToRouteStop(cursor);
				routeStops.add(routeStop);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return routeStops;
	}

	/**
	 * Collapses a stop served by several routes or directions into one entry. distinct applies to
	 * stpid, stpnm, lat and lon together, so two rows for the same stop on different routes, with
	 * identical name and position, yield one RouteStop. The id, rt and dir of each result are left
	 * unset.
	 */
	public List<RouteStop> getAllUniqueRouteStops() {
		List<RouteStop> routeStops = new ArrayList<RouteStop>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery("select distinct stpid, stpnm, lat, lon from stops", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RouteStop routeStop = new RouteStop();
				routeStop.setStpid(cursor.getString(0));
				routeStop.setStpnm(cursor.getString(1));
				routeStop.setLat(cursor.getString(2));
				routeStop.setLon(cursor.getString(3));
				routeStops.add(routeStop);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return routeStops;
	}

	/**
	 * Returns the last matching row the cursor yields, or null when stpid is not found. A stop can
	 * have several rows, one per route and direction, and this query has no order, so which of
	 * them is returned is not defined.
	 */
	public RouteStop getRouteStopById(String stpid){
		RouteStop aRouteStop = null;
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[1];
			params[0] = stpid;
			Cursor cursor = database.query("stops", allStopColumns, "stpid = ? ", params, null, null, null);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				aRouteStop = cursorToRouteStop(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return aRouteStop;
	}

	/**
	 * Returns the stops of one route in one direction, sorted by name. Both filters are bound
	 * arguments.
	 */
	public List<RouteStop> getStopsByRouteAndDirection(String rt, String dir){
		List<RouteStop> aRouteStops = new ArrayList<RouteStop>();
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[2];
			params[0] = rt;
			params[1] = dir;
			Cursor cursor = database.query("stops", 
					allStopColumns, "rt = ? and dir = ?", params, null, null, "stpnm");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RouteStop routeStop = cursorToRouteStop(cursor);
				aRouteStops.add(routeStop);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return aRouteStops;
	}

	public List<RouteStop> getStopsByRoute(String rt){
		List<RouteStop> aRouteStops = new ArrayList<RouteStop>();
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[1];
			params[0] = rt;
			Cursor cursor = database.query("stops", allStopColumns, 
					"rt = ? ", params, null, null, "stpnm");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				RouteStop routeStop = cursorToRouteStop(cursor);
				aRouteStops.add(routeStop);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return aRouteStops;		
	}

	/**
	 * Like getRouteStopById but sorted by stpnm, so when several rows share the stop id, the one
	 * last in name order is returned. Returns null when nothing matches.
	 */
	public RouteStop getStopsByStopId(String stpid){
		RouteStop aRouteStop = null;
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[1];
			params[0] = stpid;
			Cursor cursor = database.query("stops", allStopColumns, 
					"stpid = ? ", params, null, null, "stpnm");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				aRouteStop = cursorToRouteStop(cursor);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}		
		return aRouteStop;		
	}

	/**
	 * Adds a favroutes row holding only rt; dir is not written here. Any failure rolls back the
	 * insert and is only printed.
	 */
	public void makeRouteFav(String rt) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("insert into favroutes (rt)  values (?)");
			statement.bindString(1, rt);
			statement.executeInsert();
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}		
	}

	/**
	 * Deletes every favroutes row for the route, whatever its dir.
	 */
	public void makeRouteUnFav(String rt) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("delete from  favroutes where rt = ? ");
			statement.bindString(1, rt);
			statement.executeUpdateDelete();		
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();			
		}finally{
			database.endTransaction();
			database.close();			
		}		
	}

	/**
	 * Returns true when at least one favroutes row has this rt. The loop only sets the flag, so
	 * the number of rows beyond one does not matter.
	 */
	public Boolean checkRouteFav(String rt) {
		Boolean isFavorite = Boolean.FALSE;
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[1];
			params[0] = rt;
			Cursor cursor = database.query("favroutes", allFavRouteColumns, "rt = ?", params, null, null, "rt");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				isFavorite = Boolean.TRUE;
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return isFavorite;
	}

	/**
	 * Joins routes with favroutes on rt, so a favorite whose route is no longer in routes, for
	 * example after deleteRouteData, drops out of the result. Columns come back as id, rt, rtnm,
	 * dir, rtnum, which differs from the allRouteColumns order. That is why the mapping is written
	 * out here instead of going through cursorToRoute.
	 */
	public List<Route> getAllFavRoutes(){
		List<Route> routes = new ArrayList<Route>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery("select r.id,r.rt, r.rtnm, fr.dir, r.rtnum from routes r, favroutes fr where r.rt = fr.rt order by fr.rt, fr.dir ", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Route aRoute = new Route();
				aRoute.setId(cursor.getLong(0));
				aRoute.setRt(cursor.getString(1));
				aRoute.setRtnm(cursor.getString(2));
				// dir comes from the favorite row, not from the routes table.
				aRoute.setDir(cursor.getString(3));
				aRoute.setRtnum(cursor.getString(4));				
				routes.add(aRoute);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return routes;
	}

	/**
	 * Stores a copy of the stop's id, name, position and rt in favstops; dir is not written. A
	 * null in any of the five values makes bindString throw, and nothing is stored.
	 */
	public void makeStopFav(RouteStop routeStop) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("insert into favstops (stpid, stpnm , lat, lon , rt)  values (?,?,?,?,?)");
			statement.bindString(1, routeStop.getStpid());
			statement.bindString(2, routeStop.getStpnm());
			statement.bindString(3, routeStop.getLat());
			statement.bindString(4, routeStop.getLon());
			statement.bindString(5, routeStop.getRt());
			statement.executeInsert();
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}		
	}
	
	/**
	 * Removes the stop from favorites for every rt it was saved with.
	 */
	public void makeStopUnFav(String stpId) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();			
		try{
			SQLiteStatement statement = database.compileStatement("delete from  favstops where stpid = ? ");
			statement.bindString(1, stpId);
			statement.executeUpdateDelete();	
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}		
	}

	/**
	 * Existence check only: returns true when any favstops row has this stpid, regardless of its
	 * rt.
	 */
	public Boolean checkStopFav(String stpId) {
		Boolean isStopFav = Boolean.FALSE;
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[1];
			params[0] = stpId;
			Cursor cursor = database.query("favstops", allFavStopColumns, "stpid = ? ", params, null , null, "rt");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				isStopFav = Boolean.TRUE;
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();			
		}finally{
			database.close();			
		}		
		return isStopFav;
	}
	
	/**
	 * Builds favorite stops from two branches merged by UNION. The first branch joins favstops to
	 * stops on both stpid and rt and takes rt and dir from stops. The second branch covers
	 * favorites saved with rt equal to "no": it joins on stpid alone and sets rt and dir to a
	 * single space. UNION then drops identical rows, so a stop listed under three routes with the
	 * same name and position gives one row from that branch. The constant 1 lands in the id
	 * position, so every result has id 1.
	 */
	public List<RouteStop> getAllFavStops() {
		List<RouteStop> routeStops = new ArrayList<RouteStop>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery("select 1, fs.stpid,rs.stpnm,rs.lat,rs.lon, rs.rt, rs.dir from favstops fs, " +
					"stops rs  where fs.stpid = rs.stpid and fs.rt = rs.rt " +
					"union select 1, fs.stpid,rs.stpnm,rs.lat,rs.lon, ' ',' ' from favstops fs, stops rs  where fs.stpid = rs.stpid and fs.rt =? ",
					new String[] {"no"});
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The selected columns follow the allStopColumns order, so the shared helper can
				// map these rows.
				RouteStop aRouteStop = cursorToRouteStop(cursor);				
				routeStops.add(aRouteStop);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return routeStops;
	}
	
	/**
	 * Empties routes in one transaction. favroutes is left untouched, so favorites survive a route
	 * reload but are missing from getAllFavRoutes until routes are inserted again.
	 */
	public void deleteRouteData() {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("delete from  routes");
			statement.executeUpdateDelete();
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}		
	}
	
	/**
	 * Empties routedirections; the delete is rolled back if it throws.
	 */
	public void deleteRouteDirection() {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("delete from  routedirections");
			statement.executeUpdateDelete();				
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}		
	}
	
	/**
	 * Empties stops. favstops remains, so getAllFavStops returns nothing for a favorite until its
	 * stop is back in stops.
	 */
	public void deleteRouteStopData() {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("delete from  stops");
			statement.executeUpdateDelete();		
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}
	}
	
	/**
	 * Inserts an information row and rereads it by id. Returns null on failure.
	 */
	public MoreInformation createMoreInformation(MoreInformation moreInformation) {
		System.out.println("createMoreInformation.................");
		MoreInformation moreInfo = null;
		database = dbHelper.getWritableDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("information", moreInformation.getInformation());
			// SQLite column names ignore case, so informationDate is the same column that is read
			// back as informationdate.
			values.put("informationDate", moreInformation.getInformationDate());
			long insertId = database.insert("moreinfo", null, values);
			Cursor cursor = database.query("moreinfo", allMoreInfoColumns, 
					"id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			moreInfo = cursorToMoreInformation(cursor);
			cursor.close();		
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return moreInfo;
	}
	
	/**
	 * Returns the newest information row by id. Unlike getVersion, it returns null rather than an
	 * empty object when the table has no rows.
	 */
	public MoreInformation getMoreInformation() {
		MoreInformation current = null;
		String query = "select id,information, informationdate from moreinfo order by id desc limit 1";
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				current = new MoreInformation();
				current.setId(cursor.getLong(0));
				current.setInformation(cursor.getString(1));
				current.setInformationDate(cursor.getString(2));
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return current;	
	}
	
	/**
	 * Returns favorite trips sorted by name. The start coordinates are read, but this query
	 * selects no end coordinates.
	 */
	public List<FavoriteTrip> getAllFavTrips(){
		List<FavoriteTrip> trips = new ArrayList<FavoriteTrip>();
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery("select id, tripName, startAddress, startlat, startlon, endAddress from favtrips order by tripName", null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				FavoriteTrip aTrip = new FavoriteTrip();
				aTrip.setId(cursor.getLong(0));
				aTrip.setTripName(cursor.getString(1));
				aTrip.setStartAddress(cursor.getString(2));
				aTrip.setStartLat(cursor.getString(3));
				aTrip.setStartLon(cursor.getString(4));
				aTrip.setEndAddress(cursor.getString(5));		
				trips.add(aTrip);
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return trips;
	}
	
	/**
	 * Returns the new row id from executeInsert, or 0 when an exception was caught, so 0 means the
	 * trip was not saved. A null name, address or start coordinate makes bindString throw.
	 */
	public long makeTripFav(FavoriteTrip favTrip) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		long primaryKey = 0L;
		try{
			SQLiteStatement statement = database.compileStatement("insert into favtrips (tripname, startaddress, startlat, startlon, endaddress) "
					+ " values (?,?,?,?,?)");
			statement.bindString(1, favTrip.getTripName());
			statement.bindString(2, favTrip.getStartAddress());
			statement.bindString(3, favTrip.getStartLat());
			statement.bindString(4, favTrip.getStartLon());
			statement.bindString(5, favTrip.getEndAddress());
			primaryKey = statement.executeInsert();
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}		
		return primaryKey;
	}
	
	/**
	 * Deletes the trip with the given id, which is bound as a text parameter.
	 */
	public void makeTripUnFav(String id) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			SQLiteStatement statement = database.compileStatement("delete from  favtrips where id = ? ");
			statement.bindString(1, id);
			statement.executeUpdateDelete();	
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();
		}
	}
	
	/**
	 * Returns true when any saved trip has exactly this start and end address pair. Matching is
	 * exact text equality and order matters, so the reverse trip is a different pair.
	 */
	public Boolean checkTripFav(String startAddress, String endAddress) {
		Boolean isTripFav = Boolean.FALSE;
		database = dbHelper.getWritableDatabase();
		try{
			String[] params = new String[2];
			params[0] = startAddress;
			params[1] = endAddress;
			Cursor cursor = database.query("favtrips", allFavTripsColumns, 
					"startaddress = ? and endaddress = ? ", params, null , null, null);
			cursor.moveToFirst();
			System.out.println(" start address " + startAddress + " end address " + endAddress);
			while (!cursor.isAfterLast()) {
				isTripFav = Boolean.TRUE;
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return isTripFav;
	}

	/**
	 * Returns the latest settings row by id, or a fresh Settings with no fields set when none
	 * exists or the query fails.
	 */
	public Settings getSettings() {
		Settings current = new Settings();
		String query = "select id,alertSetting,gpsSetting from settings order by id desc limit 1";
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				current.setId(cursor.getLong(0));
				current.setAlertSetting(cursor.getString(1));
				current.setGpsSetting(cursor.getString(2));				
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return current;	
	}
	
	/**
	 * Inserts a default settings row with both alertSetting and gpsSetting set to "yes" and
	 * returns it as reread. Returns null if the insert fails.
	 */
	public Settings createSettings() {
		System.out.println("createSettings.................");
		database = dbHelper.getWritableDatabase();			
		Settings settings = null;
		try{
			ContentValues values = new ContentValues();		
			values.put("alertSetting", "yes");
			values.put("gpsSetting", "yes");
			long insertId = database.insert("settings", null, values);
			Cursor cursor = database.query("settings", allSettingsColumns, 
					"id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			settings = cursorToSettings(cursor);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();		
		}		
		return settings;
	}
	
	/**
	 * The update has no where clause, so every settings row receives the new values. getSettings,
	 * which reads the highest id, therefore sees the change however many rows exist.
	 */
	public void updateSettings(Settings settings) {
		database = dbHelper.getWritableDatabase();
		database.beginTransaction();
		try{
			ContentValues values = new ContentValues();
			values.put("alertSetting", settings.getAlertSetting());		
			values.put("gpsSetting", settings.getGpsSetting());
			database.update("settings", values, null, null);
			database.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.endTransaction();
			database.close();			
		}
	}

	/**
	 * Returns the latest fare row by id. The fields stay unset when no row exists or the query
	 * fails.
	 */
	public FareData getFareData() {
		FareData current = new FareData();
		String query = "select id, fare, mpgAvg, fuelAvg, reimbursement  from fares order by id desc limit 1";
		database = dbHelper.getWritableDatabase();
		try{
			Cursor cursor = database.rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				current.setId(cursor.getLong(0));
				current.setFare(cursor.getString(1));
				current.setMpgAvg(cursor.getString(2));
				current.setFuelAvg(cursor.getString(3));
				current.setReimbursement(cursor.getString(4));				
				cursor.moveToNext();
			}
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();
		}
		return current;
	}

	/**
	 * Writes to "FARES". SQLite table names ignore case, so this is the same table getFareData
	 * reads as fares.
	 */
	public FareData createFareData(FareData fareData) {
		database = dbHelper.getWritableDatabase();
		FareData dbFareData = null;
		try{
			ContentValues values = new ContentValues();
			values.put("fare", fareData.getFare());
			values.put("mpgAvg", fareData.getMpgAvg());
			values.put("fuelAvg", fareData.getFuelAvg());
			values.put("reimbursement", fareData.getReimbursement());	
			long insertId = database.insert("FARES", null, values);
			Cursor cursor = database.query("FARES", allFareDataColumns, 
					"id = " + insertId, null, null, null, null);
			cursor.moveToFirst();
			dbFareData = cursorToFareData(cursor);
			cursor.close();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			database.close();			
		}		
		return dbFareData;
	}

	/**
	 * These helpers read by position and expect the cursor to be on a row already. On an empty
	 * cursor the first get throws, and the calling method's catch turns that into a null result.
	 */
	private Version cursorToVersion(Cursor cursor) {
		Version version = new Version();
		version.setId(cursor.getLong(0));
		version.setVersionId(cursor.getString(1));
		return version;
	}

	/**
	 * Positions follow allRouteColumns: id, rt, rtnum, rtnm. getAllFavRoutes selects a different
	 * order and so maps its rows itself.
	 */
	private Route cursorToRoute(Cursor cursor) {
		Route route = new Route();
		route.setId(cursor.getLong(0));
		route.setRt(cursor.getString(1));
		route.setRtnum(cursor.getString(2));		
		route.setRtnm(cursor.getString(3));
		return route;
	}

	/**
	 * Positions follow allRouteDirectionsColumns. The helper also prints each mapped pair to
	 * standard output.
	 */
	private RouteDirection cursorToRouteDirection(Cursor cursor) {
		RouteDirection routeDirection = new RouteDirection();
		routeDirection.setId(cursor.getLong(0));
		routeDirection.setRt(cursor.getString(1));		
		routeDirection.setDir(cursor.getString(2));
		System.out.println("routeDirection.getRT " + routeDirection.getRt() + " dir " + routeDirection.getDir());
		return routeDirection;
	}

	/**
	 * Positions 0 to 6 follow allStopColumns. getAllFavStops builds its select list in this same
	 * order so that it can reuse this helper.
	 */
	private RouteStop cursorToRouteStop(Cursor cursor) {
		RouteStop routeStop = new RouteStop();
		routeStop.setId(cursor.getLong(0));
		routeStop.setStpid(cursor.getString(1));
		routeStop.setStpnm(cursor.getString(2));
		routeStop.setLat(cursor.getString(3));
		routeStop.setLon(cursor.getString(4));
		routeStop.setRt(cursor.getString(5));		
		routeStop.setDir(cursor.getString(6));		
		return routeStop;
	}	

	/**
	 * Positions follow allMoreInfoColumns: id, information, informationdate.
	 */
	private MoreInformation cursorToMoreInformation(Cursor cursor) {
		MoreInformation moreInfo = new MoreInformation();
		moreInfo.setId(cursor.getLong(0));
		moreInfo.setInformation(cursor.getString(1));
		moreInfo.setInformationDate(cursor.getString(2));
		return moreInfo;
	}

	/**
	 * Positions follow allSettingsColumns: id, alertSetting, gpsSetting.
	 */
	private Settings cursorToSettings(Cursor cursor) {
		Settings settings = new Settings();
		settings.setId(cursor.getLong(0));
		settings.setAlertSetting(cursor.getString(1));		
		settings.setGpsSetting(cursor.getString(2));
		return settings;
	}

	/**
	 * Positions follow allFareDataColumns: id, fare, mpgAvg, fuelAvg, reimbursement.
	 */
	private FareData cursorToFareData(Cursor cursor) {
		FareData fareData= new FareData();
		fareData.setId(cursor.getLong(0));
		fareData.setFare(cursor.getString(1));		
		fareData.setMpgAvg(cursor.getString(2));
		fareData.setFuelAvg(cursor.getString(3));
		fareData.setReimbursement(cursor.getString(4));
		return fareData;
	}	
}
