package stubs.server;

import org.json.*;
import java.util.*;

class Store {
    final JSONObject seed;
    final JSONObject shops;
    final JSONArray users;
    final JSONObject relations;

    Store(JSONObject seed) {
        this.seed = seed;
        shops = seed.getJSONObject("shops");
        users = seed.getJSONArray("users");
        relations = seed.getJSONObject("relations");
        // The seed gives an offer's end as a time from now (ISO-8601, "P3DT4H"): it is fixed against this server's clock.
        for (String id : shops.keySet())
            if (has(shops.getJSONObject(id), "groupproduct"))
                for (JSONObject g : list(coll(shops.getJSONObject(id), "groupproduct")))
                    if (g.optString("Expire").startsWith("P"))
                        g.put("Expire", StubServer.at(System.currentTimeMillis() + java.time.Duration.parse(g.getString("Expire")).toMillis()));
    }

    JSONObject shop(String id) {
        if (id != null && shops.has(id.trim())) return shops.getJSONObject(id.trim());
        return shops.getJSONObject("1");
    }

    static JSONArray coll(JSONObject shop, String name) {
        JSONObject data = shop.getJSONObject("data");
        for (String k : data.keySet()) if (k.equalsIgnoreCase(name)) return data.getJSONArray(k);
        JSONArray a = new JSONArray();
        data.put(name, a);
        return a;
    }

    static boolean has(JSONObject shop, String name) {
        for (String k : shop.getJSONObject("data").keySet()) if (k.equalsIgnoreCase(name)) return true;
        return false;
    }

    static int nextId(JSONArray a) {
        int m = 0;
        for (int i = 0; i < a.length(); i++) m = Math.max(m, a.getJSONObject(i).optInt("Id"));
        return m + 1;
    }

    static JSONObject byId(JSONArray a, String id) {
        for (int i = 0; i < a.length(); i++) if (match(a.getJSONObject(i).opt("Id"), id)) return a.getJSONObject(i);
        return null;
    }

    static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    JSONObject user(String name) {
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.optString("UserName").equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    static boolean isNull(Object v) {
        return v == null || v == JSONObject.NULL || "null".equals(v);
    }

    static boolean match(Object v, String lit) {
        if (lit == null || lit.equalsIgnoreCase("null")) return isNull(v);
        if (lit.startsWith("'") && lit.endsWith("'") && lit.length() > 1) lit = lit.substring(1, lit.length() - 1).replace("''", "'");
        if (v instanceof JSONArray) {
            for (Object o : (JSONArray) v) if (match(o, lit)) return true;
            return false;
        }
        if (isNull(v)) return false;
        if (v instanceof Number || v instanceof Boolean) {
            try { return ((Number) v).doubleValue() == Double.parseDouble(lit); } catch (Exception e) { return String.valueOf(v).equalsIgnoreCase(lit); }
        }
        return String.valueOf(v).equalsIgnoreCase(lit);
    }

    static int cmp(Object a, Object b) {
        if (isNull(a)) return isNull(b) ? 0 : -1;
        if (isNull(b)) return 1;
        if (a instanceof Number && b instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        try { return Double.compare(Double.parseDouble(a.toString()), Double.parseDouble(b.toString())); } catch (Exception e) { }
        return a.toString().compareToIgnoreCase(b.toString());
    }

    static Object field(JSONObject o, String f) {
        for (String k : o.keySet()) if (k.equalsIgnoreCase(f)) return o.get(k);
        return null;
    }

    /**
     * Only a narrow part of the OData $filter syntax is handled: clauses joined by "and", each
     * with eq, ne, gt, ge, lt or le. A clause with fewer than three words is skipped, and any
     * other operator lets the object pass. The OData standard instead defines or, not, functions
     * and grouping, and rejects a filter it cannot parse.
     */
    static boolean test(JSONObject o, String filter) {
        if (filter == null || filter.isBlank()) return true;
        for (String clause : filter.trim().split("(?i)\\s+and\\s+")) {
            String[] p = clause.trim().replaceAll("^\\(|\\)$", "").split("\\s+", 3);
            if (p.length < 3) continue;
            Object v = field(o, p[0]);
            String op = p[1].toLowerCase(), lit = p[2].trim();
            boolean ok;
            switch (op) {
                case "eq": ok = match(v, lit); break;
                case "ne": ok = !match(v, lit); break;
                default:
                    int c = cmp(v, lit.replace("'", ""));
                    ok = op.equals("gt") ? c > 0 : op.equals("ge") ? c >= 0 : op.equals("lt") ? c < 0 : op.equals("le") ? c <= 0 : true;
            }
            if (!ok) return false;
        }
        return true;
    }

    static List<JSONObject> query(List<JSONObject> in, String filter, String orderby, String top, String skip) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : in) if (test(o, filter)) out.add(o);
        if (orderby != null && !orderby.isBlank()) {
            Comparator<JSONObject> c = null;
            for (String part : orderby.split(",")) {
                String[] p = part.trim().split("\\s+");
                Comparator<JSONObject> k = (x, y) -> cmp(field(x, p[0]), field(y, p[0]));
                if (p.length > 1 && p[1].equalsIgnoreCase("desc")) k = k.reversed();
                c = c == null ? k : c.thenComparing(k);
            }
            out.sort(c);
        }
        int s = parse(skip, 0), t = parse(top, Integer.MAX_VALUE);
        return out.subList(Math.min(s, out.size()), (int) Math.min(out.size(), (long) s + t));
    }

    static int parse(String s, int d) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return d; }
    }

    static JSONArray arr(List<JSONObject> l) {
        JSONArray a = new JSONArray();
        l.forEach(a::put);
        return a;
    }

    static double price(JSONObject p) {
        double pr = p.optDouble("Price", 0), off = p.optDouble("OffPrice", pr);
        return off > 0 && off != pr ? off : pr;
    }
}
