package galnolix.apps.mysettings;

import android.content.ContentQueryMap;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.Contacts;

public final class AutoSyncManagerCupcake implements BaseColumns, Contacts.SettingsColumns
{	
	public final static String SETTING_LISTEN_FOR_TICKLES = "listen_for_tickles";
	public final static String SETTING_SYNC_PROVIDER_PREFIX = "sync_provider_";
	
	public static final Uri CONTENT_URI =	Uri.parse("content://sync/settings");
	 private static void putBoolean(ContentResolver contentResolver,String name, boolean val)
	 {
		 ContentValues values = new ContentValues();
	     values.put("name", name);
	     // For example, putBoolean(r, "listen_for_tickles", false) inserts name
	     // "listen_for_tickles" with value "false".
	     values.put("value", Boolean.toString(val));
	     contentResolver.insert(CONTENT_URI, values);
	 }
	 
	 public static void setSyncProviderAutomatically(ContentResolver contentResolver,String providerName, boolean sync) {
        putBoolean(contentResolver,SETTING_SYNC_PROVIDER_PREFIX + providerName, sync);
	 }
	 
	 public static void setListenForNetworkTickles(ContentResolver contentResolver,boolean flag) {
        putBoolean(contentResolver,SETTING_LISTEN_FOR_TICKLES,flag);
	 }
	 
	 private static void cancelOrStartSyncForEnabledProviders(ContentResolver contentResolver,
	            boolean startSync) {
	        final Cursor cursor = contentResolver.query(CONTENT_URI, null,null,null,null);
	        try {
	            if (cursor != null && cursor.moveToFirst()) {
	                do {
	                    // Column 0 is read as the name and column 1 as the value, by position.
	                    String name = cursor.getString(0);
	                    String value = cursor.getString(1);
	                    // Only rows whose name starts with "sync_provider" and whose value is
	                    // exactly "true" are acted on. replaceAll removes every "sync_provider_"
	                    // in the name, so "sync_provider_contacts" gives "contacts".
	                    if (name.startsWith("sync_provider") && value.equals("true")) {
	                        if (startSync)
	                        	startSync(contentResolver,name.replaceAll(SETTING_SYNC_PROVIDER_PREFIX, ""));
	                        else
	                        	cancelSync(contentResolver,name.replaceAll(SETTING_SYNC_PROVIDER_PREFIX, ""));
	                    }
	                } while (cursor.moveToNext());
	            }
	        } finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
	    }
	 
	    /**
	     * Starts a forced sync for the given provider.
	     *
	     * @param providerName Specifies provider name of the sync provider
	     */
	    private static void startSync(ContentResolver contentResolver, String providerName) {
	        Uri uri;
	        if (providerName != null) {
	            uri = Uri.parse("content://" + providerName);
	        } else {
	            uri = null;
	        }
	        Bundle extras = new Bundle();
	        extras.putBoolean("force", true);
	        contentResolver.startSync(uri, extras);
	    }
	    
	    private static void cancelSync(ContentResolver contentResolver, String authority) {
	        contentResolver.cancelSync(Uri.parse("content://" + authority));
	    }
	    
	    public static class QueryMap extends ContentQueryMap {

	        private ContentResolver mContentResolver;

	        public QueryMap(ContentResolver contentResolver, boolean keepUpdated,
	                Handler handlerForUpdateNotifications) {
	            // The map is keyed by the "name" column. With keepUpdated set, ContentQueryMap
	            // re-reads the rows when the cursor reports a change, using the given handler for
	            // notifications.
	            super(contentResolver.query(CONTENT_URI, null, null, null, null),
	                    "name", keepUpdated, handlerForUpdateNotifications);
	            mContentResolver = contentResolver;
	        }

	        /*
	         * Return true by default
	         * @param providerName provider
	         * @return true if automatic background syncing on this provider is enabled
	         */
	        public boolean getSyncProviderAutomatically(String providerName) {
	            // A provider with no stored row reads as true.
	            return getBoolean(SETTING_SYNC_PROVIDER_PREFIX + providerName, true);
	        }

	        /**
	         * @param providerName provider name
	         * @param sync whether or not to sync data from this provider
	         */
	        public void setSyncProviderAutomatically(String providerName, boolean sync) {
	            AutoSyncManagerCupcake.setSyncProviderAutomatically(mContentResolver, providerName, sync);
	        }

	        /**
	         * @param flag whether or not listen-for-tickles is enabled for all syncable data.
	         */
	        public void setListenForNetworkTickles(boolean flag)
	        {
	            AutoSyncManagerCupcake.setListenForNetworkTickles(mContentResolver, flag);
	        }

	        /**
	         * @return whether or not listen-for-tickles is enabled for all syncable data.
	         * Return true by default
	         */
	        public boolean getListenForNetworkTickles()
	        {
	            return getBoolean(SETTING_LISTEN_FOR_TICKLES, true);
	        }

	        private boolean getBoolean(String name, boolean def) {
	            ContentValues values = getValues(name);
	            // getAsBoolean turns the stored string "true" or "false" into a Boolean, and a
	            // name with no cached row returns def.
	            return values != null ? values.getAsBoolean("value") : def;
	        }
	        
	        public void startSyncForEnabledProviders()
	        {
	            AutoSyncManagerCupcake.cancelOrStartSyncForEnabledProviders(mContentResolver, true);
	        }

		    public void cancelSyncForEnabledProviders()
		    {
		        AutoSyncManagerCupcake.cancelOrStartSyncForEnabledProviders(mContentResolver, false);
		    }
	    }
}
