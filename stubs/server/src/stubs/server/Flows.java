package stubs.server;

import org.json.*;
import java.util.*;
import stubs.server.StubServer.Req;
import stubs.server.StubServer.Res;

class Flows {
    static JSONObject things(JSONObject shop, String productId) {
        JSONObject t = null;
        for (JSONObject o : Store.list(Store.coll(shop, "things"))) if (Store.match(o.opt("ProductId"), productId)) t = o;
        JSONObject out = t == null ? new JSONObject() : StubServer.copy(t, "ProductId");
        for (String k : new String[]{"Sizes", "colors", "Counts", "dists", "SizeValues", "SizeOptions", "depots"}) if (!out.has(k)) out.put(k, new JSONArray());
        return out;
    }

    static Object nameIn(JSONArray a, long id) {
        for (int i = 0; i < a.length(); i++) if (a.getJSONObject(i).optLong("Id") == id) return a.getJSONObject(i).optString("Name");
        return JSONObject.NULL;
    }

    static Set<String> subtree(JSONObject shop, String id) {
        Set<String> s = new HashSet<>(Collections.singleton(id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (JSONObject c : Store.list(Store.coll(shop, "category")))
                if (!c.isNull("ParentId") && s.contains(c.optString("ParentId")) && s.add(c.optString("Id"))) grew = true;
        }
        return s;
    }

    static List<JSONObject> advSearch(Req r) {
        JSONObject shop = r.shop;
        Map<String, Set<String>> groups = new HashMap<>();
        for (int i = 0; r.q("filters[" + i + "].Id") != null; i++)
            groups.computeIfAbsent(r.q("filters[" + i + "].FilterId", ""), k -> new HashSet<>()).add(r.q("filters[" + i + "].Id"));
        double min = Double.parseDouble(r.q("MinPrice", "0")), max = Double.parseDouble(r.q("MaxPrice", "-1"));
        int minQ = (int) Double.parseDouble(r.q("minquantity", "-1"));
        Set<String> brands = new HashSet<>(), cats = r.q("cats", "").isBlank() ? null : new HashSet<>();
        for (String b : r.q("Brands", "").split(",")) if (!b.isBlank()) brands.add(b.trim());
        if (cats != null) for (String c : r.q("cats").split(",")) cats.addAll(subtree(shop, c.trim()));
        String depot = r.q("Depots", "");
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : Store.list(Store.coll(shop, "product"))) {
            double price = Store.price(p);
            if (cats != null && !cats.contains(p.optString("CategoryId"))) continue;
            if (min > 0 && price < min || max >= 0 && price > max) continue;
            if (minQ > 0 && p.optInt("Count") < minQ) continue;
            if (!brands.isEmpty() && !brands.contains(p.optString("BrandId"))) continue;
            if (!depot.isBlank() && Store.parse(depot, 0) > 0) {
                boolean has = false;
                for (Object c : things(shop, p.optString("Id")).getJSONArray("Counts"))
                    if (Store.match(((JSONObject) c).opt("DepotId"), depot) && ((JSONObject) c).optInt("Count") > 0) has = true;
                if (!has) continue;
            }
            boolean ok = true;
            for (Set<String> opts : groups.values()) {
                boolean any = false;
                for (String o : opts) any |= Store.match(p.opt("Filters"), o);
                ok &= any;
            }
            if (ok) out.add(p);
        }
        return out;
    }

    static JSONObject code(JSONObject shop, String code) {
        if (code == null || code.isBlank()) return null;
        for (JSONObject d : Store.list(Store.coll(shop, "discount")))
            if (d.optString("Code").equalsIgnoreCase(code.trim()) && !d.optBoolean("Auto")) return d;
        return null;
    }

    static double apply(JSONObject d, double total) {
        if (d == null || total < d.optDouble("MinTotal", 0)) return 0;
        double v = d.has("Percent") ? Math.round(total * d.getDouble("Percent") / 100) : d.optDouble("Amount", 0);
        if (d.has("MaxDiscount")) v = Math.min(v, d.getDouble("MaxDiscount"));
        return Math.min(v, total);
    }

