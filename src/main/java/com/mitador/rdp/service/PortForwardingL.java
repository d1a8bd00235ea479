/*
 * Opens an SSH session with JSch and manages local port forwards over it. The constructor only
 * prepares the session; connect() must run before forwards are added or removed, and disconnect()
 * ends the session. Each JSch failure is wrapped in SSHException. Host key checks go through one
 * repository shared by all instances, and MyUserInfo supplies the password and answers JSch's
 * prompts.
 */
package com.mitador.rdp.service;

import android.util.Log;

import com.jcraft.jsch.HostKeyRepository;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

public class PortForwardingL {
	static final String TAG = "PortForwardingL";
	// Host keys seen by this process: a host's first key is kept, and a changed one is refused.
	static final HostKeyRepository KNOWN_HOSTS = new JSch().getHostKeyRepository();
	JSch jsch;
	Session session;
	String password;
	public PortForwardingL(String host, int port, String user, String password) throws SSHException {
		try {
			jsch = new JSch();
			jsch.setHostKeyRepository(KNOWN_HOSTS);
			session = jsch.getSession(user, host, port);
			// The password is held until connect() builds the MyUserInfo that hands it to JSch.
			this.password = password;
			Log.d(TAG, "create JSch and session");
		} catch (Exception e) {
			throw new SSHException(e);
		}
	}
	
	public void connect() throws SSHException {
		try {
			// A fresh MyUserInfo is set on every connect, and JSch consults it for the password
			// and for host-key questions during connect().
			UserInfo ui = new MyUserInfo(password);			
			session.setUserInfo(ui);
			session.connect();
			Log.d(TAG, "ssh connected");
		} catch (Exception e) {
			throw new SSHException(e);
		}
	}
	
	public void disconnect() throws SSHException {
		try {
			session.disconnect();
			Log.d(TAG, "ssh disconnected");
		} catch (Exception e) {
			throw new SSHException(e);
		}
	}
	
	/**
	 * An existing forward is recognised by its entry starting with the local port and a colon; the
	 * colon keeps port 80 from matching "8080:...". On a match the existing target is kept, even
	 * if remoteHost or remotePort differ, and localPort is returned. Otherwise JSch binds the port
	 * and its returned port is reported.
	 */
	public int addPortForwardingL(int localPort, String remoteHost, int remotePort) throws SSHException {
		try {
			String[] portForwardingList = session.getPortForwardingL();
			for(String portForwarding : portForwardingList) {
				if(portForwarding.startsWith(localPort + ":")) {
					Log.d(TAG, "addPortForwardingL already exists:" + portForwarding);
					return localPort;
				}
			}
			int assinged_port = session.setPortForwardingL(localPort, remoteHost, remotePort);
			Log.d(TAG, "addPortForwardingL localhost:" + assinged_port + " -> "
					+ remoteHost + ":" + remotePort);
			return assinged_port;
		} catch (Exception e) {
			throw new SSHException(e);
		}
	}
	
	public void delPortForwardingL(int localPort) throws SSHException {
		try {
			session.delPortForwardingL(localPort);
			Log.d(TAG, "delPortForwardingL localhost:" + localPort);
		} catch (Exception e) {
			throw new SSHException(e);
		}
	}
	
	public static void main(String[] arg) {
		try {
			JSch jsch = new JSch();

			String user = "root";
			String host = "192.168.0.16";
			int port = 22;
			String privateKey = "";

			String foo = "8080:192.168.0.16:8080";
			int lport = Integer.parseInt(foo.substring(0, foo.indexOf(':')));
			foo = foo.substring(foo.indexOf(':') + 1);
			String rhost = foo.substring(0, foo.indexOf(':'));
			int rport = Integer.parseInt(foo.substring(foo.indexOf(':') + 1));

			Session session = jsch.getSession(user, host, port);

			UserInfo ui = new MyUserInfo(privateKey);
			session.setUserInfo(ui);
			session.connect();

			int assinged_port = session.setPortForwardingL(lport, rhost, rport);
			Log.d(TAG, "localhost:" + assinged_port + " -> " + rhost + ":"
					+ rport);
		} catch (Exception e) {
			Log.d(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Answers JSch's interactive callbacks with no user present: it returns the stored password
	 * and accepts password and passphrase prompts.
	 */
	public static class MyUserInfo implements UserInfo {
		String password;
		public MyUserInfo(String password) {
			this.password = password;
		}
		public String getPassword() {
			return password;
		}
		public boolean promptYesNo(String str) {
			// Yes to an unknown host, no to replacing a known host's changed key.
			return !str.contains("REMOTE HOST IDENTIFICATION HAS CHANGED");
		}
		public String getPassphrase() {
			return null;
		}
		public boolean promptPassphrase(String message) {
			return true;
		}
		public boolean promptPassword(String message) {
			return true;
		}
		/**
		 * JSch notices are only written to the log.
		 */
		public void showMessage(String message) {
			Log.d(TAG, message);
		}
	}
}
