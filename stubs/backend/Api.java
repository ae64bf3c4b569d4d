// Stand-in for the app's backend server, which can't be had here: the API paths that
// data/GoodsDataManager and data/UserDataManager call, with the sign check of util2/SignUtil.
// Users, goods, comments, likes, bookings, notices and feedback live in memory.
package backend;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * One instance per server. Calls are made one at a time (the server locks on the instance), so
 * the request fields below belong to the call in progress.
 */
class Api {
    static final String SIGN_KEY = "YOUR_SIGN_KEY";

    // booking states, as my/status sends them
    static final int CANCELLED = 0, WAITING = 10, AGREED = 20, SOLD = 30, REFUSED = 40, DELETED = 50;

    static class User {
        String uid, tel, nicename, desc = "", sex = "0", avatar = "", token;
    }

    static class Goods {
        String id, sellerId, name, desc, gcId, gcChildId, gnId, cityId, buyerId, soldGaId;
        // "1" on sale, "2" sold, "3" deleted
        String status = "1";
        BigDecimal price;
        List<String> pics;
        long addSec, shineSec, refreshSeq, soldSeq;
        int views;
    }

    static class Comment {
        String id, goodsId, uid, toUid, content;
        long addSec, seq;
    }

    static class Fav {
        String id, goodsId, uid;
        long seq;
    }

    static class Booking {
        String id, goodsId, buyerId, sellerId, addressId;
        long startSec, addSec, seq;
        int status = WAITING;
    }

    // a comment on or a like of someone's goods, told to that someone
    static class Notice {
        String kind, ownerUid, actorUid, goodsId, refId, content;
        long addSec, seq;
        boolean viewed;
    }

    private final OperatorData op;
    private final Random random = new SecureRandom();
    private final DateTimeFormatter timeFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").withZone(ZoneId.systemDefault());
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Goods> goods = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final List<Fav> favs = new ArrayList<>();
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private final List<String> complaints = new ArrayList<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    // orders things made in the same second
    private long seq;

    // the answer of each path
    private final Map<String, Supplier<Object>> routes = new HashMap<>();

    // the call in progress
    private Map<String, String> p;
    private String base;
    private User me;

    Api(OperatorData op) {
        this.op = op;
        routes.put("slide/banner", () -> okWith("data", slides()));
        routes.put("index/tag", () -> okWith("list", tags(op.index_tags)));
        routes.put("search/tag", () -> okWith("list", tags(op.search_tags)));
        routes.put("cat/glist", () -> okWith("data", op.categories));
        routes.put("necklace/glist", () -> okWith("data", op.necklaces));
        routes.put("index/recommand", () -> okWith("list", each(recommended(), this::goodsJson)));
        routes.put("goods/recommand", () -> okWith("list", each(recommended(), this::goodsJson)));
        routes.put("search/glist", this::searchGoods);
        routes.put("goods/detail", this::goodsDetail);
        routes.put("goods/tlist", this::sellerGoods);
        routes.put("fav/add", this::addFav);
        routes.put("fav/del", this::removeFav);
        routes.put("fav/glist", this::favList);
        routes.put("comment/glist", this::commentList);
        routes.put("comment/add", this::addComment);
        routes.put("comment/del", this::deleteComment);
        routes.put("appoint/address", this::handoverPoints);
        routes.put("appoint/add", () -> saveBooking(false));
        routes.put("appoint/edit", () -> saveBooking(true));
        routes.put("appoint/del", this::deleteBooking);
        routes.put("my/appoint", this::myBookings);
        routes.put("my/buyer_appoint", this::oneBooking);
        routes.put("my/seller_appoint", this::bookingsOnGoods);
        routes.put("my/status", this::setBookingStatus);
        routes.put("my/pub", this::myGoods);
        routes.put("my/sold", () -> soldOrBought(true));
        routes.put("my/buy", () -> soldOrBought(false));
        routes.put("my/add", () -> saveGoods(false));
        routes.put("my/edit", () -> saveGoods(true));
        routes.put("my/lantern", this::bump);
        routes.put("my/del", this::deleteGoods);
        routes.put("notice/comment_list", () -> noticeList("comment"));
        routes.put("notice/fav_list", () -> noticeList("fav"));
        routes.put("notice/statistics", this::noticeSummary);
        routes.put("login/getcode", this::sendCode);
        routes.put("login/dologin", this::login);
        routes.put("user/detail", () -> userAnswer(ok("成功"), me));
        routes.put("user/edit", this::editUser);
        routes.put("app/complaint", this::complaint);
        routes.put("my/logout", () -> {
            me.token = null;
            return ok("已退出登录");
        });
    }

