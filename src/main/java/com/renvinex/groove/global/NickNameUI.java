/*
 * Shows a modal nickname entry panel over the activity's content and passes the entered name to
 * native code. Open stores its arguments in static fields and posts the building of the view tree
 * to the main thread. The button listeners, Close and Lock all read those same statics, so only
 * one panel exists at a time. Confirm hands a non-empty name and gOwnerID to
 * GrooveNative.CallbackNickName but leaves the panel up; it goes away only through Close, which
 * its own back button calls only when a previous nickname exists. OpenAlerView shows a plain
 * message dialog on the main thread.
 */
package com.renvinex.groove.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NickNameUI
{
    final static int		SET_NICKNAME			= 0;

    /**
     * Root overlay added to the activity's content view; created by the first Open, reused by
     * later Opens, and detached and dropped by Close.
     */
    static	RelativeLayout  gLayout					= null;
    /**
     * Name field; the listeners read it at click time, which works because Open assigns it in the
     * same UI-thread pass that creates the buttons.
     */
    static  EditText        gTextView               = null;
    /**
     * Name the panel opened with; null or empty stops the back button from closing the panel, and
     * Cancel restores the field to it.
     */
    static  String          gPrevNickName           = null;
    static  String          gEmpty                  = null;
    static  String          gTitle                  = null;
    /**
     * Passed unchanged to GrooveNative.CallbackNickName along with the entered name.
     */
    static  int             gOwnerID                = 0;
    /**
     * Touch-blocking overlay made by Lock; null while no lock is shown.
     */
    static  View            gLock                   = null;

    static void Close()
    {
        // Cleared at once, so an Open right after this keeps the name it is given.
        gPrevNickName = null;
        // View work is queued on the UI thread, so Close may be called from any thread.
        MainActivity.GetActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) MainActivity.GetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden before the field is detached, while the field still has a
                // window token to pass.
                if (gTextView != null) imm.hideSoftInputFromWindow(gTextView.getWindowToken(), 0);

                if (gLayout != null)
                {
                    // Unlike Open, which reuses gLayout, Close detaches it from the content view,
                    // so the next Open builds a new one.
                    gLayout.removeAllViews();
                    ((ViewGroup) gLayout.getParent()).removeView(gLayout);
                }

                gLayout      = null;
                gTextView    = null;
                // gLock is dropped too, since its view left along with gLayout.
                gLock = null;
            }
        });
    }

    /**
     * Shows a title and message dialog whose single button only dismisses it; posting to the main
     * looper lets callers on any thread use it.
     */
    static void OpenAlerView(final String title, final String message, final String close)
    {
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                new AlertDialog.Builder(MainActivity.GetActivity())
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(close, null)
                        .show();
            }
        }, 0);
    }

    /**
     * Adds (true) or removes (false) a dim, clickable overlay that swallows taps on the panel.
     * gLayout must already exist, so call this on the UI thread after Open's posted work has run.
     * A repeated Lock(true) adds only one overlay.
     */
    static void Lock(boolean lock)
    {
        if (lock)
        {
            if (gLock == null)
            {
                gLock = new View(MainActivity.GetActivity());

                gLock.setBackgroundColor(Color.BLACK);
                gLock.setAlpha(0.5f);
                gLock.setClickable(true);

                // Added last, so it is drawn above every panel view.
                gLayout.addView(gLock, new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
        else
        {
            if (gLock != null)
            {
                gLayout.removeView(gLock);
                gLock = null;
            }
        }
    }


	/**
	 * Stores the texts and owner ID in the statics, then builds the panel on the main thread.
	 * title and empty must be non-null, since new String throws on null; prevNickName may be null,
	 * meaning no name exists yet. Calling Open again while the panel is shown rebuilds it inside
	 * the same gLayout.
	 */
	static void Open(final String prevNickName, final String title, final String cancel, final String confirm, final String empty, final int ownerID)
	{
        gPrevNickName = prevNickName == null ? null : new String(prevNickName);
        gEmpty        = new String(empty);
        gTitle        = new String(title);
        gOwnerID      = ownerID;

        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                final Activity activity	 = MainActivity.GetActivity();

                // 창크기 설정.
                Display display = ((WindowManager)activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

                DisplayMetrics displaymetrics = new DisplayMetrics();
                display.getMetrics(displaymetrics);

                // Worked example on a 1000x2000 screen: the box is 900 wide (width less a tenth)
                // and 600 high; the title, field and button rows are about 175 each and padding is
                // 50, so three rows plus padding fill about 575 of 600.
                float mainRatio			= 0.3f;
                float objectRatio		= 0.29166666f;
                float paddingRatio		= 0.083333336f;

                int mainWidth   		= displaymetrics.widthPixels - displaymetrics.widthPixels / 10;
                int mainHeight  		= (int)(displaymetrics.heightPixels * mainRatio);
                int titleHeight 		= (int)(mainHeight * objectRatio);
                int textHeight  		= (int)(mainHeight * objectRatio);
                int buttonHeight    	= (int)(mainHeight * objectRatio);
                int paddingHeight   	= (int)(mainHeight * paddingRatio);

                // Replaces the main thread's policy with one that logs, rather than crashes, on
                // network access from that thread.
                StrictMode.ThreadPolicy	policy = new StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build();
                StrictMode.setThreadPolicy(policy);

                if (gLayout == null)
                {
                    gLayout = new RelativeLayout(activity);
                    activity.addContentView(gLayout, new RelativeLayout.LayoutParams
                            (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }
                else
                {
                    // On reuse the old panel views are dropped, and the lock view with them, so a
                    // later Lock(true) adds a fresh overlay.
                    gLayout.removeAllViews();
                    gLock = null;
                }

                // Dim full-width backdrop; being clickable, it takes taps that would otherwise
                // reach the views beneath.
                View bgView	= new View(activity);
                bgView.setBackgroundColor(Color.BLACK);
                bgView.setAlpha(0.5f);
                bgView.setClickable(true);

                gLayout.addView(bgView, new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

                RelativeLayout whiteBGLayout				= new RelativeLayout(activity);
                RelativeLayout.LayoutParams whiteLayoutParams = new RelativeLayout.LayoutParams(mainWidth, mainHeight);
                // Centres the box horizontally and puts it 30% of the way down the free vertical
                // space: for 1000x2000 the left margin is 50 and the top is (2000-600)*0.3 = 420.
                whiteLayoutParams.setMargins((int)((displaymetrics.widthPixels - mainWidth) * 0.5f)
                        , (int)((displaymetrics.heightPixels - mainHeight) * 0.3f), 0, 0);

                gLayout.addView(whiteBGLayout, whiteLayoutParams);

                View whiteBG = new View(activity);
                whiteBG.setBackgroundColor(Color.WHITE);
                whiteBGLayout.addView(whiteBG, new RelativeLayout.LayoutParams
                        (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

                TextView titleTextView = new TextView(activity);
                titleTextView.setTextSize(20.0f);
                titleTextView.setText(gTitle);
                titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);

                RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The bottom margin confines the title to the top row below the padding: with the
                // example numbers the top is 50 and the bottom is 600-(175+50) = 375.
                titleLayoutParams.setMargins(0, paddingHeight, 0, mainHeight - (titleHeight + paddingHeight));

                whiteBGLayout.addView(titleTextView, titleLayoutParams);

                RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(buttonHeight, buttonHeight);
                // The back button lives in gLayout, not in the box, so it takes screen margins:
                // the box's corner shifted up and left by 43% of the button size, so it straddles
                // the top-left corner.
                backLayoutParams.setMargins((int)((displaymetrics.widthPixels - mainWidth) * 0.5f - (buttonHeight * 0.43))
                        , (int)((displaymetrics.heightPixels-mainHeight) * 0.3f - buttonHeight * 0.43), 0, 0);

                Button backButton = new Button(activity);
                backButton.setBackgroundResource(R.drawable.btn_close);
                backButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Closing is refused until a name exists; with no previous nickname the
                        // title text is shown as an error instead.
                        if (gPrevNickName == null ||
                            gPrevNickName.length() == 0)
                        {
                            new AlertDialog.Builder(MainActivity.GetActivity())
                                    .setTitle("Error")
                                    .setMessage(gTitle)
                                    .setNegativeButton("Close", null)
                                    .show();
                        }
                        else
                        {
                            Close();
                        }
                    }
                });

                // Added after the box, so it draws over the box's corner.
                gLayout.addView(backButton, backLayoutParams);

                Button cancelButton = new Button(activity);
                cancelButton.setText(cancel);
                cancelButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Cancel only restores the field to the opening name; the panel stays
                        // open.
                        gTextView.setText(gPrevNickName);
                    }
                });

                RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams((int)(mainWidth * 0.5f), buttonHeight);
                // A top margin of mainHeight-buttonHeight puts both buttons in the bottom row;
                // each takes half the width, and Confirm's left margin shifts it into the right
                // half.
                cancelButtonLayoutParams.setMargins(0, mainHeight - buttonHeight, 0, 0);
                whiteBGLayout.addView(cancelButton, cancelButtonLayoutParams);

                Button confirmButton = new Button(activity);
                confirmButton.setText(confirm);
                confirmButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // An empty field shows the empty message and keeps the panel open.
                        if (gTextView.getText().toString() == null ||
                                gTextView.getText().toString() == "" ||
                                gTextView.getText().toString().length() == 0)
                        {
                            new AlertDialog.Builder(MainActivity.GetActivity())
                                    .setTitle("Error")
                                    .setMessage(gEmpty)
                                    .setNegativeButton("Close", null)
                                    .show();
                        }
                        else
                        {
                            // The click already runs on the UI thread, so runOnUiThread calls the
                            // native callback at once; the panel is not closed here.
                            MainActivity.GetActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    GrooveNative.CallbackNickName(gTextView.getText().toString(), gOwnerID);
                                }
                            });
                        }
                    }
                });

                RelativeLayout.LayoutParams confirmButtonLayoutParams = new RelativeLayout.LayoutParams((int)(mainWidth * 0.5f), buttonHeight);
                confirmButtonLayoutParams.setMargins((int)(mainWidth * 0.5f), mainHeight - buttonHeight, 0, 0);
                whiteBGLayout.addView(confirmButton, confirmButtonLayoutParams);

                InputFilter[] inputFilters = new InputFilter[1];
                // Caps input at 10 chars; typed or pasted text beyond that is cut off.
                inputFilters[0] = new InputFilter.LengthFilter(10);


                gTextView	= new EditText(activity);
                gTextView.setTextSize(18.0f);
                // A null prevNickName leaves the field empty.
                gTextView.setText(gPrevNickName);
                gTextView.setSingleLine();
                gTextView.setFilters(inputFilters);

                RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Places the field in the middle row, below the title and padding, with 30 px side
                // insets: with the example numbers the top is 175+50 = 225 and the bottom is
                // 600-(175+175+50) = 200.
                textViewLayoutParams.setMargins(30, titleHeight + paddingHeight, 30,  mainHeight - (textHeight + titleHeight + paddingHeight));
                whiteBGLayout.addView(gTextView, textViewLayoutParams);
            }
        }, 0);
	}
};
