/*
 * Checks the Sync screens, which list what the server holds and the device lacks, and write the
 * checked rows back. Each test seeds an account through AppDriver and removes the local copy. It
 * then opens the screen and checks the rows, the files or contacts that come back, and which rows
 * get a check box. Upload type strings pair with screens as "1" pictures, "2" videos, "3"
 * documents and "4" music.
 */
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
import static com.galbedex.masteratedata.AppDriver.upload;
import static com.galbedex.masteratedata.AppDriver.uploadDeviceContacts;
import static com.galbedex.masteratedata.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {

	@Before
	public void setUp() {
		Launcher.setUpHost();
	}

	/** A new account whose server holds these files, which then leave the device; its Sync screen. */
	private static Activity syncScreenAfterUploading(String uploadType, int button, Class<? extends Activity> screen, File file) {
		Activity menu = menu();
		upload(uploadType, file);
		// Deleting the local copy is what makes the server file appear on the Sync screen; the
		// assert fails if the file was not there.
		assertTrue(file.delete());
		return openScreen(menu, 2, button, screen);
	}

	private static void downloadsBack(String uploadType, int button, Class<? extends Activity> screen, File file, File into) throws Exception {
		// Read before the helper deletes the file, so it can be compared with what comes back.
		byte[] bytes = Files.readAllBytes(file.toPath());
		Activity sync = syncScreenAfterUploading(uploadType, button, screen, file);
		ListView list = loadedList(sync);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(file.getName(), rowText(list, 0));
		click(sync, R.id.btnCheckAll);
		click(sync, R.id.btnUpload);
		// The upload button going invisible is the sign that the download has finished.
		waitUntil(() -> sync.findViewById(R.id.btnUpload).getVisibility() == View.INVISIBLE);
		assertArrayEquals(bytes, Files.readAllBytes(new File(into, file.getName()).toPath()));
		// The restored file is on the device again, so the reloaded list no longer shows it.
		assertEquals(0, list.getAdapter().getCount());
	}

	private static File dcim(String folder) {
		return new File(publicFolder(Environment.DIRECTORY_DCIM), folder);
	}

	@Test
	public void downloadsPicturesIntoDcimPictures() throws Exception {
		File photo = deviceFile(dcim("Camera"), "beach.jpg", new byte[] {1, 2, 3});
		// A photo taken from DCIM/Camera comes back into DCIM/Pictures, not into the folder it
		// started in.
		downloadsBack("1", R.id.btnPictures, PictureActivityDownload.class, photo, dcim("Pictures"));
	}

	@Test
	public void downloadsVideosIntoDcimVideos() throws Exception {
		File clip = deviceFile(dcim("Videos"), "clip.mp4", new byte[] {4, 5, 6});
		downloadsBack("2", R.id.btnVideo, VideoActivityDownload.class, clip, dcim("Videos"));
	}

	@Test
	public void downloadsDocumentsIntoDownload() throws Exception {
		File report = deviceFile(publicFolder(Environment.DIRECTORY_DOWNLOADS), "report.pdf", "%PDF-1.4".getBytes());
		downloadsBack("3", R.id.btnDownloads, DownloadActivityDownload.class, report, publicFolder(Environment.DIRECTORY_DOWNLOADS));
	}

	@Test
	public void downloadsMusicIntoMusic() throws Exception {
		File song = deviceFile(publicFolder(Environment.DIRECTORY_MUSIC), "song.mp3", new byte[] {7, 8});
		downloadsBack("4", R.id.btnMusic, MusicActivityDownload.class, song, publicFolder(Environment.DIRECTORY_MUSIC));
	}

	@Test
	public void serverFileTheDeviceHasIsNotListed() throws Exception {
		File kept = deviceFile(dcim("Pictures"), "kept.jpg", new byte[] {1});
		File gone = deviceFile(dcim("Pictures"), "gone.jpg", new byte[] {2});
		Activity menu = menu();
		upload("1", kept, gone);
		// Only gone leaves the device, so of the two server files only gone is listed.
		assertTrue(gone.delete());
		ListView list = loadedList(openScreen(menu, 2, R.id.btnPictures, PictureActivityDownload.class));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("gone.jpg", rowText(list, 0));
	}

	private static int deviceContacts() {
		// The cursor is closed by try-with-resources. Raw contacts are counted, so two contacts
		// with the same name count twice.
		try (Cursor raw = RuntimeEnvironment.getApplication().getContentResolver().query(RawContacts.CONTENT_URI, null, null, null, null)) {
			return raw.getCount();
		}
	}

	private static void removeDeviceContacts() {
		// A null selection deletes every raw contact on the device.
		RuntimeEnvironment.getApplication().getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
	}

	/** Checks all rows on the contacts Sync screen, downloads, and waits for the reloaded list. */
	private static void downloadContacts(Activity sync, int expectedOnDevice) {
		click(sync, R.id.btnCheckAll);
		click(sync, R.id.btnUpload);
		ListView list = (ListView) sync.findViewById(R.id.listView);
		// Both must hold: the device has the expected count, and row 0 has lost its check box,
		// which shows the list was reloaded after writing.
		waitUntil(() -> deviceContacts() == expectedOnDevice && checkBox(list, 0).getVisibility() == View.GONE);
	}

	@Test
	public void downloadsContactsWithEveryField() throws Exception {
		deviceContactWithEveryField();
		deviceContact(name("Bob", "Ray"), phone(Phone.TYPE_MOBILE, "5550102"));
		Activity menu = menu();
		uploadDeviceContacts(menu);
		JSONArray uploaded = serverContacts();
		// The server copy is kept so it can be compared after the round trip.
		removeDeviceContacts();

		Activity sync = openScreen(menu, 2, R.id.btnContacts, ContactsActivityDownload.class);
		ListView list = loadedList(sync);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, checkBox(list, 0).getVisibility());
		downloadContacts(sync, 2);

		// the device's contacts, read and sent by the app for another account, carry every field back
		uploadDeviceContacts(menu());
		JSONArray restored = serverContacts();
		for (int i = 0; i < 2; i++) {
			JSONObject before = uploaded.getJSONObject(i);
			// The ids differ between the two accounts, so they are left out of the comparison.
			before.remove("contact_id");
			before.remove("user_id");
			JSONObject after = restored.getJSONObject(i);
			// Only the keys of the first upload are compared, so extra keys in the restored copy
			// are ignored.
			for (Iterator<String> keys = before.keys(); keys.hasNext();) {
				String key = keys.next();
				assertEquals(key, before.getString(key), after.getString(key));
			}
		}
	}

	@Test
	public void serverContactOnTheDeviceGetsNoCheckBoxAndIsNotWritten() throws Exception {
		deviceContact(name("Ann", "Lee"), phone(Phone.TYPE_MOBILE, "5550101"));
		deviceContact(name("Bob", "Ray"), phone(Phone.TYPE_MOBILE, "5550102"));
		Activity menu = menu();
		uploadDeviceContacts(menu);
		removeDeviceContacts();
		// Ann is added again with an extra phone row that holds no number, and she must still
		// count as on the device.
		deviceContact(name("Ann", "Lee"), phone(Phone.TYPE_MOBILE, null), phone(Phone.TYPE_MOBILE, "5550101"));

		Activity sync = openScreen(menu, 2, R.id.btnContacts, ContactsActivityDownload.class);
		ListView list = loadedList(sync);
		assertEquals(2, list.getAdapter().getCount());
		// There are two spaces between the names, as the row label shows them.
		assertEquals("Ann  Lee", rowText(list, 0));
		assertEquals(View.GONE, checkBox(list, 0).getVisibility());
		assertEquals(View.VISIBLE, checkBox(list, 1).getVisibility());
		downloadContacts(sync, 2);
		// Ann is not written again: the device ends with her and the downloaded Bob.
		assertEquals(2, deviceContacts());
	}

	@Test
	public void withNoServerContactsEachDeviceContactIsListedOnceAndNotWritten() throws Exception {
		deviceContact(name("Ann", "Lee"), phone(Phone.TYPE_MOBILE, "5550101"));
		// The new account has uploaded nothing, so the only row comes from the device contact.
		ListView list = loadedList(openScreen(menu(), 2, R.id.btnContacts, ContactsActivityDownload.class));
		assertEquals(1, list.getAdapter().getCount());
		// Without a check box the row cannot be chosen for download.
		assertEquals(View.GONE, checkBox(list, 0).getVisibility());
	}
}
