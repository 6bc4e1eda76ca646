/*
 * Fetches a list of downloadable items from a web service, compares it with the downloads already
 * recorded locally, and shows the missing ones as checkable rows. loadData starts LongOperation,
 * which fills the shared id/type/name/url lists in the background; its onPostExecute then rebuilds
 * downloadList as the server names minus the local names and refreshes the adapter. The click
 * handler selects or clears all rows, closes the activity, or starts ContentDownloaderTask. That
 * task downloads each selected row into the public Downloads directory and then calls loadData
 * again to rebuild the list.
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

public class DownloadActivityDownload extends Activity {
	Context con;
	GeneralClass gen;
	ListView downloadListView;
	Button btnUpload, btnCheckAll, btnBack;
	List<Model> downloadList;
	/**
	 * Select-all toggle state: 0 means the next press selects every row, 1 means it clears them;
	 * onCreate starts it at 0.
	 */
	int checkAllValue;

	/**
	 * Parallel lists where index i describes one server entry; LongOperation appends to them in
	 * the background and reads them back in onPostExecute, and loadData replaces all four with
	 * empty lists before each fetch.
	 */
	ArrayList<String> id = null;
	ArrayList<String> type = null;
	ArrayList<String> name = null;
	ArrayList<String> url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_activity_download);

		checkAllValue = 0;
		con = this;
		gen = new GeneralClass(con, Context.MODE_PRIVATE);

		downloadListView = (ListView) findViewById(R.id.listView);
		btnUpload = (Button) findViewById(R.id.btnUpload);
		btnCheckAll = (Button) findViewById(R.id.btnCheckAll);
		btnBack = (Button) findViewById(R.id.btnBackClick);

		Handler handler = new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);

		downloadList = new ArrayList<Model>();

		// loadData reads the local downloads again, so this list is replaced straight away.
		downloadList = gen.getDownloads();
		loadData();
	}

	private void loadData() {
		id = new ArrayList<String>();
		type = new ArrayList<String>();
		name = new ArrayList<String>();
		url = new ArrayList<String>();
		downloadList = new ArrayList<Model>();
		downloadList = gen.getDownloads();

		// The query string carries the user id and type 3, and is sent together with
		// FETCH_DATA_URL.
		String url = "?userid=" + gen.getUserId() + "&type=3";
		String type = "3";
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS).getPath();
		LongOperation async = new LongOperation();
		async.execute(url, path, type);
	}

	/**
	 * Builds a new adapter over downloadList each time, so rows redraw after the list is rebuilt
	 * or after select-all changes the models.
	 */
	private void refreshList() {
		ArrayAdapter<Model> adapter = new DownloadArrayAdapter(this,
				downloadList);
		downloadListView.setAdapter(adapter);
	}

	public class DownloadArrayAdapter extends ArrayAdapter<Model> {
		private final Activity context;
		private final List<Model> list;

		public DownloadArrayAdapter(Activity context, List<Model> list) {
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

				// showView is read only when a row is first inflated; every model built in
				// onPostExecute has showView 1.
				int showView = list.get(position).getShowView();

				if (showView == 0)
					viewHolder.checkbox.setVisibility(View.INVISIBLE);

				viewHolder.checkbox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
								// The model is read from the checkbox tag rather than captured by
								// position, because the same view is later reused for other
								// positions.
								Model element = (Model) viewHolder.checkbox
										.getTag();
								element.setSelected(buttonView.isChecked());

							}
						});
				view.setTag(viewHolder);
				viewHolder.checkbox.setTag(list.get(position));
			} else {
				view = convertView;
				((ViewHolder) view.getTag()).checkbox
						.setTag(list.get(position));
			}
			ViewHolder holder = (ViewHolder) view.getTag();
			holder.text.setText(list.get(position).getName());
			holder.checkbox.setChecked(list.get(position).isSelected());
			return view;
		}
	}

	private class LongOperation extends AsyncTask<String, Void, Void> {

		String outputString = "";
		/**
		 * The dialog is created with the activity context when the task object is constructed, so
		 * the task must be built on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(con);

		@Override
		protected void onPreExecute() {

			// Set the progress dialog
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... urls) {

			WebserviceClass webClass = new WebserviceClass(con);
			ArrayList<String> result = webClass.callWebservice(
					GeneralClass.FETCH_DATA_URL, urls[0]);
			// Index 0 is a status flag where "1" means success, and index 1 holds the body or an
			// error message; parsing still runs, and if the body is not JSON the catch replaces
			// the message with SERVER_ERROR.
			if (!result.get(0).equals("1")) {
				outputString = result.get(1);
			}

			try {
				JSONObject jsonResponse = new JSONObject(result.get(1));

				// Both fields are expected as JSON strings, and statusValue must parse as an
				// integer.
				String status = (String) jsonResponse.get("status");
				String statusValue = (String) jsonResponse.get("statusValue");

				// Only statusValue 1 carries a results array; any other value makes the server's
				// status text the toast message.
				if (Integer.parseInt(statusValue) == 1) {
					JSONArray json = jsonResponse.getJSONArray("results");

					for (int i = 0; i < json.length(); i++) {

						JSONObject j = json.getJSONObject(i);
						final String result_id = (String) j.get("id");
						String result_type = (String) j.get("type");
						String result_name = (String) j.get("name");
						String result_url = (String) j.get("url");

						// All four lists are appended in the same order, so index i stays aligned
						// across id, type, name and url.
						id.add(result_id);
						type.add(result_type);
						name.add(result_name);
						url.add(result_url);
					}

					outputString = "Successful";

				} else {
					outputString = status;
				}

				if (GeneralClass.DEBUG == 1)
					Log.i("outputstring", outputString);
				Log.i("status", status);

			} catch (JSONException e) {
				e.printStackTrace();
				outputString = GeneralClass.SERVER_ERROR;
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			// Close the progress dialog
			Dialog.dismiss();
			// Any outcome other than "Successful" shows the message and leaves the current list
			// and buttons unchanged.
			if(!outputString.equals("Successful")){
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				return;
			}

			ArrayList<String> tempNameLocal = new ArrayList<String>();
			Model model;
			for (int j = 0; j < downloadList.size(); j++) {
				model = downloadList.get(j);
				tempNameLocal.add(model.getName());
			}

			ArrayList<String> tempNameServer = new ArrayList<String>();
			String str;
			for (int i = 0; i < name.size(); i++) {
				// Server names are compared as name plus "." plus type; for example name "report"
				// with type "pdf" becomes "report.pdf", matched against local model names.
				tempNameServer.add(name.get(i) + "." + type.get(i));
			}

			for (int i = 0; i < tempNameLocal.size(); i++) {
				str = tempNameLocal.get(i);
				// remove(Object) drops only the first equal entry; for example server ["a.pdf",
				// "b.pdf"] with local ["a.pdf"] leaves ["b.pdf"].
				tempNameServer.remove(str);
			}

			downloadList.clear();
			for (int i = 0; i < tempNameServer.size(); i++) {
				model = new Model();
				str = tempNameServer.get(i);
				String url = "";
				// Linear search for the URL of the first server entry whose combined name equals
				// this row's name.
				for (int j = 0; j < name.size(); j++) {
					String temp = name.get(j) + "." + type.get(j);
					if (temp.equals(str)) {
						url = DownloadActivityDownload.this.url.get(j);
						break;
					}
				}

				model.setName(tempNameServer.get(i));
				model.setUrl(url);
				model.setSelected(false);
				model.setShowView(1);
				downloadList.add(model);
			}

			// When no server item is left, both action buttons are hidden; nothing in this class
			// makes them visible again.
			Boolean checkResult = true;
			if (tempNameServer.size() > 0)
				checkResult = false;

			if (checkResult) {
				btnCheckAll.setVisibility(View.INVISIBLE);
				btnUpload.setVisibility(View.INVISIBLE);
				Toast.makeText(con, GeneralClass.NO_DOWNLOADS,
						Toast.LENGTH_SHORT).show();
			}
			refreshList();
		}

	}

	class Handler implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			if (view == btnUpload) {

				// Pressing Upload with an empty list does nothing, not even a message.
				if (downloadList.size() > 0) {
					if (gen.isOnline()) {
						String path = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS).getPath();
						ContentDownloaderTask im = new ContentDownloaderTask();
						im.execute(path);
					} else {
						Toast.makeText(con,
								GeneralClass.INTERNET_NOT_AVAILABLE,
								Toast.LENGTH_SHORT).show();
					}
				}

			} else if (view == btnCheckAll) {

				if (checkAllValue == 0) {
					checkAllValue = 1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					if (downloadList.size() > 0) {
						Model model;
						int showView;

						for (int j = 0; j < downloadList.size(); j++) {
							model = downloadList.get(j);
							showView = model.getShowView();
							// Only rows with showView 1 become selected; others are explicitly
							// cleared.
							if (showView == 1)
								model.setSelected(true);
							else
								model.setSelected(false);
						}

						refreshList();
					}
				} else {
					checkAllValue = 0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					if (downloadList.size() > 0) {
						Model model;
						for (int j = 0; j < downloadList.size(); j++) {
							model = downloadList.get(j);
							model.setSelected(false);
						}

						refreshList();
					}
				}
			} else if (view == btnBack) {
				finish();
			}
		}

	}

	private class ContentDownloaderTask extends AsyncTask<String, Integer, Void> {

		String outputString = "";
		private ProgressDialog Dialog = new ProgressDialog(con);

		@Override
		protected void onPreExecute() {

			// Set the progress dialog
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... params) {

			// This local GeneralClass shadows the activity's gen field for the download loop.
			GeneralClass gen = new GeneralClass(con, Context.MODE_PRIVATE);
			String fileName, url;
			Model model;
			String path = params[0];
			for (int i = 0; i < downloadList.size(); i++) {
				model = downloadList.get(i);
				// Only rows that are shown and checked are downloaded; the loop reads downloadList
				// from the background thread.
				if(model.getShowView()==1 && model.isSelected()){
				fileName = model.getName();
				url = model.getUrl();

				// Names that resolve outside the Downloads folder, such as ones containing "..",
				// are skipped without any message.
				if (isInsideFolder(path, fileName))
					gen.downloadContents(url, fileName, path);
				}
			}

			outputString = "Successful";
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Dialog.dismiss();
			// Re-fetching rebuilds the list, so rows whose names are now recorded locally drop
			// out.
			loadData();
		}

		/**
		 * Canonical paths resolve ".." segments and symbolic links; for example folder
		 * "/sdcard/Download" with "../x.pdf" gives "/sdcard/x.pdf", which fails the prefix test.
		 * Appending the separator stops a sibling such as "/sdcard/Download2/x" from matching. A
		 * null name or an IOException returns false.
		 */
		private boolean isInsideFolder(String folder, String fileName) {
			if (fileName == null)
				return false;
			try {
				String base = new File(folder).getCanonicalPath();
				String target = new File(folder, fileName).getCanonicalPath();
				return target.startsWith(base + File.separator);
			} catch (IOException e) {
				return false;
			}
		}

	}
}
