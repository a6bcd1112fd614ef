/*
 * Robolectric tests for the overlays laid over the activity's content view: guest login, account
 * creation, nickname entry, terms agreement and a web page. Each test opens an overlay, reads its
 * labels (language keys such as LANG_GUEST_ID), clicks its buttons and checks the resulting alert
 * dialogs. Native calls are checked through ShadowFNative.log entries of the form Name(args).
 * setUp clears the overlays' static fields so one test's views cannot carry into the next, and
 * idle runs posted work before any assert reads views or dialogs.
 */
package com.renvinex.groove.global;

import static com.brimevex.fengine.ShadowFNative.log;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	MainActivity activity;

	@Before
	public void setUp() {
		// These static fields outlive an activity. Open reuses a layout that is still set (webPage
		// relies on this), so without this reset a test could pick up views bound to an earlier
		// test's activity.
		GuestLoginUI.gLayout = null;
		GuestLoginUI.gBackground = null;
		NickNameUI.gLayout = null;
		NickNameUI.gLock = null;
		OpenUrl.gLayout = null;
		OpenUrl.gButton = null;
		OpenUrl.gWebView = null;
		AppAgreeUI.gLayout = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle() {
		// Runs everything queued on the main looper, so views and dialogs posted by the code under
		// test exist before the asserts read them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Texts and hints of every TextView under v, depth first. */
	static List<String> texts(View v) {
		// Both text and hint are collected, so an empty EditText with hint LANG_GUEST_ID
		// contributes "" and "LANG_GUEST_ID".
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
			if (((TextView) v).getHint() != null) out.add(((TextView) v).getHint().toString());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	static <T extends View> T find(View v, Class<T> type, String text) {
		// A null text matches any view of the type and skips the TextView cast, which is why a
		// WebView can be found with null. A non-null text requires a TextView type. The search is
		// depth first and returns the first match.
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); ++i) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) return found;
			}
		return null;
	}

	static AlertDialog alert() {
		idle();
		// Idling first lets a dialog shown from posted work appear. If no new dialog opened, this
		// returns the previous one.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(alert()).getMessage().toString();
	}

	static int count(String call) {
		int n = 0;
		// Matching is by prefix over a copy of the log, so "LoginGuest" counts the entry
		// "LoginGuest(alice, secret12)".
		for (String entry : new ArrayList<String>(log)) if (entry.startsWith(call)) ++n;
		return n;
	}

	@Test
	public void guestLogin() {
		GuestLoginUI.OpenWithLogin();
		idle();
		View background = GuestLoginUI.gBackground;
		ViewGroup layout = GuestLoginUI.gLayout;
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The background and the form are both direct children of the content view, not nested
		// inside each other.
		assertSame(content, background.getParent());
		assertSame(content, layout.getParent());
		assertTrue(texts(layout).containsAll(List.of("LANG_GUEST_LOGIN_TITLE", "LANG_GUEST_ID", "LANG_GUEST_PASSWORD",
				"LANG_GUEST_REMOVE_TEXT", "LANG_GUEST_LOGIN_BUTTON", "LANG_GUEST_ACCOUNT_CREATE")));

		// An empty id gives the id prompt. An id with an empty password gives the password prompt.
		// LoginGuest is not called until both fields are filled.
		GuestLoginUI.gLoginButton.performClick();
		assertEquals("LANG_INPUT_GUEST_ID", message());
		GuestLoginUI.gLoginID.setText("alice");
		GuestLoginUI.gLoginButton.performClick();
		assertEquals("LANG_INPUT_GUEST_PASSWORD", message());
		assertEquals(0, count("LoginGuest"));

		GuestLoginUI.gPassword.setText("x");
		GuestLoginUI.gClearButton.performClick();
		// The concatenation is "" only when both fields are empty.
		assertEquals("", GuestLoginUI.gLoginID.getText().toString() + GuestLoginUI.gPassword.getText());
		GuestLoginUI.gLoginID.setText("alice");
		GuestLoginUI.gPassword.setText("secret12");
		GuestLoginUI.gLoginButton.performClick();
		assertEquals(1, count("LoginGuest"));
		assertTrue(log.contains("LoginGuest(alice, secret12)"));
		// Once a login is sent, all four buttons stop taking clicks. performClick still runs the
		// listener on a non-clickable button, so the back click below still works.
		for (Button b : new Button[] {GuestLoginUI.gClearButton, GuestLoginUI.gLoginButton, GuestLoginUI.gCreateButton, GuestLoginUI.gBackButton})
			assertFalse(b.isClickable());

		GuestLoginUI.gBackButton.performClick();
		idle();
		// Going back removes the login listener once, empties the form, detaches the background
		// and clears the static reference to it.
		assertEquals(1, count("RemoveLoginListener"));
		assertEquals(0, layout.getChildCount());
		assertNull(background.getParent());
		assertNull(GuestLoginUI.gBackground);
	}

	@Test
	public void accountCreation() {
		GuestLoginUI.OpenWithLogin();
		idle();
		View background = GuestLoginUI.gBackground;
		GuestLoginUI.gCreateButton.performClick();
		idle();
		// Switching to account creation keeps the same background attached. Only the form's
		// contents change.
		assertSame(background, GuestLoginUI.gBackground);
		assertNotNull(background.getParent());
		List<String> labels = texts(GuestLoginUI.gLayout);
		assertTrue(labels.containsAll(List.of("LANG_GUEST_ACCOUNT_CREATE", "LANG_GUEST_PASSWORD_VERIFICATION", "LANG_GUEST_CREATE_BUTTON")));
		assertFalse(labels.contains("LANG_GUEST_LOGIN_TITLE"));

		// Each row holds id, password, confirmation and the expected alert. "abc" has 3
		// characters, under the 4-character minimum. "secret1" has 7, under the 8-character
		// minimum. The third row's passwords differ. The last row is valid, so it expects no
		// alert.
		String[][] refused = {{"abc", "secret12", "secret12", "LANG_INPUT_4_CH_ID"}, {"alice", "secret1", "secret1", "LANG_INPUT_8_CH_PW"},
				{"alice", "secret12", "secret13", "LANG_NOT_SAME_PASSWORD"}, {"alice", "secret12", "secret12", null}};
		for (String[] form : refused) {
			GuestLoginUI.gLoginID.setText(form[0]);
			GuestLoginUI.gPassword.setText(form[1]);
			GuestLoginUI.gPasswordConfirm.setText(form[2]);
			GuestLoginUI.gLoginButton.performClick();
			// A valid form raises no alert, and message() would then only return the previous one,
			// so that row is checked through the log after the loop.
			if (form[3] != null) {
				assertEquals(form[3], message());
				assertEquals(0, count("CreateGuestAccount"));
			}
		}
		assertTrue(log.contains("CreateGuestAccount(alice, secret12)"));

		GuestLoginUI.gBackButton.performClick();
		idle();
		// Back from account creation rebuilds the login form, drops the confirmation field and
		// keeps the same background.
		assertTrue(texts(GuestLoginUI.gLayout).contains("LANG_GUEST_LOGIN_TITLE"));
		assertNull(GuestLoginUI.gPasswordConfirm);
		assertSame(background, GuestLoginUI.gBackground);
	}

	@Test
	public void nickname() {
		// The first argument is the current nickname (none here). The last, 7, comes back as the
		// second argument of CallbackNickName.
		NickNameUI.Open(null, "title", "cancel", "confirm", "empty", 7);
		idle();
		ViewGroup layout = NickNameUI.gLayout;
		assertTrue(texts(layout).containsAll(List.of("title", "cancel", "confirm", "")));
		find(layout, Button.class, "confirm").performClick();
		assertEquals("empty", message());
		// With no nickname given to Open, the empty-labelled button does not close the overlay. It
		// shows an alert whose message is the title, and the layout stays attached.
		Button x = find(layout, Button.class, "");
		x.performClick();
		assertEquals("title", message());
		assertSame(layout, NickNameUI.gLayout);
		assertNotNull(layout.getParent());

		int children = layout.getChildCount();
		NickNameUI.Lock(true);
		NickNameUI.Lock(true);
		// Two locks in a row add only one child, and a single unlock removes it.
		assertEquals(children + 1, layout.getChildCount());
		NickNameUI.Lock(false);
		assertEquals(children, layout.getChildCount());

		// Reopening reuses the same layout, so buttons found in the old layout variable are the
		// live ones.
		NickNameUI.Open("ann", "title", "cancel", "confirm", "empty", 7);
		idle();
		NickNameUI.gTextView.setText("bob");
		find(layout, Button.class, "confirm").performClick();
		assertTrue(log.contains("CallbackNickName(bob, 7)"));
		find(layout, Button.class, "cancel").performClick();
		// Cancel puts back the nickname that was passed to Open, discarding the typed "bob".
		assertEquals("ann", NickNameUI.gTextView.getText().toString());
		// Once a nickname was given, the same empty-labelled button closes the overlay, emptying
		// the layout and clearing gLayout.
		find(layout, Button.class, "").performClick();
		assertNull(NickNameUI.gLayout);
		assertEquals(0, layout.getChildCount());
		// Close is called again after the overlay has already closed.
		NickNameUI.Close();
	}

	@Test
	public void termsAgreement() {
		AppAgreeUI.Open("http://127.0.0.1/terms");
		idle();
		ViewGroup layout = AppAgreeUI.gLayout;
		assertEquals("http://127.0.0.1/terms", shadowOf(find(layout, WebView.class, null)).getLastLoadedUrl());
		for (String label : new String[] {"LANG_TERMS_DO_NOT_AGREE", "LANG_TERMS_AGREE"}) {
			Button button = find(layout, Button.class, label);
			int[] at = new int[2];
			button.getLocationOnScreen(at);
			// Each button has its full layout height, and its top (at[1]) plus that height stays
			// within the screen's pixel height, so neither button is cut off.
			assertEquals(button.getLayoutParams().height, button.getHeight());
			assertTrue(at[1] + button.getHeight() <= activity.getResources().getDisplayMetrics().heightPixels);
		}

		find(layout, Button.class, "LANG_TERMS_DO_NOT_AGREE").performClick();
		AlertDialog warning = alert();
		assertEquals("LANG_TERMS_WARNING", shadowOf(warning).getTitle().toString());
		assertEquals("LANG_TERMS_WILL_TERMINATE", shadowOf(warning).getMessage().toString());
		warning.dismiss();

		find(layout, Button.class, "LANG_TERMS_AGREE").performClick();
		AlertDialog terms = alert();
		assertEquals("LANG_TERMS_DESCRIPTION", shadowOf(terms).getMessage().toString());
		assertEquals(0, count("SetAgreement"));
		// In this dialog the negative button is the one that agrees. SetAgreement(true) is logged
		// only after it is clicked, and then the overlay closes.
		terms.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(log.contains("SetAgreement(true)"));
		assertNull(AppAgreeUI.gLayout);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void webPage() {
		OpenUrl.Open("http://127.0.0.1/page");
		idle();
		ViewGroup layout = OpenUrl.gLayout;
		// The web page layout is attached directly to the content view.
		assertSame(activity.findViewById(android.R.id.content), layout.getParent());
		assertEquals("http://127.0.0.1/page", shadowOf(OpenUrl.gWebView).getLastLoadedUrl());
		assertSame(layout, OpenUrl.gButton.getParent());
		OpenUrl.gButton.performClick();
		// The button empties the layout but leaves OpenUrl.gLayout set, which is why Close is
		// still called.
		assertEquals(0, layout.getChildCount());
		OpenUrl.Close();

		OpenUrl.Open("http://127.0.0.1/next");
		idle();
		// A second Open reuses the layout left in gLayout and fills it with three children again.
		assertSame(layout, OpenUrl.gLayout);
		assertEquals(3, layout.getChildCount());
		OpenUrl.Close();
		// Close empties the layout and clears gWebView.
		assertEquals(0, layout.getChildCount());
		assertNull(OpenUrl.gWebView);
	}
}
