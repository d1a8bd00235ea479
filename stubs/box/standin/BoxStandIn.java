/*
 * Stand-in for the box (the office server that wakes and shuts down the computers) and for its
 * cloud proxy, which can't be had here. It speaks ../shared/box-api.md on 127.0.0.1: https on 443
 * with a self-signed key that keytool makes at start, and the discovery answer on UDP 60889.
 * Its account, ids and computers come from a data file (stubs/box/box.properties).
 *
 * Run: java stubs/box/standin/BoxStandIn.java stubs/box/box.properties
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BoxStandIn {
    public static final String HOST = "127.0.0.1";
    public static final int WEB_PORT = 443;
    public static final int DISCOVERY_PORT = 60889;
    private static final char[] STORE_PASSWORD = "standin".toCharArray();
    private static KeyStore keyStore;

    final Properties data = new Properties();
    /** Computer id to {name, ip, rdp port, power status}. */
    public final Map<String, String[]> computers = new TreeMap<>();
    final Set<String> sessions = new HashSet<>();
    /** "cid:port" to the box port that leads there, and box port to proxy port. */
    public final Map<String, Integer> mappingPorts = new HashMap<>();
    final Map<Integer, Integer> proxyPorts = new HashMap<>();
    int nextPort = 20000;
    HttpsServer https;
    DatagramSocket discovery;

    public BoxStandIn(Path dataFile) throws IOException {
        try (Reader in = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data.load(in);
        }
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("computer.")) {
                computers.put(key.substring("computer.".length()), data.getProperty(key).split(",", -1));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        new BoxStandIn(Paths.get(args.length > 0 ? args[0] : "stubs/box/box.properties")).start();
        System.out.println("box stand-in on https://" + HOST + ":" + WEB_PORT + " and udp " + DISCOVERY_PORT);
    }

    public void start() throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(selfSignedKey(), STORE_PASSWORD);
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(HOST, WEB_PORT), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/wolservices/wolservices.php", this::handle);
        https.start();

        discovery = new DatagramSocket(new InetSocketAddress(HOST, DISCOVERY_PORT));
        Thread responder = new Thread(this::answerDiscovery, "discovery");
        responder.setDaemon(true);
        responder.start();
    }

    public void stop() {
        https.stop(0);
        discovery.close();
    }

    static synchronized KeyStore selfSignedKey() throws Exception {
        if (keyStore == null) {
            Path dir = Files.createTempDirectory("box");
            Path store = dir.resolve("box.p12");
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "box", "-keyalg", "RSA",
                    "-keysize", "2048", "-dname", "CN=box", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", new String(STORE_PASSWORD))
                    .inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
            keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store.toFile())) {
                keyStore.load(in, STORE_PASSWORD);
            }
            Files.delete(store);
            Files.delete(dir);
        }
        return keyStore;
    }

    void answerDiscovery() {
        byte[] buf = new byte[100];
        while (!discovery.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                discovery.receive(packet);
                if (new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).trim().equals("<discoverybox/>")) {
                    byte[] answer = ("<boxid>" + data.getProperty("boxid") + "</boxid>").getBytes(StandardCharsets.UTF_8);
                    discovery.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    synchronized String answer(Map<String, String> params) {
        String method = params.getOrDefault("method", "");
        if (method.equals("getport")) {
            if (!data.getProperty("boxid").equals(params.get("boxid"))) {
                return "";
            }
            int boxPort = Integer.parseInt(params.get("boxport"));
            return String.valueOf(boxPort == WEB_PORT ? WEB_PORT : proxyPorts.computeIfAbsent(boxPort, p -> nextPort++));
        }
        if (method.equals("login")) {
            if (!data.getProperty("username").equals(params.get("username"))
                    || !data.getProperty("password").equals(params.get("password"))) {
                return reply(1001, "null");
            }
            String session = UUID.randomUUID().toString();
            sessions.add(session);
            return reply(0, "{\"sessionid\": " + quote(session) + ", \"deviceId\": " + quote(data.getProperty("deviceId")) + "}");
        }
        if (!sessions.contains(params.get("sessionid"))) {
            return reply(1002, "null");
        }
        String[] computer = computers.get(params.getOrDefault("cid", ""));
        StringBuilder list = new StringBuilder();
        switch (method) {
            case "getcomputers":
                for (Map.Entry<String, String[]> c : computers.entrySet()) {
                    list.append(list.length() == 0 ? "" : ", ").append("{\"id\": ").append(quote(c.getKey()))
                            .append(", \"name\": ").append(quote(c.getValue()[0])).append(", \"ip\": ")
                            .append(quote(c.getValue()[1])).append(", \"port\": ").append(c.getValue()[2]).append('}');
                }
                return reply(0, "[" + list + "]");
            case "checksession":
                for (Map.Entry<String, String[]> c : computers.entrySet()) {
                    list.append(list.length() == 0 ? "" : ", ").append("{\"cid\": ").append(quote(c.getKey()))
                            .append(", \"powerstatus\": ").append(quote(c.getValue()[3])).append('}');
                }
                return reply(0, "{\"powerstatus\": [" + list + "]}");
            case "poweron":
            case "poweroff":
                if (computer == null) {
                    return reply(1, "null");
                }
                computer[3] = method.equals("poweron") ? "1" : "0";
                return reply(0, "null");
            case "getmappingport":
                if (computer == null) {
                    return reply(1, "null");
                }
                int port = mappingPorts.computeIfAbsent(params.get("cid") + ":" + params.get("port"), k -> nextPort++);
                return reply(0, "{\"port\": " + port + "}");
            default:
                return reply(1, "null");
        }
    }

    static String reply(int error, String data) {
        return "{\"error\": " + error + ", \"data\": " + data + "}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