    /** The answer to one API call, or null for an unknown path. */
    Object call(String path, Map<String, String> params, String base) {
        Supplier<Object> route = routes.get(path);
        if (route == null) {
            return null;
        }
        this.p = params;
        this.base = base;
        this.me = null;
        String uid = p("uid");
        String expected = md5(signBase() + SIGN_KEY);
        if (!uid.isEmpty() && !"0".equals(uid)) {
            User u = users.get(uid);
            if (u == null || u.token == null) {
                return fail(10006, "登录已过期,请重新登录");
            }
            expected = md5(expected + u.token);
            me = u;
        }
        if (!expected.equals(p("sign"))) {
            return fail(10001, "签名错误");
        }
        if (me == null && needsLogin(path)) {
            return fail(10006, "请先登录");
        }
        return route.get();
    }

    private static boolean needsLogin(String path) {
        return path.startsWith("my/") || path.startsWith("fav/") || path.startsWith("user/")
                || path.startsWith("notice/") || path.equals("comment/add") || path.equals("comment/del")
                || path.equals("appoint/add") || path.equals("appoint/edit") || path.equals("appoint/del")
                || path.equals("app/complaint");
    }

    // as SignUtil: every parameter but sign in key order, key+value, or just the key when empty
    private String signBase() {
        StringBuilder buf = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sign")) {
                buf.append(e.getKey()).append(e.getValue());
            }
        }
        return buf.toString();
    }

    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // lowercase, two digits a byte
    private static String hex(byte[] bytes) {
        StringBuilder buf = new StringBuilder();
        for (byte b : bytes) {
            buf.append(String.format("%02x", b & 0xff));
        }
        return buf.toString();
    }

    // ---- answers

    static Map<String, Object> ok(String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 1);
        m.put("msg", msg);
        return m;
    }

    static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        return m;
    }

    private static Map<String, Object> okWith(String key, Object value) {
        Map<String, Object> m = ok("成功");
        m.put(key, value);
        return m;
    }

    // ---- parameters

    private String p(String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    // an id filter; empty or "0" means none
    private String idFilter(String name) {
        String v = p(name).trim();
        return v.isEmpty() || "0".equals(v) ? null : v;
    }

    private long num(String name, long fallback) {
        return parseLong(p(name), fallback);
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    // the page asked for by page (from 1) and pagesize
    private <T> List<T> page(List<T> all) {
        long page = Math.max(1, num("page", 1));
        long size = num("pagesize", 20);
        if (size <= 0) {
            size = 20;
        }
        long from = (page - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    private String nextId(String kind) {
        int id = lastIds.getOrDefault(kind, kind.equals("user") ? 10000 : 0) + 1;
        lastIds.put(kind, id);
        return String.valueOf(id);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String time(long sec) {
        return timeFormat.format(Instant.ofEpochSecond(sec));
    }

    // a relative address of this server made absolute
    private String absolute(String url) {
        if (url == null || url.isEmpty() || url.contains("://")) {
            return url == null ? "" : url;
        }
        return base + url.replaceFirst("^/+", "");
    }

    // ---- JSON of the model classes

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (u != null) {
            m.put("uid", u.uid);
            m.put("user_nicename", u.nicename);
            m.put("user_desc", u.desc);
            m.put("sex", u.sex);
            m.put("avatar", u.avatar);
        }
        return m;
    }

    // UserInfo: the user's fields beside code and msg
    private Map<String, Object> userAnswer(Map<String, Object> m, User u) {
        m.putAll(userJson(u));
        m.put("user_login", u.tel);
        return m;
    }

    private Map<String, Object> goodsJson(Goods g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goods_id", g.id);
        m.put("goods_name", g.name);
        m.put("goods_desc", g.desc);
        m.put("goods_img", g.pics.isEmpty() ? "" : g.pics.get(0));
        m.put("goods_price", g.price.toPlainString());
        m.put("gc_id", g.gcId);
        m.put("gc_child_id", g.gcChildId);
        m.put("gn_id", g.gnId);
        OperatorData.Category cat = op.category(g.gcId);
        OperatorData.Kind kind = op.kind(g.gnId);
        m.put("gc_name", cat == null ? "" : cat.gc_name);
        m.put("gn_name", kind == null ? "" : kind.gn_name);
        m.put("love_count", loveCount(g));
        m.put("comment_count", commentCount(g));
        m.put("view_count", g.views);
        m.put("seller_id", g.sellerId);
        OperatorData.City city = op.city(g.cityId);
        m.put("city_id", g.cityId);
        m.put("province", city == null ? "" : city.province);
        m.put("city", city == null ? "" : city.city);
        m.put("is_shine", shining(g) ? "1" : "0");
        m.put("is_fav", me == null ? 0 : me.uid.equals(g.sellerId) ? -1 : fav(g.id, me.uid) != null ? 1 : 0);
        m.put("goods_status", g.status);
        m.put("add_time", time(g.addSec));
        List<Map<String, Object>> images = new ArrayList<>();
        for (int i = 0; i < g.pics.size(); i++) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("goods_img", g.pics.get(i));
            image.put("is_default", i == 0 ? 1 : 0);
            images.add(image);
        }
        m.put("goods_img_info", images);
        m.put("seller_info", userJson(users.get(g.sellerId)));
        if (g.buyerId != null) {
            m.put("buyer_id", g.buyerId);
            m.put("buyer_info", userJson(users.get(g.buyerId)));
        }
        return m;
    }

    // GroupActivity: the goods with one booking; buyer is the one who booked, times in seconds
    private Map<String, Object> bookingJson(Booking b) {
        Map<String, Object> m = goodsJson(goods.get(b.goodsId));
        m.put("ga_id", b.id);
        m.put("ga_start_time", String.valueOf(b.startSec));
        m.put("ga_status", String.valueOf(b.status));
        OperatorData.Point point = op.point(b.addressId);
        m.put("ga_address_id", b.addressId);
        m.put("ga_address", point == null ? "" : point.address);
        m.put("ga_lat", point == null ? "" : point.ga_lat);
        m.put("ga_lng", point == null ? "" : point.ga_lng);
        m.put("buyer_id", b.buyerId);
        m.put("buyer_info", userJson(users.get(b.buyerId)));
        m.put("add_time", String.valueOf(b.addSec));
        return m;
    }

    // my goods, with their booking counts
    private Map<String, Object> myGoodsJson(Goods g) {
        Map<String, Object> m = goodsJson(g);
        List<Booking> list = bookingsOf(g);
        m.put("appoint_count", String.valueOf(list.size()));
        m.put("appoint_agree_count", String.valueOf(list.stream().filter(b -> b.status == AGREED).count()));
        return m;
    }

    private Map<String, Object> commentJson(Comment c) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("comment_id", c.id);
        m.put("goods_id", c.goodsId);
        m.put("content", c.content);
        m.put("add_time", time(c.addSec));
        m.put("user_info", userJson(users.get(c.uid)));
        m.put("master_uid", goods.get(c.goodsId).sellerId);
        if (c.toUid != null) {
            m.put("to_user_info", userJson(users.get(c.toUid)));
        }
        return m;
    }

    private static <T> List<Map<String, Object>> each(List<T> list, Function<T, Map<String, Object>> json) {
        return list.stream().map(json).collect(Collectors.toList());
    }

    // ---- operator data

    private List<Map<String, Object>> slides() {
        List<OperatorData.Slide> list = new ArrayList<>(op.slides);
        list.sort(Comparator.comparingLong(s -> parseLong(s.slide_sort, 0)));
        List<Map<String, Object>> out = new ArrayList<>();
        for (OperatorData.Slide s : list) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("slide_id", s.slide_id);
            m.put("slide_sort", s.slide_sort);
            m.put("slide_cid", s.slide_cid);
            // a web page link (kind 1) is opened as it is, so it is made absolute
            m.put("slide_url", s.slide_cid == 1 ? absolute(s.slide_url) : s.slide_url);
            m.put("slide_pic", absolute(s.slide_pic));
            out.add(m);
        }
        return out;
    }

    // tags of the city and tags of every city (empty city_id); no city asks for all
    private List<OperatorData.Tag> tags(List<OperatorData.Tag> all) {
        String city = p("city_id");
        return all.stream().filter(t -> city.isEmpty() || t.city_id == null || t.city_id.isEmpty()
                || t.city_id.equals(city)).collect(Collectors.toList());
    }

    private Object handoverPoints() {
        String gc = idFilter("gc_id");
        String city = p("city_id");
        OperatorData.Category cat = gc == null ? null : op.category(gc);
        String parent = cat == null ? null : cat.gc_parent_id;
        List<Map<String, Object>> out = new ArrayList<>();
        for (OperatorData.Point pt : op.addresses) {
            boolean cityOk = city.isEmpty() || pt.city_id.equals(city);
            boolean catOk = gc == null || pt.gc_id == null || pt.gc_id.isEmpty()
                    || pt.gc_id.equals(gc) || pt.gc_id.equals(parent);
            if (cityOk && catOk) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ga_address_id", pt.ga_address_id);
                m.put("address", pt.address);
                m.put("ga_lat", pt.ga_lat);
                m.put("ga_lng", pt.ga_lng);
                out.add(m);
            }
        }
        return okWith("data", page(out));
    }

    // ---- goods

    private long loveCount(Goods g) {
        return favs.stream().filter(f -> f.goodsId.equals(g.id)).count();
    }

    private long commentCount(Goods g) {
        return comments.stream().filter(c -> c.goodsId.equals(g.id)).count();
    }

    // bumped in the last day
    private boolean shining(Goods g) {
        return g.shineSec > 0 && now() - g.shineSec < 24 * 3600;
    }

    private Goods liveGoods(String id) {
        Goods g = goods.get(id);
        return g == null || "3".equals(g.status) ? null : g;
    }

    private List<Goods> onSale() {
        return goods.values().stream().filter(g -> "1".equals(g.status)).collect(Collectors.toList());
    }

    private final Comparator<Goods> newest = Comparator.comparingLong((Goods g) -> g.refreshSeq).reversed();

    private Comparator<Goods> popular() {
        return Comparator.comparingLong(this::loveCount)
                .thenComparingLong(this::commentCount)
                .reversed().thenComparing(newest);
    }

    // goods on sale in the city (all cities when none is given), most liked first
    private List<Goods> recommended() {
        String city = p("city_id");
        List<Goods> list = onSale().stream().filter(g -> city.isEmpty() || city.equals(g.cityId))
                .sorted(popular()).collect(Collectors.toList());
        return list.subList(0, Math.min(10, list.size()));
    }

    private Object searchGoods() {
        String keyword = p("keyword").trim().toLowerCase();
        String gc = idFilter("gc_id");
        String child = idFilter("gc_child_id");
        String gn = idFilter("gn_id");
        BigDecimal low = BigDecimal.valueOf(num("lowest_price", 0));
        long high = num("highest_price", 0);
        List<Goods> list = new ArrayList<>();
        for (Goods g : onSale()) {
            if (!keyword.isEmpty() && !g.name.toLowerCase().contains(keyword) && !g.desc.toLowerCase().contains(keyword)) {
                continue;
            }
            if ((gc != null && !gc.equals(g.gcId) && !gc.equals(g.gcChildId))
                    || (child != null && !child.equals(g.gcChildId)) || (gn != null && !gn.equals(g.gnId))) {
                continue;
            }
            // a highest price of 0 sets no upper bound
            if (g.price.compareTo(low) < 0 || (high > 0 && g.price.compareTo(BigDecimal.valueOf(high)) > 0)) {
                continue;
            }
            list.add(g);
        }
        // 1 default (most liked), 2 newest (bumps count as new), 3 price up, 4 price down
        switch (p("sort")) {
            case "2":
                list.sort(newest);
                break;
            case "3":
                list.sort(Comparator.comparing((Goods g) -> g.price).thenComparing(newest));
                break;
            case "4":
                list.sort(Comparator.comparing((Goods g) -> g.price).reversed().thenComparing(newest));
                break;
            default:
                list.sort(popular());
                break;
        }
        return okWith("data", each(page(list), this::goodsJson));
    }

    private Object goodsDetail() {
        Goods g = liveGoods(p("goods_id"));
        if (g == null) {
            return fail(0, "宝贝不存在或已删除");
        }
        if (me == null || !me.uid.equals(g.sellerId)) {
            g.views++;
        }
        return okWith("data", goodsJson(g));
    }

    // a seller's goods on sale, with the seller and how many goods he has sold
    private Object sellerGoods() {
        User seller = users.get(p("seller_id"));
        if (seller == null) {
            return fail(0, "用户不存在");
        }
        List<Goods> list = onSale().stream().filter(g -> g.sellerId.equals(seller.uid)).sorted(newest)
                .collect(Collectors.toList());
        Map<String, Object> m = okWith("list", each(page(list), this::goodsJson));
        m.put("seller_info", userJson(seller));
        m.put("seller_count", String.valueOf(goods.values().stream()
                .filter(g -> g.sellerId.equals(seller.uid) && "2".equals(g.status)).count()));
        return m;
    }

    // my/add (my/edit when goods_id is given) and my/edit
    private Object saveGoods(boolean edit) {
        Goods g = null;
        if (edit || !p("goods_id").isEmpty()) {
            g = liveGoods(p("goods_id"));
            if (g == null) {
                return fail(0, "宝贝不存在或已删除");
            }
            if (!g.sellerId.equals(me.uid)) {
                return fail(0, "只能修改自己的宝贝");
            }
            if (!"1".equals(g.status)) {
                return fail(0, "宝贝已售出，不能修改");
            }
        }
        String title = p("title").trim();
        if (title.isEmpty()) {
            return fail(0, "请输入标题");
        }
        BigDecimal price;
        try {
            price = new BigDecimal(p("price").trim()).stripTrailingZeros();
        } catch (NumberFormatException e) {
            price = BigDecimal.ZERO;
        }
        if (price.signum() <= 0) {
            return fail(0, "请输入正确的价格");
        }
        // Base64 (with line breaks) of the comma-joined picture URLs
        List<String> pics = new ArrayList<>();
        try {
            String joined = new String(Base64.getMimeDecoder().decode(p("pics")), StandardCharsets.UTF_8);
            for (String url : joined.split(",")) {
                if (!url.trim().isEmpty() && pics.size() < 10) {
                    pics.add(url.trim());
                }
            }
        } catch (IllegalArgumentException e) {
            return fail(0, "图片参数错误");
        }
        if (pics.isEmpty()) {
            return fail(0, "请上传图片");
        }
        // a child category given as gc_id stands for its parent and itself
        OperatorData.Category cat = op.category(p("gc_id"));
        if (cat == null) {
            return fail(0, "请选择分类");
        }
        String child = idFilter("gc_child_id");
        if (!"0".equals(cat.gc_parent_id)) {
            child = cat.gc_id;
            cat = op.category(cat.gc_parent_id);
        } else if (child != null) {
            OperatorData.Category c = op.category(child);
            if (c == null || !cat.gc_id.equals(c.gc_parent_id)) {
                return fail(0, "二级分类不存在");
            }
        }
        OperatorData.Kind kind = op.kind(p("gn_id"));
        if (kind == null) {
            return fail(0, "请选择首饰种类");
        }
        boolean created = g == null;
        if (created) {
            g = new Goods();
            g.id = nextId("goods");
            g.sellerId = me.uid;
            g.addSec = now();
            g.refreshSeq = ++seq;
            goods.put(g.id, g);
        }
        g.name = title;
        g.desc = p("desc").trim();
        g.price = price;
        g.pics = pics;
        g.gcId = cat.gc_id;
        g.gcChildId = child == null ? "" : child;
        g.gnId = kind.gn_id;
        g.cityId = p("city_id");
        Map<String, Object> m = ok(created ? "发布成功" : "修改成功");
        m.put("goods_id", g.id);
        return m;
    }

    // goods_id, if it is mine and on sale
    private Goods myGoodsOnSale() {
        Goods g = goods.get(p("goods_id"));
        return g != null && g.sellerId.equals(me.uid) && "1".equals(g.status) ? g : null;
    }

    // my goods on sale, newest first
    private Object myGoods() {
        List<Goods> list = onSale().stream().filter(g -> g.sellerId.equals(me.uid)).sorted(newest)
                .collect(Collectors.toList());
        return okWith("data", each(page(list), this::myGoodsJson));
    }

    // bump: to the top of the newest order, once a day
    private Object bump() {
        Goods g = myGoodsOnSale();
        if (g == null) {
            return fail(0, "宝贝不存在或已售出");
        }
        if (shining(g)) {
            return fail(0, "今天已经擦亮过了，明天再来吧");
        }
        g.shineSec = now();
        g.refreshSeq = ++seq;
        return ok("擦亮成功");
    }

    private Object deleteGoods() {
        Goods g = myGoodsOnSale();
        if (g == null) {
            return fail(0, "宝贝不存在或已售出");
        }
        if (bookingsOf(g).stream().anyMatch(b -> b.status == AGREED)) {
            return fail(0, "该商品已有同意预约，不能进行删除操作。");
        }
        g.status = "3";
        for (Booking b : bookingsOf(g)) {
            if (b.status == WAITING) {
                b.status = DELETED;
            }
        }
        return ok("删除成功");
    }

    // my/sold: my goods sold; my/buy: goods sold to me; each with the booking it was sold by
    private Object soldOrBought(boolean sold) {
        List<Goods> list = goods.values().stream().filter(g -> "2".equals(g.status)
                && me.uid.equals(sold ? g.sellerId : g.buyerId))
                .sorted(Comparator.comparingLong((Goods g) -> g.soldSeq).reversed()).collect(Collectors.toList());
        List<Map<String, Object>> out = each(page(list), g -> bookingJson(bookings.get(g.soldGaId)));
        // the booking may since be deleted from the buyer's list; it still sold the goods
        out.forEach(m -> m.put("ga_status", String.valueOf(SOLD)));
        return okWith("data", out);
    }

    // ---- likes

    private Fav fav(String goodsId, String uid) {
        for (Fav f : favs) {
            if (f.goodsId.equals(goodsId) && f.uid.equals(uid)) {
                return f;
            }
        }
        return null;
    }

    private Object addFav() {
        Goods g = liveGoods(p("goods_id"));
        if (g == null) {
            return fail(0, "宝贝不存在或已删除");
        }
        if (g.sellerId.equals(me.uid)) {
            return fail(0, "不能赞自己的宝贝");
        }
        if (fav(g.id, me.uid) == null) {
            Fav f = new Fav();
            f.id = nextId("fav");
            f.goodsId = g.id;
            f.uid = me.uid;
            f.seq = ++seq;
            favs.add(f);
            notice("fav", g.sellerId, g.id, f.id, "赞了您的宝贝");
        }
        Map<String, Object> m = okWith("data", goodsJson(g));
        m.put("msg", "点赞成功");
        return m;
    }

    private Object removeFav() {
        Goods g = goods.get(p("goods_id"));
        Fav f = g == null ? null : fav(g.id, me.uid);
        if (f != null) {
            favs.remove(f);
            notices.removeIf(n -> n.kind.equals("fav") && n.refId.equals(f.id));
        }
        Map<String, Object> m = g == null ? ok("已取消") : okWith("data", goodsJson(g));
        m.put("msg", "已取消");
        return m;
    }

    // the goods I like, last liked first
    private Object favList() {
        List<Goods> list = new ArrayList<>();
        favs.stream().filter(f -> f.uid.equals(me.uid)).sorted(Comparator.comparingLong((Fav f) -> f.seq).reversed())
                .map(f -> liveGoods(f.goodsId)).filter(g -> g != null).forEach(list::add);
        return okWith("data", each(page(list), this::goodsJson));
    }

    // ---- comments

    private Object commentList() {
        String goodsId = p("goods_id");
        List<Comment> list = comments.stream().filter(c -> c.goodsId.equals(goodsId))
                .sorted(Comparator.comparingLong((Comment c) -> c.seq).reversed()).collect(Collectors.toList());
        return okWith("data", each(page(list), this::commentJson));
    }

    private Object addComment() {
        Goods g = liveGoods(p("goods_id"));
        if (g == null) {
            return fail(0, "宝贝不存在或已删除");
        }
        String content = p("content").trim();
        if (content.isEmpty()) {
            return fail(0, "留言内容不能为空");
        }
        Comment c = new Comment();
        // a reply names the comment it answers; its user is to_user_id, else that comment's author
        String toComment = idFilter("to_comment_id");
        if (toComment != null) {
            Comment target = comments.stream().filter(x -> x.id.equals(toComment) && x.goodsId.equals(g.id))
                    .findFirst().orElse(null);
            if (target == null) {
                return fail(0, "回复的留言不存在");
            }
            c.toUid = users.containsKey(p("to_user_id")) ? p("to_user_id") : target.uid;
        }
        c.id = nextId("comment");
        c.goodsId = g.id;
        c.uid = me.uid;
        c.content = content;
        c.addSec = now();
        c.seq = ++seq;
        comments.add(c);
        notice("comment", g.sellerId, g.id, c.id, content);
        if (c.toUid != null && !c.toUid.equals(g.sellerId)) {
            notice("comment", c.toUid, g.id, c.id, content);
        }
        Map<String, Object> m = okWith("data", commentJson(c));
        m.put("msg", "留言成功");
        return m;
    }

    private Object deleteComment() {
        Comment c = comments.stream().filter(x -> x.id.equals(p("comment_id"))).findFirst().orElse(null);
        if (c == null) {
            return fail(0, "留言不存在");
        }
        if (!c.uid.equals(me.uid)) {
            return fail(0, "只能删除自己的留言");
        }
        comments.remove(c);
        notices.removeIf(n -> n.kind.equals("comment") && n.refId.equals(c.id));
        return ok("删除成功");
    }

    // ---- bookings

    // the bookings a seller sees on his goods: all but cancelled and deleted
    private List<Booking> bookingsOf(Goods g) {
        return bookings.values().stream().filter(b -> b.goodsId.equals(g.id) && b.status != CANCELLED
                && b.status != DELETED).collect(Collectors.toList());
    }

    private Object saveBooking(boolean edit) {
        Booking b = null;
        Goods g;
        if (edit) {
            b = bookings.get(p("ga_id"));
            if (b == null || !b.buyerId.equals(me.uid)) {
                return fail(0, "预约不存在");
            }
            if (b.status != WAITING && b.status != AGREED) {
                return fail(0, "当前预约状态不能修改");
            }
            g = goods.get(b.goodsId);
        } else {
            g = liveGoods(p("goods_id"));
            if (g == null || !"1".equals(g.status)) {
                return fail(0, "宝贝不存在或已售出");
            }
            if (g.sellerId.equals(me.uid)) {
                return fail(0, "不能预约自己的宝贝");
            }
            if (!p("seller_id").isEmpty() && !p("seller_id").equals(g.sellerId)) {
                return fail(0, "卖家信息有误");
            }
            if (bookings.values().stream().anyMatch(x -> x.goodsId.equals(g.id) && x.buyerId.equals(me.uid)
                    && (x.status == WAITING || x.status == AGREED))) {
                return fail(0, "您已预约过该宝贝");
            }
        }
        long start = num("ga_time", 0);
        if (start <= 0) {
            return fail(0, "请选择预约时间");
        }
        // an edit without an address keeps the one it had
        String address = p("ga_address_id");
        if (!(edit && address.isEmpty()) && op.point(address) == null) {
            return fail(0, "请选择交割地点");
        }
        if (b == null) {
            b = new Booking();
            b.id = nextId("booking");
            b.goodsId = g.id;
            b.buyerId = me.uid;
            b.sellerId = g.sellerId;
            b.addSec = now();
            b.seq = ++seq;
            bookings.put(b.id, b);
        }
        b.startSec = start;
        if (!address.isEmpty()) {
            b.addressId = address;
        }
        // a changed booking waits for the seller again
        b.status = WAITING;
        Map<String, Object> m = ok(edit ? "修改预约成功" : "预约成功");
        m.put("ga_id", b.id);
        return m;
    }

    // kept as deleted, since a sold booking stays in the sold and bought lists
    private Object deleteBooking() {
        Booking b = bookings.get(p("ga_id"));
        if (b == null || !b.buyerId.equals(me.uid)) {
            return fail(0, "预约不存在");
        }
        b.status = DELETED;
        return ok("删除成功");
    }

    // mine as buyer, newest first
    private Object myBookings() {
        List<Booking> list = bookings.values().stream().filter(b -> b.buyerId.equals(me.uid)
                && b.status != CANCELLED && b.status != DELETED)
                .sorted(Comparator.comparingLong((Booking b) -> b.seq).reversed()).collect(Collectors.toList());
        return okWith("data", each(page(list), b -> {
            Map<String, Object> m = bookingJson(b);
            // a sold booking names the goods' buyer, who may be another user
            if (b.status == SOLD) {
                m.put("buyer_id", goods.get(b.goodsId).buyerId);
            }
            return m;
        }));
    }

    private Object oneBooking() {
        Booking b = bookings.get(p("ga_id"));
        if (b == null || !(b.buyerId.equals(me.uid) || b.sellerId.equals(me.uid))) {
            return fail(0, "预约不存在");
        }
        return okWith("data", bookingJson(b));
    }

    // GoodsDetail: one of my goods with the bookings on it
    private Object bookingsOnGoods() {
        Goods g = goods.get(p("goods_id"));
        if (g == null || !g.sellerId.equals(me.uid)) {
            return fail(0, "宝贝不存在");
        }
        List<Booking> list = bookingsOf(g);
        list.sort(Comparator.comparingLong((Booking b) -> b.seq).reversed());
        Map<String, Object> detail = new LinkedHashMap<>();
        Map<String, Object> json = goodsJson(g);
        for (String key : new String[] {"goods_id", "goods_name", "goods_desc", "goods_price", "goods_img_info"}) {
            detail.put(key, json.get(key));
        }
        detail.put("appoint_count", String.valueOf(list.size()));
        detail.put("appoint_list", each(page(list), this::bookingJson));
        return okWith("data", detail);
    }

    // seller: 10 -> 20 or 40, 20 -> 30 (sold) or 40; buyer: 10/20 -> 0 (cancel), any -> 50 (delete)
    private Object setBookingStatus() {
        Booking b = bookings.get(p("ga_id"));
        if (b == null || !(b.buyerId.equals(me.uid) || b.sellerId.equals(me.uid))) {
            return fail(0, "预约不存在");
        }
        Goods g = goods.get(b.goodsId);
        int to = (int) num("ga_status", -1);
        boolean seller = b.sellerId.equals(me.uid);
        boolean allowed;
        if (seller && (to == AGREED || to == REFUSED)) {
            allowed = b.status == WAITING || (to == REFUSED && b.status == AGREED);
        } else if (seller && to == SOLD) {
            allowed = b.status == AGREED && "1".equals(g.status);
        } else if (!seller && to == CANCELLED) {
            allowed = b.status == WAITING || b.status == AGREED;
        } else {
            allowed = !seller && to == DELETED;
        }
        if (!allowed) {
            return fail(0, "当前预约状态不能进行此操作");
        }
        b.status = to;
        if (to == SOLD) {
            g.status = "2";
            g.buyerId = b.buyerId;
            g.soldGaId = b.id;
            g.soldSeq = ++seq;
            // the other open bookings learn that the goods are sold
            for (Booking other : bookingsOf(g)) {
                if (other.status == WAITING || other.status == AGREED) {
                    other.status = SOLD;
                }
            }
        }
        return ok("操作成功");
    }

    // ---- notices

    private void notice(String kind, String owner, String goodsId, String refId, String content) {
        if (owner.equals(me.uid)) {
            return;
        }
        Notice n = new Notice();
        n.kind = kind;
        n.ownerUid = owner;
        n.actorUid = me.uid;
        n.goodsId = goodsId;
        n.refId = refId;
        n.content = content;
        n.addSec = now();
        n.seq = ++seq;
        notices.add(n);
    }

    private List<Notice> noticesOf(String kind) {
        return notices.stream().filter(n -> n.kind.equals(kind) && n.ownerUid.equals(me.uid))
                .sorted(Comparator.comparingLong((Notice n) -> n.seq).reversed()).collect(Collectors.toList());
    }

    // FavoriteItem rows, newest first; the rows sent are then marked viewed
    private Object noticeList(String kind) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Notice n : page(noticesOf(kind))) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put(kind.equals("fav") ? "fav_id" : "comment_id", n.refId);
            m.put("add_time", time(n.addSec));
            m.put("is_view", n.viewed);
            m.put("content", n.content);
            m.put("user_info", userJson(users.get(n.actorUid)));
            m.put("goods_info", goodsJson(goods.get(n.goodsId)));
            out.add(m);
            n.viewed = true;
        }
        return okWith("data", out);
    }

    // MessageSummary: unread counts and the latest of each kind
    private Object noticeSummary() {
        Map<String, Object> summary = new LinkedHashMap<>();
        for (String kind : new String[] {"comment", "fav"}) {
            List<Notice> list = noticesOf(kind);
            summary.put(kind + "_count", list.stream().filter(n -> !n.viewed).count());
            if (!list.isEmpty()) {
                Notice n = list.get(0);
                Map<String, Object> topic = new LinkedHashMap<>();
                topic.put("add_time", time(n.addSec));
                topic.put("title", goods.get(n.goodsId).name);
                topic.put("content", n.content);
                topic.put("user_nicename", users.get(n.actorUid).nicename);
                summary.put(kind + "_last", topic);
            }
        }
        summary.put("notice_count", 0);
        return okWith("data", summary);
    }

    // ---- users

    // the code goes to the console in place of a text message
    private Object sendCode() {
        String tel = p("tel").trim();
        if (!tel.matches("1\\d{10}")) {
            return fail(0, "请输入正确的手机号");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(tel, code);
        System.out.println("login code for " + tel + ": " + code);
        return ok("验证码已发送");
    }

    private Object login() {
        String tel = p("tel").trim();
        String code = codes.get(tel);
        if (code == null || !code.equals(p("smscode").trim())) {
            return fail(0, "验证码错误");
        }
        codes.remove(tel);
        User u = users.values().stream().filter(x -> x.tel.equals(tel)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.uid = nextId("user");
            u.tel = tel;
            u.nicename = "用户" + tel.substring(tel.length() - 4);
            users.put(u.uid, u);
        }
        byte[] token = new byte[16];
        random.nextBytes(token);
        u.token = hex(token);
        Map<String, Object> m = userAnswer(ok("登录成功"), u);
        m.put("login_time", String.valueOf(now()));
        m.put("user_token", u.token);
        return m;
    }

    // only the fields sent are changed; an empty sex leaves it as it was
    private Object editUser() {
        String name = p.containsKey("user_nicename") ? p("user_nicename").trim() : null;
        String sex = p("sex").trim();
        if (name != null && name.isEmpty()) {
            return fail(0, "昵称不能为空");
        }
        if (!sex.isEmpty() && !sex.matches("[012]")) {
            return fail(0, "性别不正确");
        }
        if (name != null) {
            me.nicename = name;
        }
        if (!sex.isEmpty()) {
            me.sex = sex;
        }
        if (p.containsKey("user_desc")) {
            me.desc = p("user_desc").trim();
        }
        if (p.containsKey("avatar")) {
            me.avatar = p("avatar").trim();
        }
        return userAnswer(ok("保存成功"), me);
    }

    private Object complaint() {
        String content = p("content").trim();
        if (content.isEmpty()) {
            return fail(0, "请填写反馈内容");
        }
        complaints.add(me.uid + ": " + content);
        return ok("反馈成功");
    }
}
