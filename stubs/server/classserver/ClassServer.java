// Stand-in for the class (teacher) server, not rebuilt here: HTTP serves a folder's files; the WebSocket
// prints what tablets send and sends each line of standard input to every tablet. README starts it.

package classserver;

import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassServer extends WebSocketServer {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final HttpServer http;

    public ClassServer(int httpPort, int wsPort, File folder) throws IOException {
        super(new InetSocketAddress("127.0.0.1", wsPort));
        setReuseAddr(true);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        start();
    }

    public void shutdown() throws InterruptedException {
        http.stop(0);
        stop();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("平板已连接：" + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        System.out.println("收到：" + message);
        received.add(message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("平板已断开：" + conn.getRemoteSocketAddress());
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.out.println("出错：" + ex);
    }

    @Override
    public void onStart() {
        System.out.println("班级服务器替身：WebSocket " + getPort());
    }

    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
        ClassServer server = new ClassServer(httpPort, wsPort, new File("stubs/server/www"));
        System.out.println("HTTP " + httpPort + "：stubs/server/www");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            server.broadcast(line);
        }
        server.shutdown();
    }
}
