/*
 * The API replacement's endpoints for the shopping guide (stubs/apiserver): product pages, shop and
 * tag lists, the timeline, search, favourite items and favouriting. Stands in for the app's shop
 * server; its catalogue (shops, tags, products, buyer comments) is this server's own data, seeded
 * here at start. A delisted product stays in the lists with offline 1, and its page answers an empty
 * itemId (the app's sign for "sold out").
 *
 * {host}/?method=detailv2&itemId=..      -> DetailEntity
 * {host}/?method=listv4&tid=..|shopId=..&start=..&count=..[&sortType=CTimeDesc][&freshRecord=..]
 *                                         -> HomeListEntity {freshResult, itemList, freshRecord, showColumn}
 * {host}/?method=searchv2&keyWord=..&start=..&count=..  -> HomeListEntity (titles containing keyWord)
 * {host}/?method=itemlistv4&itemIds=a;b&typeIds=t;t     -> HomeListEntity of those items, in that order
 * {host}/?method=shop&itemId=SHOPID       -> ShopEntity {id, shopName, logoUrl, shopLevel, shopLevelDetail}
 * {host}/?method=fav_modify&typeId=..&itemId=..&action=add|del&uid=..  -> {errcode, errMessage, favCount}
 *                                            (typeId -4 is a shop, anything else a product)
 * /shop/image?key=..&w=..&h=..            -> a PNG of that size for a product picture or shop logo
 * /m/product?itemId=..                     -> the product's buy page (HTML)
 */
package apiserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * register builds one instance, fills its in-memory maps through seed and only then hands its
 * methods to the server, so every handler reads the same catalogue. Only favModify changes state
 * afterwards: it adds or removes a "typeId:itemId" key in the caller's per-uid set, then counts
 * the uids whose sets hold that key. The list, search and item-list handlers collect products and
 * turn each into an item row through listItem, and list and search also cut a start..start+count
 * window through page. Every picture link is built from server.url() and points back at image,
 * which paints the asked size, clamped to 1..800, in one colour taken from the key's hash.
 */
final class ShopApi {
    private static final String SHOP_TYPE = "-4";
    private static final String PRODUCT_TYPE = "1";

    /** Shops, tags and products by id; products keep their catalogue order. showColumn: 1 a list, 0 two columns. */
    private final Map<String, Map<String, Object>> shops = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tags = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<>();
    /** Favourites by uid: "typeId:itemId". */
    private final Map<String, Set<String>> favourites = new HashMap<>();
    private final ApiServer server;

    private ShopApi(ApiServer server) {
        this.server = server;
    }

    static void register(ApiServer server) {
        ShopApi api = new ShopApi(server);
        api.seed();
        server.registerMethod("detailv2", api::detail);
        server.registerMethod("listv4", api::list);
        server.registerMethod("searchv2", api::search);
        server.registerMethod("itemlistv4", api::itemList);
        server.registerMethod("shop", api::shop);
        server.registerMethod("fav_modify", api::favModify);
        server.register("/shop/image", api::image);
        server.register("/m/product", api::buyPage);
    }

    /** The server's own catalogue: two shops, three tags, six products (one delisted). */
    private void seed() {
        addShop("11", "衣橱小铺", 3, 2, 1);
        addShop("12", "鞋包馆", 2, 1, 0);
        addTag("21", "通勤", 1);
        addTag("22", "约会", 1);
        addTag("23", "度假", 0);
        long t = 1400000000L;
        addProduct("101", "11", "针织开衫", "129.00", 320, t + 60, false, "Taobao", "21", "22");
        addProduct("102", "11", "高腰阔腿裤", "99.00", 85, t + 50, false, "", "21");
        addProduct("103", "11", "碎花连衣裙", "159.00", 510, t + 40, false, "", "22", "23");
        addProduct("104", "12", "编织草帽", "49.00", 42, t + 30, false, "", "23");
        addProduct("105", "12", "小方包", "199.00", 260, t + 20, false, "Taobao", "21", "22");
        addProduct("106", "12", "绝版帆布鞋", "79.00", 990, t + 10, true, "", "23");
        addComment("101", "小鹿", "很软，颜色正", t + 100);
        addComment("101", "阿May", "尺码标准", t + 200);
        addComment("103", "zz", "印花好看", t + 300);
    }

    private void addShop(String id, String name, int level, int levelDetail, int showColumn) {
        shops.put(id, row("id", Long.parseLong(id), "shopName", name, "shopLevel", level, "shopLevelDetail", levelDetail,
                "showColumn", showColumn));
    }

    private void addTag(String id, String name, int showColumn) {
        tags.put(id, row("id", Long.parseLong(id), "tagName", name, "showColumn", showColumn));
    }

