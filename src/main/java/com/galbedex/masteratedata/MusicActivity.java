/*
 * Shows the device's music files from gen.getMusics() in a checkbox list, hides the ones the
 * server already has, and uploads the selected rest after checking them against the user's storage
 * quota. onCreate builds the list and starts LongOperation, which fetches the server's type 4
 * entries into the parallel id, type, name and url lists and marks each local Model through
 * showView. The Handler toggles selections and starts MusicUploaderTask, which sums sizes,
 * uploads, and then calls loadData again so the fresh server list hides what was just sent. Both
 * tasks read and write the shared musicList, and MusicArrayAdapter writes checkbox changes back
 * into those same Model objects.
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

public class MusicActivity extends Activity {
	Button btnUpload,btnCheckAll,btnBack;
	ListView musicListView;	
	Context con;	
	GeneralClass gen;
	List<Model> musicList;
	/**
	 * Parallel lists filled by LongOperation: index i of id, type, name and url all describe the
	 * same server entry, and loadData replaces them with empty lists before each fetch.
	 */
	ArrayList<String> id=null;
	ArrayList<String> type=null;
	ArrayList<String> name=null;
	ArrayList<String> url=null;
	
	/**
	 * Check-all toggle state: 0 means the next press selects every uploadable row, 1 means the
	 * next press clears all selections.
	 */
	int checkAllValue;
	
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_activity);
		
		checkAllValue=0;
		con=this;
		gen=new GeneralClass(con,Context.MODE_PRIVATE);
		
		musicListView=(ListView)findViewById(R.id.listView);
		btnUpload=(Button)findViewById(R.id.btnUpload);
		btnCheckAll=(Button)findViewById(R.id.btnCheckAll);
		btnBack=(Button)findViewById(R.id.btnBackClick);
		
		Handler handler=new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);
		
		musicList=new ArrayList<Model>();
		// The empty list from the line above is discarded; gen.getMusics() supplies the list that
		// every other part of the activity reads and mutates.
		musicList=gen.getMusics();
		
		// The server list is fetched only when there are local files to compare it with; otherwise
		// only the NO_MUSIC toast shows and the list stays empty.
		if(musicList.size()>0){
			loadData();
			
		}else{
			Toast.makeText(con,GeneralClass.NO_MUSIC , Toast.LENGTH_SHORT).show();
		}				
	}
	
	class Handler implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			
			if(view==btnUpload){
				
				// With an empty list or no connection no task starts; only the offline case shows
				// a message.
				if(musicList.size()>0){							
							
							if(gen.isOnline()){
								
								
								
								//call upload file here
								
								MusicUploaderTask u=new MusicUploaderTask();
								u.execute("","","");
								
							}else{
								Toast.makeText(con,GeneralClass.INTERNET_NOT_AVAILABLE , Toast.LENGTH_SHORT).show();
							}	
							
							
						
				}		
				
			}else if(view==btnCheckAll){
				
				// Selecting all skips rows with showView 0, so files the server already holds are
				// never picked for upload, even if they were selected before.
				if(checkAllValue==0){
					checkAllValue=1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					
					if(musicList.size()>0){		
						for(int i=0; i<musicList.size(); i++){
				         Model model=musicList.get(i);
							
							int showView=model.getShowView();
							if(showView==1){
								model.setSelected(true);
							}else{
								model.setSelected(false);
							}
							
						}
						                              
						refreshList();
					}								
					
					
				}else{
					checkAllValue=0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					
					if(musicList.size()>0){
						
						
						for(int i=0; i<musicList.size(); i++){
				         Model model=musicList.get(i);
				         
				         model.setSelected(false);
				        }
						                              
						refreshList();
					}
							
					
				}
				
			}else if(view==btnBack){
				finish();
			}
		}		
	}
	
	
	/**
	 * Resets the four parallel lists and starts LongOperation; the task appends to these fields,
	 * so they must be fresh before it runs or a second fetch would duplicate entries.
	 */
	private void loadData() {
		id=new ArrayList<String>();
		type=new ArrayList<String>();
		name=new ArrayList<String>();
		url=new ArrayList<String>();
		
		//Async task for table fetching
		String url="?userid="+gen.getUserId()+"&type=4";
		
		// The local url string shadows the url field here; it is the query string passed as
		// urls[0] and appended to FETCH_DATA_URL in doInBackground.
		LongOperation async=new LongOperation();
		async.execute(url);
		
	}
	
	/**
	 * A new adapter over the same musicList is installed each time, so Model changes made
	 * elsewhere show up only after this call.
	 */
	private void refreshList() {
		ArrayAdapter<Model> adapter = new MusicArrayAdapter(MusicActivity.this, musicList);
		musicListView.setAdapter(adapter);
	}
	
	public class MusicArrayAdapter extends ArrayAdapter<Model> {
	    private final Activity context;
	    private final List<Model> list;

	    public MusicArrayAdapter(Activity context, List<Model> list) {
	        super(context, R.layout.rowbuttonlayout, list);
	        this.context = context;
	        this.list = list;
	    }

	    class ViewHolder {
	        protected TextView text;
	        protected CheckBox checkbox;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	        View view = null;
	        if (convertView == null) {
	            LayoutInflater inflator = context.getLayoutInflater();
	            view = inflator.inflate(R.layout.rowbuttonlayout, null);
	            final ViewHolder viewHolder = new ViewHolder();
	            viewHolder.text = (TextView) view.findViewById(R.id.label);
	            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
	            
	            // The listener reads the Model from the checkbox tag instead of capturing
	            // position, because a recycled row is re-tagged with its new Model and must write
	            // selections there.
	            viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	                @Override
	                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                Model element = (Model) viewHolder.checkbox.getTag();
	                element.setSelected(buttonView.isChecked());
	                
	                }
	            });
	            view.setTag(viewHolder);
	            viewHolder.checkbox.setTag(list.get(position));
	        } else {
	            view = convertView;
	            ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
	        }
	        ViewHolder holder = (ViewHolder) view.getTag();
	        
	        // already uploaded files get no checkbox; recycled rows must be reset too
			int showView=list.get(position).getShowView();
			if(showView==0){
				holder.checkbox.setVisibility(View.INVISIBLE);	
			}else{
				holder.checkbox.setVisibility(View.VISIBLE);
			}
	        
	        holder.text.setText(list.get(position).getName());
	        // The tag is set before this call, so the listener fired by setChecked writes the
	        // row's own selection back into its own Model rather than the previous one.
	        holder.checkbox.setChecked(list.get(position).isSelected());
	        return view;
	    }
	}
	
	
	private class LongOperation  extends AsyncTask<String, Void, Void> {
		
		/**
		 * Result passed from doInBackground to onPostExecute; only the exact string "Successful"
		 * lets the list be updated, anything else is shown as a toast.
		 */
		String outputString="";
		private ProgressDialog Dialog = new ProgressDialog(con);

		@Override
	        protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
	         Dialog.show();      
	       }
		
		@Override
		protected Void doInBackground(String... urls) {
			WebserviceClass webClass=new WebserviceClass(con);
			 // As read here, element 0 is a success flag compared with "1" and element 1 is the
			 // response body or an error text.
			 ArrayList<String> result=webClass.callWebservice(GeneralClass.FETCH_DATA_URL, urls[0]);
			
			// On a failed call the error text is kept, but parsing still runs on element 1 and
			// replaces it with SERVER_ERROR if that text is not JSON.
			if(!result.get(0).equals("1")){
				outputString=result.get(1);
			}
			
				try {
					 
					JSONObject json_data = new JSONObject(
							 result.get(1));
					 
					 String status = (String) json_data.get("status");					 
					 String statusValue = (String) json_data.get("statusValue");
					 
					 
					// Only statusValue 1 means success; then every results entry is appended to
					// the parallel lists, otherwise the server's status text becomes the message.
					if(Integer.parseInt(statusValue)==1){
						 JSONArray json = json_data.getJSONArray("results");
						 for (int i = 0; i < json.length(); i++) {
				                JSONObject j = json.getJSONObject(i);
				                String result_id = (String) j.get("id");
				               
				                String result_type = (String) j.get("type");
				                String result_name = (String) j.get("name");
				                String result_url = (String) j.get("url");
	
				                id.add(result_id);			        
				                type.add(result_type);
				                name.add(result_name);
				                url.add(result_url);			  
				              
						 }
						 
						 outputString="Successful";
						
					}else{
						
						//status will return reason for unsuccessful
						outputString=status;
					}
					if(GeneralClass.DEBUG==1){
					Log.i("outputstring",outputString);
					}
					 Log.i("status",status); 
					
			}
			catch (JSONException e) {
				e.printStackTrace();
				outputString = GeneralClass.SERVER_ERROR;
			}
			return null;				
			
		}

		@Override
	        protected void onPostExecute(Void result) {
			
			Dialog.dismiss();
			if(!outputString.equals("Successful")){
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Server entries are joined as name plus "." plus type, so name "song" with type "mp3"
			// gives "song.mp3", which must equal Model.getName() exactly for the file to count as
			// uploaded.
			ArrayList<String> tempName=new ArrayList<String>();			
			for(int i=0;i<name.size();i++){
				tempName.add(name.get(i)+"."+type.get(i));
			}
			
			for(int i=0; i<musicList.size(); i++){

	         Model model=musicList.get(i);
	         String fileName=model.getName();
	         // Matched files get showView 0 and are deselected so the upload task skips them;
	         // unmatched files get showView 1 but keep their current selection.
	         if(tempName.contains(fileName)){
	        	 model.setShowView(0);
	        	 model.setSelected(false);
	         }else{
	        	 model.setShowView(1);
	         }
	        }
			
			// checkResult stays true only when no row is left to upload; then both buttons are
			// hidden.
			Boolean checkResult=true;
			for(int i=0; i<musicList.size(); i++){

		         Model model=musicList.get(i);
		         
		         if(model.getShowView()==1){
		        	 checkResult=false;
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
	
	private class MusicUploaderTask  extends AsyncTask<String, Integer, Void> {

		private ProgressDialog Dialog = new ProgressDialog(con);
		String outputString="";

		@Override
	        protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
			
			Dialog.show();      
	       }
		
		@Override
		protected Void doInBackground(String... params) {
			
			GeneralClass gen=new GeneralClass(con,Context.MODE_PRIVATE);
			
			// Sums only selected files that exist on disk; a missing file adds zero bytes to the
			// quota check.
			long fileSizeInBytes=0;
			for(int i=0; i<musicList.size(); i++){
				
	         Model model=musicList.get(i);
				if(model.isSelected()){
					
					String filePath = model.getFilePath();
					File f = new File(filePath);
					if(f.exists()){
						fileSizeInBytes+=f.length();
					}				
				}				
				
			}
			
			// The first division is on a long and drops the remainder: 3,000,000 bytes gives 2929,
			// and 2929 / 1024.0 gives about 2.86 MB.
			double fileSizeInMB=fileSizeInBytes/1024/1024.0;			
			// Total and used storage are parsed from gen's strings and compared with fileSizeInMB,
			// so they are taken as megabytes.
			double userTotalFileSize=Double.parseDouble(gen.getTotalStorage());
			double userUsedStorage=Double.parseDouble(gen.getUsedStorage());
			
			double userFileTotalSize=userUsedStorage+fileSizeInMB;
			
			// Rounding to two decimals with Locale.US keeps a dot as separator so parseDouble
			// accepts it; for example 9.996 becomes "10.00", which passes against a total of 10.0.
			String roundValue=String.format(Locale.US, "%.2f", userFileTotalSize); 		
			double value=Double.parseDouble(roundValue);
			
			// upload only if the used storage plus the selected files fits the user's total storage
			if(value<=userTotalFileSize){
				outputString="Successful";
				
				if(GeneralClass.DEBUG==1){
					Log.i("f size",""+fileSizeInMB);
			        Log.i("user total size",""+userTotalFileSize);
			        Log.i("user available size",""+userUsedStorage);
			        Log.i("user total size",""+userFileTotalSize);		        
			        Log.i("value",""+value);
				}
				
				
				
		        //Do upload
				for(int i=0; i<musicList.size(); i++){
					
		         Model model=musicList.get(i);
					if(model.isSelected()){
						
						String id=""+gen.getUserId();
						String type="4";
						String filePath=model.getFilePath();
						String name=model.getName();
						String extn=model.getFileType();
						// A failed upload sets UPLOAD_FAILED but the loop goes on with the
						// remaining files, and a later success does not clear the message.
						if(!gen.doFileUpload(id, type, filePath, name, extn))
							outputString=GeneralClass.UPLOAD_FAILED;					
					}
					
				}
				
				// After uploading, the login call runs again with the stored email and password,
				// each passed through MainActivity.encodeParam before being put in the query
				// string.
				String url2="?password="+MainActivity.encodeParam(gen.getPassword())+"&email="+MainActivity.encodeParam(gen.getEmail());
				gen.callLoginWebservice(url2);
				
			}else{
				outputString="UnSuccessful";
			}
			
			 
			return null;
		}

		@Override
	        protected void onPostExecute(Void result) {
			Dialog.dismiss();
			
			// "UnSuccessful" means the quota check failed and nothing was sent, so the list is not
			// reloaded; in every other case loadData runs so uploaded files get hidden.
			if(outputString.equals("UnSuccessful")){
				outputString=GeneralClass.FILE_UPLOADING_LIMIT_EXCEEDS;
				Toast.makeText(con,outputString , Toast.LENGTH_SHORT).show();
				}
			
			else{
				if(!outputString.equals("Successful"))
					Toast.makeText(con,outputString , Toast.LENGTH_SHORT).show();
				loadData();
			}						
		}

	}

}
