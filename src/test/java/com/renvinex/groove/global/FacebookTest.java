/*
 * Tests FacebookDelegate's sign-in, sign-out, like, profile and friend data, photo upload and
 * invite, each answered through ShadowFNative.log. openWith sets up the session an earlier sign-in
 * would leave, and calls() drains the log after idling the main looper.
 */
package com.renvinex.groove.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.brimevex.fengine.ShadowFNative;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	MainActivity activity;

	@Before
	public void setUp() {
		// Each test starts with no active session, and the log from setup is drained.
		Session.setActiveSession(null);
		Session.resetStandIn();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		calls();
	}

	/** Runs the posted work and answers the native calls made since the last time. */
	List<String> calls() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>(ShadowFNative.log);
		ShadowFNative.log.clear();
		return calls;
	}

	/** Makes the active session one an earlier sign-in opened with only these permissions. */
	Session openWith(String... permissions) {
		Session session = new Session(activity);
		session.openForRead(new Session.OpenRequest(activity).setPermissions(permissions));
		Session.setActiveSession(session);
		return session;
	}

	@Test
	public void tryLoginSignsInAsksOnlyForWhatIsMissingAndTryLogoutForgets() {
		Session.failNextLogin();
		FacebookDelegate.TryLogin();
		assertEquals(Arrays.asList("FacebookLoginFail()"), calls());
		assertFalse(FacebookDelegate.IsOpened());

		FacebookDelegate.TryLogin();
		assertEquals(Arrays.asList("FacebookLoginSuccess()"), calls());
		String token = FacebookDelegate.GetAccessToken();
		assertEquals(Session.getActiveSession().getAccessToken(), token);
		assertTrue(FacebookDelegate.IsOpened());
		// ExistPrevioutSession stays false until LoadFBSession looks for a saved token.
		assertFalse(FacebookDelegate.ExistPrevioutSession());

		// the next start finds the token left behind and signs in with it
		Session.setActiveSession(null);
		// Dropping the active session and loading again finds the saved token, and TryLogin signs
		// in with it, giving the same token back.
		FacebookDelegate.LoadFBSession();
		assertTrue(FacebookDelegate.ExistPrevioutSession());
		FacebookDelegate.TryLogin();
		assertEquals(Arrays.asList("FacebookLoginSuccess()"), calls());
		assertEquals(token, FacebookDelegate.GetAccessToken());

		// TryLogout clears the token and what was saved, so a later LoadFBSession finds nothing.
		FacebookDelegate.TryLogout();
		assertFalse(FacebookDelegate.IsOpened());
		assertNull(FacebookDelegate.GetAccessToken());
		FacebookDelegate.LoadFBSession();
		assertFalse(FacebookDelegate.ExistPrevioutSession());

		// A session holding only user_friends gets email added by TryLogin, which leaves it
		// OPENED_TOKEN_UPDATED.
		Session session = openWith("user_friends");
		FacebookDelegate.TryLogin();
		assertEquals(Arrays.asList("FacebookLoginSuccess()"), calls());
		assertEquals(SessionState.OPENED_TOKEN_UPDATED, session.getState());
		assertEquals(Arrays.asList("user_friends", "email"), session.getPermissions());
	}

	@Test
	public void loginWithLikeLikesOnlyWithPublishActions() {
		// With no active session LoginWithLike signs in itself and the like succeeds.
		FacebookDelegate.LoginWithLike("http://localhost/song");
		assertEquals(Arrays.asList("CallbackLike(true)"), calls());

		FacebookDelegate.TryLogout();
		Session.failNextLogin();
		// A failed sign-in and a session with only email, which lacks publish_actions, both report
		// false.
		FacebookDelegate.LoginWithLike("http://localhost/song");
		openWith("email");
		FacebookDelegate.LoginWithLike("http://localhost/song");
		assertEquals(Arrays.asList("CallbackLike(false)", "CallbackLike(false)"), calls());
	}

	@Test
	public void myAndFriendDataReachTheEngineOrInitDataFail() {
		// A session opened and then closed with its token cleared makes both data calls report
		// InitDataFail.
		openWith("email").closeAndClearTokenInformation();
		FacebookDelegate.GetMyData();
		FacebookDelegate.GetFriendData();
		assertEquals(Arrays.asList("InitDataFail()", "InitDataFail()"), calls());

		openWith("user_friends");
		// No friends give two empty lists; ids and names come as parallel lists in the order the
		// friends were added.
		FacebookDelegate.GetFriendData();
		assertEquals(Arrays.asList("FacebookGetFriendID([], [])"), calls());
		Session.FRIENDS.add(new GraphUser("7", "Bo"));
		Session.FRIENDS.add(new GraphUser("3", "Al"));
		FacebookDelegate.GetMyData();
		FacebookDelegate.GetFriendData();
		// emptyEmail stands where the account has no email.
		assertEquals(Arrays.asList("FacebookSetMyID(" + Session.ACCOUNT.getId() + ", " + Session.ACCOUNT.getName() + ", emptyEmail)",
				"FacebookGetFriendID([7, 3], [Bo, Al])"), calls());
	}

	@Test
	public void loginWithUploadPhotoGetsPublishActionsFirst() {
		byte[] photo = {1, 2, 3};
		Session session = openWith("email");
		// A session with only email is first given publish_actions, then the photo is posted, and
		// gPhotoFileData is cleared afterwards.
		FacebookDelegate.LoginWithUploadPhoto(photo, "score");
		assertEquals(Arrays.asList("CallbackWriteFeed(true)"), calls());
		assertTrue(session.getPermissions().contains("publish_actions"));
		assertNull(FacebookDelegate.gPhotoFileData);
		FacebookDelegate.LoginWithUploadPhoto(photo, "again");
		assertEquals(Arrays.asList("CallbackWriteFeed(true)"), calls());

		// without an open session it signs in for publish first
		FacebookDelegate.TryLogout();
		Session.failNextLogin();
		// Without a session the upload signs in for publish first; a failed sign-in reports false
		// and the next attempt true.
		FacebookDelegate.LoginWithUploadPhoto(photo, "score");
		FacebookDelegate.LoginWithUploadPhoto(photo, "score");
		assertEquals(Arrays.asList("CallbackWriteFeed(false)", "CallbackWriteFeed(true)"), calls());
	}

	@Test
	public void inviteFriendShowsTheRequestsDialog() {
		openWith("user_friends");
		// With user_friends open, InviteFriend shows a WebDialog.
		FacebookDelegate.InviteFriend();
		calls();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
	}
}
