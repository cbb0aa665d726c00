/*
 * Keeps process-wide state in the Application object. onCreate stores a static application context
 * and a static current location set to default coordinates, and getters and setters carry provider
 * flags and a few UI settings. getLocationManager fetches the system LocationManager lazily and,
 * on each call, makes sure a repeating Timer exists. That timer calls stopLocationServices, which
 * removes the GPS listener and cancels the timer only while the main activity is flagged inactive.
 * startLocationServices records which providers are enabled, seeds the position from the last
 * known fix and registers a listener for GPS updates.
 */
package com.calmezo.wmb;

import android.app.Application;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.calmezo.wmb.util.Constants;
import com.google.android.gms.maps.model.LatLng;

import java.util.Timer;
import java.util.TimerTask;

/******************************************************************
 *	Application class holding shared app state and location settings
 * ****************************************************************/
public class GlobalState extends Application{
    private LocationManager 	mlocManager=null;
    private LocationListener 	mlocListener;
    private Location			lastKnownLocation;
    private Timer 				myTimer;
    private Boolean 			gpsEnabled = false;
    private Boolean 			networkEnabled = false;
    private Boolean 			showLocationAlert = false;
    private boolean 			DEBUG = false;
    /**
     * Volatile because the Timer thread reads it through stopLocationServices while other threads
     * write it.
     */
    private static volatile boolean mainActivityActive;
    private static Context 		context;
    private Double				Lat, Lon;
    /**
     * getLat and getLon read this; it starts at the default coordinates set in onCreate.
     */
    public static LatLng 		currentLocation;
    private String				versionCheckDate = null;
	private Double				DefaultLat = Constants.DefaultLat, DefaultLon = Constants.DefaultLon;

    public GlobalState() {
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	context = getApplicationContext();
        currentLocation = new LatLng(Constants.DefaultLat,Constants.DefaultLon);
    }
    
	public static void setMainActivityActive(boolean b)
    {
    	mainActivityActive= b;
    }
    
    public LocationManager getLocationManager() 
    {
    	if(mlocManager == null)
    	{
    		mlocManager = (LocationManager)this.getSystemService(Context.LOCATION_SERVICE);
    	}
    	// Runs on every call, but setupTimer builds a timer only when none exists, so the first
    	// call after a stop starts a fresh one.
    	setupTimer();
    	return mlocManager;
    }
    
    public static Context getContext() {
    	return context;
    }
    
    /**
     * Starts a location listener for GPS updates
     */
    private void startLocationServices()
    {
        // Acquire a reference to the system Location Manager
        Criteria criteria = new Criteria();
        // An empty Criteria sets no requirements, and false lets disabled providers be chosen too.
        String bestProvider = getLocationManager().getBestProvider(criteria, false);

        // A failed check is ignored and keeps the previous flag value, which starts as false.
        try{
            gpsEnabled = getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        catch (Exception ex) {}
        try{
            networkEnabled = getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        catch (Exception ex) {}
        
        
        // Seed the position from the last known location
        lastKnownLocation = getLocationManager().getLastKnownLocation(bestProvider);
		// getLastKnownLocation gives null when the provider has no cached fix, leaving the stored
		// coordinates unchanged.
		if(lastKnownLocation !=null)
		{
			setLat(lastKnownLocation.getLatitude());
			setLon(lastKnownLocation.getLongitude());
		}
        
		// The listener is created once and reused, so removeUpdates in stopLocationServices
		// removes the same object that was registered with a zero time and distance interval.
		if(mlocListener==null)
		{
        	mlocListener = new MyLocationListener(this);
        }
        // Register the listener with the Location Manager to receive location updates
    	getLocationManager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mlocListener);
    }
    
    /**
     * Synchronized on this instance with setupTimer because the Timer thread calls it too; while
     * the main activity is flagged active, it does nothing.
     */
    public synchronized void stopLocationServices()
    {
       	if(!mainActivityActive)
        {
	       	LocationManager locationManager = getLocationManager();
	       	// No listener is registered until startLocationServices has run.
	       	if(mlocListener != null)
	       	{
	       		locationManager.removeUpdates(mlocListener);
	       	}
    		// myTimer is non-null here because getLocationManager just above ran setupTimer;
    		// nulling it lets the next setupTimer create a new one.
    		myTimer.cancel();
    		myTimer = null;
        }
    }
    
    public Double getLat() {
		if(Double.valueOf(currentLocation.latitude) != null)
		{
			return currentLocation.latitude;
		}
		else
		{
			return DefaultLat;
		}
	}

	public void setLat(Double lat) {
		Lat = lat;
	}

	public Double getLon() {
		if(Double.valueOf(currentLocation.longitude) != null)
		{
			return currentLocation.longitude;
		}
		else
		{
			return DefaultLon;
		}
	}

	public void setLon(Double lon) {
		Lon = lon;
	}
    
    public boolean getMainActivityActive()
    {
    	return mainActivityActive;
    }
    
    private synchronized void setupTimer()
    {
    	if(myTimer== null)
    	{
    		myTimer = new Timer();
	    	
	    	// With zero delay the first tick calls stopLocationServices at once on the Timer
	    	// thread, then again every LOCATION_TIMER_REFRESH_TIME milliseconds.
	    	myTimer.schedule(new TimerTask() {
	
	    		  @Override
	    		  public void run() {
	    			  stopLocationServices();
	    		  }
	    		
	    		}, 0L, Constants.LOCATION_TIMER_REFRESH_TIME.intValue());
    	}
    }

	public Location getLastKnownLocation() {
		return lastKnownLocation;
	}

	public void setLastKnownLocation(Location lastKnownLocation) {
		this.lastKnownLocation = lastKnownLocation;
	}

	public Boolean getGpsEnabled() {
		return gpsEnabled;
	}

	public void setGpsEnabled(Boolean gpsEnabled) {
		this.gpsEnabled = gpsEnabled;
	}
	
	public Boolean getNetworkEnabled() {
		return networkEnabled;
	}

	public void setNetworkEnabled(Boolean networkEnabled) {
		this.networkEnabled = networkEnabled;
	}
	
	/**
	 * True when either provider was enabled at the last start; for example, GPS off and network on
	 * gives true.
	 */
	public Boolean hasGps() {
		return (gpsEnabled || networkEnabled);
	}
	

	public Boolean getShowLocationAlert() {
		return showLocationAlert;
	}

	public void setShowLocationAlert(Boolean showLocationAlert) {
		this.showLocationAlert = showLocationAlert;
	}
	
	public String getVersionCheckDate() {
		return versionCheckDate;
	}

	public void setVersionCheckDate(String versionDate) {
		this.versionCheckDate = versionDate;
	}
}
