/*
 * Lists videos offered by the server that are not already in gen.getVideos, and downloads the ones
 * the user ticks into DCIM/Videos. loadData starts LongOperation, which fetches the id, type, name
 * and url lists on a background thread. Its onPostExecute rebuilds videoList from those lists and
 * binds it through VideosArrayAdapter. The check-all and download buttons act on the Model flags
 * in videoList. ContentDownloaderTask downloads the selected rows and then calls loadData, so the
 * list is fetched again.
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

public class VideoActivityDownload extends Activity
{
	ListView videoListView;
	List<Model> videoList;
	Button btnUpload,btnCheckAll,btnBack;
	/**
	 * State of the check-all toggle: 0 means the next press selects every showable row, and 1
	 * means it clears them.
	 */
	int checkAllValue;
	//Result Variables
	ArrayList<String> id=null;
	/**
	 * These lists and id run in parallel: index i of each holds one entry of the server's results
	 * array. loadData resets them before each fetch because LongOperation only appends to them.
	 */
	ArrayList<String> type=null;
	ArrayList<String> name=null;
	ArrayList<String> url=null;
	
	Context con;
	GeneralClass gen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_activity_download);
		checkAllValue=0;
		con=this;
		gen=new GeneralClass(con,Context.MODE_PRIVATE);
		videoListView = (ListView) findViewById(R.id.listView);
		btnUpload=(Button)findViewById(R.id.btnUpload);
		btnCheckAll=(Button)findViewById(R.id.btnCheckAll);
		btnBack=(Button)findViewById(R.id.btnBackClick);	
		// One listener serves all three buttons and tells them apart by reference in onClick.
		Handler handler=new Handler();
		btnUpload.setOnClickListener(handler);
		btnCheckAll.setOnClickListener(handler);
		btnBack.setOnClickListener(handler);	
		
		  videoList= new ArrayList<Model>();
		  videoList=gen.getVideos();
		  loadData();
	}

	private void loadData() {
		  videoList= new ArrayList<Model>();
		  videoList=gen.getVideos();
		  
			id=new ArrayList<String>();
			type=new ArrayList<String>();
			name=new ArrayList<String>();
			url=new ArrayList<String>();
			

		  // This is appended directly to FETCH_DATA_URL by WebserviceClass, so it starts with '?'.
		  String urlStr="?userid="+gen.getUserId()+"&type=2";
		  String typeStr="2";

		LongOperation task=new LongOperation();
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Videos";
		task.execute(urlStr,path,typeStr);	
	}

	//AsyncTask for downloading for contents
