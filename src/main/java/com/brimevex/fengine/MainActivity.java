/*
 * Hosts the engine: it hands itself and its Handler to EngineDelegate on creation and forwards
 * each lifecycle callback, activity result and key press to it after the framework's own handling.
 */
package com.brimevex.fengine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

public class MainActivity extends Activity {
	/**
	 * Created with the activity on the main thread, so messages posted from JavaManager are
	 * handled there by EngineDelegate.
	 */
	public final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			EngineDelegate.shared().handleMessage(msg);
        }
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EngineDelegate.shared().SetActivity(this, mHandler);
		
		GrooveLanguage.Type.LANG_YES.ordinal();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		EngineDelegate.shared().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The engine's key result is discarded and false returned, so the system treats each key
		// as unhandled by this activity.
		super.onKeyDown(keyCode, event);
		EngineDelegate.shared().onKeyDown(keyCode, event);

		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		EngineDelegate.shared().onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EngineDelegate.shared().onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EngineDelegate.shared().onDestroy();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		EngineDelegate.shared().onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EngineDelegate.shared().onStop();
	}
}
