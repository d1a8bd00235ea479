package com.mitador.rdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mitador.rdp.http.HttpRequest;
import com.mitador.rdp.http.HttpRequestException;
import com.mitador.rdp.service.PortForwardingL;
import com.mitador.rdp.service.SSHException;
import com.sun.net.httpserver.HttpServer;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Test;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Jobs 14 and 15: SSH port forwarding and HTTP with the default provider, against servers on
 * this machine.
 */
public class ConnectionsTest extends AppTest {
    @Test
    public void sshForwardsALocalPortUntilRemoved() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        // Only user/pass is accepted, so the later wrong password is refused at authentication.
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "pass".equals(password));
        // Allows the client to open local port forwards through this server.
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        // Echoes the first five bytes from one client back to it; a backlog of 1 is enough for the
        // single tunnelled connection.
        ServerSocket echo = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
        new Thread(() -> {
            try (Socket client = echo.accept()) {
                client.getOutputStream().write(client.getInputStream().readNBytes(5));
            } catch (Exception e) {
                // the test fails on the missing echo
            }
        }).start();
        // Finds a free port by binding to port 0 and closing the socket again, so the forward can
        // listen on that port.
        ServerSocket free = new ServerSocket(0);
        int local = free.getLocalPort();
        free.close();
        try {
            PortForwardingL ssh = new PortForwardingL("127.0.0.1", sshd.getPort(), "user", "pass");
            ssh.connect();
            assertEquals(local, ssh.addPortForwardingL(local, "127.0.0.1", echo.getLocalPort()));
            // Adding the same forward a second time still returns the local port rather than
            // failing.
            assertEquals(local, ssh.addPortForwardingL(local, "127.0.0.1", echo.getLocalPort()));
            try (Socket tunnel = new Socket("127.0.0.1", local)) {
                tunnel.getOutputStream().write("hello".getBytes(StandardCharsets.UTF_8));
                InputStream in = tunnel.getInputStream();
                assertEquals("hello", new String(in.readNBytes(5), StandardCharsets.UTF_8));
            }
            ssh.delPortForwardingL(local);
            // The listening socket closes once its accepting thread has woken up.
            for (long end = System.currentTimeMillis() + 5000;;) {
                try {
                    // A connection that still succeeds means the listener is open, so the loop
                    // retries for up to 5 seconds until the connection is refused.
                    new Socket("127.0.0.1", local).close();
                    assertTrue("still forwarded", System.currentTimeMillis() < end);
                    Thread.sleep(50);
                } catch (ConnectException expected) {
                    break;
                }
            }
            ssh.disconnect();

            try {
                new PortForwardingL("127.0.0.1", sshd.getPort(), "user", "wrong").connect();
                fail("connected with a wrong password");
            } catch (SSHException expected) {
            }

            // The same host and port with another host key is refused.
            sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
            // A new provider with no key file generates a fresh key pair, so this session presents
            // a key other than the one accepted on the first connect.
            try {
                new PortForwardingL("127.0.0.1", sshd.getPort(), "user", "pass").connect();
                fail("connected to a changed host key");
            } catch (SSHException expected) {
            }
        } finally {
            echo.close();
            sshd.stop();
        }
    }

    @Test
    public void httpGetsAndPostsFormsAndFailsOnNon2xx() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The answer is the method, raw query and body separated by spaces, so a POST without
            // a query shows null in the middle.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // Only /missing gets a 404; every other path gets 200 with the same echo.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // A LinkedHashMap keeps name before ip, so the encoded string always has the same order.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("name", "Office PC");
        // An empty value still produces "ip=" in the encoding.
        params.put("ip", "");
        try {
            HttpRequest http = new HttpRequest();
            assertEquals("GET name=Office+PC&ip= ", http.get(url + "/services", params, "utf-8"));
            assertEquals("POST null name=Office+PC&ip=", http.post(url + "/services", params, "utf-8"));
            try {
                http.post(url + "/missing", params, "utf-8");
                fail("a 404 passed");
            } catch (HttpRequestException e) {
                assertEquals(404, e.getHttpCode());
                // The error body reaches the exception, so callers can read the server's text when
                // a request fails.
                assertEquals("POST null name=Office+PC&ip=", e.getContent());
            }
        } finally {
            server.stop(0);
        }
    }
}
