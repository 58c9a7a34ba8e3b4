/*
 * Stand-in for the recipe backend and its web site, which can't be had here. It serves, on the
 * JDK's own HTTP server, every answer from stubs/backend-data.json and the request: the config
 * with its categories, a category's recipes with the promo entries, search, recipes by id, the
 * deep-link pages with their rdtrecipe meta tags, the shopping categories of ingredients, and
 * stubs/placeholder.jpg, one solid colour, for each image URL that the data names.
 * It listens on 127.0.0.1, port 80 (http) and 443 (https, with the default SSLContext, so with
 * the key in javax.net.ssl.keyStore); stubs/hosts points the app's host names here.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public class RecipeBackend implements HttpHandler {

    private static RecipeBackend running;

    private final JsonObject data;

    RecipeBackend(JsonObject data) {
        this.data = data;
    }

    /**
     * Starts the stand-in once per JVM, from the data file in stubs/.
     */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream("stubs/backend-data.json"), "UTF-8")) {
            running = new RecipeBackend(new JsonParser().parse(reader).getAsJsonObject());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", running);
            server.start();
        }
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String method = exchange.getRequestMethod();
        JsonArray recipes = data.getAsJsonArray("recipes");
        if (path.equals("/config")) {
            send(exchange, 200, "application/json", data.get("config").toString());
        } else if (path.startsWith("/category/")) {
            String category = path.substring("/category/".length());
            JsonArray list = new JsonArray();
            for (JsonElement recipe : recipes) {
                if (category.equals(text(recipe, "category"))) {
                    list.add(recipe);
                }
            }
            for (JsonElement promo : data.getAsJsonArray("promos")) {
                list.add(promo);
            }
            sendRecipes(exchange, list);
        } else if (path.equals("/search")) {
            String q = first(query, "q").toLowerCase(Locale.GERMAN);
            JsonArray list = new JsonArray();
            for (JsonElement recipe : recipes) {
                if (text(recipe, "name").toLowerCase(Locale.GERMAN).contains(q)
                        || text(recipe, "ingredients").toLowerCase(Locale.GERMAN).contains(q)) {
                    list.add(recipe);
                }
            }
            sendRecipes(exchange, list);
        } else if (path.equals("/get_recipes") || path.equals("/get_recipes_web_hook")) {
            JsonArray list = new JsonArray();
            for (String id : all(query, "ids[]")) {
                for (JsonElement recipe : recipes) {
                    if (id.equals(text(recipe, "recipe_id"))) {
                        list.add(recipe);
                    }
                }
            }
            sendRecipes(exchange, list);
        } else if (path.equals("/ingredient_categories") && method.equals("POST")) {
            JsonArray mappings = new JsonArray();
            for (String line : read(exchange.getRequestBody()).split("\n")) {
                String category = categoryOf(line);
                if (category != null) {
                    JsonObject mapping = new JsonObject();
                    mapping.addProperty("ingredient", line);
                    mapping.addProperty("category", category);
                    mappings.add(mapping);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("mappings", mappings);
            send(exchange, 200, "application/json", answer.toString());
        } else if (method.equals("GET") && namesImage(path)) {
            send(exchange, 200, "image/jpeg", Files.readAllBytes(Paths.get("stubs/placeholder.jpg")));
        } else {
            for (JsonElement recipe : recipes) {
                if (path.equals(text(recipe, "path"))) {
                    send(exchange, 200, "text/html", "<html><head><title>" + text(recipe, "name") + "</title>"
                            + "<meta property=\"rdtrecipe:id\" content=\"" + text(recipe, "recipe_id") + "\">"
                            + "<meta property=\"rdtrecipe:name\" content=\"" + text(recipe, "name") + "\">"
                            + "</head><body><h1>" + text(recipe, "name") + "</h1></body></html>");
                    return;
                }
            }
            send(exchange, 404, "text/plain", "Nicht gefunden: " + path);
        }
    }

    /**
     * Whether a category, promo or recipe in the data has an image_url with this path.
     */
    private boolean namesImage(String path) {
        JsonArray entries = new JsonArray();
        entries.addAll(data.getAsJsonObject("config").getAsJsonArray("categories"));
        entries.addAll(data.getAsJsonArray("promos"));
        entries.addAll(data.getAsJsonArray("recipes"));
        for (JsonElement entry : entries) {
            String url = text(entry, "image_url");
            if (!url.isEmpty() && path.equals(URI.create(url).getPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The category of the first keyword the line contains, ignoring case; null when none does.
     */
    private String categoryOf(String line) {
        String lower = line.toLowerCase(Locale.GERMAN);
        for (Map.Entry<String, JsonElement> keyword : data.getAsJsonObject("ingredient_categories").entrySet()) {
            if (!line.trim().isEmpty() && lower.contains(keyword.getKey().toLowerCase(Locale.GERMAN))) {
                return keyword.getValue().getAsString();
            }
        }
        return null;
    }

    private static String text(JsonElement recipe, String key) {
        JsonElement value = recipe.getAsJsonObject().get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static List<String> all(String query, String name) throws IOException {
        List<String> values = new ArrayList<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                    values.add(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static String first(String query, String name) throws IOException {
        List<String> values = all(query, name);
        return values.isEmpty() ? "" : values.get(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void sendRecipes(HttpExchange exchange, JsonArray recipes) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("recipes", recipes);
        send(exchange, 200, "application/json", answer.toString());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type + "; charset=utf-8", body.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
