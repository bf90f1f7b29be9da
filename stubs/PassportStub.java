/*
 * Stand-in for the passport server's identity endpoint (POST /sdkv2/member/identity), which can't
 * be reached here. A small working replacement, not the real server: it decodes each request and
 * records which token verified which ID number, in memory.
 *
 * Run alone: java stubs/PassportStub.java PORT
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PassportStub {
    private static final String STRING = "\"((?:[^\"\\\\]|\\\\.)*)\"";
    private static final Pattern MEMBER = Pattern.compile("\\s*" + STRING + "\\s*:\\s*" + STRING + "\\s*(,|$)");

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
                body = "{\"content\":" + quote(stub.identify(parseForm(form))) + "}";
            } catch (IllegalArgumentException e) {
                status = 400;
                body = "{\"msg\":" + quote(e.getMessage()) + "}";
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
        Map<String, String> data;
        try {
            data = parseObject(new String(Base64.getDecoder().decode(form.getOrDefault("data", "")),
                    StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("data 无法解码");
        }
        String name = data.get("real_name"), pid = data.get("pid"), token = data.get("token");
        if (name == null || pid == null || token == null) {
            throw new IllegalArgumentException("data 缺少 real_name、pid 或 token");
        }
        synchronized (verified) {
            for (Map.Entry<String, String> entry : verified.entrySet()) {
                if (entry.getValue().equals(pid) && !entry.getKey().equals(token)) {
                    return "{\"result\":2,\"msg\":" + quote("该身份证号码已被其他帐号认证") + "}";
                }
            }
            verified.put(token, pid);
        }
        return "{\"result\":0,\"msg\":" + quote("认证成功") + "}";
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

    /** A flat JSON object whose members are all strings; anything else is refused. */
    private static Map<String, String> parseObject(String json) {
        String inner = json.trim();
        if (!inner.startsWith("{") || !inner.endsWith("}")) {
            throw new IllegalArgumentException("not a JSON object");
        }
        inner = inner.substring(1, inner.length() - 1).trim();
        Map<String, String> members = new HashMap<>();
        Matcher matcher = MEMBER.matcher(inner);
        int at = 0;
        while (at < inner.length()) {
            if (!matcher.find(at) || matcher.start() != at) {
                throw new IllegalArgumentException("not a flat JSON object of strings");
            }
            members.put(unquote(matcher.group(1)), unquote(matcher.group(2)));
            at = matcher.end();
        }
        return members;
    }

    private static String unquote(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    int escape = "bfnrt".indexOf(c);
                    c = escape < 0 ? c : "\b\f\n\r\t".charAt(escape);
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
