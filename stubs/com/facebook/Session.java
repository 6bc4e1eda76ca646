// Stand-in for the Facebook SDK 3.x Session (a sign-in service, not rebuilt). Opening a session
// signs in only the account that a test's own call to signInAs has set; with none set, it ends
// closed, as a refused sign-in. State callbacks reach the app on the main thread, each once.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session activeSession;
	private static GraphUser account;

	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private SessionState state = SessionState.CREATED;
	private GraphUser user;

	public Session(Context context) {
	}

	/** The test's own call: the account that the next log-in signs in, or null for none. */
	public static void signInAs(GraphUser user) {
		account = user;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** This stand-in keeps no saved sessions, so there is none to restore. */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	public static void saveSession(Session session, Bundle bundle) {
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	GraphUser getUser() {
		return user;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void openForRead(OpenRequest openRequest) {
		addCallback(openRequest.callback);
		user = account;
		state = user != null ? SessionState.OPENED : SessionState.CLOSED_LOGIN_FAILED;
		final Exception exception = user != null ? null : new Exception("Log in refused");
		final List<StatusCallback> toCall = new ArrayList<StatusCallback>(callbacks);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : toCall) {
					callback.call(Session.this, state, exception);
				}
			}
		});
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class OpenRequest {
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			return this;
		}
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Session build() {
			return new Session(null);
		}
	}
}
