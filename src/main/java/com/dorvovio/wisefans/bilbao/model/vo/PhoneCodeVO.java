/*
 * Holds a country's phone code with its country code and name as three strings, each with a plain
 * getter and setter; nothing is checked, and an unset field reads as null.
 */
package com.dorvovio.wisefans.bilbao.model.vo;

public class PhoneCodeVO {
	private String countryCode;
	private String phoneCode;
	private String countryName;

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getPhoneCode() {
		return phoneCode;
	}

	public void setPhoneCode(String phoneCode) {
		this.phoneCode = phoneCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}
}
