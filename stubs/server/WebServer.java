/*
 * Replacement server (stand-in for the school's web servers, which can't be had): the HTTP side.
 * Routes on the path (the app keeps path and query and sends every host here) and on CommandID / t;
 * every reply comes from SchoolData. "null" is the code's own reply for "no data / refused".
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebServer implements HttpHandler {
    private final SchoolData data;
    ImServer im;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();

    WebServer(SchoolData data, ImServer im, int port) throws IOException {
        this.data = data;
        this.im = im;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    int getPort() { return http.getAddress().getPort(); }

    void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** One reply: status, content type, body. */
    static final class Reply {
        final int code; final String type; final byte[] body;
        Reply(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Reply json(Object o) { return text(SchoolData.GSON.toJson(o)); }
        static Reply jpeg(byte[] b) { return b == null ? notFound() : new Reply(200, "image/jpeg", b); }
        static Reply notFound() { return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); }
        static Reply page(String title, String html) {
            return new Reply(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                    + "</title></head><body><h1>" + esc(title) + "</h1>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = SchoolData.readAll(ex.getRequestBody());
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> q = params(ex.getRequestURI().getRawQuery());
            if (ctype != null && ctype.startsWith("application/x-www-form-urlencoded"))
                q.putAll(params(new String(body, StandardCharsets.UTF_8)));
            String sts = ex.getRequestHeaders().getFirst("x-oss-security-token"); // a VOD upload's STS token
            if (sts != null) q.put("x-oss-security-token", sts);
            r = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), q, body, ctype);
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(r.body);
        out.close();
    }

    private Reply route(String method, String path, Map<String, String> q, byte[] body, String ctype) {
        String ws = "/Woxiao_WebService/";
        synchronized (data) {
            if (path.equals(ws + "GetJSON")) return getJson(num(q.get("CommandID")), q);
            if (path.equals(ws + "GetImage")) return getImage(q);
            if (path.equals(ws + "PutImage")) return putImage(q, multipartFile(body, ctype));
            if (path.equals(ws + "VerifyCode")) return verifyCode(q);
            if (path.equals(ws + "ValidateAccount")) {
                SchoolData.Teacher t = data.teacherByMobile(str(q.get("Mobile")));
                return Reply.text(t != null && data.checkPassword(t, str(q.get("PWD"))) ? "0" : "1");
            }
            if (path.equals(ws + "ImportanceMSGremain")) {
                SchoolData.Teacher t = data.teacher(num(q.get("TID")));
                if (t == null) return Reply.text("null");
                if (num(q.get("CommandID")) == 1) return Reply.text(String.valueOf(t.importantQuota));
                return Reply.text(String.valueOf(importantCheck(data, t, num(q.get("Send_Mode")), str(q.get("Ranges")), false)));
            }
            if (path.equals(ws + "NIMG")) return Reply.jpeg(data.picture(q.get("i")));
            if (path.equals("/webapp/webapi/GetJSON")) return statusReport(q);
            if (path.startsWith("/webapp/app/message_report/detail2/")) return reportPage(path.split("/"));
            if (path.startsWith("/yunsiku_webapp/app/teacher/setup_report/")) return usagePage(path.split("/"));
            if (path.equals("/GetJSON")) return subscription(num(q.get("t")), q);
            if (path.equals("/getImage")) {
                if (num(q.get("t")) == 0) {
                    SchoolData.Subscription s = sub(q.get("img"));
                    return Reply.jpeg(s == null ? null : SchoolData.plainJpeg(s.color, 88, 88));
                }
                return Reply.jpeg(data.picture(q.get("img")));
            }
            if (path.startsWith("/article/")) return article(path.split("/"));
            if (path.equals("/admin")) return admin(q);
            if (path.equals("/") && method.equals("GET")) {
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("status", "200");
                // Unlike a security token service, whose temporary keys a storage service
                // verifies, this stub makes the key ID and secret from random UUIDs and never
                // stores them. Only the security token is kept, in stsTokens, and that token is
                // the one thing the upload branch below checks.
                m.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16));
                m.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
                data.stsTokens.add(UUID.randomUUID().toString());
                m.put("securityToken", data.stsTokens.get(data.stsTokens.size() - 1));
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
                f.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                m.put("expiration", f.format(new Date(System.currentTimeMillis() + 3600 * 1000)));
                return Reply.json(m);
            }
            if (path.equals("/activiti/mng")) return Reply.page("请假管理", "<p>" + esc(data.school.schoolName) + " 请假审批</p>");
            if (path.equals("/html/app_PrivacyProtocol/privacy_protocol_tea.html"))
                return Reply.page("隐私政策", "<p>本应用仅在学校内部使用您的账号、通讯录和消息数据。</p>");
            if (path.equals("/myvod")) {
                StringBuilder sb = new StringBuilder("<ul>");
                for (Map.Entry<String, byte[]> v : data.videos.entrySet())
                    sb.append("<li>").append(esc(v.getKey())).append(" (").append(v.getValue().length).append(" bytes)</li>");
                return Reply.page("我的微课", sb.append("</ul>").toString());
            }
            if (method.equals("PUT") || method.equals("POST")) {
                // a video upload (the VOD SDK stand-in sends the file to its endpoint/bucket/object path)
                if (!data.stsTokens.contains(q.get("x-oss-security-token")))
                    return new Reply(403, "text/plain", "InvalidSecurityToken".getBytes(StandardCharsets.UTF_8));
                // This stub lets an upload through on the security token alone. An object store
                // would also check the request signature made with the access key secret, which
                // this server neither keeps nor verifies.
                byte[] file = multipartFile(body, ctype);
                data.videos.put(path, file != null ? file : body);
                return Reply.text("");
            }
        }
        return Reply.notFound();
    }

    // ---------------- /Woxiao_WebService/GetJSON ----------------
    private Reply getJson(int cmd, Map<String, String> q) {
        SchoolData.Teacher me = data.bySession(q.get("Session_Key"));
        if (me == null) return Reply.text("null");
        switch (cmd) {
            case 1: {
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Course c : data.school.courses) l.add(map("courseID", c.courseID, "courseName", c.courseName));
                return Reply.json(l);
            }
            case 2: {
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Teacher t : data.school.teachers) if (t != me) l.add(teacherJson(t));
                return Reply.json(l);
            }
            case 3: return Reply.json(familyJson(me.classes, 0, 0));
            case 4: {
                SchoolData.Teacher t = data.teacher(num(q.get("TeacherID")));
                return t == null ? Reply.text("null") : Reply.json(Collections.singletonList(teacherJson(t)));
            }
            case 5: {
                List<Object> l = familyJson(null, num(q.get("UserID")), num(q.get("StudID")));
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 6:
                return Reply.json(map("teacherID", me.teacherID, "mobile", me.mobile, "teacherName", me.teacherName, "sex", me.sex,
                        "personal_msg", str(me.personalMsg), "teacherMobileShort", str(me.mobileShort)));
            case 7: {
                List<Object> l = new ArrayList<Object>();
                for (String code : me.classes) if (data.clazz(code) != null) l.add(classJson(data.clazz(code)));
                return Reply.json(l);
            }
            case 8: {
                // sorted by pinyin: the picker shows a letter header where a letter starts
                List<SchoolData.Teacher> all = new ArrayList<SchoolData.Teacher>(data.school.teachers);
                Collections.sort(all, (x, y) -> str(x.pinyin).compareToIgnoreCase(str(y.pinyin)));
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Teacher t : all) if (t != me) l.add(memberJson(t));
                return Reply.json(l);
            }
            case 9: case 10: {
                List<SchoolData.Group> groups = new ArrayList<SchoolData.Group>();
                for (SchoolData.Group g : cmd == 9 ? data.school.departments : data.school.groups)
                    if (cmd == 9 || g.owner == me.teacherID) groups.add(g);
                if (q.containsKey("GroupID")) {
                    SchoolData.Group g = data.group(groups, num(q.get("GroupID")));
                    List<Object> l = new ArrayList<Object>();
                    if (g != null) for (SchoolData.Teacher t : byPinyin(g.members)) l.add(memberJson(t));
                    return l.isEmpty() ? Reply.text("null") : Reply.json(l);
                }
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Group g : groups) l.add(map("groupID", g.groupID, "groupName", g.groupName, "groupMemberCount", g.members.size()));
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 11: return Reply.text(String.valueOf(me.admin));
            case 12: {
                // change password: OldPWD and NewPWD, each plain or its MD5 hex; "0" done, "1" old password wrong
                String oldPwd = str(q.get("OldPWD")), newPwd = str(q.get("NewPWD"));
                if (!data.checkPassword(me, oldPwd) || newPwd.isEmpty()) return Reply.text("1");
                data.setPasswordMd5(me, newPwd.matches("[0-9a-fA-F]{32}") ? newPwd : SchoolData.md5(newPwd));
                return Reply.text("0");
            }
            case 13: {
                String v = str(q.get("DValue")).trim();
                switch (num(q.get("VType"))) {
                    case 1: if (v.isEmpty()) return Reply.text("1"); me.teacherName = v; break;
                    case 2: if (!v.equals("男") && !v.equals("女")) return Reply.text("1"); me.sex = v; break;
                    case 3: me.personalMsg = v; break;
                    case 4: me.mobileShort = v; break;
                    default: return Reply.text("1");
                }
                return Reply.text("0");
            }
            case 14: {
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Sect s : data.school.sections)
                    l.add(map("sectID", s.sectID, "appSectID", s.appSectID, "sectName", s.sectName, "cu_SectName", s.cu_SectName));
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 15: {
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Clazz c : data.school.classes)
                    if (c.appSectID == num(q.get("AppSectID")) && !me.classes.contains(SchoolData.code(c))) l.add(classJson(c));
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 16: {
                int sect = num(q.get("AppSectID"));
                List<String> codes = new ArrayList<String>();
                for (String id : str(q.get("ClassID")).split("_")) {
                    if (data.clazz(sect + id) == null) return Reply.text("1");
                    codes.add(sect + id);
                }
                int type = num(q.get("SType"));
                if (type == 1) { for (String c : codes) if (!me.classes.contains(c)) me.classes.add(c); }
                else if (type == 2) me.classes.removeAll(codes);
                else return Reply.text("1");
                return Reply.text("0");
            }
            case 21: {
                int type = num(q.get("OType"));
                String name = str(q.get("GName")).trim();
                SchoolData.Group g = data.group(data.school.groups, num(q.get("GroupID")));
                if (type == 1 && !name.isEmpty()) {
                    g = new SchoolData.Group();
                    g.groupID = data.newGroupID(); g.owner = me.teacherID; g.groupName = name;
                    data.school.groups.add(g);
                } else if (g == null || g.owner != me.teacherID) return Reply.text("1");
                else if (type == 2 && !name.isEmpty()) g.groupName = name;
                else if (type == 3) data.school.groups.remove(g);
                else if (type != 1) return Reply.text("1");
                return Reply.text("0");
            }
            case 22: {
                SchoolData.Group g = data.group(data.school.groups, num(q.get("GroupID")));
                if (g == null || g.owner != me.teacherID) return Reply.text("1");
                for (String id : str(q.get("TID")).split("_")) {
                    Integer tid = num(id);
                    if (num(q.get("OType")) == 1) { if (data.teacher(tid) != null && !g.members.contains(tid)) g.members.add(tid); }
                    else g.members.remove(tid);
                }
                return Reply.text("0");
            }
            case 23: {
                SchoolData.Group g = data.group(data.school.groups, num(q.get("GroupID")));
                if (g == null || g.owner != me.teacherID) return Reply.text("null");
                List<Integer> ids = new ArrayList<Integer>();
                for (SchoolData.Teacher t : data.school.teachers)
                    if (t != me && !g.members.contains(t.teacherID)) ids.add(t.teacherID);
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Teacher t : byPinyin(ids)) l.add(memberJson(t));
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 30: {
                List<Object> signs = new ArrayList<Object>();
                List<String> names = me.signs.isEmpty()
                        ? Arrays.asList(me.teacherName.substring(0, 1) + "老师", me.teacherName + "老师", me.teacherName) : me.signs;
                for (String s : names) signs.add(map("sendUserName", s));
                return Reply.json(map("status", 1, "data", SchoolData.GSON.toJson(map("isAdmin", me.admin, "signs", signs))));
            }
        }
        return Reply.text("null");
    }

    private Map<String, Object> teacherJson(SchoolData.Teacher t) {
        return map("teacherID", t.teacherID, "teacherName", t.teacherName, "teacherName_PinYin", t.pinyin,
                "teacherName_PinYin_Index", index(t.pinyin), "teacherMobile", t.mobile, "teacherMobileShort", str(t.mobileShort),
                "sex", t.sex, "personal_MSG", str(t.personalMsg), "SchoolID", data.school.schoolID, "SchoolName", data.school.schoolName);
    }

    /** The teachers of these ids in pinyin order (the app's member lists index them by initial). */
    private List<SchoolData.Teacher> byPinyin(List<Integer> ids) {
        List<SchoolData.Teacher> l = new ArrayList<SchoolData.Teacher>();
        for (int id : ids) if (data.teacher(id) != null) l.add(data.teacher(id));
        Collections.sort(l, (a, b) -> a.pinyin.compareTo(b.pinyin));
        return l;
    }

    private Map<String, Object> memberJson(SchoolData.Teacher t) {
        return map("memberID", t.teacherID, "memberName", t.teacherName, "memberName_PinYin", t.pinyin,
                "memberName_PinYin_Index", index(t.pinyin));
    }

    private Map<String, Object> classJson(SchoolData.Clazz c) {
        SchoolData.Sect s = data.sect(c.appSectID);
        return map("schoolID", data.school.schoolID, "sectID", s == null ? 0 : s.sectID, "appSectID", c.appSectID,
                "classID", c.classID, "sectName", s == null ? "" : s.sectName, "className", c.className, "cu_ClassName", c.cu_ClassName);
    }

    /** Parents with one child each: of the given classes, or one parent (userID, optionally one child). */
    private List<Object> familyJson(List<String> classes, int userID, int studID) {
        List<Object> l = new ArrayList<Object>();
        for (Object[] pc : data.families(classes)) {
            SchoolData.Parent p = (SchoolData.Parent) pc[0];
            SchoolData.Child c = (SchoolData.Child) pc[1];
            if (classes == null && (p.userID != userID || (studID != 0 && c.studID != studID))) continue;
            SchoolData.Clazz k = data.clazz(c.classCode);
            SchoolData.Sect s = k == null ? null : data.sect(k.appSectID);
            l.add(map("userID", p.userID, "mobile", p.mobile, "userName", p.userName, "sex", p.sex, "personal_MSG", str(p.personalMsg),
                    "userName_PinYin", p.pinyin, "userName_PinYin_Index", index(p.pinyin), "studID", c.studID, "studName", c.studName,
                    "appSectID", k == null ? 0 : k.appSectID, "classID", k == null ? "" : k.classID, "sectName", s == null ? "" : s.sectName));
        }
        return l;
    }

    /** 0 may send as important, 3 no right (not admin, not head teacher of every class), 1 quota used up. */
    static int importantCheck(SchoolData data, SchoolData.Teacher t, int mode, String ranges, boolean consume) {
        if (t.admin) return 0;
        if (mode == 2)
            for (String code : ranges.split(","))
                if (!t.headClasses.contains(code.trim())) return 3;
        if (t.importantQuota <= 0) return 1;
        if (consume) t.importantQuota--;
        return 0;
    }

    // ---------------- images, codes ----------------
    private Reply getImage(Map<String, String> q) {
        if (data.bySession(q.get("Session_Key")) == null) return Reply.notFound();
        String[] target = str(q.get("Target_ID")).split("_");
        if (target.length != 2) return Reply.notFound();
        int type = num(target[0]), id = num(target[1]);
        if (type == 1 && data.teacher(id) != null) {
            SchoolData.Teacher t = data.teacher(id);
            return Reply.jpeg(t.avatar != null ? t.avatar : SchoolData.plainJpeg(t.color, 120, 120));
        }
        if (type == 0 && data.parent(id) != null) return Reply.jpeg(SchoolData.plainJpeg(data.parent(id).color, 120, 120));
        return Reply.notFound();
    }

    private Reply putImage(Map<String, String> q, byte[] file) {
        SchoolData.Teacher me = data.bySession(q.get("Session_Key"));
        int cmd = num(q.get("CommandID"));
        if (cmd == 1) {
            if (me == null || file == null || file.length == 0) return Reply.text("1");
            me.avatar = file;
            return Reply.text("0");
        }
        if (me == null || file == null || file.length == 0) return Reply.text("0");
        return Reply.text(data.addPicture(file));
    }

    private Reply verifyCode(Map<String, String> q) {
        int cmd = num(q.get("CommandID"));
        String mobile = str(q.get("Mobile"));
        Map<String, Object> r = map("keyID", "", "verifyCode", "", "states", 1);
        SchoolData.Teacher t = cmd <= 2 ? data.teacherByMobile(mobile) : data.bySession(q.get("Session_Key"));
        if (cmd == 1 || cmd == 3) {
            if (t == null) r.put("states", cmd == 1 ? 2 : 1);
            else if (cmd == 3 && (mobile.isEmpty() || data.teacherByMobile(mobile) != null)) r.put("states", 1);
            else {
                SchoolData.Code c = data.newCode(mobile, cmd);
                r.put("keyID", c.keyID);
                r.put("verifyCode", SchoolData.md5(c.code).substring(0, 6));
                r.put("states", 0);
            }
        } else if ((cmd == 2 || cmd == 4) && t != null) {
            int states = data.useCode(q.get("KeyID"), mobile, str(q.get("VCode")), cmd - 1);
            if (states == 0 && cmd == 2) {
                if (str(q.get("PWD")).isEmpty()) states = 1;
                else data.setPasswordMd5(t, q.get("PWD"));
            }
            if (states == 0 && cmd == 4) t.mobile = mobile;
            r.put("states", states);
        }
        return Reply.json(r);
    }

    // ---------------- status report (sent items) ----------------
    private Reply statusReport(Map<String, String> q) {
        SchoolData.Teacher me = data.bySession(q.get("Session_Key"));
        if (me == null || num(q.get("CommandID")) != 24) return Reply.text("null");
        List<SchoolData.Msg> sent = new ArrayList<SchoolData.Msg>();
        for (SchoolData.Msg m : data.messages)
            if (m.fromType == 1 && m.fromID == me.teacherID && m.kind.matches("teacherNotice|familyNotice|homework")) sent.add(0, m);
        int offset = num(q.get("Offset"));
        List<Object> l = new ArrayList<Object>();
        for (int i = offset; i < sent.size() && i < offset + 10; i++) {
            SchoolData.Msg m = sent.get(i);
            int delivered = 0;
            for (SchoolData.Rcpt r : m.rcpts) if (r.delivered) delivered++;
            l.add(map("msg_Type", m.kind.equals("teacherNotice") ? 1 : m.kind.equals("familyNotice") ? 2 : 3, "msg", m.text,
                    "sDate", reformat(m.date, "yyyy-MM-dd HH:mm"), "members", m.rcpts.size(), "deliver", delivered,
                    "batchNO", String.valueOf(m.msgID)));
        }
        return l.isEmpty() ? Reply.text("null") : Reply.json(l);
    }

    private Reply reportPage(String[] parts) {
        // /webapp/app/message_report/detail2/<key>/<batchNO>
        SchoolData.Teacher me = parts.length > 6 ? data.bySession(parts[5]) : null;
        SchoolData.Msg m = parts.length > 6 && parts[6].matches("\\d{1,18}") ? data.message(Long.parseLong(parts[6])) : null;
        if (me == null || m == null || m.fromID != me.teacherID) return Reply.page("发送报告", "<p>没有这条记录</p>");
        StringBuilder sb = new StringBuilder("<p>" + esc(m.text) + "</p><table>");
        for (SchoolData.Rcpt r : m.rcpts) {
            String name = r.type == 1 ? (data.teacher(r.id) == null ? "" : data.teacher(r.id).teacherName)
                    : (data.parent(r.id) == null ? "" : data.parent(r.id).userName);
            sb.append("<tr><td>").append(esc(name)).append("</td><td>").append(r.read ? "已读" : r.delivered ? "已送达" : "未读").append("</td></tr>");
        }
        return Reply.page("发送报告", sb.append("</table>").toString());
    }

    private Reply usagePage(String[] parts) {
        // /yunsiku_webapp/app/teacher/setup_report/<key>/1
        SchoolData.Teacher me = parts.length > 5 ? data.bySession(parts[5]) : null;
        if (me == null) return Reply.page("使用报告", "<p>请重新登录</p>");
        int n = 0;
        for (SchoolData.Msg m : data.messages) if (m.fromType == 1 && m.fromID == me.teacherID) n++;
        return Reply.page("使用报告", "<p>" + esc(me.teacherName) + "：已发送 " + n + " 条消息</p>");
    }

    // ---------------- subscription service ----------------
    private SchoolData.Subscription sub(String sid) {
        for (SchoolData.Subscription s : data.school.subscriptions) if (s.subscriptionID.equals(sid)) return s;
        return null;
    }

    private Map<String, Object> packJson(SchoolData.Pack p) {
        List<Object> arts = new ArrayList<Object>();
        for (SchoolData.Article a : p.articles)
            arts.add(map("keyID", a.keyID, "title", a.title, "summary", str(a.summary), "titleImage", str(a.titleImage)));
        return map("keyID", p.keyID, "publishTime", p.publishTime, "articles", arts);
    }

    private Reply subscription(int t, Map<String, String> q) {
        switch (t) {
            case 2: {
                SchoolData.Subscription s = sub(q.get("sid"));
                if (s == null) return Reply.text("null");
                return Reply.json(map("subscriptionID", s.subscriptionID, "type", s.type, "name", s.name, "memo", str(s.memo),
                        "tags", str(s.tags), "owner", str(s.owner), "tel", str(s.tel), "email", str(s.email), "address", str(s.address),
                        "icon", str(s.icon), "functionMenu", s.functionMenu));
            }
            case 3: {
                int uid = num(q.get("uid"));
                List<Object> l = new ArrayList<Object>();
                for (SchoolData.Subscription s : data.school.subscriptions) {
                    List<Object> packs = new ArrayList<Object>();
                    for (SchoolData.Pack p : s.packages) if (p.pendingFor.contains(uid)) packs.add(packJson(p));
                    if (!packs.isEmpty()) l.add(map("subscriptionID", s.subscriptionID, "news", packs.size(), "packages", packs));
                }
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 4: {
                SchoolData.Subscription s = sub(q.get("sid"));
                if (s == null) return Reply.text("null");
                int end = 0;
                while (end < s.packages.size() && !s.packages.get(end).keyID.equals(q.get("ckid"))) end++;
                List<Object> l = new ArrayList<Object>();
                for (int i = Math.max(0, end - 5); i < end; i++) l.add(packJson(s.packages.get(i)));
                return l.isEmpty() ? Reply.text("null") : Reply.json(l);
            }
            case 5: {
                SchoolData.Teacher me = data.bySession(q.get("sek"));
                if (me == null || me.teacherID != num(q.get("uid"))) return Reply.text("null");
                for (SchoolData.Subscription s : data.school.subscriptions)
                    for (SchoolData.Pack p : s.packages) p.pendingFor.remove(Integer.valueOf(me.teacherID));
                return Reply.text("0");
            }
            case 6:
                for (SchoolData.Subscription s : data.school.subscriptions)
                    for (SchoolData.Pack p : s.packages) if (p.keyID.equals(q.get("pid"))) return Reply.json(packJson(p));
                return Reply.text("null");
        }
        return Reply.text("null");
    }

    private Reply article(String[] parts) {
        // /article/<packageKeyID>/<articleKeyID>
        for (SchoolData.Subscription s : data.school.subscriptions)
            for (SchoolData.Pack p : s.packages)
                if (parts.length > 3 && p.keyID.equals(parts[2]))
                    for (SchoolData.Article a : p.articles)
                        if (a.keyID.equals(parts[3]))
                            return Reply.page(a.title, "<p><small>" + esc(s.name) + " " + esc(p.publishTime) + "</small></p><p>"
                                    + esc(a.content == null ? str(a.summary) : a.content) + "</p>");
        return Reply.notFound();
    }

    // ---------------- admin: input that in the real system comes from other people ----------------
    private Reply admin(Map<String, String> q) {
        String what = str(q.get("do"));
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (what.equals("notice") || what.equals("im") || what.equals("homework")) {
            int to = num(q.get("to")), from = num(q.get("from"));
            if (data.teacher(to) == null) return error("no teacher " + to);
            SchoolData.Msg m = q.containsKey("msgID") ? data.message(Long.parseLong(q.get("msgID"))) : null;
            if (m == null) {
                m = new SchoolData.Msg();
                if (q.containsKey("msgID")) m.msgID = Long.parseLong(q.get("msgID"));
                m.kind = what.equals("notice") ? "school" : what;
                m.classID = num(q.get("class"));
                m.courseID = num(q.get("course"));
                m.text = str(q.get("text"));
                if (data.teacher(from) != null) { m.fromType = 1; m.fromID = from; m.senderName = data.teacher(from).teacherName; }
                else if (data.parent(from) != null) { m.fromType = 0; m.fromID = from; m.senderName = data.parent(from).userName; }
                else if (what.equals("im")) return error("no sender " + from);
                else m.senderName = q.containsKey("sender") ? q.get("sender") : data.school.schoolName;
                if (what.equals("homework")) m.senderName = str(q.get("stud"));     // the student it is about
                if (q.containsKey("date")) m.date = q.get("date");
                if (what.equals("im") && q.containsKey("image")) {
                    m.sendType = 1; m.imageID = q.get("image"); m.image = data.picture(m.imageID);
                    if (m.image == null) return error("no picture " + m.imageID);
                }
                m.imageIDs = str(q.get("images"));
                m.reserve = "1".equals(q.get("important")) ? "999" : "";
                if (q.containsKey("type"))
                    m.extension = SchoolData.GSON.toJson(map("type", q.get("type"), "typeName", str(q.get("typeName")),
                            "iconUrl", str(q.get("iconUrl")), "toUrl", str(q.get("toUrl"))));
                m.rcpts.add(new SchoolData.Rcpt(1, to));
                data.addMessage(m);
            } else if (m.rcpt(1, to) == null) m.rcpts.add(new SchoolData.Rcpt(1, to));
            else m.rcpt(1, to).delivered = false;      // posted again: deliver the same message again
            r.put("msgID", m.msgID);
            r.put("online", im.isOnline(to));
            final SchoolData.Msg send = m;
            pool.execute(new Runnable() { public void run() { im.deliver(send); } });
            return Reply.json(r);
        }
        if (what.equals("logout")) {
            r.put("online", im.forceLogout(num(q.get("user"))));
            return Reply.json(r);
        }
        if (what.equals("drop")) {
            r.put("online", im.drop(num(q.get("user"))));
            return Reply.json(r);
        }
        if (what.equals("package")) {
            SchoolData.Subscription s = sub(q.get("sid"));
            if (s == null) return error("no subscription");
            SchoolData.Pack p = new SchoolData.Pack();
            p.keyID = "p" + data.newMsgID();
            p.publishTime = SchoolData.now("yyyy-MM-dd HH:mm:ss");
            SchoolData.Article a = new SchoolData.Article();
            a.keyID = "a" + data.newMsgID();
            a.title = str(q.get("title"));
            a.summary = str(q.get("summary"));
            a.content = a.summary;
            a.titleImage = str(q.get("titleImage"));
            p.articles.add(a);
            p.pendingFor.addAll(s.followers);
            s.packages.add(p);
            final List<Integer> users = new ArrayList<Integer>(s.followers);
            pool.execute(new Runnable() { public void run() { im.subscriptionsChanged(users); } });
            r.put("keyID", p.keyID);
            return Reply.json(r);
        }
        if (what.equals("code")) {
            r.put("code", data.lastCode(str(q.get("mobile"))));
            return Reply.json(r);
        }
        if (what.equals("read")) {
            SchoolData.Msg m = data.message(Long.parseLong(str(q.get("msgID"))));
            int user = num(q.get("user"));
            SchoolData.Rcpt rc = m == null ? null : m.rcpt(data.parent(user) != null ? 0 : 1, user);
            if (rc == null) return error("no such recipient");
            rc.delivered = true;
            rc.read = true;
            return Reply.json(r);
        }
        if (what.equals("messages")) return Reply.json(data.messages);
        return error("unknown do=" + what);
    }

    private static Reply error(String msg) {
        Reply r = Reply.json(map("error", msg));
        return new Reply(400, r.type, r.body);
    }

    // ---------------- helpers ----------------
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<String, String>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    /** The content of the first part of a multipart/form-data body, or null. */
    static byte[] multipartFile(byte[] body, String ctype) {
        if (ctype == null || !ctype.startsWith("multipart/") || !ctype.contains("boundary=")) return null;
        String b = ctype.substring(ctype.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        if (start < 0) return null;
        int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headEnd < 0) return null;
        int end = indexOf(body, ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, headEnd + 4, end);
    }

    private static int indexOf(byte[] a, byte[] pat, int from) {
        outer:
        for (int i = from; i <= a.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (a[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    static String str(String s) { return s == null ? "" : s; }

    static String index(String pinyin) { return pinyin == null || pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase(); }

    static String reformat(String wire, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat(SchoolData.WIRE_DATE).parse(wire));
        } catch (Exception e) {
            return wire;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
