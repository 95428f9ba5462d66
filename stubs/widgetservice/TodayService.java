// Stand-in for the today widget's web service (GET /api/v1/today with a Bearer token), which is not
// part of this project. It listens on a loopback port, computes the counts from a records file and
// refuses an unknown token with 401. JDK only, so it also runs as:
//   java stubs/widgetservice/TodayService.java <port, 0 for any free one> <records file>
package widgetservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

/**
 * The records file has one record a line, for the token that starts it:
 * "TOKEN habit required|optional done|open", "TOKEN plan done|open" or
 * "TOKEN focus MINUTES YYYY-MM-DD"; other lines are skipped. done_count counts every done habit,
 * required_count the required ones, and focus_today_minutes only today's sessions.
 */
public final class TodayService {
    public static HttpServer start(int port, Path records) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v1/today", exchange -> {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String json = auth == null || !auth.startsWith("Bearer ") ? null
                    : today(auth.substring(7), Files.readAllLines(records));
            byte[] body = (json != null ? json : "{\"error\":\"unknown token\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(json != null ? 200 : 401, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** The counts for a token as JSON, or null when no record names it. */
    static String today(String token, List<String> records) {
        int done = 0, required = 0, plansDone = 0, plansTotal = 0, focusMinutes = 0;
        boolean known = false;
        String today = LocalDate.now().toString();
        for (String record : records) {
            String[] f = record.trim().split("\\s+");
            if (f.length < 3 || !f[0].equals(token)) continue;
            known = true;
            if (f[1].equals("habit") && f.length > 3) {
                if (f[2].equals("required")) required++;
                if (f[3].equals("done")) done++;
            } else if (f[1].equals("plan")) {
                plansTotal++;
                if (f[2].equals("done")) plansDone++;
            } else if (f[1].equals("focus") && f.length > 3 && f[3].equals(today)) {
                focusMinutes += Integer.parseInt(f[2]);
            }
        }
        return known ? String.format("{\"done_count\":%d,\"required_count\":%d,\"plans_done_count\":%d,"
                + "\"plans_total_count\":%d,\"focus_today_minutes\":%d}", done, required, plansDone, plansTotal, focusMinutes) : null;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("today service: http://127.0.0.1:" + server.getAddress().getPort() + "/api/v1/today");
    }
}
