/*
 * Stand-in for the app's points server, which can't be had here: a small working replacement on
 * the JDK's HttpServer. It reads points-data.json beside it once, keeps all state in memory and
 * computes every answer from that data and what the app sent. Any path that is not a call of the
 * app's HttpUrlFactory is a picture: it answers a small PNG whose solid colour follows the path,
 * so the picture hosts the app names can be routed here with http.proxyHost/http.proxyPort.
 */
package pointsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.imageio.ImageIO;

public class PointsServer {
    public static final String DATA_FILE = "stubs/pointsserver/points-data.json";
    /** The key of the app's DESUtil, which encodes the draw calls' values. */
    private static final String DES_KEY = "mlreward";
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer server;
    private final JSONObject data;
    private final JSONObject user;
    private final Map<String, Integer> polls = new HashMap<>();
    /** Day starts (ms) on which the user signed. */
    private final List<Long> signs = new ArrayList<>();
    private final List<JSONObject> exchanges = new ArrayList<>();
    private final List<JSONObject> draws = new ArrayList<>();
    /** Delivery details sent for won prizes, newest last. */
    public final List<JSONObject> deliveries = new ArrayList<>();

    public PointsServer(int port) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        user = data.getJSONObject("user");
        JSONArray daysAgo = data.getJSONArray("signDaysAgo");
        for (int i = 0; i < daysAgo.length(); i++) {
            signs.add(today() - daysAgo.getInt(i) * DAY);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String[] parts = path.split("/");
            Map<String, String> params = form(exchange);
            Object answer;
            synchronized (this) {
                answer = answer(parts[0], parts.length > 1 ? parts[1] : "", params);
            }
            if (answer == null) {
                send(exchange, "image/png", picture(path));
            } else {
                send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // The app went away before the answer; nothing to tell it.
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The JSON answer of a call, or null when the path is no call (a picture). */
    private Object answer(String call, String arg, Map<String, String> p) throws Exception {
        switch (call) {
            case "loginByBarCode":
                return login(p.get("tvimei"), p.get("barcode"));
            case "userSign":
                return isUser(p.get("userId")) ? sign() : reply("NO_USER", "");
            case "signRecord":
                return isUser(p.get("userId")) ? signRecord(Integer.parseInt(p.get("yy")), Integer.parseInt(p.get("mm")))
                        : reply("NO_USER", "");
            case "signDESC":
            case "exchangeDESC":
                return reply("OK", data.getJSONObject("texts").getString(call));
            case "getLuckyDescription":
                return reply("OK", data.getJSONObject("texts").getString("luckyDescription"));
            case "getGoods":
                return goodsOfType(Integer.parseInt(p.get("type")), Integer.parseInt(p.get("pageNo")));
            case "getFineGoods":
                return fineGoods();
            case "goodsInfo":
                return goodsInfo(Integer.parseInt(arg));
            case "exchangeobject":
            case "exchangecards":
                return exchange(p);
            case "exchangeList":
                return isUser(p.get("userId")) ? reply("OK", newestFirst(exchanges)) : reply("NO_USER", "");
            case "getUserScore":
                return isUser(arg) ? reply("OK", new JSONObject().put("score", user.getInt("score"))) : reply("NO_USER", "");
            case "getUserAddress":
                return addresses(arg);
            case "getAdvertisement":
                return ads(Integer.parseInt(p.get("adverType")));
            case "getLuckyGoods":
                return reply("OK", data.getJSONArray("prizes"));
            case "getFreeLuckydraw":
                return isUser(p.get("userId")) ? reply("OK", chances()) : reply("NO_USER", "");
            case "saveLuckydrawRecords":
                return saveDraw(decode(p));
            case "getLuckydrawRecords":
                return reply("OK", newestFirst(toList(data.getJSONArray("winners"))));
            case "getMyLuckydrawRecords":
                return isUser(arg) ? reply("OK", newestFirst(draws)) : reply("NO_USER", "");
            case "saveUserLuckydraw":
                return saveDelivery(decode(p));
            default:
                return null;
        }
    }

    private static JSONObject reply(String status, Object data) throws JSONException {
        return new JSONObject().put("status", status).put("data", data);
    }

    private boolean isUser(String userId) throws JSONException {
        return user.getString("userId").equals(userId);
    }

    /** The sign-in stand-in: the phone has not scanned a code on its first poll, then it has. */
    private JSONObject login(String tvimei, String barcode) throws JSONException {
        if (tvimei == null || barcode == null) {
            return reply("ERROR", "");
        }
        int count = polls.merge(tvimei + "/" + barcode, 1, Integer::sum);
        if (count == 1) {
            return reply("WAIT", "");
        }
        return reply("OK", new JSONObject().put("userId", user.getString("userId"))
                .put("userName", user.getString("userName")).put("score", user.getInt("score"))
                .put("userType", user.getInt("userType")));
    }

    private static long today() {
        return dayStart(System.currentTimeMillis());
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Consecutive signed days ending on the given day. */
    private int streakTo(long day) {
        int streak = 0;
        while (signs.contains(day - streak * DAY)) {
            streak++;
        }
        return streak;
    }

    private JSONObject sign() throws JSONException {
        long today = today();
        if (signs.contains(today)) {
            return reply("SIGNED", "");
        }
        signs.add(today);
        int streak = streakTo(today);
        int points = streak >= 7 ? 20 : streak >= 5 ? 15 : streak >= 3 ? 10 : 5;
        switch (signs.size()) {
            case 30: points += 500; break;
            case 100: points += 1000; break;
            case 200: points += 2000; break;
            case 300: points += 3000; break;
            default: break;
        }
        user.put("score", user.getInt("score") + points);
        return reply("OK", new JSONObject().put("score", user.getInt("score")));
    }

    private JSONObject signRecord(int year, int month) throws JSONException {
        long today = today();
        // A streak still counts today when it reached yesterday: it goes on with today's sign.
        int streak = signs.contains(today) ? streakTo(today) : streakTo(today - DAY);
        JSONArray list = new JSONArray();
        Calendar c = Calendar.getInstance();
        for (long day : signs) {
            c.setTimeInMillis(day);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                list.put(new JSONObject().put("signTime", day + 9 * 3600 * 1000L));
            }
        }
        return reply("OK", new JSONObject().put("continueSigns", streak).put("totalSigns", signs.size())
                .put("signList", list));
    }

    /** The item of the array whose key holds the value, or null. */
    private static JSONObject find(JSONArray array, String key, long value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).getLong(key) == value) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject goodsById(int id) throws JSONException {
        return find(data.getJSONArray("goods"), "goodsId", id);
    }

    private JSONObject goodsOfType(int type, int pageNo) throws JSONException {
        final int pageSize = 12;
        JSONArray goods = data.getJSONArray("goods");
        JSONArray list = new JSONArray();
        int index = 0;
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (g.getInt("goodsTypeId") == type && index++ / pageSize == pageNo - 1) {
                list.put(new JSONObject().put("goodsId", g.getInt("goodsId")).put("goodsPoint", g.getString("goodsPoint"))
                        .put("picpath", g.getString("picPath")).put("favorCount", g.getInt("favorCount"))
                        .put("isfavor", 0));
            }
        }
        return reply("OK", list);
    }

