/*
 * Lists the videos that GeneralClass finds on the device and lets the user upload the selected
 * ones. LongOperation fetches the user's uploaded items of type 2 and hides the checkbox of every
 * local video whose name matches one of them. VideoUploaderTask compares the total size of the
 * selected files with the stored storage quota, uploads each selected file, then calls loadData
 * again so the list reflects the new uploads. Model.showView (1 means it can be uploaded, 0 means
 * already on the server) and Model.selected are shared state, read and written by the tasks, the
 * check-all button and the row checkboxes.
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

public class VideoActivity extends Activity{

	Context con;
	GeneralClass gen;
	ListView videoListView;
	List<Model> videoList;
	Button btnUpload;
	Button btnCheckAll;
	Button btnBack;
	/**
	 * Check-all toggle state: 0 means the next press selects every uploadable row, and 1 means the
	 * next press clears them all.
	 */
	int checkAllValue;
	/**
	 * Parallel lists filled by LongOperation from the server reply. Index i in each one describes
	 * the same server item.
	 */
	ArrayList<String> id=null;
	ArrayList<String> type=null;
	ArrayList<String> name=null;
	ArrayList<String> url=null;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity);

		checkAllValue=0;

		con=this;
		gen=new GeneralClass(con, Context.MODE_PRIVATE);
		videoListView=(ListView) findViewById(R.id.listView);
		btnUpload=(Button) findViewById(R.id.btnUpload);
		btnCheckAll=(Button) findViewById(R.id.btnCheckAll);
		btnBack=(Button) findViewById(R.id.btnBackClick);
		
		Handler h=new Handler();
		btnUpload.setOnClickListener(h);
		btnCheckAll.setOnClickListener(h);
		btnBack.setOnClickListener(h);

		videoList=new ArrayList<>();
		// Replaces the empty list just created. Everything below works on the list that getVideos
		// returns.
		videoList=gen.getVideos();

		// With no local videos, nothing is fetched from the server and the list stays empty.
		if(videoList.size()>0)
			loadData();
		else
			Toast.makeText(con,gen.NO_VIDEOS, Toast.LENGTH_SHORT).show();
	}

	private void loadData(){
		// Fresh lists for every fetch, so calling loadData again after an upload does not add the
		// server items a second time.
		id=new ArrayList<>();
		type=new ArrayList<>();
		name=new ArrayList<>();
		url=new ArrayList<>();

		// Asks the fetch service for this user's items with type 2, the same type code the
		// uploader sends.
		String requestData1="?userid="+gen.getUserId()+"&type=2";
		LongOperation its=new LongOperation();
		its.execute(requestData1);
	}

	/**
	 * Builds a new adapter over the same videoList, so rows redraw from the current showView and
	 * selected values of each Model.
	 */
	private void refreshList(){
		VideosArrayAdapter adapter = new VideosArrayAdapter(this,videoList);
		videoListView.setAdapter(adapter);
	}

	class Handler implements View.OnClickListener
	{
		public void onClick(View v){
			if(v==btnUpload){
				// A press with no local videos does nothing and shows no message.
				if(videoList.size()>0){
					if(gen.isOnline()){
						VideoUploaderTask im=new VideoUploaderTask();
						im.execute("", "", "");
					}
					else
						Toast.makeText(con,gen.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				}
			}

			//Check for all the checkboxes
			else if(v==btnCheckAll){
				// Selecting all skips rows with showView 0, so videos already on the server are
				// never marked for upload.
				if(checkAllValue==0){
					checkAllValue=1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					if(videoList.size()>0){						
						for(int j=0;j<videoList.size();j++){
							Model model=videoList.get(j);
							int showView=model.getShowView();
							if(showView==1)
								model.setSelected(true);
							else
								model.setSelected(false);
						}
						refreshList();
					}
				}
				else{
					checkAllValue=0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					if(videoList.size()>0){
						for(int j=0;j<videoList.size();j++){
							Model model=videoList.get(j);
							model.setSelected(false);
						}
						refreshList();
					}
				}
			}

			else if(v==btnBack)
				finish();
		}
	}

	/**
	 * Fetches the user's uploaded items and then marks each local video as uploaded or not. It is
	 * started from onCreate and again after every upload run.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {

		String outputString="";
		private ProgressDialog Dialog = new ProgressDialog(con);

		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false); 
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			WebserviceClass web=new WebserviceClass(con);
			ArrayList<String> result=web.callWebservice(gen.FETCH_DATA_URL, urls[0]);

			String status = "";
			if(!result.get(0).equals("1"))
				outputString = result.get(1);

			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(result.get(1));
				status = (String)jsonResponse.get("status");
				String statusValue=(String)jsonResponse.get("statusValue");

				if(Integer.parseInt(statusValue)==1){
					JSONArray json = jsonResponse.getJSONArray("results");

					// Each result must have string values for id, type, name and url. A missing
					// key or another value type jumps to the JSONException handler partway through
					// the loop.
					for(int i=0;i<json.length();i++){
						JSONObject j=json.getJSONObject(i);
						String result_id=(String)j.get("id");
						String result_type=(String)j.get("type");
						String result_name=(String)j.get("name");
						String result_url=(String)j.get("url");

						id.add(result_id);
						type.add(result_type);
						name.add(result_name);
						url.add(result_url);
					}
					outputString="Successful";
				}
				else
					outputString=status;
				if(gen.DEBUG==1)
					Log.i("outputstring", outputString);
				Log.i("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
				outputString = GeneralClass.SERVER_ERROR;
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			if(!outputString.equals("Successful")){
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				return;
			}

			// Rebuilds server file names as name plus "." plus type, so "clip" with type "mp4"
			// becomes "clip.mp4", for comparison with the local names.
			ArrayList<String> tempName=new ArrayList<>();
			for(int i=0;i<name.size();i++){
				String nameStr=name.get(i);
				tempName.add(nameStr+"."+type.get(i));
			}

			for(int j=0;j<videoList.size();j++){
				Model model=videoList.get(j);
				String fileName=model.getName();
				// An exact string match hides the row's checkbox and clears its selection, so a
				// video on the server cannot stay selected for upload.
				if(tempName.contains(fileName)){
					model.setShowView(0);
					model.setSelected(false);
				}
				else
					model.setShowView(1);
			}

			// Stays true only when no row is uploadable, in which case the check-all and upload
			// buttons are hidden. They are not made visible again anywhere in this class.
			Boolean checkResult=true;
			for(int i=0;i<videoList.size();i++){
				Model model=videoList.get(i);
				int showView=model.getShowView();
				if(showView==1){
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

	/**
	 * Checks the selected files against the storage quota and then uploads them one by one.
	 * outputString ends as "Successful", UPLOAD_FAILED or "UnSuccessful" (quota exceeded), and
	 * onPostExecute chooses its message from that value.
	 */
	private class VideoUploaderTask extends AsyncTask<String, Integer, Void> {
		private ProgressDialog Dialog = new ProgressDialog(con);
		String outputString="";

		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false); 
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			GeneralClass gen=new GeneralClass(con, Context.MODE_PRIVATE);
			long fileSizeInBytes=0;

			// Sums the bytes of selected files that exist. A selected file that is missing adds
			// nothing to the total.
			for(int i=0;i<videoList.size();i++){
				Model model=videoList.get(i);
				if(model.isSelected()){
					String filePath=model.getFilePath();
					File f=new File(filePath);			
					if(f.exists())
						fileSizeInBytes+=f.length();
				}
			}

			// The first division is integer division, so the size in kilobytes is truncated before
			// the division by 1024.0. For example, 3000000 bytes gives 2929, then 2.8603515625 MB.
			double fileSizeInMB=fileSizeInBytes/1024/1024.0;
			double userTotalFileSize=Double.parseDouble(gen.getTotalStorage());
			double userUsedStorage=Double.parseDouble(gen.getUsedStorage());
			double userFileTotalSize=userUsedStorage+fileSizeInMB;

			// Rounds the projected usage to two decimals with a fixed US locale, so the decimal
			// separator parses back. For example, 10.5 used plus 2.8604 new gives 13.3604, which
			// becomes 13.36 and is compared with the total storage.
			String roundValue=String.format(Locale.US, "%.2f", userFileTotalSize);
			double value=Double.parseDouble(roundValue);
			if(value<=userTotalFileSize){
				outputString="Successful";

				if(gen.DEBUG==1){
					Log.i("f size", fileSizeInMB+"");
					Log.i("user total size", userTotalFileSize+"");
					Log.i("user available size", userUsedStorage+"");
					Log.i("user total size", userFileTotalSize+"");
					Log.i("value", value+"");
				}

				// A failed file sets UPLOAD_FAILED, but the loop goes on and still tries the
				// remaining selected files.
				for(int i=0;i<videoList.size();i++){
					Model model=videoList.get(i);
					if(model.isSelected())
						if(!gen.doFileUpload(gen.getUserId()+"","2", model.getFilePath(), model.getName(), model.getFileType()))
							outputString=gen.UPLOAD_FAILED;
				}

				// Sends the stored email and password to GeneralClass.callLoginWebservice after
				// the uploads, whether or not any of them failed.
				String requestData2="?password="+MainActivity.encodeParam(gen.getPassword())+"&email="+MainActivity.encodeParam(gen.getEmail());
				gen.callLoginWebservice(requestData2);
			}
			else{
				outputString="UnSuccessful";
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			// The quota case reports FILE_UPLOADING_LIMIT_EXCEEDS. Every other case refreshes the
			// list, and an upload failure is also shown as a toast.
			if(outputString.equals("UnSuccessful")){
				outputString=gen.FILE_UPLOADING_LIMIT_EXCEEDS;
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
			}
			else{
				if(!outputString.equals("Successful"))
					Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				loadData();
			}
		}
	}

	/**
	 * Renders one row per Model with its name and a checkbox. The checkbox writes its state
	 * straight back into the Model stored in its tag.
	 */
	public class VideosArrayAdapter extends ArrayAdapter<Model> {
		private final Activity context;
		private final List<Model> list;

		public VideosArrayAdapter(Activity context, List<Model> list) {
			super(context, R.layout.rowbuttonlayout, list);
			this.context = context;
			this.list = list;
		}


		class ViewHolder {
			protected TextView text;
			protected CheckBox checkbox;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflator = context.getLayoutInflater();
				view = inflator.inflate(R.layout.rowbuttonlayout, null);
				final ViewHolder viewHolder = new ViewHolder();
				viewHolder.text = (TextView) view.findViewById(R.id.label);
				viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);

				viewHolder.checkbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						// The listener reads the Model from the checkbox tag instead of capturing
						// a position, so a recycled row updates the Model it currently shows.
						Model element = (Model) viewHolder.checkbox.getTag();
						element.setSelected(buttonView.isChecked());
					}
				});
				view.setTag(viewHolder);
				// The tag must point at the current Model before setChecked runs below. Otherwise
				// the listener fired by setChecked would write into the Model of the row's
				// previous position.
				viewHolder.checkbox.setTag(list.get(position));
			} else {
				view = convertView;
				((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// already uploaded videos get no checkbox; recycled rows must be reset too
			int showView=list.get(position).getShowView();
			if(showView==0)
				holder.checkbox.setVisibility(View.INVISIBLE);
			else
				holder.checkbox.setVisibility(View.VISIBLE);
			holder.text.setText(list.get(position).getName());
			// setChecked fires the listener, which writes this same value back into the Model the
			// tag points at, so the stored selection does not change.
			holder.checkbox.setChecked(list.get(position).isSelected());
			return view;
		}
	}
}
