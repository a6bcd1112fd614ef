/*
 * Builds and removes a modal guest sign-in overlay on top of the activity's content, with a login
 * screen (ID and password) and an account-creation screen (ID, password and confirmation). Both
 * open methods post to the main looper and share a dimmed backdrop and a container RelativeLayout,
 * all held in static fields and sized from the display's physical dpi. Switching screens calls
 * CloseWithoutBackground and then the other open method, so the backdrop stays in place. After
 * validation, input goes to GrooveNative with the buttons made unclickable, and they stay that way
 * until EnableButtons(true) is called.
 */
package com.renvinex.groove.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

class GuestLoginUI
{
	/**
	 * Container for the screen now shown, added straight to the activity's content. It is null
	 * when no screen is open. The open methods reuse it, clearing its children instead of adding a
	 * second container.
	 */
	static RelativeLayout	gLayout = null;
	
	/**
	 * The ID and password fields are set by both open methods. gPasswordConfirm is set only by the
	 * create screen, and every field is reset to null by both close methods.
	 */
	static EditText			gLoginID = null;
	static EditText			gPassword = null;
	static EditText			gPasswordConfirm = null;
	/**
	 * Half-transparent black view that is clickable, so touches do not reach the content below.
	 * CloseWithoutBackground leaves it in place, and only Close removes it.
	 */
	static View				gBackground = null;
	/**
	 * gCreateButton exists only on the login screen, so it is null while the create screen is
	 * open. The null checks in EnableButtons cover that.
	 */
	static Button			gClearButton = null;
	static Button			gLoginButton = null;
	static Button			gCreateButton = null;
	static Button			gBackButton = null;
	
	/**
	 * Posts to the main looper, so any thread can call it. The dialog has only a negative button
	 * labelled with close, and its null listener just dismisses the dialog.
	 */
	static void				OpenAlertView( final String title, final String message, final String close )
	{
		android.os.Handler mHandler = new android.os.Handler( Looper.getMainLooper() );
		mHandler.postDelayed( new Runnable()
		{
		    public void run()
		    {
				new AlertDialog.Builder( MainActivity.GetActivity() ).setTitle( title ).setMessage( message ).setNegativeButton( close, null ).show();
		    }
		}, 0 );
	}

	/**
	 * Changes only whether the buttons are clickable, not the text fields. The keyboard Done
	 * listeners check gLoginButton.isClickable(), so disabling also blocks submitting from the
	 * keyboard. Buttons not built on the current screen are null and are skipped.
	 */
	static void				EnableButtons( boolean enable )
	{
		if( GuestLoginUI.gClearButton != null )			GuestLoginUI.gClearButton.setClickable( enable );
		if( GuestLoginUI.gLoginButton != null )			GuestLoginUI.gLoginButton.setClickable( enable );
		if( GuestLoginUI.gCreateButton != null )		GuestLoginUI.gCreateButton.setClickable( enable );
		if( GuestLoginUI.gBackButton != null )			GuestLoginUI.gBackButton.setClickable( enable );
	}

	/**
	 * Removes the current screen but keeps gBackground, so the next screen opens over the same
	 * dimmed backdrop. On Android, runOnUiThread runs at once when already on the UI thread, so
	 * from a click listener the teardown finishes before the following open method posts its
	 * runnable.
	 */
	static void				CloseWithoutBackground()
	{
		MainActivity.GetActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) MainActivity.GetActivity().getSystemService( Context.INPUT_METHOD_SERVICE );

				// Each non-null field asks the input method to hide the soft keyboard for its
				// window, so the keyboard does not stay up once the form is gone.
				if( GuestLoginUI.gLoginID != null )				imm.hideSoftInputFromWindow( GuestLoginUI.gLoginID.getWindowToken(), 0 );
				if( GuestLoginUI.gPassword != null )			imm.hideSoftInputFromWindow( GuestLoginUI.gPassword.getWindowToken(), 0 );
				if( GuestLoginUI.gPasswordConfirm != null )		imm.hideSoftInputFromWindow( GuestLoginUI.gPasswordConfirm.getWindowToken(), 0 );

				if( GuestLoginUI.gLayout != null )
				{
					// Children are removed first, then the container is detached from its parent
					// view.
					GuestLoginUI.gLayout.removeAllViews();
					((ViewGroup)GuestLoginUI.gLayout.getParent()).removeView( GuestLoginUI.gLayout );
				}

