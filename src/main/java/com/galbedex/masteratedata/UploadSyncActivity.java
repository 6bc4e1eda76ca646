/*
 * Shows a menu of three choices after sign-up. Upload and Sync both open ShowContentsActivity,
 * which tells them apart by the integer extra contentType. Logout returns to MainActivity and
 * closes this screen.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class UploadSyncActivity extends Activity{
	
	Button btnUpload;
	Button btnSync;
	Button btnLogout;
	Context con;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadsync);
		con=this;
		btnUpload=(Button) findViewById(R.id.btnUpload);
		btnSync=(Button) findViewById(R.id.btnSync);
		btnLogout=(Button) findViewById(R.id.btnLogout);
		
		Handler h=new Handler();
		btnUpload.setOnClickListener(h);
		btnSync.setOnClickListener(h);
		btnLogout.setOnClickListener(h);
	}

	class Handler implements View.OnClickListener
	{
		public void onClick(View v){
			if(v==btnUpload){
				Intent intent=new Intent(con,ShowContentsActivity.class);
				// contentType 1 selects the upload view in ShowContentsActivity.
				intent.putExtra("contentType", 1);
				startActivity(intent);
			}
			else if(v==btnSync){
				Intent intent=new Intent(con,ShowContentsActivity.class);
				// contentType 2 selects the sync view and uses the same activity as Upload.
				intent.putExtra("contentType", 2);
				startActivity(intent);
			}
			else if(v==btnLogout){
				Intent intent=new Intent(con,MainActivity.class);
				startActivity(intent);
				// Finishing after the start removes this menu from the back stack, so Back from
				// MainActivity does not return here.
				finish();
			}
		}
	}
}
