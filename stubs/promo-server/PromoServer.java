// Stand-in for the promo server: serves the files below this folder by request path over HTTPS,
// on 127.0.0.1, as promo-server.example with the certificate in promo-server.p12. The app keeps
// the server's address; its port is a proxy that tunnels each CONNECT to that server, so point
// the JVM's https.proxyHost and https.proxyPort at it, and trust promo-server.p12.
// Start it from the project's root: java stubs/promo-server/PromoServer.java [port]
package promoserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class PromoServer {

    public static final String KEY_STORE = "stubs/promo-server/promo-server.p12";
    public static final String KEY_STORE_PASSWORD = "promo-server";

    final HttpsServer https;
    final ServerSocket proxy;

    PromoServer(HttpsServer https, ServerSocket proxy) {
        this.https = https;
        this.proxy = proxy;
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    /** Holds the server's key and trusts its certificate, for the server and for its clients. */
    public static SSLContext sslContext() throws Exception {
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    public static PromoServer start(int port, Path folder) throws Exception {
        Path root = folder.toAbsolutePath().normalize();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        https.start();

        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!proxy.isClosed()) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client, https.getAddress())).start();
                } catch (IOException closed) {
                    return;
                }
            }
        }).start();
        return new PromoServer(https, proxy);
    }

    /** Reads the CONNECT request up to its blank line, then relays bytes both ways. */
    static void tunnel(Socket client, InetSocketAddress target) {
        try (Socket in = client; Socket out = new Socket(target.getAddress(), target.getPort())) {
            InputStream request = in.getInputStream();
            for (int b, last = 0; (b = request.read()) != -1 && !(b == '\n' && last == '\n'); ) {
                last = b == '\r' ? last : b;
            }
            in.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            new Thread(() -> {
                try {
                    request.transferTo(out.getOutputStream());
                    out.shutdownOutput();
                } catch (IOException closed) {
                }
            }).start();
            out.getInputStream().transferTo(in.getOutputStream());
        } catch (IOException closed) {
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get("stubs", "promo-server"));
        System.out.println("Promo server stand-in: proxy on 127.0.0.1:" + port);
    }
}