    private JSONObject fineGoods() throws JSONException {
        JSONArray goods = data.getJSONArray("goods");
        JSONArray list = new JSONArray();
        for (int i = 0; i < goods.length(); i++) {
            JSONObject g = goods.getJSONObject(i);
            if (g.optBoolean("fine")) {
                list.put(new JSONObject().put("goodsId", g.getInt("goodsId")).put("goodsName", g.getString("goodsName"))
                        .put("goodsDesc", g.getString("goodsDesc")).put("goodsPoint", g.getString("goodsPoint"))
                        .put("picPath", g.getString("picPath")).put("goodsType", g.getInt("goodsTypeId")));
            }
        }
        return reply("OK", list);
    }

    private JSONObject goodsInfo(int id) throws JSONException {
        JSONObject g = goodsById(id);
        if (g == null) {
            return reply("NOT_FOUND", "");
        }
        return reply("OK", new JSONObject().put("id", id).put("goodsName", g.getString("goodsName"))
                .put("goodsDESC", g.getString("goodsDesc")).put("endTime", today() + 30 * DAY)
                .put("lastCount", g.getInt("lastCount")).put("picPath", g.getString("picPath"))
                .put("goodsPoint", g.getString("goodsPoint")).put("goodsTypeId", g.getInt("goodsTypeId")));
    }

