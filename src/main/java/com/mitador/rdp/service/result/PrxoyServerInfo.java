/*
 * Mutable result bean grouping a cloud server, box id, box IP and forwarded port. Fields are
 * package-private, so same-package code can read or assign them without the accessors.
 */
package com.mitador.rdp.service.result;

public class PrxoyServerInfo {

	String cloudServer;
	
	String boxid;
	
	String boxIp;

	/**
	 * Being a primitive int, this reads 0 when never set.
	 */
	int portForward;

	public String getCloudServer() {
		return cloudServer;
	}

	public void setCloudServer(String cloudServer) {
		this.cloudServer = cloudServer;
	}

	public String getBoxid() {
		return boxid;
	}

	public void setBoxid(String boxid) {
		this.boxid = boxid;
	}

	public String getBoxIp() {
		return boxIp;
	}

	public void setBoxIp(String boxIp) {
		this.boxIp = boxIp;
	}

	public int getPortForward() {
		return portForward;
	}

	public void setPortForward(int portForward) {
		this.portForward = portForward;
	}

}