				// Nulling the container makes the next open method create and add a fresh one.
				// Nulling the buttons makes EnableButtons a no-op until a screen is built again.
				GuestLoginUI.gLayout = null;

				GuestLoginUI.gLoginID = null;
				GuestLoginUI.gPassword = null;
				GuestLoginUI.gPasswordConfirm = null;

				GuestLoginUI.gClearButton = null;
				GuestLoginUI.gLoginButton = null;
				GuestLoginUI.gCreateButton = null;
				GuestLoginUI.gBackButton = null;
		    }
		});
	}
	
	/**
	 * Full dismissal: does the same teardown as CloseWithoutBackground and also detaches and nulls
	 * the backdrop. A later open therefore starts from nothing.
	 */
	static void				Close()
	{
		MainActivity.GetActivity().runOnUiThread( new Runnable()
		{
			public void run()
			{
				InputMethodManager imm = (InputMethodManager) MainActivity.GetActivity().getSystemService( Context.INPUT_METHOD_SERVICE );

				if( GuestLoginUI.gLoginID != null )				imm.hideSoftInputFromWindow( GuestLoginUI.gLoginID.getWindowToken(), 0 );
				if( GuestLoginUI.gPassword != null )			imm.hideSoftInputFromWindow( GuestLoginUI.gPassword.getWindowToken(), 0 );
				if( GuestLoginUI.gPasswordConfirm != null )		imm.hideSoftInputFromWindow( GuestLoginUI.gPasswordConfirm.getWindowToken(), 0 );

				if( GuestLoginUI.gLayout != null )
				{
					GuestLoginUI.gLayout.removeAllViews();
					((ViewGroup)GuestLoginUI.gLayout.getParent()).removeView( GuestLoginUI.gLayout );
				}

				GuestLoginUI.gLayout = null;

				GuestLoginUI.gLoginID = null;
				GuestLoginUI.gPassword = null;
				GuestLoginUI.gPasswordConfirm = null;

				GuestLoginUI.gClearButton = null;
				GuestLoginUI.gLoginButton = null;
				GuestLoginUI.gCreateButton = null;
				GuestLoginUI.gBackButton = null;

				if( GuestLoginUI.gBackground != null )
				{
					((ViewGroup)GuestLoginUI.gBackground.getParent()).removeView( GuestLoginUI.gBackground );
					GuestLoginUI.gBackground = null;
				}
		    }
		});
	}

	/**
	 * Needs the create screen to be open, since it reads gPasswordConfirm without a null check.
	 * Rules are checked in order and only the first failure is shown. For example, ID "abc" with
	 * matching passwords fails on the ID length alone. Together with the 10-character input
	 * filter, an accepted ID has 4 to 10 characters and a password 8 to 10.
	 */
	static void				TryCreateAccount()
	{
		String loginid = GuestLoginUI.gLoginID.getText().toString();
		String password = GuestLoginUI.gPassword.getText().toString();
		String password_confirm = GuestLoginUI.gPasswordConfirm.getText().toString();
		
		if( loginid.length() < 4 )
		{
			GuestLoginUI.OpenAlertView( " ", GrooveNative.GetLanguage( GrooveLanguage.LANG_INPUT_4_CH_ID.ordinal() ), GrooveNative.GetLanguage( GrooveLanguage.LANG_CLOSE.ordinal() ) );
		}
		else if( password.length() < 8 )
		{
			GuestLoginUI.OpenAlertView( " ", GrooveNative.GetLanguage( GrooveLanguage.LANG_INPUT_8_CH_PW.ordinal() ), GrooveNative.GetLanguage( GrooveLanguage.LANG_CLOSE.ordinal() ) );
		}
		else if( !password.equals( password_confirm ) )
		{
			GuestLoginUI.OpenAlertView( " ", GrooveNative.GetLanguage( GrooveLanguage.LANG_NOT_SAME_PASSWORD.ordinal() ), GrooveNative.GetLanguage( GrooveLanguage.LANG_CLOSE.ordinal() ) );
		}
		else
		{
			// Buttons are disabled before the native call, so a second tap or Done press cannot
			// send the same request twice while it is pending.
			GuestLoginUI.EnableButtons( false );
			GrooveNative.CreateGuestAccount( loginid, password );
		}
	}

	/**
	 * Runs on the main looper. It reuses the backdrop and container if present, then builds a
	 * white panel with a title, three fields, Clear and Create buttons at the bottom, and an X
	 * button on its corner.
	 */
	static void				OpenWithCreateAccount()
	{
		android.os.Handler mHandler = new android.os.Handler( Looper.getMainLooper() );
		mHandler.postDelayed( new Runnable()
		{
		    public void run()
		    {
				String text_Title = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_ACCOUNT_CREATE.ordinal() ) );
				
				String text_remove_button = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_REMOVE_TEXT.ordinal() ) );
				String text_login_button = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_CREATE_BUTTON.ordinal() ) );
				String text_id = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_ID.ordinal() ) );
				String text_password = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_PASSWORD.ordinal() ) );
				String text_password_confirm = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_PASSWORD_VERIFICATION.ordinal() ) );
				
				Activity activity = MainActivity.GetActivity();

				// Metrics come from the default display. xdpi and ydpi are physical pixels per
				// inch, so the panel has about the same physical size on every device.
				Display display = ( (WindowManager) activity.getApplicationContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();

				DisplayMetrics displaymetrics = new DisplayMetrics();
				display.getMetrics( displaymetrics );

				// Sizes are in pixels, as inches times dpi. With xdpi = ydpi = 320 and density 2,
				// the panel is 544 by 448, titleHeight 64, textHeight 83, buttonHeight 89 and
				// paddingHeight 32.
				int mainWidth = (int)( displaymetrics.xdpi * 1.7f );
				int mainHeight = (int)( displaymetrics.ydpi * 1.4f );
				int titleHeight = (int)( displaymetrics.ydpi * 0.2f );
				int textHeight = (int)( displaymetrics.ydpi * 0.26f );
				int buttonHeight = (int)( displaymetrics.ydpi * 0.28f );
				int paddingHeight = (int)( displaymetrics.ydpi * 0.1f );
				// Converts about 25 pixels into dip, so field text stays near 25 physical pixels
				// at any density. At density 2 this is (int)12.5 = 12 dip, or 24 px.
				int textDIP = (int)( 25 / displaymetrics.density );
				// The title font is 60% of titleHeight, converted to dip. With titleHeight 64 and
				// density 2, (int)(38.4 / 2) = 19 dip.
				int titleDIP = (int)( titleHeight * 0.6f / displaymetrics.density );

				// The backdrop is created only when absent, so coming back from the login screen
				// keeps the existing one.
				if( GuestLoginUI.gBackground == null )
				{
					GuestLoginUI.gBackground = new View( activity );
					GuestLoginUI.gBackground.setBackgroundColor( Color.BLACK );
					GuestLoginUI.gBackground.setAlpha( 0.5f );
					GuestLoginUI.gBackground.setClickable( true );

					activity.addContentView( GuestLoginUI.gBackground, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
				}

				// A container left from an earlier screen is emptied and reused, which keeps only
				// one overlay layer on the content view.
				if( GuestLoginUI.gLayout == null )
				{
					GuestLoginUI.gLayout = new RelativeLayout( activity );
					activity.addContentView( GuestLoginUI.gLayout, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT) );
				}
				else
				{
					GuestLoginUI.gLayout.removeAllViews();
				}

				//----- white background -----//
				
				RelativeLayout mainLayout = new RelativeLayout( activity );
				LayoutParams whiteLayoutParams = new LayoutParams( mainWidth, mainHeight );
				// The left margin centres the panel, for example (1080 - 544) * 0.5 = 268 on a
				// 1080-pixel-wide screen. The top margin is 0.15 * ydpi / density, which is 24 px
				// at 320 dpi and density 2.
				whiteLayoutParams.setMargins( (int)( ( displaymetrics.widthPixels - mainWidth ) * 0.5f ), (int)( 0.15f * displaymetrics.ydpi / displaymetrics.density ), 0, 0 );
				GuestLoginUI.gLayout.addView( mainLayout, whiteLayoutParams );
				
				View whiteBG = new View( activity );
				whiteBG.setBackgroundColor( Color.WHITE );
				mainLayout.addView( whiteBG, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				
				//----- Title -----//
				
				{
					TextView title = new TextView( activity );
					title.setTextSize( TypedValue.COMPLEX_UNIT_DIP, titleDIP );
					title.setText( text_Title );
					title.setGravity( Gravity.CENTER_HORIZONTAL );

					LayoutParams titleLayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, textHeight );
					// The title sits 30% of titleHeight below the panel top, which is 19 px in the
					// 320-dpi example.
					titleLayoutParams.setMargins( 0, (int)( titleHeight * 0.3f ), 0, 0 );
					mainLayout.addView( title, titleLayoutParams );
				}

				// A single 10-character LengthFilter array is shared by all three fields, so every
				// entry is capped at 10 characters.
				InputFilter[] inputFilter = new InputFilter[1];
				int numberSize = 10;
				inputFilter[0] = new InputFilter.LengthFilter(numberSize);

				//----- Login ID -----//

				{
					GuestLoginUI.gLoginID = new EditText( activity );
					GuestLoginUI.gLoginID.setHint( text_id );
					GuestLoginUI.gLoginID.setTextSize( TypedValue.COMPLEX_UNIT_DIP, textDIP );
					GuestLoginUI.gLoginID.setSingleLine();
					GuestLoginUI.gLoginID.setFilters(inputFilter);
					GuestLoginUI.gLoginID.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );

					// Each field is 60 px narrower than the panel and offset 30 px, leaving equal
					// side gaps. Rows stack by textHeight: in the example, the ID row starts at
					// 96, the password row at 179 and the confirmation row at 262.
					LayoutParams loginViewLayoutParams = new LayoutParams( mainWidth - 60, textHeight );
					loginViewLayoutParams.setMargins( 30, titleHeight + paddingHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gLoginID, loginViewLayoutParams );
				}

				//----- Password -----//

				{
					GuestLoginUI.gPassword = new EditText( activity );
					GuestLoginUI.gPassword.setHint( text_password );
					GuestLoginUI.gPassword.setTextSize( TypedValue.COMPLEX_UNIT_DIP, textDIP );
					// The transformation method masks the typed characters, and the password input
					// type sets the keyboard variation.
					GuestLoginUI.gPassword.setTransformationMethod( new PasswordTransformationMethod() );
					GuestLoginUI.gPassword.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
					GuestLoginUI.gPassword.setFilters( inputFilter );

					LayoutParams passwordViewLayoutParams = new LayoutParams( mainWidth - 60, textHeight );
					passwordViewLayoutParams.setMargins( 30, titleHeight + paddingHeight + textHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gPassword, passwordViewLayoutParams );
				}

				//----- Password confirm -----//

				{
					GuestLoginUI.gPasswordConfirm = new EditText( activity );
					GuestLoginUI.gPasswordConfirm.setHint( text_password_confirm );
					GuestLoginUI.gPasswordConfirm.setTextSize( TypedValue.COMPLEX_UNIT_DIP, textDIP );
					GuestLoginUI.gPasswordConfirm.setTransformationMethod( new PasswordTransformationMethod() );
					GuestLoginUI.gPasswordConfirm.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );
					GuestLoginUI.gPasswordConfirm.setFilters( inputFilter );
					GuestLoginUI.gPasswordConfirm.setOnEditorActionListener( new TextView.OnEditorActionListener()
					{
						@Override
						public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
						{
							// Only while the Create button is clickable. Returning false lets the
							// keyboard's default Done handling still run after the attempt.
							if( actionId == EditorInfo.IME_ACTION_DONE && GuestLoginUI.gLoginButton.isClickable() )
							{
								TryCreateAccount();
							}
							return false;
						}
					});

					LayoutParams passwordConfirmViewLayoutParams = new LayoutParams( mainWidth - 60, textHeight );
					passwordConfirmViewLayoutParams.setMargins( 30, titleHeight + paddingHeight + textHeight * 2, 0, 0 );
					mainLayout.addView( GuestLoginUI.gPasswordConfirm, passwordConfirmViewLayoutParams );
				}

				//----- clear button -----//

				{
					GuestLoginUI.gClearButton = new Button( activity );
					GuestLoginUI.gClearButton.setText( text_remove_button );
					GuestLoginUI.gClearButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// Setting null empties each field. Clear does not change the button
							// states.
							GuestLoginUI.gLoginID.setText( null );
							GuestLoginUI.gPassword.setText( null );
							GuestLoginUI.gPasswordConfirm.setText( null );
						}
					} );

					// Clear fills the left half of the panel's bottom row and the action button
					// the right half. Both have their top at mainHeight - buttonHeight, which is
					// 359 in the example.
					LayoutParams clearButtonLayoutParams = new LayoutParams( (int)( mainWidth * 0.5f ), buttonHeight );
					clearButtonLayoutParams.setMargins( 0, mainHeight - buttonHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gClearButton, clearButtonLayoutParams );
				}

				//----- Login button -----//

				{
					GuestLoginUI.gLoginButton = new Button( activity );
					GuestLoginUI.gLoginButton.setText( text_login_button );
					GuestLoginUI.gLoginButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							TryCreateAccount();
						}
					} );

					LayoutParams loginButtonLayoutParams = new LayoutParams( (int)( mainWidth * 0.5f ), buttonHeight );
					loginButtonLayoutParams.setMargins( (int)( mainWidth * 0.5f ), mainHeight - buttonHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gLoginButton, loginButtonLayoutParams );
				}

				//----- X button -----//

				{
					// The X button is added to gLayout, not the panel, so its margins are measured
					// from the screen. It straddles the panel's top-left corner. In the example,
					// its left margin is (int)(268 - 37.38) = 230 and its top margin is
					// (int)(-13.35) = -13.
					LayoutParams backButtonLayoutParams = new LayoutParams( buttonHeight, buttonHeight );
					backButtonLayoutParams.setMargins( (int)( ( displaymetrics.widthPixels - mainWidth ) * 0.5f - ( buttonHeight * 0.42 ) ), (int)( buttonHeight * -0.15f ), 0, 0 );

					GuestLoginUI.gBackButton = new Button( activity );
					GuestLoginUI.gBackButton.setBackgroundResource( R.drawable.btn_close );
					GuestLoginUI.gBackButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// On the create screen, X goes back to the login screen and keeps the
							// backdrop instead of closing the overlay.
							GuestLoginUI.CloseWithoutBackground();
							GuestLoginUI.OpenWithLogin();
						}
					} );

					GuestLoginUI.gLayout.addView( GuestLoginUI.gBackButton, backButtonLayoutParams );
				}
		    }
		}, 0 );
	}

	/**
	 * Needs the login screen's ID and password fields to be non-null. It only checks that neither
	 * field is empty, showing the first failure. It disables the buttons before passing the values
	 * to GrooveNative.
	 */
	static void				TryLogin()
	{
		String loginid = GuestLoginUI.gLoginID.getText().toString();
		String password = GuestLoginUI.gPassword.getText().toString();

		if( loginid.length() < 1 )
		{
			GuestLoginUI.OpenAlertView( " ", GrooveNative.GetLanguage( GrooveLanguage.LANG_INPUT_GUEST_ID.ordinal() ), GrooveNative.GetLanguage( GrooveLanguage.LANG_CLOSE.ordinal() ) );
		}
		else if( password.length() < 1 )
		{
			GuestLoginUI.OpenAlertView( " ", GrooveNative.GetLanguage( GrooveLanguage.LANG_INPUT_GUEST_PASSWORD.ordinal() ), GrooveNative.GetLanguage( GrooveLanguage.LANG_CLOSE.ordinal() ) );
		}
		else
		{
			GuestLoginUI.EnableButtons( false );
			GrooveNative.LoginGuest( loginid, password );
		}
	}
	
	/**
	 * Same panel, sizing and reuse logic as the create screen, but with two fields and an extra
	 * Create Account button above the bottom row. Here the backdrop and container are added with
	 * MATCH_PARENT height.
	 */
	static void				OpenWithLogin()
	{
		android.os.Handler mHandler = new android.os.Handler( Looper.getMainLooper() );
		mHandler.postDelayed( new Runnable()
		{
		    @Override
			public void run()
		    {
				String text_Title = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_LOGIN_TITLE.ordinal() ) );

				String text_remove_button = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_REMOVE_TEXT.ordinal() ) );
				String text_login_button = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_LOGIN_BUTTON.ordinal() ) );
				String text_create_account = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_ACCOUNT_CREATE.ordinal() ) );
				String text_id = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_ID.ordinal() ) );
				String text_password = new String( GrooveNative.GetLanguage( GrooveLanguage.LANG_GUEST_PASSWORD.ordinal() ) );

				Activity activity = MainActivity.GetActivity();

				Display display = ( (WindowManager) activity.getApplicationContext().getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay();

				DisplayMetrics displaymetrics = new DisplayMetrics();
				display.getMetrics( displaymetrics );

				int mainWidth = (int)( displaymetrics.xdpi * 1.7f );
				int mainHeight = (int)( displaymetrics.ydpi * 1.4f );
				int titleHeight = (int)( displaymetrics.ydpi * 0.2f );
				int textHeight = (int)( displaymetrics.ydpi * 0.26f );
				int buttonHeight = (int)( displaymetrics.ydpi * 0.28f );
				int paddingHeight = (int)( displaymetrics.ydpi * 0.1f );
				int textDIP = (int)( 25 / displaymetrics.density );
				int titleDIP = (int)( titleHeight * 0.6f / displaymetrics.density );
				
				// When arriving from the create screen, the backdrop already exists, so nothing
				// new is added.
				if( GuestLoginUI.gBackground == null )
				{
					GuestLoginUI.gBackground = new View( activity );
					GuestLoginUI.gBackground.setBackgroundColor( Color.BLACK );
					GuestLoginUI.gBackground.setAlpha( 0.5f );
					GuestLoginUI.gBackground.setClickable( true );

					activity.addContentView( GuestLoginUI.gBackground, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
				}

				if( GuestLoginUI.gLayout == null )
				{
					GuestLoginUI.gLayout = new RelativeLayout( activity );
					activity.addContentView( GuestLoginUI.gLayout, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT) );
				}
				else
				{
					GuestLoginUI.gLayout.removeAllViews();
				}

				//----- white background -----//

				RelativeLayout mainLayout = new RelativeLayout( activity );
				LayoutParams whiteLayoutParams = new LayoutParams( mainWidth, mainHeight );
				whiteLayoutParams.setMargins( (int)( ( displaymetrics.widthPixels - mainWidth ) * 0.5f ), (int)( 0.15f * displaymetrics.ydpi / displaymetrics.density ), 0, 0 );
				GuestLoginUI.gLayout.addView( mainLayout, whiteLayoutParams );

				View whiteBG = new View( activity );
				whiteBG.setBackgroundColor( Color.WHITE );
				mainLayout.addView( whiteBG, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );

				//----- Title -----//

				{
					TextView title = new TextView( activity );
					title.setTextSize( TypedValue.COMPLEX_UNIT_DIP, titleDIP );
					title.setText( text_Title );
					title.setGravity( Gravity.CENTER_HORIZONTAL );

					LayoutParams titleLayoutParams = new LayoutParams( LayoutParams.MATCH_PARENT, textHeight );
					titleLayoutParams.setMargins( 0, (int)( titleHeight * 0.3f ), 0, 0 );
					mainLayout.addView( title, titleLayoutParams );
				}

				//----- Login ID -----//

				InputFilter[] inputFilter = new InputFilter[1];
				int numberSize = 10;
				// The same 10-character cap is used here as on the create screen, so a login ID or
				// password cannot exceed what creation allowed.
				inputFilter[0] = new InputFilter.LengthFilter( numberSize );

				{
					GuestLoginUI.gLoginID = new EditText( activity );
					GuestLoginUI.gLoginID.setHint( text_id );
					GuestLoginUI.gLoginID.setSingleLine();
					GuestLoginUI.gLoginID.setFilters( inputFilter );
					GuestLoginUI.gLoginID.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
					GuestLoginUI.gLoginID.setTextSize( TypedValue.COMPLEX_UNIT_DIP, textDIP );

					// Field rows use the same offsets as the create screen. The password row sits
					// one textHeight below the ID row.
					LayoutParams loginViewLayoutParams = new LayoutParams( mainWidth - 60, textHeight );
					loginViewLayoutParams.setMargins( 30, titleHeight + paddingHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gLoginID, loginViewLayoutParams );
				}
				
				//----- Password -----//

				{
					GuestLoginUI.gPassword = new EditText( activity );
					GuestLoginUI.gPassword.setHint( text_password );

					GuestLoginUI.gPassword.setTransformationMethod( new PasswordTransformationMethod() );
					GuestLoginUI.gPassword.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD );

					GuestLoginUI.gPassword.setTextSize( TypedValue.COMPLEX_UNIT_DIP, textDIP );
					GuestLoginUI.gPassword.setFilters( inputFilter );
					GuestLoginUI.gPassword.setOnEditorActionListener( new TextView.OnEditorActionListener()
					{
						@Override
						public boolean onEditorAction( TextView v, int actionId, KeyEvent event )
						{
							// Done on the password field submits the login, like the Login button, and only
							// while that button is clickable.
							if( actionId == EditorInfo.IME_ACTION_DONE && GuestLoginUI.gLoginButton.isClickable() )
							{
								TryLogin();
							}
							return false;
						}
					});

					LayoutParams passwordViewLayoutParams = new LayoutParams( mainWidth - 60, textHeight );
					passwordViewLayoutParams.setMargins( 30, titleHeight + paddingHeight + textHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gPassword, passwordViewLayoutParams );
				}
				
				//----- clear button -----//

				{
					GuestLoginUI.gClearButton = new Button( activity );
					GuestLoginUI.gClearButton.setText( text_remove_button );
					GuestLoginUI.gClearButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// Clears only the two fields this screen has.
							GuestLoginUI.gLoginID.setText( null );
							GuestLoginUI.gPassword.setText( null );
						}
					} );

					LayoutParams clearButtonLayoutParams = new LayoutParams( (int)( mainWidth * 0.5f ), buttonHeight );
					clearButtonLayoutParams.setMargins( 0, mainHeight - buttonHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gClearButton, clearButtonLayoutParams );
				}

				//----- Login button -----//

				{
					GuestLoginUI.gLoginButton = new Button( activity );
					GuestLoginUI.gLoginButton.setText( text_login_button );
					GuestLoginUI.gLoginButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							TryLogin();
						}
					} );

					// Login takes the right half of the bottom row, next to Clear on the left.
					LayoutParams loginButtonLayoutParams = new LayoutParams( (int)( mainWidth * 0.5f ), buttonHeight );
					loginButtonLayoutParams.setMargins( (int)( mainWidth * 0.5f ), mainHeight - buttonHeight, 0, 0 );
					mainLayout.addView( GuestLoginUI.gLoginButton, loginButtonLayoutParams );
				}

				//----- Create account button -----//

				{
					GuestLoginUI.gCreateButton = new Button( activity );
					GuestLoginUI.gCreateButton.setText( text_create_account );
					GuestLoginUI.gCreateButton.setGravity( Gravity.CENTER_HORIZONTAL );
					GuestLoginUI.gCreateButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// Switches to the create screen and keeps the backdrop, because
							// CloseWithoutBackground finishes before OpenWithCreateAccount posts
							// its build.
							GuestLoginUI.CloseWithoutBackground();
							GuestLoginUI.OpenWithCreateAccount();
						}
					} );

					// The Create Account button is 70% of the panel width, centred one row above
					// the bottom buttons. In the example it is 380 wide, with a left margin of 81
					// and a top of 448 - 178 = 270.
					LayoutParams createButtonLayoutParams = new LayoutParams( (int)( mainWidth * 0.7f ), buttonHeight );
					createButtonLayoutParams.setMargins( (int)( ( mainWidth - mainWidth * 0.7f ) * 0.5f ), mainHeight - buttonHeight * 2, 0, 0 );
					mainLayout.addView( GuestLoginUI.gCreateButton, createButtonLayoutParams );
				}

				//----- X button -----//

				{
					LayoutParams backButtonLayoutParams = new LayoutParams( buttonHeight, buttonHeight );
					// Same corner placement as on the create screen, relative to gLayout rather
					// than the panel.
					backButtonLayoutParams.setMargins( (int)( ( displaymetrics.widthPixels - mainWidth ) * 0.5f - ( buttonHeight * 0.42 ) ), (int)( buttonHeight * -0.15f ), 0, 0 );

					GuestLoginUI.gBackButton = new Button( activity );
					GuestLoginUI.gBackButton.setBackgroundResource( R.drawable.btn_close );
					GuestLoginUI.gBackButton.setOnClickListener( new View.OnClickListener()
					{
						@Override
						public void onClick( View v )
						{
							// On the login screen, X calls RemoveLoginListener before Close. Close
							// removes the whole overlay, backdrop included.
							GrooveNative.RemoveLoginListener();
							GuestLoginUI.Close();
						}
					} );

					GuestLoginUI.gLayout.addView( GuestLoginUI.gBackButton, backButtonLayoutParams );
				}
		    }
		}, 0 );
	}
}
