package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stands in for the app's backend (www.app.example): the app/... endpoints and the chat relay,
 * each answer computed from what earlier requests stored. Server carries the requests here.
 */
class Api {

    static class User {
        long id, regtime, tutortime;
        String snname, password, openId, token, hxusername, hxpassword, timezone;
        int activationstatus = 1, tutorstatus, isPartnerShow, isTutorShow, browse, browseTutor;
        String nickname, facefile, sex, age, birthday, from, living, hobby, major, school, note, mothertongue;
        String partnerVideoUrl, videointrourl, tutornote, tag, pay, unite, locX, locY;
        /** From a data file: the chat server doesn't know this user yet; app/register/hx.json makes the account. */
        boolean nochat;
        JsonArray speak = new JsonArray(), learning = new JsonArray(), teach = new JsonArray();
        JsonArray tutorRelation = new JsonArray(), freetime = new JsonArray();
        JsonObject week;
        Map<String, String> credentials = new TreeMap<>();
        Set<Long> black = new LinkedHashSet<>();
    }

    /** A partner request; status 1 pending, 2 accepted (they are partners), 3 rejected, 4 may re-request. */
    static class Request {
        long from, to, time;
        String msg;
        int status = 1;
        boolean hideFrom, hideTo;
    }

    static class Tutoring {
        long student, tutor, time;
    }

    /** Everything the server keeps; orders and banners come only from the data file. */
    static class Data {
        long nextId = 1;
        List<User> users = new ArrayList<>();
        List<Request> requests = new ArrayList<>();
        List<Tutoring> tutorings = new ArrayList<>();
        List<JsonObject> orders = new ArrayList<>(), banners = new ArrayList<>();
        List<JsonObject> evaluations = new ArrayList<>(), feedback = new ArrayList<>();
        Map<String, String> codes = new HashMap<>();
        String latest;
        boolean force;
    }

    /** One request: its path, its text parameters, and the URLs its uploaded file parts were stored under. */
    static class Call {
        String path;
        Map<String, String> p = new HashMap<>();
        Map<String, String> files = new HashMap<>();
    }

    /** Answered as {"status":0,"errorMsg":code,"alertMsg":message}. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    final Data d;
    private final Server server;
    private final Map<String, String> chatTokens = new HashMap<>();
    private final Map<String, JsonArray> queues = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    Api(Data d, Server server) {
        this.d = d;
        this.server = server;
    }

    /** The answer to one request, or null for a path this server doesn't have. */
    JsonObject handle(Call c) {
        Map<String, String> p = c.p;
        if (c.path.startsWith("chat/")) {
            return chat(c);
        }
        User me = session(p);
        switch (c.path) {
            case "app/init.json":
                boolean hasNew = d.latest != null && compare(p.get("version"), d.latest) < 0;
                JsonObject init = ok();
                init.addProperty("hasNew", hasNew);
                init.addProperty("isForce", hasNew && d.force ? 1 : 0);
                put(init, "version", d.latest);
                return init;
            case "app/validate/getVCode.json":
                return sendCode(need(p, "snname"), "2".equals(p.get("type")));
            case "app/register.json":
                return register(p);
            case "app/login.json":
                return login(p);
            case "app/thirdPartyLogin.json":
                return thirdPartyLogin(p);
            case "app/resetPwd.json": {
                User u = bySnname(need(p, "snname"));
                if (u == null) throw new Fail("1053", "This account is not registered");
                checkCode(u.snname, p.get("vCode"));
                u.password = md5(need(p, "newpwd"));
                return ok();
            }
            case "app/feedback.json": {
                JsonObject f = new JsonObject();
                put(f, "snname", p.get("snname"));
                put(f, "content", p.get("content"));
                put(f, "loginId", me == null ? null : String.valueOf(me.id));
                put(f, "time", time(System.currentTimeMillis()));
                d.feedback.add(f);
                server.log("feedback: " + f);
                return ok();
            }
            case "app/pic/find.json": {
                JsonObject o = ok();
                o.add("pic", array(d.banners));
                return o;
            }
            case "app/userinfo.json": {
                User target = user(p.get("targetId"));
                if (target == null) throw new Fail("1005", "No such user");
                if (me != target) target.browse++;
                return userInfo(target, me);
            }
            case "app/partner/find.json":
                return partnerFind(p, me);
            case "app/tutor/find.json":
                return tutorFind(p, me);
            case "app/tutor/detail.json": {
                String id = p.get("id");
                User t = id == null || id.isEmpty() ? me : user(id);
                if (t == null) throw new Fail("1005", "No such user");
                if (me != t) t.browseTutor++;
                JsonObject o = ok();
                o.add("tutor", tutorDetail(t));
                return o;
            }
        }
        if (!isAppPath(c.path)) {
            return null;
        }
        if (me == null) throw new Fail("1052", "Please log in again");
        return member(c, me);
    }

