/*
 * Receives push messages through the GCM base service and, when the stored alert setting is yes,
 * posts a notification that reopens MainActivity. onMessage keeps the text before the first
 * separator run, reads Settings through DbImpl, and wraps the notification work in
 * WakeLocker.acquire and release. onRegistered forwards each new registration id to
 * SubmitToAnalyticsServer.
 */
package com.calmezo.wmb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calmezo.wmb.model.AlertMessage;
import com.calmezo.wmb.model.Settings;
import com.calmezo.wmb.model.db.DbImpl;
import com.calmezo.wmb.util.DateTimeHandler;
import com.calmezo.wmb.util.SubmitToAnalyticsServer;
import com.google.android.gcm.GCMBaseIntentService;

import java.util.Date;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String PROJECT_ID = "YOUR_GCM_PROJECT_ID";	//GCM sender project id
	private static final String TAG = "GCMIntentService";
    
    
    private static int count = 0;

    public GCMIntentService() {
        // The base service is given this sender project id when it is constructed.
        super(PROJECT_ID);
        Log.d(TAG, "GCMIntentService init");
    }
    
    @Override
    protected void onError(Context context, String errorId) {
        Log.d(TAG, "Error: " + errorId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.d(TAG, "Message Received");
        String message = intent.getStringExtra("message");
        // split takes a regex, and a run of # characters has no special meaning in one, so it
        // splits on that literal run. For example, a##########b gives a and b; with no separator,
        // element 0 is the whole message.
        String[] stringArray = message.split("##########");
        
        System.out.println("I am here...................");
        DbImpl dbImpl = new DbImpl(context);
        Settings settings = dbImpl.getSettings();
        
        // The check is null-safe; unless the setting is exactly yes, the message is dropped
        // without a notification.
        if(settings.getAlertSetting() != null && settings.getAlertSetting().equals("yes")){
	        // Wakes up the device in case it is sleeping.
	        WakeLocker.acquire(context);
	        
	        //save a object of the message
	        AlertMessage msg = new AlertMessage();
	        msg.setAlertMessage(stringArray[0]);
	        String date = DateTimeHandler.getStringFromDateTimeFull(new Date());
	        msg.setMessageDate(date);
	        /******************************************************
	         * Redirect to main activity
	         ******************************************************/
	        Intent i = new Intent(context, MainActivity.class);
	        
	        //generates a notification
	        generateNotification(context, stringArray[0], i);
	        
	        // Releasing wake lock.
	        WakeLocker.release();
        }
    }

    /**
     * Uses notification id 0 every time, so each new alert replaces the previous one instead of
     * stacking.
     */
    private static void generateNotification(Context context, String message,Intent i) {
        long when = System.currentTimeMillis();
    
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);
        // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front rather than
        // starting another copy on top.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras on each alert.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.app_icon)
                .setTicker(message).setWhen(when).setContentTitle(title).setContentText(message)
                .setContentIntent(pendingIntent).build();
        
        // AUTO_CANCEL removes the notification when it is tapped; the defaults add the system
        // sound, vibration and lights.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_LIGHTS;

        // Show the notification
        notificationManager.notify(0, notification);
    }
    
    private void sendGCMIntent(Context context, String message){ 
        Intent intent = new Intent(); 
        intent.setAction("GCM_RECEIVED_ACTION"); 
        intent.putExtra("gcm", message); 
        context.sendBroadcast(intent); 
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.d(TAG, registrationId);
        // Sends the new id on to the analytics server.
        new SubmitToAnalyticsServer().submitRegistrationId(registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }
    
}
