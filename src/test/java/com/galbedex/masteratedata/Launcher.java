/*
 * Sets up what the app expects of a device and, as a test of its own, opens the launcher activity
 * and saves a picture of its first screen. setUpHost starts the web server once per JVM and passes
 * its address through the webservice.url system property. It then registers the contacts and media
 * providers and makes the public folders that the tests write files into.
 */
package com.galbedex.masteratedata;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import device.ContactsProvider;
import device.MediaProvider;
import portal.PortalServer;

/**
 * Starts the app as the device would: the host's part under Robolectric, then the activity that
 * the manifest names as launcher. Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/** What the device gives the app, from stubs/; the tests call it too. */
	public static void setUpHost() {
		// The property outlives each test, so only the first call starts a server, and a value set
		// before the run skips the start.
		if (System.getProperty("webservice.url") == null) {
			try {
				System.setProperty("webservice.url", PortalServer.start());
			} catch (IOException e) {
				// Wrapped because setUpHost declares no checked exception.
				throw new UncheckedIOException(e);
			}
		}
		// Registered on every call, because each Robolectric test gets a new application.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		// as on a device, the public folders stand in the external storage directory
		ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
		File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		for (File folder : new File[] {new File(dcim, "Camera"), new File(dcim, "Pictures"), new File(dcim, "Videos"),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC),
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)}) {
			// mkdirs does nothing for folders that already exist.
			folder.mkdirs();
		}
	}

	@Test
	public void start() throws Exception {
		setUpHost();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException if the manifest names a class that is not an
		// Activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
		// Idling runs the posted work, so the window is laid out before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View decor = activity.getWindow().getDecorView();
		// createBitmap throws if the decor has zero width or height, so the layout must have
		// happened.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File screens = new File("target/screens");
		screens.mkdirs();
		// PNG is lossless and ignores the quality value.
		try (OutputStream out = new FileOutputStream(new File(screens, "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Showing: " + activity.getClass().getName());
	}
}
