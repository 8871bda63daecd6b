/*
 * Stand-in for the remote travel API, which no machine here reaches. It answers the app's own
 * URLs for both of its host names (a JVM hosts file maps them to 127.0.0.1) over TLS on port 443,
 * with the keytool-made certificate in standin.p12. Each answer is computed from the request and
 * the places in travel-api.json; a photo URL gets a JPEG of the size that it names.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TravelApiServer {
    private static final String API = "/api/platform/1.0/";
    private static final List<String> OPERATIONS = Arrays.asList("typeahead", "location", "popular", "map",
            "travelers_choice", "wallpaper_photos");
    private static final char[] PASSWORD = "standin".toCharArray();
    private static HttpsServer server;
    private static JSONObject data;

    /** Starts the server once, from the project's folder. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/travel-api.json")), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/standin.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", TravelApiServer::handle);
        server.start();
    }

    /** Stops answering, as an unreachable server would, until the next start. */
    public static synchronized void stop() {
        server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        String path = exchange.getRequestURI().getRawPath();
        try {
            String host = "https://" + exchange.getRequestHeaders().getFirst("Host");
            if (path.startsWith("/photos/")) {
                body = jpeg(path.substring("/photos/".length()));
                exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            } else {
                body = answer(host, path, query(exchange.getRequestURI().getRawQuery())).toString()
                        .getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
        } catch (NoSuchElementException | IndexOutOfBoundsException | IllegalArgumentException | JSONException e) {
            status = 404;
            body = ("{\"error\":{\"message\":\"Not found: " + path + "\"}}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static JSONObject answer(String host, String path, Map<String, String> query) throws JSONException {
        if (!path.startsWith(API)) {
            throw new NoSuchElementException(path);
        }
        List<String> parts = new ArrayList<>(Arrays.asList(path.substring(API.length()).split("/")));
        if (!OPERATIONS.contains(parts.get(0))) {
            parts.remove(0); // the locale
        }
        JSONArray answer = new JSONArray();
        switch (parts.get(0)) {
            case "typeahead": {
                String text = URLDecoder.decode(parts.get(1), StandardCharsets.UTF_8).toLowerCase();
                for (JSONObject city : list(data, "cities")) {
                    for (JSONObject location : withPlaces(city)) {
                        if (location.getString("name").toLowerCase().contains(text)) {
                            answer.put(geo(host, location, city));
                        }
                    }
                }
                return new JSONObject().put("geos", answer);
            }
            case "location":
                if (!parts.get(2).equals("reviews")) {
                    throw new NoSuchElementException(path);
                }
                return new JSONObject().put("data", reviews(host, find(parts.get(1))[0]));
            case "popular": {
                JSONObject city = city(parts.get(1));
                for (JSONObject place : list(city, "places")) {
                    if (place.getString("kind").equals(parts.get(2))) {
                        answer.put(geo(host, place, city).put("category", place.getString("kind"))
                                .put("distance", distance(city, place)).put("photo", photo(host, place))
                                .put("reviews", reviews(host, place)));
                    }
                }
                return new JSONObject().put("data", answer);
            }
            case "map": {
                String[] point = parts.get(1).split(",");
                JSONObject center = new JSONObject().put("latitude", Double.parseDouble(point[0]))
                        .put("longitude", Double.parseDouble(point[1]));
                double within = Double.parseDouble(query.get("distance"));
                for (JSONObject city : list(data, "cities")) {
                    double distance = distance(center, city);
                    if (distance <= within) {
                        answer.put(geo(host, city, city).put("distance", distance));
                    }
                }
                return new JSONObject().put("data", answer);
            }
            case "travelers_choice": {
                List<JSONObject> cities = list(data, "cities");
                if ("true".equals(query.get("random_order"))) {
                    Collections.shuffle(cities, new Random(Long.parseLong(query.get("seed"))));
                }
                for (JSONObject city : cities) {
                    answer.put(geo(host, city, city).put("photo", photo(host, city)));
                }
                return new JSONObject().put("data", answer);
            }
            case "wallpaper_photos": {
                List<JSONObject> wallpapers = list(data, "wallpapers");
                int limit = Integer.parseInt(query.get("limit"));
                for (JSONObject wallpaper : wallpapers.subList(0, Math.min(limit, wallpapers.size()))) {
                    JSONObject[] found = find(wallpaper.getString("location_id"));
                    JSONObject location = geo(host, found[0], found[1]);
                    JSONObject images = new JSONObject();
                    for (int i = 0; i < wallpaper.getJSONArray("images").length(); i++) {
                        String image = wallpaper.getJSONArray("images").getString(i);
                        images.put(image, photoUrl(host, WALLPAPER_SIZES.get(image), wallpaper.getString("photo")));
                    }
                    answer.put(new JSONObject().put("images", images).put("location", new JSONObject()
                            .put("id", location.get("location_id")).put("name", location.get("name"))
                            .put("fullname", location.get("location_string")).put("shortname", location.get("name"))
                            .put("url", location.get("web_url"))));
                }
                return new JSONObject().put("data", answer);
            }
            default:
                throw new NoSuchElementException(path);
        }
    }

    private static final Map<String, String> WALLPAPER_SIZES = Map.of("portrait_1080", "1080x1920",
            "portrait_540", "540x960", "landscape_1080", "1920x1080", "landscape_540", "960x540",
            "square_1024", "1024x1024", "square_1280", "1280x1280");

    private static List<JSONObject> list(JSONObject parent, String name) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = parent.getJSONArray(name);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<JSONObject> withPlaces(JSONObject city) throws JSONException {
        List<JSONObject> locations = list(city, "places");
        locations.add(0, city);
        return locations;
    }

    private static JSONObject city(String id) throws JSONException {
        JSONObject[] found = find(id);
        if (found[0] != found[1]) {
            throw new NoSuchElementException(id);
        }
        return found[0];
    }

    /** The city or place with this id, and its city. */
    private static JSONObject[] find(String id) throws JSONException {
        for (JSONObject city : list(data, "cities")) {
            for (JSONObject location : withPlaces(city)) {
                if (location.getString("location_id").equals(id)) {
                    return new JSONObject[] {location, city};
                }
            }
        }
        throw new NoSuchElementException(id);
    }

    private static JSONObject geo(String host, JSONObject location, JSONObject city) throws JSONException {
        String id = location.getString("location_id");
        return new JSONObject().put("location_id", id).put("name", location.getString("name"))
                .put("latitude", location.get("latitude")).put("longitude", location.get("longitude"))
                .put("web_url", host + "/location/" + id)
                .put("subcategory_key", location == city ? "city" : location.getString("kind"))
                .put("location_string", (location == city ? "" : location.getString("name") + ", ")
                        + city.getString("name") + ", " + city.getString("country"))
                .put("address_obj", new JSONObject().put("country", city.getString("country")));
    }

    private static JSONArray reviews(String host, JSONObject place) throws JSONException {
        JSONArray reviews = new JSONArray();
        for (JSONObject review : list(place, "reviews")) {
            reviews.put(new JSONObject(review.toString()).put("url", host + "/review/" + review.getString("id")));
        }
        return reviews;
    }

    private static JSONObject photo(String host, JSONObject location) throws JSONException {
        JSONObject images = new JSONObject();
        String[][] sizes = {{"thumbnail", "50x50"}, {"small", "150x150"}, {"medium", "250x250"},
                {"large", "550x550"}, {"original", "1024x768"}};
        for (String[] size : sizes) {
            images.put(size[0], new JSONObject().put("url", photoUrl(host, size[1], location.getString("photo"))));
        }
        return new JSONObject().put("images", images);
    }

    private static String photoUrl(String host, String size, String photo) {
        return host + "/photos/" + size + "/" + photo + ".jpg";
    }

    /** Kilometres between two points, on a sphere. */
    private static double distance(JSONObject from, JSONObject to) throws JSONException {
        double lat1 = Math.toRadians(from.getDouble("latitude"));
        double lat2 = Math.toRadians(to.optDouble("latitude", from.getDouble("latitude")));
        double lon1 = from.optDouble("longitude", to.optDouble("longitude", 0));
        double dLon = Math.toRadians(to.optDouble("longitude", lon1) - lon1);
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return Math.round(2 * 6371 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
    }

    /** "1080x1920/eiffel.jpg": a JPEG of that size in a colour of that photo's own. */
    private static byte[] jpeg(String path) throws IOException {
        String[] sizeAndName = path.split("/");
        String[] size = sizeAndName[0].split("x");
        if (sizeAndName.length != 2 || !sizeAndName[1].endsWith(".jpg")) {
            throw new NoSuchElementException(path);
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(sizeAndName[1].hashCode() & 0x7f7f7f | 0x303030));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
