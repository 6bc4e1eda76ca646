/*
 * Reads the device's contacts that have a mobile number into the parallel lists of m_contacts,
 * fetches the user's contacts from a server, and shows the device contacts as a checkbox list. A
 * row's checkbox is hidden when its first name, last name and mobile already appear in the server
 * data. One background task does both jobs: with "1" it reads, pads and fetches, then
 * onPostExecute builds the list through refreshList; with any other argument it copies the rows of
 * downloadList back into m_contacts, posts the selected ones through showData and closes the
 * activity. Index i across the lists of m_contacts is one contact, while each row in downloadList
 * holds a single value per list, so row edits replace entry 0. The string outputString carries the
 * task's result from the background thread to onPostExecute.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds two sets of data: device contacts, in m_contacts and downloadList, and server contacts, in
 * the plain string lists below. The work that touches the contacts provider or the network runs in
 * ContactsUploaderTask rather than on the UI thread.
 */
public class ContactsActivity extends Activity
{
	/**
	 * Rows behind the ListView, one MobileContacts per device contact, with each list in a row
	 * holding one value. refreshList replaces it, and the checkbox listener and the upload branch
	 * of the task read and change its entries. The upload button does nothing while it is empty.
	 */
	List<MobileContacts> downloadList = new ArrayList<MobileContacts>();
	GeneralClass gen;
	ListView downloadListView;
	Button btnUpload;
	Button btnBack;
	Button btnCheckAll;
	/**
	 * State of the check-all toggle: 0 means the next press selects every row, and 1 means the
	 * next press clears them. It starts at 0 in onCreate and is flipped only in Handler.
	 */
	int checkAllValue;
	Context con;
	/**
	 * Device contacts as parallel lists, where entry i of each list belongs to the same contact.
	 * readContacts appends to it and the task pads it. The upload branch clears it and rebuilds it
	 * from downloadList before showData serializes it.
	 */
	MobileContacts m_contacts;	
	
