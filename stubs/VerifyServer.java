// Stand-in for the item-verification web service, which cannot be had: it answers the game's
// GET /cgi/cooperation/Javasend.asp?Area=..&Gamegroup=..&Account=..&Mobile=..&ProductStr=..
// with a bare number: 0 delivered, 1 zone, server or account unknown, 2 product missing or unknown.
// Run from the project root after a build: java -cp target/classes stubs/VerifyServer.java PORT ACCOUNTS
// ACCOUNTS lists "zone server account" lines; deliveries are appended to ACCOUNTS.delivered.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Listens on the loopback address only and answers 1 unless the Area, Gamegroup and Account
 * values, joined by single spaces, match a line of the accounts file (its blank and '#' lines are
 * skipped, and runs of whitespace within a line count as one space). Otherwise it answers 2 unless
 * ProductStr is a first-column code of ProductTable.productTable; otherwise it appends the account
 * and product to the delivered file and answers 0.
 */
public class VerifyServer {
    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String accountsFile = args[1];
        Set<String> accounts = new HashSet<>();
        for (String line : Files.readAllLines(Paths.get(accountsFile), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                accounts.add(String.join(" ", line.trim().split("\\s+")));
            }
        }
        // The product codes are the game's own table.
        Field table = Class.forName("ProductTable").getDeclaredField("productTable");
        table.setAccessible(true);
        Set<String> products = new HashSet<>();
        for (String[] row : (String[][]) table.get(null)) {
            products.add(row[0]);
        }

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cgi/cooperation/Javasend.asp", exchange -> {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String account = query.get("Area") + " " + query.get("Gamegroup") + " " + query.get("Account");
            String answer;
            if (!accounts.contains(account)) {
                answer = "1";
            } else if (!products.contains(query.get("ProductStr"))) {
                answer = "2";
            } else {
                try (Writer out = new FileWriter(accountsFile + ".delivered", StandardCharsets.UTF_8, true)) {
                    out.write(account + " " + query.get("ProductStr") + "\n");
                }
                answer = "0";
            }
            reply(exchange, answer);
        });
        server.start();
        System.out.println("verification stand-in on port " + port);
    }

    static Map<String, String> parse(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return query;
    }

    static void reply(HttpExchange exchange, String answer) throws IOException {
        byte[] body = answer.getBytes(StandardCharsets.US_ASCII);
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
