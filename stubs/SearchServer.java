/*
 * Stand-in for the search server, which can't be had here: an HTTP server on loopback that answers
 * each search API from stubs/catalogue.json (the entries whose name, app name or query, or a link's
 * name, holds the normalized query; zero_state and query_hint answer all), serves control from the
 * catalogue and the placeholder images in stubs/images, and records the analytics events it gets.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class SearchServer implements AutoCloseable {

    public final JSONObject catalogue;
    /** The APIs called, in order, and the analytics events received. */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;

    /** Serves on the host and port of baseUrl, such as http://127.0.0.1:8765/. */
    public SearchServer(String baseUrl) throws IOException, JSONException {
        catalogue = new JSONObject(Files.readString(Path.of("stubs/catalogue.json")).replace("${server}", baseUrl));
        URI base = URI.create(baseUrl);
        mServer = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String api = exchange.getRequestURI().getPath().substring(1);
        byte[] answer;
        if (api.startsWith("images/")) {
            answer = Files.readAllBytes(Path.of("stubs/images", Path.of(api).getFileName().toString()));
        } else try {
            calls.add(api);
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer = answer(api, body).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private JSONObject answer(String api, JSONObject body) throws JSONException {
        if (api.equals("control")) {
            return catalogue.getJSONObject("control");
        }
        if (api.equals("analytics")) {
            events.add(body);
            return new JSONObject();
        }
        JSONArray entries = catalogue.optJSONArray(api);
        JSONArray results = new JSONArray();
        String query = body.optString("normalized_query");
        for (int i = 0; entries != null && i < entries.length(); i++) {
            if (api.equals("zero_state") || api.equals("query_hint") || matches(entries.getJSONObject(i), query)) {
                results.put(entries.get(i));
            }
        }
        return new JSONObject().put("results", results);
    }

    private static boolean matches(JSONObject entry, String query) throws JSONException {
        for (String key : new String[] {"name", "app_name", "query"}) {
            if (entry.optString(key).toLowerCase(Locale.ROOT).contains(query)) {
                return true;
            }
        }
        JSONArray links = entry.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            if (matches(links.getJSONObject(i), query)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }
}
