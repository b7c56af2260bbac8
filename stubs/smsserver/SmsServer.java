// Stand-in for the SMS server that ApisClass asks, which can't be had here: a plain JDK HttpServer on this
// machine that answers from a tab-separated file of request_id, number, status lines.
//   java stubs/smsserver/SmsServer.java [port, default 8089] [file, default stubs/smsserver/requests.tsv]
// GET /report?request_id=ID  {"<status>":<count>,...,"total":<count>}, or {"failedApi":{"reason":"..."}}
// GET /delete?request_id=ID  cancels the request (its lines go): {"msgType":"success"}, or msgType "failed"
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SmsServer {

    /** The statuses of each request's numbers, by request id. */
    static final Map<String, List<String>> requests = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        for (String line : Files.readAllLines(Paths.get(args.length > 1 ? args[1] : "stubs/smsserver/requests.tsv"))) {
            String[] fields = line.split("\t");
            if (fields.length == 3) {
                requests.computeIfAbsent(fields[0], id -> new ArrayList<>()).add(fields[2]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/report", exchange -> answer(exchange, report(requestId(exchange))));
        server.createContext("/delete", exchange -> answer(exchange, delete(requestId(exchange))));
        server.start();
        System.out.println("SMS server stand-in on http://localhost:" + port + "/");
    }

    static synchronized String report(String requestId) {
        List<String> statuses = requests.get(requestId);
        if (statuses == null) {
            return "{\"failedApi\":{\"reason\":\"Invalid request id\"}}";
        }
        Map<String, Integer> counts = new TreeMap<>();
        for (String status : statuses) {
            counts.merge(status, 1, Integer::sum);
        }
        StringBuilder json = new StringBuilder("{");
        counts.forEach((status, count) -> json.append('"').append(status).append("\":").append(count).append(','));
        return json.append("\"total\":").append(statuses.size()).append('}').toString();
    }

    static synchronized String delete(String requestId) {
        return requests.remove(requestId) != null ? "{\"msgType\":\"success\"}" : "{\"msgType\":\"failed\"}";
    }

    static String requestId(HttpExchange exchange) {
        String query = exchange.getRequestURI().getRawQuery();
        return query == null || !query.startsWith("request_id=") ? ""
                : URLDecoder.decode(query.substring("request_id=".length()), StandardCharsets.UTF_8);
    }

    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
