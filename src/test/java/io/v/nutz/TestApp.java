/*
 * Base class for the integration tests. Subclasses share one running server and its dao, send
 * requests through send, and read or write the database directly to arrange data and check
 * results.
 */
package io.v.nutz;

import static org.junit.Assert.assertTrue;

import io.v.nutz.util.ViResource;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.BeforeClass;
import org.nutz.boot.NbApp;
import org.nutz.dao.Dao;
import org.nutz.json.Json;
import org.nutz.lang.random.R;

/**
 * Starts the program once for all tests, on port 18080 with the database welfare_test, and sends it
 * HTTP requests; an account's password in the sign-in stand-in is its name.
 */
public abstract class TestApp {

    protected static Dao dao;

    @BeforeClass
    public static synchronized void start() {
        // dao doubles as the started flag, so a later test class skips startup; synchronized stops
        // two classes from starting the server at once.
        if (dao == null) {
            // The properties are set before startup so that the application reads them as
            // configuration.
            System.setProperty("server.port", "18080");
            // createDatabaseIfNotExist makes MariaDB create welfare_test on the first connection;
            // the launcher's schema step then builds the tables.
            System.setProperty("jdbc.url", "jdbc:mariadb://127.0.0.1:3306/welfare_test?createDatabaseIfNotExist=true");
            // execute returns false when startup fails, which fails the whole test class here.
            assertTrue(new NbApp(MainLauncher.class).execute());
            // The container is only reachable after startup, because the launcher's init stores it
            // in ViResource.
            dao = ViResource.ioc.get(Dao.class, "dao");
        }
    }

    protected static HttpResponse<String> send(String method, String path, String account, String json) throws Exception {
        // A null json sends an empty body; otherwise the string is sent as the body with the given
        // method.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:18080" + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        if (account != null) {
            // The account serves as both name and password, so staff is sent as staff:staff in
            // Base64.
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((account + ":" + account).getBytes()));
        }
        // Each call makes a new client, and its default policy follows no redirects, so tests see
        // 302 responses directly.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    protected static Object get(String path) throws Exception {
        // Sends the request without credentials and parses the body into maps, lists or plain
        // values.
        return Json.fromJson(send("GET", path, null, null).body());
    }

    protected static String id() {
        // A random unique id, so rows from earlier runs in the same database do not clash.
        return R.UU32();
    }
}
