package com.galbedex.masteratedata;

import static com.galbedex.masteratedata.AppDriver.checkBox;
import static com.galbedex.masteratedata.AppDriver.click;
import static com.galbedex.masteratedata.AppDriver.deviceContact;
import static com.galbedex.masteratedata.AppDriver.deviceContactWithEveryField;
import static com.galbedex.masteratedata.AppDriver.deviceFile;
import static com.galbedex.masteratedata.AppDriver.loadedList;
import static com.galbedex.masteratedata.AppDriver.menu;
import static com.galbedex.masteratedata.AppDriver.name;
import static com.galbedex.masteratedata.AppDriver.openScreen;
import static com.galbedex.masteratedata.AppDriver.phone;
import static com.galbedex.masteratedata.AppDriver.publicFolder;
import static com.galbedex.masteratedata.AppDriver.rowText;
import static com.galbedex.masteratedata.AppDriver.serverContacts;
import static com.galbedex.masteratedata.AppDriver.serverFiles;
import static com.galbedex.masteratedata.AppDriver.start;
import static com.galbedex.masteratedata.AppDriver.toast;
import static com.galbedex.masteratedata.AppDriver.upload;
import static com.galbedex.masteratedata.AppDriver.uploadDeviceContacts;
import static com.galbedex.masteratedata.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {

	@Before
	public void setUp() {
		Launcher.setUpHost();
	}

	/** Opens the upload screen, checks all, uploads, and waits until nothing is left to send. */
	private static Activity uploadAll(int button, Class<? extends Activity> screen) {
		Activity activity = openScreen(menu(), 1, button, screen);
		loadedList(activity);
		click(activity, R.id.btnCheckAll);
		click(activity, R.id.btnUpload);
		waitUntil(() -> activity.findViewById(R.id.btnUpload).getVisibility() == View.INVISIBLE);
		return activity;
	}

	private static void assertServerHolds(String uploadType, File... files) throws Exception {
		Map<String, byte[]> held = serverFiles(uploadType);
		for (File file : files) {
			assertArrayEquals(file.getName(), Files.readAllBytes(file.toPath()), held.get(file.getName()));
		}
		assertEquals(files.length, held.size());
	}

	@Test
	public void uploadsPictures() throws Exception {
		File beach = deviceFile(publicFolder(Environment.DIRECTORY_PICTURES), "beach.jpg", new byte[20 * 1024]);
		File camera = deviceFile(new File(publicFolder(Environment.DIRECTORY_DCIM), "Camera"), "cam.png", new byte[] {4, 5});
		Activity pictures = uploadAll(R.id.btnPictures, PictureActivity.class);
		assertServerHolds("1", beach, camera);
		assertTrue(Double.parseDouble(pictures.getSharedPreferences("ContactSync", 0).getString("usedStorage", null)) > 0);
	}

	@Test
	public void uploadsVideos() throws Exception {
		File clip = deviceFile(new File(publicFolder(Environment.DIRECTORY_DCIM), "Videos"), "clip.mp4", new byte[] {6, 7, 8});
		// a folder that only the media store lists
		publicFolder(Environment.DIRECTORY_MOVIES).mkdirs();
		File trip = deviceFile(publicFolder(Environment.DIRECTORY_MOVIES), "trip.3gp", new byte[] {5});
		uploadAll(R.id.btnVideo, VideoActivity.class);
		assertServerHolds("2", clip, trip);
	}

	@Test
	public void uploadsDownloads() throws Exception {
		File report = deviceFile(publicFolder(Environment.DIRECTORY_DOWNLOADS), "report.pdf", "%PDF-1.4".getBytes());
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY); // a decimal comma
		try {
			uploadAll(R.id.btnDownloads, DownloadActivity.class);
		} finally {
			Locale.setDefault(locale);
		}
		assertServerHolds("3", report);
	}

	@Test
	public void uploadsMusic() throws Exception {
		File song = deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "song.mp3", new byte[] {9, 9, 9, 9});
		uploadAll(R.id.btnMusic, MusicActivity.class);
		assertServerHolds("4", song);
	}

	@Test
	public void uploadsContactsThatHaveAMobile() throws Exception {
		deviceContact(name("Ann", "Lee"), phone(Phone.TYPE_MOBILE, "5550101"), phone(Phone.TYPE_WORK, "5550201"),
				phone(Phone.TYPE_WORK, "5550202"), phone(Phone.TYPE_WORK, "5550203"),
				new String[] {Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@gmail.com"}, new String[] {Email.CONTENT_ITEM_TYPE, Email.DATA, "ann@yahoo.com"});
		deviceContact(name("Bob", "Ray"), phone(Phone.TYPE_MOBILE, "5550102"), phone(Phone.TYPE_WORK, "5550204"),
				new String[] {Email.CONTENT_ITEM_TYPE, Email.DATA, "bob@gmail.com"});
		deviceContact(name("Cid", "Home"), phone(Phone.TYPE_HOME, "5550103"));
		GeneralClass.DEBUG = 0; // debug logging off, as in a release
		try {
			Activity contacts = openScreen(menu(), 1, R.id.btnContacts, ContactsActivity.class);
			ListView list = loadedList(contacts);
			assertEquals(2, list.getAdapter().getCount());
			click(contacts, R.id.btnCheckAll);
			click(contacts, R.id.btnUpload);
			waitUntil(contacts::isFinishing);

			JSONArray held = serverContacts();
			assertEquals(2, held.length());
			assertEquals("Ann", held.getJSONObject(0).getString("firstname"));
			JSONObject bob = held.getJSONObject(1);
			assertEquals("5550102", bob.getString("mobile"));
			assertEquals("5550204", bob.getString("work_tele_1"));
			assertEquals("bob@gmail.com", bob.getString("email"));

			Activity again = start(ContactsActivity.class);
			ListView shown = loadedList(again);
			assertEquals(View.GONE, checkBox(shown, 0).getVisibility());
			assertEquals(View.GONE, checkBox(shown, 1).getVisibility());
			click(again, R.id.btnCheckAll);
			click(again, R.id.btnUpload);
			waitUntil(again::isFinishing);
			assertEquals(2, serverContacts().length());
		} finally {
			GeneralClass.DEBUG = 1;
		}
	}

	@Test
	public void contactScreensOfflineSaySoAndTheirButtonsDoNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		for (Class<? extends Activity> screen : List.of(ContactsActivity.class, ContactsActivityDownload.class)) {
			Activity activity = start(screen);
			assertEquals(GeneralClass.INTERNET_NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
			click(activity, R.id.btnCheckAll);
			click(activity, R.id.btnUpload);
			assertFalse(activity.isFinishing());
		}
	}

	@Test
	public void unreadableServerListIsShownAsAnErrorAndOffersNothing() throws Exception {
		deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "song.mp3", new byte[] {1});
		deviceFile(publicFolder(Environment.DIRECTORY_DOWNLOADS), "report.pdf", new byte[] {2});
		menu();
		String fetch = GeneralClass.FETCH_DATA_URL, fetchContacts = GeneralClass.FETCH_CONTACTS;
		GeneralClass.FETCH_DATA_URL = fetch.replace("fetch_data.php", "missing.php");
		GeneralClass.FETCH_CONTACTS = fetch.replace("fetch_data.php", "missing.php");
		try {
			for (Class<? extends Activity> screen : List.of(MusicActivity.class, DownloadActivity.class, PictureActivityDownload.class,
					VideoActivityDownload.class, ContactsActivity.class, ContactsActivityDownload.class)) {
				ShadowToast.reset();
				Activity activity = start(screen);
				assertEquals(screen.getName(), GeneralClass.SERVER_ERROR, toast());
				assertNull(((ListView) activity.findViewById(R.id.listView)).getAdapter());
			}
		} finally {
			GeneralClass.FETCH_DATA_URL = fetch;
			GeneralClass.FETCH_CONTACTS = fetchContacts;
		}
	}

	@Test
	public void contactsUploadThatFailsIsReportedAndTheScreenStays() throws Exception {
		deviceContact(name("Ann", "Lee"), phone(Phone.TYPE_MOBILE, "5550101"));
		Activity contacts = openScreen(menu(), 1, R.id.btnContacts, ContactsActivity.class);
		loadedList(contacts);
		click(contacts, R.id.btnCheckAll);
		String upload = GeneralClass.UPLOAD_CONTACTS;
		GeneralClass.UPLOAD_CONTACTS = "http://127.0.0.1:1/upload_contacts.php"; // nothing listens there
		try {
			click(contacts, R.id.btnUpload);
			assertEquals(GeneralClass.SERVER_ERROR, toast());
			assertFalse(contacts.isFinishing());
		} finally {
			GeneralClass.UPLOAD_CONTACTS = upload;
		}
	}

	@Test
	public void selectionOverTheStorageLeftSendsNothing() throws Exception {
		deviceFile(new File(publicFolder(Environment.DIRECTORY_DCIM), "Pictures"), "huge.jpg", new byte[6 * 1024 * 1024]);
		Activity pictures = openScreen(menu(), 1, R.id.btnPictures, PictureActivity.class);
		loadedList(pictures);
		click(pictures, R.id.btnCheckAll);
		click(pictures, R.id.btnUpload);
		assertEquals(GeneralClass.FILE_UPLOADING_LIMIT_EXCEEDS, toast());
		assertTrue(serverFiles("1").isEmpty());
	}

	@Test
	public void fileTheServerHoldsHasNoCheckBoxAndIsNotSentAgain() throws Exception {
		File first = deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "first.mp3", new byte[] {1});
		uploadAll(R.id.btnMusic, MusicActivity.class);
		File second = deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "second.mp3", new byte[] {2});
		File third = deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "third.mp3", new byte[] {3});

		Activity again = start(MusicActivity.class);
		ListView list = loadedList(again);
		for (int row = 0; row < 3; row++) {
			boolean held = rowText(list, row).equals("first.mp3");
			assertEquals(held ? View.INVISIBLE : View.VISIBLE, checkBox(list, row).getVisibility());
		}
		// second alone, then third alone: the second, now held, is not sent with the third
		for (File file : new File[] {second, third}) {
			int row = rowText(list, 1).equals(file.getName()) ? 1 : rowText(list, 2).equals(file.getName()) ? 2 : 0;
			((CheckBox) checkBox(list, row)).setChecked(true);
			click(again, R.id.btnUpload);
			waitUntil(() -> checkBox(list, row).getVisibility() == View.INVISIBLE);
		}
		assertServerHolds("4", first, second, third);
	}

	@Test
	public void recycledRowShowsTheCheckBoxOfItsOwnFile() throws Exception {
		File dcim = publicFolder(Environment.DIRECTORY_DCIM);
		Object[][] screens = {{R.id.btnPictures, PictureActivity.class, "1", new File(dcim, "Pictures"), ".jpg"},
				{R.id.btnVideo, VideoActivity.class, "2", new File(dcim, "Videos"), ".mp4"},
				{R.id.btnDownloads, DownloadActivity.class, "3", publicFolder(Environment.DIRECTORY_DOWNLOADS), ".pdf"}};
		for (Object[] screen : screens) {
			File held = deviceFile((File) screen[3], "held" + screen[4], new byte[] {1});
			deviceFile((File) screen[3], "new" + screen[4], new byte[] {2});
			Activity menu = menu();
			upload((String) screen[2], held);
			@SuppressWarnings("unchecked")
			ListView list = loadedList(openScreen(menu, 1, (Integer) screen[0], (Class<? extends Activity>) screen[1]));
			int heldRow = rowText(list, 0).equals(held.getName()) ? 0 : 1;
			View recycled = list.getAdapter().getView(1 - heldRow, list.getAdapter().getView(heldRow, null, list), list);
			assertEquals(screen[1].toString(), View.VISIBLE, recycled.findViewById(R.id.check).getVisibility());
		}
	}

	@Test
	public void uploadTheServerDoesNotTakeIsReported() throws Exception {
		deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "song.mp3", new byte[] {1});
		Activity music = openScreen(menu(), 1, R.id.btnMusic, MusicActivity.class);
		loadedList(music);
		click(music, R.id.btnCheckAll);
		String upload = GeneralClass.UPLOAD_URL;
		GeneralClass.UPLOAD_URL = upload.replace("upload.php", "missing.php");
		try {
			click(music, R.id.btnUpload);
			assertEquals(GeneralClass.UPLOAD_FAILED, toast());
		} finally {
			GeneralClass.UPLOAD_URL = upload;
		}
	}

	@Test
	public void uploadThatFailsKeepsTheDevicesFile() throws Exception {
		File notes = deviceFile(publicFolder(Environment.DIRECTORY_DOWNLOADS), "notes", new byte[] {1});
		menu();
		upload("3", notes); // a name with no extension is refused before sending
		assertTrue(notes.exists());
		assertTrue(serverFiles("3").isEmpty());
	}

	@Test
	public void everyFieldOfADeviceContactReachesTheServer() throws Exception {
		deviceContactWithEveryField();
		uploadDeviceContacts(menu());

		JSONObject held = serverContacts().getJSONObject(0);
		String[][] expected = {{"title", "Dr"}, {"firstname", "Ann"}, {"middlename", "May"}, {"lastname", "Lee"},
				{"organization", "Acme"}, {"job_title", "Engineer"}, {"email", "ann@gmail.com"}, {"work_tele_1", "5550201"},
				{"work_tele_2", "5550202"}, {"home_tele_1", "5550301"}, {"home_tele_2", ""}, {"mobile", "5550101"},
				{"pager", "5550401"}, {"fax", "5550501"}, {"home_address", "1 Home St"}, {"city", "Springfield"},
				{"state", "IL"}, {"zip", "62701"}, {"country", "USA"}, {"work_address", "2 Work Ave"}, {"note", "met at the fair"}};
		for (String[] field : expected) {
			assertEquals(field[0], field[1], held.getString(field[0]));
		}
	}
}