    private JSONObject exchange(Map<String, String> p) throws JSONException {
        if (!isUser(p.get("userId"))) {
            return reply("NO_USER", "");
        }
        JSONObject g = goodsById(Integer.parseInt(p.get("goodsId")));
        if (g == null) {
            return reply("NOT_FOUND", "");
        }
        if (g.getInt("lastCount") <= 0) {
            return reply("GONE", "");
        }
        int points = Integer.parseInt(g.getString("goodsPoint"));
        if (user.getInt("score") < points) {
            return reply("SCORE_LESS", "");
        }
        user.put("score", user.getInt("score") - points);
        g.put("lastCount", g.getInt("lastCount") - 1);
        JSONObject record = new JSONObject().put("goodsName", g.getString("goodsName"))
                .put("goodsPoint", g.getString("goodsPoint")).put("exchangeTime", System.currentTimeMillis());
        for (String key : new String[]{"realName", "phone", "address", "payPhone"}) {
            record.putOpt(key, p.get(key));
        }
        exchanges.add(record);
        return reply("OK", new JSONObject().put("score", user.getInt("score")));
    }

    private JSONObject addresses(String userId) throws JSONException {
        JSONArray all = data.getJSONArray("addresses");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getInt("userId")).equals(userId)) {
                list.put(all.getJSONObject(i));
            }
        }
        return reply("OK", list);
    }

    private JSONObject ads(int type) throws JSONException {
        JSONArray all = data.getJSONArray("ads");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = all.getJSONObject(i);
            if (ad.getInt("adverType") == type) {
                list.put(new JSONObject().put("id", ad.getInt("id")).put("adverName", ad.getString("adverName"))
                        .put("adverLink", ad.getString("adverLink")).put("picPath", ad.getString("picPath")));
            }
        }
        return reply("OK", list);
    }

    private JSONObject chances() throws JSONException {
        return new JSONObject().put("freeShared", user.getInt("freeShared")).put("dailyFree", user.getInt("dailyFree"))
                .put("registerFree", user.getInt("registerFree")).put("shared", user.getInt("shared"));
    }

    /** Spends the chance that actionType names, records the draw, and credits a points prize. */
    private JSONObject saveDraw(Map<String, String> p) throws JSONException {
        if (!isUser(p.get("userId"))) {
            return reply("NO_USER", "");
        }
        JSONObject prize = find(data.getJSONArray("prizes"), "luckyId", Long.parseLong(p.get("luckyId")));
        if (prize == null) {
            return reply("NOT_FOUND", "");
        }
        String action = p.get("actionType");
        String chance = "71".equals(action) ? "dailyFree" : "72".equals(action) ? "freeShared"
                : "74".equals(action) ? "registerFree" : "73".equals(action) ? "score" : null;
        int cost = "score".equals(chance) ? 30 : 1;
        if (chance == null || user.getInt(chance) < cost) {
            return reply("NO_CHANCE", "");
        }
        user.put(chance, user.getInt(chance) - cost);
        user.put("score", user.getInt("score") + prize.optInt("points"));
        JSONObject draw = new JSONObject().put("actionTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("luckyName", p.get("drawDesc")).put("userName", p.get("userName"))
                .put("luckyId", prize.getLong("luckyId")).put("drawType", p.get("drawType"));
        draws.add(draw);
        if ("1".equals(p.get("drawType"))) {
            data.getJSONArray("winners").put(new JSONObject().put("userName", p.get("userName"))
                    .put("luckyName", p.get("drawDesc")));
        }
        return reply("OK", "");
    }

    /** Keeps the delivery details with a prize the user won and has not yet claimed. */
    private JSONObject saveDelivery(Map<String, String> p) throws JSONException {
        if (!isUser(p.get("userId"))) {
            return reply("NO_USER", "");
        }
        for (JSONObject draw : draws) {
            if ("1".equals(draw.getString("drawType")) && String.valueOf(draw.getLong("luckyId")).equals(p.get("luckyId"))
                    && !draw.has("delivery")) {
                JSONObject delivery = new JSONObject(p);
                draw.put("delivery", delivery);
                deliveries.add(delivery);
                return reply("OK", "");
            }
        }
        return reply("NOT_WON", "");
    }

    private static List<JSONObject> toList(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONArray newestFirst(List<JSONObject> list) {
        JSONArray array = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            array.put(list.get(i));
        }
        return array;
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Undoes DESUtil.encode on every value. */
    private static Map<String, String> decode(Map<String, String> params) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8))));
        Map<String, String> plain = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            plain.put(e.getKey(), new String(cipher.doFinal(Base64.getDecoder().decode(e.getValue())), StandardCharsets.UTF_8));
        }
        return plain;
    }

    private static byte[] picture(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
