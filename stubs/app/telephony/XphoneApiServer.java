package app.telephony;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stand-in for the xphone API server, a remote service that cannot be had here. It listens on
 * loopback only and answers the code's four POST endpoints with the JSON the code parses:
 * GetWhiteList, UploadFramePluginStatistics and UploadFramePluginVersion (for api.example and
 * whitelist-service.example) and ApiHost's white-list URL (WhiteListLoader's "Response" dialect).
 * It keeps every request it is sent and serves the white list it holds (setWhiteList); a request
 * without the fields its endpoint needs gets "000005", a white-list request while it holds no list
 * gets "113120".
 *
 * A run reaches it by JVM settings only: it is an HTTPS proxy (answers CONNECT, then speaks TLS
 * itself), so -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=getPort() routes the code's requests to
 * it.
 * Its certificate, made by the JDK's keytool at start, names both hosts; the trust store it writes
 * (getTrustStore(), password getTrustStorePassword()) is given to the run as javax.net.ssl.trustStore.
 */
public class XphoneApiServer {

    public static final String GET_WHITE_LIST = "/xphone/api/v1.0/GetWhiteList";
    public static final String UPLOAD_STATISTICS = "/xphone/api/v1.0/UploadFramePluginStatistics";
    public static final String UPLOAD_VERSION = "/xphone/api/v1.0/UploadFramePluginVersion";
    public static final String WHITE_LIST = "/whitelist";

    private static final String[] HOSTS = {"api.example", "whitelist-service.example"};
    private static final String PASSWORD = "xphone-stand-in";
    private static final String ALIAS = "xphone-api";

    /** One request as it came in. */
    public static class Received {
        public final String host;
        public final String path;
        public final String body;

        Received(String host, String path, String body) {
            this.host = host;
            this.path = path;
            this.body = body;
        }

        /** The body as a JSON object, or null when it is none. */
        public JsonObject json() {
            return parseObject(body);
        }
    }

    private final ServerSocket serverSocket;
    private final SSLSocketFactory tlsFactory;
    private final File trustStore;
    private final List<Received> received = new CopyOnWriteArrayList<Received>();
    private List<String> whiteList = new ArrayList<String>();
    private String whiteListVersion = "0";

