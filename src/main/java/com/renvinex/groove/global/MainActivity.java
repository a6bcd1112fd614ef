/*
 * Hosts the game in an Android activity. It records itself in a static field, hands itself to the
 * URL, Facebook, Twitter, Tapjoy, AdMob and engine delegates, and forwards lifecycle, key and
 * activity-result events to EngineDelegate. Social and nickname results arrive as Message objects
 * on the handlers declared here. Each handler turns a message code into the matching GrooveNative
 * callback, on the thread that created the handler. On creation it also starts an asynchronous GCM
 * registration whose ID is passed to native code, and both ExitApp and onDestroy end by killing
 * the process.
 */
package com.renvinex.groove.global;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import com.brimevex.fengine.EngineDelegate;
import com.facebook.Session;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class MainActivity extends Activity 
{
	/**
	 * Set on every onCreate and cleared by ExitApp, so GetActivity and onWindowFocusChanged see
	 * null once ExitApp has run.
	 */
	static MainActivity gActivity = null;
	/**
	 * Counts how many times onCreate has run in this process.
	 */
	static int gIndex = 0;
	static String gDeviceID = null;
	/**
	 * Process ID captured in onCreate and killed in onDestroy.
	 */
	int pID;
	
	static String GetDeviceID()
	{
		// Reads the ANDROID_ID setting through the activity EngineDelegate holds, so
		// EngineDelegate must already have been given an activity, which onCreate does.
		String android_id = Settings.Secure.getString(EngineDelegate.shared().GetActivity().getContentResolver(),  
                Settings.Secure.ANDROID_ID); 
		return new String(android_id);
	}

	static void ExitApp()
	{
		// Finishing starts the normal activity teardown before the process is killed, and clearing
		// the field makes a repeated call skip finish.
		if (gActivity != null)
		{
			gActivity.finish();
			gActivity = null;
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	static MainActivity GetActivity()
	{
		return gActivity;
	}

	// Core --------------------------------------------------------------
	BroadcastReceiver bReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context con, Intent intent)
		{
		
		}
	};
	
	// Main Handler --------------------------------------------------------------
	public final Handler mFacebookHandler = new Handler()
	{
		// Created while the activity is constructed, so messages are handled on that thread's
		// Looper, and each native callback below is made from it.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case FacebookDelegate.LOGIN_SUCCESS:
				GrooveNative.FacebookLoginSuccess();
				break;
			case FacebookDelegate.LOGIN_FAIL:
				GrooveNative.FacebookLoginFail();
				break;
				
			case FacebookDelegate.GET_MY_ID:
			{
				// For GET_MY_ID, msg.obj must be a list of at least three strings, passed in order
				// as the ID, name and info arguments.
				List<String> data = (List<String>)msg.obj;
				GrooveNative.FacebookSetMyID(data.get(0), data.get(1), data.get(2));
			} break;
			case FacebookDelegate.GET_FRIEND_ID:
			{
				// msg.obj holds two lists, with IDs at index 0 and names at index 1. The loop is
				// bounded by the ID list, so the name list must be at least as long: IDs [a,b]
				// with names [x,y] give IDs[1]=b and names[1]=y.
				List<List<String>> data = (List<List<String>>)msg.obj;
				String[] IDs = new String[data.get(0).size()];
				String[] names = new String[data.get(1).size()];
				for (int i=0; i<data.get(0).size(); i++)
				{
					IDs[i] = data.get(0).get(i);
					names[i] = data.get(1).get(i);
				}
				GrooveNative.FacebookGetFriendID(IDs, names);
			} break;
			case FacebookDelegate.SUCCESS_LIKE:
				GrooveNative.CallbackLike(true);
				break;
			case FacebookDelegate.FAIL_LIKE:
				GrooveNative.CallbackLike(false);
				break;
			case FacebookDelegate.SUCCESS_WRITE_FEED:
				GrooveNative.CallbackWriteFeed(true);
				break;
			case FacebookDelegate.FAIL_WRITE_FEED:
				GrooveNative.CallbackWriteFeed(false);
				break;
			case FacebookDelegate.FAIL_INIT_DATA:
				GrooveNative.InitDataFail();
				break;
			} // switch
		} // handleMessage()
	}; // Handler

	public final Handler mTwitterHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			// Codes 0 and 1 report a tweet finishing with success or failure, 2 and 3 report a
			// follow succeeding or failing, and any other code is ignored.
			case 0:
				GrooveNative.FinishTweet(true);
				break;
			case 1:
				GrooveNative.FinishTweet(false);
				break;
								
			case 2:
				GrooveNative.CallbackFollow(true);
				break;
				
			case 3:
				GrooveNative.CallbackFollow(false);
				break;
			} // switch
		} // handleMessage()
	}; // Handler
	
	public final Handler mNickNameHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch(msg.what)
			{
			case NickNameUI.SET_NICKNAME:
				// msg.obj carries the nickname text and arg1 the result code, and both reach
				// native code unchanged.
				String nickName = new String((String)msg.obj);
				GrooveNative.CallbackNickName(nickName, msg.arg1);
				break;
			} // switch
		} // handleMessage()
	}; // Handler	
	
	public final Handler mEngineHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// This handler is given to EngineDelegate in onCreate, so messages the engine posts
			// come back here and are processed on this handler's thread.
			EngineDelegate.shared().handleMessage(msg);
		} // handleMessage()
	};
	
	public final Handler mKeyEventHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// arg1 carries the key code and obj the KeyEvent, the same pair that onKeyDown
			// forwards directly.
			EngineDelegate.shared().onKeyDown(msg.arg1, (KeyEvent)msg.obj);
		} 
	}; 
	
	// Using GCM  ---------------------------------------------------------------
	GoogleCloudMessaging gcm = null;

    String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";	
	String regid;
	
	public void getRegId()
	{
		// Registration runs in doInBackground because gcm.register does network I/O. onPostExecute
		// runs on the main thread and passes the ID on only when it is set; an IOException on the
		// first attempt leaves regid null.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) 
			{
				String msg = "";
				try {
					if (gcm == null) {
						// The GoogleCloudMessaging instance is created on first use and reused
						// afterwards.
						gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
					}
					regid = gcm.register(PROJECT_NUMBER);
					msg = "Device registered, registration ID=" + regid;
					       
				} catch (IOException ex) 
				{
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

		@Override
		protected void onPostExecute(String msg)
		{
			if( regid != null )
				GrooveNative.SetGcmRegistrationId(regid);
		}
	}.execute(null, null, null);
	}
	//---------------------------------------------------------------------------
	
	
	public static String printKeyHash(Activity context) 
	{
	    PackageInfo packageInfo;
	    String key = null;
	    try {
	        String packageName = context.getApplicationContext().getPackageName();
	        packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
	        Log.e("Package Name=", context.getApplicationContext().getPackageName());
	 
	        // Each signature is hashed with SHA and Base64-encoded, but key keeps only the last
	        // one. It stays null when there are no signatures or an exception occurs before any
	        // hash is made.
	        for (Signature signature : packageInfo.signatures) 
	        {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            key = new String(Base64.encode(md.digest(), Base64.DEFAULT));
	            Log.e("Key Hash=", key);
	        }
	    } catch (PackageManager.NameNotFoundException e1) {
	        Log.e("Name not found", e1.toString());
	    }
	    catch (NoSuchAlgorithmException e) {
	        Log.e("No such an algorithm", e.toString());
	    } catch (Exception e) {
	        Log.e("Exception", e.toString());
	    }
	 
	    return key;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Recording the instance first makes GetActivity return it during the setup calls below.
		gIndex++;
		gActivity = this;
		pID = android.os.Process.myPid();
		
		OpenUrl.SetActivity(this);		
		FacebookDelegate.SetActivity(this, savedInstanceState);
		TwitterDelegate.gActivity = this;
		TapJoyDelegate.sharedInstance().SetActivity(this);
		AdMobView.sharedInstance().SetActivity(this);

		// EngineDelegate receives mEngineHandler here, which routes its messages back through that
		// handler.
		EngineDelegate.shared().SetActivity(this, this.mEngineHandler);
		
		// AdMob is initialized only after SetActivity has given it this activity.
		AdMobView.sharedInstance().Init();
		
		// Starts the asynchronous registration, and the ID reaches native code later through
		// onPostExecute.
		getRegId();
		GCMManager.CreateGCM(this, PROJECT_NUMBER);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{
        super.onActivityResult(requestCode, resultCode, data);

        // Both the engine and the active Facebook session see each result, and the session step is
        // skipped when none is active.
        EngineDelegate.shared().onActivityResult(requestCode, resultCode, data);

        // Facebook 세션에 결과 전달
        Session session = Session.getActiveSession();
        
        if(session != null)
        {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }
	
	@Override
	public void onWindowFocusChanged(final boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// The callback is posted through runOnUiThread on the stored activity, so native code
		// receives the focus flag on the UI thread.
		GetActivity().runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				GrooveNative.ChangeFocus(hasFocus);
			}
		});	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// Returning false reports the key as not consumed, after both the default handling and the
		// engine have seen it.
		super.onKeyDown(keyCode, keyEvent);
		EngineDelegate.shared().onKeyDown(keyCode, keyEvent);
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();

        EngineDelegate.shared().onStart();
		
	    // Tapjoy 트래킹 시작
	    Tapjoy.onActivityStart(this);
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		AdMobView.sharedInstance().resume();

        EngineDelegate.shared().onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		
		AdMobView.sharedInstance().pause();

        EngineDelegate.shared().onPause();
	}
	
	@Override
	protected void onStop()
	{
		// Tapjoy is notified before super.onStop, the reverse of onStart, where it is notified
		// after super.onStart.
		Tapjoy.onActivityStop(this);
		super.onStop();

        EngineDelegate.shared().onStop();
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		AdMobView.sharedInstance().destroy();

        EngineDelegate.shared().onDestroy();
		
		GCMManager.DestroyGCM(this);
		
		// Each destroy ends the whole process, but only after AdMob, the engine and GCM have been
		// torn down.
		android.os.Process.killProcess(pID);
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedState) {
	    super.onSaveInstanceState(savedState);

	    Session session = Session.getActiveSession();
	    if (session != null) 
	    {
	      // Saving the active Facebook session into the bundle lets onCreate pass it back through
	      // savedInstanceState to FacebookDelegate.SetActivity.
	      Session.saveSession(session, savedState);
	    }
	}

}
