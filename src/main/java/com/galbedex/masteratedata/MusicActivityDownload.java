/*
 * Lists music that the server holds for the user but the local list lacks, and downloads the
 * selected entries into the public Music folder. loadData reloads the local files from
 * gen.getMusics() and starts LongOperation, which fills the parallel id, type, name and url lists
 * from the server. Its onPostExecute then replaces musicList with new Models for the server names
 * not found locally, so from that point the list holds download candidates rather than local
 * files. The Handler's btnUpload starts ContentDownloaderTask on the selected rows, and its
 * completion calls loadData again so downloaded files drop out of the list.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicActivityDownload extends Activity{
	
	Button btnUpload,btnCheckAll,btnBack;
	ListView musicListView;	
	Context con;	
	GeneralClass gen;
	List<Model> musicList;
	/**
	 * Parallel lists from the server fetch, index i of each describing one entry; loadData
	 * replaces them with empty lists so a refetch does not append duplicates.
	 */
	ArrayList<String> id=null;
	ArrayList<String> type=null;
	ArrayList<String> name=null;
	ArrayList<String> url=null;
	
	/**
	 * 0 means the next check-all press selects every row with showView 1, 1 means it clears all
	 * selections.
	 */
	int checkAllValue;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_activity_download);
		
		con=this;
		gen=new GeneralClass(con,Context.MODE_PRIVATE);
		checkAllValue=0;
		
		musicListView=(ListView)findViewById(R.id.listView);
		btnUpload=(Button)findViewById(R.id.btnUpload);
		btnCheckAll=(Button)findViewById(R.id.btnCheckAll);
		btnBack=(Button)findViewById(R.id.btnBackClick);
		
		Handler handler=new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);
		
		musicList=new ArrayList<Model>();
		musicList=gen.getMusics();
		
		// The server is always queried here, even with no local files; an empty result ends in the
		// NO_MUSIC toast from LongOperation.
		loadData();
	}
	
	private void loadData() {
		
		// Re-reading the local files on every load is what removes just-downloaded names from the
		// candidate list after ContentDownloaderTask finishes.
		musicList=new ArrayList<Model>();
		musicList=gen.getMusics();
		
		id=new ArrayList<String>();
		type=new ArrayList<String>();
		name=new ArrayList<String>();
		url=new ArrayList<String>();
		
		
		
		//Async task for table fetching
		String url="?userid="+gen.getUserId()+"&type=4";
		String type="4";
		String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
		
		LongOperation async=new LongOperation();
		async.execute(url,path,type);
	}
	
	private void refreshList() {
		ArrayAdapter<Model> adapter = new MusicArrayAdapter(MusicActivityDownload.this, musicList);
		musicListView.setAdapter(adapter);
	}
	
	/**
	 * Resolves both paths canonically, so ".." parts and symbolic links are followed, and accepts
	 * the name only if the result lies under the folder: with folder "/sdcard/Music", "a.mp3"
	 * passes while "../a.mp3" resolves outside and fails. Any IOException rejects the name.
	 */
	private boolean isInsideFolder(String folder, String fileName) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = new File(folder, fileName).getCanonicalPath();
			// Appending the separator stops a sibling such as "/sdcard/Music2/a.mp3" from matching
			// the prefix "/sdcard/Music".
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	class Handler implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			
			// btnUpload starts the download of the selected rows into the public Music folder, and
			// only when the list is non-empty and the device is online.
			if(view==btnUpload){
				
				if(musicList.size()>0){							
							
							if(gen.isOnline()){
								
								String path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
								
								ContentDownloaderTask u=new ContentDownloaderTask();
								u.execute(path,"","");
								
							}else{
								Toast.makeText(con,GeneralClass.INTERNET_NOT_AVAILABLE , Toast.LENGTH_SHORT).show();
							}				
				}				
				
			}else if(view==btnCheckAll){
				
				// The first press selects rows with showView 1, the next clears all; the list is
				// redrawn only when it is non-empty.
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

	
	private class LongOperation  extends AsyncTask<String, Void, Void> {
		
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
			 // urls[0] is the query string appended to FETCH_DATA_URL; element 0 of the result is
			 // compared with "1" as the success flag and element 1 holds the body or error text.
			 ArrayList<String> result=webClass.callWebservice(GeneralClass.FETCH_DATA_URL, urls[0]);
			
			// If the call fails its text is kept, yet parsing still runs and replaces it with
			// SERVER_ERROR when the text is not JSON.
			if(!result.get(0).equals("1")){
				outputString=result.get(1);
			}
			
				try {
					 
					JSONObject json_data = new JSONObject(
							 result.get(1));
					 
					 String status = (String) json_data.get("status");					 
					 String statusValue = (String) json_data.get("statusValue");
					 
					 
					// statusValue 1 means success and every results entry is appended to the
					// parallel lists; otherwise the server's status text is shown.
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
			
			
			
			//Add  value
			ArrayList<String> tempNameLocal=new ArrayList<String>();		
			
			for(int j=0; j<musicList.size(); j++){
				
		         Model model=musicList.get(j);
		         tempNameLocal.add(model.getName());
		        }
			
			
			// Server names are rebuilt as name plus "." plus type to match local names, for
			// example "song" and "mp3" give "song.mp3".
			ArrayList<String> tempNameServer=new ArrayList<String>();			
			for(int i=0;i<name.size();i++){
				tempNameServer.add(name.get(i)+"."+type.get(i));
			}
			
			for(int i=0;i<tempNameLocal.size();i++){
				
				String str=tempNameLocal.get(i);
				// remove(Object) drops only the first equal entry, so with server names "a.mp3",
				// "a.mp3", "b.mp3" and local "a.mp3", one "a.mp3" and "b.mp3" remain as
				// candidates.
				tempNameServer.remove(str);
			}
			
			// The local Models are discarded here; from now on musicList holds one new Model per
			// server file missing locally.
			musicList.clear();
			
			for(int i=0;i<tempNameServer.size();i++){
				
				Model model=new Model();			
				String str=tempNameServer.get(i);			
				String url="";
				
				// The url comes from the first server entry whose joined name matches; if none
				// matches it stays the empty string.
				for(int j=0;j<name.size();j++){
					
					String temp=name.get(j)+"."+type.get(j);				
					if(temp.equals(str)){
						url=MusicActivityDownload.this.url.get(j);
						break;
					}
					
				}
				
				
				model.setName(tempNameServer.get(i));
				model.setUrl(url);
				model.setSelected(false);
				// New rows start unselected and with showView 1, so they are all visible and
				// selectable by check-all.
				model.setShowView(1);
				
	 			musicList.add(model);
				
			}
			
			// With nothing left to download, both buttons are hidden and NO_MUSIC is shown; the
			// empty list is still set on the ListView.
			Boolean checkResult=true;			
			if(tempNameServer.size()>0){
				checkResult=false;
			}			
			
			if(checkResult){
				btnCheckAll.setVisibility(View.INVISIBLE);
				btnUpload.setVisibility(View.INVISIBLE);
				
				Toast.makeText(con,GeneralClass.NO_MUSIC , Toast.LENGTH_SHORT).show();
			}
			
			refreshList();			
				
		}

	}
	
	private class ContentDownloaderTask  extends AsyncTask<String, Integer, Void> {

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
			
			//Do download
			String path=params[0];
			
			for(int i=0; i<musicList.size(); i++){
				
		         Model model=musicList.get(i);
				// Only visible, selected rows are downloaded; names that are null or would resolve
				// outside the target folder are skipped without any message.
				if(model.getShowView()==1){
					if(model.isSelected()){
						
						String fileName=model.getName();
						
						if(fileName==null || !isInsideFolder(path, fileName)){
							continue;
						}
						
						String result_url=model.getUrl();
						// The row's url, its name as the file name, and the target folder are
						// passed to gen.downloadContents.
						gen.downloadContents(result_url, fileName,path);
						
					}
				}	
				
			}
			
			// The outcome is always reported as "Successful", and onPostExecute reloads the list
			// whatever happened to individual downloads.
			outputString="Successful";
			 
			return null;
		}

		@Override
	        protected void onPostExecute(Void result) {
			Dialog.dismiss();
			
			loadData();
			
		}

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
	            
	            
				// Visibility is applied only when a row is first inflated (4 is View.INVISIBLE); a
				// recycled row keeps the visibility it already had.
				int showView=list.get(position).getShowView();
				if(showView==0){
					viewHolder.checkbox.setVisibility(4);	
				}
	            
	            // The listener reads the Model from the checkbox tag, so after recycling it writes
	            // the selection into the row's current Model.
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
	        holder.text.setText(list.get(position).getName());
	        // The tag is updated before setChecked, so the listener triggered here writes the
	        // row's own state back to its own Model.
	        holder.checkbox.setChecked(list.get(position).isSelected());
	        return view;
	    }
	}

}
