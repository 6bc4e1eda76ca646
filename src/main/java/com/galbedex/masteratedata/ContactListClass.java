/*
 * Holds one contact's twenty-one text fields, set together by the full constructor and read back
 * only through getters, since the class has no setters. An instance made with the no-argument
 * constructor therefore keeps every field null for its whole life.
 */
package com.galbedex.masteratedata;

public class ContactListClass {

	/**
	 * All fields are plain Strings with no checks, so empty or null values pass through the
	 * constructor unchanged.
	 */
	private String title, first_name, middle_name, last_name, organization, job_title, email,work_tel_1,
		     work_tel_2,home_tel_1,home_tel_2,mobile,pager,fax,home_address,city,state,zip,country,work_address,notes;
		
		
	public String getTitle(){
		return title;
	}
	public String getFirstName(){
		return first_name;
	}
	public String getMiddleName(){
		return middle_name;
	}
	public String getLastName(){
		return last_name;
	}
	/**
	 * The getter name differs from the field it reads: it returns organization.
	 */
	public String getCompany(){
		return organization;
	}
	public String getJobTitle(){
		return job_title;
	}
	public String getEmail(){
		return email;
	}
	public String getWorkTel_1(){
		return work_tel_1;
	}
	public String getWorkTel_2(){
		return work_tel_2;
	}
	public String getHomeTel_1(){
		return home_tel_1;
	}
	public String getHomeTel_2(){
		return home_tel_2;
	}
	public String getMobile(){
		return mobile;
	}
	public String getPager(){
		return pager;
	}
	public String getFax(){
		return fax;
	}
	public String getHomeAddress(){
		return home_address;
	}
	public String getCity(){
		return city;
	}
	public String getState(){
		return state;
	}
	public String getZip(){
		return zip;
	}
	public String getCountry(){
		return country;
	}
	public String getWorkAddress(){
		return work_address;
	}
	public String getNotes(){
		return notes;
	}
	/**
	 * Leaves every field null, and no method can fill them later.
	 */
	public ContactListClass(){
		
	}
	
	/**
	 * Every parameter is a String and they are assigned by position, so passing two arguments in
	 * swapped order compiles and silently stores each value in the wrong field.
	 */
	public ContactListClass(String title,String first_name,String middle_name,String last_name,String organization,String job_title,String email,
			                String work_tel_1,String work_tel_2,String home_tel_1,String home_tel_2,String mobile,String pager,String fax,String home_address,
			                String city,String state,String zip,String country,String work_address,String notes){
		
	  this.title = title;
	  this.first_name = first_name;
	  this.middle_name = middle_name;
	  this.last_name = last_name;
	  this.organization = organization;
	  this.job_title = job_title;
	  this.email = email;
	  this.work_tel_1 = work_tel_1;
	  this.work_tel_2 = work_tel_2;
	  this.home_tel_1 = home_tel_1;
	  this.home_tel_2 = home_tel_2;
	  this.mobile = mobile;
	  this.pager = pager;
	  this.fax = fax;
	  this.home_address = home_address;
	  this.city = city;
	  this.state = state;
	  this.zip = zip;
	  this.country = country;
	  this.work_address = work_address;
	  this.notes = notes;
	  
	}
}
