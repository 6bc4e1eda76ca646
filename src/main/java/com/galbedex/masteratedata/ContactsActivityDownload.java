/*
 * Lets the user copy contacts from a server list onto the device and shows them beside the device
 * address book. A background task either fetches or writes. A fetch reads device contacts into
 * parallel lists in m_contacts, then parses the server's JSON for the user id from GeneralClass
 * into a second set of parallel lists. A write pass inserts each checked server-only row as a new
 * device contact and then starts a fresh fetch. refreshList joins the two sets on exact first
 * name, last name and mobile number into downloadList, which DownloadArrayAdapter displays.
 * Checkboxes and the check-all button change each row's selected value, which the write pass
 * reads.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActivityDownload  extends Activity {
	
	/**
	 * The activity itself, kept as the Context for dialogs, toasts, GeneralClass and
	 * WebserviceClass, including from the inner task and the click handler.
	 */
	Context con;
	/**
	 * Built once in onCreate with Context.MODE_PRIVATE; it supplies the online check, the user id
	 * for the fetch query and the message constants shown in toasts.
	 */
	GeneralClass gen;
	/**
	 * m_contacts holds the device contacts as parallel lists, where index j in mobile, firstname,
	 * lastname and the other lists describes the same device contact. Every fetch starts it anew,
	 * so a reload does not append to the old lists. m_contacts1 is filled by readContacts1.
	 */
	MobileContacts m_contacts,m_contacts1;
	/**
	 * Rows currently shown by the list view, each a MobileContacts with exactly one entry per
	 * field list plus one selected and one showView value. It stays empty until the first
	 * successful fetch, and while it is empty the write and check-all buttons do nothing.
	 */
	List<MobileContacts> downloadList = new ArrayList<MobileContacts>();
	
	/**
	 * Click targets of the single shared Handler, which tells them apart by reference.
	 */
	Button btnUpload,btnCheckAll,btnBack;
	/**
	 * Check-all state: 0 pairs with the uncheck image and 1 with the check image. Only check-all
	 * clicks flip it; a rebuild after a fetch always passes "0", whatever this holds.
	 */
	int checkAllValue;
	
	/**
	 * Parallel server lists, where index i in each describes the same server contact. They stay
	 * null until a fetch recreates them. refreshList only runs after that has happened, because it
	 * is reached either from a successful fetch or from check-all with a non-empty downloadList.
	 */
	ArrayList<String> contact_id=null;	
	ArrayList<String> title=null;
	ArrayList<String> userid=null;
	ArrayList<String> firstname=null;
	ArrayList<String> middlename=null;
	ArrayList<String> lastname=null;
	ArrayList<String> organization=null;
	ArrayList<String> jobtitle=null;
	ArrayList<String> email=null;
	ArrayList<String> worktele1=null;
	ArrayList<String> worktele2=null;
	ArrayList<String> hometele1=null;
	ArrayList<String> hometele2=null;
	ArrayList<String> mobile=null;
	ArrayList<String> pager=null;
	ArrayList<String> fax=null;
	ArrayList<String> homeaddress=null;
	ArrayList<String> city=null;
	ArrayList<String> state=null;
	ArrayList<String> zip=null;
	ArrayList<String> country=null;
	ArrayList<String> workaddress=null;
	ArrayList<String> note=null;
	
	/**
	 * Shows downloadList; every rebuild gives it a new adapter.
	 */
	ListView downloadListView;
	
	/**
	 * Wires the three buttons to one Handler and starts a fetch task with argument "1" when
	 * GeneralClass reports a connection. Offline, only a toast appears, and nothing else on this
	 * screen can start a fetch while the list is empty.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity_download);
        
        // Starts in the unchecked state, matching the "0" that the first rebuild passes.
        checkAllValue=0;
        con=this;
        gen=new GeneralClass(con,Context.MODE_PRIVATE);
        

        downloadListView=(ListView)findViewById(R.id.listView);
        
		btnUpload=(Button)findViewById(R.id.btnUpload);
		btnCheckAll=(Button)findViewById(R.id.btnCheckAll);
		btnBack=(Button)findViewById(R.id.btnBackClick);
		
		Handler handler=new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);
		
        // Gives m_contacts empty lists before any task runs; the fetch replaces it again in the
        // background.
        m_contacts=new MobileContacts();
        
        if(gen.isOnline())
	     {
             ContactsUploaderTask task=new ContactsUploaderTask();
		     task.execute("1");	        		      
	     }
	     else
	     {
	    	 Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
	     }
        
    }
	
	/**
	 * Runs both jobs off the main thread: argument "1" fetches and rebuilds the list, and any
	 * other argument writes checked server rows to the device. The outcome reaches onPostExecute
	 * only through outputString.
	 */
	private class ContactsUploaderTask extends AsyncTask<String,Integer,Void> {
        /**
         * One dialog per task instance, built from the activity context. Touches outside it are
         * ignored while the work runs, and onPostExecute dismisses it on every outcome.
         */
        private ProgressDialog Dialog = new ProgressDialog(con);
        /**
         * Outcome code: "1" for a completed fetch, "2" for a completed write pass, otherwise an
         * error text to show. doInBackground sets it in either branch before any other work.
         */
        String outputString="";

        /**
         * Runs on the main thread before doInBackground, so the dialog is up before any contact or
         * network work begins.
         */
        @Override
        protected void onPreExecute() {
        	Dialog.setMessage("Please wait..");
            Dialog.setCanceledOnTouchOutside(false);
            Dialog.show();  
        }

        /**
         * Returns nothing. Results are left in fields (m_contacts, the server lists, outputString)
         * that onPostExecute and refreshList read afterwards on the main thread.
         */
        @Override
        protected Void doInBackground(String... params) {	        	
           // Only the exact string "1" selects the fetch; onCreate and onPostExecute pass "1", and
           // the write button passes "2".
           if(params[0].equals("1")) {
        	   try{
	        		// This is set before any work; when the body below throws, the catch replaces it
	        		// with the error that onPostExecute shows.
	        		outputString="1";
	        		m_contacts=new MobileContacts();
	        		
	     	   		// Reads the device first. readContacts catches its own exceptions, so a
	     	   		// problem there never reaches the catch below, and the fetch goes on with
	     	   		// whatever was collected.
	     	   		readContacts();

	     	   		// Sizes are taken once, before any padding. Each field list is compared with
	     	   		// the mobile list because refreshList indexes every device list with the same
	     	   		// j it uses for mobile.
	     	   		int mobile_count=m_contacts.mobile.size();
	     	   		int id_count=m_contacts.id.size();
	     	   		int title_count=m_contacts.title.size();
	     	   		int firstname_count=m_contacts.firstname.size();
	     	   		int middlename_count=m_contacts.middlename.size();
	     	   		int lastname_count=m_contacts.lastname.size();
	     	   		int organization_name_count=m_contacts.organization.size();
	     	   		int job_title_count=m_contacts.job_title.size();
	     	   		int email_count=m_contacts.email.size();
	     	   		int work_tele1_count=m_contacts.work_tele_1.size();
	     	   		int work_tele2_count=m_contacts.work_tele_2.size();
	     	   		int home_tele1_count=m_contacts.home_tele_1.size();
	     	   		int home_tele2_count=m_contacts.home_tele_2.size();
	     	   		int pager_count=m_contacts.pager.size();
	     	   		int fax_count=m_contacts.fax.size();
	     	   		int homeaddress_count=m_contacts.home_address.size();
	     	   		int city_count=m_contacts.city.size();
	     	   		int state_count=m_contacts.state.size();
	     	   		int zip_count=m_contacts.zip.size();
	     	   		int country_count=m_contacts.country.size();
	     	   		int work_address_count=m_contacts.work_address.size();
	     	   		int note_count=m_contacts.note.size();
	     	   		
	     	   		// pad every field list up to the number of mobile entries
	     	   		if(id_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.id,m_contacts.id.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(title_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.title,m_contacts.title.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(firstname_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.firstname,m_contacts.firstname.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(middlename_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.middlename,m_contacts.middlename.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(lastname_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.lastname,m_contacts.lastname.size()-1,mobile_count);	     	   			
	     	   		}
	     	   		
	     	   		if(organization_name_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.organization,m_contacts.organization.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(job_title_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.job_title,m_contacts.job_title.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(email_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.email,m_contacts.email.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(work_tele1_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.work_tele_1,m_contacts.work_tele_1.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(work_tele2_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.work_tele_2,m_contacts.work_tele_2.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(home_tele1_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.home_tele_1,m_contacts.home_tele_1.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(home_tele2_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.home_tele_2,m_contacts.home_tele_2.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(pager_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.pager,m_contacts.pager.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(fax_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.fax,m_contacts.fax.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(homeaddress_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.home_address,m_contacts.home_address.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(city_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.city,m_contacts.city.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(state_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.state,m_contacts.state.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(zip_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.zip,m_contacts.zip.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(country_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.country,m_contacts.country.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(work_address_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.work_address,m_contacts.work_address.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		if(note_count!=mobile_count)
	     	   		{
	     	   			addData(m_contacts.note,m_contacts.note.size()-1,mobile_count);
	     	   		}
	     	   		
	     	   		// The request is made only after the device scan and padding, so both sides
	     	   		// are ready once the JSON has been read.
	     	   		WebserviceClass webClass=new WebserviceClass(con);
	     	   		// The query string carries only the user id from GeneralClass; it is passed
	     	   		// with GeneralClass.FETCH_CONTACTS to callWebservice.
	     	   		String url="?userid="+gen.getUserId();
		            // Element 1 of the returned list is parsed below as the JSON body. A list
		            // shorter than two, or text that does not parse, throws into the catch and
		            // ends the fetch with SERVER_ERROR.
		            ArrayList<String> result=webClass.callWebservice(GeneralClass.FETCH_CONTACTS, url);
		            
		            // Every server list is recreated before parsing, so a later fetch, such as the
		            // one after a write pass, replaces the earlier rows instead of adding to them.
		            contact_id=new ArrayList<String>();
					title=new ArrayList<String>();	
					userid=new ArrayList<String>();
					firstname=new ArrayList<String>();
					middlename=new ArrayList<String>();
					lastname=new ArrayList<String>();
					organization=new ArrayList<String>();
					jobtitle=new ArrayList<String>();
					email=new ArrayList<String>();
					worktele1=new ArrayList<String>();
					worktele2=new ArrayList<String>();
					hometele1=new ArrayList<String>();
					hometele2=new ArrayList<String>();
					mobile=new ArrayList<String>();
					pager=new ArrayList<String>();
					fax=new ArrayList<String>();
					homeaddress=new ArrayList<String>();
					city=new ArrayList<String>();
					state=new ArrayList<String>();
					zip=new ArrayList<String>();
					country=new ArrayList<String>();
					workaddress=new ArrayList<String>();
					note=new ArrayList<String>();
		            
		            // The body must be an object whose contacts key holds an array; getJSONArray
		            // throws when the key is missing or is not an array, which sends the fetch to
		            // the catch.
		            JSONObject jsonResponse = new JSONObject(result.get(1)); 
		    	    JSONArray json=jsonResponse.getJSONArray("contacts");
		    	    // Each array element becomes index i in every server list; an empty array
		    	    // leaves them all empty, and refreshList then lists only device contacts.
		    	    for(int i = 0; i < json.length(); i++){
		    	    	JSONObject j = json.getJSONObject(i); 
		    	    	// Each value is cast to String, so a missing key, a number or a JSON null
		    	    	// in any field throws and ends the loop, and the catch reports the failure.
		    	    	// All 23 reads happen before any add, so the server lists always keep
		    	    	// equal lengths.
		    	    	String result_contact_id=(String)j.get("contact_id");
		    	    	String result_title=(String)j.get("title");
		    	    	String result_userid=(String)j.get("user_id");
		    	    	String result_firstname=(String)j.get("firstname");
		    	    	String result_middlename=(String)j.get("middlename");
		    	    	String result_lastname=(String)j.get("lastname");
		    	    	String result_organization=(String)j.get("organization");
		    	    	String result_jobtitle=(String)j.get("job_title");
		    	    	String result_email=(String)j.get("email");
		    	    	String result_worktele1=(String)j.get("work_tele_1");
		    	    	String result_worktele2=(String)j.get("work_tele_2");
		    	    	String result_hometele1=(String)j.get("home_tele_1");
		    	    	String result_hometele2=(String)j.get("home_tele_2");
		    	    	String result_mobile=(String)j.get("mobile");
		    	    	String result_pager=(String)j.get("pager");
		    	    	String result_fax=(String)j.get("fax");
		    	    	String result_homeaddress=(String)j.get("home_address");
		    	    	String result_city=(String)j.get("city");
		    	    	String result_state=(String)j.get("state");
		    	    	String result_zip=(String)j.get("zip");
		    	    	String result_country=(String)j.get("country");
		    	    	String result_workaddress=(String)j.get("work_address");
		    	    	String result_note=(String)j.get("note");
		    	    	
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
	        	}
        	    catch(Exception e)
        	    {
        	    	// Any exception in the fetch ends here. outputString becomes the server error
        	    	// text, onPostExecute shows it in a toast, and the list is not rebuilt, so the
        	    	// rows from the last rebuild stay on screen.
        	    	outputString=GeneralClass.SERVER_ERROR;
        		    
        	    }

        		
	           }
	           else {
	        	   // Set first, so this branch reports "2" and onPostExecute follows it with a new
	        	   // fetch.
	        	   outputString="2";
	        	   // Walks the rows as they are now, including checkbox changes made through the
	        	   // adapter, and writes each qualifying row as a separate new device contact.
	        	   for(int i=0;i<downloadList.size();i++) {
	        		   MobileContacts m=downloadList.get(i);
	        		   
	        		   // Each row holds one showView and one selected entry, written as "0" or "1"
	        		   // by refreshList and the checkbox listener.
	        		   int showView=Integer.parseInt(m.showView.get(0));
	        		   int selected=Integer.parseInt(m.selected.get(0));
	        		   
	        		   // Only visible, checked rows are written. Device-backed rows carry showView
	        		   // "0", so a contact already on the device is not written again from this
	        		   // list, even when check-all has set its selected value to "1".
	        		   if(showView==1&&selected==1) {
	        			    // Copies index 0 of each field in the constructor's order; the server
	        			    // contact_id and user_id are not passed. Rows with showView "1" come
	        			    // only from the server lists, so these are the server strings.
	        			    ContactListClass list=new ContactListClass(m.title.get(0), m.firstname.get(0),
                                    m.middlename.get(0), m.lastname.get(0), m.organization.get(0), m.job_title.get(0),
                                    m.email.get(0), m.work_tele_1.get(0), m.work_tele_2.get(0), m.home_tele_1.get(0),
                                    m.home_tele_2.get(0), m.mobile.get(0), m.pager.get(0), m.fax.get(0),
                                    m.home_address.get(0), m.city.get(0), m.state.get(0), m.zip.get(0), m.country.get(0),
                                    m.work_address.get(0), m.note.get(0));
	        			   // Each call builds and applies its own batch, so each row's contact is
	        			   // inserted apart from the others.
	        			   writeContacts(list);
	        		   }
	        	   }
	           }

             return null;
        }

        /**
         * Runs on the main thread after doInBackground, which is where the list view may be
         * changed.
         */
        @Override
        protected void onPostExecute(Void result) {
           Dialog.dismiss();
           // A completed fetch rebuilds the list with every row unchecked.
           if(outputString.equals("1")) {
        	   refreshList("0");
           }
           else if(!outputString.equals("2")) {
        	   Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
           }
           else {
        	   // A new fetch re-reads the device after a write pass, so contacts just written can
        	   // now match their server rows and show without a checkbox.
        	   ContactsUploaderTask task=new ContactsUploaderTask();
    		   task.execute("1");
           }
      }
}
	
	/**
	 * One listener for all three buttons; it compares the clicked view with each button field by
	 * reference.
	 */
	class Handler implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			if(arg0==btnUpload) {
				// Does nothing until a fetch has filled the list. The write pass then starts only
				// when GeneralClass reports a connection; otherwise a toast appears.
				if(downloadList.size()>0) {
					if(gen.isOnline())
				     {
			             ContactsUploaderTask task=new ContactsUploaderTask();
					     task.execute("2");	        		      
				     }
				     else
				     {
				    	 Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				     }
				}
			}
			else if(arg0==btnCheckAll) {
				// Toggles between the two states. Each toggle rebuilds the whole list from the
				// stored server and device lists with the new value for every row, replacing any
				// single checkbox changes made before.
				if(checkAllValue==0) {
					checkAllValue=1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					if(downloadList.size()>0) {
						refreshList("1");
					}
				}
				else {
					checkAllValue=0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					if(downloadList.size()>0) {
						refreshList("0");
					}
				}
			}
			else if(arg0==btnBack) {
				finish();
			}
		}
		
	}
	
	/**
	 * Rebuilds downloadList from the server lists and m_contacts and hands it to a new adapter.
	 * val ("0" or "1") becomes every row's selected value. showView is "1" only for rows built
	 * from server data with no device match. Those are the only rows the upload writes.
	 */
	private void refreshList(String val) {
		// A fresh list on each rebuild, so the new adapter sees only this rebuild's rows and the
		// old adapter keeps its own list.
		downloadList=new ArrayList<MobileContacts>();
		// Pass one walks the server contacts in response order. Each one yields exactly one row,
		// built from device data when a match exists and from server data otherwise.
		for(int i=0;i<title.size();i++) {
			Boolean checkResult=false;
			String firstName1=firstname.get(i).toString();
			String lastName1=lastname.get(i).toString();
			String mobile1=mobile.get(i).toString();
			// The first device contact in m_contacts order that matches is used; later device
			// contacts with the same three values match this row in pass two and are not listed
			// again.
			for(int j=0;j<m_contacts.mobile.size();j++) {
				String firstName2=m_contacts.firstname.get(j);
				String lastName2=m_contacts.lastname.get(j);
				String mobile2=m_contacts.mobile.get(j);
				
				// Matching is exact, case-sensitive string equality on first name, last name and
				// mobile number. A server row with mobile "5550101" does not match a device row
				// holding "555-0101" even when both names agree, and a difference in letter case
				// in a name also prevents a match.
				if(firstName1.equals(firstName2) && lastName1.equals(lastName2) && mobile1.equals(mobile2)) {
					// A matched row is built from device values: title, names, phones, email,
					// organization and job title come from m_contacts at j, while the address
					// fields and note are left blank even when the server or device has them.
					MobileContacts mcontact=new MobileContacts();
				    mcontact.title.add(m_contacts.title.get(j));
				    mcontact.firstname.add(m_contacts.firstname.get(j));
				    mcontact.middlename.add(m_contacts.middlename.get(j));
				    mcontact.lastname.add(m_contacts.lastname.get(j));
				    mcontact.mobile.add(m_contacts.mobile.get(j));
				    mcontact.organization.add(m_contacts.organization.get(j));
				    mcontact.job_title.add(m_contacts.job_title.get(j));
				    mcontact.email.add(m_contacts.email.get(j));
				    mcontact.work_tele_1.add(m_contacts.work_tele_1.get(j));
				    mcontact.work_tele_2.add(m_contacts.work_tele_2.get(j));
				    mcontact.home_tele_1.add(m_contacts.home_tele_1.get(j));
				    mcontact.home_tele_2.add(m_contacts.home_tele_2.get(j));
				    mcontact.pager.add(m_contacts.pager.get(j));
				    mcontact.fax.add(m_contacts.fax.get(j));
				    
				    mcontact.home_address.add("");
				    mcontact.city.add("");
				    mcontact.state.add("");
				    mcontact.zip.add("");
				    mcontact.country.add("");
				    mcontact.work_address.add("");
				    mcontact.note.add("");
				    // val comes from the caller, so a rebuild after a fetch leaves this row
				    // unchecked and check-all sets it to "1" or "0".
				    mcontact.selected.add(val);
				    // showView "0" hides the checkbox, which also keeps this row out of the write
				    // pass.
				    mcontact.showView.add("0");
				    
				    downloadList.add(mcontact);
				    checkResult=true;
				    // Stops at the first match, so each server contact adds at most one
				    // device-backed row.
				    break;
				}
			}
			
			// No device contact matched, so the row keeps every server value, including the
			// address fields and note, and gets a visible checkbox. These are the rows the write
			// pass can insert.
			if(!checkResult) {
				MobileContacts mcontact=new MobileContacts();
				mcontact.title.add(title.get(i));
			    mcontact.firstname.add(firstname.get(i));
			    mcontact.middlename.add(middlename.get(i));
			    mcontact.lastname.add(lastname.get(i));
			    mcontact.mobile.add(mobile.get(i));
			    mcontact.organization.add(organization.get(i));
			    mcontact.job_title.add(jobtitle.get(i));
			    mcontact.email.add(email.get(i));
			    mcontact.work_tele_1.add(worktele1.get(i));
			    mcontact.work_tele_2.add(worktele2.get(i));
			    mcontact.home_tele_1.add(hometele1.get(i));
			    mcontact.home_tele_2.add(hometele2.get(i));
			    mcontact.pager.add(pager.get(i));
			    mcontact.fax.add(fax.get(i));
			    mcontact.home_address.add(homeaddress.get(i));
			    mcontact.city.add(city.get(i));
			    mcontact.state.add(state.get(i));
			    mcontact.zip.add(zip.get(i));
			    mcontact.country.add(country.get(i));
			    mcontact.work_address.add(workaddress.get(i));
			    mcontact.note.add(note.get(i));			    
			    mcontact.selected.add(val);	
			    mcontact.showView.add("1");			    
			    
			    downloadList.add(mcontact);
			}
		}
		
		// Second pass, when the server holds contacts: device contacts that match no row built
		// above are appended with hidden checkboxes, so the list also shows everything on the
		// device.
		for(int k=0;k<m_contacts.mobile.size() && title.size()>0;k++) {
			// Worked example: 3 server contacts and 4 device contacts, 2 of them shared. Pass one
			// adds 3 rows (2 device-backed, 1 server-only), and this pass adds the 2 device
			// contacts that match none of those, for 5 rows in all.
			Boolean checkResult=false;
		   String firstName1=m_contacts.firstname.get(k).toString();
		   String lastName1=m_contacts.lastname.get(k).toString();
		   String mobile1=m_contacts.mobile.get(k).toString();
		   // Compares against every row added so far, including rows appended earlier in this
		   // pass, so two identical device contacts produce one row.
		   for(int l=0;l<downloadList.size();l++) {
			   MobileContacts m=downloadList.get(l);
			   String firstName2=m.firstname.get(0).toString();
			   String lastName2=m.lastname.get(0).toString();
			   String mobile2=m.mobile.get(0).toString();
			   
			   if(firstName1.equals(firstName2) && lastName1.equals(lastName2) && mobile1.equals(mobile2)) {
				   checkResult=true;
				   break;
			   }
		   }
		   
		   // Unmatched device contacts get device values with blank address fields and note, as in
		   // pass one's device-backed rows.
		   if(!checkResult) {
			   MobileContacts mcontact=new MobileContacts();
				mcontact.title.add(m_contacts.title.get(k));
			    mcontact.firstname.add(m_contacts.firstname.get(k));
			    mcontact.middlename.add(m_contacts.middlename.get(k));
			    mcontact.lastname.add(m_contacts.lastname.get(k));
			    mcontact.mobile.add(m_contacts.mobile.get(k));
			    mcontact.organization.add(m_contacts.organization.get(k));
			    mcontact.job_title.add(m_contacts.job_title.get(k));
			    mcontact.email.add(m_contacts.email.get(k));
			    mcontact.work_tele_1.add(m_contacts.work_tele_1.get(k));
			    mcontact.work_tele_2.add(m_contacts.work_tele_2.get(k));
			    mcontact.home_tele_1.add(m_contacts.home_tele_1.get(k));
			    mcontact.home_tele_2.add(m_contacts.home_tele_2.get(k));
			    mcontact.pager.add(m_contacts.pager.get(k));
			    mcontact.fax.add(m_contacts.fax.get(k));
			    
			    mcontact.home_address.add("");
			    mcontact.city.add("");
			    mcontact.state.add("");
			    mcontact.zip.add("");
			    mcontact.country.add("");
			    mcontact.work_address.add("");
			    mcontact.note.add("");
			    mcontact.selected.add(val);	
			    mcontact.showView.add("0");
			    
			    downloadList.add(mcontact);
		   }
		}
		
		// This runs only when the server list is empty, in place of pass two: each device contact
		// is listed once, with a hidden checkbox, since it is already on the device.
		if(title.size()==0) {
			// Fields come from m_contacts at k, with the address fields and note blank, as in the
			// other device-backed rows.
			for(int k=0;k<m_contacts.mobile.size();k++) {
				MobileContacts mcontact=new MobileContacts();
				mcontact.title.add(m_contacts.title.get(k));
			    mcontact.firstname.add(m_contacts.firstname.get(k));
			    mcontact.middlename.add(m_contacts.middlename.get(k));
			    mcontact.lastname.add(m_contacts.lastname.get(k));
			    mcontact.mobile.add(m_contacts.mobile.get(k));
			    mcontact.organization.add(m_contacts.organization.get(k));
			    mcontact.job_title.add(m_contacts.job_title.get(k));
			    mcontact.email.add(m_contacts.email.get(k));
			    mcontact.work_tele_1.add(m_contacts.work_tele_1.get(k));
			    mcontact.work_tele_2.add(m_contacts.work_tele_2.get(k));
			    mcontact.home_tele_1.add(m_contacts.home_tele_1.get(k));
			    mcontact.home_tele_2.add(m_contacts.home_tele_2.get(k));
			    mcontact.pager.add(m_contacts.pager.get(k));
			    mcontact.fax.add(m_contacts.fax.get(k));
			    
			    mcontact.home_address.add("");
			    mcontact.city.add("");
			    mcontact.state.add("");
			    mcontact.zip.add("");
			    mcontact.country.add("");
			    mcontact.work_address.add("");
			    mcontact.note.add("");
			    mcontact.selected.add(val);	
			    mcontact.showView.add("0");
			    
			    downloadList.add(mcontact);
			}
		}
		
		// The adapter keeps this same list object, so checkbox changes land in the MobileContacts
		// objects that the write pass later reads from downloadList.
		DownloadArrayAdapter adapter=new DownloadArrayAdapter(this,downloadList);
		downloadListView.setAdapter(adapter);
		
	}
	
	/**
	 * Renders each MobileContacts as a full-name line, a mobile line and a checkbox, and writes
	 * checkbox changes back into that row's selected list.
	 */
	public class DownloadArrayAdapter extends ArrayAdapter<MobileContacts> {
		  /**
		   * Used only for its layout inflater.
		   */
		  private final Activity context;
		  private final List<MobileContacts> list;

		  /**
		   * Also hands the list to ArrayAdapter, so the row count the list view uses and the rows
		   * this adapter reads by position are the same list.
		   */
		  public DownloadArrayAdapter(Activity context, List<MobileContacts> list) {
		    super(context, R.layout.rowbutton_contactslayout, list);
		    this.context = context;
		    this.list = list;
		  }

		  /**
		   * Cached child views of one inflated row, stored as the row view's tag so that a
		   * recycled view skips the findViewById calls.
		   */
		  class ViewHolder {
			protected TextView text;
			protected TextView text1;
		    protected CheckBox checkbox;
		  }

		  /**
		   * Reuses the recycled view when one is given. The checkbox tag is pointed at this
		   * position's row before setChecked runs, so the change listener, which can fire during
		   * setChecked, writes into the right row.
		   */
		  @Override
		  public View getView(final int position, View view, ViewGroup parent) {
		    View rowView = view;
		    // Only a freshly inflated view gets a listener. Recycled views keep the one attached
		    // at inflation, which always reads its target from the checkbox tag.
		    if (rowView == null) {
		      LayoutInflater inflator = context.getLayoutInflater();
		      view = inflator.inflate(R.layout.rowbutton_contactslayout, null);
		      final ViewHolder viewHolder = new ViewHolder();
		      viewHolder.text = (TextView) view.findViewById(R.id.label);
		      viewHolder.text1 = (TextView) view.findViewById(R.id.label1);
		      viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
		      viewHolder.checkbox
		          .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		            @Override
		            public void onCheckedChanged(CompoundButton buttonView,
		                boolean isChecked) {
		              // The tag is the row last bound to this checkbox, not the one bound at
		              // creation, because getView re-tags recycled views.
		              MobileContacts contact = (MobileContacts) viewHolder.checkbox
		                  .getTag();  
		              // selected holds one value, so replacing index 0 keeps the get(0) reads in
		              // getView and the write pass valid.
		              contact.selected.remove(0);
		              String val="0";
		              if(buttonView.isChecked())
		            	  val="1";
		              contact.selected.add(val);
		            }
		          });
		      view.setTag(viewHolder);
		      viewHolder.checkbox.setTag(list.get(position));
		    } else {
		      ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
		    }
		    ViewHolder holder = (ViewHolder) view.getTag();
		    // Joins first, middle and last name with single spaces. Blank parts still leave their
		    // spaces, so a contact with no middle name shows two spaces between the other names.
		    holder.text.setText(list.get(position).firstname.get(0).toString()+" "+list.get(position).middlename.get(0).toString()+
		    		" "+list.get(position).lastname.get(0).toString());
		    holder.text1.setText(list.get(position).mobile.get(0).toString());
		    
		    // Both values are parsed as numbers, and only 0 is told apart: any other value shows
		    // the checkbox or checks it.
		    int showView=Integer.parseInt(list.get(position).showView.get(0).toString());
		    int selected=Integer.parseInt(list.get(position).selected.get(0).toString());
		    
		    if(showView==0) {
		    	holder.checkbox.setVisibility(View.GONE);
		    }
		    else {
		    	holder.checkbox.setVisibility(View.VISIBLE);
		    }
		    if(selected==0) {
		    	holder.checkbox.setChecked(false);
		    }
		    else {
		    	holder.checkbox.setChecked(true);
		    }
		    return view;
		  }
		  
		}
	
	 /**
	  * Appends every device contact that has at least one mobile-type phone to m_contacts, using
	  * "" for missing values. Every field list gets one entry per kept contact; of several pager,
	  * fax or email rows only the first is read. Any exception ends the scan.
	  */
	 private void readContacts() {
	        // Every query below goes through this activity's ContentResolver; the method is called
	        // from doInBackground, so all of it runs off the main thread.
	        try {
	
	            ContentResolver cr = getContentResolver();
	            // All aggregate contacts, unfiltered and in provider order; that order decides
	            // which of several matching device contacts refreshList meets first.
	            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
	                    null, null, null, null);
	            // count drives the one-or-two slot logic for work phones, home phones and
	            // addresses. It is reset after work phones, before addresses and at the end of
	            // each contact.
	            int count=0;
	
	            // With no contacts the loop is skipped, and m_contacts keeps the empty lists it
	            // was created with.
	            if (cur.getCount() > 0) {
	                while (cur.moveToNext()) {
	
	                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	                    // Phone rows of this contact, restricted to the mobile type.
	                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)}, null);
	                    int temp=0;
	                    while (pCur.moveToNext()) {
	                        String mobileNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                        // A null number is skipped, so the first non-null mobile number is the
	                        // one kept; later mobile numbers are read but not stored.
	                        if(mobileNumber==null) { continue; }
	                        if(temp==0) { 
	                        	 m_contacts.mobile.add(mobileNumber);
	                        	 temp=1;
	                        } 
	                    }
	                    // Contacts with no mobile-type rows are dropped before anything else is
	                    // added for them, which keeps them out of every list.
	                    if(pCur.getCount()==0){ pCur.close(); continue; }
	
	                    // From here on, each step adds exactly one entry for this contact to each
	                    // list it fills, so those lists stay aligned with id.
	                    m_contacts.id.add(id);
	                    pCur.close();
	
	                    String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    String[] params = new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
	                    // StructuredName rows for this contact, read from the generic Data table.
	                    Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
	                    int counter=0;
	                    while (nameCur.moveToNext()) {
	                    	// The counter lets only the first name row through; a second row
	                    	// breaks the loop.
	                    	if(counter==1) break;
	                    	counter=1;
	                    	
	                        String given_name = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
	                        String middle_name=nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
	                        String last_name=nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
	                        String prefix=nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
	                        
	                        if(given_name==null) {
	                        	 m_contacts.firstname.add("");
	                        }
	                        else {
	                        	 m_contacts.firstname.add(given_name);
	                        }
	                        
	                        if(middle_name==null) {
	                        	 m_contacts.middlename.add("");
	                        }
	                        else {
	                        	 m_contacts.middlename.add(middle_name);
	                        }
	                        
	                        if(last_name==null) {
	                        	 m_contacts.lastname.add("");
	                        }
	                        else {
	                        	 m_contacts.lastname.add(last_name);
	                        }
	                        
	                        if(prefix==null) {
	                        	m_contacts.title.add("");
	                        }
	                        else {
	                           m_contacts.title.add(prefix); 
	                        }	                        
	                    }
	                    // No name row: four blanks keep firstname, middlename, lastname and title
	                    // in step with id.
	                    if(nameCur.getCount()==0) {
                        	 m_contacts.firstname.add("");
                        	 m_contacts.middlename.add("");
                        	 m_contacts.lastname.add("");
                        	 m_contacts.title.add("");
	                    }
	                    nameCur.close();                 
	
	                    // Phone rows of the work type for this contact.
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)}, null);
	                    // Row 1 goes to work_tele_1 and row 2 to work_tele_2; later rows are ignored.
	                    // With one row, the count==1 branch below adds a blank to work_tele_2, so
	                    // each list gains exactly one entry.
	                    while (pCur.moveToNext()) {
	                        String work_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                        if(count==0) {
	                        	if(work_tele==null) {
	                        		m_contacts.work_tele_1.add("");
	                        	}
	                        	else {
	                        		m_contacts.work_tele_1.add(work_tele);
	                        	}
	                        	count=1;
	                        }
	                        else if(count==1) {
	                        	if(work_tele==null) {
	                        		m_contacts.work_tele_2.add("");
	                        	}
	                        	else {
	                        		m_contacts.work_tele_2.add(work_tele);
	                        	}
	                        	count=2;
	                        }
	                    }
	                    if(pCur.getCount()==0) { 
	                    	m_contacts.work_tele_1.add("");
	                    	m_contacts.work_tele_2.add("");
	                    }
	                    else if(count==1) {
	                    	m_contacts.work_tele_2.add("");
	                    }
	                    pCur.close();
	                    
	                    // Reset so that the home-phone step starts from slot one.
	                    count=0;
	
	                    // Home phones follow the work-phone slot rule. Two home numbers A and B
	                    // give home_tele_1 = A and home_tele_2 = B; a third is ignored; one number
	                    // gets a blank home_tele_2 after the loop.
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)}, null);
	                    while (pCur.moveToNext()) {
	                    	String home_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));		
	                    	if(count==0) {
	                        	if(home_tele==null) {
	                        		m_contacts.home_tele_1.add("");
	                        	}
	                        	else {
	                        		m_contacts.home_tele_1.add(home_tele);
	                        	}
	                        	count=1;
	                        }
	                        else if(count==1) {
	                        	if(home_tele==null) {
	                        		m_contacts.home_tele_2.add("");
	                        	}
	                        	else {
	                        		m_contacts.home_tele_2.add(home_tele);
	                        	}
	                        	count=2;
	                        }
	                    }
	                    // No home rows: both slots get a blank.
	                    if(pCur.getCount()==0) {
	                    	m_contacts.home_tele_1.add("");
	                    	m_contacts.home_tele_2.add("");
	                    }
	                    else if(count==1) {
	                    	m_contacts.home_tele_2.add("");
	                    }
	                    pCur.close();
	                    
	                    // Adds the first pager row, or one blank when there is none.
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)}, null);
	                    if (pCur.moveToFirst()) {
	                    	String pager=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    	if(pager==null) {
	                    		m_contacts.pager.add("");
	                    	}
	                    	else {
	                    		m_contacts.pager.add(pager);
	                    	}
	                    }
	                    if(pCur.getCount()==0) {
	                    	m_contacts.pager.add("");
	                    }
	                    pCur.close();
	
	                    // Work fax rows only; the first one fills fax, and a contact with none
	                    // gets a blank.
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)}, null);
	                    if (pCur.moveToFirst()) {
	                    	String fax=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    	if(fax==null) {
	                    		m_contacts.fax.add("");
	                    	}
	                    	else {
	                    		m_contacts.fax.add(fax);
	                    	}
	                    }
	                    if(pCur.getCount()==0) {
	                    	m_contacts.fax.add("");
	                    }
	                    pCur.close();
	
	                    // The first email row of any type gives the entry, or one blank when there
	                    // is none.
	                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
	                            null,
	                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
	                            new String[]{id}, null);
	                    // moveToFirst returns false on an empty cursor, so exactly one of this
	                    // branch and the blank below adds the entry.
	                    if (emailCur.moveToFirst()) {
	                        String email = emailCur.getString(
	                                emailCur.getColumnIndex(
	                                        ContactsContract.CommonDataKinds.Email.DATA));
	                        if(email==null) {
	                        	m_contacts.email.add("");
	                        }
	                        else {
	                        	m_contacts.email.add(email);
	                        }
	                    }
	                    if(emailCur.getCount()==0) { 
	                    	m_contacts.email.add("");
	                    }
	                    emailCur.close();
	
	                    // Note rows from the Data table; only the first note's text is kept, or a
	                    // blank when there is none.
	                    String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    String[] noteWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
	                    Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);
	                    if (noteCur.moveToFirst()) {
	                        String note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
	                        if(note==null) {
	                        	m_contacts.note.add("");
	                        }
	                        else {
	                        	m_contacts.note.add(note);
	                        }
	                    }
	                    if(noteCur.getCount()==0) { 
	                    	m_contacts.note.add("");
	                    }
	                    noteCur.close();
	                    
	                    // Postal address rows of any type, in provider order. The type column is
	                    // not checked, so the first row becomes the home fields whatever its type.
	                    String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	            		String[] addrWhereParams = new String[]{id, 
	            		ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
	            		Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, 
	            		null, 
	            		addrWhere, 
	            		addrWhereParams, 
	            		null);
	
	            		// count starts again at 0 for the addresses. The first
	            		// address row fills home_address, city, state, zip and country. The next
	            		// row fills work_address from its street, and once count is 2 further rows
	            		// are ignored.
	            		count=0;
	            		while(addrCur.moveToNext()) {
	            			if(count==0) {
	            				String street = addrCur.getString(
	                                addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	                                
	            				if(street==null) {
	            					m_contacts.home_address.add("");
	            				}
	            				else {
	            					m_contacts.home_address.add(street);
	            				}
	                            
	                            String city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
	                            
	            				if(city==null) {
	            					m_contacts.city.add("");
	            				}
	            				else {
	            					m_contacts.city.add(city);
	            				}
	                            
	                            String state = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
	                            
	            				if(state==null) {
	            					m_contacts.state.add("");
	            				}
	            				else {
	            					m_contacts.state.add(state);
	            				}
	                            
	                            String postalCode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
	                            
	            				if(postalCode==null) {
	            					m_contacts.zip.add("");
	            				}
	            				else {
	            					m_contacts.zip.add(postalCode);
	            				}
	                            
	                            String country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
	                            
	            				if(country==null) {
	            					m_contacts.country.add("");
	            				}
	            				else {
	            					m_contacts.country.add(country);
	            				}
	                            
	                            count=1;
	            			}
	            			else if(count==1) {
	            				String street = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	                            
	            				if(street==null) {
	            					m_contacts.work_address.add("");
	            				}
	            				else {
	            					m_contacts.work_address.add(street);
	            				}
	            				count=2;
	            			}
	            		}
	            		// No address rows: six blanks, one for each address list.
	            		if(addrCur.getCount()==0) {
	            			m_contacts.home_address.add("");
                            m_contacts.city.add("");
                            m_contacts.country.add("");
                            m_contacts.state.add("");
                            m_contacts.zip.add("");
                            m_contacts.work_address.add("");
	            		}
	            		else {
	            			// A single address row filled only the home fields, so work_address
	            			// gets its blank here.
	            			if(count==1) {
	            				m_contacts.work_address.add("");
	            			}
	            		}
	                    addrCur.close();
	                    
	                    // Organization rows; the first supplies the company name from DATA and the
	                    // job title from TITLE.
	                    String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    String[] orgWhereParams = new String[]{id, 
	                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
	                    Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, 
	                            null, 
	                            orgWhere, 
	                            orgWhereParams, 
	                            null);
	                    if (orgCur.moveToFirst()) {
	                        String orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
	                        String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
	                        
    	                    if(orgName==null) {
    	                    	m_contacts.organization.add("");
    	                    }
    	                    else {
    	                    	m_contacts.organization.add(orgName);
    	                    }
    	                    
    	                    if(title==null) {
    	                    	m_contacts.job_title.add("");
    	                    }
    	                    else {
    	                    	m_contacts.job_title.add(title);
    	                    }	                        
	                    }
	                    // No organization row: blank company and job title.
	                    if(orgCur.getCount()==0) {
	                    	m_contacts.organization.add("");
	                    	m_contacts.job_title.add("");
	                    }
	                    
	                    // Each kept contact starts unselected here; refreshList does not read this
	                    // list and gives every row the selected value passed to it.
	                    m_contacts.selected.add("0");
	                    
	                    orgCur.close();

	                    // Reset for the next contact's work-phone step.
	                    count=0;
	                }
	            }
	
	            // Each per-contact cursor above is closed before the next query for that contact
	            // opens, so besides this one at most one cursor is open at a time.
	            cur.close();
	            // Logs how many contacts were kept, counted through the title list.
	            Log.i("size", String.valueOf(m_contacts.title.size()));
	        }
	        catch (Exception e) {
	        	// On any failure the lists keep what was collected so far; the task pads and shows
	        	// them.
	        	e.printStackTrace();
	        }

	    }
	 
	 /**
	  * Appends one empty string for each integer from starting up to, but not including, total.
	  * Starting 1 with total 4 adds three blanks; a starting value at or above total adds none.
	  */
	 public void addData(ArrayList<String> result,int starting,int total) {
		 for(int i=starting;i<total;i++) {
			result.add("");
		 }
	 }
	 
	 /**
	  * Inserts one device contact from the values in list as a single batch: a raw contact, then
	  * data rows for the name, organization, email, two work phones, two home phones, mobile,
	  * pager, fax, home and work addresses and the note. Every empty string becomes null before it
	  * is stored. Exceptions from applying the batch do not reach the caller.
	  */
	 public void writeContacts(ContactListClass list) {
		 ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

         // Index of the raw contact insert within ops, 0 here. Every data row below refers back to
         // it, so they all attach to the raw contact created in this same batch.
         int rawContactInsertIndex = ops.size();
         // The raw contact is inserted with a null account type and account name.
         ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                 .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                 .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                 .build());
         
         String first_name;
         // Empty maps to null, so the provider gets no value for that column instead of an empty
         // string. The getters must return non-null strings; values from the server lists meet
         // this because each one passed the String cast.
         if(list.getFirstName().equals(""))
        	 first_name=null;
         else
        	 first_name=list.getFirstName();
         
         String middle_name;
         if(list.getMiddleName().equals(""))
        	 middle_name=null;
         else
        	 middle_name=list.getMiddleName();
         
         String last_name;
         if(list.getLastName().equals(""))
        	 last_name=null;
         else
        	 last_name=list.getLastName();
         
         String prefix;
         if(list.getTitle().equals(""))
        	 prefix=null;
         else
        	 prefix=list.getTitle();
         
         // The name row carries given, middle and family name and the prefix, and it is added even
         // when all four are null.
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, first_name)
                 .withValue(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME, middle_name)                                 
                 .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, last_name)
                 .withValue(ContactsContract.CommonDataKinds.StructuredName.PREFIX, prefix)              
                 .build());
         
         // Company and job title share one organization row of the work type.
         String company;
         if(list.getCompany().equals(""))
        	 company=null;
         else
        	 company=list.getCompany();
         
         String job_title;
         if(list.getJobTitle().equals(""))
        	 job_title=null;
         else
        	 job_title=list.getJobTitle();
         
         //organization
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Organization.DATA, company)
                 .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                 .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, job_title)
                 .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                 .build());
         
         // The email is stored with the work type, whatever kind it had on the server.
         String email;
         if(list.getEmail().equals(""))
        	 email=null;
         else
        	 email=list.getEmail();
         
         //Email
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                 .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                 .build());
         
         // Both work numbers become separate work-type phone rows that are added even when the
         // number is null; the same holds for the home, mobile, pager and fax rows that follow.
         String work_tele_1;
         if(list.getWorkTel_1().equals(""))
        	 work_tele_1=null;
         else
        	 work_tele_1=list.getWorkTel_1();
         
         //Work Number
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, work_tele_1)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                 .build());
         
         String work_tele_2;
         if(list.getWorkTel_2().equals(""))
        	 work_tele_2=null;
         else
        	 work_tele_2=list.getWorkTel_2();
         
         //Work Number
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, work_tele_2)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                 .build());
         
         String home_tele_1;
         if(list.getHomeTel_1().equals(""))
        	 home_tele_1=null;
         else
        	 home_tele_1=list.getHomeTel_1();
         
         //Home Number
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, home_tele_1)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                 .build());
         
         String home_tele_2;
         if(list.getHomeTel_2().equals(""))
        	 home_tele_2=null;
         else
        	 home_tele_2=list.getHomeTel_2();
         
         //Home Number
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, home_tele_2)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
                 .build());
         
         // readContacts only keeps contacts that have a mobile-type phone row, so a contact
         // inserted here is seen by a later read only through a non-null number in this row.
         String mobile;
         if(list.getMobile().equals(""))
        	 mobile=null;
         else
        	 mobile=list.getMobile();
         
         //Mobile Number
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, mobile)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                 .build());
         
         String pager;
         if(list.getPager().equals(""))
        	 pager=null;
         else
        	 pager=list.getPager();
         
         //Pager
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, pager)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
                 .build());
         
         String fax;
         if(list.getFax().equals(""))
        	 fax=null;
         else
        	 fax=list.getFax();
         
         //Fax
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, fax)
                 .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)
                 .build());
         
         // Street, city, region, postcode and country go into one home-type address row;
         // work_address fills a second, work-type row with only its street.
         String home_address;
         if(list.getHomeAddress().equals(""))
        	 home_address=null;
         else
        	 home_address=list.getHomeAddress();
         
         String city;
         if(list.getCity().equals(""))
        	 city=null;
         else
        	 city=list.getCity();
         
         String state;
         if(list.getState().equals(""))
        	 state=null;
         else
        	 state=list.getState();
         
         String zip;
         if(list.getZip().equals(""))
        	 zip=null;
         else
        	 zip=list.getZip();
         
         String country;
         if(list.getCountry().equals(""))
        	 country=null;
         else
        	 country=list.getCountry();
         
         String work_address;
         if(list.getWorkAddress().equals(""))
        	 work_address=null;
         else
        	 work_address=list.getWorkAddress();
         
         //Address
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)                
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, home_address)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME)
                 .build());
         
         //Address
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)                
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, work_address)
                 .withValue(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK)
                 .build());
         
         // The note becomes its own Note data row.
         String note;
         if(list.getNotes().equals(""))
        	 note=null;
         else
        	 note=list.getNotes();
         
         //Notes
         ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                 .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                 .withValue(ContactsContract.CommonDataKinds.Note.NOTE, note)
                 .build());

         
        
         // applyBatch runs the operations in list order, and the back references rely on that: the
         // raw contact insert has to stay at index 0.
         try {
             ContentProviderResult[] res = getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
             if (res != null && res[0] != null) {
                Uri uri = res[0].uri;              
              }
             
         } catch (Exception e) {

         }
     }
	 
	 /**
	  * Looks up device phone rows whose number equals mobile and whose type is mobile, and returns
	  * a value read from that cursor, or "" when no row matches.
	  */
	 public String isNewContact(String mobile) {
		 ContentResolver cr = getContentResolver();
		 // The number is compared exactly as stored, so formatting differences such as spaces or
		 // dashes prevent a match.
		 Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{mobile, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)}, null);
		 String matchId="";
		 for(int i=0;i<pCur.getCount();i++) {
			 pCur.moveToFirst();
			 matchId=pCur.getString(8);
		 }
		 pCur.close();
		 return matchId;
	 }
	 
	 /**
	  * Builds m_contacts1 from the device address book with the same per-contact rules as
	  * readContacts: only contacts with a mobile-type phone, one entry per list for each kept
	  * contact, and blanks for missing values. Unlike readContacts it adds nothing to selected,
	  * and an exception ends the scan without printing a stack trace.
	  */
	 public void readContacts1(String ids) {
	        // Replaced on every call, so repeated calls never append to an earlier scan.
	        m_contacts1=new MobileContacts();
	        try {
	
	            ContentResolver cr = getContentResolver();
	            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
	                    null, null, null, null);
	            // The same slot counter as in readContacts: it is reset after work phones, before
	            // addresses and at the end of each contact.
	            int count=0;
	
	            if (cur.getCount() > 0) {
	                while (cur.moveToNext()) {
	
	                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
	                    Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)}, null);
	                    int temp=0;
	                    while (pCur.moveToNext()) {
	                        String mobileNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                        if(mobileNumber==null) { continue; }
	                        if(temp==0) { 
	                        	 m_contacts1.mobile.add(mobileNumber);
	                        	 temp=1;
	                        } 
	                    }
	                    // Contacts without a mobile-type row are skipped here as well, before any
	                    // other list gains an entry.
	                    if(pCur.getCount()==0){ pCur.close(); continue; }
	
	                    m_contacts1.id.add(id);
	                    pCur.close();
	
	                    String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    String[] params = new String[]{id, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
	                    Cursor nameCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params, null);
	                    int counter=0;
	                    while (nameCur.moveToNext()) {
	                    	if(counter==1) break;
	                    	counter=1;
	                    	
	                        String given_name = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
	                        String middle_name=nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME));
	                        String last_name=nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
	                        String prefix=nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX));
	                        
	                        if(given_name==null) {
	                        	 m_contacts1.firstname.add("");
	                        }
	                        else {
	                        	 m_contacts1.firstname.add(given_name);
	                        }
	                        
	                        if(middle_name==null) {
	                        	 m_contacts1.middlename.add("");
	                        }
	                        else {
	                        	 m_contacts1.middlename.add(middle_name);
	                        }
	                        
	                        if(last_name==null) {
	                        	 m_contacts1.lastname.add("");
	                        }
	                        else {
	                        	 m_contacts1.lastname.add(last_name);
	                        }
	                        
	                        if(prefix==null) {
	                        	m_contacts1.title.add("");
	                        }
	                        else {
	                           m_contacts1.title.add(prefix); 
	                        }	                        
	                    }
	                    if(nameCur.getCount()==0) {
                        	 m_contacts1.firstname.add("");
                        	 m_contacts1.middlename.add("");
                        	 m_contacts1.lastname.add("");
                        	 m_contacts1.title.add("");
	                    }
	                    nameCur.close();                 
	
	                    // Work phones: the first row goes to work_tele_1, the second to
	                    // work_tele_2, and any slot left empty gets a blank.
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_WORK)}, null);
	                    while (pCur.moveToNext()) {
	                        String work_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                        if(count==0) {
	                        	if(work_tele==null) {
	                        		m_contacts1.work_tele_1.add("");
	                        	}
	                        	else {
	                        		m_contacts1.work_tele_1.add(work_tele);
	                        	}
	                        	count=1;
	                        }
	                        else if(count==1) {
	                        	if(work_tele==null) {
	                        		m_contacts1.work_tele_2.add("");
	                        	}
	                        	else {
	                        		m_contacts1.work_tele_2.add(work_tele);
	                        	}
	                        	count=2;
	                        }
	                    }
	                    if(pCur.getCount()==0) { 
	                    	m_contacts1.work_tele_1.add("");
	                    	m_contacts1.work_tele_2.add("");
	                    }
	                    else if(count==1) {
	                    	m_contacts1.work_tele_2.add("");
	                    }
	                    pCur.close();
	                    
	                    count=0;
	
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_HOME)}, null);
	                    while (pCur.moveToNext()) {
	                    	String home_tele = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));		
	                    	if(count==0) {
	                        	if(home_tele==null) {
	                        		m_contacts1.home_tele_1.add("");
	                        	}
	                        	else {
	                        		m_contacts1.home_tele_1.add(home_tele);
	                        	}
	                        	count=1;
	                        }
	                        else if(count==1) {
	                        	if(home_tele==null) {
	                        		m_contacts1.home_tele_2.add("");
	                        	}
	                        	else {
	                        		m_contacts1.home_tele_2.add(home_tele);
	                        	}
	                        	count=2;
	                        }
	                    }
	                    if(pCur.getCount()==0) {
	                    	m_contacts1.home_tele_1.add("");
	                    	m_contacts1.home_tele_2.add("");
	                    }
	                    else if(count==1) {
	                    	m_contacts1.home_tele_2.add("");
	                    }
	                    pCur.close();
	                    
	                    // First pager number or a blank; the fax, email and note steps below
	                    // follow the same one-entry rule.
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)}, null);
	                    if (pCur.moveToFirst()) {
	                    	String pager=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    	if(pager==null) {
	                    		m_contacts1.pager.add("");
	                    	}
	                    	else {
	                    		m_contacts1.pager.add(pager);
	                    	}
	                    }
	                    if(pCur.getCount()==0) {
	                    	m_contacts1.pager.add("");
	                    }
	                    pCur.close();
	
	                    pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ?", new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK)}, null);
	                    if (pCur.moveToFirst()) {
	                    	String fax=pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
	                    	if(fax==null) {
	                    		m_contacts1.fax.add("");
	                    	}
	                    	else {
	                    		m_contacts1.fax.add(fax);
	                    	}
	                    }
	                    if(pCur.getCount()==0) {
	                    	m_contacts1.fax.add("");
	                    }
	                    pCur.close();
	
	                    Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
	                            null,
	                            ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
	                            new String[]{id}, null);
	                    if (emailCur.moveToFirst()) {
	                        String email = emailCur.getString(
	                                emailCur.getColumnIndex(
	                                        ContactsContract.CommonDataKinds.Email.DATA));
	                        if(email==null) {
	                        	m_contacts1.email.add("");
	                        }
	                        else {
	                        	m_contacts1.email.add(email);
	                        }
	                    }
	                    if(emailCur.getCount()==0) { 
	                    	m_contacts1.email.add("");
	                    }
	                    emailCur.close();
	
	                    String noteWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    String[] noteWhereParams = new String[]{id, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE};
	                    Cursor noteCur = cr.query(ContactsContract.Data.CONTENT_URI, null, noteWhere, noteWhereParams, null);
	                    if (noteCur.moveToFirst()) {
	                        String note = noteCur.getString(noteCur.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE));
	                        if(note==null) {
	                        	m_contacts1.note.add("");
	                        }
	                        else {
	                        	m_contacts1.note.add(note);
	                        }
	                    }
	                    if(noteCur.getCount()==0) { 
	                    	m_contacts1.note.add("");
	                    }
	                    noteCur.close();
	                    
	                    String addrWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	            		String[] addrWhereParams = new String[]{id, 
	            		ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
	            		Cursor addrCur = cr.query(ContactsContract.Data.CONTENT_URI, 
	            		null, 
	            		addrWhere, 
	            		addrWhereParams, 
	            		null);

	            		// Address slots: the first row gives the home fields, the second row gives
	            		// work_address, and with no rows all six lists get a blank.
	            		count=0;
	            		while(addrCur.moveToNext()) {
	            			if(count==0) {
	            				String street = addrCur.getString(
	                                addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	                                
	            				if(street==null) {
	            					m_contacts1.home_address.add("");
	            				}
	            				else {
	            					m_contacts1.home_address.add(street);
	            				}
	                            
	                            String city = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
	                            
	            				if(city==null) {
	            					m_contacts1.city.add("");
	            				}
	            				else {
	            					m_contacts1.city.add(city);
	            				}
	                            
	                            String state = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
	                            
	            				if(state==null) {
	            					m_contacts1.state.add("");
	            				}
	            				else {
	            					m_contacts1.state.add(state);
	            				}
	                            
	                            String postalCode = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE));
	                            
	            				if(postalCode==null) {
	            					m_contacts1.zip.add("");
	            				}
	            				else {
	            					m_contacts1.zip.add(postalCode);
	            				}
	                            
	                            String country = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
	                            
	            				if(country==null) {
	            					m_contacts1.country.add("");
	            				}
	            				else {
	            					m_contacts1.country.add(country);
	            				}
	                            
	                            count=1;
	            			}
	            			else if(count==1) {
	            				String street = addrCur.getString(addrCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
	                            
	            				if(street==null) {
	            					m_contacts1.work_address.add("");
	            				}
	            				else {
	            					m_contacts1.work_address.add(street);
	            				}
	            				count=2;
	            			}
	            		}
	            		if(addrCur.getCount()==0) {
	            			m_contacts1.home_address.add("");
                            m_contacts1.city.add("");
                            m_contacts1.country.add("");
                            m_contacts1.state.add("");
                            m_contacts1.zip.add("");
                            m_contacts1.work_address.add("");
	            		}
	            		else {
	            			if(count==1) {
	            				m_contacts1.work_address.add("");
	            			}
	            		}
	                    addrCur.close();
	                    
	                    String orgWhere = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
	                    String[] orgWhereParams = new String[]{id, 
	                            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
	                    Cursor orgCur = cr.query(ContactsContract.Data.CONTENT_URI, 
	                            null, 
	                            orgWhere, 
	                            orgWhereParams, 
	                            null);
	                    if (orgCur.moveToFirst()) {
	                        String orgName = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA));
	                        String title = orgCur.getString(orgCur.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE));
	                        
	   	                    if(orgName==null) {
	   	                    	m_contacts1.organization.add("");
	   	                    }
	   	                    else {
	   	                    	m_contacts1.organization.add(orgName);
	   	                    }
	   	                    
	   	                    if(title==null) {
	   	                    	m_contacts1.job_title.add("");
	   	                    }
	   	                    else {
	   	                    	m_contacts1.job_title.add(title);
	   	                    }
	                    }
	                    if(orgCur.getCount()==0) {
	                    	m_contacts1.organization.add("");
	                    	m_contacts1.job_title.add("");
	                    }
	                    
	                    
	                    orgCur.close();

	                    count=0;
	                }
	            }
	
	            // Logs the number of kept contacts, counted through the title list.
	            cur.close();
	            Log.i("size", String.valueOf(m_contacts1.title.size()));
	        }
	        catch (Exception e) {

	        }

	    }
	 
	   /**
	    * Removes each raw contact whose aggregate contact id equals id, in one batch sent to the
	    * contacts provider. Exceptions from applyBatch pass to the caller through the throws
	    * clause.
	    */
	   public void deleteContact(String id) throws Exception {

	        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

	        // The selection matches raw contacts by CONTACT_ID, so every raw contact joined into
	        // that aggregate is deleted, not only one.
	        String where = ContactsContract.RawContacts.CONTACT_ID + "=?" ;
	        String[] params =  new String[] {id};
	        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
	                .withSelection(where, params)
	                .build());

	        ContentResolver cr = getContentResolver();

	        // Applies the single delete through the contacts authority; the returned results are
	        // not read.
	        cr.applyBatch(ContactsContract.AUTHORITY, ops);
	    }
	
}
