// Stand-in for the phone app's key API, which can't be had here. It answers the two key requests
// of cn.gallelia.android.tv.api.ApiService with the key stored for the key_id in a properties file
// (key_id=key lines), as a JSON string, which FastJsonConverterFactory reads as a String; an
// unknown key_id gets 404.
// Run: mvn -q compile exec:java@key-server -Dexec.args="PORT KEYFILE"
package standin;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class KeyServer {

    public static void main(String[] args) throws IOException {
        Properties keys = new Properties();
        try (Reader reader = new FileReader(args[1], StandardCharsets.UTF_8)) {
            keys.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/av/key", exchange -> answer(exchange, keys));
        server.createContext("/v3/av_key", exchange -> answer(exchange, keys));
        server.start();
        System.out.println("key server on port " + args[0]);
    }

    private static void answer(HttpExchange exchange, Properties keys) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String key = keys.getProperty(String.valueOf(query.get("key_id")));
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (key == null ? " -> 404" : " -> 200"));
        byte[] body = (key == null ? "{\"message\":\"no key\"}" : JSON.toJSONString(key))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(key == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
