/*
 * Presents a menu of content categories and opens a screen for each one, choosing between two
 * activity classes per category from the integer contentType extra. An inner AsyncTask calls a web
 * service and, depending on a numeric request type, either merges the returned contacts into the
 * device address book or downloads the listed files not yet present locally. Contact syncing runs
 * readContacts to build a parallel-list snapshot of device contacts in the shared m_contacts
 * field. It then merges each server record with its device match by mobile number and calls
 * deleteContact and writeContacts to replace the device entry. When the task finishes it either
 * opens UploadSyncActivity or shows the failure text as a toast.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the button wiring in onCreate and Handler, plus the contacts helpers that LongOperation
 * calls from its worker thread; those helpers go straight to the ContentResolver, so they can run
 * off the main thread.
 */
public class ShowContentsActivity extends Activity {
	/**
	 * The activity itself, kept as a Context for intents, toasts, the progress dialog and the
	 * helper objects below.
	 */
	Context con;
	/**
	 * Handler compares the clicked view against these by reference, so each must be assigned in
	 * onCreate before any click can arrive.
	 */
	Button btnMusic, btnContacts, btnDocuments, btnDownloads, btnPictures, btnVideos, btnLogout, btnBackClick;
	/**
	 * Created in onCreate; LongOperation uses it to list local pictures, videos, downloads or
	 * music and to download missing files.
	 */
	GeneralClass gen;
	/**
	 * Read once from the launching intent; the value 1 selects the first activity of each pair in
	 * Handler, and any other value selects the Download-named one.
	 */
	int content_type;
	/**
	 * Snapshot of the device address book as parallel lists, replaced by each readContacts call
	 * and read by LongOperation right after; the same index in id and in the field lists refers to
	 * one device contact.
	 */
	MobileContacts m_contacts;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_contents);
		
		con = this;
		gen = new GeneralClass(con, Context.MODE_PRIVATE);
		
		// The intent must carry extras, since the bundle is used below without a null check.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// An absent contentType key yields 0, which Handler treats like every other value except
		// 1.
		content_type = extras.getInt("contentType");
		
		
		// UI Initialization
		btnMusic = (Button) findViewById(R.id.btnMusic);
		btnContacts = (Button) findViewById(R.id.btnContacts);
		btnDocuments = (Button) findViewById(R.id.btnDocuments);
		btnDownloads = (Button) findViewById(R.id.btnDownloads);
		btnPictures = (Button) findViewById(R.id.btnPictures);
		btnVideos = (Button) findViewById(R.id.btnVideo);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnBackClick = (Button) findViewById(R.id.btnBackClick);
		
		// One listener instance serves all eight buttons and tells them apart by identity in
		// onClick.
		Handler handle = new Handler();
		
		btnMusic.setOnClickListener(handle);
		btnContacts.setOnClickListener(handle);
		btnDocuments.setOnClickListener(handle);
		btnDownloads.setOnClickListener(handle);
		btnPictures.setOnClickListener(handle);
		btnVideos.setOnClickListener(handle);
		btnLogout.setOnClickListener(handle);
		btnBackClick.setOnClickListener(handle);
	}
	
	/**
	 * Dispatches clicks by comparing the view reference with the button fields; a view that
	 * matches none of the branches starts nothing.
	 */
	class Handler implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if(v == btnMusic) {
				// Each category branch follows the same pattern: content_type 1 opens the plain
				// class, anything else the matching Download class, and this activity stays on the
				// back stack beneath it.
				if(content_type == 1) {
					Intent in = new Intent(con, MusicActivity.class);
					startActivity(in);
				}
				else {
					Intent in = new Intent(con, MusicActivityDownload.class);
					startActivity(in);
				}
			} else if(v == btnContacts) {
				if(content_type == 1) {
					Intent in = new Intent(con, ContactsActivity.class);
					startActivity(in);
				}
				else {
					Intent in = new Intent(con, ContactsActivityDownload.class);
					startActivity(in);
				}
			} else if(v == btnDocuments) {
			} else if(v == btnDownloads) {
				if(content_type == 1) {
					Intent in = new Intent(con, DownloadActivity.class);
					startActivity(in);
				}
				else {
					Intent in = new Intent(con, DownloadActivityDownload.class);
					startActivity(in);
				}
			} else if(v == btnPictures) {
				if(content_type == 1) {
					Intent in = new Intent(con, PictureActivity.class);
					startActivity(in);
				}
				else {
					Intent in = new Intent(con, PictureActivityDownload.class);
					startActivity(in);
				}
			} else if(v == btnVideos) {
				if(content_type == 1) {
					Intent in = new Intent(con, VideoActivity.class);
					startActivity(in);
				}
				else {
					Intent in = new Intent(con, VideoActivityDownload.class);
					startActivity(in);
				}
			} else if(v == btnLogout) {
				Intent in = new Intent(con, MainActivity.class);
				startActivity(in);
				finish();
			}
			else if(v == btnBackClick) {
				finish();
			}
		}
		
	}
	
	/**
	 * Background job driven by three string params: params[0] goes to the web service call,
	 * params[1] is the local path for downloads, and params[2] is the numeric request type (5 for
	 * contacts, 1 to 4 for media lists). outputString carries the result to onPostExecute, where
	 * the literal Successful opens the sync screen and any other text is shown as a toast.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		/**
		 * Built with the activity context when the task object is created; it is shown in
		 * onPreExecute and dismissed in onPostExecute, both of which run on the main thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(con);
		/**
		 * Stays empty when the response is flagged as successful but cannot be parsed, and
		 * onPostExecute then shows an empty toast.
		 */
		String outputString = "";

		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			// Touches outside the dialog do not dismiss it, so the spinner stays up until the task
			// completes.
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			WebserviceClass webClass = new WebserviceClass(con);
			ArrayList<String> result;
			
			// Indices 1 and 2 are read without a length check, so callers must pass at least three
			// params; request_type must be numeric text because Integer.parseInt is applied to it.
			String request_type = params[2];
			String path = params[1];
			// Request type 5 uses the contacts endpoint and every other type the general data
			// endpoint; in both cases element 0 of the returned list is a flag and element 1 is
			// used below both as a message and as the JSON body.
			if(Integer.parseInt(request_type) == 5) {
				result = webClass.callWebservice(
						GeneralClass.FETCH_CONTACTS, params[0]);
			}
			else {
				result = webClass.callWebservice(
						GeneralClass.FETCH_DATA_URL, params[0]);
			}
			
			// A flag other than "1" stores element 1 as the message to show, but parsing still
			// runs on it: if that text is not JSON, the JSONException is caught and the message
			// survives to the toast, and if it is JSON, the status handling below overwrites it.
			String resultVal = result.get(0);
			if (resultVal.equals("1")) {
				// Success.. proceed further
			} else {
				outputString = result.get(1);

			}
			
			try {
				// The response must hold status as a string, statusValue as a numeric string, and
				// a contacts or results array; a statusValue sent as a JSON number makes the
				// String cast throw ClassCastException, which the catch below absorbs.
				JSONObject jsonResponse = new JSONObject(result.get(1));
				String status = (String) jsonResponse.get("status");
				int status_value = Integer.parseInt((String) jsonResponse.get("statusValue"));
				// Only statusValue 1 proceeds to sync or download; any other value shows the
				// server's status text instead.
				if (status_value == 1) {
					if(Integer.parseInt(request_type) == 5) {
						// One list per field, filled in step so that index j in every list belongs
						// to the j-th contact of the response.
						ArrayList<String> contact_id = new ArrayList<String>();
						ArrayList<String> title = new ArrayList<String>();
						ArrayList<String> userid = new ArrayList<String>();
						ArrayList<String> firstname = new ArrayList<String>();
						ArrayList<String> middlename = new ArrayList<String>();
						ArrayList<String> lastname = new ArrayList<String>();
						ArrayList<String> organization = new ArrayList<String>();
						ArrayList<String> jobtitle = new ArrayList<String>();
						ArrayList<String> email = new ArrayList<String>();
						ArrayList<String> worktele1 = new ArrayList<String>();
						ArrayList<String> worktele2 = new ArrayList<String>();
						ArrayList<String> hometele1 = new ArrayList<String>();
						ArrayList<String> hometele2 = new ArrayList<String>();
						ArrayList<String> mobile = new ArrayList<String>();
						ArrayList<String> pager = new ArrayList<String>();
						ArrayList<String> fax = new ArrayList<String>();
						ArrayList<String> homeaddress = new ArrayList<String>();
						ArrayList<String> city = new ArrayList<String>();
						ArrayList<String> state = new ArrayList<String>();
						ArrayList<String> zip = new ArrayList<String>();
						ArrayList<String> country = new ArrayList<String>();
						ArrayList<String> workaddress = new ArrayList<String>();
						ArrayList<String> note = new ArrayList<String>();
						
						JSONArray json = jsonResponse.getJSONArray("contacts");
						for(int j = 0; j < json.length(); j++) {
							JSONObject j1 = json.getJSONObject(j);
							
							// get throws JSONException when a key is absent, and the cast throws
							// ClassCastException for non-string values such as JSON null, so every
							// contact must carry all twenty-three keys as strings; one bad entry
							// ends the task here, before any contact has been written.
							String result_contact_id = (String) j1.get("contact_id");
							String result_title = (String) j1.get("title");
							String result_userid = (String) j1.get("user_id");
							String result_firstname = (String) j1.get("firstname");
							String result_middlename = (String) j1.get("middlename");
							String result_lastname = (String) j1.get("lastname");
							String result_organization = (String) j1.get("organization");
							String result_jobtitle = (String) j1.get("job_title");
							String result_email = (String) j1.get("email");
							String result_worktele1 = (String) j1.get("work_tele_1");
							String result_worktele2 = (String) j1.get("work_tele_2");
							String result_hometele1 = (String) j1.get("home_tele_1");
							String result_hometele2 = (String) j1.get("home_tele_2");
							String result_mobile = (String) j1.get("mobile");
							String result_pager = (String) j1.get("pager");
							String result_fax = (String) j1.get("fax");
							String result_homeaddress = (String) j1.get("home_address");
							String result_city = (String) j1.get("city");
							String result_state = (String) j1.get("state");
							String result_zip = (String) j1.get("zip");
							String result_country = (String) j1.get("country");
							String result_workaddress = (String) j1.get("work_address");
							String result_note = (String) j1.get("note");
							
							contact_id.add(result_contact_id);
							title.add(result_title);
							userid.add(result_userid);
							firstname.add(result_firstname);
							middlename.add(result_middlename);
							lastname.add(result_lastname);
							organization.add(result_organization);
							jobtitle.add(result_jobtitle);
							email.add(result_email);
							worktele1.add(result_worktele1);
							worktele2.add(result_worktele2);
							hometele1.add(result_hometele1);
							hometele2.add(result_hometele2);
							mobile.add(result_mobile);
							pager.add(result_pager);
							fax.add(result_fax);
							homeaddress.add(result_homeaddress);
							city.add(result_city);
							state.add(result_state);
							zip.add(result_zip);
							country.add(result_country);
							workaddress.add(result_workaddress);
							note.add(result_note);
						}
						
						String id, tempMobile;
						int index;
						
						// Server contacts are handled one at a time in response order, and each
						// pass re-reads the device, so two server entries with the same mobile
						// number end up merged into a single device contact: the first is written
						// as new and the second matches it.
						for(int i = 0; i < mobile.size(); i++) {
							// check for the contact
							id = isNewContact(mobile.get(i));
							
							// check the mobile number
							readContacts(id);
							// readContacts rebuilds m_contacts from the whole device address book
							// on every pass, so each server contact costs a full device scan.
							tempMobile = mobile.get(i);
							ContactListClass list;
							// The match is exact string equality against the first non-null mobile
							// number of each device contact, so a difference in spacing or country
							// prefix makes the same person look new and a second contact is
							// written.
							if(m_contacts.mobile.contains(tempMobile)) {
								// Delete the contact and its various data from all the database tables
								index = m_contacts.mobile.indexOf(tempMobile);
								// Getting the User data from mobile contacts
								String mobile_id = m_contacts.id.get(index);
								
								
								// Storing the data into string objects.
								String mobile_title = m_contacts.title.get(index);
								// Merge rule for every field: the device value wins and the server
								// value only fills blanks. For example, device job title Engineer
								// with server Manager keeps Engineer, while an empty device email
								// with a server email set takes the server one.
								if(mobile_title.length() == 0)
									mobile_title = title.get(i);
								String mobile_firstname = m_contacts.firstname.get(index);
								if(mobile_firstname.length() == 0)
									mobile_firstname = firstname.get(i);
								String mobile_middlename = m_contacts.middlename.get(index);
								if(mobile_middlename.length() == 0)
									mobile_middlename = middlename.get(i);
								String mobile_lastname = m_contacts.lastname.get(index);
								if(mobile_lastname.length() == 0)
									mobile_lastname = lastname.get(i);
								String mobile_organization = m_contacts.organization.get(index);
								if(mobile_organization.length() == 0)
									mobile_organization = organization.get(i);
								String mobile_jobtitle = m_contacts.job_title.get(index);
								if(mobile_jobtitle.length() == 0)
									mobile_jobtitle = jobtitle.get(i);
								String mobile_email = m_contacts.email.get(index);
								if(mobile_email.length() == 0)
									mobile_email = email.get(i);
								String mobile_worktele1 = m_contacts.work_tele_1.get(index);
								if(mobile_worktele1.length() == 0)
									mobile_worktele1 = worktele1.get(i);
								String mobile_worktele2 = m_contacts.work_tele_2.get(index);
								if(mobile_worktele2.length() == 0)
									mobile_worktele2 = worktele2.get(i);
								String mobile_hometele1 = m_contacts.home_tele_1.get(index);
								if(mobile_hometele1.length() == 0)
									mobile_hometele1 = hometele1.get(i);
								String mobile_hometele2 = m_contacts.home_tele_2.get(index);
								if(mobile_hometele2.length() == 0)
									mobile_hometele2 = hometele2.get(i);
								// index was found by tempMobile, so this value equals the server's
								// mobile number either way.
								String mobile_mobile = m_contacts.mobile.get(index);
								if(mobile_mobile.length() == 0)
									mobile_mobile = mobile.get(i);
								String mobile_pager = m_contacts.pager.get(index);
								if(mobile_pager.length() == 0)
									mobile_pager = pager.get(i);
								String mobile_fax = m_contacts.fax.get(index);
								if(mobile_fax.length() == 0)
									mobile_fax = fax.get(i);
								String mobile_homeaddress = m_contacts.home_address.get(index);
								if(mobile_homeaddress.length() == 0)
									mobile_homeaddress = homeaddress.get(i);
								String mobile_city = m_contacts.city.get(index);
								if(mobile_city.length() == 0)
									mobile_city = city.get(i);
								String mobile_state = m_contacts.state.get(index);
								if(mobile_state.length() == 0)
									mobile_state = state.get(i);
								String mobile_zip = m_contacts.zip.get(index);
								if(mobile_zip.length() == 0)
									mobile_zip = zip.get(i);
								String mobile_country = m_contacts.country.get(index);
								if(mobile_country.length() == 0)
									mobile_country = country.get(i);
								String mobile_workaddress = m_contacts.work_address.get(index);
								if(mobile_workaddress.length() == 0)
									mobile_workaddress = workaddress.get(i);
								String mobile_note = m_contacts.note.get(index);
								if(mobile_note.length() == 0)
									mobile_note = note.get(i);
								
								// Delete the contact from the device
								try {
									// The old contact is removed and a fresh raw contact is
									// inserted, so the merged result gets a new contact id and any
									// account it belonged to is not carried over. After a failed
									// delete the old contact stays and no merged copy is written.
									deleteContact(mobile_id);
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
								
								// Write the updated contact back to the device
								list = new ContactListClass(mobile_title, mobile_firstname, 
										mobile_middlename, mobile_lastname, mobile_organization, mobile_jobtitle,
										mobile_email, mobile_worktele1, mobile_worktele2, mobile_hometele1, 
										mobile_hometele2, mobile_mobile, mobile_pager, mobile_fax, 
										mobile_homeaddress, mobile_city, mobile_state, mobile_zip, 
										mobile_country, mobile_workaddress,mobile_note);
								// The merged record is inserted as a new local contact, and the
								// next pass re-reads the device, so it sees this insert.
								writeContacts(list);
							}
							else {
								// No device contact holds this mobile number, so the server record
								// is written as it came; writeContacts turns its empty fields into
								// absent values.
								list = new ContactListClass(title.get(i), firstname.get(i), 
										middlename.get(i), lastname.get(i), organization.get(i), jobtitle.get(i),
										email.get(i), worktele1.get(i), worktele2.get(i), hometele1.get(i), 
										hometele2.get(i), mobile.get(i), pager.get(i), fax.get(i), 
										homeaddress.get(i), city.get(i), state.get(i), zip.get(i), 
										country.get(i), workaddress.get(i),note.get(i));
								writeContacts(list);
							}
						}
					}
					else {
						// Storing in 4 lists
						ArrayList<String> id = new ArrayList<String>();
						// Parallel lists filled in step: index i in each one describes the i-th
						// result.
						ArrayList<String> type = new ArrayList<String>();
						ArrayList<String> file_name = new ArrayList<String>();
						ArrayList<String> url = new ArrayList<String>();
		
						// Each result needs string id, type, name and url keys; a missing or
						// non-string one ends processing through the catch below before any file
						// is downloaded.
						JSONArray json = jsonResponse.getJSONArray("results");
						for(int i = 0; i < json.length(); i++) {
							JSONObject j = json.getJSONObject(i);
							
							String result_id = (String) j.get("id");
							String result_type = (String) j.get("type");
							String result_name = (String) j.get("name");
							String result_url = (String) j.get("url");
							
							id.add(result_id);
							type.add(result_type);
							// Names are compared as name.type, so name photo with type jpg becomes
							// photo.jpg; ArrayList.contains uses String.equals, so photo.JPG on
							// the device does not count as present.
							String fileName = result_name + "." + result_type;
							file_name.add(fileName);
							url.add(result_url);
						}
						
						// Request types 1 to 4 select pictures, videos, downloads or music from
						// gen; only the names of those local items are used below.
						ArrayList<Model> tempResults = null;
						ArrayList<String> tempResultsName = new ArrayList<String>();
						if(request_type.equals("1"))
							tempResults = gen.getPictures();
						else if(request_type.equals("2"))
							tempResults = gen.getVideos();
						else if(request_type.equals("3"))
							tempResults = gen.getDownloads();
						else if(request_type.equals("4"))
							tempResults = gen.getMusics();
						// Collects just the names, so the membership test below works on plain
						// strings.
						if(tempResults.size() > 0) {
							for(int i1 = 0; i1 < tempResults.size(); i1++) {
								String currentName = tempResults.get(i1).getName();
								tempResultsName.add(currentName);
							}
						}
						// gen.downloadContents is called in sequence on this worker thread for
						// each missing file, with params[1] passed as the target path, and the
						// dialog stays up until the loop ends.
						for(int i1 = 0; i1 < file_name.size(); i1++) {
							String fileName = file_name.get(i1);
							String result_url = url.get(i1);
							
							// A file is downloaded only when it is missing from the local list.
							// For example, local ["a.jpg"] and server a.jpg, b.jpg download only
							// b.jpg.
							if(!tempResultsName.contains(fileName)) {
								gen.downloadContents(result_url, fileName, path);
							}
						}
					}
					// Set only after the chosen branch completes without an exception; an
					// exception raised partway leaves outputString at its earlier value, either
					// empty or the error message.
					outputString = "Successful";
				} else {
					// The server's status text becomes the toast message.
					outputString = status;
				}
				// Reached only when parsing got this far, since the catch skips it.
				Log.i("status", status);
			} catch (JSONException | ClassCastException e) {
				e.printStackTrace();
			}
			
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			// Compared with the exact literal set in doInBackground; any other value, including an
			// empty string, goes to the toast.
			if (outputString.equals("Successful")) {
				Intent in = new Intent(
						con, UploadSyncActivity.class);
				startActivity(in);
			} else {
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
			}
		}

	}
	
	/**
	 * Inserts one new raw contact plus one data row per field in a single batch. Empty strings
	 * become null so the provider stores no value, and readContacts turns null back into "",
	 * which keeps the round trip stable.
	 */
	public void writeContacts(ContactListClass list) {
		// Every data row refers to the raw contact insert by its position in this list, so that
		// insert must stay first.
		ArrayList<ContentProviderOperation> ops =
		        new ArrayList<ContentProviderOperation>();

		// Object for refferencing Data.CONTENT_URI
		int rawContactInsertIndex = ops.size();

		// RawContact.CONTENT_URI is URI for creating new contact
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
		        .withValue(RawContacts.ACCOUNT_TYPE, null)
		        .withValue(RawContacts.ACCOUNT_NAME, null)
		        .build());
		// Each of these holds one field with "" mapped to null; the list getters must not return
		// null, since equals is called on every result.
		String first_name, middle_name, last_name, prefix, company, job_title, email,
		work_tele_1, work_tele_2, home_tele_1, home_tele_2, mobile, pager, fax, 
		home_address, city, state, zip, country, work_address, note;
		
		if(list.getFirstName().equals(""))
			first_name = null;
		else
			first_name = list.getFirstName();
		if(list.getMiddleName().equals(""))
			middle_name = null;
		else
			middle_name = list.getMiddleName();
		if(list.getLastName().equals(""))
			last_name = null;
		else
			last_name = list.getLastName();
		if(list.getTitle().equals(""))
			prefix = null;
		else
			prefix = list.getTitle();
		
		// Mimetype will be name
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        // rawContactInsertIndex == 0 will be refference to RawContact.CONTENT_URI
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		        // storing the first name
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
		                first_name)
		                // storing the middle name
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME,
		        		middle_name)
   		                // storing the last name
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
		        		last_name)
		        // storing the prefix
		        .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, 
		        		prefix)
		        .build());
		
		if(list.getCompany().equals(""))
			company = null;
		else
			company = list.getCompany();
		if(list.getJobTitle().equals(""))
			job_title = null;
		else
			job_title = list.getJobTitle();
		
		// Company and job title share one organization row marked as work; readContacts reads the
		// first organization row of a contact back into organization and job_title.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, company)
		        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
		                   ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
		        .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, job_title)
		        .withValue(ContactsContract.CommonDataKinds.Organization.TYPE,
		                   ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
		        .build());
		
		if(list.getEmail().equals(""))
			email = null;
		else
			email = list.getEmail();
		
		// Email goes into DATA1, the same column readContacts reads through Email.DATA, and is
		// typed as work.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		       .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
		       .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
		       .withValue(ContactsContract.CommonDataKinds.Email.DATA1, email)
		       .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
		                  ContactsContract.CommonDataKinds.Email.TYPE_WORK)
		       .build());
		
		if(list.getWorkTel_1().equals(""))
			work_tele_1 = null;
		else
			work_tele_1 = list.getWorkTel_1();
		
		// Both work numbers get TYPE_WORK; readContacts tells them apart only by cursor order,
		// filling work_tele_1 from the first row and work_tele_2 from the second.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, work_tele_1)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                   ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
		        .build());
		
		if(list.getWorkTel_2().equals(""))
			work_tele_2 = null;
		else
			work_tele_2 = list.getWorkTel_2();
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, work_tele_2)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                   ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
		        .build());
		
		if(list.getHomeTel_1().equals(""))
			home_tele_1 = null;
		else
			home_tele_1 = list.getHomeTel_1();
		
		// Home numbers follow the same two-row pattern as the work numbers, with TYPE_HOME.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, home_tele_1)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                   ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
		        .build());
		
		if(list.getHomeTel_2().equals(""))
			home_tele_2 = null;
		else
			home_tele_2 = list.getHomeTel_2();
		
		
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, home_tele_2)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                   ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
		        .build());
	
		if(list.getMobile().equals(""))
			mobile = null;
		else
			mobile = list.getMobile();
		
		// Written with the mobile type, which isNewContact and readContacts filter on when
		// matching contacts later.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                   ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
		        .build());
		
		if(list.getPager().equals(""))
			pager = null;
		else
			pager = list.getPager();
		
		// Typed TYPE_PAGER, the type readContacts queries to find the pager again.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		        .withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
		        .withValue(ContactsContract.Data.MIMETYPE,
		                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, pager)
		        .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                   ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
		        .build());
		
		if(list.getFax().equals(""))
			fax = null;
		else
			fax = list.getFax();
		
		// Stored as a work fax, the only fax type readContacts reads back.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		       .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
		       .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
		       .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax)
		       .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
		                  ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
		       .build());
		
		// The five home address parts go into one postal row; the work address row below carries
		// only a street.
		if(list.getHomeAddress().equals(""))
			home_address = null;
		else
			home_address = list.getHomeAddress();
		if(list.getCity().equals(""))
			city = null;
		else
			city = list.getCity();
		if(list.getState().equals(""))
			state = null;
		else
			state = list.getState();
		if(list.getZip().equals(""))
			zip = null;
		else
			zip = list.getZip();
		if(list.getCountry().equals(""))
			country = null;
		else
			country = list.getCountry();
		if(list.getWorkAddress().equals(""))
			work_address = null;
		else
			work_address = list.getWorkAddress();
		
		// The home address row is inserted before the work address row so that readContacts,
		// which takes the first address row as home and the second as work, reads them back in the
		// same roles.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		       .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
		       .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				   ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, home_address)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
		                  ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
		       .build());
		
		// The work address row holds only STREET, and readContacts reads only the street from the
		// second postal row.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		       .withValueBackReference(ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, rawContactInsertIndex)
		       .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
				     ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, work_address)
		       .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
		                  ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
		       .build());
		
		if(list.getNotes().equals(""))
			note = null;
		else
			note = list.getNotes();
		
		// Like every row here, this insert is queued even when its value is null, so the batch
		// always holds fourteen operations: one raw contact and thirteen data rows.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
		       .withValueBackReference(ContactsContract.CommonDataKinds.Note.RAW_CONTACT_ID, rawContactInsertIndex)
		       .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
		       .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
		       .build());

		try {
		    // Executing all the insert operations as a single database transaction
		    ContentProviderResult[] res = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		    // res[0] is the result of the raw contact insert, whose URI identifies the new raw
		    // contact.
		    if (res != null) {
		        if (res[0] != null) {
		            Uri newContactUri = res[0].uri;
		        }
		    }
		} catch (Exception e) {
		}
	}
	
	/**
	 * Looks up a mobile-typed phone row whose number equals the argument exactly and returns
	 * column 8 of that row as text, or "" when nothing matches. In the Phone data kind, DATA1 is
	 * the number and DATA2 the phone type.
	 */
	public String isNewContact(String mobile) {
		 ContentResolver cr = getContentResolver();
		 Cursor pCur = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.DATA1+" = ? AND "+ CommonDataKinds.Phone.DATA2+" = ?", new String[]{mobile,String.valueOf(CommonDataKinds.Phone.TYPE_MOBILE)}, null);
		 String matchId = "";
		 // Each iteration moves back to the first row, so when several rows match, the result
		 // always comes from the first one.
		 for(int j = 0; j < pCur.getCount(); j++) {
			 pCur.moveToFirst();
			 matchId = pCur.getString(8);
		 }
		 pCur.close();
		
		 // An empty result means no device contact has this exact number as a mobile entry.
		 return matchId;
	}
	
	/**
	 * Rebuilds m_contacts from every contact on the device. Contacts without any mobile-typed
	 * phone row are left out. Each included contact adds one entry to id and to every field list,
	 * with "" for missing values, while mobile gets its first non-null mobile number. An exception
	 * stops the scan and leaves m_contacts holding whatever was added before it.
	 */
	public void readContacts(String ids) {
		String mobileNumber = "";
		// A fresh object on each call, so earlier snapshots are discarded rather than appended to.
		m_contacts = new MobileContacts();
	    try
		{
			// Develop the full array list here
			int count = 0, temp;
			
			ContentResolver cr = getContentResolver();
			// Queries every aggregated contact with all columns; rows are walked in the provider's
			// default order, which fixes the list indexes.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, 
                    null, 
                    null, 
                    null, 
                    null); 
			
			if (cur.getCount() > 0) { 
					    while (cur.moveToNext()) {
					    	String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
					    	
					    	// Getting the mobile
					    	Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				                    null, 
				                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND " + CommonDataKinds.Phone.DATA2 + " = ?", 
				                    new String[]{id,String.valueOf(CommonDataKinds.Phone.TYPE_MOBILE)}, 
				                    null);
					    	// temp marks whether a mobile number has been stored for this contact,
					    	// so only the first non-null one is kept.
					    	temp = 0;
					    	while (pCur.moveToNext()) { 
					    		mobileNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
					    		if(mobileNumber == null) {
					    			continue;
					    		}
					    		else {
					    			if(temp == 0) {
								    	m_contacts.mobile.add(mobileNumber);
								    	temp = 1;
			        				}
					    		}
					    	}
			        		// A contact with no mobile-typed rows is skipped here before anything
			        		// else is added, which keeps it out of every list.
			        		if(pCur.getCount() == 0)
			        			pCur.close();
			        		else {
			        			// Retrieve the contact id
			        			m_contacts.id.add(id);	        			
			        			pCur.close();
			        			// Getting the Name
			        			String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			            		String[] params = new String[] {id, StructuredName.CONTENT_ITEM_TYPE };
			            		Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where,
			                              params, null);
			            		
			            		// Only the first name row is used
			            		temp = 0;
			            		while (nameCur.moveToNext()) {
			            			
			                		// Once one name row has been stored, later rows are skipped,
			                		// so a contact with several name rows still adds one entry per
			                		// name list.
			                		if(temp == 1)
			                			continue;
			                		else
			                			temp = 1;
			                		String i_firstname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
			                		String i_middlename = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
			                		String i_lastname = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			                		String i_title = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
			                		
			                		// Null columns become "", which matches the empty-string
			                		// checks that the merge step and writeContacts rely on.
			                		if(i_firstname == null)
			                			m_contacts.firstname.add("");
			                		else
			                			m_contacts.firstname.add(i_firstname);
			                		if(i_middlename == null)
			            				m_contacts.middlename.add("");
			                		else
			            				m_contacts.middlename.add(i_middlename);
			                		if(i_lastname == null)
			            				m_contacts.lastname.add("");
			            			else
			            				m_contacts.lastname.add(i_lastname);
			                		if(i_title == null)
			            				m_contacts.title.add("");
			                		else
			            				m_contacts.title.add(i_title);
			            		}
			            		// With no name row, one blank entry per name list keeps the
			            		// indexes aligned.
			            		if(nameCur.getCount() == 0) {
			            			m_contacts.firstname.add("");
			            			m_contacts.middlename.add("");
		            				m_contacts.lastname.add("");
		            				m_contacts.title.add("");
		            			}
			                	nameCur.close();
			                	
			                	// Getting the work telephones 
			                	pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					                    null, 
					                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND "+ CommonDataKinds.Phone.DATA2+" = ?", 
					                    new String[]{id,String.valueOf(CommonDataKinds.Phone.TYPE_WORK)}, 
					                    null); 
					    		
					    		// The first two work numbers go to work_tele_1 and work_tele_2. With
					    		// one number, work_tele_1 gets it and work_tele_2 gets "" below.
					    		// With two numbers, each list gets one; later ones are ignored.
					    		while (pCur.moveToNext()) {
					    			String i_work_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
					    			// count is the number of work numbers stored so far for this
					    			// contact; it starts at 0 because it is reset after each phone
					    			// block and at the end of each contact.
					    			if(count == 0) {
					    				if(i_work_tele == null)
					    					m_contacts.work_tele_1.add("");
					    				else 
					    					m_contacts.work_tele_1.add(i_work_tele);
					    				++count;
					    			}
					    			else if(count == 1) {
					    				if(i_work_tele == null)
					    					m_contacts.work_tele_2.add("");
					    				else 
					    					m_contacts.work_tele_2.add(i_work_tele);
					    				count = 2;
					    			}
					    		}
					    		// Pads so that a contact with zero work numbers or one still gets a
					    		// work_tele_2 entry.
					    		if(pCur.getCount() == 0) {
					    			m_contacts.work_tele_1.add("");
			    					m_contacts.work_tele_2.add("");
					    		}
					    		else if(count == 1){
			    					m_contacts.work_tele_2.add("");
			    				}
					    		pCur.close();
					    		// Reset so the home-number loop starts again from the first slot.
					    		count = 0;
					    		
					    		// Getting the home telephone numbers
					    		pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
					                    null, 
					                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND "+ CommonDataKinds.Phone.DATA2+" = ?", 
					                    new String[]{id,String.valueOf(CommonDataKinds.Phone.TYPE_HOME)}, 
					                    null); 
					    		
					    		// Home numbers take the same two slots as the work numbers above.
					    		while (pCur.moveToNext()) {
					    			String i_home_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
					    			if(count == 0) {
					    				if(i_home_tele == null)
					    					m_contacts.home_tele_1.add("");
					    				else 
					    					m_contacts.home_tele_1.add(i_home_tele);
					    				++count;
					    			}
					    			else if(count == 1) {
					    				if(i_home_tele == null)
					    					m_contacts.home_tele_2.add("");
					    				else 
					    					m_contacts.home_tele_2.add(i_home_tele);
					    				count = 2;
					    			}
					    		}
					    		// Same padding rule as for work numbers: no rows gives "" in both
					    		// lists, and one row gives a trailing "" in home_tele_2.
					    		if(pCur.getCount() == 0) {
					    			m_contacts.home_tele_1.add("");
			    					m_contacts.home_tele_2.add("");
					    		}
					    		else if(count == 1){
			    					m_contacts.home_tele_2.add("");
			    				}
					    		// count can be 1 or 2 here; the reset at the end of the contact's
					    		// block clears it before the next contact.
					    		pCur.close();
				        		
				        		// Getting the pager
				        		pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				                    null, 
				                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND "+ CommonDataKinds.Phone.DATA2+" = ?", 
				                    new String[]{id,String.valueOf(CommonDataKinds.Phone.TYPE_PAGER)}, 
				                    null); 
					    		// Only the first pager row adds an entry.
					    		if (pCur.moveToFirst()) {
					    			String i_pager = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
					    			if(i_pager == null)
				    					m_contacts.pager.add("");
					    			else 
				    					m_contacts.pager.add(i_pager);
					    		}
				        		// Zero rows add a blank, so pager gains one entry either way.
				        		if(pCur.getCount() == 0) 
			    					m_contacts.pager.add("");
				        		pCur.close();
				        		
				        		// Getting the FAX
				        		pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
				                    null, 
				                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND "+ CommonDataKinds.Phone.DATA2+" = ?", 
				                    new String[]{id,String.valueOf(CommonDataKinds.Phone.TYPE_FAX_WORK)}, 
				                    null); 
					    		// Only the first work fax number is read, matching the TYPE_FAX_WORK
					    		// that writeContacts stores.
					    		if (pCur.moveToFirst()) {
					    			String i_fax = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
					    			if(i_fax == null)
					    				m_contacts.fax.add("");
					    			else 
					    				m_contacts.fax.add(i_fax);
					    		}
				        		if(pCur.getCount() == 0)
				        			m_contacts.fax.add("");
				        		pCur.close();
				        		
			        			// Getting the emails..
			        			Cursor emailCur = cr.query(
			        			       ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
			        			       null,
			        			       ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
			        			       new String[]{id}, null);
			        			// Only the first email row of the contact adds an entry, and "" is
			        			// added only when there are none.
			        			if (emailCur.moveToFirst()) {
			        				// Email.DATA holds the address itself; the rows are not
			        				// filtered by type, so any email type can be taken, not only
			        				// the work type that writeContacts writes.
			        				String i_email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			        				if(i_email == null)
			        					m_contacts.email.add("");
			        				else 
			        					m_contacts.email.add(i_email);
			        			}
			        			if(emailCur.getCount() == 0)
			        				m_contacts.email.add("");
			        			emailCur.close();
			        			
			        			// Getting the note
			        			where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			            		String[] notewhere = new String[] {id, Note.CONTENT_ITEM_TYPE };
			            		Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where,
			                              notewhere, null);
			            		
			            		if (noteCur.moveToFirst()) {
			            			// Only the first note row is taken; with none, the blank added
			            			// below keeps the note list aligned.
			            			String i_note = noteCur.getString(noteCur.getColumnIndex(Note.NOTE));
			            			if(i_note == null)
			            				m_contacts.note.add("");
			            			else 
			            				m_contacts.note.add(i_note);	
			                	}
			            		if(noteCur.getCount() == 0)
			            			m_contacts.note.add("");
			                	noteCur.close();
		        				
		        				// Getting the addresses
			        			where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			        			String[] addrwhere = new String[]{id, StructuredPostal.CONTENT_ITEM_TYPE};
			            		Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where,
			                              addrwhere, null);
			            		
			            		// First address row is the home address, second the work address
			            		temp = 0;
			            		while (addrCur.moveToNext()) {
			            			if(temp == 0) {
			            				// Home Address
			            				String i_home_address = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.STREET));
			            				if(i_home_address == null)
			            					m_contacts.home_address.add("");
			            				else 
			            					m_contacts.home_address.add(i_home_address);
			            				
			            				String i_city = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.CITY));
			            				if(i_city == null)
			            					m_contacts.city.add("");
			            				else 
			            					m_contacts.city.add(i_city);
			            				
			            				String i_state = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.REGION));
			            				if(i_state == null)
			            					m_contacts.state.add("");
			            				else 
			            					m_contacts.state.add(i_state);
			            				
			            				String i_zip = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.POSTCODE));
			            				if(i_zip == null)
			            					m_contacts.zip.add("");
			            				else 
			            					m_contacts.zip.add(i_zip);
			            				
			            				String i_country = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.COUNTRY));
			            				if(i_country == null)
			            					m_contacts.country.add("");
			            				else 
			            					m_contacts.country.add(i_country);
			            				
			            				// Moving temp to 1 routes the next row to the work
			            				// address, and temp 2 ignores any further rows.
			            				temp = 1;
			            			}
			            			else if(temp == 1) {
			            				// Work Address
			            				String i_work_address = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.STREET));
			            				if(i_work_address == null)
			            					m_contacts.work_address.add("");
			            				else 
			            					m_contacts.work_address.add(i_work_address);
			            				temp = 2;
			            			}
			            		}
			            		// With no address rows all six address lists get a blank; with
			            		// exactly one row only work_address still needs its blank.
			            		if(addrCur.getCount() == 0) {
			            			m_contacts.home_address.add("");
			            			m_contacts.city.add("");
			            			m_contacts.country.add("");
			            			m_contacts.state.add("");
			            			m_contacts.zip.add("");
			            			m_contacts.work_address.add("");
			            		}
			            		else if(temp == 1) {
			            			m_contacts.work_address.add("");
			            		}
			                	addrCur.close();
			                	
			                	// Getting the organization details..
			        			where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
			            		String[] organizationwhere = new String[] {id, Organization.CONTENT_ITEM_TYPE };
			            		Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where,
			                              organizationwhere, null);
			            		
			            		// Organization and job title both come from the first organization
			            		// row, matching the single row that writeContacts inserts.
			            		if (orgCur.moveToFirst()) {
			            			// Getting the organization and title
			            			String i_organization = orgCur.getString(orgCur.getColumnIndex(Organization.COMPANY));
			            			String i_title = orgCur.getString(orgCur.getColumnIndex(Organization.TITLE));
			            			
			            			if(i_organization == null)
			            				m_contacts.organization.add("");
			            			else 
			            				m_contacts.organization.add(i_organization);
			            			if(i_title == null)
			            				m_contacts.job_title.add("");
			            			else 
			            				m_contacts.job_title.add(i_title);
			            		}
			            		if(orgCur.getCount() == 0) {
			            			m_contacts.organization.add("");
			            			m_contacts.job_title.add("");
			            		}
			                	orgCur.close();
			        		}
			        		// Reset for the next contact, since the home-number loop can leave
			        		// count at 1 or 2.
			        		count = 0;
			    	
			    	}
			}
			cur.close();
			// Logs how many contacts were captured, using the title list because every included
			// contact adds one title.
			Log.i("size", m_contacts.title.size() + "");
		}
	    catch(Exception e)
	    {
	    	
	    }
	}
	
	/**
	 * Deletes every raw contact linked to the given aggregated contact id in one batch, so a
	 * contact joined from several raw contacts loses all of them; exceptions from applyBatch are
	 * not caught here and reach the caller.
	 */
	public void deleteContact(String id) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
	    // The id is bound as a selection argument rather than concatenated into the selection
	    // text.
	    String[] args = new String[] {id};

	    ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
	            .withSelection(ContactsContract.RawContacts.CONTACT_ID + "=?", args)
	            .build());

	    getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
	}
}
