/*
 * Bridges the hosting activity and the native engine: it holds the activity, the FGLView it
 * installs as content, and the Handler that JavaManager posts to, and relays lifecycle calls to
 * the view. Requests arrive as Messages, and handleMessage, run by the activity's Handler, turns
 * each code into a window flag, an intent, a dialog or a PurchaseManager call. Headset plug
 * broadcasts and key presses go to FNative. SetActivity has to run first, since the other methods
 * read the fields it sets.
 */
package com.brimevex.fengine;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.io.File;
import java.util.List;

public class EngineDelegate {
	
	/**
	 * Single instance, created lazily by shared() on its first call and kept for the life of the
	 * process.
	 */
	static EngineDelegate gInstance = null;
	Activity 				mActivity = null;
	FGLView 				mView = null;
	
	/**
	 * The msg.what codes that JavaManager sends and handleMessage dispatches on.
	 */
	public static final int MESSAGE_SETUP_PURCHASE	= 0;
	public static final int MESSAGE_SCREEN_ON_OFF	= 1;
	public static final int MESSAGE_OPEN_URL	    = 2;
	public static final int MESSAGE_PURCHASE       = 3;
	public static final int MESSAGE_RESTORE 		= 4;
	public static final int MESSAGE_MESSAGE_BOX 	= 5;
	public static final int MESSAGE_GET_PRICE 		= 6;
	
	/**
	 * Handler owned by the activity; null until SetActivity runs, so sendMessage requires that
	 * call first.
	 */
	private Handler mHandler = null;
	
	public static EngineDelegate shared() {
		if (gInstance == null) {
			gInstance = new EngineDelegate();
		}
		return gInstance;
	}
	
	public void RenderingColorBuffer() {
		mView.RenderingColorBuffer();
	}
	
	public AssetManager GetAssets() {
		return mActivity.getResources().getAssets();
	}
	
	public File GetFileDir() {
		return mActivity.getFilesDir();
	}
	
	public Activity GetActivity() {
		return mActivity;
	}
	
	public void SetActivity(Activity activity, Handler handler) {
		mHandler = handler;
		mActivity = activity;
		// The view is built on the application context, and the screen is kept on from the start
		// until a MESSAGE_SCREEN_ON_OFF with arg1 0 clears the flag.
		mView = new FGLView(activity.getApplicationContext());
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		activity.setContentView(mView);
		
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// Registered here and unregistered in onDestroy; the two calls must stay paired on the
		// same activity.
		activity.registerReceiver(mHeadsetReceiver, receiverFilter);
	}
	
	public void sendMessage(Message msg) {
		mHandler.sendMessage(msg);
	}
	
	public boolean handleMessage(Message msg) {
		// Returns true for the seven known codes and false otherwise; obj layouts match the
		// JavaManager senders, e.g. MESSAGE_PURCHASE carries [productID, extraData] and
		// MESSAGE_MESSAGE_BOX carries [title, message, positive label, negative label].
		switch(msg.what) {
		case MESSAGE_SCREEN_ON_OFF: {
			if (msg.arg1 == 0) {
				mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} break;
		case MESSAGE_SETUP_PURCHASE: {
			PurchaseManager.shared().SetupPurchase((String)msg.obj);
		} break;
		case MESSAGE_OPEN_URL: {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String)msg.obj));
			myIntent.putExtra(Browser.EXTRA_APPLICATION_ID, mActivity.getApplication().getPackageName());
			mActivity.startActivity(myIntent);
		} break;
		case MESSAGE_PURCHASE: {
			@SuppressWarnings("unchecked")
			List<String> 		strList = (List<String>)msg.obj;
			
			PurchaseManager.shared().Purchase(strList.get(0), strList.get(1));
		} break;
		case MESSAGE_RESTORE: {
			PurchaseManager.shared().Restore();
		} break;
		case MESSAGE_MESSAGE_BOX: {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			AlertListener listener = new AlertListener();
			@SuppressWarnings("unchecked")
			List<String> 		  strList = (List<String>)msg.obj;
			
			listener.tag = msg.arg1;
			
			builder.setTitle(strList.get(0));
			builder.setMessage(strList.get(1));
			builder.setPositiveButton(strList.get(2), listener);
			builder.setNegativeButton(strList.get(3), listener);
			// Not cancelable, so the dialog closes only through one of its two buttons.
			builder.setCancelable(false);
			
			builder.show();
		} break;
		case MESSAGE_GET_PRICE: {
			PurchaseManager.shared().GetPrice((List)msg.obj);
		} break;
		default:
			return false;
		}
		return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		PurchaseManager.shared().handleActivityResult(requestCode, resultCode, data);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return FNative.OnKeyDown(keyCode);
	}
	
	/**
	 * The activity callbacks map onto view calls in pairs: onStart to willResume, onResume to
	 * resume, onPause to willPause and onStop to pause.
	 */
	public void onPause() {
		mView.willPause();
	}
	
	public void onStop() {
		mView.pause();
	}
	
	public void onResume() {
		mView.resume();
	}
	
	public void onStart() {
		mView.willResume();
	}
	
	public void onDestroy() {
		mActivity.unregisterReceiver(mHeadsetReceiver);
		mView.destroy();
		PurchaseManager.shared().RemoveHelper();
	}
	
	public void SetLandscape(int landscape) {
		// 0 and 1 select portrait and reverse portrait, 2 and 3 reverse landscape and landscape;
		// any other value leaves the orientation unchanged.
		switch(landscape) {
		case 0: mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
		case 1: mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT); break;
		case 2: mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE); break;
		case 3: mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
		}
	}
	
	BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
	            // Only state 1 counts as plugged; 0, or a missing extra that defaults to 0,
	            // reports unplugged.
	            int state = intent.getIntExtra("state", 0);
	            if(state == 1){
	            	FNative.ChangeHeadsetState(true);
	            } else {
	            	FNative.ChangeHeadsetState(false);
	            }
	        }
	    }
	};
}
