/*
 * Shows a terms-of-use screen: a dimmed overlay, a gray frame, a WebView loading the given URL,
 * and decline and agree buttons, all labelled with GrooveNative localized strings. Each button
 * opens a confirmation dialog. Confirming a decline exits the app. Confirming agreement records it
 * in native code and closes the overlay. Open and OpenAlertView post their work to the main
 * looper, so they can be called from any thread. gLayout holds the current overlay so that
 * reopening or Close can remove it.
 */
package com.renvinex.groove.global;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class AppAgreeUI {
	static RelativeLayout gLayout = null;

	/**
	 * Does nothing when no overlay is open.
	 */
	static void Close() {
		MainActivity.GetActivity().runOnUiThread(new Runnable() {
	        public void run() {
			if (gLayout != null) {        		
        		gLayout.removeAllViews();
        		((ViewGroup) gLayout.getParent()).removeView(gLayout);
        		gLayout = null;
        	}

			}
	});}
	
	/**
	 * A null listener makes its button simply dismiss the dialog.
	 */
	static void OpenAlertView(final String title, final String message, final String posBtn, final String nBtn, final DialogInterface.OnClickListener posListener, final DialogInterface.OnClickListener negListener)
	{
		Handler mHandler = new Handler(Looper.getMainLooper());
		// A zero delay still queues the work on the main thread, so a dialog can be requested from
		// a background thread.
		mHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
            	new AlertDialog.Builder(MainActivity.GetActivity())
    			.setTitle(title)
    			.setMessage(message)
    			.setNegativeButton(nBtn, negListener)
    			.setPositiveButton(posBtn, posListener)
    			.show();
            }
        }, 0);
	}
	
	
static void Open(final String str) {
	// Localized labels are fetched on the calling thread, before the UI work is posted.
	final String no = new String(GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_DO_NOT_AGREE.ordinal()));
	final String yes = new String(GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_AGREE.ordinal()));
		
	Handler mHandler = new Handler(Looper.getMainLooper());
	mHandler.postDelayed(new Runnable(){
        @Override
        public void run() {
        	MainActivity activity = MainActivity.GetActivity();

		Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);

		// Buttons are 0.28 inch tall. For example, a ydpi of 480 gives 134 px.
		int buttonHeight = (int) (displaymetrics.ydpi * 0.28f);

		// Any earlier overlay is removed, so at most one terms screen is attached.
		if (gLayout != null) {        		
    		gLayout.removeAllViews();
    		((ViewGroup) gLayout.getParent()).removeView(gLayout);
    		gLayout = null;
    	}
		gLayout = new RelativeLayout(activity);
		activity.addContentView(gLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		View dimView = new View(activity);
		dimView.setBackgroundColor(Color.BLACK);
		dimView.setAlpha(0.5f);
		// Being clickable, the dim view absorbs touches meant for the screen underneath.
		dimView.setClickable(true);
		gLayout.addView(dimView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		RelativeLayout frameLayout = new RelativeLayout(activity);
		// The frame is inset 29 px and the web view 30 px, leaving a 1-px gray border around the
		// web view, with the buttons inside the frame below it.
		RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(displaymetrics.widthPixels - 58, displaymetrics.heightPixels - 58);
		        frameParams.setMargins(29, 29, 0, 0);
		gLayout.addView(frameLayout, frameParams);
		View frameView = new View(activity);
		frameView.setBackgroundColor(Color.GRAY);
		frameLayout.addView(frameView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		WebView webView = new WebView(activity);
		// A plain WebViewClient keeps link navigation inside this WebView instead of opening a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		WebSettings ws = webView.getSettings();
		ws.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.loadUrl(str);
		
		RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(displaymetrics.widthPixels - 60, displaymetrics.heightPixels - 60 - buttonHeight);
		webViewParams.setMargins(30, 30, 0, 0);
		
		gLayout.addView(webView, webViewParams);

		Button declineButton = new Button(activity);
		declineButton.setText(no);
		declineButton.setOnClickListener(new Button.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The exit action sits on the negative slot, labelled with the YES string. The
			// positive slot is labelled NO and only dismisses.
			OpenAlertView(GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_WARNING.ordinal()), GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_WILL_TERMINATE.ordinal()), GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_NO.ordinal()), GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_YES.ordinal()), null, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	MainActivity.ExitApp();
                	
                }
            });
		}
		});
		int posX = webViewParams.leftMargin;
		// Buttons sit 2 px below the web view, each half its width. For example, on a 1080x1920
		// screen with 134-px buttons, the web view is 1020x1726, both buttons are 510 wide at
		// y=1758, and agree starts at x=540.
		int posY = webViewParams.topMargin + webViewParams.height + 2;
		RelativeLayout.LayoutParams declineParams = new RelativeLayout.LayoutParams((int)(webViewParams.width * 0.5f), buttonHeight);
		declineParams.setMargins(posX, posY, 0, 0);
		gLayout.addView(declineButton, declineParams);
		
		Button agreeButton = new Button(activity);
		agreeButton.setText(yes);
		agreeButton.setOnClickListener(new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			OpenAlertView(GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_TITLE.ordinal()),
	GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_DESCRIPTION.ordinal()),
	GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_NO.ordinal()),
	GrooveNative.GetLanguage(GrooveLanguage.LANG_TERMS_YES.ordinal()), null,
	new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which)
        {
    		// Agreement is recorded in native code before the overlay is removed.
    		GrooveNative.SetAgreement(true);
        	AppAgreeUI.Close();
        }
    });
		}
		});
		
		RelativeLayout.LayoutParams agreeParams = new RelativeLayout.LayoutParams((int)(webViewParams.width * 0.5f), buttonHeight);
		agreeParams.setMargins((int)(webViewParams.width * 0.5f) + posX, posY, 0, 0);
		gLayout.addView(agreeButton, agreeParams);
	}
}, 0);}
}
