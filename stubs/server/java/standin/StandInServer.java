/*
 * Stand-in for the network between the game and its servers: starts, inside this JVM, the stand-in
 * activity server (ActivityHost, with the storage endpoints of CosPlatform; plain HTTP), materials host
 * (MaterialsHost, HTTPS), object storage (StorageHost, plain HTTP) and the customer-service IM server with
 * the emoji files (ChatHost, plain HTTP), and routes their host names here while every URL in the code
 * stays as it is. A ProxySelector sends http://activity.example/..., http://storage.example/... and
 * http://chat.example/... to their HTTP servers as to an HTTP proxy, and https://materials.example/...
 * through a small CONNECT tunnel to the HTTPS server; every other URI goes DIRECT. The HTTPS server's
 * certificate (CN/SAN materials.example) is made once with the JDK's keytool into target/standin/ and
 * trusted next to the default trust (cacerts) through HttpsURLConnection's default socket factory.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class StandInServer {

    public static final String ACTIVITY_HOST = "activity.example";
    public static final String MATERIALS_HOST = "materials.example";
    public static final String STORAGE_HOST = "storage.example";
    public static final String CHAT_HOST = "chat.example";

    /** The stand-in's files: data/, materials/, pages/. */
    static final File DIR = new File(System.getProperty("user.dir"), "stubs/server");
    private static final File KEYSTORE = new File(System.getProperty("user.dir"), "target/standin/materials.p12");
    private static final char[] PASSWORD = "standin".toCharArray();
    /** JVM-wide marks, so that a second class loader (another Robolectric sandbox) starts nothing more. */
    private static final String PORT_PROPERTY = "standin.http.port";
    private static final String HTTPS_PORT_PROPERTY = "standin.https.port";
    private static final String RESET_PROPERTY = "standin.reset";

    private static ActivityHost activityHost;
    private static ChatHost chatHost;
    private static int httpPort;
    private static int httpsPort;
    private static int tunnelPort;
    private static int storagePort;
    private static int chatPort;

    private StandInServer() {
    }

    /**
     * Starts both servers and installs the routing and the trust; later calls do nothing. Returns the
     * activity server's port.
     */
    public static synchronized int start() {
        String running = System.getProperty(PORT_PROPERTY);
        if (running != null) {
            return Integer.parseInt(running);
        }
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            activityHost = new ActivityHost(new File(DIR, "data/activities.json"), new File(DIR, "pages"));
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            http.createContext("/", activityHost);
            JsonObject apps = read(new File(DIR, "data/activities.json")).getAsJsonObject("apps");
            JsonObject storageData = read(new File(DIR, "data/storage.json"));
            StorageHost storage = new StorageHost(apps, storageData.get("region").getAsString(),
                    storageData.get("host").getAsString());
            http.createContext(CosPlatform.PREFIX, new CosPlatform(apps, storageData.getAsJsonObject("pathRules"), storage));
            HttpServer storageServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            storageServer.createContext("/", storage);
            storageServer.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            storagePort = storageServer.getAddress().getPort();
            chatHost = new ChatHost(new File(DIR, "data/chat.json"), new File(DIR, "emoji"));
            HttpServer chatServer = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            chatServer.createContext("/", chatHost);
            chatServer.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            chatPort = chatServer.getAddress().getPort();
            http.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            httpPort = http.getAddress().getPort();

            KeyStore keys = keyStore();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext serverContext = SSLContext.getInstance("TLS");
            serverContext.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
            https.createContext("/", new MaterialsHost(new File(DIR, "materials")));
            https.setExecutor(Executors.newCachedThreadPool(StandInServer::daemon));
            httpsPort = https.getAddress().getPort();
            // Started from a daemon thread, so that the servers' dispatcher threads keep no JVM alive.
            Thread starter = daemon(() -> {
                http.start();
                https.start();
                storageServer.start();
                chatServer.start();
            });
            starter.start();
            starter.join();

            ServerSocket tunnel = new ServerSocket(0, 50, loopback);
            tunnelPort = tunnel.getLocalPort();
            daemon(() -> acceptTunnels(tunnel)).start();

            trust(keys.getCertificate("materials"));
            // Only clients that ask the default ProxySelector, as URLConnection does, are routed
            // here. A client that opens its own sockets, or is given its own proxy, still resolves
            // the .example names itself and never reaches these local servers.
            ProxySelector.setDefault(new Routing());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        System.getProperties().put(RESET_PROPERTY, (Runnable) () -> {
            activityHost.reset();
            chatHost.reset();
        });
        System.setProperty(HTTPS_PORT_PROPERTY, String.valueOf(httpsPort));
        System.setProperty(PORT_PROPERTY, String.valueOf(httpPort));
        return httpPort;
    }

    /** Forgets the prizes received, the redeem codes used and the chat, as at start. */
    public static void reset() {
        Object reset = System.getProperties().get(RESET_PROPERTY);
        if (reset instanceof Runnable) {
            ((Runnable) reset).run();
        }
    }

    /** The activity server's port on the loopback address (0 before start). */
    public static int httpPort() {
        return Integer.getInteger(PORT_PROPERTY, 0);
    }

    /** The materials host's port on the loopback address (0 before start). */
    public static int httpsPort() {
        return Integer.getInteger(HTTPS_PORT_PROPERTY, 0);
    }

    /** Routes the four host names here; everything else goes DIRECT. */
    private static final class Routing extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            int port;
            if ("http".equalsIgnoreCase(uri.getScheme()) && ACTIVITY_HOST.equalsIgnoreCase(host)) {
                port = httpPort;
            } else if ("http".equalsIgnoreCase(uri.getScheme()) && STORAGE_HOST.equalsIgnoreCase(host)) {
                port = storagePort;
            } else if ("http".equalsIgnoreCase(uri.getScheme()) && CHAT_HOST.equalsIgnoreCase(host)) {
                port = chatPort;
            } else if ("https".equalsIgnoreCase(uri.getScheme()) && MATERIALS_HOST.equalsIgnoreCase(host)) {
                port = tunnelPort;
            } else {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    private static JsonObject read(File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The key pair for materials.example, made once with keytool. */
    private static KeyStore keyStore() throws Exception {
        if (!KEYSTORE.isFile()) {
            KEYSTORE.getParentFile().mkdirs();
            File made = File.createTempFile("materials", ".p12", KEYSTORE.getParentFile());
            made.delete();
            String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "materials", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + MATERIALS_HOST,
                    "-ext", "SAN=dns:" + MATERIALS_HOST, "-storetype", "PKCS12", "-keystore", made.getPath(),
                    "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                    .redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
            Files.move(made.toPath(), KEYSTORE.toPath(), StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    /** Default trust (cacerts) plus the stand-in's certificate, for every HttpsURLConnection. */
    private static void trust(Certificate ours) throws Exception {
        TrustManagerFactory defaults = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        defaults.init((KeyStore) null);
        KeyStore anchors = KeyStore.getInstance("PKCS12");
        anchors.load(null, null);
        int n = 0;
        for (X509Certificate issuer : ((X509TrustManager) defaults.getTrustManagers()[0]).getAcceptedIssuers()) {
            anchors.setCertificateEntry("default-" + n++, issuer);
        }
        anchors.setCertificateEntry("standin-materials", ours);
        TrustManagerFactory combined = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        combined.init(anchors);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, combined.getTrustManagers(), null);
        // This factory is inherited only by HttpsURLConnection objects created after this call. A
        // connection made earlier, one given its own socket factory, or any other HTTPS client
        // does not trust the materials.example certificate, so its handshake fails.
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** The CONNECT tunnel: "CONNECT materials.example:443" is joined to the HTTPS server. */
    private static void acceptTunnels(ServerSocket tunnel) {
        while (true) {
            try {
                Socket client = tunnel.accept();
                daemon(() -> openTunnel(client)).start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private static void openTunnel(Socket client) {
        try (Socket c = client) {
            String head = readHead(c.getInputStream());
            OutputStream toClient = c.getOutputStream();
            if (!head.regionMatches(true, 0, "CONNECT " + MATERIALS_HOST + ":", 0, 9 + MATERIALS_HOST.length())) {
                toClient.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), httpsPort)) {
                toClient.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                toClient.flush();
                daemon(() -> pipe(c, server)).start();
                pipe(server, c);
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    /** The request head up to the empty line, read byte by byte so nothing of the TLS stream is taken. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last4 = 0;
        int b;
        while (last4 != 0x0d0a0d0a && (b = in.read()) != -1) {
            head.write(b);
            last4 = (last4 << 8) | b;
        }
        return head.toString(StandardCharsets.US_ASCII);
    }

    private static void pipe(Socket from, Socket to) {
        byte[] buffer = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // one side closed
        }
    }

    private static Thread daemon(Runnable task) {
        Thread thread = new Thread(task, "standin");
        thread.setDaemon(true);
        return thread;
    }
}
