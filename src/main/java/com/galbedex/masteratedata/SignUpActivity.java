/*
 * Runs the sign-up screen: it collects email, username, password, confirmation and a membership
 * tier, checks them on the device, then sends them to the sign-up web service in a background
 * task. The spinner callback keeps selectedMembership in step with the chosen tier, and the click
 * handler reads it when it builds the request. On a successful reply, LongOperation saves the
 * returned account and storage figures along with the email and password through GeneralClass,
 * closes this screen and opens UploadSyncActivity. Any other outcome is shown as a toast and
 * leaves the form open.
 */
package com.galbedex.masteratedata;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends Activity  implements AdapterView.OnItemSelectedListener{

	Button btnSignUp;
	Button btnBack;
	EditText editEmail;
	EditText editUsername;
	EditText editPassword;
	EditText editConfirmPassword;
	Context con;
	Spinner spinner;
	/**
	 * Holds one of the membership strings and is sent as the membership parameter of the request.
	 */
	String selectedMembership;
	private static final String[] membership = {"Free", "Advance", "Premium"};
	GeneralClass gen;

	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		con=this;
		gen=new GeneralClass(con, Context.MODE_PRIVATE);
		// Starts at "Free", so the field has a value before the spinner reports any selection.
		selectedMembership=membership[0];

		editUsername=(EditText) findViewById(R.id.editUsername);
		editEmail=(EditText) findViewById(R.id.editEmail);
		editPassword=(EditText) findViewById(R.id.editPassword);
		editConfirmPassword=(EditText) findViewById(R.id.editConfirmPassword);

		btnSignUp=(Button) findViewById(R.id.btnSignUpClick);
		btnBack=(Button) findViewById(R.id.btnBackClick);
		
		Handler h=new Handler();
		btnSignUp.setOnClickListener(h);
		btnBack.setOnClickListener(h);

		spinner = (Spinner) findViewById(R.id.spinner);

		// Application of the Array to the Spinner
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(con,android.R.layout.simple_spinner_item, membership);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		spinner.setAdapter(spinnerArrayAdapter);
		spinner.setOnItemSelectedListener(this);
	}

	/**
	 * Maps spinner positions 0 to 2 onto the same indexes of membership, which also backs the
	 * adapter. Any other position leaves the previous value in place.
	 */
	public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
		switch(position){
		case 0:
			selectedMembership=membership[0];
			break;
		case 1:
			selectedMembership=membership[1];
			break;
		case 2:
			selectedMembership=membership[2];
			break;
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {
	}

	class Handler implements View.OnClickListener
	{
		/**
		 * The checks run in a fixed order and stop at the first failure, showing only that toast.
		 * For example, an empty email reports NO_EMAIL even when the passwords also differ.
		 */
		public void onClick(View v){
			if(v==btnSignUp){
				if(editEmail.getText().length()==0)
					Toast.makeText(con, gen.NO_EMAIL, Toast.LENGTH_SHORT).show();
				else if(!gen.checkValidEmail(editEmail.getText().toString()))
					Toast.makeText(con, gen.EMAIL_VALIDATION, Toast.LENGTH_SHORT).show();
				else if(editUsername.getText().length()==0)
					Toast.makeText(con, gen.NO_USERNAME, Toast.LENGTH_SHORT).show();		
				else if(editPassword.getText().length()==0)
					Toast.makeText(con, gen.NO_PASSWORD, Toast.LENGTH_SHORT).show();
				else if(!editPassword.getText().toString().equals(editConfirmPassword.getText().toString()))
					Toast.makeText(con, gen.PASSWORD_NOT_MATCHING, Toast.LENGTH_SHORT).show();
				else{
					// The request is built and started only when GeneralClass reports the device
					// online; otherwise a toast is shown and nothing is sent.
					if(gen.isOnline()){
						LongOperation its=new LongOperation();
						// User-typed values pass through MainActivity.encodeParam before they join
						// the query string. Membership is added as it is, because it always comes
						// from the fixed membership array.
						String url="?password="+MainActivity.encodeParam(editPassword.getText().toString())+"&email="+MainActivity.encodeParam(editEmail.getText().toString())+"&username="+MainActivity.encodeParam(editUsername.getText().toString())+"&membership="+selectedMembership;
						its.execute(url);
					}
					else
						Toast.makeText(con, gen.INTERNET_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
				}
			}
			else if(v==btnBack)
				finish();
		}
	}

	/**
	 * Sends the sign-up request off the UI thread. outputString carries the result to
	 * onPostExecute, where the value "Successful" means the account was created and any other
	 * value is the message to show.
	 */
	private class LongOperation extends AsyncTask<String, Void, Void> {
		/**
		 * The dialog is built when the task is constructed, so con must already be set, which
		 * onCreate does.
		 */
		private ProgressDialog Dialog = new ProgressDialog(con);
		String outputString="";

		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false); 
			Dialog.show();
		}

		protected Void doInBackground(String... urls) {
			WebserviceClass web=new WebserviceClass(con);
			// Element 0 of the result is a flag compared with "1", and element 1 is the response
			// body that is parsed below as JSON.
			ArrayList<String> result=web.callWebservice(gen.SIGNUP_URL, urls[0]);

			String status = "";
			if(!result.get(0).equals("1"))
				outputString = result.get(1);
			JSONObject jsonResponse;
			try {
				jsonResponse = new JSONObject(result.get(1));
				status = (String)jsonResponse.get("status");
				String statusValue=(String)jsonResponse.get("statusValue");
				// Only statusValue 1 counts as success. Any other value shows the server's status
				// text instead.
				if(Integer.parseInt(statusValue)==1){
					String user_id=(String)jsonResponse.get("user_id");
					String total_storage=(String)jsonResponse.get("total_storage");
					String storage_used=(String)jsonResponse.get("storage_used");

					GeneralClass gen=new GeneralClass(con, Context.MODE_PRIVATE);
					gen.saveUserId(user_id);
					gen.saveStorage(total_storage);
					gen.saveUsedStorage(storage_used);
					gen.saveEmail(editEmail.getText().toString());
					gen.savePassword(editPassword.getText().toString());
					// Marks success for onPostExecute. The saved user id and storage figures are
					// what later screens read back through GeneralClass.
					outputString="Successful";
				}
				else
					outputString=status;

				Log.i("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparsable body, or a missing or mistyped key, ends up here and replaces any
				// earlier message with SERVER_ERROR.
				outputString = GeneralClass.SERVER_ERROR;
			}
			return null;
		}

		protected void onPostExecute(Void unused) {
			Dialog.dismiss();
			if(outputString.equals("Successful")){
				// Finishing before the new screen starts keeps the sign-up form out of the back
				// stack.
				finish();
				Intent intent=new Intent(con,UploadSyncActivity.class);
				startActivity(intent);
			}
			else
				Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
		}
	}
}
