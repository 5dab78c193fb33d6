// Stand-in for the app's feed server, which can't be had here (see README and below).
package feedserver;

import com.lorrolin.socialnetwork.utils.AppConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A stand-in for the app's feed server, which can't be had: a small JDK HTTP server on this
 * machine answering the requests FeedHelper makes (see AppConfig for the addresses).
 * The photos are kept in the JSON file given at its start, {"photos": [{"id", "user_id", "type",
 * "pic_name", "height", "width", "user_name", "user_photo", "like_count", "like_ids"}, ...]}, newest
 * first; the photo files lie beside it as pic_name.type. It answers
 * /feed (page of AppConfig.RESULT_PER_PAGE, from 1), /delete (removes the photo from the file),
 * /report (kept in the file's "reports" list) and /pics/ (the photo files). Each request is
 * logged to stdout and kept in log. A file it can't read gives a server error (500).
 * By hand, after a build (the android-all jar brings org.json):
 * java -cp target/classes:$HOME/.m2/repository/org/robolectric/android-all/V/android-all-V.jar
 *     feedserver.FeedServer photos.json 8080
 */
public class FeedServer {
    public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final File photosFile;
    private final HttpServer http;

    interface Answer {
        String answer(Map<String, String> params) throws Exception;
    }

    public FeedServer(File photosFile, int port) throws IOException {
        this.photosFile = photosFile;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/feed", ex -> handle(ex, this::feed));
        http.createContext("/delete", ex -> handle(ex, this::delete));
        http.createContext("/report", ex -> handle(ex, this::report));
        http.createContext("/pics/", this::pic);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized String feed(Map<String, String> params) throws Exception {
        JSONArray photos = new JSONObject(read()).getJSONArray("photos");
        int page = Integer.parseInt(params.get("page"));
        JSONArray answer = new JSONArray();
        for (int i = (page - 1) * AppConfig.RESULT_PER_PAGE; i < Math.min(photos.length(), page * AppConfig.RESULT_PER_PAGE); i++)
            answer.put(photos.get(i));
        return new JSONObject().put("photos", answer).toString();
    }

    private synchronized String delete(Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject(read());
        JSONArray photos = data.getJSONArray("photos");
        int before = photos.length();
        for (int i = photos.length() - 1; i >= 0; i--)
            if (photos.getJSONObject(i).getString("id").equals(params.get("photo_id")))
                photos.remove(i);
        if (photos.length() == before)
            throw new IllegalArgumentException("no photo " + params.get("photo_id"));
        Files.write(photosFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return "{\"error\":false}";
    }

    /** Keeps the report (user_id, photo_id, reason) in the file's "reports" list. */
    private synchronized String report(Map<String, String> params) throws Exception {
        JSONObject data = new JSONObject(read());
        data.append("reports", new JSONObject(params));
        Files.write(photosFile.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return "{\"error\":false}";
    }

    private String read() throws IOException {
        return new String(Files.readAllBytes(photosFile.toPath()), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange ex, Answer answer) throws IOException {
        Map<String, String> params = new TreeMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String line = ex.getRequestURI().getPath() + " " + params;
        log.add(line);
        System.out.println(line);
        int code = 200;
        String body;
        try {
            body = answer.answer(params);
        } catch (Exception e) {
            code = 500;
            body = e.toString();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, code, body.getBytes(StandardCharsets.UTF_8));
    }

    private void pic(HttpExchange ex) throws IOException {
        File file = new File(photosFile.getAbsoluteFile().getParentFile(), new File(ex.getRequestURI().getPath()).getName());
        log.add(ex.getRequestURI().getPath());
        if (file.isFile())
            send(ex, 200, Files.readAllBytes(file.toPath()));
        else
            send(ex, 404, new byte[0]);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        FeedServer server = new FeedServer(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Feed stand-in on http://127.0.0.1:" + server.getPort() + " (AppConfig's default is port 8080)");
    }
}
