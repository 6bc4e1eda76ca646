/*
 * Collects the app's shared helpers: remembered login and storage values, server endpoint URLs,
 * user-facing messages, file upload and download, and scans of the device's media folders. The
 * constructor opens one preferences file that the save and get pairs read and write;
 * callLoginWebservice fills it with the user id and storage figures that other code later reads
 * back. doFileUpload and downloadContents move single files to and from the server. The get
 * methods for videos, music, downloads and pictures each build a fresh list of Model entries from
 * the media store and from fixed folders. That list carries each file's path, name, extension and
 * size.
 */
package com.galbedex.masteratedata;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralClass {
	public static int DEBUG=1;
	public static Context con;
	/**
	 * The base address is read from the "webservice.url" system property once, when the class
	 * loads; the endpoint strings below are joined to it at that moment, so setting the property
	 * later does not change them.
	 */
	private static String WEBSERVICE_URL=System.getProperty("webservice.url", "http://webservice.example/portal/");
	public static String LOGIN_URL=WEBSERVICE_URL+"login1.php";
	public static String SIGNUP_URL=WEBSERVICE_URL+"signup1.php";
	public static String FACEBOOK_URL=WEBSERVICE_URL+"fbsignupwithlogin.php";
	public static String UPLOAD_URL=WEBSERVICE_URL+"upload.php";
	public static String FETCH_DATA_URL=WEBSERVICE_URL+"fetch_data.php";
	public static String UPLOAD_BANDWIDTH_URL=WEBSERVICE_URL+"upload_bandwidth.php";
	public static String UPLOAD_CONTACTS=WEBSERVICE_URL+"upload_contacts.php";
	public static String FETCH_CONTACTS=WEBSERVICE_URL+"fetch_contacts.php";
	
	/**
	 * Messages shown to the user; the names tell where each one is used, and the shown code does
	 * not read them.
	 */
	public static String NO_PICTURES="No Pictures";
	public static String NO_VIDEOS="No Videos";
	public static String NO_DOWNLOADS="No Downloads";
	public static String NO_MUSIC="No Music";
	public static String INTERNET_NOT_AVAILABLE="Please check your internet connection";
	public static String NO_EMAIL="Please enter email address";
	public static String EMAIL_VALIDATION="Email Address is not valid";
	public static String NO_PASSWORD="Please enter password";
	public static String NO_USERNAME="Please enter username";
	public static String PASSWORD_NOT_MATCHING="Password and confirm Password does not match";
	public static String FILE_UPLOADING_LIMIT_EXCEEDS="Your uploading file limit exceeds";
	public static String SERVER_ERROR="The server did not answer, please try again";
	public static String UPLOAD_FAILED="Some files were not uploaded, please try again";
	
	
	/**
	 * Preference file name and the keys under which each value is stored; all values are kept as
	 * strings, including the numeric user id.
	 */
	String preference_name="ContactSync";
	String usId="userId";
	String storage="totalStorage";
	String usedstorage="usedStorage";
	String email="email";
	String pass="password";
	SharedPreferences pre;
	/**
	 * Every new instance replaces the static context, so static users of con see whichever context
	 * was passed last; priv is the mode handed to getSharedPreferences.
	 */
	public GeneralClass(Context c,int priv)
	{
		con=c;
		pre = con.getSharedPreferences(preference_name,priv);
	}
	
	public void saveUserId(String id)
	{
		// commit writes synchronously, so the value is on disk before this returns and a getter
		// called right after sees it.
		SharedPreferences.Editor edit=pre.edit();
		edit.putString(usId, id);
		edit.commit();
	}
	
	/**
	 * Parses the stored string, so it throws NumberFormatException when no id has been saved yet,
	 * because the default is an empty string.
	 */
	public int getUserId()
	{
		String user_id = pre.getString(usId,"");
		return Integer.parseInt(user_id);
	}
	public void saveStorage(String size)
	{
		SharedPreferences.Editor edit=pre.edit();
		edit.putString(storage, size);
		edit.commit();
	}
	/**
	 * Storage figures are returned exactly as the server sent them, as strings, with an empty
	 * string when login has not stored them.
	 */
	public String getTotalStorage()
	{
		return pre.getString(storage,"");
	}
	public void saveUsedStorage(String size)
	{
		SharedPreferences.Editor edit=pre.edit();
		edit.putString(usedstorage, size);
		edit.commit();
	}
	
	public String getUsedStorage()
	{
		return pre.getString(usedstorage,"");
	}
	
	/**
	 * Returns the text after the last dot, keeping its case: "photo.JPG" gives "JPG". With no dot,
	 * lastIndexOf gives -1, so the whole name comes back.
	 */
	public static String getFileExt(String FileName)
	{
		return FileName.substring(FileName.lastIndexOf(".")+1,FileName.length());
	}
	public void saveEmail(String em)
	{
		SharedPreferences.Editor edit=pre.edit();
		edit.putString(email, em);
		edit.commit();
	}
	
	public String getEmail()
	{
		return pre.getString(email,"");
	}
	public void savePassword(String pw)
	{
		SharedPreferences.Editor edit=pre.edit();
		edit.putString(pass, pw);
		edit.commit();
	}
	
	public String getPassword()
	{
		return pre.getString(pass,"");
	}
	/**
	 * Counts a network that is still connecting as online; a null active network means no
	 * connection at all.
	 */
	public boolean isOnline() 
	{
		ConnectivityManager cm =(ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
		return true;
		}
		return false;
	}
	
	/** Sends one file; true when the server took it. */
	public boolean doFileUpload(String userId,String childFolder,String fPath,String originalName,String uploadTYPE)
	{
		// Any failure, including a missing file or a bad reply, leaves sent false; errors are only
		// logged and never rethrown.
		File file=null;
		boolean sent=false;
		try
		{
			file=new File(fPath);
			FileInputStream fInputstream =  new FileInputStream(file);
			String conType = "uploadedfile";
			
					// Text fields sent before the file; HashMap gives no fixed order, so the
					// server must not rely on field order.
					HashMap<String, String> headerparts = new HashMap<String, String>();
					headerparts.put("userid", userId);
					headerparts.put("pictype", uploadTYPE);
					// Drops the extension, so "clip.mp4" becomes "clip"; a name with no dot makes
					// substring throw, and the outer catch turns that into a false result.
					headerparts.put("picname",originalName.substring(0, originalName.lastIndexOf(".")));
					headerparts.put("uploadtype", childFolder);
					
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost mHttppost = new HttpPost(UPLOAD_URL);
					SimpleMultipartEntity mEntity = new SimpleMultipartEntity();
					mHttppost.setHeader("Accept", "application/json");
			        // The header must carry the same boundary the entity writes between parts, or
			        // the server cannot split the body.
			        mHttppost.setHeader("Content-type", "multipart/form-data; boundary=" + mEntity.getBoundary());
					// Order matters: first boundary, then each text part, then the file part, then
					// the closing boundary; setEntity only happens after the body is complete.
					mEntity.writeFirstBoundaryIfNeeds();
					if (headerparts != null) 
					{
						Object[] keyArr = headerparts.keySet().toArray();
						for (int i = 0; i < keyArr.length; i++) 
						{
							String key = keyArr[i].toString();
							String value = headerparts.get(key);
							mEntity.addPart(key, value);
						}
					}
					mEntity.addPart(conType, originalName, fInputstream);
					mEntity.writeLastBoundaryIfNeeds();
					mHttppost.setEntity(mEntity);
					try
                    {
                    		HttpResponse mResponse = httpclient.execute(mHttppost);
                    String 	rep = EntityUtils.toString(mResponse.getEntity());
                            // The upload counts as sent only when the JSON reply has statusValue
                            // equal to the string "1"; any other value, or a reply that is not
                            // JSON, gives false.
                            sent = new JSONObject(rep).getString("statusValue").equals("1");
                            if(GeneralClass.DEBUG==1)
                            {
                                    Log.i("responseStr", rep.toString());
                                
                            }
                    }  
                    catch (Exception e)
                    {
                    		if(GeneralClass.DEBUG==1)
                            {
                                    Log.i("error", "" + e.getMessage());
                                
                            }
                    }
		}
		catch(Exception e)
		{
			if(GeneralClass.DEBUG==1)
            {
                    Log.i("error", "" + e.getMessage());
                
            }
		}
		System.gc();
		return sent;
	}

	/**
	 * Downloads imageURL into path/fileName unless that file already exists, so a repeat call for
	 * the same name skips the network. mkdir creates only the last folder level, so the parent of
	 * path must already exist.
	 */
	public void downloadContents(String imageURL,String fileName,String path)

	{
		File folder=new File(path);
		if(!folder.exists())
		{
			folder.mkdir();
		}
		String PATH = path+"/"+fileName;
		File file = new File(PATH);
		if(file.exists())
		{
			return;
		}
		try
		{
			// Only spaces are escaped; other characters in the URL are used as given.
			String urlEncodeQuery = imageURL.replace(" ", "%20");
			URL url = new URL(urlEncodeQuery);
			long startTime = System.currentTimeMillis();
			if(GeneralClass.DEBUG==1)
			{
				Log.i("ImageManager", "download begining");
				Log.i("ImageManager", "download url:" + url);
				Log.i("ImageManager", "downloaded file name:" + fileName);
			}

			URLConnection ucon = url.openConnection();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// The whole response is read one byte at a time into a growing buffer held in memory,
			// which starts at 50 bytes. It is only written to disk after the stream ends.
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			while (true)
			{
				int current = bis.read();
				if (current == -1)
				{
					break;
				}
				baf.append((byte) current);
			}
			bis.close();

			// The output file is created only after a full read, so a network error leaves no
			// partial file and the next call tries again.
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(baf.toByteArray());
			fos.close();
			if(GeneralClass.DEBUG==1)
			{
				Log.i("ImageManager", "download ready in"+ ((System.currentTimeMillis() - startTime) / 1000)+ " sec");
			}
		}
		catch (IOException e)
		{
			if(GeneralClass.DEBUG==1)
			{
				Log.i("ImageManager", "Error: " + e);
			}
		}
	}
	
	/**
	 * Builds the video list in two passes. The first comes from the media store, keeping only 3gp,
	 * mp4 and wmv files that still exist on disk. The second scans DCIM/Camera and DCIM/Videos
	 * directly, skipping paths the first pass already added.
	 */
	public ArrayList<Model> getVideos()
	{
		ArrayList<Model> videoList=new ArrayList<Model>();
			Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Video.Media.DATA,MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
			// The folder-name column is requested and its index looked up, but only the file path
			// column is read from each row.
			Cursor cursor = con.getContentResolver().query(uri,projection,null,null,null);
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext())
			{
				String absolutePathOfImage = cursor.getString(column_index_data);
				Model model=new Model();
				model.setFilePath(absolutePathOfImage);
				File file=new File(absolutePathOfImage);
				if(file.exists())
				{
					String name=file.getName();
					model.setName(name);
					// The extension is lower-cased for the type test, while the stored file type
					// keeps the original case.
					String no=GeneralClass.getFileExt(name).toLowerCase();
					String type=GeneralClass.getFileExt(name);
					model.setFileType(type);
					long fileSize=file.length();
					model.setFileSize(fileSize);
					if(no.equals("3gp") || no.equals("mp4") || no.equals("wmv")) 
					{
						videoList.add(model);
					}
				}
			}
			cursor.close();
			String path;
			// Runs twice: i is 0 for DCIM/Camera and 1 for DCIM/Videos. listFiles is not
			// recursive, so subfolders are not searched.
			for (int i = 0; i < 2; i++) 
			{
				if(i==0)
				{
					path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Camera";
				}
				else
				{
					path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Videos";
				}
				File images= new File(path );
					File[] imagelist = images.listFiles(new FilenameFilter() 
					{
						@Override
						public boolean accept(File dir, String name)
						{
							return name.toLowerCase().endsWith(".3gp") || name.endsWith(".mp4") || name.endsWith(".wmv");
						}
					});
				
				
				// listFiles returns null when the folder is missing or unreadable, which is
				// skipped here.
				if(imagelist!=null)
				{
					for (int j = 0; j < imagelist.length; j++) 
					{
						Model model=new Model();
						String absolutePathOfImage = imagelist[j].getAbsolutePath();
						model.setFilePath(absolutePathOfImage);
						File file=new File(absolutePathOfImage);
						if(file.exists())
						{
							String name=file.getName();
							model.setName(name);
							String type=GeneralClass.getFileExt(name);
							model.setFileType(type);
							long fileSize=file.length();
							model.setFileSize(fileSize);
							// The check is a linear search of the list built so far, so each
							// scanned file costs one pass over the media store results.
							if(!isListed(videoList, absolutePathOfImage))
								videoList.add(model);
						}
					}
				}
			}

			return videoList;
		}
	
	/**
	 * Gathers audio files from three top-level folders in turn: the public Music folder, the root
	 * of external storage, and Downloads. There is no duplicate check between them, and none of
	 * the scans go into subfolders.
	 */
	public ArrayList<Model> getMusics()
	{
		ArrayList<Model> musicList=new ArrayList<Model>();
				String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
				File images= new File(path );
				File[] imagelist = images.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".mp3") || name.endsWith(".wav");
					}
				});

				if(imagelist!=null)
				{
					for (int i = 0; i < imagelist.length; i++) {
						Model model=new Model();
						String absolutePathOfImage = imagelist[i].getAbsolutePath();
						model.setFilePath(absolutePathOfImage);
						File file=new File(absolutePathOfImage);
						if(file.exists())
						{
							String name=file.getName();
							model.setName(name);
							String type=GeneralClass.getFileExt(name);
							model.setFileType(type);
							long fileSize=file.length();
							model.setFileSize(fileSize);
							musicList.add(model);
						}
					}
				}
				// The external storage root is scanned for the same mp3 and wav names as the Music
				// folder.
				path=Environment.getExternalStorageDirectory().getPath();
				images= new File(path );
				imagelist = images.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.toLowerCase().endsWith(".mp3") || name.endsWith(".wav");
					}
				});

				if(imagelist!=null)
				{
					for (int i = 0; i < imagelist.length; i++) {
						Model model=new Model();
						String absolutePathOfImage = imagelist[i].getAbsolutePath();
						model.setFilePath(absolutePathOfImage);
						File file=new File(absolutePathOfImage);
						if(file.exists())
						{
							String name=file.getName();
							model.setName(name);
							String type=GeneralClass.getFileExt(name);
							model.setFileType(type);
							long fileSize=file.length();
							model.setFileSize(fileSize);
							musicList.add(model);
						}
					}
				}

				// From Downloads only names ending in ".mp3" are taken.
				path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
				images= new File(path );
				imagelist = images.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".mp3");
					}
				});

				if(imagelist!=null)
				{
					for (int i = 0; i < imagelist.length; i++) {
						String absolutePathOfImage = imagelist[i].getAbsolutePath();
						Model model=new Model();
						model.setFilePath(absolutePathOfImage);
						File file=new File(absolutePathOfImage);
						if(file.exists())
						{
							String name=file.getName();
							model.setName(name);
							String type=GeneralClass.getFileExt(name);
							model.setFileType(type);
							long fileSize=file.length();
							model.setFileSize(fileSize);
							musicList.add(model);
						}
					}

					// Both branches return the same list; a missing Downloads folder still returns
					// whatever the first two scans found.
					return musicList;
				}
				else
				{
					return musicList;
				}
	}
	
	/**
	 * Lists documents, images and some media from the top level of the public Downloads folder,
	 * matched by name suffix. An empty list means nothing matched or the folder could not be read.
	 */
	public ArrayList<Model> getDownloads()
	{
		ArrayList<Model> downloadList=new ArrayList<Model>();
			String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
			File images= new File(path );
				File[] imagelist = images.listFiles(new FilenameFilter() 
				{
					@Override
					public boolean accept(File dir, String name)
					{
						return name.endsWith(".pdf") || name.endsWith(".docx") || name.endsWith(".doc") || name.endsWith(".xls") || name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".mp3") || name.endsWith(".3gp");
					}
				});
			
			
			if(imagelist!=null)
			{
				for (int i = 0; i < imagelist.length; i++) 
				{
					String absolutePathOfImage = imagelist[i].getAbsolutePath();
					Model model=new Model();
					model.setFilePath(absolutePathOfImage);
					File file=new File(absolutePathOfImage);
					if(file.exists())
					{
						String name=file.getName();
						model.setName(name);
						String type=GeneralClass.getFileExt(name);
						model.setFileType(type);
						long fileSize=file.length();
						model.setFileSize(fileSize);
						downloadList.add(model);
					}
				}

				return downloadList;
			}
			else
			{
				return downloadList;
			}
	}
	
	/**
	 * Same two-pass shape as getVideos. The first pass keeps media store rows whose lower-cased
	 * extension is jpg or png. The second scans DCIM/Camera and DCIM/Pictures, adding only paths
	 * the first pass did not already produce.
	 */
	public ArrayList<Model> getPictures()
	{
		ArrayList<Model> pictureList=new ArrayList<Model>();
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			String[] projection = { MediaStore.Images.Media.DATA,MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
			Cursor cursor = con.getContentResolver().query(uri,projection,null,null,null);
			int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			int column_index_folder_name = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			while (cursor.moveToNext())
			{
				String absolutePathOfImage = cursor.getString(column_index_data);
				Model model=new Model();
				model.setFilePath(absolutePathOfImage);
				File file=new File(absolutePathOfImage);
				if(file.exists())
				{
					String name=file.getName();
					model.setName(name);
					String no=GeneralClass.getFileExt(name).toLowerCase();
					String type=GeneralClass.getFileExt(name);
					model.setFileType(type);
					long fileSize=file.length();
					model.setFileSize(fileSize);
					if(no.equals("jpg") || no.equals("png"))
					{
						pictureList.add(model);
					}
				}
			}
			cursor.close();
			String path;
			// i is 0 for DCIM/Camera and 1 for DCIM/Pictures.
			for (int i = 0; i < 2; i++) 
			{
				if(i==0)
				{
					path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Camera";
				}
				else
				{
					path=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath()+"/Pictures";
				}
				File images= new File(path );
					File[] imagelist = images.listFiles(new FilenameFilter() 
					{
						@Override
						public boolean accept(File dir, String name)
						{
							return name.toLowerCase().endsWith(".jpg") || name.endsWith(".png");
						}
					});
				
				
				if(imagelist!=null)
				{
					for (int j = 0; j < imagelist.length; j++) 
					{
						Model model=new Model();
						String absolutePathOfImage = imagelist[j].getAbsolutePath();
						model.setFilePath(absolutePathOfImage);
						File file=new File(absolutePathOfImage);
						if(file.exists())
						{
							String name=file.getName();
							model.setName(name);
							String type=GeneralClass.getFileExt(name);
							model.setFileType(type);
							long fileSize=file.length();
							model.setFileSize(fileSize);
							if(!isListed(pictureList, absolutePathOfImage))
								pictureList.add(model);
						}
					}
				}
			}

			return pictureList;
		}
	
	/** True when the media store already gave the file at this path. */
	private static boolean isListed(ArrayList<Model> list, String path)
	{
		for (Model model : list)
		{
			if(model.getFilePath().equals(path))
				return true;
		}
		return false;
	}
	
	/**
	 * Sends the login request and, on success, stores the user id and storage figures in
	 * preferences for getUserId and the storage getters. The method returns nothing, so callers
	 * learn the outcome only by reading those values.
	 */
	public void callLoginWebservice(String url)
	{
		String outputString="";
		WebserviceClass webClass=new WebserviceClass(con);
		// The result list is read as a flag at index 0, with "1" taken as success, and the reply
		// body at index 1.
		ArrayList<String> result=webClass.callWebservice(GeneralClass.LOGIN_URL,url);
		if(!result.get(0).equals("1"))
		{
			outputString=result.get(1);
		}

		JSONObject json;
		try {
			// The body at index 1 is parsed whatever the flag was; a body that is not JSON lands
			// in the JSONException catch, and nothing is saved.
			json = new JSONObject(result.get(1));
			 String status=(String) json.get("status");
			 String statusValue=(String) json.get("statusValue");	
			 // Success is statusValue 1; otherwise the server's status text becomes the logged
			 // output and preferences stay unchanged.
			 if(Integer.parseInt(statusValue)==1)
			 {
				 String user_id=(String) json.get("user_id");
	             String total_storage=(String) json.get("total_storage");
	             String storage_used=(String) json.get("storage_used");
	             
	             saveUserId(user_id);
				 saveStorage(total_storage);
				 saveUsedStorage(storage_used);
				 outputString="Successful";
			 }
			 else
			 {
				 outputString=status;
			 }
			 
			 Log.i("status", status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(GeneralClass.DEBUG==1)
		{
			Log.i("output", outputString);
		}
	}
	
	public Boolean checkValidEmail(String address)
	{
		Boolean checkResult=false;
		Boolean knownProvider=false;
		Boolean knownEnding=false;
		// Only the part after the first "@" is checked; an address without "@" gives fewer than
		// two parts and fails.
		String[] splitArray=address.split("@");
		if(splitArray.length<2) return false;
		String[] domainParts = splitArray[1].split("[.]");
		// A domain with no dot, such as "a@gmail", returns false before any list check.
		if(domainParts.length<2) return false;
		String center =domainParts[0];
		// last is everything after the first label and its dot, so multi-part endings such as
		// "com.mx" are compared whole.
		String last=splitArray[1].substring(center.length()+1);
		
		if(center.equals("gmail") || center.equals("hotmail") || center.equals("yahoo") || center.equals("yopmail") || center.equals("aol") || center.equals("att") || center.equals("comcast") || center.equals("gmx")
		|| center.equals("google") || center.equals("mac") || center.equals("me") || center.equals("mail") || center.equals("msn") || center.equals("googlemail") || center.equals("live") || center.equals("sbcglobal")
		|| center.equals("verizon") || center.equals("email") || center.equals("games") || center.equals("inbox") || center.equals("hushmail") || center.equals("hush") || center.equals("lavabit") || center.equals("love") 
		|| center.equals("pobox") || center.equals("rocketmail") || center.equals("inbox") || center.equals("ymail") || center.equals("zoho") || center.equals("ygm") || center.equals("wow") || center.equals("safe-mail") 
		|| center.equals("bullsouth") || center.equals("virginmedia") || center.equals("blueyonder") || center.equals("freeserve") || center.equals("ntlworld") || center.equals("o2") || center.equals("orange") 
		|| center.equals("sky") || center.equals("talktalk") || center.equals("tiscali") || center.equals("wanadoo") || center.equals("bt") || center.equals("sina") || center.equals("qq") || center.equals("laposte") 
		|| center.equals("free") || center.equals("neuf") || center.equals("sfr") || center.equals("online") || center.equals("t-online") || center.equals("web") || center.equals("skynet") || center.equals("yandex") 
		|| center.equals("tvcablenet") || center.equals("fibertel") || center.equals("speedy") || center.equals("arnet") || center.equals("prodigy") || center.equals("voo") || center.equals("mail") 
		|| center.equals("rambler"))
		{
			knownProvider=true;
		}
		
		if(last.equals("com") || last.equals("pk") || last.equals("dk") || last.equals("se") || last.equals("com.mx") || last.equals("es") || last.equals("net.mx") || last.equals("com.ar") 
		|| last.equals("be") || last.equals("ru") || last.equals("de") || last.equals("fr") || last.equals("co.uk") || last.equals("net") )
		{
			knownEnding=true;
		}
		
		if(knownProvider && knownEnding)
		{
			checkResult=true;
		}
		return checkResult;
	}
}
