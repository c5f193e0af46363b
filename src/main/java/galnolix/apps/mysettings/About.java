/*
 * Shows the about screen: tapping the contents container closes the activity, a button opens a
 * store search for the publisher's apps, and a text view shows the installed version name. The
 * button's background follows the UI style preference, using the same rule AppHelper uses to tint
 * icons.
 */
package galnolix.apps.mysettings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class About extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		LinearLayout myStage = (LinearLayout) findViewById(R.id.llAboutContents);
		// The activity is its own listener, so a tap on the container runs onClick below, which
		// calls finish.
		myStage.setOnClickListener( this );
				        
		Button btnOurOtherApps = (Button) findViewById(R.id.btnOurOtherApps);
		
		// Padding is saved before the background change because setBackgroundResource takes the
		// new drawable's padding. The setPadding call below puts the saved values back.
		int myPadLBottom = btnOurOtherApps.getPaddingBottom();
		int myPadLTop = btnOurOtherApps.getPaddingTop();
		int myPadLLeft = btnOurOtherApps.getPaddingLeft();
		int myPadLRight = btnOurOtherApps.getPaddingRight();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		String myUIStyle = settings.getString(MySettingsPreferences.UI_STYLE, getString(R.string.default_ui_type_value));			
        // The default style value picks the blue background and any other stored value picks the
        // plain one. A missing preference falls back to the default, so it also gives blue.
        if (myUIStyle.equals( getString(R.string.default_ui_type_value) )) btnOurOtherApps.setBackgroundResource(R.drawable.btn_background_blue); else
			btnOurOtherApps.setBackgroundResource(R.drawable.btn_background);
		
		btnOurOtherApps.setPadding(myPadLLeft, myPadLTop, myPadLRight, myPadLBottom);
        
		btnOurOtherApps.setOnClickListener
        (
       		 new View.OnClickListener() 
        	 {
        		@Override
        	    public void onClick(View v) 
                    {
        	    	Intent intent = new Intent(Intent.ACTION_VIEW, 
						                    	   Uri.parse("market://search?q=pub:\"Sample Apps Studio\""));
        	    	// If no app can handle the market URI, startActivity throws and a short toast
        	    	// is shown instead.
        	    	try {
        	    		startActivity(intent);
        	    	} catch (ActivityNotFoundException e) {
        	    		Toast.makeText(About.this, R.string.androidmarket, Toast.LENGTH_SHORT).show();
        	    	}
        	    	}
                }
        );
		         
		 TextView myTV = (TextView)findViewById(R.id.tvVersionAbout);
         
	     PackageInfo infoapp;
		 // If the package lookup fails, the exception is swallowed and the text view keeps the
		 // text from the layout.
		 try {
			 infoapp = getPackageManager().getPackageInfo(getPackageName(), 0);
			 // For example, a label "Version" with versionName "1.2" gives "Version 1.2".
			 String version = getString(R.string.programversion) + " " + infoapp.versionName;
			 myTV.setText( version );
	     } catch (Exception e) {
	    	 ;
	     }
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
