package jpushstub;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 替身（stand-in，非真正的 JPush 服务）：在本机扮演 POST /v3/push，校验认证与载荷，
 * 按别名打印投递内容，并保留载荷供测试读取。用法: JPushStub 端口 appKey masterSecret
 */
public class JPushStub {

    public final List<JsonObject> received = new CopyOnWriteArrayList<>();

    private final HttpServer server;

    private final AtomicLong msgId = new AtomicLong(System.currentTimeMillis());

    public JPushStub(int port, String appKey, String masterSecret) throws IOException {
        String auth = "Basic " + Base64.getEncoder()
                .encodeToString((appKey + ":" + masterSecret).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/v3/push", exchange -> {
            if (!auth.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                reply(exchange, 401, "{\"error\":{\"code\":1004,\"message\":\"Authen failed\"}}");
                return;
            }
            JsonObject body;
            JsonArray aliases;
            String kind;
            String text;
            try {
                body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
                // Only an alias list is accepted as the audience here, and any other audience gets
                // a 400. The JPush push API also accepts the string "all", tag audiences and
                // registration_id audiences.
                aliases = body.getAsJsonObject("audience").getAsJsonArray("alias");
                kind = body.has("notification") ? "notification" : "message";
                text = body.getAsJsonObject(kind).get("notification".equals(kind) ? "alert" : "msg_content")
                        .getAsString();
                if (!body.has("platform") || aliases.size() == 0)
                    throw new IllegalArgumentException();
            } catch (RuntimeException e) {
                reply(exchange, 400, "{\"error\":{\"code\":1003,\"message\":\"Invalid payload\"}}");
                return;
            }
            received.add(body);
            for (JsonElement alias : aliases)
                System.out.println(body.get("platform") + " " + alias.getAsString() + " " + kind + ": " + text);
            reply(exchange, 200, "{\"sendno\":\"0\",\"msg_id\":\"" + msgId.incrementAndGet() + "\"}");
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        JPushStub stub = new JPushStub(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("listening on " + stub.port());
    }
}
