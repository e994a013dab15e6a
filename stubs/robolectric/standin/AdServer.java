// Stand-in for the ad server (config, self-ad data, images, wall templates, event log); the real
// server is not reachable from this machine, so tests run this tiny local HTTPS server instead.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Serves the files under stubs/data:
 * GET /v1/cfg/1/{versionCode}/{appKey} -> config.json,
 * GET /v1/get/{versionCode}/1/opt/{appKey} -> opt.json,
 * GET /res/1/{file} -> res/{file},
 * GET /template/wall.zip -> zip built from template/ (entries at the root),
 * POST /log -> body kept, answers 200 {}.
 * Anything else is 404.
 */
public class AdServer {

    /** Must match the port in the manifest's AD_SERVER setting (adserver.test:18765). */
    public static final int PORT = 18765;

    private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static final List<String> logPosts = Collections.synchronizedList(new ArrayList<>());

    private static HttpsServer server;
    private static ExecutorService pool;

    private static File dataDir() {
        return new File(System.getProperty("stubs.dir", "stubs"), "data");
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            SSLContext tls = tls();
            HttpsServer s = HttpsServer.create(
                    new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            // Unlike a certificate installed on a phone, this replaces the default trust for every
            // HttpsURLConnection in the JVM. Only this certificate is trusted, so HTTPS to any
            // other host fails.
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
            s.createContext("/", AdServer::handle);
            pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "adserver");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.start();
            server = s;
        } catch (IOException e) {
            throw new RuntimeException("ad server stand-in could not bind port " + PORT, e);
        }
    }

    /**
     * The stand-in's own certificate for adserver.test and log.adserver.test, made once by the JDK's
     * keytool into target/. The game's connections trust it, as a test phone trusts a certificate
     * installed on it.
     */
    private static SSLContext tls() {
        try {
            File store = new File("target", "adserver.p12");
            if (!store.isFile()) {
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-alias", "adserver", "-keyalg", "RSA", "-validity", "3650",
                        "-dname", "CN=adserver.test", "-ext", "SAN=dns:adserver.test,dns:log.adserver.test",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "adserver").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + store);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "adserver".toCharArray());
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, "adserver".toCharArray());
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            return tls;
        } catch (Exception e) {
            throw new RuntimeException("ad server stand-in has no certificate", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    /** Paths served, in order. */
    public static List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Bodies of the POSTs to /log, in order. */
    public static List<String> getLogPosts() {
        synchronized (logPosts) {
            return new ArrayList<>(logPosts);
        }
    }

    public static void clear() {
        requests.clear();
        logPosts.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String[] parts = path.split("/");
            File data = dataDir();

            if ("POST".equals(method) && "/log".equals(path)) {
                byte[] body = readAll(ex.getRequestBody());
                logPosts.add(new String(body, StandardCharsets.UTF_8));
                requests.add(path);
                send(ex, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!"GET".equals(method)) {
                notFound(ex);
                return;
            }
            // parts[0] is "" because the path starts with "/".
            if (parts.length == 6 && parts[1].equals("v1") && parts[2].equals("cfg") && parts[3].equals("1")) {
                serveFile(ex, path, new File(data, "config.json"));
            } else if (parts.length == 7 && parts[1].equals("v1") && parts[2].equals("get")
                    && parts[4].equals("1") && parts[5].equals("opt")) {
                serveFile(ex, path, new File(data, "opt.json"));
            } else if (parts.length == 4 && parts[1].equals("res") && parts[2].equals("1")
                    && isPlainName(parts[3])) {
                serveFile(ex, path, new File(new File(data, "res"), parts[3]));
            } else if ("/template/wall.zip".equals(path)) {
                byte[] zip = buildZip(new File(data, "template"));
                if (zip == null) {
                    notFound(ex);
                } else {
                    requests.add(path);
                    send(ex, 200, "application/zip", zip);
                }
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    private static boolean isPlainName(String name) {
        return !name.isEmpty() && !name.equals(".") && !name.equals("..") && !name.contains("\\");
    }

    private static void serveFile(HttpExchange ex, String path, File f) throws IOException {
        if (!f.isFile()) {
            notFound(ex);
            return;
        }
        requests.add(path);
        send(ex, 200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip")) return "application/zip";
        if (name.endsWith(".htm") || name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private static byte[] buildZip(File dir) throws IOException {
        File[] files = dir.listFiles(File::isFile);
        if (files == null || files.length == 0) {
            return null;
        }
        Arrays.sort(files);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File f : files) {
                zip.putNextEntry(new ZipEntry(f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            return i.readAllBytes();
        }
    }
}