    private static boolean isAppPath(String path) {
        switch (path) {
            case "app/register/hx.json": case "app/completeInfo.json": case "app/getRelation.json":
            case "app/usercenter/userinfo.json": case "app/usercenter/queryUserByHx.json":
            case "app/usercenter/updateFreeTime.json": case "app/usercenter/updatePwd.json":
            case "app/usercenter/loginout.json": case "app/upload/headImg.json":
            case "app/partner/add.json": case "app/partner/setShow.json": case "app/partner/uploadVedio":
            case "app/upartner/list.json": case "app/upartner/reqlist.json": case "app/upartner/receive.json":
            case "app/upartner/delReq.json": case "app/upartner/delete.json":
            case "app/illegalMemembers/add.json": case "app/illegalMemembers/find.json":
            case "app/illegalMemembers/remove.json": case "app/tutor/add.json": case "app/tutor/setShow.json":
            case "app/tutor/uploadCredentials.json": case "app/tutor/uploadVedio.json":
            case "app/tutor/uploadCourse": case "app/tutoring/update.json": case "app/tutoring/contact.json":
            case "app/ututor/teacher.json": case "app/ututor/student.json": case "app/ututor/remove.json":
            case "app/order/list.json": case "app/order/addClassEvalue.json":
                return true;
        }
        return false;
    }

