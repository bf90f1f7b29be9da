/*
 * Stand-in for the passport server's identity endpoint (POST /sdkv2/member/identity), which can't
 * be reached here. A small working replacement, not the real server: it decodes each request and
 * records which token verified which ID number, in memory.
 *
 * Run alone, with android-all's org.json on the class path:
 * java -cp android-all.jar stubs/PassportStub.java PORT
 * In-process: PassportStub.start(0), then point SdkConfig.passportUrl at it.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PassportStub {

    /** token to verified ID number */
    private final Map<String, String> verified = new HashMap<>();

    public static HttpServer start(int port) throws IOException {
        PassportStub stub = new PassportStub();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/sdkv2/member/identity", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int status = 200;
            String body;
            try {
                body = new JSONObject(Map.of("content", stub.identify(parseForm(form)))).toString();
            } catch (IllegalArgumentException e) {
                status = 400;
                body = new JSONObject(Map.of("msg", e.getMessage())).toString();
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("passport stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Returns the content JSON; throws IllegalArgumentException for a bad request. */
    private String identify(Map<String, String> form) {
        if (form.get("appID") == null || form.get("appID").isEmpty()) {
            throw new IllegalArgumentException("缺少 appID");
        }
        JSONObject data;
        try {
            data = new JSONObject(new String(Base64.getDecoder().decode(form.getOrDefault("data", "")),
                    StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            throw new IllegalArgumentException("data 无法解码");
        }
        String name = data.optString("real_name", null), pid = data.optString("pid", null),
                token = data.optString("token", null);
        if (name == null || pid == null || token == null) {
            throw new IllegalArgumentException("data 缺少 real_name、pid 或 token");
        }
        synchronized (verified) {
            for (Map.Entry<String, String> entry : verified.entrySet()) {
                if (entry.getValue().equals(pid) && !entry.getKey().equals(token)) {
                    return new JSONObject(Map.of("result", 2, "msg", "该身份证号码已被其他帐号认证")).toString();
                }
            }
            verified.put(token, pid);
        }
        return new JSONObject(Map.of("result", 0, "msg", "认证成功")).toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
