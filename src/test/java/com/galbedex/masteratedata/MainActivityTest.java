package com.galbedex.masteratedata;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Launcher.setUpHost();
	}

	@Test
	public void logInWithoutEmailAsksForIt() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((Button) main.findViewById(R.id.btnLoginClick)).performClick();
		assertEquals(GeneralClass.NO_EMAIL, ShadowToast.getTextOfLatestToast());
	}
}
