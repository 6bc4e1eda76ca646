/*
 * Static helpers the test classes share to drive the app under Robolectric. They start activities,
 * type and click, follow the intents the app starts, and read or seed the server, the device
 * contacts and the public folders. The app does its work on background threads, so every wait goes
 * through waitUntil, which idles the main looper between polls so that results posted back get
 * delivered. Launcher.setUpHost must run first, and the helpers that read userId need a logged-in
 * account, as menu() gives.
 */
package com.galbedex.masteratedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Drives the app's screens as a user would, and waits for its background tasks. */
final class AppDriver {
	/**
	 * Seeded with the clock so that runs start at different numbers; incrementAndGet gives each
	 * call a new value, even across threads.
	 */
	private static final AtomicLong emails = new AtomicLong(System.nanoTime());
	/** Typed text that a query must encode: an '&' and a space. */
	static final String PASSWORD = "p&ss w0rd";

	static String newEmail() {
		return "user" + emails.incrementAndGet() + "@gmail.com";
	}

	static void waitUntil(BooleanSupplier condition) {
		// Up to 1500 polls 20 ms apart, about 30 seconds plus idling time; a condition that is
		// already true returns before any sleep.
		for (int i = 0; i < 1500; i++) {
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
		// fail throws, so callers never go on after a timeout.
		fail("the app did not get there in time");
	}

	static String toast() {
		// Returns on the first toast of any text; the caller asserts which text it is.
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	static <T extends Activity> T start(Class<T> activity) {
		// setup takes the activity through create, start and resume, so its views exist for
		// findViewById.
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
		// getNextStartedActivity removes the intent it returns, so the condition keeps it in the
		// one-slot array, since a lambda cannot assign a local.
		waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), started[0].getComponent().getClassName());
		// Building with the started intent hands its extras to the new activity, as a real start
		// would.
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	static Activity signUp(String email, String password, int membership) {
		Activity signUp = next(clickOn(start(MainActivity.class), R.id.btnSignUpClick), SignUpActivity.class);
		type(signUp, R.id.editEmail, email);
		type(signUp, R.id.editUsername, "Dora Lee");
		type(signUp, R.id.editPassword, password);
		type(signUp, R.id.editConfirmPassword, password);
		((android.widget.Spinner) signUp.findViewById(R.id.spinner)).setSelection(membership);
		// Idling lets any selection callback the spinner posted run before the click reads the
		// membership.
		shadowOf(Looper.getMainLooper()).idle();
		click(signUp, R.id.btnSignUpClick);
		// Returns without waiting, so callers use next for a success or toast for a refusal.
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

	/** The menu of a new account (Free), signed up and logged in. */
	static Activity menu() {
		// Membership 0, which the log-in test shows gets 5 total storage.
		return next(signUp(newEmail(), PASSWORD, 0), UploadSyncActivity.class);
	}

	/** From the menu, Upload (1) or Sync (2), then the content screen's button. */
	static Activity openScreen(Activity menu, int mode, int button, Class<? extends Activity> screen) {
		// Any mode other than 1 opens Sync.
		Activity contents = next(clickOn(menu, mode == 1 ? R.id.btnUpload : R.id.btnSync), ShowContentsActivity.class);
		return next(clickOn(contents, button), screen);
	}

	/** Waits until the screen's list has been loaded from the server and shows rows. */
	static ListView loadedList(Activity screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView);
		// Needs at least one row, so a screen that stays empty times out instead of passing.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		return list;
	}

	static View checkBox(ListView list, int row) {
		// Builds a fresh row view with nothing to reuse, so it reflects the adapter's data at the
		// time of the call.
		return list.getAdapter().getView(row, null, list).findViewById(R.id.check);
	}

	static String rowText(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.label)).getText().toString();
	}

	static File deviceFile(File folder, String name, byte[] bytes) throws IOException {
		File file = new File(folder, name);
		// Creates or overwrites the file; the folder must already exist, which setUpHost sees to.
		Files.write(file.toPath(), bytes);
		return file;
	}

	static File publicFolder(String type) {
		return Environment.getExternalStoragePublicDirectory(type);
	}

	static JSONObject server(String url, String query) throws JSONException {
		ArrayList<String> result = new WebserviceClass(RuntimeEnvironment.getApplication()).callWebservice(url, query);
		// The first element must be "1" or the test fails; the second is parsed as the JSON body.
		assertEquals("1", result.get(0));
		return new JSONObject(result.get(1));
	}

	/** The files of this upload type that the server holds for the logged-in account, by name. */
	static Map<String, byte[]> serverFiles(String uploadType) throws Exception {
		// userId is null until a log-in has saved it.
		String userId = RuntimeEnvironment.getApplication().getSharedPreferences("ContactSync", 0).getString("userId", null);
		JSONArray results = server(GeneralClass.FETCH_DATA_URL, "?userid=" + userId + "&type=" + uploadType).getJSONArray("results");
		Map<String, byte[]> files = new TreeMap<String, byte[]>();
		for (int i = 0; i < results.length(); i++) {
			JSONObject file = results.getJSONObject(i);
			try (InputStream in = new URL(file.getString("url")).openStream()) {
				// Keyed by name, a dot and type, so "beach" and "jpg" give "beach.jpg". put
				// returns the earlier value, so a second row with the same key fails the test.
				assertNull("sent twice", files.put(file.getString("name") + "." + file.getString("type"), in.readAllBytes()));
			}
		}
		return files;
	}

	/** Sends the files to the logged-in account as the upload screens do. */
	static void upload(String uploadType, File... files) {
		GeneralClass gen = new GeneralClass(RuntimeEnvironment.getApplication(), 0);
		for (File file : files) {
			// Each file goes with the saved user id, its path and name, and the extension
			// GeneralClass works out from the name.
			gen.doFileUpload(String.valueOf(gen.getUserId()), uploadType, file.getPath(), file.getName(), GeneralClass.getFileExt(file.getName()));
		}
	}

	static JSONArray serverContacts() throws JSONException {
		String userId = RuntimeEnvironment.getApplication().getSharedPreferences("ContactSync", 0).getString("userId", null);
		return server(GeneralClass.FETCH_CONTACTS, "?userid=" + userId).getJSONArray("contacts");
	}

	/** Adds a device contact as the contacts app would: a raw contact, then its data rows. */
	static void deviceContact(String[]... rows) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// Index 0 in ops is this raw contact, and each data row refers back to it for its id.
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
		for (String[] row : rows) {
			ContentProviderOperation.Builder data = ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0).withValue(Data.MIMETYPE, row[0]);
			// A row is the MIME type followed by key/value pairs; phone gives five items. A
			// trailing key with no value throws ArrayIndexOutOfBoundsException.
			for (int i = 1; i < row.length; i += 2) {
				data.withValue(row[i], row[i + 1]);
			}
			ops.add(data.build());
		}
		// All operations go in one batch, so each back reference resolves to the id that the first
		// insert gets.
		RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}

	/** Checks all the device contacts on the contacts Upload screen and sends them. */
	static void uploadDeviceContacts(Activity menu) {
		Activity contacts = openScreen(menu, 1, R.id.btnContacts, ContactsActivity.class);
		// Waiting for rows first means check-all sees the contacts, so at least one device contact
		// must exist.
		loadedList(contacts);
		click(contacts, R.id.btnCheckAll);
		click(contacts, R.id.btnUpload);
		// The screen finishing is the sign that the upload is done.
		waitUntil(contacts::isFinishing);
	}

	/** Ann May Lee: names, phones of every type, email, home and work address, work, note. */
	static void deviceContactWithEveryField() throws Exception {
		// Two work phones and a second address with only a street test that repeated types and
		// partial rows survive the round trip.
		deviceContact(
				new String[] {StructuredName.CONTENT_ITEM_TYPE, StructuredName.PREFIX, "Dr", StructuredName.GIVEN_NAME, "Ann",
						StructuredName.MIDDLE_NAME, "May", StructuredName.FAMILY_NAME, "Lee"},
				phone(Phone.TYPE_MOBILE, "5550101"), phone(Phone.TYPE_WORK, "5550201"), phone(Phone.TYPE_WORK, "5550202"),
				phone(Phone.TYPE_HOME, "5550301"), phone(Phone.TYPE_PAGER, "5550401"), phone(Phone.TYPE_FAX_WORK, "5550501"),
				new String[] {Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@gmail.com"},
				new String[] {StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "1 Home St", StructuredPostal.CITY, "Springfield",
						StructuredPostal.REGION, "IL", StructuredPostal.POSTCODE, "62701", StructuredPostal.COUNTRY, "USA"},
				new String[] {StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.STREET, "2 Work Ave"},
				new String[] {Organization.CONTENT_ITEM_TYPE, Organization.DATA, "Acme", Organization.TITLE, "Engineer"},
				new String[] {Note.CONTENT_ITEM_TYPE, Note.NOTE, "met at the fair"});
	}

	static String[] name(String given, String family) {
		return new String[] {StructuredName.CONTENT_ITEM_TYPE, StructuredName.GIVEN_NAME, given, StructuredName.FAMILY_NAME, family};
	}

	static String[] phone(int type, String number) {
		// Phone types are ints, so they go in as their decimal text.
		return new String[] {Phone.CONTENT_ITEM_TYPE, Phone.TYPE, String.valueOf(type), Phone.NUMBER, number};
	}
}
