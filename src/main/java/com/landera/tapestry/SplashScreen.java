package com.landera.tapestry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

public class SplashScreen extends Activity {
	protected boolean _active = true;
	protected int _splashTime = 2500; // time to display the splash screen in ms

	@Override
	public void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState);  
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Splash screen view  
	    setContentView(R.layout.splash);  
	    // lock the orientation while the splash screen is shown
	    int currentOrientation = getResources().getConfiguration().orientation;
	    setRequestedOrientation(currentOrientation);
	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	    // thread for displaying the SplashScreen
	    Thread splashThread = new Thread() {
		   @Override
		   public void run() {
         		int waited = 0;
         		try {
         			while(_active && (waited < _splashTime)) {
         				sleep(100);
         				if(_active) {
         					waited += 100;
         				}
         			}
         		} catch(InterruptedException e) {
         		    return;
         		} finally {
         			finish();
         			if (_active) {
         				Intent intent = new Intent();
         				intent.setClass(SplashScreen.this, Tapestry.class);
         				// let the sensor decide the orientation again
         				SplashScreen.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
         				startActivity(intent);
         			}
         		}
         		
         	}  
         };
           
         splashThread.start();  
    }  

	@Override
	public void onBackPressed() {
		// the user leaves: the splash thread ends without starting the game
		_active = false;
		super.onBackPressed();
	}
}
