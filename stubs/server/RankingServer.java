// Stand-in for the game's online ranking server, which can't be had: a small program on the JDK's
// own HTTP server that keeps the uploaded runs in memory and answers the three requests that
// GameCanvas sends (upload, ranking, ghost). Start: java stubs/server/RankingServer.java [port]
// and point the emulator at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RankingServer {

    // One uploaded run: score is 900 minus the race time in tenths, so higher is better.
    static final class Run {
        final int id;
        final String track;
        final String name;
        final int score;
        final String recordBytes;

        Run(int id, String track, String name, int score, String recordBytes) {
            this.id = id;
            this.track = track;
            this.name = name;
            this.score = score;
            this.recordBytes = recordBytes;
        }
    }

    private final List<Run> runs = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        RankingServer ranking = new RankingServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ranking::handle);
        server.start();
        System.out.println("ranking server stand-in on 127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = decodeBody(exchange.getRequestBody());
        System.out.println("request " + (query.length() > 60 ? query.substring(0, 60) + "..." : query));
        String answer = answer(query);
        byte[] body = answer.getBytes(StandardCharsets.ISO_8859_1);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // The body is the query in modified UTF-8 without writeUTF's two length bytes.
    static String decodeBody(InputStream in) throws IOException {
        byte[] data = in.readAllBytes();
        ByteArrayOutputStream withLength = new ByteArrayOutputStream();
        withLength.write(data.length >> 8);
        withLength.write(data.length);
        withLength.write(data);
        return new DataInputStream(new java.io.ByteArrayInputStream(withLength.toByteArray())).readUTF();
    }

    synchronized String answer(String query) {
        if (query.startsWith("PMAXDATA/")) {
            // PMAXDATA/<NRAB>/<name>/<prefix>Speedway3D<TRACK>/<score>/<bytes, each followed by '|'>
            String[] fields = query.split("/", 6);
            Run run = new Run(runs.size() + 1, track(fields[3]), fields[2], Integer.parseInt(fields[4].trim()), fields[5]);
            runs.add(run);
            return "INF|0|0|" + (ranking(run.track).indexOf(run) + 1);
        }
        if (query.startsWith("GMRDATA")) {
            // GMRDATA[WEEK|LAST]/R/0/<prefix>Speedway3D<TRACK>/9/0/R
            StringBuilder answer = new StringBuilder("GMRDATA-OK|$");
            List<Run> list = ranking(track(query.split("/")[3]));
            for (int i = 0; i < list.size() && i < 9; i++) {
                Run run = list.get(i);
                answer.append(run.name).append('#').append(String.format("%03d", run.score)).append('#').append(run.id).append('$');
            }
            return answer.toString();
        }
        if (query.startsWith("GDATA|")) {
            int id = Integer.parseInt(query.substring(6).trim());
            for (Run run : runs) {
                if (run.id == id) {
                    return "INF|" + run.recordBytes;
                }
            }
        }
        return "ERROR";
    }

    private static String track(String game) {
        return game.substring(game.indexOf("Speedway3D") + "Speedway3D".length());
    }

    private List<Run> ranking(String track) {
        List<Run> list = new ArrayList<>();
        for (Run run : runs) {
            if (run.track.equals(track)) {
                list.add(run);
            }
        }
        list.sort(Comparator.comparingInt((Run run) -> -run.score));
        return list;
    }
}
