package com.galbedex.masteratedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user would, and waits for its background tasks. */
final class AppDriver {
	private static final AtomicLong emails = new AtomicLong(System.nanoTime());

	static String newEmail() {
		return "user" + emails.incrementAndGet() + "@gmail.com";
	}

	static void waitUntil(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("the app did not get there in time");
	}

	static String toast() {
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T start(Class<T> activity) {
		return Robolectric.buildActivity(activity).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits for the activity that from starts, checks its class and brings it up. */
	static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	static Activity signUp(String email, String password, int membership) {
		Activity signUp = next(clickOn(start(MainActivity.class), R.id.btnSignUpClick), SignUpActivity.class);
		type(signUp, R.id.editEmail, email);
		type(signUp, R.id.editUsername, "ann");
		type(signUp, R.id.editPassword, password);
		type(signUp, R.id.editConfirmPassword, password);
		((android.widget.Spinner) signUp.findViewById(R.id.spinner)).setSelection(membership);
		shadowOf(Looper.getMainLooper()).idle();
		click(signUp, R.id.btnSignUpClick);
		return signUp;
	}

	static Activity logIn(String email, String password) {
		Activity main = start(MainActivity.class);
		type(main, R.id.editEmail, email);
		type(main, R.id.editPassword, password);
		click(main, R.id.btnLoginClick);
		return main;
	}

	static Activity clickOn(Activity activity, int id) {
		click(activity, id);
		return activity;
	}
}
