package yo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * that answers the app's requests ("?request=...") from the data files in stubs/data.
 * Start: java stubs/yo/stub/YoServerStub.java [port] [data folder]
 */
public class YoServerStub {
    private final HttpServer server;
    private final File dataDir;
    /** How old the current weather is when it is asked for. */
    public static final long OBSERVATION_AGE_MS = 10 * 60 * 1000L;
    /** How far from the asked point the stations of station_list may be. */
    public static final double STATION_RADIUS_KM = 50;

    public YoServerStub(int port, File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The server URL to give the app. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq == -1 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq == -1 ? null : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String body;
        int status = 200;
        try {
            body = answer(String.valueOf(query.get("request")), query);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"error\": \"" + e.getMessage() + "\"}";
        } catch (IOException e) {
            status = 500;
            body = "{\"error\": \"" + e.getMessage() + "\"}";
        }
        if (body == null) {
            status = 404;
            body = "{\"error\": \"unknown request\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, or null for a request it doesn't know. */
    private String answer(String request, Map<String, String> query) throws IOException {
        switch (request) {
            case "showcase":
                return readData("showcase.json");
            case "current":
                return current(query);
            case "station_list":
                return stationList(query);
            default:
                return null;
        }
    }

    /**
     * The current weather of a location from a provider, or of a station when one is named (from
     * whichever provider reports it), from current.json; observed OBSERVATION_AGE_MS before the request.
     */
    private String current(Map<String, String> query) throws IOException {
        String station = query.get("station");
        String key = station != null ? station + "/" : query.get("location") + "/" + query.get("provider");
        String keyPattern = Pattern.quote(key) + (station != null ? "[^\"]*" : "");
        Matcher m = Pattern.compile("\"" + keyPattern + "\":\\s*\\{([^}]*)\\}").matcher(readData("current.json"));
        if (!m.find()) {
            throw new IllegalArgumentException("no current weather for " + key);
        }
        String time = Instant.ofEpochMilli(System.currentTimeMillis() - OBSERVATION_AGE_MS).truncatedTo(ChronoUnit.SECONDS).toString();
        return "{\"weather\": {" + m.group(1) + ", \"updateTime\": \"" + time + "\"}}";
    }

    /**
     * The stations of stations.json within STATION_RADIUS_KM of the point lat/lon, nearest first;
     * a single station comes as an object, not in an array.
     */
    private String stationList(Map<String, String> query) throws IOException {
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        TreeMap<Double, String> near = new TreeMap<>();
        Matcher m = Pattern.compile("\\{[^{}]*\"latitude\": \"([-.\\d]+)\", \"longitude\": \"([-.\\d]+)\"[^{}]*\\}").matcher(readData("stations.json"));
        while (m.find()) {
            double dy = (Double.parseDouble(m.group(1)) - lat) * 111.2;
            double dx = (Double.parseDouble(m.group(2)) - lon) * 111.2 * Math.cos(Math.toRadians(lat));
            double km = Math.sqrt(dx * dx + dy * dy);
            if (km < STATION_RADIUS_KM) {
                near.put(km, m.group());
            }
        }
        String list = String.join(", ", near.values());
        return "{\"station\": " + (near.size() == 1 ? list : "[" + list + "]") + "}";
    }

    private String readData(String name) throws IOException {
        return new String(java.nio.file.Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        YoServerStub stub = new YoServerStub(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        stub.start();
        System.out.println("YoServerStub at " + stub.getUrl());
    }
}
