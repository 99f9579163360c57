/*
 * The API replacement's endpoints for the dress-up and face-change screens (stubs/apiserver).
 * Stands in for the app's dress-up server.
 *
 * Data is this class's tables, filled through the operators' endpoints below:
 * /api/dressingAddMenu (title, parentId, url; optional miscPrompt: a change-face cell; campaign
 * 0/1) adds a menu cell; /api/dressingAddTheme (menuId, title, lock 0/1, scenes n, campaign 0/1)
 * adds a try-on item to a theme list with its model and n scenes; the model, source and scene pictures
 * are plain PNGs this server draws when the item is added and serves from /api/dressingFile?name=.
 * Face-change templates are drawn at start (three, each a face oval with eye and mouth marks).
 *
 * The app's endpoints: /api/dressingMenu?parentId=&freshRecord= (MenuEntity, 10 a page,
 * freshRecord the next start), /api/dressingList?menuId=&offset= (ShiyiListEntity, 10 a page),
 * /api/dressingUnlock?id= (the unlocked item as a one-item ShiyiListEntity; unknown id 404),
 * /api/dressingDetail?id= (TakephotoEntity), /api/dressingUpload (multipart dreId, pic; only for
 * a try-on item or change-face menu cell with a campaign: HuodongResultEntity {id, url}; the work
 * is served by /api/dressingWork?id=), /api/faceTemplate?itemId=&type=&index= ({errcode, index, imgUrl,
 * points[6]}, index taken modulo the templates).
 */
package apiserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class DressingApi {
    static final int PAGE = 10;
    static final int MODEL_W = 300;
    static final int MODEL_H = 400;

    private final ApiServer server;
    private final List<Map<String, Object>> menus = new ArrayList<>();
    private final List<Map<String, Object>> items = new ArrayList<>();
    /** Try-on entities by item id. */
    private final Map<Long, Map<String, Object>> tryOns = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<int[]> templates = new ArrayList<>();
    private final Map<String, byte[]> works = new HashMap<>();

    private DressingApi(ApiServer server) throws IOException {
        this.server = server;
        for (int i = 0; i < 3; i++) {
            int[] points = {90 + 5 * i, 120, 150 - 5 * i, 120, 120, 175};
            files.put("template" + i + ".png", png(240, 320, new Color(60 * i + 40, 120, 200 - 50 * i), points));
            templates.add(points);
        }
    }

    static void register(ApiServer server) {
        DressingApi api;
        try {
            api = new DressingApi(server);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.register("/api/dressingAddMenu", api::addMenu);
        server.register("/api/dressingAddTheme", api::addTheme);
        server.register("/api/dressingMenu", api::menu);
        server.register("/api/dressingList", api::list);
        server.register("/api/dressingUnlock", api::unlock);
        server.register("/api/dressingDetail", api::detail);
        server.register("/api/dressingUpload", api::upload);
        server.register("/api/dressingFile", req -> file(api.files, req.get("name")));
        server.register("/api/dressingWork", req -> file(api.works, req.get("id")));
        server.register("/api/faceTemplate", api::faceTemplate);
    }

    private static Object file(Map<String, byte[]> from, String name) {
        byte[] bytes = name == null ? null : from.get(name);
        return bytes != null ? bytes : Json.error(404, "no such file");
    }

    private String fileUrl(String name) {
        return server.url() + "/api/dressingFile?name=" + name;
    }

    private Object addMenu(ApiServer.Request req) {
        Map<String, Object> menu = Json.obj("id", server.store.nextId(), "menuId", req.get("parentId", ""),
                "title", req.get("title", ""), "imgUrl", "", "url", req.get("url", ""), "typeId", "31");
        if (req.get("miscPrompt") != null) {
            menu.put("miscConf", Json.obj("promptTitle", req.get("miscPrompt"), "successTitle", "", "picUrl1", "",
                    "picUrl2", ""));
        }
        if (req.getInt("campaign", 0) == 1) {
            menu.put("dressingActivity", Json.obj("id", menu.get("id"), "title", "换脸大赛", "description", "上传你的换脸照"));
        }
        menus.add(menu);
        return menu;
    }

    private Object addTheme(ApiServer.Request req) throws IOException {
        long id = server.store.nextId();
        int scenes = Math.max(1, req.getInt("scenes", 1));
        Map<String, Object> item = Json.obj("id", id, "itemId", String.valueOf(id), "typeId", "31",
                "menuId", req.get("menuId", ""), "shareTitle", req.get("title", ""), "lock", req.getInt("lock", 0),
                "imgWidth", MODEL_W, "imgHeight", MODEL_H, "openType", "", "shareUrl", server.url() + "/s/" + id);
        files.put("model" + id + ".png", png(MODEL_W, MODEL_H, new Color(230, 200, 180), null));
        files.put("src" + id + ".png", png(MODEL_W, MODEL_H, new Color(120, 160, 220), null));
        item.put("imgUrl", fileUrl("model" + id + ".png"));
        List<Map<String, Object>> bgList = new ArrayList<>();
        int sceneW = MODEL_W / scenes;
        for (int i = 0; i < scenes; i++) {
            String name = "scene" + id + "_" + i + ".png";
            files.put(name, png(sceneW, 200, new Color(40 * i, 180, 90), null));
            bgList.add(Json.obj("id", i + 1, "bgImgUrl", fileUrl(name), "bgImgLeft", i * sceneW, "bgImgTop", 100,
                    "bgImgWidth", sceneW, "bgImgHeight", 200, "eye1Left", sceneW / 3, "eye1Top", 70,
                    "eye2Left", sceneW * 2 / 3, "eye2Top", 70, "mouthLeft", sceneW / 2, "mouthTop", 130));
        }
        Map<String, Object> tryOn = Json.obj("id", id, "itemId", String.valueOf(id), "menuId", req.get("menuId", ""),
                "typeId", 31, "srcImgUrl", fileUrl("src" + id + ".png"),
                "modelList", List.of(Json.obj("modelImgUrl", fileUrl("model" + id + ".png"), "bgList", bgList)));
        if (req.getInt("campaign", 0) == 1) {
            tryOn.put("dressingActivity", Json.obj("id", id, "title", "试衣大赛", "description", "上传你的试衣照"));
        }
        items.add(item);
        tryOns.put(id, tryOn);
        return item;
    }

    private Object menu(ApiServer.Request req) {
        String parentId = req.get("parentId", "");
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> menu : menus) {
            if (parentId.equals(menu.get("menuId"))) {
                matching.add(menu);
            }
        }
        int start = req.getInt("freshRecord", 0);
        int end = Math.min(matching.size(), start + PAGE);
        List<Map<String, Object>> page = start < end ? matching.subList(start, end) : new ArrayList<>();
        return Json.obj("freshRecord", String.valueOf(end), "myMenuList", page);
    }

    private Object list(ApiServer.Request req) {
        String menuId = req.get("menuId", "");
        List<Map<String, Object>> matching = new ArrayList<>();
        for (Map<String, Object> item : items) {
            if (menuId.equals(item.get("menuId"))) {
                matching.add(item);
            }
        }
        int start = Math.max(0, req.getInt("offset", 0));
        int end = Math.min(matching.size(), start + PAGE);
        List<Map<String, Object>> page = start < end ? matching.subList(start, end) : new ArrayList<>();
        return Json.obj("freshRecord", String.valueOf(end), "unlockPrompt", "分享即可解锁", "itemList", page);
    }

    private Map<String, Object> item(String id) {
        for (Map<String, Object> item : items) {
            if (String.valueOf(item.get("id")).equals(id)) {
                return item;
            }
        }
        return null;
    }

    private Object unlock(ApiServer.Request req) {
        Map<String, Object> item = item(req.get("id"));
        if (item == null) {
            throw new IllegalArgumentException("no such item");
        }
        item.put("lock", 0);
        return Json.obj("itemList", List.of(item));
    }

    private Object detail(ApiServer.Request req) {
        Map<String, Object> tryOn = tryOns.get(Long.valueOf(req.get("id", "0")));
        if (tryOn == null) {
            throw new IllegalArgumentException("no such try-on");
        }
        return tryOn;
    }

    private Object upload(ApiServer.Request req) {
        Map<String, byte[]> parts = PostEditApi.multipart(req);
        String dreId = parts.containsKey("dreId") ? new String(parts.get("dreId")) : "";
        Map<String, Object> tryOn = tryOns.get(Long.valueOf(dreId.isEmpty() ? "0" : dreId));
        if (tryOn == null) {
            // The two-photo face change submits for its menu cell.
            for (Map<String, Object> menu : menus) {
                if (String.valueOf(menu.get("id")).equals(dreId)) {
                    tryOn = menu;
                }
            }
        }
        if (tryOn == null || tryOn.get("dressingActivity") == null || !parts.containsKey("pic")) {
            throw new IllegalArgumentException("no campaign for this item, or no picture");
        }
        long id = server.store.nextId();
        works.put(String.valueOf(id), parts.get("pic"));
        return Json.obj("id", id, "url", server.url() + "/api/dressingWork?id=" + id);
    }

    private Object faceTemplate(ApiServer.Request req) {
        int index = Math.floorMod(req.getInt("index", 0), templates.size());
        return Json.obj("errcode", 0, "index", index, "imgUrl", fileUrl("template" + index + ".png"),
                "points", templates.get(index));
    }

    /** A PNG of one colour, with white eye and red mouth marks at points when given. */
    static byte[] png(int width, int height, Color color, int[] points) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        if (points != null) {
            g.setColor(new Color(250, 220, 200));
            g.fillOval(points[0] - 40, points[1] - 50, points[2] - points[0] + 80, points[5] - points[1] + 90);
            g.setColor(Color.WHITE);
            g.fillOval(points[0] - 6, points[1] - 4, 12, 8);
            g.fillOval(points[2] - 6, points[3] - 4, 12, 8);
            g.setColor(Color.RED);
            g.fillOval(points[4] - 10, points[5] - 4, 20, 8);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