    private void addProduct(String id, String shopId, String title, String price, int volume, long ctime,
            boolean offline, String openType, String... tagIds) {
        List<String> tagList = new ArrayList<>(List.of(tagIds));
        products.put(id, row("itemId", id, "shopId", shopId, "title", title, "price", price, "volume", volume,
                "ctime", ctime, "offline", offline, "openType", openType, "numId", "5" + id, "tags", tagList,
                "comments", new ArrayList<Map<String, Object>>()));
    }

    @SuppressWarnings("unchecked")
    private void addComment(String itemId, String user, String content, long time) {
        ((List<Map<String, Object>>) products.get(itemId).get("comments"))
                .add(row("user", user, "content", content, "time", time));
    }

    private static Map<String, Object> row(Object... keyValues) {
        return Json.obj(keyValues);
    }

    // ---- product page ----

    @SuppressWarnings("unchecked")
    private Object detail(ApiServer.Request req) {
        Map<String, Object> p = products.get(req.get("itemId", ""));
        if (p == null || Boolean.TRUE.equals(p.get("offline"))) {
            return row("itemId", "");
        }
        String id = (String) p.get("itemId");
        Map<String, Object> shop = shops.get(p.get("shopId"));
        List<String> imgUrls = new ArrayList<>();
        List<Map<String, Object>> thumbnails = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            String url = imageUrl(id + "-" + i, 400, 300 + 100 * i);
            imgUrls.add(url);
            thumbnails.add(row("imgUrl", url, "width", 400, "height", 300 + 100 * i));
        }
        List<Map<String, Object>> tagRows = new ArrayList<>();
        for (String tagId : (List<String>) p.get("tags")) {
            tagRows.add(row("id", tags.get(tagId).get("id"), "tagName", tags.get(tagId).get("tagName")));
        }
        List<Map<String, Object>> recommend = new ArrayList<>();
        for (Map<String, Object> other : products.values()) {
            if (other != p && !Boolean.TRUE.equals(other.get("offline")) && sharesTag(p, other)) {
                recommend.add(row("itemId", other.get("itemId"), "imgUrl", imageUrl(other.get("itemId") + "-0", 400, 300),
                        "price", other.get("price")));
            }
        }
        String buyUrl = server.url() + "/m/product?itemId=" + id;
        Map<String, Object> d = row("itemId", id, "numId", p.get("numId"), "typeId", PRODUCT_TYPE, "typeName", "商品",
                "infoClass", "ListProductItem", "title", p.get("title"), "price", p.get("price"),
                "volume", p.get("volume"), "imgUrl", imgUrls.get(0), "imgUrls", imgUrls, "thumbnails", thumbnails,
                "comments", p.get("comments"), "tags", tagRows, "recommendItems", recommend,
                "shopId", shop.get("id"), "shopName", shop.get("shopName"), "shopLevel", shop.get("shopLevel"),
                "shopLevelDetail", shop.get("shopLevelDetail"), "xksId", "x" + p.get("shopId"), "xksName", "小编",
                "buyUrl", buyUrl, "bidUrl", buyUrl, "openType", p.get("openType"), "sessionData", req.get("sessionData", ""));
        return d;
    }

    @SuppressWarnings("unchecked")
    private static boolean sharesTag(Map<String, Object> a, Map<String, Object> b) {
        for (String t : (List<String>) a.get("tags")) {
            if (((List<String>) b.get("tags")).contains(t)) {
                return true;
            }
        }
        return false;
    }

    private Object buyPage(ApiServer.Request req) {
        Map<String, Object> p = products.get(req.get("itemId", ""));
        if (p == null) {
            return "<html><body>no such item</body></html>";
        }
        return "<html><body><h1>" + p.get("title") + "</h1><p>￥" + p.get("price") + "</p></body></html>";
    }

    // ---- lists ----

    /** Timeline, a tag's or a shop's items, newest first when asked (sortType=CTimeDesc), else best sellers first. */
    @SuppressWarnings("unchecked")
    private Object list(ApiServer.Request req) {
        String tid = req.get("tid", "");
        String shopId = req.get("shopId", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : products.values()) {
            if ((tid.isEmpty() || ((List<String>) p.get("tags")).contains(tid))
                    && (shopId.isEmpty() || shopId.equals(p.get("shopId")))) {
                found.add(p);
            }
        }
        if ("CTimeDesc".equals(req.get("sortType"))) {
            found.sort(Comparator.comparingLong((Map<String, Object> p) -> (Long) p.get("ctime")).reversed());
        } else {
            found.sort(Comparator.comparingInt((Map<String, Object> p) -> (Integer) p.get("volume")).reversed());
        }
        int showColumn = 1;
        if (!tid.isEmpty() && tags.containsKey(tid)) {
            showColumn = (Integer) tags.get(tid).get("showColumn");
        } else if (!shopId.isEmpty() && shops.containsKey(shopId)) {
            showColumn = (Integer) shops.get(shopId).get("showColumn");
        }
        // freshRecord: the newest item time the app has seen; freshResult counts the items newer than it.
        long seen = parseLong(req.get("freshRecord", ""), Long.MAX_VALUE);
        long newest = 0;
        int fresh = 0;
        for (Map<String, Object> p : found) {
            long ctime = (Long) p.get("ctime");
            newest = Math.max(newest, ctime);
            if (ctime > seen) {
                fresh++;
            }
        }
        Map<String, Object> answer = page(found, req, showColumn);
        answer.put("freshResult", fresh);
        answer.put("freshRecord", String.valueOf(newest));
        return answer;
    }

    private Object search(ApiServer.Request req) {
        String keyWord = req.get("keyWord", "");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> p : products.values()) {
            if (((String) p.get("title")).contains(keyWord)) {
                found.add(p);
            }
        }
        return page(found, req, 1);
    }

    /** The listed items of itemIds ("a;b"), in that order; unknown ids are left out. */
    private Object itemList(ApiServer.Request req) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String id : req.get("itemIds", "").split(";")) {
            if (products.containsKey(id)) {
                found.add(products.get(id));
            }
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> p : found) {
            items.add(listItem(p));
        }
        return row("freshResult", 0, "itemList", items, "freshRecord", "", "showColumn", 1);
    }

    private Map<String, Object> page(List<Map<String, Object>> found, ApiServer.Request req, int showColumn) {
        int start = Math.max(0, req.getInt("start", 0));
        int count = Math.max(1, req.getInt("count", 10));
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = start; i < found.size() && i < start + count; i++) {
            items.add(listItem(found.get(i)));
        }
        return row("freshResult", 0, "itemList", items, "freshRecord", "", "showColumn", showColumn);
    }

    /** One HomeListItemEntity; "Taobao" items carry a detailId (the app then goes through GoTaobaoActivity). */
    private Map<String, Object> listItem(Map<String, Object> p) {
        String id = (String) p.get("itemId");
        boolean offline = Boolean.TRUE.equals(p.get("offline"));
        boolean taobao = "Taobao".equals(p.get("openType"));
        String img = imageUrl(id + "-0", 400, 300);
        return row("id", Long.parseLong(id), "itemId", id, "infoClass", "ListProductItem", "typeId", PRODUCT_TYPE,
                "typeName", "商品", "title", p.get("title"), "price", p.get("price"), "imgUrl", img, "url", img,
                "picWidth", 400, "picHeight", 300, "offline", offline ? 1 : 0, "canShare", offline ? 0 : 1,
                "showShareBtn", 1, "showTitle", 1, "timeStamp", p.get("ctime"), "sessionData", "s" + id,
                "openType", p.get("openType"), "detailId", taobao ? id : "");
    }

    // ---- shop, favourites ----

    private Object shop(ApiServer.Request req) {
        Map<String, Object> s = shops.get(req.get("itemId", ""));
        if (s == null) {
            return Json.error(404, "no such shop");
        }
        return row("id", s.get("id"), "shopName", s.get("shopName"), "logoUrl", imageUrl("shop" + s.get("id"), 80, 80),
                "shopLevel", s.get("shopLevel"), "shopLevelDetail", s.get("shopLevelDetail"));
    }

    private Object favModify(ApiServer.Request req) {
        String typeId = req.get("typeId", "");
        String itemId = req.get("itemId", "");
        String action = req.get("action", "");
        boolean known = SHOP_TYPE.equals(typeId) ? shops.containsKey(itemId) : products.containsKey(itemId);
        if (!known) {
            return Json.error(1, "no such item");
        }
        if (!"add".equals(action) && !"del".equals(action)) {
            return Json.error(2, "action must be add or del");
        }
        String key = typeId + ":" + itemId;
        Set<String> mine = favourites.computeIfAbsent(req.get("uid", ""), k -> new LinkedHashSet<>());
        if ("add".equals(action)) {
            mine.add(key);
        } else {
            mine.remove(key);
        }
        int favCount = 0;
        for (Set<String> set : favourites.values()) {
            if (set.contains(key)) {
                favCount++;
            }
        }
        return row("errcode", 0, "errMessage", "", "favCount", favCount);
    }

    // ---- pictures ----

    private String imageUrl(String key, int w, int h) {
        return server.url() + "/shop/image?key=" + key + "&w=" + w + "&h=" + h;
    }

    /** A plain picture of the asked size, its colour taken from the key. */
    private Object image(ApiServer.Request req) throws Exception {
        int w = Math.min(800, Math.max(1, req.getInt("w", 100)));
        int h = Math.min(800, Math.max(1, req.getInt("h", 100)));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(req.get("key", "").hashCode() & 0xFFFFFF).getRGB();
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static long parseLong(String text, long fallback) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
