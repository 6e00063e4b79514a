// Stand-in for Google's Directions web service and the Firebase Realtime Database's REST form, which
// no run here may reach: a small HTTP server on a free loopback port.
package standin;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.EncodedPolyline;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng answers a direct route from the
 * origin to the destination, or ZERO_RESULTS when they are the same point. GET /<path>.json
 * answers that node of the JSON tree in the database file, or null.
 */
public class StandInServer {
    private final HttpServer _server;
    private final JsonElement _database;

    public StandInServer(String databaseFile) throws IOException {
        _database = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(databaseFile)), StandardCharsets.UTF_8));
        _server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        _server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                try {
                    if (path.equals("/maps/api/directions/json")) {
                        send(exchange, 200, directions(query(exchange.getRequestURI().getRawQuery())));
                    } else if (path.endsWith(".json")) {
                        // Query parameters such as orderBy or shallow are ignored and the whole
                        // node is answered, unlike the Firebase REST API, which filters by them.
                        send(exchange, 200, String.valueOf(node(path.substring(1, path.length() - ".json".length()))));
                    } else {
                        send(exchange, 404, "null");
                    }
                } catch (RuntimeException e) {
                    send(exchange, 400, "{\"status\":\"INVALID_REQUEST\",\"error_message\":\"" + e + "\"}");
                }
            }
        });
        _server.start();
    }

    public String getUrl() {
        return "http://localhost:" + _server.getAddress().getPort();
    }

    public void stop() {
        _server.stop(0);
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            result.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return result;
    }

    private static LatLng latLng(String text) {
        String[] parts = text.split(",");
        return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
    }

    private static JsonObject location(LatLng latLng) {
        JsonObject result = new JsonObject();
        result.addProperty("lat", latLng.latitude);
        result.addProperty("lng", latLng.longitude);
        return result;
    }

    private static String directions(Map<String, String> query) {
        LatLng origin = latLng(query.get("origin"));
        LatLng destination = latLng(query.get("destination"));
        if (origin.equals(destination)) {
            return "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}";
        }

        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(new LatLng(Math.max(origin.latitude, destination.latitude), Math.max(origin.longitude, destination.longitude))));
        bounds.add("southwest", location(new LatLng(Math.min(origin.latitude, destination.latitude), Math.min(origin.longitude, destination.longitude))));

        JsonObject polyline = new JsonObject();
        // The route is a single straight segment from origin to destination, encoded as a
        // two-point polyline. Its distance is the great-circle length rather than a distance along
        // roads.
        polyline.addProperty("points", new EncodedPolyline(Arrays.asList(
                new com.google.maps.model.LatLng(origin.latitude, origin.longitude),
                new com.google.maps.model.LatLng(destination.latitude, destination.longitude))).getEncodedPath());

        long meters = Math.round(SphericalUtil.computeDistanceBetween(origin, destination));
        JsonObject distance = new JsonObject();
        distance.addProperty("value", meters);
        distance.addProperty("text", String.format(Locale.US, "%.1f km", meters / 1000f));
        // Each leg carries only a distance and its two end points; the Directions service also
        // gives a duration and the steps along the way.
        JsonObject leg = new JsonObject();
        leg.add("distance", distance);
        leg.add("start_location", location(origin));
        leg.add("end_location", location(destination));

        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("overview_polyline", polyline);
        route.add("legs", new JsonArray());
        route.getAsJsonArray("legs").add(leg);

        JsonObject result = new JsonObject();
        result.addProperty("status", "OK");
        result.add("routes", new JsonArray());
        result.getAsJsonArray("routes").add(route);
        return result.toString();
    }

    private JsonElement node(String path) {
        JsonElement node = _database;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(key) : null;
            }
        }
        return node;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
