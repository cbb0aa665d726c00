/*
 * Starts crash reporting and shows the splash layout locked to portrait. After splashDelay
 * milliseconds it starts MainActivity and finishes itself, so that Back from MainActivity does not
 * return to the splash.
 */
package com.calmezo.wmb;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    
	private Intent mainIntent;
    /**
     * Delay in milliseconds before MainActivity is launched.
     */
    private long         splashDelay = 600;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.splash);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        // The intent is built up front so that the timer task only has to start it.
        mainIntent = new Intent().setClass( this, MainActivity.class);
        

        TimerTask task = new TimerTask( ) {
            @Override
            public void run( ) {
            	SplashActivity.this.startActivity( mainIntent );
                SplashActivity.this.finish( );
            }
        };

        Timer timer = new Timer( );
        // java.util.Timer runs the task once, on its own background thread, after the delay.
        timer.schedule( task, splashDelay );
        
    }
    
    @Override
    public void onPause() {
        super.onPause();

    }

}
