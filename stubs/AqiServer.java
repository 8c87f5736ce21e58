// Stand-in for the app's own AQI server, which does not exist here. It answers
// GET /currentInBox?seLat=..&nwLng=..&nwLat=..&seLng=.. with a JSON array of {"aqi", "latitude",
// "longitude"} for every station of stubs/stations.csv inside that box, and 400 for a missing or
// non-numeric bound. Run from the project root: java stubs/AqiServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AqiServer {

    // The port that the app's base_url_cn names.
    private static final int PORT = 8765;

    public static void main(String[] args) throws IOException {
        List<String[]> stations = new ArrayList<>();
        for (String line : Files.readAllLines(Path.of("stubs/stations.csv"))) {
            if (!line.isBlank() && !line.startsWith("#")) {
                stations.add(line.split(","));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/currentInBox", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? kv[1] : "");
            }
            double seLat, nwLng, nwLat, seLng;
            try {
                seLat = Double.parseDouble(query.get("seLat"));
                nwLng = Double.parseDouble(query.get("nwLng"));
                nwLat = Double.parseDouble(query.get("nwLat"));
                seLng = Double.parseDouble(query.get("seLng"));
            } catch (NullPointerException | NumberFormatException e) {
                reply(exchange, 400, "missing or non-numeric bound");
                return;
            }
            StringBuilder json = new StringBuilder("[");
            for (String[] s : stations) {
                double lat = Double.parseDouble(s[1]);
                double lng = Double.parseDouble(s[2]);
                if (lat >= seLat && lat <= nwLat && lng >= nwLng && lng <= seLng) {
                    json.append(json.length() > 1 ? "," : "").append("{\"aqi\":").append(s[0])
                            .append(",\"latitude\":").append(s[1]).append(",\"longitude\":").append(s[2]).append('}');
                }
            }
            reply(exchange, 200, json.append(']').toString());
        });
        server.start();
        System.out.println("AQI server stand-in on http://localhost:" + PORT + "/");
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
