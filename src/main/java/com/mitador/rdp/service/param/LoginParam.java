/*
 * Carries the username and password that SPService.login sends as form fields.
 */
package com.mitador.rdp.service.param;

public class LoginParam {
	String username;
	String password;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
