/*
 * Runs the account flows end to end under Robolectric. Each test signs up, logs in or uses
 * Facebook through AppDriver against the server that Launcher.setUpHost starts. It then checks
 * what the app saved in the "ContactSync" preferences, the toast it showed or the screen it
 * started. Every test takes a new email from newEmail, so accounts made by earlier tests never
 * collide.
 */
package com.galbedex.masteratedata;

import static com.galbedex.masteratedata.AppDriver.PASSWORD;
import static com.galbedex.masteratedata.AppDriver.click;
import static com.galbedex.masteratedata.AppDriver.clickOn;
import static com.galbedex.masteratedata.AppDriver.logIn;
import static com.galbedex.masteratedata.AppDriver.newEmail;
import static com.galbedex.masteratedata.AppDriver.next;
import static com.galbedex.masteratedata.AppDriver.signUp;
import static com.galbedex.masteratedata.AppDriver.start;
import static com.galbedex.masteratedata.AppDriver.toast;
import static com.galbedex.masteratedata.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.model.GraphUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Before
	public void setUp() {
		Launcher.setUpHost();
	}

	/**
	 * Clears the Facebook user and the active session so the next test starts signed out; the
	 * no-account test depends on this.
	 */
	@After
	public void signOutOfFacebook() {
		Session.signInAs(null);
		Session.setActiveSession(null);
	}

	/**
	 * The name must match the preferences file the app writes; AppDriver reads the same file.
	 */
	private static SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("ContactSync", Context.MODE_PRIVATE);
	}

	/**
	 * Spinner position 1 is the membership the server answers with 50 total storage, and a new
	 * account has used none.
	 */
	@Test
	public void signUpOpensTheMenuWithTheMembershipsStorage() {
		String email = newEmail();
		next(signUp(email, PASSWORD, 1), UploadSyncActivity.class);
		assertEquals(email, saved().getString("email", null));
		assertEquals(PASSWORD, saved().getString("password", null));
		assertEquals(50.0, Double.parseDouble(saved().getString("totalStorage", null)), 0);
		assertEquals(0.0, Double.parseDouble(saved().getString("usedStorage", null)), 0);
	}

	@Test
	public void logOutThenLogInAgainReachesTheMenu() {
		String email = newEmail();
		Activity menu = next(signUp(email, PASSWORD, 0), UploadSyncActivity.class);
		String userId = saved().getString("userId", null);
		next(clickOn(menu, R.id.btnLogout), MainActivity.class);
		// Clearing the saved values makes the log-in take userId, email and storage from the
		// server's answer rather than from what the sign-up left behind.
		saved().edit().clear().commit();

		next(logIn(email, PASSWORD), UploadSyncActivity.class);
		assertEquals(userId, saved().getString("userId", null));
		assertEquals(email, saved().getString("email", null));
		// Position 0 at sign-up gives 5 total storage.
		assertEquals(5.0, Double.parseDouble(saved().getString("totalStorage", null)), 0);
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() {
		String email = newEmail();
		next(signUp(email, PASSWORD, 0), UploadSyncActivity.class);
		// There is no next call here: the refusal must come as a toast, and no screen may be
		// started.
		Activity main = logIn(email, "guess");
		assertEquals("Invalid email or password", toast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void takenEmailShowsTheServersRefusal() {
		String email = newEmail();
		next(signUp(email, PASSWORD, 0), UploadSyncActivity.class);
		Activity again = signUp(email, "other", 2);
		assertEquals("Email already exists", toast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void facebookLogInMakesTheAccountOnTheServer() {
		String email = newEmail();
		// Session.signInAs picks the Facebook user that the next log-in gets, here one with an
		// email.
		Session.signInAs(new GraphUser("4711", "Ann", "Lee", email));
		next(clickOn(start(MainActivity.class), R.id.btnFacebookClick), UploadSyncActivity.class);
		assertTrue(Integer.parseInt(saved().getString("userId", null)) > 0);
		assertEquals(email, saved().getString("email", null));

		// Signing up again with the same email must be refused, which shows the Facebook log-in
		// made an account on the server.
		signUp(email, PASSWORD, 0);
		assertEquals("Email already exists", toast());
	}

	@Test
	public void facebookLogInWithNoAccountEndsClosed() {
		Activity main = clickOn(start(MainActivity.class), R.id.btnFacebookClick);
		// No user was set, so the session ends closed and no screen is started.
		waitUntil(() -> Session.getActiveSession().isClosed());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void facebookAccountWithoutEmailStaysOnTheForm() {
		Session.signInAs(new GraphUser("4712", "Bob", "Ray", null));
		Activity main = clickOn(start(MainActivity.class), R.id.btnFacebookClick);
		waitUntil(() -> Session.getActiveSession().isOpened());
		// Idling after the session opens lets the callbacks the app posted run before the check
		// that nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void menusOpenTheScreensOfTheirMode() {
		// The menu is started without logging in, because these clicks need no account.
		Activity menu = start(UploadSyncActivity.class);
		Activity upload = next(clickOn(menu, R.id.btnUpload), ShowContentsActivity.class);
		Activity sync = next(clickOn(menu, R.id.btnSync), ShowContentsActivity.class);
		int[] buttons = {R.id.btnPictures, R.id.btnVideo, R.id.btnDownloads, R.id.btnMusic, R.id.btnContacts};
		Class<?>[] uploadScreens = {PictureActivity.class, VideoActivity.class, DownloadActivity.class, MusicActivity.class, ContactsActivity.class};
		Class<?>[] syncScreens = {PictureActivityDownload.class, VideoActivityDownload.class, DownloadActivityDownload.class,
				MusicActivityDownload.class, ContactsActivityDownload.class};
		// Index i ties a button to its Upload and its Sync screen. getNextStartedActivity takes
		// each intent off the queue, so each check sees only its own click.
		for (int i = 0; i < buttons.length; i++) {
			click(upload, buttons[i]);
			assertEquals(uploadScreens[i].getName(), shadowOf(upload).getNextStartedActivity().getComponent().getClassName());
			click(sync, buttons[i]);
			assertEquals(syncScreens[i].getName(), shadowOf(sync).getNextStartedActivity().getComponent().getClassName());
		}
		click(sync, R.id.btnBackClick);
		assertTrue(sync.isFinishing());
		// Logging out from the content screen and from the menu both lead back to MainActivity.
		next(clickOn(upload, R.id.btnLogout), MainActivity.class);
		assertTrue(upload.isFinishing());
		next(clickOn(menu, R.id.btnLogout), MainActivity.class);
	}
}
