// Stand-in for the phone app, which can't be had here: it connects to the TV's WebSocket server,
// sends each line typed as a text frame and prints each frame it receives. It stops when its input
// ends.
// Run: mvn -q compile exec:java@phone -Dexec.args="HOST"
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class Phone {

    public static void main(String[] args) throws Exception {
        OkHttpClient client = new OkHttpClient();
        WebSocket socket = client.newWebSocket(new Request.Builder().url("ws://" + args[0] + ":3000/").build(),
                new WebSocketListener() {
                    @Override
                    public void onOpen(WebSocket webSocket, Response response) {
                        System.out.println("connected");
                    }

                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        System.out.println("< " + text);
                    }

                    @Override
                    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                        System.out.println("failed: " + t);
                    }
                });
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!line.isEmpty()) {
                socket.send(line);
            }
        }
        socket.close(1000, "bye");
        System.exit(0);
    }
}
