/*
 * Lists the device's local pictures and lets the user upload the selected ones to the user's
 * server storage. On start, loadData asks the server which pictures it already holds.
 * LongOperation then marks each matching local Model with showView 0, which hides its checkbox and
 * clears its selection. ImageUploaderTask checks that the selected files fit the storage limit,
 * uploads them and calls loadData again so the list is re-marked. Both tasks and the click handler
 * share pictureList and the four parallel server lists, and each fetch must refill those lists
 * before its onPostExecute reads them.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PictureActivity extends Activity {

	/**
	 * Toggle state for btnCheckAll: 0 means the next press selects every row, 1 means the next
	 * press clears every row.
	 */
	int checkAllValue;
	Context con;
	Button btnUpload,btnCheckAll,btnBack;
	List<Model> pictureList;
	ListView pictureListView;
	GeneralClass gen;
	/**
	 * Parallel lists in which index i of each describes the same server result; loadData makes
	 * them new before each fetch, doInBackground fills them and onPostExecute reads them.
	 */
	ArrayList<String> id = null;
	ArrayList<String> type = null;
	ArrayList<String> name = null;
	ArrayList<String> url = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_activity);
		this.checkAllValue = 0;
		con = this;
		gen = new GeneralClass(con,Context.MODE_PRIVATE);
		
		pictureListView = (ListView) findViewById(R.id.listView);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnBack = (Button) findViewById(R.id.btnBackClick);
		
		Handler handler = new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);
		
		pictureList = new ArrayList<Model>();
		// Replaces the empty list made above; the server is asked only when at least one local
		// picture exists, otherwise just a toast appears.
		pictureList = gen.getPictures();
		if(pictureList.size() > 0){
			loadData();
		}else{
			Toast.makeText(con, GeneralClass.NO_PICTURES, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * One listener for all three buttons, which tells them apart by comparing the clicked view's
	 * identity with each field.
	 */
	class Handler implements OnClickListener{

		@Override
		public void onClick(View view) {
			if(view == btnUpload){
				if(pictureList.size()>0){
					if(gen.isOnline()){
						ImageUploaderTask im = new ImageUploaderTask();
						im.execute();
					}else{
						Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(view == btnCheckAll){
				// Select-all only selects rows with showView 1, so pictures already on the server
				// stay unselected; refreshList then rebuilds the adapter so the checkboxes match
				// the models.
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
	
	/**
	 * The local String type below shadows the type field only inside this method, so the field
	 * lists are created first. For user id 42 the query becomes "?userid=42&type=1".
	 */
	private void loadData(){
		id = new ArrayList<String>();
		type = new ArrayList<String>();
		name = new ArrayList<String>();
		url = new ArrayList<String>();
		String type = "1";
		String inputParameters = "?userid="+gen.getUserId()+"&type="+type;
		LongOperation async = new LongOperation();
		async.execute(new String[] {inputParameters});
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
				// The listener reads its Model from the checkbox tag rather than capturing
				// position, because a recycled row is rebound to another Model on each getView
				// call.
				viewHolder.checkbox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Model element = (Model) viewHolder.checkbox.getTag();
						element.setSelected(buttonView.isChecked());
					}
				});
				
				view.setTag(viewHolder);
				// The tag must be set before setChecked at the end of getView, because setChecked
				// can fire the listener, which writes into whichever Model the tag points at.
				viewHolder.checkbox.setTag(list.get(position));
			} else {
				view = convertView;
				((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			// already uploaded pictures get no checkbox; recycled rows must be reset too
			int showView = list.get(position).getShowView();
			if(showView == 0){
				holder.checkbox.setVisibility(View.INVISIBLE);
			}else{
				holder.checkbox.setVisibility(View.VISIBLE);
			}
			holder.text.setText(list.get(position).getName());
			holder.checkbox.setChecked(list.get(position).isSelected());
			
			return view;
		}

		class ViewHolder {
			protected CheckBox checkbox;
			protected TextView text;
		}
	}
	
	/**
	 * Builds a fresh adapter over the same pictureList each time, so every row is redrawn from the
	 * current Model state.
	 */
	private void refreshList(){
		ArrayAdapter<Model>  adapter = new PictureArrayAdapter(this,pictureList);
		pictureListView.setAdapter(adapter);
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
			// Any text kept here is replaced below: parsing result.get(1) sets outputString to
			// "Successful", to the server's status text, or to SERVER_ERROR on a JSONException.
			if(!(result.get(0)).equals("1")){
				outputString = result.get(1);
			}
			try {
				String status = "";
				JSONObject jsonResponse = new JSONObject(result.get(1));
				status = (String) jsonResponse.get("status");
				String statusValue = (String) jsonResponse.get("statusValue");
				// statusValue arrives as a string holding an integer; only 1 means the results
				// array is read.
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
			
			ArrayList<String> tempName = new ArrayList<String>();
			for(int i=0;i<name.size();i++){
				// Rebuilds each server file name as name plus "." plus type, so "beach" with "jpg"
				// becomes "beach.jpg", the form compared against local Model names.
				String temp = name.get(i)+"."+type.get(i);
				tempName.add(temp);
			}
			for(int j =0;j<pictureList.size();j++){
				Model model = pictureList.get(j);
				String fileName = model.getName();
				// A local picture found on the server is hidden and deselected; any other local
				// picture gets showView 1 again, which undoes an earlier mark.
				if(tempName.contains(fileName)){
					model.setShowView(0);
					model.setSelected(false);
				}else{
					model.setShowView(1);
				}
			}
			// checkResult stays true when no row has showView 1, including an empty list, and then
			// both action buttons are hidden.
			Boolean checkResult = true;
			for(int j =0;j<pictureList.size();j++){
				Model model = pictureList.get(j);
				if(model.getShowView() == 1){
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
	
	private class ImageUploaderTask extends AsyncTask<String, Integer, Void>{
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
			// This local gen shadows the activity field for the rest of the background work.
			GeneralClass gen = new GeneralClass(con,Context.MODE_PRIVATE);
			
			double totalSizeOfFiles = 0;
			long sizeInBytes =0; 
			for(int i=0;i<pictureList.size();i++){
				Model model = pictureList.get(i);
				boolean check = model.isSelected();
				if(check){
					String filePath = model.getFilePath();
					File f = new File(filePath);
					if (f.exists()) 
					{
					    sizeInBytes += f.length();
					}
				}
			}
			// Converts bytes to megabytes with integer division first, so 5,242,880 bytes gives
			// 5120 and then 5.0; any remainder under 1024 bytes is dropped.
			totalSizeOfFiles =  sizeInBytes/1024/1024.0;
			
			// upload only if the selected files fit into the user's storage
			double userTotalFileSize = Double.parseDouble(gen.getTotalStorage());
			double userUsedStorage = Double.parseDouble(gen.getUsedStorage());
			double userFileTotalSize = totalSizeOfFiles + userUsedStorage;
			// Rounds the sum to two decimals with Locale.US so the separator is a dot and
			// parseDouble accepts it, for example 2.504 becomes "2.50" and then 2.5.
			String roundValue =String.format(Locale.US, "%.2f", userFileTotalSize);
			double value = Double.parseDouble(roundValue);
			if(value <=userTotalFileSize){
				
			outputString = "Successful";
			if(GeneralClass.DEBUG == 1){
				Log.i("f size", String.valueOf(totalSizeOfFiles));
				Log.i("user total size", String.valueOf(userTotalFileSize));
				Log.i("user available size", String.valueOf(userUsedStorage));
				Log.i("user total size", String.valueOf(userFileTotalSize));
				Log.i("value", String.valueOf(value));
			}
			for(int i=0;i<pictureList.size();i++){
				Model model = pictureList.get(i);
				boolean check = model.isSelected();
				if(check){
					// A failed upload sets UPLOAD_FAILED but the loop goes on with the remaining
					// selected files.
					if(!gen.doFileUpload(String.valueOf(gen.getUserId()), "1", model.getFilePath(),model.getName(),model.getFileType()))
						outputString = GeneralClass.UPLOAD_FAILED;
				}
			}
			// After the uploads, the login webservice is called again with the URL-encoded stored
			// password and email.
			String inputParam = "?password="+MainActivity.encodeParam(gen.getPassword())+"&email="+MainActivity.encodeParam(gen.getEmail());
			gen.callLoginWebservice(inputParam);
			}else{
				// This marker is turned into FILE_UPLOADING_LIMIT_EXCEEDS in onPostExecute.
				outputString = "UnSuccessful";
			}
			return null;
		}
		
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			// The limit case shows its toast and stops. Otherwise a failed upload is told, and the
			// list is refetched so uploaded pictures drop to showView 0.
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
}
