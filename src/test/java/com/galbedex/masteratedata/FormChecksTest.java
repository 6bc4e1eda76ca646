/*
 * Checks that the log-in and sign-up forms refuse bad input with a toast before any server
 * request. The helpers read the latest toast right after the click, without waiting, so each
 * message must be shown at once. Each call changes one field from a valid set, so each case shows
 * which check is reached first.
 */
package com.galbedex.masteratedata;

import static com.galbedex.masteratedata.AppDriver.click;
import static com.galbedex.masteratedata.AppDriver.start;
import static com.galbedex.masteratedata.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FormChecksTest {

	@Before
	public void setUp() {
		Launcher.setUpHost();
	}

	/**
	 * Starts a fresh MainActivity on each call, so nothing typed before carries over.
	 */
	private static String logInWith(String email, String password) {
		Activity main = start(MainActivity.class);
		type(main, R.id.editEmail, email);
		type(main, R.id.editPassword, password);
		click(main, R.id.btnLoginClick);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String signUpWith(String email, String username, String password, String confirmation) {
		Activity signUp = start(SignUpActivity.class);
		type(signUp, R.id.editEmail, email);
		type(signUp, R.id.editUsername, username);
		type(signUp, R.id.editPassword, password);
		type(signUp, R.id.editConfirmPassword, confirmation);
		click(signUp, R.id.btnSignUpClick);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void logInWithoutEmailAsksForIt() {
		assertEquals(GeneralClass.NO_EMAIL, logInWith("", "secret"));
	}

	@Test
	public void logInChecksTheFormBeforeAsking() {
		assertEquals(GeneralClass.EMAIL_VALIDATION, logInWith("ann@gmail", "secret"));
		assertEquals(GeneralClass.EMAIL_VALIDATION, logInWith("anngmail.com", "secret"));
		// A well-formed address with a domain the app does not accept is refused like a malformed
		// one, while a co.uk address passes on to the password check.
		assertEquals(GeneralClass.EMAIL_VALIDATION, logInWith("ann@example.org", "secret"));
		assertEquals(GeneralClass.NO_PASSWORD, logInWith("ann@yahoo.co.uk", ""));
		assertEquals(GeneralClass.NO_PASSWORD, logInWith("ann@gmail.com", ""));
	}

	@Test
	public void logInOfflineSaysSo() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(GeneralClass.INTERNET_NOT_AVAILABLE, logInWith("ann@gmail.com", "secret"));
	}

	@Test
	public void signUpChecksTheFormBeforeAsking() {
		assertEquals(GeneralClass.NO_EMAIL, signUpWith("", "ann", "secret", "secret"));
		assertEquals(GeneralClass.EMAIL_VALIDATION, signUpWith("ann@gmail", "ann", "secret", "secret"));
		assertEquals(GeneralClass.EMAIL_VALIDATION, signUpWith("anngmail.com", "ann", "secret", "secret"));
		assertEquals(GeneralClass.NO_USERNAME, signUpWith("ann@gmail.com", "", "secret", "secret"));
		assertEquals(GeneralClass.NO_PASSWORD, signUpWith("ann@gmail.com", "ann", "", ""));
		// The last case differs only by one letter in the confirmation.
		assertEquals(GeneralClass.PASSWORD_NOT_MATCHING, signUpWith("ann@gmail.com", "ann", "secret", "secrets"));
	}

	@Test
	public void signUpBackReturns() {
		Activity signUp = start(SignUpActivity.class);
		click(signUp, R.id.btnBackClick);
		assertTrue(signUp.isFinishing());
	}
}
