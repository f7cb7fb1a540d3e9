/*
 * Stand-in for the study's backend: a small working replacement of its server, for local runs and
 * tests. It answers the app's API calls (HTTP POST of form parameters to
 * /api/android/1.2/<methodName>, JSON envelope {errorId, message, content, data}) from what it is
 * sent and what it keeps: users (seeded from settings.json), tokens, sessions, kept requests,
 * periods of user logs, uploaded files, contact messages and questionnaire hashes. Content pages
 * come from pages/<id>.json; files under media/ (the media zip the general declaration names, its
 * images) are served as they are by GET /media/<name>. Runtime state is rewritten to
 * <data>/state.json after each request, uploads are saved under <data>/uploads/.
 *
 * Run: java stubs/backend/java/backend/Backend.java [--port 8765] [--data target/backend-data]
 *      [--content stubs/backend]
 * Tests: Backend.start(port, dataDir), received(method), settings(), kept(what).
 * kept(what) names: "users", "settings" (setSettings per token), "periods" (writeUserLogs periods
 * by user + collectData id), "contacts", "uploads", "pushRegistrations", "pushLogs",
 * "exceptions", "realTimeLogs", "questionnaires" (user, hash, finished).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
    private static final String API = "/api/android/1.2/";
    private static final String UPLOAD = "saveUserDeviceDBFile";
    private static final List<String> KEPT = List.of("users", "settings", "periods", "contacts", "uploads",
            "pushRegistrations", "pushLogs", "exceptions", "realTimeLogs", "questionnaires");

    private final HttpServer server;
    private final File dataDir;
    private final File contentDir;
    private final Map<String, Object> settings;
    private final Map<String, Object> state;
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** A failure answer: errorId, message (title) and content (the text the app shows). */
    private static class Fail extends RuntimeException {
        final int id;
        final String content;

        Fail(int id, String message, String content) {
            super(message);
            this.id = id;
            this.content = content;
        }
    }

    private interface Page {
        void serve(HttpExchange ex) throws IOException;
    }

    @SuppressWarnings("unchecked")
    private Backend(int port, File dataDir, File contentDir) throws IOException {
        this.dataDir = dataDir;
        this.contentDir = contentDir;
        dataDir.mkdirs();
        settings = (Map<String, Object>) parse(read(new File(contentDir, "settings.json")));
        File stateFile = new File(dataDir, "state.json");
        state = stateFile.exists() ? (Map<String, Object>) parse(read(stateFile)) : new LinkedHashMap<>();
        state.putIfAbsent("tokens", new LinkedHashMap<>());
        state.putIfAbsent("sessions", new LinkedHashMap<>());
        for (String what : KEPT) {
            state.putIfAbsent(what, new ArrayList<>());
        }
        for (Object seed : (List<Object>) settings.getOrDefault("users", new ArrayList<>())) {
            if (userByEmail(str(seed, "email")) == null) {
                list("users").add(new LinkedHashMap<>((Map<String, Object>) seed));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(API, ex -> handle(ex, this::api));
        server.createContext("/questionnaire", ex -> handle(ex, this::questionnaire));
        server.createContext("/pages/", ex -> handle(ex, this::contentPage));
        server.createContext("/media/", ex -> handle(ex, this::media));
        server.start();
    }

    public static Backend start(int port, File dataDir) throws IOException {
        return new Backend(port, dataDir, new File("stubs/backend"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<Map<String, String>> received(String method) {
        return new ArrayList<>(received.getOrDefault(method, new ArrayList<>()));
    }

    public Map<String, Object> settings() {
        return settings;
    }

    public synchronized List<Map<String, Object>> kept(String what) {
        return KEPT.contains(what) ? new ArrayList<>(list(what)) : new ArrayList<>();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        Backend backend = new Backend(Integer.parseInt(options.getOrDefault("--port", "8765")),
                new File(options.getOrDefault("--data", "target/backend-data")),
                new File(options.getOrDefault("--content", "stubs/backend")));
        System.out.println("[backend] listening on " + backend.base());
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex, Page page) {
        synchronized (this) {
            try {
                page.serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    send(ex, 500, "text/plain; charset=utf-8", e.toString());
                } catch (IOException ignored) {
                }
            } finally {
                ex.close();
            }
        }
    }

    private void api(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring(API.length());
        byte[] body = ex.getRequestBody().readAllBytes();
        Map<String, Object> answer;
        try {
            Object data = method.equals(UPLOAD)
                    ? upload(ex.getRequestHeaders().getFirst("Content-Type"), body)
                    : call(method, form(new String(body, StandardCharsets.UTF_8)));
            answer = map("errorId", 0, "message", "", "content", "", "data", data);
        } catch (Fail f) {
            answer = map("errorId", f.id, "message", f.getMessage(), "content", f.content, "data", map());
        } catch (RuntimeException e) {
            answer = map("errorId", 1, "message", "Request failed", "content", "The server could not read the request: " + e, "data", map());
        }
        save();
        System.out.println("[backend] " + method + " -> errorId " + answer.get("errorId"));
        send(ex, 200, "application/json; charset=utf-8", write(answer));
    }

    private void questionnaire(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String hash = form(ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery()).get("hash");
        Map<String, Object> q = hash == null ? null : find("questionnaires", "hash", hash);
        if (path.equals("/questionnaire") && q != null) {
            html(ex, 200, "Questionnaire", "<p>Thank you for taking part. Please answer the questions of this round,"
                    + " then press Finish.</p><p><a href=\"/questionnaire/finish?hash=" + hash + "\">Finish</a></p>");
        } else if (path.equals("/questionnaire/finish") && q != null) {
            q.put("finished", true);
            q.put("finishedTs", now());
            save();
            // The app compares the loaded page with finishQuestionnaireDeepLink exactly, so the
            // page after marking is the bare finish URL.
            ex.getResponseHeaders().set("Location", base() + "/questionnaire/finish");
            send(ex, 303, "text/plain; charset=utf-8", "");
        } else if (path.equals("/questionnaire/finish") && hash == null) {
            html(ex, 200, "Thank you", "<p>Thank you, your answers were received.</p>");
        } else {
            html(ex, 404, "Not found", "<p>No such questionnaire.</p>");
        }
    }

    private void contentPage(HttpExchange ex) throws IOException {
        Map<String, Object> page = page(ex.getRequestURI().getPath().substring("/pages/".length()));
        if (page == null) {
            html(ex, 404, "Not found", "<p>No such page.</p>");
        } else {
            html(ex, 200, str(page, "title"), str(page, "content"));
        }
    }

    private void media(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/media/".length());
        File file = new File(contentDir, "media/" + name);
        if (!name.matches("[\\w.-]+") || !file.isFile()) {
            html(ex, 404, "Not found", "<p>No such file.</p>");
        } else {
            send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
        }
    }

    private void html(HttpExchange ex, int status, String title, String body) throws IOException {
        send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- API methods ----

    @SuppressWarnings("unchecked")
    private Object call(String method, Map<String, String> p) {
        received.computeIfAbsent(method, k -> new ArrayList<>()).add(p);
        String token = p.get("applicationToken");
        String b = base();
        switch (method) {
            case "getHostUrl":
                return map("url", b, "color", map("hex", settings.get("colorHex")),
                        "splash_text", settings.get("splashText"), "splash_note_text", settings.get("splashNoteText"));
            case "applicationToken": {
                // the device keeps its token; a new app session starts signed out
                Map<String, Object> tokens = (Map<String, Object>) state.get("tokens");
                String deviceToken = (String) tokens.computeIfAbsent(need(p, "androidId"), d -> newId());
                sessions().remove(deviceToken);
                return map("token", deviceToken);
            }
            case "clearSession":
            case "logout":
                if (token != null) {
                    sessions().remove(token);
                }
                return map();
            case "setSettings":
                keep("settings", "applicationToken", entry(p));
                return map();
            case "validateVersion":
                return validateVersion(p.get("application_version"), token);
            case "generalDeclaration": {
                Map<String, Object> d = new LinkedHashMap<>((Map<String, Object>) settings.get("generalDeclaration"));
                d.put("server_time", now());
                d.put("media_server", b);
                d.put("webviewsArr", map("start_questionnaire", b + "/questionnaire", "articles", b + "/pages/articles",
                        "qa", b + "/pages/qa", "terms", b + "/pages/3", "how_it_works", b + "/pages/5"));
                d.put("finishQuestionnaireDeepLink", b + "/questionnaire/finish");
                return d;
            }
            case "loginUser": {
                Map<String, Object> user = userByEmail(p.containsKey("user_identifier") ? p.get("user_identifier") : p.get("email"));
                if (user == null || !Objects.equals(user.get("password"), p.get("password"))) {
                    throw new Fail(2, "Sign-in failed", "The email or password is not correct.");
                }
                return signIn(token, user);
            }
            case "addUser": {
                if (userByEmail(need(p, "email")) != null) {
                    throw new Fail(4, "Already registered", "A participant with this email is already registered.");
                }
                long id = 0;
                for (Map<String, Object> u : list("users")) {
                    id = Math.max(id, ((Number) u.get("id")).longValue());
                }
                Map<String, Object> user = new LinkedHashMap<>(p);
                user.remove("applicationToken");
                user.put("id", id + 1);
                list("users").add(user);
                return signIn(token, user);
            }
            case "editUserInformation": {
                Map<String, Object> user = sessionUser(token);
                user.putAll(p);
                user.remove("applicationToken");
                return map("user", userJson(user));
            }
            case "restorePassword":
                if (userByEmail(p.get("email")) == null) {
                    throw new Fail(5, "Unknown email", "No participant is registered with this email.");
                }
                return map();
            case "getContentPage": {
                Map<String, Object> page = page(p.get("pageId"));
                if (page == null) {
                    throw new Fail(6, "Page not found", "This page is not available.");
                }
                return map("id", page.getOrDefault("id", p.get("pageId")), "title", page.get("title"),
                        "content", page.get("content"), "url", "");
            }
            case "sendContact":
                list("contacts").add(map("user", sessionUser(token).get("email"), "message", need(p, "message"), "ts", now()));
                return map();
            case "startQuestionnaire": {
                Object email = sessionUser(token).get("email");
                Map<String, Object> q = find("questionnaires", "user", email);
                if (q == null) {
                    q = map("user", email, "hash", newId(), "finished", false);
                    list("questionnaires").add(q);
                }
                return map("hash", q.get("hash"));
            }
            case "writeUserLogs":
                return writeUserLogs(p);
            case "updateUserLastZipFileTs": {
                Map<String, Object> user = userByEmail(p.get("user_identifier"));
                if (user == null) {
                    throw signInFirst();
                }
                user.put("lastZipFileTs", Long.parseLong(need(p, "last_zip_file_ts")));
                return map();
            }
            case "registerPushNotification":
                keep("pushRegistrations", "udid", entry(p));
                return map();
            case "realTimeLogsServiceChanged":
                list("realTimeLogs").add(entry(p));
                return map();
            case "pushLog":
                list("pushLogs").add(entry(p));
                return map();
            case "reportException":
                list("exceptions").add(entry(p));
                return map();
            default:
                throw new Fail(404, "Unknown method", "The server does not know the method " + method + ".");
        }
    }

    private Map<String, Object> validateVersion(String version, String token) {
        for (Map<String, Object> sent : list("settings")) {
            if (version == null && Objects.equals(sent.get("applicationToken"), token)) {
                version = str(sent, "application_version");
            }
        }
        if (version == null) {
            throw new Fail(1, "Unknown version", "The app version was not sent.");
        }
        String versionState = compare(version, str(settings, "minVersion")) < 0 ? "not_supported"
                : compare(version, str(settings, "latestVersion")) < 0 ? "deprecated" : "valid";
        Object message = versionState.equals("valid") ? ""
                : settings.get(versionState.equals("deprecated") ? "deprecatedMessage" : "notSupportedMessage");
        return map("versionState", versionState, "appStoreUrl", settings.get("storeUrl"), "message", message);
    }

    @SuppressWarnings("unchecked")
    private Object writeUserLogs(Map<String, String> p) {
        String email = p.get("loginUserDetails[user_identifier]");
        if (userByEmail(email) == null) {
            throw signInFirst();
        }
        for (Object row : (List<Object>) parse(need(p, "data"))) {
            Map<String, Object> r = (Map<String, Object>) row;
            Map<String, Object> collectData = (Map<String, Object>) r.get("collectData");
            Object id = collectData == null ? null : collectData.get("id");
            list("periods").removeIf(e -> email.equals(e.get("user")) && Objects.equals(e.get("id"), id));
            list("periods").add(map("user", email, "id", id, "startCollectDataTs", p.get("startCollectDataTs"),
                    "endCollectDataTs", p.get("endCollectDataTs"), "collectData", collectData,
                    "applicationUsages", r.getOrDefault("applicationUsages", new ArrayList<>()),
                    "events", r.getOrDefault("events", new ArrayList<>()),
                    "locations", r.getOrDefault("locations", new ArrayList<>()), "receivedTs", now()));
        }
        return map();
    }

    /**
     * Reads the body the app's Utils.uploadZipFile writes: "--B\n", per field
     * "Content-Disposition: form-data; name=\"k\"\n\nvalue\n--B\n", the file part header, a blank
     * line, then the raw zip bytes up to the closing "\r\n--B--\r\n". As with the parts, a line
     * break before the closing boundary may be a bare "\n"; whatever follows it is not uploaded.
     */
    private Object upload(String contentType, byte[] body) throws IOException {
        String boundary = contentType != null && contentType.contains("boundary=")
                ? contentType.substring(contentType.indexOf("boundary=") + 9).trim() : "*****";
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int end = text.indexOf("\n--" + boundary + "--");
        if (end > 0 && text.charAt(end - 1) == '\r') {
            end--;
        }
        Map<String, String> p = new LinkedHashMap<>();
        received.computeIfAbsent(UPLOAD, k -> new ArrayList<>()).add(p);
        if (end < 0) {
            throw new Fail(1, "Upload failed", "The upload is not in the expected form.");
        }
        int from = end;
        for (String part : text.substring(0, end).split(Pattern.quote("--" + boundary + "\n"))) {
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (file.find()) {
                p.put("filename", file.group(1));
                from = text.indexOf("\n\n", text.indexOf(file.group())) + 2;
            } else if (name.find() && part.contains("\n\n")) {
                String value = part.substring(part.indexOf("\n\n") + 2);
                p.put(name.group(1), value.endsWith("\n") ? value.substring(0, value.length() - 1) : value);
            }
        }
        byte[] zip = Arrays.copyOfRange(body, Math.min(from, end), end);
        p.put("size", "" + zip.length);
        String user = p.get("user_identifier");
        if (user == null || user.isEmpty() || zip.length == 0) {
            throw new Fail(1, "Upload failed", "The upload has no user identifier or an empty file.");
        }
        if (userByEmail(user) == null) {
            throw signInFirst();
        }
        File dir = new File(dataDir, "uploads");
        dir.mkdirs();
        String filename = p.getOrDefault("filename", "upload.zip");
        File saved = new File(dir, (list("uploads").size() + 1) + "-" + filename.replaceAll("[^\\w.-]", "_"));
        Files.write(saved.toPath(), zip);
        list("uploads").add(map("user_identifier", user, "is_db_file", p.get("is_db_file"), "filename", filename,
                "size", zip.length, "path", saved.getPath(), "receivedTs", now()));
        return map();
    }

    // ---- users and state ----

    private Map<String, Object> signIn(String token, Map<String, Object> user) {
        if (!user.containsKey("startExperimentTs")) {
            user.put("startExperimentTs", now());
        }
        if (!user.containsKey("endExperimentTs")) {
            user.put("endExperimentTs", ((Number) user.get("startExperimentTs")).longValue()
                    + ((Number) settings.getOrDefault("studyDays", 30)).longValue() * 24 * 60 * 60);
        }
        if (token != null) {
            sessions().put(token, user.get("email"));
        }
        return map("user", userJson(user));
    }

    /** The user as the app reads it: every field the participant has but the password. */
    private static Map<String, Object> userJson(Map<String, Object> user) {
        Map<String, Object> json = new LinkedHashMap<>(user);
        json.remove("password");
        return json;
    }

    private Map<String, Object> sessionUser(String token) {
        Map<String, Object> user = token == null ? null : userByEmail(str(sessions(), token));
        if (user == null) {
            throw signInFirst();
        }
        return user;
    }

    private static Fail signInFirst() {
        return new Fail(3, "Please sign in", "Please sign in to continue.");
    }

    private Map<String, Object> userByEmail(String email) {
        for (Map<String, Object> user : list("users")) {
            if (email != null && email.equalsIgnoreCase(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> sessions() {
        return (Map<String, Object>) state.get("sessions");
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String what) {
        return (List<Map<String, Object>>) state.get(what);
    }

    private Map<String, Object> find(String what, String key, Object value) {
        for (Map<String, Object> e : list(what)) {
            if (Objects.equals(e.get(key), value)) {
                return e;
            }
        }
        return null;
    }

    /** Keeps the entry in place of an earlier one with the same value under key. */
    private void keep(String what, String key, Map<String, Object> entry) {
        list(what).removeIf(e -> Objects.equals(e.get(key), entry.get(key)));
        list(what).add(entry);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> page(String name) {
        File file = new File(contentDir, "pages/" + name + ".json");
        try {
            return name != null && name.matches("\\w+") && file.isFile() ? (Map<String, Object>) parse(read(file)) : null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void save() throws IOException {
        Files.writeString(new File(dataDir, "state.json").toPath(), write(state));
    }

    private String base() {
        return "http://localhost:" + port();
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static Map<String, Object> entry(Map<String, String> p) {
        Map<String, Object> e = new LinkedHashMap<>(p);
        e.put("receivedTs", now());
        return e;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(1, "Missing parameter", "The parameter " + key + " is missing.");
        }
        return value;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static String str(Object map, String key) {
        Object value = ((Map<?, ?>) map).get(key);
        return value == null ? null : value.toString();
    }

    private static String read(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    // ---- tiny JSON reader / writer (objects, arrays, strings, numbers, true/false/null) ----

    static Object parse(String json) {
        int[] at = {0};
        Object value = value(json, at);
        skip(json, at);
        if (at[0] != json.length()) {
            throw new IllegalArgumentException("JSON: extra text at " + at[0]);
        }
        return value;
    }

    private static void skip(String s, int[] at) {
        while (at[0] < s.length() && Character.isWhitespace(s.charAt(at[0]))) {
            at[0]++;
        }
    }

    private static Object value(String s, int[] at) {
        skip(s, at);
        char c = s.charAt(at[0]);
        if (c == '{') {
            Map<String, Object> m = new LinkedHashMap<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == '}') {
                at[0]++;
                return m;
            }
            do {
                skip(s, at);
                String key = (String) value(s, at);
                skip(s, at);
                expect(s, at, ':');
                m.put(key, value(s, at));
                skip(s, at);
            } while (s.charAt(at[0]++) == ',');
            if (s.charAt(at[0] - 1) != '}') {
                throw new IllegalArgumentException("JSON: '}' expected at " + (at[0] - 1));
            }
            return m;
        }
        if (c == '[') {
            List<Object> l = new ArrayList<>();
            at[0]++;
            skip(s, at);
            if (s.charAt(at[0]) == ']') {
                at[0]++;
                return l;
            }
            do {
                l.add(value(s, at));
                skip(s, at);
            } while (s.charAt(at[0]++) == ',');
            if (s.charAt(at[0] - 1) != ']') {
                throw new IllegalArgumentException("JSON: ']' expected at " + (at[0] - 1));
            }
            return l;
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            at[0]++;
            for (char ch; (ch = s.charAt(at[0]++)) != '"'; ) {
                if (ch == '\\') {
                    char e = s.charAt(at[0]++);
                    if (e == 'u') {
                        sb.append((char) Integer.parseInt(s.substring(at[0], at[0] + 4), 16));
                        at[0] += 4;
                    } else {
                        sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e == 'b' ? '\b' : e == 'f' ? '\f' : e);
                    }
                } else {
                    sb.append(ch);
                }
            }
            return sb.toString();
        }
        for (String word : new String[]{"true", "false", "null"}) {
            if (s.startsWith(word, at[0])) {
                at[0] += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = at[0];
        while (at[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(at[0])) >= 0) {
            at[0]++;
        }
        String n = s.substring(start, at[0]);
        if (n.isEmpty()) {
            throw new IllegalArgumentException("JSON: unexpected '" + c + "' at " + start);
        }
        return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
    }

    private static void expect(String s, int[] at, char c) {
        if (s.charAt(at[0]++) != c) {
            throw new IllegalArgumentException("JSON: '" + c + "' expected at " + (at[0] - 1));
        }
    }

    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sep);
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<?>) value) {
                sb.append(sep);
                write(o, sb);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof String) {
            sb.append('"');
            for (char c : ((String) value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(value);
        }
    }
}
