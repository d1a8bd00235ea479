/*
 * Holds one getcomputers entry; ip is the only field that can change after construction, through
 * setIp.
 */
package com.mitador.rdp.service.result;

/**
 * One computer of the box, as getcomputers lists it.
 */
public class Computer {
	String id;
	String name;
	String ip;
	int port;

	public Computer(String id, String name, String ip, int port) {
		this.id = id;
		this.name = name;
		this.ip = ip;
		this.port = port;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}
}
