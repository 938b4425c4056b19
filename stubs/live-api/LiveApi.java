// Stand-in for the live API that BuyinEngine polls (not the real service). A JDK-only HTTP server on 127.0.0.1.
// Start by hand: java stubs/live-api/LiveApi.java [port=8787] [token=dev-token]; point the engine at it with cfg api=http://127.0.0.1:8787
// Engine side: GET /live/inbox?phone&room&after, POST /live/collect/start, POST /live/engine-report (all need "Authorization: Bearer <token>").
// Feeding it: POST /stub/event?kind=chat&body=来个3号 (or kind=enter) queues a viewer event; GET /stub/state shows state, counters and reports.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveApi {
    static String state = "idle", token;
    static final List<String> events = new ArrayList<>(), reports = new ArrayList<>();
    static int polls, starts;

    public static void main(String[] a) throws Exception {
        token = a.length > 1 ? a[1] : "dev-token";
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", a.length > 0 ? Integer.parseInt(a[0]) : 8787), 0);
        s.createContext("/", LiveApi::handle);
        s.start();
        System.out.println("LISTEN " + s.getAddress().getPort());
    }

    static synchronized void handle(HttpExchange x) throws java.io.IOException {
        String path = x.getRequestURI().getPath(), body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> q = new HashMap<>();
        String raw = x.getRequestURI().getRawQuery();
        if (raw != null) for (String kv : raw.split("&")) { String[] p = kv.split("=", 2); q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : ""); }
        int code = 200; String out;
        if (path.startsWith("/live/") && !("Bearer " + token).equals(x.getRequestHeaders().getFirst("Authorization"))) { code = 401; out = "{\"error\":\"token\"}"; }
        else if (path.equals("/live/inbox")) {
            polls++;
            long after = Long.parseLong(q.getOrDefault("after", "0"));
            List<String> evs = new ArrayList<>();
            if (state.equals("live")) for (int i = (int) Math.max(after, 0); i < events.size(); i++) evs.add(events.get(i));
            out = "{\"state\":\"" + state + "\",\"cursor\":" + events.size() + ",\"events\":[" + String.join(",", evs) + "]}";
        } else if (path.equals("/live/collect/start")) { starts++; state = "live"; out = "{\"ok\":true}"; }
        else if (path.equals("/live/engine-report")) { reports.add(body); out = "{\"ok\":true}"; }
        else if (path.equals("/stub/event")) {
            events.add("{\"seq\":" + (events.size() + 1) + ",\"kind\":\"" + q.getOrDefault("kind", "chat") + "\",\"body\":\""
                + q.getOrDefault("body", "").replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
            out = "{\"seq\":" + events.size() + "}";
        } else if (path.equals("/stub/state")) {
            out = "{\"state\":\"" + state + "\",\"polls\":" + polls + ",\"starts\":" + starts + ",\"cursor\":" + events.size() + ",\"reports\":[" + String.join(",", reports) + "]}";
        } else { code = 404; out = "{}"; }
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }
}
