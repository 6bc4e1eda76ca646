// Stand-in for the Facebook SDK 3.x GraphUser (a sign-in service, not rebuilt): the account a
// test signs in with, holding its id, names and email.
package com.facebook.model;

public class GraphUser {
	private final String id, firstName, lastName, email;

	public GraphUser(String id, String firstName, String lastName, String email) {
		this.id = id;
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Object getProperty(String name) {
		return "email".equals(name) ? email : null;
	}
}
