/*
 * Signs a user in, either with email and password or through Facebook, and opens
 * UploadSyncActivity when the server accepts the login. A click goes to Handler. For the login
 * button it checks the form and starts LongOperation against GeneralClass.LOGIN_URL. For the
 * Facebook button it gets a Session open and wires it to statusCallback. Once that session is
 * open, updateView and show request the email permission and the Graph /me user, and that user's
 * email feeds FacebookLongOperation against GeneralClass.FACEBOOK_URL. Both tasks parse the same
 * JSON reply and save the user id, storage figures, email and password through GeneralClass.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphUser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
	Context con;
	Button loginButton, signUpButton, facebookButton;
	EditText editEmail, editPassword;
	GeneralClass gen;
	Session session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		con = this;
		// Shared by click handling and the Facebook callbacks for online checks; the background
		// tasks build their own GeneralClass to save values.
		gen = new GeneralClass(con, Context.MODE_PRIVATE);
		// Kept so a later Facebook click can restore a session that onSaveInstanceState wrote
		// before the activity was recreated.
		this.savedInstanceState = savedInstanceState;
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		loginButton = (Button) findViewById(R.id.btnLoginClick);
		signUpButton = (Button) findViewById(R.id.btnSignUpClick);
		facebookButton = (Button) findViewById(R.id.btnFacebookClick);
		editEmail = (EditText) findViewById(R.id.editEmail);
		editPassword = (EditText) findViewById(R.id.editPassword);
		// One listener serves all three buttons and tells them apart by object identity in
		// onClick.
		Handler handler = new Handler();
		loginButton.setOnClickListener(handler);
		signUpButton.setOnClickListener(handler);
		facebookButton.setOnClickListener(handler);
	}

	class Handler implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The checks run in order and stop at the first failure, so only one toast shows:
			// empty email, malformed email, empty password, then no network.
			if (arg0 == loginButton) { 
				if (editEmail.getText().length() == 0) {
					Toast.makeText(con, GeneralClass.NO_EMAIL, Toast.LENGTH_SHORT).show();
				}else if(gen.checkValidEmail(editEmail.getText().toString())==false){
					Toast.makeText(con, GeneralClass.EMAIL_VALIDATION, Toast.LENGTH_SHORT).show();
				} 
				else if (editPassword.getText().length() == 0) {
					Toast.makeText(con, GeneralClass.NO_PASSWORD, Toast.LENGTH_SHORT).show();
				}else {
					if (gen.isOnline()) {
						LongOperation doAsync = new LongOperation();
						String urlPath = "?password="
								+ encodeParam(editPassword.getText().toString()) + "&email="
								+ encodeParam(editEmail.getText().toString());
						doAsync.execute(urlPath);
					} else {
						Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE,	Toast.LENGTH_SHORT).show();
					}
				}
			} else if (arg0 == signUpButton) {
				Intent sin = new Intent(con, SignUpActivity.class);
				startActivity(sin);
			} 
			else if(arg0 == facebookButton){
				Session session = Session.getActiveSession();
		        if (session == null ) {
		            // A session saved in the Bundle is preferred over a new, empty one.
		            if (savedInstanceState != null) {
		                session = Session.restoreSession(MainActivity.this, null, statusCallback, savedInstanceState);
		            }
		            if (session == null) {
		                session = new Session(MainActivity.this);
		            }
		            Session.setActiveSession(session);
		            // A new session that found a cached token opens at once without showing login
		            // UI.
		            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
		                session.openForRead(new Session.OpenRequest(MainActivity.this).setCallback(statusCallback));
		            }
		        }
		        Session s = Session.getActiveSession();
		        s.addCallback(statusCallback);
		        // An idle session is opened for read; an opened or closed one goes through
		        // openActiveSession with login UI allowed. Every route reports back to
		        // statusCallback.
		        if (!session.isOpened() && !session.isClosed()) {
		        	session.openForRead(new Session.OpenRequest(MainActivity.this).setCallback(statusCallback));
		        } else {
		            Session.openActiveSession(MainActivity.this, true, statusCallback);
		        }
			}
		}
	}
	private class LongOperation extends AsyncTask<String, Void, Void> {
		/**
		 * Hands the outcome from the background thread to onPostExecute; the marker "Successful"
		 * means login passed, and any other text is shown as a toast.
		 */
		String outputString = "";
		/**
		 * Built when the task is constructed, which happens inside onClick on the UI thread.
		 */
		private ProgressDialog Dialog = new ProgressDialog(con);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebserviceClass webClass = new WebserviceClass(con);
			ArrayList<String> result = webClass.callWebservice(
					GeneralClass.LOGIN_URL, arg0[0]);
			// Element 0 is compared with "1" and element 1 is the reply body. The try block below
			// replaces outputString on every path it completes.
			if (result.get(0).equals("1")) {
			} else {
				outputString = result.get(1);
			}
			try {
				// The reply must hold status and statusValue as strings, plus user_id,
				// total_storage and storage_used when statusValue is 1. A missing key raises
				// JSONException, and a non-string value fails the cast.
				JSONObject jsonResponse = new JSONObject(result.get(1));
				String status = (String) jsonResponse.get("status");
				String statusValue = (String) jsonResponse.get("statusValue");
				// Any statusValue other than 1 puts the server's own status text into the toast.
				if (Integer.parseInt(statusValue) == 1) {
					String user_id = (String) jsonResponse.get("user_id");
					String total_storage = (String) jsonResponse.get("total_storage");
					String storage_used = (String) jsonResponse.get("storage_used");
					GeneralClass gen = new GeneralClass(con, Context.MODE_PRIVATE);
					gen.saveUserId(user_id);
					gen.saveStorage(total_storage);
					gen.saveUsedStorage(storage_used);
					gen.saveEmail(editEmail.getText().toString());
					gen.savePassword(editPassword.getText().toString());
					outputString = "Successful";
				} else {
					outputString = status;
				}

				Log.i("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
				outputString = GeneralClass.SERVER_ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			
			 Dialog.dismiss();
			 if (outputString.equals("Successful")) {
			 // Finishing before starting the next screen takes the login screen off the back
			 // stack.
			 finish();
			 Intent loginSucc= new Intent(con, UploadSyncActivity.class);
			 startActivity(loginSucc);
			 } else {
			 Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
			 }
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		 // Passes the result of the Facebook login screen to the active session so it can finish
		 // opening and fire its callbacks.
		 Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	}
	/**
	 * Every state change of a session opened from the Facebook button lands in updateView.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
    
    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(Session session, SessionState state, Exception exception){
        	updateView();
        }
    }
    
    /**
     * Same flow as LongOperation, but it posts to FACEBOOK_URL and takes the Facebook email as a
     * second argument.
     */
    private class FacebookLongOperation extends AsyncTask<String, Void, Void> {
		String outputString = "";
		private ProgressDialog Dialog = new ProgressDialog(con);

		@Override
		protected void onPreExecute() {
			Dialog.setMessage("Please wait..");
			Dialog.setCanceledOnTouchOutside(false);
			Dialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			WebserviceClass webClass = new WebserviceClass(con);
			ArrayList<String> result = webClass.callWebservice(
                    GeneralClass.FACEBOOK_URL, arg0[0]);
			if (result.get(0).equals("1")) {
			} else {
				outputString = result.get(1);
			}
			try {
				JSONObject jsonResponse = new JSONObject(result.get(1));
				String status = (String) jsonResponse.get("status");
				String statusValue = (String) jsonResponse.get("statusValue");
				if (Integer.parseInt(statusValue) == 1) {
					String user_id = (String) jsonResponse.get("user_id");
					String total_storage = (String) jsonResponse.get("total_storage");
					String storage_used = (String) jsonResponse.get("storage_used");
					GeneralClass gen = new GeneralClass(con, Context.MODE_PRIVATE);
					gen.saveUserId(user_id);
					gen.saveStorage(total_storage);
					gen.saveUsedStorage(storage_used);
					// The saved email is the one from the Graph user, not the form field.
					gen.saveEmail(arg0[1]);
					gen.savePassword(editPassword.getText().toString());
					outputString = "Successful";
				} else {
					outputString = status;
				}

				Log.i("status", status);
			} catch (JSONException e) {
				e.printStackTrace();
				outputString = GeneralClass.SERVER_ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			
			 Dialog.dismiss();
			 if (outputString.equals("Successful")) {
			 finish();
			 Intent loginSucc= new Intent(con, UploadSyncActivity.class);
			 startActivity(loginSucc);
			 } else {
			 Toast.makeText(con, outputString, Toast.LENGTH_SHORT).show();
			 }
		}
	}
    /**
     * Ignores every state except opened, so closing or failed sessions change nothing.
     */
    private void updateView() {
        Session session = Session.getActiveSession();
        if (session.isOpened()) {
            show();
        }
    }
    /**
     * Runs on each opened-state callback. It opens a second, fresh session that asks for the email
     * permission, then fetches the Graph user from it.
     */
    private void  show() {
    	List<String> permissions = new ArrayList<String>();
    	permissions.add("email");
        openActiveSession(MainActivity.this, true, new Session.StatusCallback() {

          // callback when session changes state
          @Override
          public void call(Session session, SessionState state, Exception exception) {
            if (session.isOpened()) {
              Log.e("sessionopened", "true");
              // make request to the /me API
              Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

                // callback after Graph API response with user object
                @Override
                public void onCompleted(GraphUser user, Response response) {
                  // A user with no email property is dropped without any message. The first name
                  // is sent as the username.
                  if (user != null && user.getProperty("email") != null) {
                	  
                	 String firstName = user.getFirstName();
                	  
                	 String lastName = user.getLastName();
                	 String username = user.getFirstName();
                	 String id = user.getId();
                	 String email = user.getProperty("email").toString();
                    Log.e("facebookid", id);
                    Log.e("firstName", firstName);
                    Log.e("lastName", lastName);
                    Log.e("email", email);
                    if (gen.isOnline()) {
						FacebookLongOperation doAsync = new FacebookLongOperation();
						String urlPath = "?email="
								+ encodeParam(email) + "&username="
								+ encodeParam(username);
						// The email goes both into the query and as arg0[1], so the task can save
						// it.
						doAsync.execute(urlPath, email);
					} else {
						Toast.makeText(con, GeneralClass.INTERNET_NOT_AVAILABLE,	Toast.LENGTH_SHORT).show();
				}
                  }
                  
                }

				
              });
              
            }
            
          }

		
         
        },permissions);
        
      }
    
    /**
     * Always builds a new Session instead of reusing the active one. It sets it active and opens
     * it when a cached token exists or login UI is allowed, and otherwise returns null. show
     * passes true, so there it always opens.
     */
    private static Session openActiveSession(Activity activity, boolean allowLoginUI,
    	      Session.StatusCallback callback, List<String> permissions) {
    	    Session.OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
    	    
    	    Session session=new Session.Builder(activity).build();
    	    if (SessionState.CREATED_TOKEN_LOADED.equals(session.getState()) || allowLoginUI) {
    	        Session.setActiveSession(session);
    	        session.openForRead(openRequest);
    	        return session;
    	    }
    	    return null;
    	}
	
	/**
	 * Encodes as UTF-8 form data. The Java platform must support UTF-8, so the catch only turns
	 * the checked exception into an unchecked one.
	 */
	static String encodeParam(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    Session session = Session.getActiveSession();
	    // The Bundle written here comes back to onCreate, which keeps it in savedInstanceState for
	    // session restore.
	    Session.saveSession(session, outState);
	}
	/**
	 * Stays null on a first launch, so the Facebook click then starts from a new Session.
	 */
	Bundle savedInstanceState = null;
	
}