    static List<JSONObject> lines(Req r, JSONArray deleted) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject stored = r.q("Pins[0].ProductId") == null && r.q("Id") != null ? Store.byId(Store.coll(r.shop, "order"), r.q("Id")) : null;
        if (stored != null) for (Object x : stored.optJSONArray("products")) {
            JSONObject l = (JSONObject) x;
            out.add(new JSONObject().put("p", new JSONObject().put("Id", l.get("ProductId"))).put("count", l.optInt("quantity", 1)).put("price", l.optDouble("price")));
        }
        for (int i = 0; r.q("Pins[" + i + "].ProductId") != null; i++) {
            String pre = "Pins[" + i + "].";
            JSONObject p = Store.byId(Store.coll(r.shop, "product"), r.q(pre + "ProductId"));
            long size = Store.parse(r.q(pre + "SizeId", ""), 0), color = Store.parse(r.q(pre + "ColorId", ""), 0),
                    depot = Store.parse(r.q(pre + "DepotId", ""), 0), comp = Store.parse(r.q(pre + "CompanyId", ""), 0);
            int count = Math.max(1, Store.parse(r.q(pre + "Count", "1"), 1));
            int stock = p == null ? 0 : p.optInt("Count");
            JSONObject t = p == null ? null : things(r.shop, p.optString("Id"));
            if (t != null && (size | color | depot | comp) != 0 && t.getJSONArray("Counts").length() > 0) {
                stock = 0;
                for (Object o : t.getJSONArray("Counts")) {
                    JSONObject c = (JSONObject) o;
                    if ((size == 0 || c.optLong("SizeId") == size) && (color == 0 || c.optLong("ColorId") == color)
                            && (depot == 0 || c.optLong("DepotId") == depot) && (comp == 0 || c.optLong("DistributionId") == comp)) stock += c.optInt("Count");
                }
            }
            if (p == null || stock <= 0 || p.optBoolean("IsDeactive")) {
                deleted.put(new JSONObject().put("ProductId", Store.parse(r.q(pre + "ProductId"), 0)).put("SizeId", size).put("ColorId", color)
                        .put("DistributionId", comp).put("CompanyId", comp).put("DepotId", depot));
                continue;
            }
            out.add(new JSONObject().put("p", p).put("count", Math.min(count, stock)).put("price", Store.price(p)).put("SizeId", size)
                    .put("ColorId", color).put("DepotId", depot).put("CompanyId", comp)
                    .put("osname", t == null ? JSONObject.NULL : nameIn(t.getJSONArray("Sizes"), size))
                    .put("ocname", t == null ? JSONObject.NULL : nameIn(t.getJSONArray("colors"), color))
                    .put("odname", t == null ? JSONObject.NULL : nameIn(t.getJSONArray("depots"), depot)));
        }
        return out;
    }

    static JSONObject review(Req r) {
        JSONArray deleted = new JSONArray();
        List<JSONObject> ls = lines(r, deleted);
        double total = 0;
        for (JSONObject l : ls) total += l.getDouble("price") * l.getInt("count");
        double code = apply(code(r.shop, r.q("Payment.DiscountCode")), total), auto = 0;
        for (JSONObject d : Store.list(Store.coll(r.shop, "discount"))) if (d.optBoolean("Auto")) auto = Math.max(auto, apply(d, total));
        double pm = 0, pre = 100;
        for (JSONObject t : Store.list(Store.coll(r.shop, "paymenttype")))
            if (r.q("Payment.Type") != null && Store.match(t.opt("Type"), r.q("Payment.Type"))) {
                pm = t.optBoolean("IsPercent") ? Math.round((total - code - auto) * t.optDouble("Discount", 0) / 100) : t.optDouble("Discount", 0);
                pre = t.optDouble("PrePayPercent", 100);
            }
        double net = Math.max(0, total - code - auto - pm);
        double post = 0;
        JSONObject dm = r.q("DeliveryId") == null ? null : Store.byId(Store.coll(r.shop, "deliverymethod"), r.q("DeliveryId"));
        if (dm != null) post = dm.optDouble("Cost", 0);
        double tax = Math.round(net * r.shop.getJSONObject("info").getJSONObject("setting").optDouble("TaxCost", 0) / 100);
        double pay = net + post + tax;
        boolean later = "4".equals(r.q("Payment.Type"));
        JSONArray items = new JSONArray();
        for (JSONObject l : ls) items.put(new JSONObject().put("ProductId", l.getJSONObject("p").get("Id")).put("Count", l.getInt("count")).put("Price", l.getDouble("price")));
        return new JSONObject().put("Deleted", deleted).put("TotalPrice", total).put("TotalPayment", pay).put("DiscountCode", code)
                .put("AutoDiscount", auto).put("PayMethodDiscount", pm).put("TaxCost", tax).put("PostCost", post).put("TotalExchange", 0)
                .put("PayAmount", later ? 0 : Math.round(pay * pre / 100)).put("TotalPoint", (int) (pay / 10000)).put("Items", items);
    }

    static Res add(Req r) {
        JSONArray orders = Store.coll(r.shop, "order");
        JSONObject rev = review(r);
        JSONObject o = r.q("Id") == null ? null : Store.byId(orders, r.q("Id"));
        String type = r.q("Payment.Type", "2");
        if (o == null) {
            JSONArray deleted = new JSONArray();
            List<JSONObject> ls = lines(r, deleted);
            if (ls.isEmpty()) return StubServer.res(400, new JSONObject().put("result", 0).put("Deleted", deleted));
            JSONArray prods = new JSONArray();
            for (JSONObject l : ls) {
                JSONObject p = l.getJSONObject("p");
                p.put("Count", Math.max(0, p.optInt("Count") - l.getInt("count")));
                int left = l.getInt("count");
                for (Object c : things(r.shop, p.optString("Id")).getJSONArray("Counts")) {
                    JSONObject x = (JSONObject) c;
                    long sz = l.getLong("SizeId"), co = l.getLong("ColorId"), de = l.getLong("DepotId"), cp = l.getLong("CompanyId");
                    if (left > 0 && (sz == 0 || x.optLong("SizeId") == sz) && (co == 0 || x.optLong("ColorId") == co) && (de == 0 || x.optLong("DepotId") == de)
                            && (cp == 0 || x.optLong("DistributionId") == cp)) {
                        int take = Math.min(left, x.optInt("Count"));
                        left -= take;
                        for (JSONObject t : Store.list(Store.coll(r.shop, "things")))
                            if (Store.match(t.opt("ProductId"), p.optString("Id"))) for (Object y : t.getJSONArray("Counts")) if (((JSONObject) y).similar(x)) { ((JSONObject) y).put("Count", x.optInt("Count") - take); break; }
                    }
                }
                prods.put(new JSONObject().put("ProductId", p.get("Id")).put("name", p.opt("Name")).put("price", l.getDouble("price"))
                        .put("quantity", l.getInt("count")).put("piclink", p.opt("PicLink")).put("osname", l.opt("osname")).put("ocname", l.opt("ocname"))
                        .put("odname", l.opt("odname")).put("size", l.opt("osname")).put("LatinName", p.optString("LatinName", p.optString("Name"))));
            }
            int id = Store.nextId(orders);
            o = new JSONObject().put("Id", id).put("Code", String.valueOf(100000 + id)).put("Status", 0).put("date", StubServer.now())
                    .put("UserName", r.user == null ? JSONObject.NULL : r.user.get("UserName")).put("products", prods)
                    .put("TotalExchanged", 0);
            for (String k : new String[]{"Address", "Description", "Phone", "PostalCode", "ReceiverName", "Mobile", "Longitude", "Latitude", "CityId", "ProvinceId", "DeliveryId"})
                o.put(k, r.q(k, ""));
            orders.put(o);
            if (r.user != null && rev.getInt("TotalPoint") > 0)
                StubServer.add(r, "point", new JSONObject().put("Point", rev.getInt("TotalPoint")).put("RelatedId", id).put("Type", 0));
        }
        o.put("TotalPrice", (long) rev.getDouble("TotalPrice")).put("TotalPay", rev.getDouble("TotalPayment"));
        o.put("payment", new JSONObject().put("Type", Store.parse(type, 2)).put("FishNumber", r.q("Payment.FishNumber", ""))
                .put("DiscountCode", rev.getDouble("DiscountCode") > 0 ? r.q("Payment.DiscountCode") : JSONObject.NULL)
                .put("DiscountCode2", rev.getDouble("AutoDiscount") > 0 ? rev.get("AutoDiscount") : JSONObject.NULL).put("TotalPayment", rev.get("TotalPayment"))
                .put("Date", StubServer.now()).put("PostCost", rev.get("PostCost")).put("TaxCost", rev.get("TaxCost"))
                .put("PortalId", r.q("Payment.PortalId", "")).put("BankAccountId", r.q("Payment.BankAccountId", "")).put("PayAmount", r.q("Payment.PayAmount", "")));
        if (type.equals("1")) o.put("Status", 1);
        JSONObject out = new JSONObject().put("Code", o.get("Code")).put("Id", o.get("Id")).put("TotalPrice", o.get("TotalPay"));
        if (type.equals("0")) out.put("Link", "/pay/" + o.get("Code"));
        return StubServer.ok(out);
    }

    static JSONObject detail(Req r, JSONObject o) {
        JSONObject pay = o.optJSONObject("payment") == null ? new JSONObject() : o.getJSONObject("payment");
        JSONObject u = st().user(o.optString("UserName"));
        JSONObject cust = new JSONObject(pay.toString());
        if (u != null) for (String k : new String[]{"FirstName", "LastName", "PhoneNumber", "Email", "Cell"}) cust.put(k, u.opt(k));
        return new JSONObject().put("order", StubServer.copy(o, "payment", "products").put("Date", o.opt("date"))).put("payment", pay)
                .put("products", o.optJSONArray("products") == null ? new JSONArray() : o.getJSONArray("products")).put("customer", cust);
    }

    static Store st() { return StubServer.st; }

    static Res poll(Req r) {
        JSONObject q = null;
        for (JSONObject x : Store.list(Store.coll(r.shop, "question"))) if (x.optBoolean("Active")) q = x;
        if (r.user == null) return StubServer.unauth();
        if (q == null) return StubServer.notFound();
        JSONArray votes = Store.coll(r.shop, "vote");
        String me = r.user.getString("UserName");
        if (r.seg(3).equals("vote")) {
            JSONObject qq = Store.byId(Store.coll(r.shop, "question"), r.seg(2));
            if (qq == null) return StubServer.notFound();
            for (int i = votes.length() - 1; i >= 0; i--)
                if (votes.getJSONObject(i).optString("UserName").equals(me) && Store.match(votes.getJSONObject(i).opt("QuestionId"), r.seg(2))) votes.remove(i);
            StubServer.add(r, "vote", new JSONObject().put("QuestionId", qq.get("Id")).put("OptionId", Store.parse(r.q("oid", "0"), 0))
                    .put("GroupId", Store.parse(r.q("gid", "0"), 0)).put("msg", r.q("msg", "null")));
            return StubServer.ok(new JSONObject().put("result", 1));
        }
        boolean voted = false;
        Map<Integer, Integer> counts = new HashMap<>();
        int total = 0;
        for (JSONObject v : Store.list(votes))
            if (Store.match(v.opt("QuestionId"), q.optString("Id"))) {
                voted |= v.optString("UserName").equals(me);
                counts.merge(v.optInt("OptionId"), 1, Integer::sum);
                total++;
            }
        JSONObject head = new JSONObject().put("Id", q.get("Id")).put("Title", q.get("Title")).put("WithMsg", q.optBoolean("WithMsg")).put("expired", q.optBoolean("expired"));
        if (r.seg(2).equals("stat3")) {
            JSONArray stat = new JSONArray(), g2 = new JSONArray();
            for (Object o : q.getJSONArray("Options")) {
                JSONObject op = (JSONObject) o;
                int n = counts.getOrDefault(op.getInt("Id"), 0);
                stat.put(new JSONObject().put("percent", total == 0 ? 0 : n * 100 / total).put("count", n).put("ops", op));
            }
            for (Object g : q.getJSONArray("groups")) g2.put(new JSONObject().put("g", g));
            return StubServer.ok(new JSONObject().put("Question", head).put("Options", q.get("Options")).put("groups2", g2).put("stat", stat));
        }
        if (r.seg(3).equals("comments")) {
            JSONArray a = new JSONArray();
            for (JSONObject v : Store.list(votes))
                if (Store.match(v.opt("QuestionId"), r.seg(2)) && !"null".equals(v.optString("msg")) && (r.q("gid") == null || Store.match(v.opt("GroupId"), r.q("gid"))))
                    a.put(new JSONObject().put("Id", v.get("Id")).put("msg", v.opt("msg")).put("date", v.opt("Date")).put("username", v.opt("UserName")));
            return StubServer.ok(a);
        }
        return StubServer.ok(new JSONObject().put("question", head).put("Options", q.get("Options")).put("groups", q.get("groups")).put("voted", voted));
    }
}
