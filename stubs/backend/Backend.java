/*
 * Serves each request by path: banner images come from files, and every other path goes through
 * route. route is synchronized, so the eight pool threads change the in-memory users, logins,
 * tokens and operation counter one request at a time. What route returns sets the reply: null
 * gives 404, a Status gives a bare code, a String gives text/plain, and any other object is
 * written as Gson JSON. A RuntimeException while routing gives 400 with the exception's text.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norsano.starperu.starperuapp.utilities.CryptoFramework;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the airline's backend and the outside services the app calls, which can't be had
 * here. It answers every host name of stubs/backend/hosts on 127.0.0.1:443 over TLS (certificate
 * backend.p12), routing by path whatever the host, and computes each answer from the request and
 * its data files in stubs/backend/data. Sign-in keeps its users in memory; the payment endpoints
 * answer in the shapes the app reads, and nothing here ever marks a payment as paid.
 *
 * Run: java -cp ... backend.Backend stubs/backend [port]
 */
public final class Backend {

    private static final String PASSWORD = "backend";

    private final Path dir;
    private final JsonObject airports;
    private final JsonObject settings;
    private final JsonArray promoCodes;
    private final JsonObject terms;
    private final JsonObject banners;
    private final JsonArray countries;
    private final Flights flights;
    private final Map<Integer, JsonObject> users = new HashMap<>();
    private final Set<Integer> loggedIn = new HashSet<>();
    private final Set<String> tokens = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private int lastUserId = 1000;
    private int operations;

