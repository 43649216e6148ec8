/*
 * Answers both list endpoints with the lines of stubs/items.txt that start with the decrypted
 * type, with {base} replaced by its own address. Each /img/ name, read as a hex RGB number, is
 * drawn into a 360x640 PNG of that colour.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the wallpaper server, which can't be had here. Serves only what the app calls:
 * POST wallpaper/listAll and wallpaper/dailyPaper, whose form field "data" is Base64 of AES/ECB
 * with the stand-in key, and the solid-colour images that its items (stubs/items.txt) point at.
 * Run from the project folder: java stubs/java/stubs/WallpaperServer.java
 */
public class WallpaperServer {
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(setting("port")));
        System.out.println("wallpaper server stand-in on http://localhost:" + setting("port") + "/");
    }

    public static String setting(String name) {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream("stubs/stub.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return properties.getProperty(name);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        String base = "http://localhost:" + port + "/";
        server.createContext("/wallpaper/listAll", exchange -> {
            List<String> items = items(exchange, base);
            answer(exchange, items.isEmpty() ? "{\"status\":0}"
                    : "{\"status\":1,\"data\":[" + String.join(",", items) + "]}");
        });
        server.createContext("/wallpaper/dailyPaper", exchange -> {
            List<String> items = items(exchange, base);
            // Picks by days since 1970: with 3 items, epoch day 20000 gives index 20000 % 3 = 2.
            answer(exchange, items.isEmpty() ? "{\"status\":0}"
                    : "{\"status\":1,\"data\":" + items.get((int) (LocalDate.now().toEpochDay() % items.size())) + "}");
        });
        server.createContext("/img/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/img/".length());
            BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(new Color(Integer.parseInt(name.replace(".png", ""), 16)));
            graphics.fillRect(0, 0, 360, 640);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            send(exchange, png.toByteArray());
        });
        server.start();
        return server;
    }

    /** The items for the request's type; none when its data can't be decoded. */
    private static List<String> items(HttpExchange exchange, String base) throws IOException {
        List<String> items = new ArrayList<>();
        String type;
        try {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String data = URLDecoder.decode(form.replaceFirst("^data=", ""), "UTF-8");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(setting("key").getBytes(StandardCharsets.UTF_8), "AES"));
            Matcher matcher = TYPE.matcher(new String(cipher.doFinal(Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                return items;
            }
            type = matcher.group(1);
        } catch (Exception e) {
            return items;
        }
        for (String line : Files.readAllLines(Paths.get("stubs/items.txt"), StandardCharsets.UTF_8)) {
            if (line.startsWith(type + " ")) {
                items.add(line.substring(type.length() + 1).replace("{base}", base));
            }
        }
        return items;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
