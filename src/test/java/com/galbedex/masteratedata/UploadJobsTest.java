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
import static com.galbedex.masteratedata.AppDriver.uploadDeviceContacts;
import static com.galbedex.masteratedata.AppDriver.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		uploadAll(R.id.btnVideo, VideoActivity.class);
		assertServerHolds("2", clip);
	}

	@Test
	public void uploadsDownloads() throws Exception {
		File report = deviceFile(publicFolder(Environment.DIRECTORY_DOWNLOADS), "report.pdf", "%PDF-1.4".getBytes());
		uploadAll(R.id.btnDownloads, DownloadActivity.class);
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
		deviceContact(name("Ann", "Lee"), phone(Phone.TYPE_MOBILE, "5550101"));
		deviceContact(name("Bob", "Ray"), phone(Phone.TYPE_MOBILE, "5550102"));
		deviceContact(name("Cid", "Home"), phone(Phone.TYPE_HOME, "5550103"));
		Activity contacts = openScreen(menu(), 1, R.id.btnContacts, ContactsActivity.class);
		ListView list = loadedList(contacts);
		assertEquals(2, list.getAdapter().getCount());
		click(contacts, R.id.btnCheckAll);
		click(contacts, R.id.btnUpload);
		waitUntil(contacts::isFinishing);

		JSONArray held = serverContacts();
		assertEquals(2, held.length());
		assertEquals("Ann", held.getJSONObject(0).getString("firstname"));
		assertEquals("5550102", held.getJSONObject(1).getString("mobile"));

		ListView again = loadedList(start(ContactsActivity.class));
		assertEquals(View.GONE, checkBox(again, 0).getVisibility());
		assertEquals(View.GONE, checkBox(again, 1).getVisibility());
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

		Activity again = start(MusicActivity.class);
		ListView list = loadedList(again);
		for (int row = 0; row < 2; row++) {
			boolean held = rowText(list, row).equals("first.mp3");
			assertEquals(held ? View.INVISIBLE : View.VISIBLE, checkBox(list, row).getVisibility());
		}
		click(again, R.id.btnCheckAll);
		click(again, R.id.btnUpload);
		waitUntil(() -> again.findViewById(R.id.btnUpload).getVisibility() == View.INVISIBLE);
		assertServerHolds("4", first, second);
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
