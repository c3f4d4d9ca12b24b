package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the management server, which is not rebuilt: an HTTPS server on 127.0.0.1 that
 * answers each API the app's SynerenApiClient calls (paths as app.core.ApiUrls builds them), keeps
 * every request the app sent, and hands out the commands that its caller queued. Its key store is
 * the one the build makes (target/test-server.p12), which the test JVM trusts.
 */
public final class ManagementServer {

    /** One request as the app sent it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.headers = headers;
            this.body = body;
        }

        /** The body as JSON, or an empty object when there was none. */
        public JSONObject json() {
            try {
                return body.isEmpty() ? new JSONObject() : new JSONObject(body);
            } catch (JSONException e) {
                throw new IllegalStateException("not JSON: " + body, e);
            }
        }
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private final HttpsServer server;
    private final List<Request> requests = new ArrayList<>();
    private final Deque<JSONObject> commands = new ArrayDeque<>();
    private final Map<String, Deque<Answer>> answers = new HashMap<>();
    private JSONObject initialProfile = new JSONObject();
    private int integrityIds;
    /** The nonce handed out with each integrity id. */
    private final Map<Integer, String> integrityNonces = new HashMap<>();
    private String workSmart;
    /** When each usage request arrived; its request_id is its position, from 1. */
    private final List<Date> usageRequests = new ArrayList<>();
    private String lastSetupToken;