//********************************************************************************************************************************//
	
	private class ContentDownloaderTask extends AsyncTask<String, Integer, Void>
	{
		private ProgressDialog Dialog = new ProgressDialog(con);
		String outputString="";
		@Override
	    protected void onPreExecute() 
		{
	      Dialog.setMessage("Please wait..");
	      // The dialog stays up until onPostExecute dismisses it, and touching outside it does not
	      // cancel it.
	      Dialog.setCanceledOnTouchOutside(false);
	      Dialog.show();
	      
	    }

		@Override
		protected Void doInBackground(String... params) 
		{
			GeneralClass gen=new GeneralClass(con,Context.MODE_PRIVATE);
			String path=params[0];

			for(int i=0;i<videoList.size();i++)
			{
				Model model=videoList.get(i);
				// Only rows that have a visible checkbox (showView 1) and are ticked are
				// downloaded; LongOperation gives every row it builds showView 1.
				if(model.getShowView()==1 && model.isSelected())
				{
					String fileName=model.getName();
					String result_url=model.getUrl();
					
					// A name that resolves outside the target folder, such as ../x.mp4, is skipped
					// rather than downloaded.
					if(!isInsideFolder(path,fileName))continue;
					gen.downloadContents(result_url,fileName,path);

				}
			}
			outputString="Successful";
			return null;

		}
		
		@Override
		protected void onPostExecute(Void  result) 
		{
			Dialog.dismiss();
			// Fetching again rebuilds videoList against gen.getVideos, so any name that call now
			// returns drops out of the list.
			loadData();
		}
	}

 //******************************************************************************************************************************//
 	class Handler implements View.OnClickListener
	{

		@Override
		public void onClick(View arg0)
		{
			if(arg0==btnUpload)
			{
				 // A download needs at least one row and a connection. With an empty list nothing
				 // happens, and when offline a toast reports no internet.
				 if(videoList.size()>0)
				   {
				   if(gen.isOnline())
				   {
					   String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Videos";
					   ContentDownloaderTask im = new ContentDownloaderTask();
					   im.execute(path);
				   }
				   else
				   {
					   Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				   }
				 }
			}
			else if(arg0==btnCheckAll)
			{
				// The first press selects every row with showView 1 and clears the rest, and the
				// second press clears all. The button image follows the state.
				if(checkAllValue==0)
				{
					checkAllValue=1;
					btnCheckAll.setBackgroundResource(R.drawable.check_all);
					if(videoList.size()>0)
					{
						for(int j=0;j<videoList.size();j++)
						{
							Model model=videoList.get(j);
							int showView=model.getShowView();
							if(showView==1)model.setSelected(true);
							else model.setSelected(false);
						}
						// A new adapter is set so that the checkboxes redraw from the updated
						// Model flags.
						refreshList();
					}
				}
				else
				{
					checkAllValue=0;
					btnCheckAll.setBackgroundResource(R.drawable.uncheck_all);
					if(videoList.size()>0)
					{
						for(int j=0;j<videoList.size();j++)
						{
							Model model=videoList.get(j);
							
								model.setSelected(false);
						
						}
						refreshList();
					}
				}
			}
			else if(arg0==btnBack)
			{
			    finish();
			}
			
		}
		
	}

	private class LongOperation  extends AsyncTask<String, Void, Void>
	{
		String outputString="";
		private ProgressDialog Dialog = new ProgressDialog(con);


		@Override
		  protected void onPreExecute() 
		  {
		      Dialog.setMessage("Please wait..");
		      Dialog.setCanceledOnTouchOutside(false);
		      Dialog.show();
		      
		    }

		@Override
		protected Void doInBackground(String... urls)
		{
			WebserviceClass webClass=new WebserviceClass(con);
					
			// The result holds a status code and then a body or error text; see callWebservice.
			ArrayList<String> result=webClass.callWebservice(GeneralClass.FETCH_DATA_URL, urls[0]);
			
			// On a failed call the error text is kept here, but if that text is not JSON the catch
			// below replaces it with SERVER_ERROR.
			if(!result.get(0).equals("1"))outputString=result.get(1);
			try 
			{
				JSONObject jsonResponse = new JSONObject(result.get(1));
				// The casts expect status and statusValue as JSON strings, for example "1" rather
				// than 1.
				String status=(String)jsonResponse.get("status");
				String statusValue=(String)jsonResponse.get("statusValue");

				// A statusValue of 1 means the results array is read. Any other value makes the
				// server's status text the toast message.
				if(Integer.parseInt(statusValue)==1)
				{
					JSONArray json = jsonResponse.getJSONArray("results");
					for(int i=0;i<json.length();i++)
					{
						JSONObject j = json.getJSONObject(i);

						//Get members values
						String result_id = (String)j.get("id");	
						String result_type = (String)j.get("type");
						String result_name=(String)j.get("name");
						String result_url=(String)j.get("url");
						
						
						// Appending to all four lists together keeps them aligned by index.
						id.add(result_id);
						type.add(result_type);
						name.add(result_name);
						url.add(result_url);
						
					}//end of for
					outputString="Successful";	
				}//end of jsonstatus
				else {
					outputString=status;
				}
				if(GeneralClass.DEBUG==1)Log.i("outputstring",outputString);
				Log.i("status", status);
			}//end of try 
			catch (JSONException e)
			{
				e.printStackTrace();
				outputString = GeneralClass.SERVER_ERROR;
			}
			return null;
		}//end of doInBackground

		@Override
		protected void onPostExecute(Void unused)
		{
			Dialog.dismiss();
			// Any result other than Successful is shown as a toast, and the list is left
			// unchanged.
			if(!outputString.equals("Successful")){
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
				return;
			}
			// These are the names already in videoList, which are removed from the server list
			// below.
			ArrayList<String> tempNameLocal=new ArrayList<String>();
			for(int j=0;j<videoList.size();j++)
			{
				Model model=videoList.get(j);
				tempNameLocal.add(model.getName());
			}
			ArrayList<String> tempNameServer=new ArrayList<String>();

			for(int i=0;i<name.size();i++)
			{
				// Server entries are compared as name plus '.' plus type; for example, name clip
				// and type mp4 give clip.mp4.
				tempNameServer.add(name.get(i)+"."+type.get(i));
			}
			for(int i=0;i<tempNameLocal.size();i++)
			{
				String name=tempNameLocal.get(i);
				// remove drops only the first equal string, so a name the server lists twice still
				// appears once after one local match.
				tempNameServer.remove(name);
			}
			// From here on, videoList holds only the server entries that were not found locally.
			videoList.clear();
			for(int i=0;i<tempNameServer.size();i++)
			{
				Model model=new Model();
				String str=tempNameServer.get(i);
				String url="";
				// The URL comes from the first server entry whose combined name matches, and it
				// stays empty if none matches.
				for(int j=0;j<name.size();j++)
				{
					String temp=name.get(j)+"."+type.get(j);
					if(temp.equals(str))
					{
						 // The field is qualified with the outer class because the local String
						 // url shadows it.
						 url=VideoActivityDownload.this.url.get(j);
						 break;
					}
				}
				model.setName(tempNameServer.get(i));
				model.setUrl(url);
				model.setSelected(false);
				// showView 1 makes the checkbox visible and lets check-all and download include
				// the row.
				model.setShowView(1);
				videoList.add(model);
			}
			
			Boolean checkResult=true;
			
			// When nothing is left to offer, both action buttons are hidden and NO_VIDEOS is
			// shown.
			if(tempNameServer.size()>0)checkResult=false;
			
			if(checkResult)
			{
				btnCheckAll.setVisibility(View.INVISIBLE);
				btnUpload.setVisibility(View.INVISIBLE);
				Toast.makeText(con, GeneralClass.NO_VIDEOS, Toast.LENGTH_SHORT).show();
			}
			refreshList();
		}
	}
 	 /**
 	  * Binds each Model to a row with a label and a checkbox, reusing inflated rows through a
 	  * ViewHolder stored in the view's tag.
 	  */
 	 public class VideosArrayAdapter extends ArrayAdapter<Model>
 	  {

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
 	    public View getView(int position, View convertView, ViewGroup parent) 
 	    {
 	        View view = null;
 	        if (convertView == null) 
 	        {
 	            LayoutInflater inflator = context.getLayoutInflater();
 	            view = inflator.inflate(R.layout.rowbuttonlayout, null);
 	            final ViewHolder viewHolder = new ViewHolder();
 	            viewHolder.text = (TextView) view.findViewById(R.id.label);
 	            viewHolder.checkbox = (CheckBox) view.findViewById(R.id.check);
 	            int showView=list.get(position).getShowView();
 	   		 	// The checkbox is hidden for rows with showView 0, and this is decided only when
 	   		 	// the row is first inflated.
 	   		 	if(showView==0)viewHolder.checkbox.setVisibility(View.INVISIBLE);
 	            viewHolder.checkbox
 	                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
 	                        @Override
 	                        public void onCheckedChanged(CompoundButton buttonView,
 	                                boolean isChecked) 
 	                        {
 	                            // The listener reads the Model from the checkbox tag instead of
 	                            // capturing the position, so a recycled row updates the Model it
 	                            // now shows.
 	                            Model element = (Model) viewHolder.checkbox
 	                                    .getTag();
 	                            element.setSelected(buttonView.isChecked());

 	                        }
 	                    });
 	            view.setTag(viewHolder);
 	            viewHolder.checkbox.setTag(list.get(position));
 	        } 
 	        else 
 	        {
 	            view = convertView;
 	            ((ViewHolder) view.getTag()).checkbox.setTag(list.get(position));
 	        }
 	        ViewHolder holder = (ViewHolder) view.getTag();
 	        holder.text.setText(list.get(position).getName());
 	        // The tag is set before setChecked because setChecked fires the listener, which must
 	        // write to this position's Model.
 	        holder.checkbox.setChecked(list.get(position).isSelected());
 	        return view;
 	    }
 	  }//end of VideosArrayAdapter
 	
	/**
	 * Resolves both paths canonically, so .. segments and symbolic links are followed, and accepts
	 * only a target strictly below the folder. For example, folder /a/Videos and name ../b give
	 * /a/b, which does not start with /a/Videos/, so the result is false. A null name or an I/O
	 * error also returns false.
	 */
	private static boolean isInsideFolder(String folder, String fileName)
	{
		if(fileName==null)return false;
		try
		{
			File base=new File(folder).getCanonicalFile();
			File target=new File(base,fileName).getCanonicalFile();
			return target.getPath().startsWith(base.getPath()+File.separator);
		}
		catch(IOException e)
		{
			return false;
		}
	}

	private void refreshList()
	{
		ArrayAdapter<Model> adapter = new VideosArrayAdapter(this, videoList);
	    videoListView.setAdapter(adapter);
	}
} // end of VideoActivityDownload
