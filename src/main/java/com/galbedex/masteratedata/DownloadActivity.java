/*
 * Lists the entries returned by gen.getDownloads() with checkboxes, asks a web service which files
 * the user already has on the server, and uploads the rows the user selects. onCreate starts
 * loadData only when the list is non-empty. loadData runs LongOperation, whose onPostExecute marks
 * each Model's showView and rebuilds the adapter. The upload button runs DownloadUploaderTask,
 * which checks the selected files' combined size against the stored quota, uploads them and then
 * calls loadData again so that newly uploaded rows lose their checkbox. The Model objects in
 * downloadList are shared by the adapter, both tasks and the check-all handler.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadActivity extends Activity{
	
	/**
	 * Toggles between 0 and 1; 0 means the next press selects all rows and 1 means it clears them.
	 */
	int checkAllValue;
	
	
	ListView downloadListView;
	Button btnUpload,btnCheckAll,btnBack;
	GeneralClass gen;
	List<Model> downloadList;
	Context con;
	/**
	 * These four lists run in parallel, so index i in each describes the same server entry.
	 * loadData replaces them with new lists, and the background fetch appends to them.
	 */
	ArrayList<String> id = null;
	ArrayList<String> type = null;
	ArrayList<String> name = null;
	ArrayList<String> url = null;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.download_activity);
		
		checkAllValue = 0;
		con = this;
		gen = new GeneralClass(con,Context.MODE_PRIVATE); 
		downloadListView = (ListView)findViewById(R.id.listView);
		btnUpload = (Button)findViewById(R.id.btnUpload);
		btnCheckAll = (Button)findViewById(R.id.btnCheckAll);
		btnBack = (Button)findViewById(R.id.btnBackClick);
		Handler h = new Handler();

		btnUpload.setOnClickListener(h);
		btnCheckAll.setOnClickListener(h);
		btnBack.setOnClickListener(h);
		
		downloadList = new ArrayList<Model>();
		
		downloadList = gen.getDownloads();
		// With an empty list no fetch runs, only a toast is shown, and the list view never gets an
		// adapter.
		if(downloadList.size() > 0){			
			loadData();
		}else{
			Toast.makeText(con, GeneralClass.NO_DOWNLOADS, Toast.LENGTH_SHORT).show();
			
		}
		
	}
	
	private void loadData(){
		id = new ArrayList<String>();
		type = new ArrayList<String>();
		name = new ArrayList<String>();
		url = new ArrayList<String>();
		
		
		// This query string is appended to FETCH_DATA_URL; the same type value 3 is passed as "3"
		// to doFileUpload.
		String inputParameters = "?userid="+gen.getUserId()+"&type=3";
		LongOperation async = new LongOperation();
		async.execute(inputParameters);		
	}
	
	/**
	 * Builds a new adapter over the same list each time, so changes made to the models become
	 * visible.
	 */
	private void refreshList(){
		DownloadArrayAdapter adapter = new DownloadArrayAdapter(this,downloadList);
		downloadListView.setAdapter(adapter);
	}
	
	
	 class Handler implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			if(arg0 == btnUpload){
				
				if(downloadList.size() > 0){
		
					if(gen.isOnline()){
						
						DownloadUploaderTask im = new DownloadUploaderTask();	
						// The three empty strings are never read by doInBackground.
						im.execute("","","");
						
					}else{
						Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE	 , Toast.LENGTH_SHORT).show();
					}
				 
			}
				
			}else if(arg0 == btnCheckAll){
				// Select-all marks only rows with showView 1, so files already on the server stay
				// unselected.
				if(checkAllValue == 0){
					checkAllValue = 1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					if(downloadList.size() > 0){
						for(int i =0; i<downloadList.size(); i++){
							Model m = downloadList.get(i);
							int show = m.getShowView();
							if(show == 1){
								m.setSelected(true);
							}else{
								m.setSelected(false);
							}
						}
						refreshList();
					}
				
				}else{
					checkAllValue = 0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					if(downloadList.size() > 0){
						for(int i =0; i<downloadList.size(); i++){
							Model m = downloadList.get(i);
							m.setSelected(false);	
						}
						refreshList();
					}
					
				}
			}else if( arg0 == btnBack){
				finish();
			}
			
		}
		
	}
	 
	 
	    
	private class LongOperation extends AsyncTask<String, Void, Void> {

		String outputString ="";
		private ProgressDialog Dialog = new ProgressDialog(con);  
				
		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();			
		}
		
		@Override
	    protected Void doInBackground(String... urls){
			
			WebserviceClass webClass = new WebserviceClass(con);
			// Element 1 holds the response body. When element 0 is not "1" it is kept as the
			// message, but parsing still runs and its outcome overwrites outputString.
			ArrayList<String> result = webClass.callWebservice(GeneralClass.FETCH_DATA_URL, urls[0]);
			
			
			if(!(result.get(0).equals("1"))){
				outputString = result.get(1);
				
			}
	
			
				try{
					
					
					JSONObject jsonResponse = new JSONObject(result.get(1));
					
					String status = (String) jsonResponse.get("status");
					String statusValue = (String) jsonResponse.get("statusValue");
					
					// A statusValue of 1 means the results array is read; any other value makes
					// the status text the toast message.
					if(Integer.parseInt(statusValue) == 1){
					JSONArray json = jsonResponse.getJSONArray("results");
					
					for (int i = 0; i < json.length(); i++) {
						
							JSONObject j = json.getJSONObject(i);
							
							// Each field is cast to String, so a field that is not a JSON string
							// fails the cast.
							String result_id = (String) j.get("id");
							String result_type= (String) j.get("type");
							String result_name = (String) j.get("name");
							String result_url= (String) j.get("url");
							
							id.add(result_id);
							type.add(result_type);
							name.add(result_name);
							url.add(result_url);
					}
					 outputString = "Successful";
					}else{
					
						outputString = status;
					}
					
					if(GeneralClass.DEBUG ==1){
					Log.i("outputstring", outputString);
					}
					Log.i("status", status);
				}catch (JSONException e) {
					e.printStackTrace();
					outputString = GeneralClass.SERVER_ERROR;
				}
			
			return null;
		}
	
		@Override
	    protected void onPostExecute(Void unused){
			
			Dialog.dismiss();
			// Any outcome other than "Successful" shows a toast and leaves every showView as it
			// was.
			if(!outputString.equals("Successful")){
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				return;
			}
						
			// Server entries are matched as name plus "." plus type; for example name "report" and
			// type "pdf" become "report.pdf", which must equal m.getName() exactly, including
			// case.
			ArrayList<String> tempName = new ArrayList<String>();
			for(int i=0; i<name.size() ; i++){
				tempName.add(name.get(i)+"."+type.get(i));
			}
			for(int j=0; j<downloadList.size(); j++){
				Model m = downloadList.get(j);
				String fileName  = m.getName();
				
				if(tempName.contains(fileName)){
					m.setShowView(0);
					m.setSelected(false);
				}else{
					m.setShowView(1);
				}
			}
			
			// The flag stays true only when no row has showView 1; the two buttons are then
			// hidden, and no shown code makes them visible again.
			Boolean checkResult = true;
			for(int k = 0; k<downloadList.size(); k++){
				Model m = downloadList.get(k);
				if(m.getShowView() == 1){
					checkResult = false;
					break;
				}
			}
			if(checkResult){
				btnCheckAll.setVisibility(View.INVISIBLE);
				btnUpload.setVisibility(View.INVISIBLE);
			}
			refreshList();

		} 
	}
	
	
	  private class DownloadUploaderTask extends AsyncTask<String, Integer, Void> {
			private ProgressDialog Dialog = new ProgressDialog(con);
			String outputString ="";
			
			@Override
			protected void onPreExecute() {
			    
				Dialog.setMessage("Please wait..");
				Dialog.setCanceledOnTouchOutside(false);
				Dialog.show();
				
			    
			}	

			
		   
			@Override
			protected Void doInBackground(String... params) {
				
				// This local instance hides the activity's gen field for the rest of
				// doInBackground.
				GeneralClass gen = new GeneralClass(con,Context.MODE_PRIVATE);
				 long fileSizeInBytes = 0; 
				 double fileSizeInMB;
				 
				 
				 // Only selected files that exist are counted; a missing path adds nothing.
				 for(int i =0; i< downloadList.size(); i++){
						Model m = downloadList.get(i);
						boolean selected = m.isSelected();
						if(selected){
						String path = m.getFilePath();
						
						File f = new File(path);
						 if(f.exists()){ 
							 fileSizeInBytes = fileSizeInBytes + f.length(); 
						}
				}
			}
				 
				
				 // The integer division truncates to whole kilobytes before dividing by 1024.0.
				 // For example, 1,572,864 bytes gives 1536 and then 1.5 MB, while 1,500 bytes
				 // gives 1 and then about 0.00098 MB.
				 fileSizeInMB = (fileSizeInBytes/1024)/1024.0;	
				 String userTotalSpace = gen.getTotalStorage();
				 // A stored value that is not numeric makes parseDouble throw
				 // NumberFormatException here.
				 double userTotalFileSize = Double.parseDouble(userTotalSpace);
				 
					
				 String userUsedSpace = gen.getUsedStorage();
				 double userUsedStorage = Double.parseDouble(userUsedSpace);
				
				 double userTotalTempSize = userUsedStorage + fileSizeInMB;
				 
				 // Locale.US keeps the decimal point a dot, which parseDouble accepts. Rounding to
				 // two places happens before the limit test: with a total of 50, used 49.9 plus
				 // 0.104 new gives 50.004, which rounds to "50.00" and passes.
				 String roundValue = String.format(Locale.US, "%.2f", userTotalTempSize);
				 
				 double userFileTotalSize = Double.parseDouble(roundValue);
				 
				 if(userFileTotalSize <= userTotalFileSize ){
					 
					outputString = "Successful";
					if(GeneralClass.DEBUG == 1){
					Log.i("f size", ""+fileSizeInMB);
					Log.i("user total size", ""+userTotalFileSize);
					Log.i("user available size", ""+userUsedStorage);
					Log.i("user total size", ""+userTotalTempSize);
					Log.i("value", ""+userFileTotalSize);
					}
									
				// A failed upload sets UPLOAD_FAILED but the loop goes on, and a later success
				// does not clear that message.
				for(int i =0; i< downloadList.size(); i++){
				Model m = downloadList.get(i);
				boolean selected = m.isSelected();
				if(selected){
				if(!gen.doFileUpload(""+gen.getUserId(),"3", m.getFilePath(), m.getName(), m.getFileType()))
					outputString = GeneralClass.UPLOAD_FAILED;
				}
				}
				 // The login web service is called again with the stored, encoded credentials
				 // after the uploads, whether or not any upload failed.
				 String inputParam = "?password="+MainActivity.encodeParam(gen.getPassword())+"&email="+MainActivity.encodeParam(gen.getEmail());
				 gen.callLoginWebservice(inputParam);
					 
				 }else{
					 outputString = "UnSuccessful";
				 }
				 return null;
			}
			
		   
			
			@Override
			protected void onPostExecute(Void result) {
				Dialog.dismiss();
				// When the quota check fails, the list is not reloaded. Otherwise any failure
				// message is shown and loadData fetches again to remark the rows.
				if(outputString.equals("UnSuccessful")){
					outputString = GeneralClass.FILE_UPLOADING_LIMIT_EXCEEDS;
					Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				}else{
					if(!outputString.equals("Successful"))
						Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
					loadData();
				}
	      }
	   }
	  
	 
	  //class for creating custom listview
	 public  class DownloadArrayAdapter extends ArrayAdapter<Model> {
			
		 private final Activity context;
		 private final List<Model> list;
			
			/**
			 * Holds the activity's own list, so checkbox changes are written straight into the
			 * shared Model objects.
			 */
			public DownloadArrayAdapter(Activity context,List<Model> list) {
				
				super(context,R.layout.rowbuttonlayout,list);
				this.context = context;
				this.list = list;
			}
				
		    class ViewHolder{
				
				protected TextView text;
				protected CheckBox checkbox;
			}
		    
		    
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = null;
				if(convertView==null){
					LayoutInflater cover = context.getLayoutInflater();
					view = cover.inflate(R.layout.rowbuttonlayout,null);
					final ViewHolder viewHolder = new ViewHolder();
					viewHolder.text = (TextView)view.findViewById(R.id.label);
					viewHolder.checkbox = (CheckBox)view.findViewById(R.id.check);
					// The listener is attached once per inflated view and reads its Model from the
					// checkbox tag, so a recycled row writes to whatever Model it currently shows.
					viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						Model element = (Model)viewHolder.checkbox.getTag();
						
						element.setSelected(buttonView.isChecked());
						}
					});
					view.setTag(viewHolder);
					// The tag is set before setChecked runs further down, so the listener fired by
					// setChecked writes the row's own value back to its own Model.
					viewHolder.checkbox.setTag(list.get(position));
				} else {
					view = convertView;
					((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
					}
					ViewHolder holder =(ViewHolder)view.getTag();
					// already uploaded files get no checkbox; recycled rows must be reset too
					int check = list.get(position).getShowView();
					if(check == 0){
						holder.checkbox.setVisibility(View.INVISIBLE);
					}else{
						holder.checkbox.setVisibility(View.VISIBLE);
					}
					holder.text.setText(list.get(position).getName());
					holder.checkbox.setChecked(list.get(position).isSelected());
					return view;
				}	
			}
}