    private XphoneApiServer(int port) throws Exception {
        File dir = Files.createTempDirectory("xphone-api").toFile();
        File keyFile = new File(dir, "server.p12");
        dir.deleteOnExit();
        keyFile.deleteOnExit();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-noprompt", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=xphone API stand-in",
                "-ext", "SAN=dns:" + HOSTS[0] + ",dns:" + HOSTS[1],
                "-storetype", "PKCS12", "-keystore", keyFile.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyFile)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        tlsFactory = context.getSocketFactory();

        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, keys.getCertificate(ALIAS));
        trustStore = new File(dir, "trust.p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            trust.store(out, PASSWORD.toCharArray());
        }
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts serving on the loopback port (0: any free port). */
    public static XphoneApiServer start(int port) throws Exception {
        final XphoneApiServer server = new XphoneApiServer(port);
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                server.acceptLoop();
            }
        }, "xphone-api-server");
        acceptor.setDaemon(true);
        acceptor.start();
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public String getTrustStore() {
        return trustStore.getPath();
    }

    public String getTrustStorePassword() {
        return PASSWORD;
    }

    /** The list GetWhiteList and the white-list URL serve from now on; empty: no list. */
    public synchronized void setWhiteList(String version, List<String> packages) {
        whiteListVersion = version;
        whiteList = new ArrayList<String>(packages);
    }

    /** Every request received so far, oldest first. */
    public List<Received> received() {
        return Collections.unmodifiableList(received);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(socket);
                    }
                }, "xphone-api-connection");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket plain = socket) {
            InputStream in = plain.getInputStream();
            // reached as the HTTPS proxy: "CONNECT host:443 HTTP/1.1"
            String[] requestLine = readLine(in).split(" ");
            while (!readLine(in).isEmpty()) {
                // proxy headers are not needed
            }
            if (requestLine.length < 2 || !"CONNECT".equals(requestLine[0])) {
                plain.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            String host = requestLine[1].substring(0, requestLine[1].lastIndexOf(':'));
            plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            plain.getOutputStream().flush();
            SSLSocket tls = (SSLSocket) tlsFactory.createSocket(plain, host, plain.getPort(), true);
            tls.setUseClientMode(false);
            try (SSLSocket secure = tls) {
                handle(secure, host);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private void handle(SSLSocket socket, String host) throws IOException {
        InputStream in = socket.getInputStream();
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        String length = headers.get("content-length");
        String body = new String(in.readNBytes(length == null ? 0 : Integer.parseInt(length)), StandardCharsets.UTF_8);

        int status = 200;
        JsonObject reply;
        if (requestLine.length < 2 || !"POST".equals(requestLine[0])) {
            status = 405;
            reply = head("405", "method not allowed");
        } else {
            received.add(new Received(host, requestLine[1], body));
            reply = answer(requestLine[1], parseObject(body));
            if (reply == null) {
                status = 404;
                reply = head("404", "not found");
            }
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = socket.getOutputStream();
        out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: application/json; charset=utf-8\r\n"
                + "Content-Length: " + bytes.length + "\r\n"
                + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.write(bytes);
        out.flush();
    }

    /** The reply to a POST on the path, or null for an unknown path. */
    private synchronized JsonObject answer(String path, JsonObject request) {
        if (GET_WHITE_LIST.equals(path)) {
            if (!has(request, "client_id", "version_code")) {
                return withBody(head("000005", "json invalid"), new JsonObject());
            }
            if (whiteList.isEmpty()) {
                return withBody(head("113120", "no white list"), new JsonObject());
            }
            JsonObject body = new JsonObject();
            body.add("package_name", packages());
            body.addProperty("version_code", whiteListVersion);
            return withBody(head("000000", "success"), body);
        } else if (UPLOAD_STATISTICS.equals(path)) {
            return has(request, "client_id", "package_name", "class_name")
                    ? head("000000", "success") : head("000005", "json invalid");
        } else if (UPLOAD_VERSION.equals(path)) {
            return has(request, "client_id") ? head("000000", "success") : head("000005", "json invalid");
        } else if (WHITE_LIST.equals(path)) {
            JsonObject response;
            if (!has(request, "app_type")) {
                response = withBody(head("000005", "json invalid"), new JsonObject());
            } else if (whiteList.isEmpty()) {
                response = withBody(head("113120", "no white list"), new JsonObject());
            } else {
                JsonObject body = new JsonObject();
                body.add("package_name", packages());
                body.addProperty("whitelist_code", whiteListVersion);
                response = withBody(head("000000", "success"), body);
            }
            JsonObject wrapper = new JsonObject();
            wrapper.add("Response", response);
            return wrapper;
        }
        return null;
    }

    private JsonArray packages() {
        JsonArray array = new JsonArray();
        for (String name : whiteList) {
            array.add(name);
        }
        return array;
    }

    private static JsonObject head(String code, String msg) {
        JsonObject head = new JsonObject();
        head.addProperty("statuscode", code);
        head.addProperty("statusmsg", msg);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        return reply;
    }

    private static JsonObject withBody(JsonObject reply, JsonObject body) {
        reply.add("body", body);
        return reply;
    }

    private static boolean has(JsonObject request, String... names) {
        if (request == null) {
            return false;
        }
        for (String name : names) {
            JsonElement value = request.get(name);
            if (value == null || value.isJsonNull()) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject parseObject(String text) {
        try {
            JsonElement element = JsonParser.parseString(text);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    /**
     * Runs the stand-in alone: XphoneApiServer [port [version package...]], then prints the JVM
     * settings that point a run at it.
     */
    public static void main(String[] args) throws Exception {
        XphoneApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) {
            List<String> packages = new ArrayList<String>();
            Collections.addAll(packages, args);
            server.setWhiteList(args[1], packages.subList(2, packages.size()));
        }
        System.out.println("xphone API stand-in on 127.0.0.1:" + server.getPort() + "; run with"
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + server.getPort()
                + " -Djavax.net.ssl.trustStore=" + server.getTrustStore()
                + " -Djavax.net.ssl.trustStorePassword=" + server.getTrustStorePassword());
        Thread.currentThread().join();
    }
}