    private ManagementServer(HttpsServer server) {
        this.server = server;
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static ManagementServer start() throws Exception {
        return start(0);
    }

    /** Starts the server on the given port of 127.0.0.1 (0: a free one). */
    public static ManagementServer start(int port) throws Exception {
        String store = System.getProperty("javax.net.ssl.trustStore", "target/test-server.p12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "stand-in").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(
                new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ManagementServer standIn = new ManagementServer(https);
        https.createContext("/", standIn::handle);
        https.start();
        return standIn;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL that the app's "server" setting takes. */
    public String baseUrl() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Queues a command for the next Ready request; returns its CommandId. */
    public synchronized String queueCommand(String requestType, String params) {
        return queueCommand(requestType, params, new Date(), 3600);
    }

    /**
     * Queues a command whose Command field differs from its RequestType (a profile install names
     * its kind there, e.g. InstallProfile / InstallAndroidServiceProfile); returns its CommandId.
     */
    public synchronized String queueCommand(String requestType, String command, String params) {
        String id = queueCommand(requestType, params);
        try {
            commands.peekLast().put("Command", command);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return id;
    }

    /** Queues a command created at the given time that lives lifeTime seconds. */
    public synchronized String queueCommand(String requestType, String params, Date createdAt, long lifeTime) {
        String id = UUID.randomUUID().toString();
        JSONObject command = new JSONObject();
        try {
            command.put("RequestType", requestType);
            command.put("Params", params == null ? "" : params);
            command.put("CommandId", id);
            command.put("Command", requestType);
            command.put("CreatedAt", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z", Locale.US).format(createdAt));
            command.put("LifeTime", String.valueOf(lifeTime));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        commands.add(command);
        return id;
    }

    /** The next request to path gets this answer instead of the usual one. */
    public synchronized void answerNext(String path, int status, String body) {
        answers.computeIfAbsent(path, p -> new ArrayDeque<>()).add(new Answer(status, body == null ? "" : body));
    }

    /** The profile that the initial_profile API answers with. */
    public synchronized void setInitialProfile(JSONObject profile) {
        initialProfile = profile;
    }

    /** The work-smart settings that the work_smarts API answers with; null answers 204. */
    public synchronized void setWorkSmart(String json) {
        workSmart = json;
    }

    /**
     * Answers the last usage request the app sent, as the server does once an administrator
     * decided on it: queues a NotifyWorkSmartUsageRequestStatus command with that request's id and
     * time, the given status and the period granted (ISO 8601). Returns the command's CommandId.
     */
    public synchronized String answerUsageRequest(String status, String reason, String startAt, String endAt) {
        if (usageRequests.isEmpty()) {
            throw new IllegalStateException("no usage request received");
        }
        int id = usageRequests.size();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject params = new JSONObject();
        try {
            params.put("request_id", id);
            params.put("request_at", iso.format(usageRequests.get(id - 1)));
            params.put("reason", reason);
            params.put("status", status);
            params.put("start_at", startAt);
            params.put("end_at", endAt);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return queueCommand("NotifyWorkSmartUsageRequestStatus", params.toString());
    }

    public synchronized List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** The requests sent to a path, in order. */
    public synchronized List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                out.add(request);
            }
        }
        return out;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> headers = new HashMap<>();
        exchange.getRequestHeaders().forEach((name, values) -> headers.put(name.toUpperCase(Locale.US), values.get(0)));
        String body = read(exchange.getRequestBody());
        Answer answer;
        synchronized (this) {
            Request request = new Request(exchange.getRequestMethod(), path, headers, body);
            requests.add(request);
            Deque<Answer> queued = answers.get(path);
            answer = queued != null && !queued.isEmpty() ? queued.poll() : answer(request);
        }
        byte[] out = answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        }
        exchange.close();
    }

    private Answer answer(Request request) {
        try {
            String path = request.path;
            if (path.equals("/ready")) {
                JSONObject next = commands.poll();
                return new Answer(200, next == null ? "" : next.toString());
            }
            if (path.equals("/initial_profile")) {
                return ok(initialProfile);
            }
            if (path.equals("/register_v2")) {
                return ok(new JSONObject().put("syneren_key", token()));
            }
            if (path.equals("/register")) {
                return ok(new JSONObject().put("SynerenKey", token()));
            }
            if (path.equals("/auth_token")) {
                return ok(new JSONObject().put("authentication_token", token()));
            }
            if (path.equals("/ae_devices")) {
                // The server confirms the managed account through the DeviceManaged command.
                lastSetupToken = token();
                JSONObject params = new JSONObject()
                        .put("management_type", request.json().optString("management_type"))
                        .put("ae_device_setup_token", lastSetupToken);
                queueCommand("DeviceManaged", params.toString());
                return ok(new JSONObject().put("ae_device_setup_token", lastSetupToken));
            }
            if (path.equals("/integrities") && request.method.equals("POST")) {
                // The app reads integrity_id as a number (optInt).
                String nonce = token();
                integrityNonces.put(++integrityIds, nonce);
                return ok(new JSONObject().put("nonce", nonce).put("integrity_id", integrityIds));
            }
            if (path.startsWith("/integrities/")) {
                // The token passes when it was made for the nonce of this integrity id; a missing
                // or unreadable token does not.
                String nonce = integrityNonces.get(Integer.valueOf(path.substring("/integrities/".length())));
                String token = request.json().optString("result_jwe");
                boolean pass = false;
                try {
                    JSONObject details = new JSONObject(new String(java.util.Base64.getUrlDecoder().decode(token),
                            StandardCharsets.UTF_8)).getJSONObject("requestDetails");
                    pass = details.getString("nonce").equals(nonce);
                } catch (IllegalArgumentException | JSONException e) {
                    pass = false;
                }
                return ok(new JSONObject().put("result_attestation", pass));
            }
            if (path.equals("/firebase_token")) {
                return ok(new JSONObject().put("firebase_token", token()));
            }
            if (path.equals("/work_smarts")) {
                return workSmart == null ? new Answer(204, "") : new Answer(200, workSmart);
            }
            if (path.equals("/usage_requests")) {
                usageRequests.add(new Date());
                return new Answer(200, "");
            }
            return new Answer(200, "");
        } catch (JSONException e) {
            return new Answer(500, "{\"message\":\"" + e.getMessage() + "\"}");
        }
    }

    private static Answer ok(JSONObject body) {
        return new Answer(200, body.toString());
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
