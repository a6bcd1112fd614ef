/*
 * Shows a web page in a WebView over a dim backdrop, with a close button at its top-left corner.
 * SetActivity must run before Open, because Open builds every view from gActivity. Open posts its
 * work to the main thread and reuses gLayout across calls, while the button's Close tears down the
 * page but leaves gLayout attached.
 */
package com.renvinex.groove.global;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

class OpenUrl
{
    /**
     * Set by SetActivity and read inside Open's posted work, so it must be set before that work
     * runs.
     */
    static Activity     gActivity    	= null;
    static Button       gButton         = null;
    /**
     * Current page view; Open destroys the old one when it is called again without Close.
     */
    static WebView      gWebView        = null;
    static RelativeLayout gLayout       = null;

    static void SetActivity(Activity activity)
    {
        gActivity = activity;
    }

    /**
     * Removes the button, then everything left in gLayout: the web view, which is destroyed, and
     * its dim backdrop. gLayout itself stays attached for the next Open. Call this on the UI thread.
     */
    static void Close()
    {
        if(gButton != null)
        {
            ViewGroup viewGroup =  (ViewGroup)gButton.getParent();
            viewGroup.removeView(gButton);
            gButton = null;
        }

        if(gWebView != null)
        {
            ViewGroup viewGroup =  (ViewGroup)gWebView.getParent();
            viewGroup.removeAllViews();
            gWebView.destroy();
            gWebView = null;
        }
    }

    /**
     * Can be called from any thread, since all view work is posted to the main looper; the page
     * loads with JavaScript enabled.
     */
    static void Open(final String url)
    {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // 창크기 설정.
                Display display = ((WindowManager)gActivity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                DisplayMetrics displaymetrics = new DisplayMetrics();

                display.getMetrics(displaymetrics);

                StrictMode.ThreadPolicy	policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
                // Replaces the main thread's policy with one that only logs network access made on
                // it.
                StrictMode.setThreadPolicy(policy);

                if (gLayout == null)
                {
                    gLayout = new RelativeLayout(gActivity);
                    gActivity.addContentView(gLayout, new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    // On reuse the old views leave the layout, and the previous WebView is
                    // destroyed before a new one takes its place.
                    gLayout.removeAllViews();
                    if (gWebView != null) gWebView.destroy();
                }

                View bgView	= new View(gActivity);
                bgView.setBackgroundColor(Color.BLACK);
                bgView.setAlpha(0.5f);
                bgView.setClickable(true);

                gLayout.addView(bgView, new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                gWebView = new WebView(gActivity);

                // A plain WebViewClient keeps link navigation inside this WebView instead of
                // handing it to another app.
                gWebView.setWebViewClient(new WebViewClient());
                WebSettings webSettings = gWebView.getSettings();
                webSettings.setJavaScriptEnabled(true);

                // 스케일
                webSettings.setBuiltInZoomControls(true);
                // With the wide viewport, pages load zoomed out to fit their width, and built-in
                // zoom lets the user zoom in.
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setUseWideViewPort(true);
                gWebView.loadUrl(url);

                // margin 30
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(displaymetrics.widthPixels - 60, displaymetrics.heightPixels - 60);
                // On a 1080x1920 screen the view is 1020x1860 at (30,30), leaving 30 px on every
                // side.
                layoutParams.setMargins(30,30, 0, 0);
                gLayout.addView(gWebView, layoutParams);

                gButton = new Button(gActivity);
                gButton.setBackgroundResource(R.drawable.btn_close);
                gButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Close();
                    }
                });

                // A 70x70 px button at gLayout's top-left with no positioning rules; added last,
                // so it sits over the web view's corner.
                gLayout.addView(gButton, new LinearLayout.LayoutParams(70,70));
            }
        }, 0);
    }
};
