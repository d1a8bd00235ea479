/*
 * Request parameter carrying a computer id on top of the inherited session id.
 */
package com.mitador.rdp.service.param;

public class PoweronParam extends RequestParam {
	String computerId;

	public String getComputerId() {
		return computerId;
	}

	public void setComputerId(String computerId) {
		this.computerId = computerId;
	}
}
