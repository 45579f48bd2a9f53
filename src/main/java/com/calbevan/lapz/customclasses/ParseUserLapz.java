/*
 * Maps Parse's "_User" class to an app user, mixing values held in the Parse object with values
 * kept only in Java fields. First name, full name, profession and institution are read from and
 * written to Parse keys. A username override, last name, profile picture and public-project count
 * live only in fields. The map constructor copies username, objectId and profile picture from a
 * key-value map.
 */
package com.calbevan.lapz.customclasses;

import com.calbevan.lapz.utils.Utilities;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseUser;

import java.util.Map;

@ParseClassName("_User")
public class ParseUserLapz extends ParseUser {
	private String usernameWOAt = null;
	private int numberOfPublicProjets = 0;
	private ParseFile profilePicture = null;

	private String username = null;
	private String firstname = null;
	private String lastname = null;

	public ParseUserLapz() {
		super();
	}

	/**
	 * Builds a user from a plain map. A missing key yields null, because each value is only cast
	 * and never checked.
	 */
	public ParseUserLapz(final Map<String, Object> map) {
		this();
		setUsername((String)map.get("username"));

		// A failure while setting the object id is printed and swallowed, so the picture below is
		// still copied.
		try {
			setObjectId((String)map.get("objectId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		setProfilePicture((ParseFile)map.get("profilePicture"));
	}

	public String getFirstname() {
		// The first name is stored under "firstName" in Parse, while the last name is kept only in
		// the lastname field.
		return getString("firstName");
	}

	public String getFullName() {
		return getString("fullName");
	}

	public void setFullName(final String fullName) {
		put("fullName", fullName);
	}

	/**
	 * @param firstname the firstname to set
	 */

	public void setFirstname(final String firstname) {
		put("firstName", firstname);
	}

	/**
	 * @return the username set on this object, else the one Parse stores
	 */
	public String getUsername() {
		return username != null ? username : super.getUsername();
	}

	public String getLastname() {
		return lastname;
	}

	/**
	 * @param lastname the lastname to set
	 */
	public void setLastname(final String lastname) {
		this.lastname = lastname;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(final String username) {
		this.username = username;
	}


	public void setProfilePicture(final ParseFile profilePicture) {
		this.profilePicture = profilePicture;
	}

	public ParseFile getProfilePicture() {
		return this.profilePicture;
	}

	public void setNumberOfPublicProjects(final int numberOfPublicProjets) {
		this.numberOfPublicProjets = numberOfPublicProjets;
	}

	/**
	 * @return the numberOfPublicProjets
	 */
	public int getNumberOfPublicProjets() {
		return numberOfPublicProjets;
	}

	public String getUserNameWOEmailDomain(){
		// Computed once and cached, so a username set after the first call is not reflected in
		// later results.
		if(null == this.usernameWOAt){
			this.usernameWOAt = Utilities.getUserNameWOEmailDomain(getUsername());
		}
		return usernameWOAt;
	}

	public String getProfession(){
		// Returns "" rather than null when no profession is stored, so callers can display it
		// directly.
		return getString("professionName")!= null ? getString("professionName") : "";
	}

	public void setProfession(final String profession){
		put("professionName",profession);
	}

	public String getInstitution(){
		// Returns "" rather than null when no institution is stored.
		return getString("institutionName")!=null?getString("institutionName"):"";
	}

	public void setInstitution(final String institution){
		put("institutionName",institution);
	}
}
