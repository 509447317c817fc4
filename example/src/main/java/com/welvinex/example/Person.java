/*
 * Holds the values one person form binds: name, email, birth date, country and an uploaded photo
 * as raw bytes, each set and read through plain accessors with no checks or defaults.
 */
package com.welvinex.example;

import java.util.Date;

/**
 * The form's command.
 */
public class Person {

	private String name;

	private String email;

	private Date birthDate;

	private String country;

	/**
	 * getPhoto returns the same array that was set, so a caller that changes it changes this
	 * object.
	 */
	private byte[] photo;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(Date birthDate) {
		this.birthDate = birthDate;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public byte[] getPhoto() {
		return photo;
	}

	public void setPhoto(byte[] photo) {
		this.photo = photo;
	}
}