    Backend(Path dir) throws IOException {
        this.dir = dir;
        airports = read("airports.json").getAsJsonObject();
        settings = read("settings.json").getAsJsonObject();
        promoCodes = read("promocodes.json").getAsJsonArray();
        terms = read("terms.json").getAsJsonObject();
        banners = read("banners.json").getAsJsonObject();
        countries = read("countries.json").getAsJsonArray();
        flights = new Flights(read("timetable.json").getAsJsonObject(), read("taxes.json").getAsJsonObject());
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(args[0]);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        Backend backend = new Backend(dir);

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve("backend.p12").toFile())) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(8));
        server.createContext("/", backend::handle);
        server.start();
        System.out.println("Backend stand-in listening on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (path.startsWith("/banners/")) {
                Path image = dir.resolve("banners").resolve(Path.of(path).getFileName().toString());
                if (!Files.isRegularFile(image)) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/png", Files.readAllBytes(image));
                }
                return;
            }
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Object answer = route(path, query, body.length == 0 ? null : new String(body, StandardCharsets.UTF_8), auth);
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"message\":\"Not found\"}".getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Status) {
                send(exchange, ((Status) answer).code, "text/plain", new byte[0]);
            } else {
                String text = answer instanceof String ? (String) answer : new Gson().toJson(answer);
                send(exchange, 200, answer instanceof String ? "text/plain" : "application/json",
                        text.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // A request the stand-in can't read (bad dates, numbers or JSON) is a bad request.
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An answer with no body, only an HTTP status. */
    private static final class Status {
        final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private synchronized Object route(String path, Map<String, String> q, String body, String auth) {
        switch (path) {
            case "/api/SPApp/GetParams":
                return settings.get("appSetting");
            case "/api/SPApp/GetOrigins":
                return origins();
            case "/api/SPApp/GetDestinations":
                return destinations(Integer.parseInt(q.get("oId")));
            case "/api/App/RegisterNewUser":
                return register(decrypt(body));
            case "/api/SPApp/ValidateLogin":
                return validateLogin(decrypt(body));
            case "/api/SPApp/PullData":
                return pullData(decrypt(body));
            case "/api/SPApp/UpdateSource":
                return updateSource(decrypt(body));
            case "/api/SPApp/ValidateToken":
                return result(loggedIn.contains(decrypt(body).get("id").getAsInt()) ? 1 : 0, "", 0);
            case "/api/SPApp/LogOut":
                return result(loggedIn.remove(decrypt(body).get("userid").getAsInt()) ? 1 : 0, "", 0);
            case "/api/obtener-popup-app":
                return banners;
            case "/get-cyber-apk":
                return auth == null ? new Status(401) : success(settings.get("codigoCyber"));
            case "/rest/v2/all":
                return countries(q.getOrDefault("fields", ""));
            case "/api/Kiu/GetAvailableFlightsPerDay":
                return flights.availability(q);
            case "/api/Kiu/V2/GetQuote":
                return flights.quote(q);
            case "/api/Kiu/CreateReservation":
                return createReservation(body);
            case "/api.security/v1/security":
                return securityToken(auth);
            case "/api.certificate/v1/query/MERCHANT_ID":
                return pinHash(auth);
            case "/api/VI/V2/SetUp":
            case "/api/VI/V2/Success":
                return paymentStep(JsonParser.parseString(body).getAsJsonObject());
            case "/api/SP/CreateCashPayment":
                return safetyPay("efectivo", decrypt(body));
            case "/api/SP/CreateOnlinePayment":
                return safetyPay("banca-en-linea", decrypt(body));
            default:
                if (path.startsWith("/SevicesDiscount/ConsultData/")) {
                    return auth == null ? new Status(401) : promoCode(path.substring(path.lastIndexOf('/') + 1));
                }
                if (path.startsWith("/get-tyc-apk/")) {
                    return auth == null ? new Status(401) : terms(path.substring(path.lastIndexOf('/') + 1));
                }
                return null;
        }
    }

    // region Origins and destinations, from the routes

    private JsonArray origins() {
        Set<String> codes = new TreeSet<>();
        for (JsonElement r : airports.getAsJsonArray("rutas")) codes.add(r.getAsJsonArray().get(0).getAsString());
        return airportsOf(codes);
    }

    private JsonArray destinations(int originId) {
        Set<String> codes = new TreeSet<>();
        for (JsonElement a : airports.getAsJsonArray("aeropuertos")) {
            if (a.getAsJsonObject().get("id").getAsInt() != originId) continue;
            String origin = a.getAsJsonObject().get("iata").getAsString();
            for (JsonElement r : airports.getAsJsonArray("rutas")) {
                if (r.getAsJsonArray().get(0).getAsString().equals(origin)) codes.add(r.getAsJsonArray().get(1).getAsString());
            }
        }
        return airportsOf(codes);
    }

    private JsonArray airportsOf(Set<String> codes) {
        JsonArray list = new JsonArray();
        for (JsonElement a : airports.getAsJsonArray("aeropuertos")) {
            if (codes.contains(a.getAsJsonObject().get("iata").getAsString())) list.add(a);
        }
        return list;
    }

    // endregion
    // region Sign-in: users kept in memory by id

    private JsonObject register(JsonObject r) {
        String mail = r.get("mail").getAsString();
        for (JsonObject u : users.values()) {
            if (u.get("Correo").getAsString().equalsIgnoreCase(mail)) return result(0, "El correo ya está registrado.", 0);
        }
        int id = ++lastUserId;
        JsonObject user = new JsonObject();
        user.addProperty("Id", id);
        user.addProperty("Nombre", r.get("name").getAsString());
        user.addProperty("Apellido", r.get("lastname").getAsString());
        user.addProperty("Correo", mail);
        user.addProperty("Telefono", r.get("phone").getAsString());
        user.addProperty("Source", r.get("source").getAsString());
        user.addProperty("Password", CryptoFramework.DecryptData(r.get("pass").getAsString()));
        users.put(id, user);
        loggedIn.add(id);
        JsonObject answer = result(1, "Usuario registrado.", id);
        answer.addProperty("result_needsUpdate", true);
        return answer;
    }

    private JsonObject validateLogin(JsonObject r) {
        String mail = r.get("mail").getAsString();
        String pass = CryptoFramework.DecryptData(r.get("pass").getAsString());
        for (JsonObject u : users.values()) {
            if (u.get("Correo").getAsString().equalsIgnoreCase(mail) && u.get("Password").getAsString().equals(pass)) {
                int id = u.get("Id").getAsInt();
                loggedIn.add(id);
                return result(1, "Bienvenido.", id);
            }
        }
        return result(0, "El correo o la contraseña no son correctos.", 0);
    }

    private JsonObject pullData(JsonObject r) {
        JsonObject user = users.get(r.get("id").getAsInt());
        if (user == null) return result(0, "Usuario no encontrado.", 0);
        JsonObject data = user.deepCopy();
        data.addProperty("Password", "");
        data.addProperty("LogueoActivo", loggedIn.contains(user.get("Id").getAsInt()));
        data.addProperty("RequiereActualizacion", false);
        return result(1, data.toString(), user.get("Id").getAsInt());
    }

    private JsonObject updateSource(JsonObject r) {
        JsonObject user = users.get(r.get("id").getAsInt());
        if (user == null) return result(0, "Usuario no encontrado.", 0);
        user.addProperty("Source", r.get("source").getAsString());
        return result(1, "Source actualizado.", user.get("Id").getAsInt());
    }

    private static JsonObject result(int code, String message, int userId) {
        JsonObject r = new JsonObject();
        r.addProperty("result", code == 1 ? "OK" : "ERROR");
        r.addProperty("result_code", code);
        r.addProperty("result_message", message);
        r.addProperty("result_needsUpdate", false);
        r.addProperty("result_userId", userId);
        return r;
    }

    // endregion
    // region Promo codes, terms, countries

    private JsonObject promoCode(String code) {
        for (JsonElement p : promoCodes) {
            if (p.getAsJsonObject().get("codigo").getAsString().equalsIgnoreCase(code)) return success(p);
        }
        JsonObject error = new JsonObject();
        error.addProperty("http_code", 404);
        error.addProperty("status", false);
        error.addProperty("response", "El código " + code + " no existe.");
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        return answer;
    }

    private JsonObject terms(String family) {
        JsonArray conditions = terms.getAsJsonArray(family);
        if (conditions == null) {
            JsonObject error = new JsonObject();
            error.addProperty("http_code", 404);
            error.addProperty("status", false);
            JsonObject answer = new JsonObject();
            answer.add("error", error);
            return answer;
        }
        JsonArray sorted = new JsonArray();
        conditions.asList().stream()
                .sorted((a, b) -> a.getAsJsonObject().get("orden").getAsInt() - b.getAsJsonObject().get("orden").getAsInt())
                .forEach(sorted::add);
        JsonObject data = new JsonObject();
        data.add("tyc_larga", sorted);
        return success(data);
    }

    private static JsonObject success(JsonElement data) {
        JsonObject success = new JsonObject();
        success.addProperty("http_code", 200);
        success.addProperty("status", true);
        success.add("data", data);
        JsonObject answer = new JsonObject();
        answer.add("success", success);
        return answer;
    }

    /** The country list with only the fields asked for (fields=name;alpha2Code;...). */
    private JsonArray countries(String fields) {
        JsonArray list = new JsonArray();
        for (JsonElement c : countries) {
            JsonObject country = new JsonObject();
            for (String field : fields.split(";")) {
                if (c.getAsJsonObject().has(field)) country.add(field, c.getAsJsonObject().get(field));
            }
            list.add(fields.isEmpty() ? c : country);
        }
        return list;
    }

    // endregion
    // region Reservations and payments

    private JsonObject createReservation(String body) {
        JsonObject answer = new JsonObject();
        JsonObject reserva;
        try {
            reserva = flights.book(decrypt(body));
        } catch (RuntimeException e) {
            reserva = null;
        }
        answer.addProperty("result_code", reserva == null ? 0 : 1);
        answer.addProperty("result_message", CryptoFramework.EncryptData(reserva == null
                ? "{\"error\":\"No se pudo generar la reserva\"}" : reserva.toString()));
        return answer;
    }

    /** The card gateway's security token, for Basic credentials only. */
    private Object securityToken(String auth) {
        // Only the Basic scheme is checked, and any credentials after it get a token. A real
        // gateway would reject wrong credentials.
        if (auth == null || !auth.startsWith("Basic ")) return new Status(401);
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.add(token);
        return token;
    }

    /** The gateway's pin hash, for a token it issued. */
    private Object pinHash(String token) {
        if (token == null || !tokens.contains(token)) return new Status(401);
        JsonObject pin = new JsonObject();
        pin.addProperty("pinHash", sha256(token).substring(0, 32));
        pin.addProperty("expireDate", LocalDateTime.now().plusHours(1).withNano(0).toString());
        return pin;
    }

    /** Vigia's card set-up and sale register: they know the booking, and mark nothing as paid. */
    private JsonObject paymentStep(JsonObject r) {
        JsonObject booking = flights.bookings.get(r.get("reserva").getAsString());
        JsonObject answer = new JsonObject();
        boolean known = booking != null && booking.getAsJsonObject("reserva").get("CodigoOrden").getAsString()
                .startsWith(r.get("orden").getAsString() + "_");
        answer.addProperty("result_code", known ? 1 : 0);
        answer.addProperty("result_message", known ? "OK" : "Reserva no encontrada");
        return answer;
    }

    /** SafetyPay: the page where the booking is paid, in cash or online. */
    private JsonObject safetyPay(String way, JsonObject r) {
        String code = r.get("reserva").getAsString();
        JsonObject answer = new JsonObject();
        if (!flights.bookings.containsKey(code)) {
            answer.addProperty("expressUrl", "");
            answer.addProperty("operationId", "");
            answer.addProperty("erroInfo", "Reserva " + code + " no encontrada");
            answer.addProperty("txSignature", "");
            return answer;
        }
        String operation = "SP" + (++operations);
        String url = "https://www.airline.example/safetypay/" + way + "?operacion=" + operation
                + "&orden=" + r.get("orden").getAsString() + "&monto=" + r.get("monto").getAsString();
        answer.addProperty("expressUrl", url);
        answer.addProperty("operationId", operation);
        answer.addProperty("erroInfo", "");
        answer.addProperty("txSignature", sha256(operation + url));
        return answer;
    }

    // endregion
    // region Helpers

    /** The app's encrypted bodies: {"data": CryptoFramework.EncryptData(json)}. */
    private static JsonObject decrypt(String body) {
        String data = JsonParser.parseString(body).getAsJsonObject().get("data").getAsString();
        return JsonParser.parseString(CryptoFramework.DecryptData(data)).getAsJsonObject();
    }

    private JsonElement read(String name) {
        try (Reader in = Files.newBufferedReader(dir.resolve("data").resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // endregion
}
