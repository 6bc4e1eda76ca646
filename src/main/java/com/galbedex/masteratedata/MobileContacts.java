/*
 * Holds contact details as one list of strings per field, from id and names through phone numbers
 * and addresses to note, selected and showView. Nothing here links the lists, adds to them or
 * checks their sizes; that is left to whoever fills and reads them.
 */
package com.galbedex.masteratedata;

import java.util.ArrayList;

public class MobileContacts {
	
	public ArrayList<String> id;
	public ArrayList<String> title;
	public ArrayList<String> firstname;
	public ArrayList<String> middlename;
	public ArrayList<String> lastname;
	public ArrayList<String> organization;
	public ArrayList<String> job_title;
	public ArrayList<String> email;
	public ArrayList<String> work_tele_1;
	public ArrayList<String> work_tele_2;
	public ArrayList<String> home_tele_1;
	public ArrayList<String> home_tele_2;
	public ArrayList<String> mobile;
	public ArrayList<String> pager;
	public ArrayList<String> fax;
	public ArrayList<String> home_address;
	public ArrayList<String> city;
	public ArrayList<String> state;
	public ArrayList<String> zip;
	public ArrayList<String> country;
	public ArrayList<String> work_address;
	public ArrayList<String> note;
	public ArrayList<String> selected;
	public ArrayList<String> showView;
	/**
	 * Allocates every list empty, so no field is ever null after construction and callers can add
	 * to any of them at once.
	 */
	public MobileContacts()
	{
		id=new ArrayList<String>();
		title=new ArrayList<String>();
		firstname=new ArrayList<String>();
		middlename=new ArrayList<String>();
		lastname=new ArrayList<String>();
		organization=new ArrayList<String>();
		job_title=new ArrayList<String>();
		email=new ArrayList<String>();
		work_tele_1=new ArrayList<String>();
		work_tele_2=new ArrayList<String>();
		home_tele_1=new ArrayList<String>();
		home_tele_2=new ArrayList<String>();
		mobile=new ArrayList<String>();
		pager=new ArrayList<String>();
		fax=new ArrayList<String>();
		home_address=new ArrayList<String>();
		city=new ArrayList<String>();
		state=new ArrayList<String>();
		zip=new ArrayList<String>();
		country=new ArrayList<String>();
		work_address=new ArrayList<String>();
		note=new ArrayList<String>();
		selected=new ArrayList<String>();
		showView=new ArrayList<String>();
	}

}
