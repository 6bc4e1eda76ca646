/*
 * Performs a blocking HTTP GET with the Apache client and reports the outcome as a short list of
 * strings.
 */
package com.galbedex.masteratedata;

import android.content.Context;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebserviceClass
{
	Context con;
	public WebserviceClass(Context con) 
	{
		this.con=con;
	}
	
	public String login(String username,String password)
	{
		return "";
	}
	
	/**
	 * Returns ["1", body] when the response has an entity, ["2", error text] on any exception, and
	 * an empty list when there is no entity. The data string is appended to url as it is, so it
	 * must carry its own '?' and encoding.
	 */
	public ArrayList<String> callWebservice(String url,String data)
	{

		ArrayList<String> result=new ArrayList<String>();
		try
		{	
		      HttpClient httpClient = new DefaultHttpClient();
		      String getURL = url+data;
		      HttpGet httpGet=new HttpGet(getURL);
		     HttpResponse responseGet = httpClient.execute(httpGet);
		   
		      HttpEntity resEntityGet = responseGet.getEntity();
		      
		     
		      if (resEntityGet != null) 
		      {  
		    	  String body = EntityUtils.toString(resEntityGet);
		    	  result.add("1");
		    	  result.add(body);
		      }
		      httpClient.getConnectionManager().shutdown();
		}//end of try
		catch(Exception e)
		{
			result.add("2");
			// Falls back to toString when the exception has no message, so the second element is
			// not null.
			result.add(e.getMessage() != null ? e.getMessage() : e.toString());
		}

		return result;
	}
}
