/* Stand-in for the shop backend: serves the app's endpoints from an in-memory copy of stubs/server/seed.json. */
package stubs.server;

import com.sun.net.httpserver.*;
import org.json.*;
import javax.imageio.*;
import javax.imageio.metadata.*;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;

public class StubServer {
    static final String COOKIE = ".AspNet.ApplicationCookie";
    static Store st;
    static byte[] png, gif;

    public static void main(String[] a) throws Exception {
        int http = 80, https = 443;
        String bind = "127.0.0.1";
        List<String> pos = new ArrayList<>();
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals("--http")) http = Integer.parseInt(a[++i]);
            else if (a[i].equals("--https")) https = Integer.parseInt(a[++i]);
            else if (a[i].equals("--bind")) bind = a[++i];
            else pos.add(a[i]);
        }
        st = new Store(new JSONObject(Files.readString(Path.of(pos.get(0)))));
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(solid(0x8fb3d9), "png", bo);
        png = bo.toByteArray();
        gif = gif(0x8fb3d9, 0xd9a38f, 0x8fd9a3);
        InetAddress lo = InetAddress.getByName(bind);
        HttpServer hs = HttpServer.create(new InetSocketAddress(lo, http), 64);
        HttpsServer ss = HttpsServer.create(new InetSocketAddress(lo, https), 64);
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(pos.get(1))) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ss.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{hs, ss}) {
            s.createContext("/", StubServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(8));
            s.start();
        }
        System.out.println("stub server ready");
    }

    static BufferedImage solid(int rgb) {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
        return img;
    }

    /** A placeholder GIF: one solid frame per colour, half a second each. */
    static byte[] gif(int... colours) throws IOException {
        ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bo)) {
            w.setOutput(out);
            w.prepareWriteSequence(null);
            for (int rgb : colours) {
                BufferedImage f = solid(rgb);
                IIOMetadata m = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(f), null);
                String fmt = m.getNativeMetadataFormatName();
                IIOMetadataNode root = (IIOMetadataNode) m.getAsTree(fmt);
                IIOMetadataNode gce = new IIOMetadataNode("GraphicControlExtension");
                gce.setAttribute("disposalMethod", "none");
                gce.setAttribute("userInputFlag", "FALSE");
                gce.setAttribute("transparentColorFlag", "FALSE");
                gce.setAttribute("delayTime", "50");
                gce.setAttribute("transparentColorIndex", "0");
                root.appendChild(gce);
                m.mergeTree(fmt, root);
                w.writeToSequence(new IIOImage(f, null, m), null);
            }
            w.endWriteSequence();
        }
        return bo.toByteArray();
    }

    static class Req {
        String method, path;
        String[] s;
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        Map<String, byte[]> files = new HashMap<>();
        JSONObject shop, user;

        String seg(int i) { return i < s.length ? s[i] : ""; }
        String q(String k) { return p.get(k); }
        String q(String k, String d) { String v = p.get(k); return v == null ? d : v; }
    }

    static class Res {
        int code = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Map<String, String> headers = new LinkedHashMap<>();
    }

    static Res res(int code, Object body) {
        Res r = new Res();
        r.code = code;
        r.body = String.valueOf(body).getBytes(StandardCharsets.UTF_8);
        return r;
    }

    static Res ok(Object body) { return res(200, body); }

    /** Headers' own map: Headers.add writes "Minprice" for "MinPrice", and the app matches header names exactly. */
    @SuppressWarnings("unchecked")
    static Map<String, List<String>> rawHeaders(Headers h) {
        try {
            java.lang.reflect.Field uf = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            uf.setAccessible(true);
            sun.misc.Unsafe u = (sun.misc.Unsafe) uf.get(null);
            return (Map<String, List<String>>) u.getObject(h, u.objectFieldOffset(Headers.class.getDeclaredField("map")));
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static void handle(HttpExchange ex) throws IOException {
        Res out;
        try {
            Req r = parse(ex);
            synchronized (st) { out = route(r, ex); }
        } catch (Exception e) {
            e.printStackTrace();
            out = res(500, new JSONObject().put("error", String.valueOf(e)));
        }
        Map<String, List<String>> raw = rawHeaders(ex.getResponseHeaders());
        out.headers.forEach((k, v) -> raw.put(k, new ArrayList<>(List.of(v))));
        ex.getResponseHeaders().set("Content-Type", out.type);
        boolean empty = out.code == 204 || out.code == 304 || ex.getRequestMethod().equals("HEAD");
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + out.code + (ex instanceof HttpsExchange ? " https" : ""));
        ex.sendResponseHeaders(out.code, empty ? -1 : out.body.length);
        if (!empty) try (OutputStream os = ex.getResponseBody()) { os.write(out.body); }
        ex.close();
    }

    static String dec(String s) {
        try { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); } catch (Exception e) { return s; }
    }

    static void form(Map<String, String> m, String q, boolean plus) {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            if (plus) { k = k.replace('+', ' '); v = v.replace('+', ' '); }
            m.put(dec(k), dec(v));
        }
    }

    static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        URI u = ex.getRequestURI();
        String raw = u.getRawPath();
        List<String> segs = new ArrayList<>();
        for (String x : raw.split("/")) if (!x.isEmpty()) segs.add(dec(x));
        r.path = String.join("/", segs);
        r.s = segs.stream().map(String::toLowerCase).toArray(String[]::new);
        form(r.p, u.getRawQuery(), true);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (ct.startsWith("multipart/")) multipart(r, body, ct.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1"));
        else if (ct.contains("json") && body.length > 0) {
            Object j = new JSONTokener(new String(body, StandardCharsets.UTF_8)).nextValue();
            if (j instanceof JSONObject) for (String k : ((JSONObject) j).keySet()) r.p.put(k, String.valueOf(((JSONObject) j).get(k)));
        } else form(r.p, new String(body, StandardCharsets.UTF_8), true);
        r.shop = st.shop(ex.getRequestHeaders().getFirst("shopid"));
        String ck = String.valueOf(ex.getRequestHeaders().get("Cookie"));
        int i = ck.indexOf(COOKIE + "=");
        if (i >= 0) {
            // The session token is "u" followed by the hex of the UTF-8 user name, written by the
            // login case. It is only decoded back into a user name here. An ASP.NET application
            // cookie of this name holds an encrypted authentication ticket instead.
            String tok = ck.substring(i + COOKIE.length() + 1).split("[;,\\]\\s]", 2)[0];
            try {
                if (tok.startsWith("u")) {
                    JSONObject us = st.user(new String(HexFormat.of().parseHex(tok.substring(1)), StandardCharsets.UTF_8));
                    if (us != null && us.optBoolean("IsActive", true)) r.user = us;
                }
            } catch (Exception ignored) { }
        }
        return r;
    }

    static void multipart(Req r, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + Pattern_quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            String name = head.replaceAll("(?is).*name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) r.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
            else r.p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    static String Pattern_quote(String s) { return java.util.regex.Pattern.quote(s); }

    static String now() { return at(System.currentTimeMillis()); }

    static String at(long ms) { return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(ms)); }

    static Res route(Req r, HttpExchange ex) {
        String last = r.s.length == 0 ? "" : r.s[r.s.length - 1];
        // Every image path gets the same generated 16×16 solid PNG, or the three-frame GIF when
        // the name ends in .gif, whatever file it names. Uploaded files are never stored, so a
        // stored picture is never returned.
        if (last.matches(".*\\.(png|jpe?g|gif|webp|bmp|ico)$") || r.seg(0).matches("upload|uploads|images|pics|content")) {
            Res x = new Res();
            x.body = last.endsWith(".gif") ? gif : png;
            x.type = last.endsWith(".gif") ? "image/gif" : "image/png";
            return x;
        }
        switch (r.seg(0)) {
            case "customer": return customer(r);
            case "order": return order(r);
            case "notification": return ok(r.shop.getJSONObject("version"));
            case "fa": return fa(r);
            case "api": return api(r);
            case "pay": { Res x = ok("<html><body>OK</body></html>"); x.type = "text/html"; return x; }
        }
        return res(404, new JSONObject().put("error", "not found"));
    }

    static Res notFound() { return res(404, new JSONObject().put("error", "not found")); }

    static Res unauth() { return res(401, new JSONObject().put("Message", "Authorization has been denied for this request.")); }

    static JSONObject copy(JSONObject o, String... drop) {
        JSONObject c = new JSONObject(o.toString());
        for (String d : drop) c.remove(d);
        return c;
    }

    static Res list(Req r, List<JSONObject> l) {
        return ok(Store.arr(Store.query(l, r.q("$filter"), r.q("$orderby", r.q("orderby")), r.q("$top"), r.q("$skip"))));
    }

    static List<JSONObject> mine(Req r, String coll) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : Store.list(Store.coll(r.shop, coll)))
            if (r.user != null && o.optString("UserName").equalsIgnoreCase(r.user.getString("UserName"))) l.add(o);
        return l;
    }

    /** A message for every device (no Serial) or for this one. */
    static boolean mine(JSONObject n, String serial) { return n.isNull("Serial") || n.optString("Serial").equalsIgnoreCase(serial); }

    static JSONObject add(Req r, String coll, JSONObject o) {
        JSONArray a = Store.coll(r.shop, coll);
        if (!o.has("Id")) o.put("Id", Store.nextId(a));
        if (!o.has("Date")) o.put("Date", now());
        if (r.user != null && !o.has("UserName")) o.put("UserName", r.user.getString("UserName"));
        a.put(o);
        return o;
    }

    static JSONObject params(Req r) {
        JSONObject o = new JSONObject();
        r.p.forEach(o::put);
        return o;
    }

    static Res customer(Req r) {
        JSONObject shop = r.shop, u = r.user;
        switch (r.seg(1)) {
            case "shopinfo": return ok(copy(shop.getJSONObject("info")).put("IsAuthenticated", u != null));
            case "getloading": return ok(shop.getJSONObject("loading"));
            case "login": {
                JSONObject us = st.user(r.q("UserName", ""));
                if (us == null || !us.getString("Password").equals(r.q("Password"))) return ok(new JSONObject().put("result", 0).put("IsActive", false));
                Res x = ok(new JSONObject().put("result", 1).put("IsActive", us.optBoolean("IsActive", true))
                        .put("FirstName", us.opt("FirstName")).put("Type", us.optInt("Type")).put("roleId", us.optInt("roleId"))
                        .put("DepotId", us.optLong("DepotId")).put("MinTotalPriceOrder", shop.getJSONObject("info").optDouble("MinTotalPriceOrder", 0)));
                x.headers.put("Set-Cookie", COOKIE + "=u" + HexFormat.of().formatHex(us.getString("UserName").getBytes(StandardCharsets.UTF_8)) + "; Path=/");
                return x;
            }
            case "register": {
                String un = r.q("UserName", "").trim(), pw = r.q("Password", "");
                String err = st.user(un) != null ? "a5" : !un.matches("[A-Za-z0-9_]+") ? "a20" : pw.length() < 6 ? "a4" : null;
                if (err != null) return res(400, new JSONObject().put("result", new JSONArray().put(new JSONObject().put("ErrorMessage", err))));
                JSONObject nu = new JSONObject().put("UserName", un).put("Password", pw).put("FirstName", r.q("FirstName", un)).put("LastName", "")
                        .put("Email", r.q("Email", "")).put("Cell", r.q("Cell", un)).put("PhoneNumber", "").put("Address", "").put("PostalCode", "")
                        .put("Description", "").put("StartDate", now()).put("IntId", st.users.length() + 1).put("GroupId", 0).put("IsActive", true)
                        .put("CityId", JSONObject.NULL).put("ProvinceId", JSONObject.NULL).put("DepotId", 0).put("Longitude", "").put("Latitude", "")
                        .put("Type", 0).put("roleId", 0).put("Presenter", r.q("Presenter", ""));
                st.users.put(nu);
                return ok(new JSONObject().put("result", 1));
            }
            case "checkusername": return ok(new JSONObject().put("result", st.user(r.q("UserName", "")) == null ? 0 : 1));
            // No text message is sent. The code is the seed's smsCode, 1234 when absent, kept in
            // the shop's sms collection, where verifysms looks for a matching phone and code.
            case "sendagain": add(r, "sms", new JSONObject().put("phone", r.q("phone", "")).put("code", st.seed.optString("smsCode", "1234"))); return ok(new JSONObject().put("result", 1));
            case "verifysms": {
                boolean hit = false;
                for (JSONObject s : Store.list(Store.coll(r.shop, "sms"))) hit |= s.optString("phone").equals(r.q("phone", "")) && s.optString("code").equals(r.q("code", "").trim());
                return ok(new JSONObject().put("active", hit));
            }
            // Nothing is emailed. A non-blank value matching any user's Email or UserName only
            // gives a 202 with result 1.
            case "forgotpassword": {
                String e = r.q("email", "");
                for (JSONObject us : Store.list(st.users))
                    if (!e.isBlank() && (e.equalsIgnoreCase(us.optString("Email")) || e.equalsIgnoreCase(us.optString("UserName")))) return res(202, new JSONObject().put("result", 1));
                return notFound();
            }
        }
        if (u == null) return unauth();
        switch (r.seg(1)) {
            case "info": return ok(copy(u, "Password", "Favorites"));
            case "edit": {
                for (String k : new ArrayList<>(u.keySet())) {
                    if (k.matches("UserName|Password|Type|roleId|IsActive") || !r.p.containsKey(k)) continue;
                    String v = r.q(k);
                    Object old = u.opt(k);
                    if (k.endsWith("Id")) u.put(k, v.isBlank() || v.equals("null") ? (k.equals("DepotId") ? 0 : JSONObject.NULL) : (Object) Store.parse(v, 0));
                    else u.put(k, old instanceof Number ? (Object) Double.parseDouble(v) : v);
                }
                return ok(new JSONObject().put("result", 1));
            }
            case "favorites": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject f : mine(r, "favorite")) {
                    JSONObject p = Store.byId(Store.coll(r.shop, "product"), f.optString("ProductId"));
                    if (p != null) l.add(copy(p).put("ProductId", p.get("Id")));
                }
                return l.isEmpty() ? res(204, "") : list(r, l);
            }
            case "addtofavorite": case "removefavorite": {
                JSONArray a = Store.coll(r.shop, "favorite");
                for (String k : r.p.keySet()) {
                    if (!k.toLowerCase().startsWith("ids")) continue;
                    String id = r.q(k);
                    for (int i = a.length() - 1; i >= 0; i--)
                        if (a.getJSONObject(i).optString("UserName").equalsIgnoreCase(u.getString("UserName")) && Store.match(a.getJSONObject(i).opt("ProductId"), id)) a.remove(i);
                    if (r.seg(1).startsWith("add")) a.put(new JSONObject().put("UserName", u.getString("UserName")).put("ProductId", Store.parse(id, 0)));
                }
                return res(202, new JSONObject().put("result", 1));
            }
            case "orders": {
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject o : mine(r, "order")) l.add(copy(o, "payment", "products"));
                if (!r.p.containsKey("$orderby")) r.p.put("$orderby", "Id desc");
                return list(r, l);
            }
            case "order": {
                JSONObject o = Store.byId(Store.coll(r.shop, "order"), r.seg(2));
                return o == null || !o.optString("UserName").equalsIgnoreCase(u.getString("UserName")) ? notFound() : ok(Flows.detail(r, o));
            }
            case "checkorder": {
                JSONObject o = Store.byId(Store.coll(r.shop, "order"), r.seg(2));
                if (o == null) return notFound();
                return ok(new JSONObject().put("pay", o.optInt("Status") == 0 && o.getJSONObject("payment").optInt("Type") == 4));
            }
            case "room": return r.shop.has("room") ? ok(r.shop.getJSONObject("room")) : notFound();
        }
        return notFound();
    }

    static Res order(Req r) {
        switch (r.seg(1)) {
            case "review": return ok(Flows.review(r));
            case "orderinfo": case "paymenttypes": {
                JSONObject o = new JSONObject().put("Payments", Store.coll(r.shop, "paymenttype")).put("Delivery", Store.coll(r.shop, "deliverymethod"));
                return ok(r.seg(1).equals("orderinfo") ? o : o.get("Payments"));
            }
            case "portals": return list(r, Store.list(Store.coll(r.shop, "portal")));
            case "add5": return Flows.add(r);
            case "track": {
                String code = r.q("code", "").trim();
                for (JSONObject o : Store.list(Store.coll(r.shop, "order"))) if (o.optString("Code").equalsIgnoreCase(code)) return ok(Flows.detail(r, o));
                return notFound();
            }
            case "checkcode": case "checkcode2": {
                JSONObject d = Flows.code(r.shop, r.q("code", r.q("DiscountCode", r.q("Payment.DiscountCode", ""))));
                return ok(d == null ? new JSONObject().put("result", 0) : copy(d).put("result", 1));
            }
            case "cart2": {
                List<JSONObject> l = new ArrayList<>();
                for (String k : r.p.keySet()) {
                    JSONObject p = Store.byId(Store.coll(r.shop, "product"), r.q(k));
                    if (k.toLowerCase().startsWith("id") && p != null) l.add(p);
                }
                return ok(Store.arr(l));
            }
        }
        return notFound();
    }

    static Res fa(Req r) {
        if (r.seg(1).equals("mobilemenu")) {
            JSONArray menus = Store.coll(r.shop, "menu");
            if (r.s.length == 2) return list(r, Store.list(menus));
            if (r.seg(3).equals("info")) {
                JSONObject m = Store.byId(menus, r.seg(2));
                return ok(m == null || "-1".equals(m.optString("Location")) ? "null" : m);
            }
            r.p.put("$filter", "ParentId eq " + r.seg(2) + (r.q("$filter") == null ? "" : " and " + r.q("$filter")));
            if (!r.p.containsKey("$orderby")) r.p.put("$orderby", "Sort desc");
            return list(r, Store.list(menus));
        }
        if (r.seg(1).equals("mobilenotification")) {
            int lastId = Store.parse(r.seg(2), 0);
            JSONObject best = null;
            for (JSONObject n : Store.list(Store.coll(r.shop, "notification")))
                if (n.optInt("Id") > lastId && mine(n, r.seg(3)) && (best == null || n.optInt("Id") > best.optInt("Id"))) best = n;
            return ok(best == null ? new JSONObject().put("result", 0) : best);
        }
        return notFound();
    }

    static Res api(Req r) {
        String c = r.seg(1), id = r.seg(2), sub = r.seg(3);
        JSONObject shop = r.shop, u = r.user;
        boolean post = r.method.equals("POST") || r.method.equals("PUT");
        switch (c) {
            case "trace": case "message":
                add(r, c, params(r));
                return ok(new JSONObject().put("result", 1));
            case "androiddevice": {
                JSONObject o = params(r);
                String serial = r.q("Serial", r.q("serial", ""));
                JSONArray a = Store.coll(shop, id.equals("token") ? "token" : "androiddevice");
                for (int i = a.length() - 1; i >= 0; i--) if (!serial.isEmpty() && serial.equals(a.getJSONObject(i).optString("Serial"))) a.remove(i);
                add(r, id.equals("token") ? "token" : "androiddevice", o);
                return ok(new JSONObject().put("result", 1));
            }
            case "comment": {
                if (u == null) return unauth();
                if (!post) break;
                JSONObject o = add(r, "comment", new JSONObject().put("Content", r.q("Content", "")).put("ProductId", Store.parse(r.q("ProductId", "0"), 0))
                        .put("UserName", u.getString("UserName")).put("IsApproved", true).put("LangId", 1));
                return generic(r, "product", o.optString("ProductId"), "comments");
            }
            case "point": return u == null ? unauth() : list(r, mine(r, "point"));
            case "notification": {
                if (!id.isEmpty()) break;
                List<JSONObject> l = new ArrayList<>();
                for (JSONObject n : Store.list(Store.coll(shop, c))) if (mine(n, r.q("serial", ""))) l.add(n);
                return list(r, l);
            }
            case "question": return Flows.poll(r);
            case "roomads": {
                if (u == null) return unauth();
                if (!shop.has("room")) return notFound();
                if (id.equals("members")) {
                    Map<String, JSONObject> m = new LinkedHashMap<>();
                    for (JSONObject d : Store.list(Store.coll(shop, "roommember"))) m.put(d.optString("RealUserName"), d);
                    for (JSONObject ad : Store.list(Store.coll(shop, "roomads"))) m.putIfAbsent(ad.getJSONObject("Dealer").optString("RealUserName"), ad.getJSONObject("Dealer"));
                    return ok(new JSONArray(m.values()));
                }
                if (post) {
                    JSONObject ad = params(r);
                    ad.put("Price", Double.parseDouble(r.q("Price", "0").isBlank() ? "0" : r.q("Price", "0").replace(",", "")));
                    ad.put("Sell", Boolean.parseBoolean(r.q("Sell", "true"))).put("Status", 0);
                    ad.put("Dealer", new JSONObject().put("Name", (u.optString("FirstName") + " " + u.optString("LastName")).trim())
                            .put("RealUserName", u.getString("UserName")).put("Phone", u.optString("Cell")));
                    ad.put("Id", Store.nextId(Store.coll(shop, "roomads")));
                    ad.put("PicLink", r.files.isEmpty() ? JSONObject.NULL : "upload/roomads/" + ad.getInt("Id") + ".png");
                    ad.put("PicSize", r.files.values().stream().mapToInt(b -> b.length).sum());
                    return ok(add(r, "roomads", ad));
                }
                if (!r.p.containsKey("$orderby")) r.p.put("$orderby", "Date desc");
                return generic(r, "roomads", id, sub);
            }
            case "delivery": {
                if (u == null) return unauth();
                if (u.optInt("Type") == 0) return res(403, new JSONObject().put("Message", "not a courier"));
                JSONArray ds = Store.coll(shop, "delivery");
                if (id.equals("orders")) {
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject d : Store.list(ds)) {
                        JSONObject o = Store.byId(Store.coll(shop, "order"), d.optString("OrderId"));
                        if (o != null && d.optString("Courier").equalsIgnoreCase(u.getString("UserName")))
                            l.add(new JSONObject().put("Id", d.get("Id")).put("Status", d.optInt("Status")).put("Order", new JSONObject()
                                    .put("Code", o.opt("Code")).put("TotalPrice", o.opt("TotalPrice")).put("TotalPay", o.opt("TotalPay"))
                                    .put("Address", o.opt("Address")).put("Date", o.opt("date")).put("Id", o.get("Id"))));
                    }
                    return list(r, l);
                }
                JSONObject d = null;
                for (JSONObject x : Store.list(ds)) if (Store.match(x.opt("OrderId"), id)) d = x;
                if (d == null) return notFound();
                if (sub.equals("changestatus")) {
                    d.put("Status", Store.parse(r.q("status", "0"), 0)).put("Changed", now());
                    return ok(new JSONObject().put("result", 1));
                }
                return ok(Flows.detail(r, Store.byId(Store.coll(shop, "order"), id)).put("status", d.optInt("Status")));
            }
            case "product": {
                JSONArray ps = Store.coll(shop, "product");
                if (id.startsWith("search=")) {
                    String t = r.path.substring(r.path.toLowerCase().indexOf("search=") + 7).split("&")[0].trim().toLowerCase();
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject p : Store.list(ps))
                        if ((p.optString("Name") + " " + p.optString("Description") + " " + p.optString("Serial")).toLowerCase().contains(t)) l.add(p);
                    return list(r, l);
                }
                if (id.equals("advsearch")) return list(r, Flows.advSearch(r));
                JSONObject p = Store.byId(ps, id);
                if (sub.equals("details")) {
                    if (p == null) return notFound();
                    JSONObject b = Store.byId(Store.coll(shop, "brand"), p.optString("BrandId"));
                    return ok(new JSONObject().put("p", p).put("review", p.isNull("Review") ? JSONObject.NULL : new JSONObject().put("Review", p.get("Review")))
                            .put("brand", b == null ? JSONObject.NULL : new JSONObject().put("Name", b.opt("Name"))));
                }
                if (sub.equals("things") || sub.equals("sizevalue")) return ok(Flows.things(shop, id));
                break;
            }
            case "distribution":
                if (sub.equals("products2")) {
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject p : Store.list(Store.coll(shop, "product")))
                        if (Store.match(p.opt("Dists"), id)) l.add(copy(p).put("Discount", p.optDouble("Price", 0) - Store.price(p)));
                    return list(r, l);
                }
                break;
            case "brand":
                if (sub.equals("category")) {
                    Set<String> cats = Flows.subtree(shop, id);
                    List<JSONObject> l = new ArrayList<>();
                    for (JSONObject b : Store.list(Store.coll(shop, "brand"))) {
                        int n = 0;
                        for (JSONObject p : Store.list(Store.coll(shop, "product")))
                            if (cats.contains(p.optString("CategoryId")) && Store.match(p.opt("BrandId"), b.optString("Id"))) n++;
                        l.add(copy(b).put("NumberOfProducts", n));
                    }
                    return ok(Store.arr(l));
                }
                break;
            case "category":
                if (sub.equals("filters")) {
                    Res x = generic(r, c, id, sub);
                    double min = Double.MAX_VALUE, max = 0;
                    Set<String> cats = Flows.subtree(shop, id);
                    for (JSONObject p : Store.list(Store.coll(shop, "product")))
                        if (cats.contains(p.optString("CategoryId"))) { min = Math.min(min, p.optDouble("Price", 0)); max = Math.max(max, p.optDouble("Price", 0)); }
                    x.headers.put("MinPrice", String.valueOf((long) (min == Double.MAX_VALUE ? 0 : min)));
                    x.headers.put("MaxPrice", String.valueOf((long) max));
                    return x;
                }
                break;
            case "shop": {
                String t = "";
                for (Map.Entry<String, String> e : r.p.entrySet()) if (!e.getKey().startsWith("$")) t = e.getValue();
                if (id.startsWith("search=") || id.startsWith("shopsearch=")) t = id.substring(id.indexOf('=') + 1);
                t = t.toLowerCase();
                List<JSONObject> l = new ArrayList<>();
                if (id.startsWith("shopsearch")) {
                    for (JSONObject s : Store.list(Store.coll(shop, "mallshop"))) if (s.optString("ShopName").toLowerCase().contains(t)) l.add(s);
                } else for (String sid : st.shops.keySet())
                    for (JSONObject p : Store.list(Store.coll(st.shops.getJSONObject(sid), "product")))
                        if (!p.optBoolean("IsDeactive") && p.optString("Name").toLowerCase().contains(t))
                            l.add(copy(p).put("ShopId", sid).put("ShopName", st.shops.getJSONObject(sid).getJSONObject("info").optString("ShopName")));
                return list(r, l);
            }
        }
        if (post && id.isEmpty() && Store.has(shop, c)) return ok(add(r, c, params(r)));
        return generic(r, c, id, sub);
    }

    static Res generic(Req r, String c, String id, String sub) {
        if (!Store.has(r.shop, c) && !st.relations.has(c + "/" + sub)) return notFound();
        if (id.isEmpty()) return list(r, Store.list(Store.coll(r.shop, c)));
        if (sub.isEmpty()) {
            JSONObject o = Store.byId(Store.coll(r.shop, c), id);
            if (o != null && o.has("Visits")) o.put("Visits", o.optInt("Visits") + 1);
            return o == null ? notFound() : ok(o);
        }
        JSONArray rel = st.relations.optJSONArray(c + "/" + sub);
        if (rel == null) return notFound();
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject o : Store.list(Store.coll(r.shop, rel.getString(0)))) if (Store.match(Store.field(o, rel.getString(1)), id)) l.add(o);
        return list(r, l);
    }
}