    /** The endpoints that need a logged-in user. */
    private JsonObject member(Call c, User me) {
        Map<String, String> p = c.p;
        switch (c.path) {
            case "app/register/hx.json": {
                chatAccount(me);
                me.nochat = false;
                JsonObject o = ok();
                o.addProperty("username", me.hxusername);
                o.addProperty("password", me.hxpassword);
                return o;
            }
            case "app/completeInfo.json":
                return completeInfo(c, me);
            case "app/getRelation.json": {
                JsonObject o = ok();
                o.addProperty("relation", String.valueOf(relation(me, user(p.get("targetId")))));
                return o;
            }
            case "app/usercenter/userinfo.json":
                return userInfo(me, me);
            case "app/usercenter/queryUserByHx.json": {
                List<JsonObject> list = new ArrayList<>();
                for (String h : need(p, "hxusers").split(",")) {
                    User u = byHx(h.substring(h.indexOf('-') + 1).trim());
                    if (u != null) list.add(user(u, null));
                }
                JsonObject o = ok();
                o.add("list", array(list));
                return o;
            }
            case "app/usercenter/updateFreeTime.json":
                setFreetime(me, need(p, "freetime"));
                return ok();
            case "app/usercenter/updatePwd.json":
                if (!md5(need(p, "oldpwd")).equalsIgnoreCase(me.password)) throw new Fail("1054", "The old password is wrong");
                me.password = md5(need(p, "newpwd"));
                return ok();
            case "app/usercenter/loginout.json":
                me.token = null;
                return ok();
            case "app/upload/headImg.json":
                me.facefile = needFile(c, "file");
                return withFacefile(me);
            case "app/partner/uploadVedio":
                me.partnerVideoUrl = needFile(c, "videofile");
                return withUrl(me.partnerVideoUrl);
            case "app/partner/add.json":
                return partnerAdd(me, need(p, "reqid"), p.get("reqmsg"));
            case "app/partner/setShow.json":
                me.isPartnerShow = num(need(p, "showP"), 0);
                return emptyList();
            case "app/tutor/setShow.json":
                me.isTutorShow = num(need(p, "showP"), 0);
                return emptyList();
            case "app/upartner/list.json": {
                double[] from = loc(p, me);
                List<JsonObject> list = new ArrayList<>();
                for (User u : partnersOf(me)) list.add(user(u, from));
                return page(list, p, 10);
            }
            case "app/upartner/reqlist.json":
                return requestList(me, p);
            case "app/upartner/receive.json": {
                Request r = request(other(p, "targetId"), me);
                if (r == null || r.status != 1) throw new Fail("1005", "No such request");
                r.status = 2;
                return ok();
            }
            case "app/upartner/delReq.json": {
                User other = other(p, "targetId");
                boolean received = "0".equals(p.get("opid"));
                Request r = received ? request(other, me) : request(me, other);
                if (r == null) throw new Fail("1005", "No such request");
                if (received) {
                    r.hideTo = true;
                    if (r.status == 1) r.status = 3;
                } else {
                    r.hideFrom = true;
                    if (r.status == 1) d.requests.remove(r);
                }
                if (r.hideFrom && r.hideTo && r.status != 2) d.requests.remove(r);
                return ok();
            }
            case "app/upartner/delete.json": {
                User other = other(p, "id");
                for (Request r : d.requests) {
                    if (r.status == 2 && between(r, me, other)) {
                        r.status = 4;
                        r.hideFrom = r.hideTo = false;
                    }
                }
                return ok();
            }
            case "app/illegalMemembers/add.json":
                me.black.add(other(p, "targetId").id);
                return ok();
            case "app/illegalMemembers/remove.json": {
                User other = other(p, "targetId");
                me.black.remove(other.id);
                JsonObject o = ok();
                o.addProperty("relation", String.valueOf(relation(me, other)));
                return o;
            }
            case "app/illegalMemembers/find.json": {
                double[] from = loc(p, me);
                List<JsonObject> list = new ArrayList<>();
                for (long id : me.black) {
                    User u = user(String.valueOf(id));
                    if (u != null) list.add(user(u, from));
                }
                return page(list, p, 10);
            }
            case "app/tutor/add.json":
                return tutoring(me, other(p, "reqid"));
            case "app/tutoring/contact.json":
                return tutoring(me, other(p, "id"));
            case "app/ututor/remove.json": {
                User other = other(p, "targetId");
                d.tutorings.removeIf(t -> t.student == me.id && t.tutor == other.id
                        || t.tutor == me.id && t.student == other.id);
                return ok();
            }
            case "app/ututor/teacher.json":
            case "app/ututor/student.json": {
                boolean teachers = c.path.endsWith("teacher.json");
                double[] from = loc(p, me);
                List<JsonObject> list = new ArrayList<>();
                for (Tutoring t : d.tutorings) {
                    User u = user(String.valueOf(teachers ? t.tutor : t.student));
                    if ((teachers ? t.student : t.tutor) == me.id && u != null) {
                        list.add(teachers ? tutorItem(u, from) : user(u, from));
                    }
                }
                return page(list, p, 10);
            }
            case "app/tutor/uploadCredentials.json":
                me.credentials.putAll(c.files);
                return ok();
            case "app/tutor/uploadVedio.json":
                me.videointrourl = needFile(c, "videofile");
                return withUrl(me.videointrourl);
            case "app/tutor/uploadCourse":
                me.tutorRelation = jsonArray(need(p, "tutorRelation"));
                return ok();
            case "app/tutoring/update.json":
                return tutoringUpdate(me, p);
            case "app/order/list.json": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject o : orders()) {
                    String id = String.valueOf(me.id);
                    boolean student = id.equals(text(o.get("stuid"))) || id.equals(text(o.get("userid")));
                    if (!student && !id.equals(text(o.get("tutorid")))) continue;
                    JsonObject item = o.deepCopy();
                    User other = user(text(o.get(student ? "tutorid" : "stuid")));
                    if (other != null && !item.has("nickname")) put(item, "nickname", other.nickname);
                    if (other != null && !item.has("facefile")) put(item, "facefile", other.facefile);
                    list.add(item);
                }
                return page(list, p, 10);
            }
            case "app/order/addClassEvalue.json": {
                JsonObject order = null;
                for (JsonObject o : orders()) {
                    if (need(p, "no").equals(text(o.get("orderno")))) order = o;
                }
                if (order == null) throw new Fail("1006", "No such class");
                JsonObject e = new JsonObject();
                put(e, "orderno", p.get("no"));
                put(e, "tutorid", text(order.get("tutorid")));
                put(e, "stuid", String.valueOf(me.id));
                put(e, "nickname", me.nickname);
                put(e, "faceFile", me.facefile);
                put(e, "level", need(p, "level"));
                put(e, "content", p.get("content"));
                put(e, "ctime", time(System.currentTimeMillis()));
                d.evaluations.add(e);
                return ok();
            }
        }
        return null;
    }

    // ---- accounts

    private JsonObject sendCode(String snname, boolean reset) {
        boolean known = bySnname(snname) != null;
        if (reset && !known) throw new Fail("1053", "This account is not registered");
        if (!reset && known) throw new Fail("1003", "This account is already registered");
        String code = String.format("%06d", random.nextInt(1000000));
        d.codes.put(snname, code);
        // Here the code reaches only the operator log and the code command. The backend this
        // imitates has to deliver it to the account holder for registration and password reset to
        // work.
        server.log("verification code for " + snname + ": " + code);
        return ok();
    }

    private void checkCode(String snname, String code) {
        if (code == null || !code.equals(d.codes.get(snname))) throw new Fail("1002", "Wrong verification code");
        d.codes.remove(snname);
    }

    private JsonObject register(Map<String, String> p) {
        String snname = need(p, "snname"), password = need(p, "password");
        if (bySnname(snname) != null) throw new Fail("1003", "This account is already registered");
        if (!password.equalsIgnoreCase(p.get("repassword"))) throw new Fail("1004", "The passwords differ");
        checkCode(snname, p.get("vCode"));
        User u = newUser();
        u.snname = snname;
        u.password = password.toLowerCase(Locale.US);
        JsonObject o = ok();
        o.addProperty("loginId", String.valueOf(u.id));
        o.addProperty("username", snname);
        o.addProperty("activationstatus", u.activationstatus);
        return o;
    }

    private JsonObject login(Map<String, String> p) {
        User u = bySnname(need(p, "snname"));
        if (u == null || !need(p, "password").equalsIgnoreCase(u.password)) {
            throw new Fail("1007", "Wrong account or password");
        }
        u.timezone = p.get("timezone");
        return account(u);
    }

    private JsonObject thirdPartyLogin(Map<String, String> p) {
        String openId = p.get("loginMethod") + ":" + need(p, "openId");
        User u = null;
        for (User x : d.users) {
            if (openId.equals(x.openId)) u = x;
        }
        if (u == null) {
            u = newUser();
            u.openId = openId;
            u.nickname = value(p.get("name"));
            u.facefile = value(p.get("facefile"));
        }
        u.timezone = p.get("timezone");
        return account(u);
    }

    private User newUser() {
        User u = new User();
        u.id = d.nextId++;
        u.regtime = System.currentTimeMillis();
        chatAccount(u);
        d.users.add(u);
        return u;
    }

    private void chatAccount(User u) {
        if (u.hxusername == null) {
            u.hxusername = md5(String.valueOf(u.id));
            u.hxpassword = String.format("%08x", random.nextInt());
        }
    }

    /** Login answer: a new session token. */
    private JsonObject account(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        chatAccount(u);
        JsonObject o = ok();
        o.addProperty("loginId", String.valueOf(u.id));
        o.addProperty("token", u.token);
        put(o, "nickname", u.nickname);
        put(o, "facefile", u.facefile);
        o.addProperty("hxusername", u.hxusername);
        o.addProperty("hxpassword", u.hxpassword);
        o.addProperty("activationstatus", u.activationstatus);
        o.addProperty("tutorstatus", u.tutorstatus);
        o.addProperty("from", u.from == null ? "" : u.from);
        o.addProperty("age", u.age == null ? "" : u.age);
        o.addProperty("sex", u.sex == null ? "" : u.sex);
        o.addProperty("isTutorShow", u.isTutorShow);
        o.addProperty("isPartnerShow", u.isPartnerShow);
        return o;
    }

    /** The user named by loginId (or loginid) when that user has a session, else null. */
    private User session(Map<String, String> p) {
        String id = p.get("loginId");
        User u = user(id == null || id.isEmpty() ? p.get("loginid") : id);
        return u != null && u.token != null ? u : null;
    }

    private JsonObject completeInfo(Call c, User me) {
        Map<String, String> p = c.p;
        for (String k : new String[]{"nickname", "sex", "from", "living", "hobby", "major", "school", "note",
                "mothertongue", "age", "birthday", "facefile"}) {
            if (!p.containsKey(k)) continue;
            String v = value(p.get(k));
            switch (k) {
                case "nickname": me.nickname = v; break;
                case "sex": me.sex = v; break;
                case "from": me.from = v; break;
                case "living": me.living = v; break;
                case "hobby": me.hobby = v; break;
                case "major": me.major = v; break;
                case "school": me.school = v; break;
                case "note": me.note = v; break;
                case "mothertongue": me.mothertongue = v; break;
                case "age": me.age = v; break;
                case "birthday": me.birthday = v; break;
                default: me.facefile = v;
            }
        }
        if (p.containsKey("speak")) me.speak = jsonArray(p.get("speak"));
        if (p.containsKey("learning")) me.learning = jsonArray(p.get("learning"));
        String face = c.files.containsKey("facefile") ? c.files.get("facefile") : c.files.get("file");
        if (face != null) me.facefile = face;
        if (me.nickname != null) me.activationstatus = 2;
        return withFacefile(me);
    }

    // ---- profiles and lists

    /** The user object every profile and list parser reads (Partner, Contact, UserHX, User, UserInfo, PartnerInfo2). */
    private JsonObject user(User u, double[] from) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(u.id));
        put(o, "nickname", u.nickname);
        put(o, "facefile", u.facefile);
        put(o, "age", u.age);
        put(o, "ages", u.age);
        put(o, "sex", u.sex);
        put(o, "birthday", u.birthday);
        put(o, "note", u.note);
        put(o, "timezone", u.timezone);
        put(o, "from", u.from);
        put(o, "living", u.living);
        put(o, "hobby", u.hobby);
        put(o, "major", u.major);
        put(o, "school", u.school);
        put(o, "mothertongue", u.mothertongue);
        o.addProperty("activationstatus", u.activationstatus);
        o.addProperty("tutorstatus", u.tutorstatus);
        o.addProperty("online", chatTokens.containsValue(u.hxusername) ? 1 : 0);
        put(o, "hxusername", u.hxusername);
        put(o, "regtime", time(u.regtime));
        put(o, "distance", distance(from, u));
        o.addProperty("userBrowse", String.valueOf(u.browse));
        o.addProperty("userPartner", String.valueOf(partnersOf(u).size()));
        o.addProperty("openPartner", u.isPartnerShow == 0 ? "1" : "0");
        put(o, "partnerVideoUrl", u.partnerVideoUrl);
        put(o, "pay", pay(u));
        put(o, "unite", unite(u));
        put(o, "tutornote", u.tutornote);
        o.add("speak", u.speak);
        o.add("learning", u.learning);
        StringBuilder teach = new StringBuilder();
        for (JsonElement e : u.teach) {
            if (teach.length() > 0) teach.append('-');
            teach.append(field(e, "lan"));
        }
        o.addProperty("teach", teach.toString());
        o.add("freetime", u.week != null ? u.week : week(u.freetime));
        JsonObject t = new JsonObject();
        t.addProperty("id", String.valueOf(u.id));
        t.addProperty("isTutorShow", u.isTutorShow);
        put(t, "pay", pay(u));
        put(t, "tutornote", u.tutornote);
        put(t, "unite", unite(u));
        put(t, "createtime", u.tutortime == 0 ? null : time(u.tutortime));
        o.add("tutor", t);
        return o;
    }

    /** A row of the tutor lists (Tutor and Contact): teach and lessons as arrays. */
    private JsonObject tutorItem(User u, double[] from) {
        JsonObject o = user(u, from);
        o.add("teach", u.teach);
        o.add("tutorRelation", u.tutorRelation);
        return o;
    }

    private JsonObject userInfo(User target, User viewer) {
        JsonObject o = ok();
        o.add("user", user(target, loc(viewer)));
        int up = 0;
        if (viewer != null && viewer != target) {
            Request r = request(viewer, target);
            up = isPartner(viewer, target) ? 2 : r != null && r.status == 1 ? 1 : 0;
        }
        o.addProperty("upstatus", up);
        JsonArray partners = new JsonArray();
        for (User u : partnersOf(target)) {
            JsonObject x = new JsonObject();
            x.addProperty("id", String.valueOf(u.id));
            put(x, "facefile", u.facefile);
            partners.add(x);
        }
        o.add("partners", partners);
        JsonObject loc = new JsonObject();
        put(loc, "x", target.locX);
        put(loc, "y", target.locY);
        o.add("loc", loc);
        return o;
    }

    private JsonObject tutorDetail(User u) {
        JsonObject t = tutorItem(u, null);
        put(t, "videointrourl", u.videointrourl);
        t.addProperty("userBrowseTutor", String.valueOf(u.browseTutor));
        int students = 0;
        for (Tutoring x : d.tutorings) {
            if (x.tutor == u.id) students++;
        }
        t.addProperty("studentCount", String.valueOf(students));
        t.addProperty("tutorCreateTime", time(u.tutortime == 0 ? u.regtime : u.tutortime));
        t.addProperty("tag", u.tag == null ? "" : u.tag);
        t.add("educations", new JsonArray());
        t.add("freetime", u.freetime);
        List<JsonObject> values = new ArrayList<>();
        double sum = 0;
        for (JsonObject e : d.evaluations) {
            if (String.valueOf(u.id).equals(text(e.get("tutorid")))) {
                values.add(e);
                sum += dbl(text(e.get("level")), 0);
            }
        }
        t.add("classevalues", array(values));
        t.addProperty("avgLevel", values.isEmpty() ? "0" : String.format(Locale.US, "%.1f", sum / values.size()));
        return t;
    }

    private JsonObject partnerFind(Map<String, String> p, User me) {
        double[] from = loc(p, me);
        List<User> found = new ArrayList<>();
        for (User u : d.users) {
            if (u == me || u.activationstatus != 2 || u.isPartnerShow == 1 || me != null && me.black.contains(u.id)) continue;
            if (!named(u, arg(p, "snname")) || !hasLan(u.speak, arg(p, "speak")) || !hasLan(u.learning, arg(p, "learning"))
                    || !same(u.sex, arg(p, "sex")) || !same(u.mothertongue, arg(p, "mothertongue"))
                    || !place(u.living, arg(p, "living")) || !place(u.from, arg(p, "from"))) continue;
            int age = num(u.age, -1);
            String min = arg(p, "minage"), max = arg(p, "maxage");
            if ((min != null || max != null) && (age < 0 || age == 9999 || age < num(min, 0) || age > num(max, 9998))) continue;
            found.add(u);
        }
        List<JsonObject> list = new ArrayList<>();
        for (User u : near(found, from)) list.add(user(u, from));
        return page(list, p, 20);
    }

    private JsonObject tutorFind(Map<String, String> p, User me) {
        double[] from = loc(p, me);
        String pay = arg(p, "pay");
        List<User> found = new ArrayList<>();
        for (User u : d.users) {
            if (u == me || u.tutorstatus != 3 || u.isTutorShow == 1 || me != null && me.black.contains(u.id)) continue;
            if (!named(u, arg(p, "snname")) || !hasLan(u.teach, arg(p, "teach")) || !same(u.sex, arg(p, "sex"))
                    || !place(u.living, arg(p, "living")) || !place(u.from, arg(p, "from"))) continue;
            if (pay != null) {
                String[] range = pay.replace("+", "").split("-");
                double have = dbl(pay(u), -1), low = dbl(range[0], 0), high = range.length > 1 ? dbl(range[1], 0) : Double.MAX_VALUE;
                if (have < low || have > high) continue;
            }
            found.add(u);
        }
        List<JsonObject> list = new ArrayList<>();
        for (User u : near(found, from)) list.add(tutorItem(u, from));
        return page(list, p, 20);
    }

    /** Nearest first when the asker's place is known, else newest first. */
    private List<User> near(List<User> users, double[] from) {
        users.sort(Comparator.comparingLong((User u) -> -u.id));
        if (from != null) {
            users.sort(Comparator.comparingDouble((User u) -> loc(u) == null ? Double.MAX_VALUE : km(from, loc(u))));
        }
        return users;
    }

    private JsonObject requestList(User me, Map<String, String> p) {
        boolean received = "0".equals(p.get("type"));
        List<Request> rs = new ArrayList<>();
        for (Request r : d.requests) {
            if (received ? r.to == me.id && !r.hideTo && r.status <= 2 : r.from == me.id && !r.hideFrom) rs.add(r);
        }
        rs.sort(Comparator.comparingLong((Request r) -> -r.time));
        List<JsonObject> list = new ArrayList<>();
        for (Request r : rs) {
            User u = user(String.valueOf(received ? r.from : r.to));
            if (u == null) continue;
            JsonObject o = new JsonObject();
            o.addProperty("status", String.valueOf(r.status));
            o.addProperty("requestmsg", r.msg == null ? "" : r.msg);
            o.addProperty("requesttime", time(r.time));
            JsonObject x = user(u, null);
            x.addProperty("tutorstatus", String.valueOf(u.tutorstatus));
            o.add("user", x);
            list.add(o);
        }
        return page(list, p, 10);
    }

    private JsonObject partnerAdd(User me, String reqid, String msg) {
        User to = user(reqid);
        if (to == null) throw new Fail("1005", "No such user");
        if (to == me) throw new Fail("1001", "You can't add yourself");
        if (!isPartner(me, to)) {
            Request r = request(me, to);
            if (r == null) {
                r = new Request();
                r.from = me.id;
                r.to = to.id;
                d.requests.add(r);
            }
            r.status = 1;
            r.msg = value(msg);
            r.time = System.currentTimeMillis();
            r.hideFrom = r.hideTo = false;
        }
        return ok();
    }

    private JsonObject tutoring(User student, User tutor) {
        if (tutor == student) throw new Fail("1001", "You can't be your own tutor");
        for (Tutoring t : d.tutorings) {
            if (t.student == student.id && t.tutor == tutor.id) return ok();
        }
        Tutoring t = new Tutoring();
        t.student = student.id;
        t.tutor = tutor.id;
        t.time = System.currentTimeMillis();
        d.tutorings.add(t);
        return ok();
    }

    private JsonObject tutoringUpdate(User me, Map<String, String> p) {
        if (p.containsKey("freetime")) setFreetime(me, p.get("freetime"));
        if (p.containsKey("tag")) me.tag = value(p.get("tag"));
        if (p.containsKey("tutorRelation")) me.tutorRelation = jsonArray(p.get("tutorRelation"));
        if (p.containsKey("tutornote")) me.tutornote = value(p.get("tutornote"));
        if (p.containsKey("pay")) me.pay = value(p.get("pay"));
        if (p.containsKey("unite")) me.unite = value(p.get("unite"));
        String teach = arg(p, "teach");
        if (teach != null && teach.startsWith("[")) {
            me.teach = jsonArray(teach);
        } else if (teach != null) {
            me.teach = new JsonArray();
            for (String lan : new String[]{teach, arg(p, "secondteach")}) {
                if (lan == null) continue;
                JsonObject l = new JsonObject();
                l.addProperty("ismothertongue", 1);
                l.addProperty("lan", lan);
                l.addProperty("level", 5);
                me.teach.add(l);
            }
        }
        if ("2".equals(p.get("tutorstatus"))) {
            me.tutorstatus = 2;
            me.tutortime = System.currentTimeMillis();
            server.log("tutor application from user " + me.id + " (" + me.nickname + "): approve " + me.id + " / reject " + me.id);
        }
        return ok();
    }

    private void setFreetime(User u, String freetime) {
        JsonElement e = parse(freetime);
        if (e != null && e.isJsonObject()) {
            u.week = e.getAsJsonObject();
        } else {
            u.freetime = jsonArray(freetime);
            u.week = null;
        }
    }

    /** Dated free hours ({year, month from 0, day, hour}) grouped by weekday, "1" Monday to "7" Sunday, as "09:00-10:00". */
    private static JsonObject week(JsonArray times) {
        JsonObject week = new JsonObject();
        for (int i = 1; i <= 7; i++) week.add(String.valueOf(i), new JsonArray());
        for (JsonElement e : times) {
            Calendar c = Calendar.getInstance();
            c.clear();
            c.set(num(field(e, "year"), 1970), num(field(e, "month"), 0), num(field(e, "day"), 1));
            int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            int hour = num(field(e, "hour"), 0);
            week.getAsJsonArray(String.valueOf(day)).add(String.format(Locale.US, "%02d:00-%02d:00", hour, hour + 1));
        }
        return week;
    }

    // ---- relations

    /** ChatFragment's codes: 1 partner, 2 my tutor, 3 my student, 4 partner and tutor, 5 partner and student, 6 tutor and student, 7 all. */
    private int relation(User me, User other) {
        if (other == null) return 0;
        boolean p = isPartner(me, other), t = false, s = false;
        for (Tutoring x : d.tutorings) {
            t |= x.student == me.id && x.tutor == other.id;
            s |= x.tutor == me.id && x.student == other.id;
        }
        if (p) return t ? (s ? 7 : 4) : s ? 5 : 1;
        return t ? (s ? 6 : 2) : s ? 3 : 0;
    }

    private boolean isPartner(User a, User b) {
        for (Request r : d.requests) {
            if (r.status == 2 && between(r, a, b)) return true;
        }
        return false;
    }

    private static boolean between(Request r, User a, User b) {
        return r.from == a.id && r.to == b.id || r.from == b.id && r.to == a.id;
    }

    private List<User> partnersOf(User u) {
        List<User> list = new ArrayList<>();
        for (Request r : d.requests) {
            User other = r.status != 2 ? null : r.from == u.id ? user(String.valueOf(r.to)) : r.to == u.id ? user(String.valueOf(r.from)) : null;
            if (other != null && !list.contains(other)) list.add(other);
        }
        return list;
    }

    private Request request(User from, User to) {
        for (Request r : d.requests) {
            if (r.from == from.id && r.to == to.id) return r;
        }
        return null;
    }

    // ---- chat relay

    private JsonObject chat(Call c) {
        Map<String, String> p = c.p;
        if (c.path.equals("chat/login")) {
            User u = byHx(p.get("username"));
            if (u == null || u.nochat) throw new Fail("-1005", "Unknown chat user");
            if (!u.hxpassword.equals(p.get("password"))) throw new Fail("-1006", "Wrong chat password");
            String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            chatTokens.put(token, u.hxusername);
            JsonObject o = ok();
            o.addProperty("token", token);
            return o;
        }
        if (c.path.equals("chat/logout")) {
            chatTokens.remove(p.get("token"));
            return ok();
        }
        User me = byHx(chatTokens.get(p.get("token")));
        if (me == null) throw new Fail("-1007", "Not logged in to chat");
        switch (c.path) {
            case "chat/send": {
                User to = byHx(p.get("to"));
                if (to == null) throw new Fail("-1005", "Unknown chat user");
                JsonElement m = parse(p.get("message"));
                if (m == null || !m.isJsonObject()) throw new Fail("1001", "message must be a JSON object");
                long time = System.currentTimeMillis();
                m.getAsJsonObject().addProperty("from", me.hxusername);
                m.getAsJsonObject().addProperty("time", time);
                if (!to.black.contains(me.id)) queues.computeIfAbsent(to.hxusername, k -> new JsonArray()).add(m);
                JsonObject o = ok();
                o.addProperty("time", time);
                return o;
            }
            case "chat/poll": {
                JsonArray messages = queues.remove(me.hxusername);
                JsonObject o = ok();
                o.add("messages", messages == null ? new JsonArray() : messages);
                return o;
            }
            case "chat/upload":
                return withUrl(needFile(c, "file"));
            case "chat/blacklist/add":
            case "chat/blacklist/remove": {
                User u = byHx(p.get("username"));
                if (u == null) throw new Fail("-1005", "Unknown chat user");
                if (c.path.endsWith("add")) me.black.add(u.id); else me.black.remove(u.id);
                return ok();
            }
        }
        return null;
    }

    // ---- operator commands

    String command(String[] a) {
        User u = a.length > 1 ? user(a[1]) : null;
        switch (a[0]) {
            case "approve":
            case "reject":
                if (u == null) return "no such user";
                u.tutorstatus = a[0].equals("approve") ? 3 : 4;
                return "user " + u.id + " tutor status " + u.tutorstatus;
            case "pending":
            case "users": {
                StringBuilder sb = new StringBuilder();
                for (User x : d.users) {
                    if (a[0].equals("users") || x.tutorstatus == 2) {
                        sb.append(x.id).append(' ').append(x.snname != null ? x.snname : x.openId).append(" nickname=").append(x.nickname)
                                .append(" activation=").append(x.activationstatus).append(" tutor=").append(x.tutorstatus)
                                .append(x.token != null ? " logged-in" : "").append('\n');
                    }
                }
                return sb.length() == 0 ? "none" : sb.toString().trim();
            }
            case "latest":
                if (a.length < 2) return "latest " + d.latest + (d.force ? " force" : "");
                d.latest = a[1];
                d.force = a.length > 2 && a[2].equals("force");
                return "latest version " + d.latest + (d.force ? " (forced)" : "");
            case "code":
                return a.length > 1 ? String.valueOf(d.codes.get(a[1])) : "code ADDRESS";
            default:
                return "commands: approve ID | reject ID | pending | users | latest VERSION [force] | code ADDRESS | quit";
        }
    }

    // ---- helpers

    /** The orders of the data file, each flat or wrapped as {"order":{...}}. */
    private List<JsonObject> orders() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : d.orders) list.add(o.has("order") ? o.getAsJsonObject("order") : o);
        return list;
    }

    User user(String id) {
        if (id == null) return null;
        for (User u : d.users) {
            if (String.valueOf(u.id).equals(id.trim())) return u;
        }
        return null;
    }

    private User other(Map<String, String> p, String key) {
        User u = user(p.get(key));
        if (u == null) throw new Fail("1005", "No such user");
        return u;
    }

    private User bySnname(String snname) {
        for (User u : d.users) {
            if (snname.equalsIgnoreCase(u.snname)) return u;
        }
        return null;
    }

    private User byHx(String hx) {
        for (User u : d.users) {
            if (hx != null && hx.equals(u.hxusername)) return u;
        }
        return null;
    }

    /** The asker's place from loc.x / loc.y (kept as the user's place), else the user's last known one. */
    private double[] loc(Map<String, String> p, User me) {
        double x = dbl(p.get("loc.x"), 0), y = dbl(p.get("loc.y"), 0);
        if (x == 0 && y == 0) return loc(me);
        if (me != null) {
            me.locX = p.get("loc.x");
            me.locY = p.get("loc.y");
        }
        return new double[]{x, y};
    }

    private static double[] loc(User u) {
        double x = u == null ? 0 : dbl(u.locX, 0), y = u == null ? 0 : dbl(u.locY, 0);
        return x == 0 && y == 0 ? null : new double[]{x, y};
    }

    private static double km(double[] a, double[] b) {
        double la1 = Math.toRadians(a[1]), la2 = Math.toRadians(b[1]);
        double h = Math.pow(Math.sin((la2 - la1) / 2), 2)
                + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static String distance(double[] from, User u) {
        double[] to = loc(u);
        if (from == null || to == null) return null;
        double km = km(from, to);
        return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
    }

    /** The tutor's price: as set, else the lowest of the lessons. */
    private static String pay(User u) {
        if (u.pay != null) return u.pay;
        String min = null;
        for (JsonElement e : u.tutorRelation) {
            String pay = field(e, "pay");
            if (pay != null && (min == null || dbl(pay, 0) < dbl(min, 0))) min = pay;
        }
        return min;
    }

    /** The tutor's currency: as set, else the first lesson's. */
    private static String unite(User u) {
        return u.unite != null || u.tutorRelation.size() == 0 ? u.unite : field(u.tutorRelation.get(0), "unite");
    }

    private static boolean named(User u, String q) {
        return q == null || q.equals(String.valueOf(u.id)) || q.equalsIgnoreCase(u.snname)
                || u.nickname != null && u.nickname.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    private static boolean hasLan(JsonArray langs, String lan) {
        if (lan == null) return true;
        for (JsonElement e : langs) {
            if (lan.equals(field(e, "lan"))) return true;
        }
        return false;
    }

    private static boolean same(String have, String want) {
        return want == null || want.equals(have);
    }

    /** "country-province-city" against a filter of the same form, where "0" or a missing part matches all. */
    private static boolean place(String have, String want) {
        if (want == null) return true;
        String[] h = have == null ? new String[0] : have.split("-"), w = want.split("-");
        for (int i = 0; i < w.length; i++) {
            if (!w[i].isEmpty() && !w[i].equals("0") && (i >= h.length || !w[i].equals(h[i]))) return false;
        }
        return true;
    }

    private static JsonObject page(List<JsonObject> all, Map<String, String> p, int size) {
        int psize = Math.max(1, num(p.get("psize"), size)), pno = Math.max(1, num(p.get("pno"), 1));
        JsonObject o = ok();
        o.add("list", array(all.subList(Math.min(all.size(), (pno - 1) * psize), Math.min(all.size(), pno * psize))));
        return o;
    }

    private static JsonObject emptyList() {
        JsonObject o = ok();
        o.add("list", new JsonArray());
        return o;
    }

    private static JsonObject withFacefile(User u) {
        JsonObject o = ok();
        put(o, "facefile", u.facefile);
        return o;
    }

    private static JsonObject withUrl(String url) {
        JsonObject o = ok();
        o.addProperty("url", url);
        return o;
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private static void put(JsonObject o, String key, String value) {
        if (value == null) o.add(key, JsonNull.INSTANCE);
        else o.addProperty(key, value);
    }

    private String time(long millis) {
        return fmt.format(new Date(millis));
    }

    private static String need(Map<String, String> p, String key) {
        String v = arg(p, key);
        if (v == null) throw new Fail("1001", "Missing " + key);
        return v;
    }

    private static String needFile(Call c, String key) {
        String url = c.files.get(key);
        if (url == null) throw new Fail("1001", "Missing file " + key);
        return url;
    }

    /** A parameter, null when missing, empty or the word null. */
    private static String arg(Map<String, String> p, String key) {
        return value(p.get(key)) == null || p.get(key).isEmpty() ? null : p.get(key);
    }

    /** A sent value; the word null (how the app's multipart writes a null) is null. */
    private static String value(String v) {
        return v == null || v.equals("null") ? null : v;
    }

    private static String text(JsonElement e) {
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String field(JsonElement e, String key) {
        return e.isJsonObject() ? text(e.getAsJsonObject().get(key)) : null;
    }

    private static JsonElement parse(String json) {
        try {
            return json == null ? null : JsonParser.parseString(json);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A JSON array sent as text; nothing sent is an empty array. */
    private static JsonArray jsonArray(String json) {
        if (value(json) == null || json.isEmpty()) return new JsonArray();
        JsonElement e = parse(json);
        if (e == null || !e.isJsonArray()) throw new Fail("1001", "Not a JSON array: " + json);
        return e.getAsJsonArray();
    }

    private static int num(String s, int fallback) {
        return (int) dbl(s, fallback);
    }

    private static double dbl(String s, double fallback) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** Dotted versions compared part by part as numbers: "1.2" is older than "1.10". */
    private static int compare(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\D+"), y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** Lower-case hex MD5, the form the app sends passwords in. */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