	/**
	 * Server copy of the user's contacts, one list per field, all null until the fetch in
	 * doInBackground creates them. In this class only title, firstname, lastname and mobile are
	 * read back, and only in refreshList.
	 */
	ArrayList<String> contact_id = null;
	ArrayList<String> title = null;
	ArrayList<String> userid = null;
	ArrayList<String> firstname = null;
	ArrayList<String> middlename = null;
	ArrayList<String> lastname = null;
	ArrayList<String> organization = null;
	ArrayList<String> jobtitle = null;
	ArrayList<String> email = null;
	ArrayList<String> worktele1 = null;
	ArrayList<String> worktele2 = null;
	ArrayList<String> hometele1 = null;
	ArrayList<String> hometele2 = null;
	ArrayList<String> mobile = null;
	ArrayList<String> pager = null;
	ArrayList<String> fax = null;
	ArrayList<String> homeaddress = null;
	ArrayList<String> city = null;
	ArrayList<String> state = null;
	ArrayList<String> zip = null;
	ArrayList<String> country = null;
	ArrayList<String> workaddress = null;
	ArrayList<String> note = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity);
		checkAllValue = 0;	
		// con is the context used later by the task, its progress dialog and the toasts.
		con=this;	
		gen = new GeneralClass(con, Context.MODE_PRIVATE);
		downloadListView = (ListView) findViewById(R.id.listView);
		btnUpload=(Button)findViewById(R.id.btnUpload);		
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnBack=(Button)findViewById(R.id.btnBackClick);		
		// One listener serves all three buttons; Handler tells them apart by comparing the clicked
		// view with the button fields.
		Handler handler=new Handler();
		btnUpload.setOnClickListener(handler);		
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);
		// m_contacts must exist before the task starts, because readContacts appends to its lists.
		m_contacts = new MobileContacts();
		// Without a connection no task runs and downloadList stays empty, so the upload and
		// check-all buttons then have no effect.
		if(gen.isOnline())
		{
			// Argument "1" selects the read-and-fetch branch of doInBackground.
			ContactsUploaderTask task = new ContactsUploaderTask();
			task.execute("1");
		}
		else
		{
			Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
		}		
	}
	/**
	 * Rebuilds downloadList from m_contacts, giving every row the selection val ("0" or "1") and a
	 * visible checkbox. It then marks rows already on the server and installs a new adapter.
	 * m_contacts.mobile.size() is used as the row count, so every other list read here needs at
	 * least that many entries. It reads the server list title, which the task creates before
	 * parsing the reply. It is only called after the task reports "1" or while downloadList is
	 * non-empty.
	 */
	private void refreshList(String val)
	{
		downloadList = new ArrayList<MobileContacts>();
		MobileContacts mcontact;
		// readContacts adds at most one mobile per contact, so this loops once per row to be
		// shown.
		for(int i=0;i<m_contacts.mobile.size();i++)
		{
			// Each row gets its own MobileContacts, whose lists each hold only the value at index
			// i.
			mcontact = new MobileContacts();
			mcontact.id.add(m_contacts.id.get(i));
			mcontact.title.add(m_contacts.title.get(i));
			mcontact.firstname.add(m_contacts.firstname.get(i));
			mcontact.middlename.add(m_contacts.middlename.get(i));
			mcontact.lastname.add(m_contacts.lastname.get(i));
			mcontact.mobile.add(m_contacts.mobile.get(i));
			mcontact.organization.add(m_contacts.organization.get(i));
			mcontact.job_title.add(m_contacts.job_title.get(i));
			mcontact.email.add(m_contacts.email.get(i));
			mcontact.work_tele_1.add(m_contacts.work_tele_1.get(i));
			mcontact.work_tele_2.add(m_contacts.work_tele_2.get(i));
			mcontact.home_tele_1.add(m_contacts.home_tele_1.get(i));
			mcontact.home_tele_2.add(m_contacts.home_tele_2.get(i));
			mcontact.pager.add(m_contacts.pager.get(i));
			mcontact.fax.add(m_contacts.fax.get(i));
			mcontact.home_address.add(m_contacts.home_address.get(i));
			mcontact.city.add(m_contacts.city.get(i));
			mcontact.state.add(m_contacts.state.get(i));
			mcontact.zip.add(m_contacts.zip.get(i));
			mcontact.country.add(m_contacts.country.get(i));
			mcontact.work_address.add(m_contacts.work_address.get(i));
			mcontact.note.add(m_contacts.note.get(i));
			// selected and showView are stored as "0"/"1" strings, and getView and makeJsonObject
			// parse them with Integer.parseInt.
			mcontact.selected.add(val);
			mcontact.showView.add("1");
			downloadList.add(mcontact);
		}
		
		// An empty server list skips matching, so every row stays visible with the selection val.
		if(title.size()>0)
		{
			for(int i=0;i<downloadList.size();i++)
			{
				MobileContacts m = downloadList.get(i);
				
				String firstName1 = m.firstname.get(0).toString();
				String lastName1 = m.lastname.get(0).toString();
				String mobile1 = m.mobile.get(0).toString();
				
				// The three contains checks each search a whole server list on their own, so the
				// matches can come from different server records. Example: if the server holds
				// (Ann, Lee, 111) and (Bob, Ray, 222), a device contact Ann Ray 222 is also
				// hidden. A matched row gets its checkbox hidden and is forced to unselected, even
				// when val is "1".
				if(firstname.contains(firstName1) && lastname.contains(lastName1) && mobile.contains(mobile1))
				{
					// Rows keep one value per list, so a value is replaced by removing entry 0 and
					// then adding the new one.
					downloadList.get(i).showView.remove(0);
					downloadList.get(i).showView.add("0");
					downloadList.get(i).selected.remove(0);
					downloadList.get(i).selected.add("0");
				}
			}
		}

		// A new adapter is set on each call, so the list redraws from the fresh downloadList and
		// its checkboxes show the new selected values.
		ArrayAdapter<MobileContacts> adapter = new DownloadArrayAdapter(this, downloadList);
		downloadListView.setAdapter(adapter);
	}
	/**
	 * Walks every contact in the provider and keeps only those with at least one mobile-type phone
	 * row. For each kept contact it appends an entry to every list of m_contacts: the first
	 * mobile, the first name row, up to two work and two home numbers, the first pager, work fax,
	 * email and note, up to two postal rows, and the first organization. Null columns and missing
	 * rows become "". It issues ten provider queries per kept contact, which is why it runs inside
	 * doInBackground.
	 */
	private void readContacts() 
	{
		try
		{
			ContentResolver cr = getContentResolver();
	        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
	                null, null, null, null);
	        // count picks the slot for fields with several rows. It is shared by work numbers,
	        // home numbers and addresses, and is reset to 0 before home numbers, before addresses
	        // and at the end of each contact.
	        int count = 0;
	        if (cur.getCount() > 0) 
	        {
	            while (cur.moveToNext()) 
	            {
	                // This contact id is the selection argument for every per-contact query below.
	                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	                // Only rows of mobile type are requested here; other phone types are read by
	                // the later queries.
	                Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)}, null);
	                // temp records that a mobile has been taken, so only the first non-null mobile
	                // row is stored.
	                int temp=0;
	                while (pCur.moveToNext()) 
	                {
	                	
	                    String mobileNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                	if(mobileNumber==null)
	                	{
	                		continue;
	                	}
	                	else
	                	{
	                		if(temp==0)
	                		{
	                			m_contacts.mobile.add(mobileNumber);
	                			temp=1;
	                		}
	                		else
	                			continue;
	                			
	                	}    	            	
	                }	                
	                // A contact with no mobile-type row is skipped before any other list is
	                // touched, so a skipped contact adds nothing anywhere.
	                if(pCur.getCount()==0)
	                {
	                	pCur.close();
	                	continue;
	                }
	                else
	                	{
		                	// The id is recorded only for kept contacts, after the mobile.
		                	m_contacts.id.add(id);
		                	pCur.close();
		                }
	                
	                String whereName = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	        		String[] whereNameParams = new String[] { id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
	        		Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams, null);
	        		    // counter lets only the first name row be used when a contact has several;
	        		    // later rows are passed over.
	        		    int counter = 0;
	        		    while (nameCur.moveToNext()) 
	        		    {
	        		        if(counter != 1) 
	        		        { 
	        		        	counter=1;	        	        	
	        		        	String given_name = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
	        		        	String middle_name = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
	        		        	String last_name = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
	        		        	// The name prefix is stored in the title list.
	        		        	String prefix = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
	        		        	// A null column becomes "", so a name row always adds exactly one
	        		        	// entry to each of the four name lists.
	        		        	if(given_name==null)
	        		        	{
	        		        		m_contacts.firstname.add("");
	        		        	}else{
	        		        		m_contacts.firstname.add(given_name);
	        		        	}
	        		        	if(middle_name==null)
	        		        	{
	        		        		m_contacts.middlename.add("");
	        		        	}else{
	        		        		m_contacts.middlename.add(middle_name);
	        		        	}
	        		        	if(last_name==null)
	        		        	{
	        		        		m_contacts.lastname.add("");
	        		        	}else{

	        		        		m_contacts.lastname.add(last_name);
	        		        	}
	        		        	if(prefix==null)
	        		        	{
	        		        		m_contacts.title.add("");
	        		        	}else{
	        		        		m_contacts.title.add(prefix);
	        		        	}        		        	
	        		       }
	        		    } 
	        		    // A contact with no name row still gets one empty entry in each name list,
	        		    // so index i stays aligned.
	        		    if(nameCur.getCount()==0)
	        		    {
	        		    	m_contacts.firstname.add("");
	        		    	m_contacts.middlename.add("");
	        		    	m_contacts.lastname.add("");
	        		    	m_contacts.title.add("");
	        		    }        		    
	        		    nameCur.close(); 
	        		    
	        		    
	        		    // work_tele_1 and work_tele_2 take the first two rows, with count as the
	        		    // slot. For example, with one row the number goes to work_tele_1 and
	        		    // work_tele_2 is padded below. With two rows, each list gets one number;
	        		    // later rows are ignored.
	        		    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	        		            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)}, null);
	        		            while (pCur.moveToNext()) 
	        		            {
	        		            	String work_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        		            	
	        		            	 // A null number still fills its slot with "", so that row
	        		            	 // uses up one of the two slots.
	        		            	 if(count==0)
	        		                 {
	        		                	 if(work_tele==null)
	        		                	 {
	        		                		 m_contacts.work_tele_1.add("");
	        		                	 }
	        		                	 else
	        		                	 {
	        		                		 m_contacts.work_tele_1.add(work_tele);   
	        		                	 }
	        		                	 count=1;                	 
	        		                 }
	        		                 else if(count==1)
	        		                 {
	        		                	 if(work_tele==null)
	        		                	 {
	        		                		 m_contacts.work_tele_2.add("");
	        		                	 }
	        		                	 else
	        		                	 {
	        		                		 m_contacts.work_tele_2.add(work_tele);
	        		                	 }
	        		                	 count=2;
	        		                 } 	            			                
	        		            } 
	        		            // With no row, both lists get "". With one row, only
	        		            // work_tele_2 is short and gets "".
	        		            if(pCur.getCount()==0)
	        		            {
	        		            	m_contacts.work_tele_1.add("");
	        		            	m_contacts.work_tele_2.add("");
	        		            	
	        		            }
	        		            else if(count==1)
	        		            {   
	        		            	m_contacts.work_tele_2.add("");
	        		            }
	        		            pCur.close();
	        		                
	        		            // get home telephone numbers
	        		            
	        		            count=0;
	        		            
	        		            // Home numbers use the same two slots as work numbers, with
	        		            // count reset to 0 first.
	        		            pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	        		                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)}, null);
	        		                    while (pCur.moveToNext()) 
	        		                    {
	        		                        String home_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        		                        if(count==0)	                       
	        		                        {    	
	        		                        	if(home_tele==null)
	        		                        	{
	        		                        		m_contacts.home_tele_1.add("");
	        		                        	}
	        		                        	else{
	        		                        		m_contacts.home_tele_1.add(home_tele);
	        		                        	}
	        		                        	count=1;                        
	        		                        }
	        		                        else if(count==1)
	        		                        {                       
	        		                        	if(home_tele==null)
	        		    	                	 {
	        		                        		m_contacts.home_tele_2.add("");
	        		    	                	 }
	        		    	                	 else
	        		    	                	 {
	        		    	                		 m_contacts.home_tele_2.add(home_tele);
	        		    	                	 }
	        		                        	count=2;
	        		                        }
	        		                    }
	        		                    if(pCur.getCount()==0)
	        		                    {
	        		                    	m_contacts.home_tele_1.add("");
	        		                    	m_contacts.home_tele_2.add("");
	        		                    }
	        		                    else if(count==1)
	        		                    {
	        		                    	m_contacts.home_tele_2.add("");
	        		                    }
	        		                    pCur.close(); 
	        		                    
	        		                    
	        		                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	        		                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)}, null);
	        		                            if (pCur.moveToFirst()) 
	        		                            {
	        		                                String pager = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        		        	                	if(pager==null)
	        		        	                	{
	        		        	                		m_contacts.pager.add("");
	        		        	                	}
	        		        	                	else{
	        		        	                		m_contacts.pager.add(pager); 
	        		        	                	}
	        		                                
	        		                            }
	        		                            // Only the first pager row is read. A contact without
	        		                            // one still gets one empty entry.
	        		                            if(pCur.getCount()==0)
	        		                            {
	        		                            	m_contacts.pager.add("");
	        		                            }
	        		                            pCur.close();
	        		                            
	        		                            // Only the work-fax phone type is requested, so a
	        		                            // contact's home fax is not stored.
	        		                            pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	        		                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)}, null);
	        		                                    if (pCur.moveToFirst()) 
	        		                                    {
	        		                                       
	        		                                    	String fax = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	        		        	                			if( fax==null)
	        		        	                			{
	        		        	                				m_contacts.fax.add("");
	        		        	                			}
	        		        	                			else
	        		        	                			{
	        		        	                				m_contacts.fax.add(fax);
	        		        	                			}
	        		                                    	
	        		                                    }
	        		                                    // Only the first work fax row is read. A contact
	        		                                    // without one still gets one empty entry.
	        		                                    if(pCur.getCount()==0)
	        		                                    {
	        		                                    	m_contacts.fax.add("");
	        		                                    }	        		                                    
	        		                                    pCur.close();
	        		                                    // The email query has no type filter, so the first
	        		                                    // email row of any type is used.
	        		                                    Cursor emailCur = cr.query(
	        		                                            ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
	        		                                            null,
	        		                                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
	        		                                            new String[]{id}, null); 
	        		                                if (emailCur.moveToFirst()) 
	        		                                { 
	        		                                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	        		                                    if(email==null)
	        		                                    {
	        		                                    	m_contacts.email.add("");
	        		                                    }
	        		                                    else
	        		                                    {
	        		                                    	m_contacts.email.add(email);
	        		                                    }
	        		                                     
	        		                                } 
	        		                                // Only the first email row is read. A contact without
	        		                                // one still gets one empty entry.
	        		                                if(emailCur.getCount()==0)
	        		                                {
	        		                                	m_contacts.email.add("");
	        		                                }
	        		                                emailCur.close(); 
	        		                                
	        		                                //Getting Note infromation
	        		                                
	        		                                String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	        		                				String[] noteWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
	        		                				Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);
	        		                			
	        		                				// Only the first note row is read.
	        		                				if (noteCur.moveToFirst()) 
	        		                				{
	        		                					String note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
	        		                					if(note==null)
	        		                					{
	        		                						m_contacts.note.add("");	
	        		                					}
	        		                					else
	        		                					{
	        		                						m_contacts.note.add(note);
	        		                					}		                					
	        		                				}
	        		                				// A contact with no note row still gets one ""
	        		                				// entry, in the same way as pager, fax and email.
	        		                				if(noteCur.getCount()==0)
	        		                				{
	        		                					m_contacts.note.add("");
	        		                				}
	        		                				noteCur.close();
	        		                				//Getting Postal Address information
	        		                				
	        		                				String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	        		                				String[] addrWhereParams = new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
	        		                				Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, null);
	        		                				// Reset so the first postal row of this contact goes
	        		                				// to the home slot.
	        		                				count=0;
	        		                			
	        		                				// The first postal row fills home_address, city,
	        		                				// state, zip and country. The second row gives only
	        		                				// its street, which goes to work_address, and later
	        		                				// rows are ignored. No type filter is applied, so
	        		                				// which address counts as home follows the
	        		                				// provider's row order.
	        		                				while (addrCur.moveToNext()) {
	        		                				    if(count==0)
	        		                				    {
	        		                				    	String street = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.STREET));
	        		                				    	if(street==null)
	        		                				    	{
	        		                				    		m_contacts.home_address.add("");
	        		                				    	}
	        		                				    	else
	        		                				    	{
	        		                				    		m_contacts.home_address.add(street);
	        		                				    	}
		        		                				    String city_home = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.CITY));
		        		                				    if(city_home==null)
		        		                				    {
		        		                				    	m_contacts.city.add("");
		        		                				    }else
		        		                				    {
		        		                				    	m_contacts.city.add(city_home);
		        		                				    }		        		                				    
		        		                				    String state_home = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.REGION));
		        		                				    if(state_home==null)
		        		                				    {
		        		                				    	m_contacts.state.add("");
		        		                				    }else
		        		                				    {
		        		                				    	m_contacts.state.add(state_home);		        		                				    	
		        		                				    }		        		                				    
		        		                				    String zip_home = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.POSTCODE));
		        		                				    if(zip_home==null)
		        		                				    {
		        		                				    	m_contacts.zip.add("");
		        		                				    }else
		        		                				    {
		        		                				    	m_contacts.zip.add(zip_home);		        		                				    	
		        		                				    }		        		                				    
		        		                				    String country_home = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.COUNTRY));
		        		                				    if(country_home==null)
		        		                				    {
		        		                				    	m_contacts.country.add("");
		        		                				    }else
		        		                				    {
		        		                				    	m_contacts.country.add(country_home);		        		                				    	
		        		                				    }	  		                				    	
	        		                				    	count=1;
	        		                				    }
	        		                				    else if(count==1)
	        		                				    {
	        		                				       String street = addrCur.getString(addrCur.getColumnIndex(StructuredPostal.STREET));
	        		                				       if(street==null)
		        		                				   {
	        		                				    		m_contacts.work_address.add("");
	        		                				    	}
	        		                				    	else
	        		                				    	{
	        		                				    		m_contacts.work_address.add(street);
	        		                				    	}	  		                				    	
	        		                				    	count=2;
	        		                				    }
	        		                				   
	        		                				} 
	        		                				// With no postal row, all six address lists get "".
	        		                				// With one row, only work_address is short and gets
	        		                				// "". Example: a contact with a single address ends
	        		                				// with that street in home_address and "" in
	        		                				// work_address.
	        		                				if(addrCur.getCount()==0)
	        		                				{
	        		                					m_contacts.home_address.add("");
	        		                					m_contacts.city.add("");
	        		                					m_contacts.country.add("");
	        		                					m_contacts.state.add("");
	        		                					m_contacts.zip.add("");
	        		                					m_contacts.work_address.add("");
	        		                				}else if(count==1)
	        		                				{
	        		                					m_contacts.work_address.add("");
	        		                				}
	        		                				addrCur.close();
	        		                				
	        		                				String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	        		                				String[] orgWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
	        		                				Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null);
	        		                				// Only the first organization row is read; its DATA
	        		                				// column is stored as the organization and TITLE as
	        		                				// the job title.
	        		                				if (orgCur.moveToFirst()) 
	        		                				{
	        		                					String orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
	        		                					String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
	        		                					if(orgName==null)
	        		                					{
	        		                						m_contacts.organization.add("");
	        		                					}
	        		                					else
	        		                					{
	        		                						m_contacts.organization.add(orgName);
	        		                					}
	        		                					if(title==null)
	        		                					{
	        		                						m_contacts.job_title.add("");
	        		                					}else
	        		                					{
	        		                						m_contacts.job_title.add(title);
	        		                					}
	        		                				}
	        		                				if(orgCur.getCount()==0)
	        		                				{
	        		                					m_contacts.organization.add("");
	        		                    				m_contacts.job_title.add("");
	        		                				}		
	        		                				// Every kept contact starts unselected.
	        		                				m_contacts.selected.add("0");
	        		                				orgCur.close();
	        		                				// Reset so the next contact's work numbers start at
	        		                				// work_tele_1, since the address loop leaves count
	        		                				// at 1 or 2.
	        		                				count = 0;
	        		                				
	            }
	        }
	        cur.close();
	        // title gets exactly one entry per kept contact, so this logs the number of kept
	        // contacts.
	        Log.i("size", ""+m_contacts.title.size());
		}
		catch(Exception e)
		{
			// Any failure while reading leaves the lists as far as they were filled; the task's
			// onPostExecute pads and shows them.
			e.printStackTrace();
		}
        
    }
	/**
	 * Posts the selected contacts as a form with "userid" and "jsondata" fields. When nothing is
	 * selected, makeJsonObject returns null and no request is sent. Returns false when the request
	 * fails.
	 */
	public boolean showData()
	{
		// json stays null if building fails, and that skips the request below.
		JSONObject json = null;
		try 
		{
			json = makeJsonObject(m_contacts.title,m_contacts.firstname, m_contacts.middlename, m_contacts.lastname, m_contacts.organization,m_contacts.job_title,m_contacts.email,m_contacts.work_tele_1,
					m_contacts.work_tele_2,m_contacts.home_tele_1,m_contacts.home_tele_2,m_contacts.mobile,m_contacts.pager,m_contacts.fax,m_contacts.home_address,
					m_contacts.city,m_contacts.state,m_contacts.zip,m_contacts.country,m_contacts.work_address,m_contacts.note,m_contacts.selected);
		} 
		catch (Exception e) 
		{
			if(GeneralClass.DEBUG==1)
			Log.i("message", "" + e.getMessage());
		}
		
		// A null json, from no selected rows or a failed build, sends nothing, and the method
		// still returns true below.
		if(json!=null)
		{
			// The form has two fields: the stored user id and the whole JSON document as text.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("userid", String.valueOf(gen.getUserId())));	       
			nameValuePairs.add(new BasicNameValuePair("jsondata",json.toString()));
	
			
			try {
				// Create a new HttpClient and Post Header
				HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost(GeneralClass.UPLOAD_CONTACTS);
		
		        // UrlEncodedFormEntity sends the pairs as a form-encoded request body.
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        // The status line is only logged, so any response that arrives counts as success;
		        // only an exception returns false.
		        HttpResponse response = httpclient.execute(httppost);
		        if(GeneralClass.DEBUG==1)
			        Log.i("postData", response.getStatusLine().toString());
		        // Shuts down the client's connection manager once the response is in.
		        httpclient.getConnectionManager().shutdown();
		    } 
			catch (Exception e) 
			{
		    	if(GeneralClass.DEBUG==1)
		    	Log.i("message", "" + e.getMessage());
		    	return false;
		    }
		}
		return true;
	}
	/**
	 * Appends total - starting empty strings, one for each i from starting to total - 1, and
	 * appends nothing when starting >= total. Example: starting 2 with total 5 appends three
	 * entries. The task calls it with size() - 1 as starting.
	 */
	public void addData(ArrayList<String> result,int starting,int total)
	{
		for(int i=starting;i<total;i++)
		{
			result.add("");
			
		}
	}
	/**
	 * Builds {"contacts": [...]} with one object for each index from 0 to mobile.size() - 1 whose
	 * selected entry parses to 1, using that index in every list and the key names below. It
	 * returns null when no row is selected, which includes an empty mobile list. A JSONException
	 * on one row is printed and that row is left out. A non-numeric selected value, or a list
	 * shorter than mobile, throws out of the method instead.
	 */
	public JSONObject makeJsonObject(ArrayList<String> title,ArrayList<String> firstname,ArrayList<String> middlename,ArrayList<String> lastname,ArrayList<String> organization,ArrayList<String> job_title,ArrayList<String> email,
			ArrayList<String> work_tele_1,ArrayList<String> work_tele_2,ArrayList<String> home_tele_1,ArrayList<String> home_tele_2,ArrayList<String> mobile,ArrayList<String> pager,ArrayList<String> fax,
			ArrayList<String> home_address,ArrayList<String> city,ArrayList<String> state,ArrayList<String> zip,ArrayList<String> country,ArrayList<String> work_address,ArrayList<String> note,ArrayList<String> selected) throws JSONException
	{
		JSONArray jsonArray = new JSONArray();	 
		 // checkResult records whether any row was selected, and that decides between an object
		 // and null at the end.
		 Boolean checkResult=false;
		 for (int i = 0; i < mobile.size(); i++) 
	     {   
			 try
			 {
				 // Only the value 1 selects a row; 0 or any other number leaves it out.
				 if(Integer.parseInt(selected.get(i))==1)
				 {
					 checkResult=true;
		             JSONObject obj = new JSONObject();
		             obj.put("title", title.get(i));
		             obj.put("firstname", firstname.get(i));
		             obj.put("middlename", middlename.get(i));
		             obj.put("lastname", lastname.get(i));
		             obj.put("organization", organization.get(i));
		             obj.put("job_title", job_title.get(i));
		             obj.put("email", email.get(i));
		             obj.put("work_tele_1", work_tele_1.get(i));
		             obj.put("work_tele_2", work_tele_2.get(i));
		             obj.put("home_tele_1", home_tele_1.get(i));
		             obj.put("home_tele_2", home_tele_2.get(i));
		             obj.put("mobile", mobile.get(i));
		             obj.put("pager", pager.get(i));
		             obj.put("fax", fax.get(i));
		             obj.put("home_address", home_address.get(i));
		             obj.put("city", city.get(i));
		             obj.put("state", state.get(i));
		             obj.put("zip", zip.get(i));
		             obj.put("country", country.get(i));
		             obj.put("work_address", work_address.get(i));
		             obj.put("note", note.get(i));
		            
		             // The object is added only after all its fields are set, so a failing put
		             // leaves the whole row out.
		             jsonArray.put(obj);
		         }
			 }
			 catch (JSONException e) 
	          {
	              e.printStackTrace();
	          }
	     }
		 JSONObject finalobject = null;
		 if(checkResult)
		 {
			 finalobject = new JSONObject();         
			 finalobject.put("contacts", jsonArray);
		 }
		  return finalobject;
	}
	/**
	 * Runs one of two jobs off the UI thread, chosen by its first argument, with a progress dialog
	 * shown from onPreExecute to onPostExecute. outputString is written in doInBackground and read
	 * in onPostExecute. Each run uses a new task object, so no result carries over between runs.
	 */
	private class ContactsUploaderTask extends AsyncTask<String, Integer, Void>
	  {
 		/**
 		 * The dialog is built with the activity context when the task object is created, and
 		 * onPreExecute stops a tap outside it from closing it.
 		 */
 		private ProgressDialog Dialog = new ProgressDialog(con);
 		String outputString = "";

  		@Override
  		protected void onPreExecute() 
  		{
  			Dialog.setMessage("Please wait..");
  			Dialog.setCanceledOnTouchOutside(false);
  			Dialog.show(); 
  			
  		}
		@Override
  		protected Void doInBackground(String... params) 
  		{	
  			 
  			// Any argument other than "1" runs the upload branch; Handler passes "2".
  			if(params[0].equals("1"))
	   		   {
  				try
  				{
  				// This is set before the work starts; a failed fetch below replaces it with the
  				// error to show.
  				outputString="1";
  				// readContacts catches its own errors, so a partial read still goes on to the
  				// padding and the fetch below.
  				readContacts();
		   		// These counts are taken once before padding; each addData call below reads the
		   		// list's current size itself.
		   		int mobile_count = m_contacts.mobile.size();
		   		int id_count= m_contacts.id.size();
				int title_count= m_contacts.title.size();
		   		int firstname_count= m_contacts.firstname.size();
		   		int middlename_count= m_contacts.middlename.size();
		   		int lastname_count= m_contacts.lastname.size();
		   		int organization_name_count = m_contacts.organization.size();
		   		int job_title_count = m_contacts.job_title.size();
		   		int email_count = m_contacts.email.size();
		   		int work_tele1_count = m_contacts.work_tele_1.size();
		   		int work_tele2_count = m_contacts.work_tele_2.size();
		   		int home_tele1_count = m_contacts.home_tele_1.size();
		   		int home_tele2_count = m_contacts.home_tele_2.size();
		   		int pager_count = m_contacts.pager.size();
		   		int fax_count = m_contacts.fax.size();
		   		int homeaddress_count = m_contacts.home_address.size();
		   		int city_count = m_contacts.city.size();
		   		int state_count = m_contacts.state.size();
		   		int zip_count = m_contacts.zip.size();
		   		int country_count = m_contacts.country.size();
				int work_address_count = m_contacts.work_address.size();
				int note_count = m_contacts.note.size();
				
				// pad the field lists so each has as many entries as the mobile list
				if(id_count!= mobile_count)
				{
					addData(m_contacts.id, m_contacts.id.size()-1, mobile_count);
				}
				if(title_count!= mobile_count)
				{
					addData(m_contacts.title, m_contacts.title.size()-1, mobile_count);
				}
			   if(firstname_count!= mobile_count)
			   {
				   addData(m_contacts.firstname, m_contacts.firstname.size()-1, mobile_count);   
			   }		   		
			   if(middlename_count!= mobile_count)
			   {
				   addData(m_contacts.middlename, m_contacts.middlename.size()-1, mobile_count);   
			   }
			   if(lastname_count!= mobile_count)
			   {
		   			addData(m_contacts.lastname, m_contacts.lastname.size()-1, mobile_count);
			   }
			   if(organization_name_count!= mobile_count)
			   {
		   			addData(m_contacts.organization, m_contacts.organization.size()-1, mobile_count);
	   		   }
				if(job_title_count!= mobile_count)
				{
					addData(m_contacts.job_title, m_contacts.job_title.size()-1, mobile_count);	
				}
				if(email_count!= mobile_count)
				{
					addData(m_contacts.email, m_contacts.email.size()-1, mobile_count);	
				}
				if(work_tele1_count!= mobile_count)
				{
					addData(m_contacts.work_tele_1, m_contacts.work_tele_1.size()-1, mobile_count);	
				}
				if(work_tele2_count!= mobile_count)
				{
					addData(m_contacts.work_tele_2, m_contacts.work_tele_2.size()-1, mobile_count);
				}
				if(home_tele1_count!= mobile_count)
				{
					addData(m_contacts.home_tele_1, m_contacts.home_tele_1.size()-1, mobile_count);
				}
				if(home_tele2_count!= mobile_count)
				{
					addData(m_contacts.home_tele_2, m_contacts.home_tele_2.size()-1, mobile_count);
				}
				if(pager_count!= mobile_count)
				{
					addData(m_contacts.pager, m_contacts.pager.size()-1, mobile_count);
				}
				if(fax_count!= mobile_count)
				{
					addData(m_contacts.fax, m_contacts.fax.size()-1, mobile_count);
				}
				if(homeaddress_count!= mobile_count)
				{
					addData(m_contacts.home_address, m_contacts.home_address.size()-1, mobile_count);
				}
				if(city_count!= mobile_count)
				{
					addData(m_contacts.city, m_contacts.city.size()-1, mobile_count);
				}
				if(state_count!= mobile_count)
				{
					addData(m_contacts.state, m_contacts.state.size()-1, mobile_count);	
				}
				if(zip_count!= mobile_count)
				{
					addData(m_contacts.zip, m_contacts.zip.size()-1, mobile_count);	
				}
				if(country_count!= mobile_count)
				{
					addData(m_contacts.country, m_contacts.country.size()-1, mobile_count);	
				}
				if(work_address_count!= mobile_count)
				{
					addData(m_contacts.work_address, m_contacts.work_address.size()-1, mobile_count);	
				}
				if(note_count!= mobile_count)
				{
					addData(m_contacts.note, m_contacts.note.size()-1, mobile_count);	
				}
		   		
				if(GeneralClass.DEBUG==1)
				{
			   		Log.i("id size", String.valueOf(m_contacts.id.size()));
					Log.i("title size", String.valueOf(m_contacts.title.size()));
			   		Log.i("first name size", String.valueOf(m_contacts.firstname.size()));
			   		Log.i("middle name size", String.valueOf(m_contacts.middlename.size()));
			   		Log.i("last name size", String.valueOf(m_contacts.lastname.size()));
			   		Log.i("organization name size", String.valueOf(m_contacts.organization.size()));
			   		Log.i("job title size", String.valueOf(m_contacts.job_title.size()));
			   		Log.i("email size", String.valueOf(m_contacts.email.size()));
			   		Log.i("work tele1 size", String.valueOf(m_contacts.work_tele_1.size()));
			   		Log.i("work tele2 size", String.valueOf(m_contacts.work_tele_2.size()));
			   		Log.i("home tele1 size", String.valueOf(m_contacts.home_tele_1.size()));
			   		Log.i("home tele2 size", String.valueOf(m_contacts.home_tele_2.size()));
			   		Log.i("mobile size", String.valueOf(m_contacts.mobile.size()));
			   		Log.i("pager size", String.valueOf(m_contacts.pager.size()));
			   		Log.i("fax size", String.valueOf(m_contacts.fax.size()));
			   		Log.i("home_address size", String.valueOf(m_contacts.home_address.size()));
			   		Log.i("city size", String.valueOf(m_contacts.city.size()));
			   		Log.i("state size", String.valueOf(m_contacts.state.size()));
			   		Log.i("zip size", String.valueOf(m_contacts.zip.size()));
			   		Log.i("country size", String.valueOf(m_contacts.country.size()));
			   		Log.i("work_address size", String.valueOf(m_contacts.work_address.size()));
					Log.i("note size", String.valueOf(m_contacts.note.size()));
				}
		   		// The user id is passed to callWebservice as a query string, and entry 1 of its
		   		// result is parsed below as the JSON reply.
		   		WebserviceClass webClass = new WebserviceClass(con);
		         String url = "?userid="+gen.getUserId();
		   		ArrayList<String> result = webClass.callWebservice(GeneralClass.FETCH_CONTACTS, url);
		   		// New server lists are created on every fetch, before parsing. If parsing fails
		   		// part-way the lists are left partly filled, but onPostExecute then shows only the
		   		// error.
		   		contact_id = new ArrayList<String>();
		           title = new ArrayList<String>();
		           userid = new ArrayList<String>();
		           firstname = new ArrayList<String>();
		           middlename = new ArrayList<String>();
		           lastname = new ArrayList<String>();
		           organization = new ArrayList<String>();
		           jobtitle = new ArrayList<String>();
		           email = new ArrayList<String>();
		           worktele1 = new ArrayList<String>();
		           worktele2 = new ArrayList<String>();
		           hometele1 = new ArrayList<String>();
		           hometele2 = new ArrayList<String>();
		           mobile = new ArrayList<String>();
		           pager = new ArrayList<String>();
		           fax = new ArrayList<String>();
		           homeaddress = new ArrayList<String>();
		           city = new ArrayList<String>();
		           state = new ArrayList<String>();
		           zip = new ArrayList<String>();
		           country = new ArrayList<String>();
		           workaddress = new ArrayList<String>();
		           note = new ArrayList<String>();
		           
		           
		           // The reply must be a JSON object with a "contacts" array; anything else throws
		           // and sets the server error.
		           JSONObject jsonResponse = new JSONObject(result.get(1));
		           JSONArray json = jsonResponse.getJSONArray("contacts");
		           
		           for(int i = 0; i < json.length(); i++) 
		           {
			            JSONObject j = json.getJSONObject(i);	
			            
		                // Every key must be present with a string value. A missing key throws
		                // JSONException, and a non-string value, including JSON null, throws
		                // ClassCastException; either one fails the whole fetch through the catch
		                // below.
		                String result_contact_id = (String) j.get("contact_id");
		                String result_title = (String) j.get("title");
		                String result_userid = (String) j.get("user_id");
		                String result_firstname = (String) j.get("firstname");
		                String result_middlename = (String) j.get("middlename");
		                String result_lastname = (String) j.get("lastname");
		                String result_organization = (String) j.get("organization");
		                String result_jobtitle = (String) j.get("job_title");
		                String result_email = (String) j.get("email");
		                String result_worktele1 = (String) j.get("work_tele_1");
		                String result_worktele2 = (String) j.get("work_tele_2");
		                String result_hometele1 = (String) j.get("home_tele_1");
		                String result_hometele2 = (String) j.get("home_tele_2");
		                String result_mobile = (String) j.get("mobile");
		                String result_pager = (String) j.get("pager");
		                String result_fax = (String) j.get("fax");
		                String result_homeaddress = (String) j.get("home_address");
		                String result_city = (String) j.get("city");
		                String result_state = (String) j.get("state");
		                String result_zip = (String) j.get("zip");
		                String result_country = (String) j.get("country");
		                String result_workaddress = (String) j.get("work_address");
		                String result_note = (String) j.get("note");

		                // Entry i of each server list comes from the same server record.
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
		   		
		 		} catch (Exception e) {
					// Any exception from the padding, fetch or parse lands here, and SERVER_ERROR
					// is then shown as a toast.
					outputString=GeneralClass.SERVER_ERROR;
				}
	   		   }
	   		   else
	   		   {
	   			   // Set first, and replaced only if showData reports failure.
	   			   outputString="2";
	   			   // Every list of m_contacts is emptied and refilled from downloadList, so the
	   			   // upload sends the checkbox choices held in the rows. id is cleared and not
	   			   // refilled, and makeJsonObject doesn't read it.
	   			   m_contacts.id.clear();
	   			   m_contacts.title.clear();
	  				m_contacts.firstname.clear();
	  	    		m_contacts.middlename.clear();
	  	    		m_contacts.lastname.clear();
	  	    		m_contacts.organization.clear();
	  	    		m_contacts.job_title.clear();
	  	    		m_contacts.email.clear();
	  	    		m_contacts.work_tele_1.clear();
	  	    		m_contacts.work_tele_2.clear();
	  	    		m_contacts.home_tele_1.clear();
	  	    		m_contacts.home_tele_2.clear();
	  	    		m_contacts.mobile.clear();
	  	    		m_contacts.pager.clear();
	  	    		m_contacts.fax.clear();
	  	    		m_contacts.home_address.clear();
	  	    		m_contacts.city.clear();
	  	    		m_contacts.state.clear();
	  	    		m_contacts.zip.clear();
	  	    		m_contacts.country.clear();
	  	    		m_contacts.work_address.clear();
	  	    		m_contacts.note.clear();
	  	    		m_contacts.selected.clear();
	  	    		
	  	    		MobileContacts mcontact;
				    // Rows are copied in list order, so index i in m_contacts again matches row i
				    // on screen, together with that row's current selected value.
				    for (int i = 0; i < downloadList.size(); i++) 
					{
						mcontact = downloadList.get(i);
						m_contacts.title.add(mcontact.title.get(0).toString());
			  				m_contacts.firstname.add(mcontact.firstname.get(0).toString());
				    		m_contacts.middlename.add(mcontact.middlename.get(0).toString());
				    		m_contacts.lastname.add(mcontact.lastname.get(0).toString());
				    		m_contacts.organization.add(mcontact.organization.get(0).toString());
				    		m_contacts.job_title.add(mcontact.job_title.get(0).toString());
				    		m_contacts.email.add(mcontact.email.get(0).toString());
				    		m_contacts.work_tele_1.add(mcontact.work_tele_1.get(0).toString());
				    		m_contacts.work_tele_2.add(mcontact.work_tele_2.get(0).toString());
				    		m_contacts.home_tele_1.add(mcontact.home_tele_1.get(0).toString());
				    		m_contacts.home_tele_2.add(mcontact.home_tele_2.get(0).toString());
				    		m_contacts.mobile.add(mcontact.mobile.get(0).toString());
				    		m_contacts.pager.add(mcontact.pager.get(0).toString());
				    		m_contacts.fax.add(mcontact.fax.get(0).toString());
				    		m_contacts.home_address.add(mcontact.home_address.get(0).toString());
				    		m_contacts.city.add(mcontact.city.get(0).toString());
				    		m_contacts.state.add(mcontact.state.get(0).toString());
				    		m_contacts.zip.add(mcontact.zip.get(0).toString());
				    		m_contacts.country.add(mcontact.country.get(0).toString());
				    		m_contacts.work_address.add(mcontact.work_address.get(0).toString());
				    		m_contacts.note.add(mcontact.note.get(0).toString());
				    		m_contacts.selected.add(mcontact.selected.get(0).toString());
	  	    		
			    	}
				    // showData does network I/O, so it runs here in the background; a false result
				    // turns the close into an error toast.
				    if(!showData())
				    	outputString=GeneralClass.SERVER_ERROR;
	   		   }
  			return null;
  		}
	
		@Override
		protected void onPostExecute(Void result) 
		{
			// The dialog is dismissed before the branch, so it closes in every outcome.
			Dialog.dismiss();
			
			// "1" means contacts were read, so the list is shown. "2" means an upload was
			// sent, so the activity closes. Anything else is the error, shown as a toast.
			if(outputString.equals("1"))
			{
				// New rows start unselected, which matches checkAllValue's starting value of 0.
				refreshList("0");
			}
			else if(outputString.equals("2"))
			{
				// The activity closes after this branch even when no row was selected and nothing
				// was sent.
				finish();
			}
			else
			{
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
			}
		}
	  }
	/**
	 * Binds each MobileContacts row to a layout with a name label, a mobile label and a checkbox,
	 * and reuses views through a ViewHolder. The checkbox writes its state back into the row's
	 * selected list, so the upload branch reads the user's choices from downloadList.
	 */
	public class DownloadArrayAdapter extends ArrayAdapter<MobileContacts> {
	    private final Activity context;
	    private final List<MobileContacts> list;

	    /**
	     * list is kept for getView and also passed to ArrayAdapter; refreshList passes
	     * downloadList here.
	     */
	    public DownloadArrayAdapter(Activity context, List<MobileContacts> list) 
	    {
	      super(context, R.layout.rowbutton_contactslayout, list);
	      this.context = context;
	      this.list = list;
	    }

	    /**
	     * Holds a row's child views on the row view's tag, so a recycled row skips findViewById.
	     */
	    class ViewHolder {
	      protected TextView text;
	      protected TextView text1;
	      protected CheckBox checkbox;
	      
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	      View view = null;
	      if (convertView == null) 
	      {
	        LayoutInflater inflator = context.getLayoutInflater();
	        // Inflated with no parent, so the row takes the layout's own content without root
	        // layout params.
	        view = inflator.inflate(R.layout.rowbutton_contactslayout, null);
	        final ViewHolder viewHolder = new ViewHolder();
	        viewHolder.text = (TextView) view.findViewById(R.id.label);
	        viewHolder.text1 = (TextView) view.findViewById(R.id.label1);
	        viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
	        // The listener is attached once per inflated view and finds its row through the
	        // checkbox tag, which getView updates on every bind.
	        viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
	        {
	          @Override
	          public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
	          {
	            // The tag is the row currently bound to this view.
	            MobileContacts contact = (MobileContacts) viewHolder.checkbox.getTag();
	            // selected holds one entry, which is replaced with "1" when checked and "0"
	            // otherwise.
	            contact.selected.remove(0);
	            String val = "0";
            	if(buttonView.isChecked())
            	{
            		val = "1";
            	}	            
	            contact.selected.add(val);
	          }
	        });
	        
	        view.setTag(viewHolder);
	        viewHolder.checkbox.setTag(list.get(position));
	      }
	      else 
	      {
	        // The checkbox is retagged before setChecked below. setChecked fires the listener when
	        // the state changes, and with the old tag a recycled view would write the new row's
	        // state into the previous row.
	        view = convertView;
	        ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
	      }
	      ViewHolder holder = (ViewHolder) view.getTag();
	      
	      // First, middle and last names are joined with single spaces, so an empty middle name
	      // leaves two spaces.
	      holder.text.setText(list.get(position).firstname.get(0).toString()+" "+ list.get(position).middlename.get(0).toString()+" "+list.get(position).lastname.get(0).toString());
	      holder.text1.setText(list.get(position).mobile.get(0).toString());
	      
	      // Both values are "0"/"1" strings; showView 0 marks a contact already found on the
	      // server.
	      int selected = Integer.parseInt(list.get(position).selected.get(0).toString());
	      int showView = Integer.parseInt(list.get(position).showView.get(0).toString());
	      // GONE removes the box from the layout. Visibility is set in both branches because a
	      // recycled view may carry the previous row's setting.
	      if(showView==0)
	      {
	    	  holder.checkbox.setVisibility(View.GONE);
	      }
	      else
	      {
	    	  holder.checkbox.setVisibility(View.VISIBLE);
	      }
	      
	      // setChecked is called in every bind, so a recycled checkbox never keeps the earlier
	      // row's state.
	      if(selected==0)
	    	  holder.checkbox.setChecked(false);
	      else
	    	  holder.checkbox.setChecked(true); 
	      
	      return view;
	    }
	  }
	/**
	 * Handles clicks for the three buttons by comparing the clicked view with the stored button
	 * fields.
	 */
	class Handler implements View.OnClickListener 
	{
			@Override
		    public void onClick(View arg0) 
			{ 
				if(arg0==btnUpload)
				{
					// An empty list means contacts were never shown, so no upload task is started.
					if(downloadList.size()>0)
					{
						if(gen.isOnline())
						{
					    	ContactsUploaderTask task = new ContactsUploaderTask();
					    	// Argument "2" runs the upload branch, which rebuilds m_contacts from
					    	// the rows and closes the activity when it succeeds.
					    	task.execute("2");
						}
						else
						{
							Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
						}
					}
				}
				else if (arg0 == btnCheckAll) 
				{
					// Each press flips the flag and the button image, then rebuilds every row with
					// the new selection. Rows already on the server stay hidden and unselected,
					// and any single choices made before are replaced.
					if (checkAllValue == 0) 
					{
						checkAllValue = 1;
						btnCheckAll.setBackgroundResource(R.drawable.check_all);
						if (downloadList.size() > 0) {
							refreshList("1");
						}

					} else {
						checkAllValue = 0;
						btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
						if (downloadList.size() > 0) {
							refreshList("0");
						}
					}
				}
				else if(arg0==btnBack)
				{
					
					// Closes without uploading, so any row choices are dropped.
					finish();
				}
				
			}
	 }
}
