/*
 * Lists pictures that the server holds but the device lacks, and downloads the selected ones into
 * the DCIM "Pictures" folder. loadData reloads the local pictures, resets the four parallel server
 * lists and starts LongOperation. That task compares server names built as name plus "." plus type
 * with the local names, then replaces pictureList with one Model for each server-only file,
 * carrying its URL. The btnUpload button starts ContentDownloaderTask here, which downloads each
 * selected row whose name resolves inside the target folder and then calls loadData, so the
 * downloaded files drop out of the list.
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
import android.view.View.OnClickListener;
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

public class PictureActivityDownload extends Activity{
	
	/**
	 * 0 means the next btnCheckAll press selects all rows, 1 means it clears them.
	 */
	int checkAllValue;
	Context con;
	Button btnUpload,btnCheckAll,btnBack;
	List<Model> pictureList;
	ListView pictureListView;
	GeneralClass gen;
	/**
	 * Parallel server lists in which index i of each describes the same result; loadData recreates
	 * them before each fetch.
	 */
	ArrayList<String> id = null;
	ArrayList<String> type = null;
	ArrayList<String> name = null;
	ArrayList<String> url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_activity_download);
		con = this;
		gen = new GeneralClass(con,Context.MODE_PRIVATE);
		this.checkAllValue = 0;
		pictureListView = (ListView) findViewById(R.id.listView);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnBack = (Button) findViewById(R.id.btnBackClick);
		
		Handler handler = new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);
		
		pictureList = new ArrayList<Model>();
		// loadData loads the local pictures again itself, so this value is replaced right away.
		pictureList = gen.getPictures();
		loadData();
	}
	
	/**
	 * Each call reloads local pictures, so files downloaded since the last call count as local in
	 * the next comparison.
	 */
	private void loadData(){
		pictureList = new ArrayList<Model>();
		pictureList = gen.getPictures();
		id = new ArrayList<String>();
		type = new ArrayList<String>();
		name = new ArrayList<String>();
		url = new ArrayList<String>();
		String type = "1";
		String inputParameters = "?userid="+gen.getUserId()+"&type="+type;
		String sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
		String path = sdCard+"/Pictures";
		LongOperation async = new LongOperation();
		// Path and type are passed along, but LongOperation.doInBackground reads only urls[0], the
		// query string.
		async.execute(new String[] {inputParameters,path,type});
	}
	
	public class PictureArrayAdapter extends ArrayAdapter<Model> {
		private final Activity context;
		private final List<Model> list;
		public PictureArrayAdapter(Activity context, List<Model> list) {
			super(context, R.layout.rowbuttonlayout, list);
			this.context = context;
			this.list = list;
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
				int showView = list.get(position).getShowView();
				if(showView == 0){
					viewHolder.checkbox.setVisibility(View.INVISIBLE);
				}
				viewHolder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The Model comes from the checkbox tag because recycled rows are rebound
						// to other positions.
						Model element = (Model) viewHolder.checkbox.getTag();
						element.setSelected(buttonView.isChecked());
					}
				});
				
				view.setTag(viewHolder);
				// Set before setChecked below, since setChecked may fire the listener, which
				// writes into the tagged Model.
				viewHolder.checkbox.setTag(list.get(position));
			} else {
				view = convertView;
				((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text.setText(list.get(position).getName());
			holder.checkbox.setChecked(list.get(position).isSelected());
			
			return view;
		}

		class ViewHolder {
			protected CheckBox checkbox;
			protected TextView text;
		}
	}
	
	private void refreshList(){
		ArrayAdapter<Model>  adapter = new PictureArrayAdapter(this,pictureList);
		pictureListView.setAdapter(adapter);
	}
	
	/**
	 * Canonicalizes both the folder and the folder-plus-name path, which resolves ".." and links.
	 * It then requires the target to start with the folder path plus a separator. With folder
	 * /sdcard/DCIM/Pictures, "a.jpg" passes, "../x.jpg" resolves to /sdcard/DCIM/x.jpg and fails,
	 * and "." resolves to the folder itself and fails. A null or empty name, or an IOException,
	 * also returns false.
	 */
	private static boolean staysInFolder(String folder, String fileName){
		if(fileName == null || fileName.length() == 0){
			return false;
		}
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private class LongOperation extends AsyncTask<String, Void, Void>{
		String outputString = "";
		private ProgressDialog Dialog = new ProgressDialog(con);		
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			  Dialog.setCanceledOnTouchOutside(false);
			  Dialog.show();
		}
		
		protected Void doInBackground(String... urls) {
			WebserviceClass webClass = new WebserviceClass(con);
			ArrayList<String> result = webClass.callWebservice(GeneralClass.FETCH_DATA_URL, urls[0]);
			// outputString set here is always replaced below by "Successful", the status text, or
			// SERVER_ERROR.
			if(!(result.get(0)).equals("1")){
				outputString = result.get(1);
			}
			try {
				String status = "";
				JSONObject jsonResponse = new JSONObject(result.get(1));
				status = (String) jsonResponse.get("status");
				String statusValue = (String) jsonResponse.get("statusValue");
				if(Integer.parseInt(statusValue) == 1){
					JSONArray json = jsonResponse.getJSONArray("results");
					for (int i = 0;i < json.length();i++) {
					    JSONObject j = json.getJSONObject(i);
					    String result_id = (String) j.get("id");
					    String result_type =  (String) j.get("type");
					    String result_name =  (String) j.get("name");
					    String result_url =  (String) j.get("url");
					    id.add(result_id);
					    type.add(result_type);
					    name.add(result_name);
					    url.add(result_url);
					}
					outputString = "Successful";
				}else{
					outputString = status;
				}
				if(GeneralClass.DEBUG == 1){
					Log.i("outputstring", outputString);
				}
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
			// Local names come straight from the Model names, while server names are rebuilt as
			// name plus "." plus type so the two forms can be compared.
			ArrayList<String> tempNameLocal = new ArrayList<String>();
			for(int j =0;j<pictureList.size();j++){
				Model model = pictureList.get(j);
				String fileName = model.getName();
				tempNameLocal.add(fileName);
			}
			ArrayList<String> tempNameServer = new ArrayList<String>();
			for(int i=0;i<name.size();i++){
				String temp = name.get(i)+"."+type.get(i);
				tempNameServer.add(temp);
			}
			// keep only the server files that are not present locally
			for(int i =0;i< tempNameLocal.size();i++){
				String fileName = tempNameLocal.get(i);
				// remove(Object) drops only the first equal entry, so a name listed twice by the
				// server still leaves one copy.
				tempNameServer.remove(fileName);
			}
			// From here pictureList holds server-only entries with URLs rather than local
			// pictures; every new Model gets showView 1 and starts unselected.
			pictureList.clear();
			for(int i =0;i< tempNameServer.size();i++){
				Model model = new Model();
				String fileName = tempNameServer.get(i);
				String u = "";
				// Finds the URL at the first server index whose rebuilt name matches; u stays
				// empty if none matches.
				for(int j =0;j< name.size();j++){
					String temp = name.get(j)+"."+type.get(j);
					if(temp.equals(fileName)){
						u = url.get(j);
						break;
					}
				}
				model.setName(tempNameServer.get(i));
				model.setUrl(u);
				model.setSelected(false);
				model.setShowView(1);
				pictureList.add(model);
			}
			
			Boolean checkResult = true;
			// Nothing to download hides both buttons and shows NO_PICTURES.
			if(tempNameServer.size() > 0){
				checkResult = false;
			}
			
			if(checkResult){
				btnCheckAll.setVisibility(View.INVISIBLE);
				btnUpload.setVisibility(View.INVISIBLE);
				Toast.makeText(con, GeneralClass.NO_PICTURES, Toast.LENGTH_SHORT).show();
			}
			refreshList();
		}
	}
	
	class Handler implements OnClickListener{

		@Override
		public void onClick(View view) {
			// On this screen btnUpload starts the download of the selected server-only pictures
			// into DCIM/Pictures.
			if(view == btnUpload){
				if(pictureList.size() > 0){
					if(gen.isOnline()){
						String sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath();
						String path = sdCard+"/Pictures";
						ContentDownloaderTask im = new ContentDownloaderTask();
						im.execute(new String[] {path});
					}else{
						Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(view == btnCheckAll){
				if(checkAllValue == 0){
					checkAllValue = 1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					if(pictureList.size()>0){
						for(int i=0;i<pictureList.size();i++){
							Model model = pictureList.get(i);
							int showView = model.getShowView();
							if(showView ==1){
								model.setSelected(true);
							}else{
								model.setSelected(false);
							}
						}
						refreshList();
					}
				}else{
					checkAllValue = 0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					if(pictureList.size()>0){
						for(int i=0;i<pictureList.size();i++){
							Model model = pictureList.get(i);
							model.setSelected(false);
						}
						refreshList();
					}
				}
			}else if(view == btnBack){
				finish();
			}
		}
	
	}
	private class ContentDownloaderTask extends AsyncTask<String, Integer, Void> {
		String outputString = "";
		private ProgressDialog Dialog = new ProgressDialog(con);
		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			  Dialog.setCanceledOnTouchOutside(false);
			  Dialog.show();
		}
		@Override
		protected Void doInBackground(String... params) {
			GeneralClass gen = new GeneralClass(con,Context.MODE_PRIVATE);
			String path = params[0];
			for(int i=0;i<pictureList.size();i++){
				Model model = pictureList.get(i);
				int showView = model.getShowView();
				if(showView ==1){
					boolean check = model.isSelected();
					if(check){
						String fileName =model.getName();
						String result_url = model.getUrl();
						// A name that resolves outside the target folder is skipped without any
						// message.
						if(staysInFolder(path, fileName)){
							gen.downloadContents(result_url,fileName, path);
						}
					}
				}
			}
			outputString = "Successful";
			return null;
		}
			
		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			// Reloading rebuilds the local list, so newly downloaded files are removed from the
			// shown rows.
			loadData();
		}
		
	}
}
