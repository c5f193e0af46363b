/*
 * Reads and sets automatic background sync, and starts or cancels sync for providers. On SDK
 * levels above 4 the state goes through AutoSyncHelper's master-sync switch. On older levels the
 * constructor gets the content service from the resolver by reflection, and getState and setState
 * call its listen-for-tickles methods. The start and cancel methods query the subscribed-feeds
 * provider, act on each row's authority, and then act on that provider's own authority. Reflection
 * exceptions are printed and otherwise ignored.
 */
package galnolix.apps.mysettings;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AutoSyncManager
{	
	public final static String SETTING_SYNC_PROVIDER_PREFIX = "sync_";
	public static final Uri CONTENT_URI = Uri.parse("content://subscribedfeeds/feeds");
	
	/**
	 * Parsed with Integer.parseInt by getState and setState, so it must hold a plain number.
	 */
	private static String androidVersionSdk = Build.VERSION.SDK;
	
	ContentResolver mContentResolver;
	Object mContentService;
	/**
	 * This field and mContentService stay null if the reflective lookup in the constructor fails.
	 */
	Class< ? extends Object> mContentServiceClass;

	private static void cancelOrStartSyncForEnabledProviders(ContentResolver contentResolver,
            boolean startSync) {

		Cursor cursor = contentResolver.query(CONTENT_URI,null,null,null,null);
		try {
            // A null cursor or an empty result skips all work, including the provider's own
            // authority.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String authority =  cursor.getString(cursor.getColumnIndex("authority"));
                    if (startSync)
                    	startSync(contentResolver, authority);
                    else
                    	cancelSync(contentResolver, authority);
                } while (cursor.moveToNext());
                
                // After the rows, the feeds provider's own authority, "subscribedfeeds", is
                // handled the same way.
                String authoritymain =  CONTENT_URI.getAuthority();
                if (startSync)
                	startSync(contentResolver, authoritymain);
                else
                	cancelSync(contentResolver, authoritymain);
            }
        } finally {
            // The finally block closes the cursor even if a start or cancel call throws.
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
    
	  public AutoSyncManager(ContentResolver tempContentResolver) {
	        super();
	        mContentResolver = tempContentResolver;
	        
	        Class<? extends ContentResolver> contentResolver = mContentResolver.getClass();

	        Method mGetContentService;
	        Object contentService;
	        Class<? extends Object> contentServiceClass;
	        try {
	            // getContentService is looked up as a public method on the resolver's runtime
	            // class. If any step throws, the exception is printed and both service fields keep
	            // null.
	            mGetContentService = contentResolver.getMethod("getContentService");
	            mGetContentService.setAccessible(true);
	            contentService = mGetContentService.invoke(mContentResolver);
	            if (contentService != null){
	                mContentService = contentService;
	                contentServiceClass = contentService.getClass();
	                if (contentServiceClass != null){
	                        mContentServiceClass = contentServiceClass;
	                }
	            }
	        } catch (SecurityException e) {
	            e.printStackTrace();
	        } catch (NoSuchMethodException e) {
	            e.printStackTrace();
	        } catch (IllegalArgumentException e) {
	            e.printStackTrace();
	        } catch (IllegalAccessException e) {
	            e.printStackTrace();
	        } catch (InvocationTargetException e) {
	            e.printStackTrace();
	        }
	    }
	  
	  public void cancelSyncForEnabledProviders()
	    {
	        cancelOrStartSyncForEnabledProviders(mContentResolver, false);
	    }
	  
	  public boolean getState(){
		  boolean retour = false;
		  
		  // For example, SDK "3" takes the reflective branch, while "8" reads the master switch.
		  // On the reflective path, any caught exception leaves the result false.
		  if ( Integer.parseInt(androidVersionSdk) > 4 ) retour = AutoSyncHelper.getAutoSync();
		  else
		  {
			Method mGetListenForNetworkTickles;
			try {
				mGetListenForNetworkTickles =  mContentServiceClass.getMethod("getListenForNetworkTickles");
	            mGetListenForNetworkTickles.setAccessible(true);
	            retour = (Boolean) mGetListenForNetworkTickles.invoke(mContentService);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();        } catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		  }
		  return retour;
	  }
	  
	  public void setState(boolean newState){
			// Above SDK 4 the master switch is set. Otherwise the content service's
			// setListenForNetworkTickles(boolean) is called, and a caught exception leaves the
			// setting as it was.
			if ( Integer.parseInt(androidVersionSdk) > 4 ) AutoSyncHelper.setAutoSync( newState ); 
			else
			{ 
				Method mSetListenForNetworkTickles;
	            try {
					mSetListenForNetworkTickles =  mContentServiceClass.getMethod("setListenForNetworkTickles", boolean.class);
					mSetListenForNetworkTickles.setAccessible(true);
	                mSetListenForNetworkTickles.invoke(mContentService, newState);
	            } catch (SecurityException e) {
	                e.printStackTrace();
	            } catch (NoSuchMethodException e) {
	                e.printStackTrace();
	            } catch (IllegalArgumentException e) {
	                e.printStackTrace();
	            } catch (IllegalAccessException e) {
	                e.printStackTrace();
	            } catch (InvocationTargetException e) {
	                e.printStackTrace();
	            }
			}
	  }
	  
	    public void startSyncForEnabledProviders()
	    {
	        cancelOrStartSyncForEnabledProviders(mContentResolver, true);
	    }
}
