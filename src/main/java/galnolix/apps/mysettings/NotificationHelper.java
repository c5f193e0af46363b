/*
 * Posts, replaces or removes the app's single ongoing status-bar notification according to a state
 * number chosen on the preferences screen. State 0 cancels it. States 1 and 2 build a notification
 * that opens MySettings when tapped, and state 1 also swaps in a separate icon and sets an extreme
 * timestamp. Every post and cancel uses the same id, so each call replaces or clears whatever the
 * previous call left.
 */
package galnolix.apps.mysettings;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationHelper {
	/**
	 * Serves both as the notification id for notify and cancel and as the PendingIntent request
	 * code.
	 */
	public static int MY_SETTINGS_NOTIFICATION = 2010;
	Context mContext;
	
	// Constructor
	public NotificationHelper(Context context) {
		mContext = context;
	}

	// Method shows application's shortcut in notification bar
	public void showAppInNotificationBar(int notificationShortcutState) {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Values outside 0 to 2 match no case, so the notification is left as it is.
		switch (notificationShortcutState) {
		case 0:
			// Hide icon
			notificationManager.cancel(MY_SETTINGS_NOTIFICATION);
			break;
		case 1:
		case 2:
			// Create the intent for clicking on notification/ticker
			Intent notificationViewTaskIntent = new Intent(mContext, MySettings.class);
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, MY_SETTINGS_NOTIFICATION, notificationViewTaskIntent, 0);
		    
		    // Create notification to be displayed first
		    Notification notification = new Notification(R.drawable.main_notify_icon, null, System.currentTimeMillis());
		    // The ongoing flag keeps the entry from being removed when the user clears
		    // notifications.
		    notification.flags |= Notification.FLAG_ONGOING_EVENT;
		    notification.setLatestEventInfo(mContext, mContext.getString(R.string.app_name), mContext.getString(R.string.showinnotificationbardesc), contentIntent);
		    
		    // Substitute icon on dummy
		    if (notificationShortcutState == 1)
		    {
		    	notification.icon = R.drawable.hiddenicon;
		    	
		    	// Build.VERSION.SDK holds the API level as a string, so it is parsed here to
		    	// compare with the Gingerbread level; the chosen level decides which extreme
		    	// timestamp is used.
		    	if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)
		    	{
		    		notification.when = Long.MIN_VALUE + 1;
		    	}
		    	else
		    	{
		    		notification.when = Long.MAX_VALUE;
		    	}
		    }
		    
		    // Pass the notification to the NotificationManager
		    notificationManager.notify(MY_SETTINGS_NOTIFICATION, notification);
		    break;
		}
	}
}
