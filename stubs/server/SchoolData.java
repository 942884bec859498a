/*
 * Replacement server (stand-in for the school's IM and web servers, which can't be had): its data.
 * The school comes from school.json at start; everything the app or the admin route changes stays
 * in memory (sessions, messages and their acks, verify codes, pictures, groups, classes, profile).
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class SchoolData {

    // ---- the data file (field names are the keys of school.json) ----
    public static class Teacher {
        public int teacherID;
        public String mobile, password, teacherName, pinyin, sex, personalMsg, mobileShort, color;
        public boolean admin;
        public List<String> classes = new ArrayList<String>();      // class codes appSectID+classID, e.g. "301"
        public List<String> headClasses = new ArrayList<String>();  // classes this teacher heads
        public List<String> signs = new ArrayList<String>();
        public int importantQuota;                                  // important notices left this month
        public transient byte[] avatar;                             // uploaded avatar, if any
        public transient String pushToken;                          // the last Push_Token the app sent
    }
    public static class Child { public int studID; public String studName; public String classCode; }
    public static class Parent {
        public int userID;
        public String mobile, userName, pinyin, sex, personalMsg, color;
        public List<Child> children = new ArrayList<Child>();
    }
    public static class Sect { public int sectID, appSectID; public String sectName, cu_SectName; }
    public static class Clazz { public int appSectID; public String classID, className, cu_ClassName; }
    public static class Course { public int courseID; public String courseName; }
    public static class Group { public int groupID, owner; public String groupName; public List<Integer> members = new ArrayList<Integer>(); }
    public static class Menu { public String title; public int type; public String targetValue; public List<Menu> subMenu = new ArrayList<Menu>(); }
    public static class Article { public String keyID, title, summary, titleImage, content; }
    public static class Pack {
        public String keyID, publishTime;
        public List<Article> articles = new ArrayList<Article>();
        public List<Integer> pendingFor = new ArrayList<Integer>(); // users who have not fetched it yet
    }
    public static class Subscription {
        public String subscriptionID, name, memo, tags, owner, tel, email, address, icon, color;
        public int type;
        public List<Integer> followers = new ArrayList<Integer>();
        public List<Menu> functionMenu = new ArrayList<Menu>();
        public List<Pack> packages = new ArrayList<Pack>();
    }
    public static class School {
        public int schoolID;
        public String schoolName;
        public List<Teacher> teachers = new ArrayList<Teacher>();
        public List<Parent> parents = new ArrayList<Parent>();
        public List<Sect> sections = new ArrayList<Sect>();
        public List<Clazz> classes = new ArrayList<Clazz>();
        public List<Course> courses = new ArrayList<Course>();
        public List<Group> departments = new ArrayList<Group>();
        public List<Group> groups = new ArrayList<Group>();
        public List<Subscription> subscriptions = new ArrayList<Subscription>();
        public Map<String, String> images = new HashMap<String, String>(); // picture id -> colour
    }

    // ---- messages sent through the server ----
    public static class Rcpt {
        public int type;            // 0 parent, 1 teacher
        public int id;
        public boolean delivered, read;
        Rcpt(int type, int id) { this.type = type; this.id = id; }
    }
    public static class Msg {
        public long msgID;
        public String kind;         // "school" (0x40), "im", "familyNotice", "teacherNotice", "homework"
        public int fromType = -1;   // -1 school, 0 parent, 1 teacher
        public int fromID;
        public String senderName = "", text = "", imageIDs = "", date, reserve = "", extension = "", range = "";
        public int sendType, classID, courseID, mode;
        public String imageID = "";
        public transient byte[] image;
        public List<Rcpt> rcpts = new ArrayList<Rcpt>();
        public Rcpt rcpt(int type, int id) {
            for (Rcpt r : rcpts) if (r.type == type && r.id == id) return r;
            return null;
        }
    }
    public static class Code { public String keyID, mobile, code; public int purpose; public long expires; public boolean used; }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String WIRE_DATE = "yyyyMMdd HH:mm:ss";

    public final School school;
    final Map<String, Integer> sessions = new HashMap<String, Integer>(); // session key -> teacherID
    public final Set<Integer> terminalReadied = Collections.synchronizedSet(new HashSet<Integer>()); // teachers whose app sent TerminalReadied
    public volatile int heartbeats;                                        // heartbeats answered
    final Map<Integer, String> pwdMd5 = new HashMap<Integer, String>();
    public final List<Msg> messages = new ArrayList<Msg>();
    final Map<String, Code> codes = new LinkedHashMap<String, Code>();
    final Map<String, byte[]> pictures = new HashMap<String, byte[]>();     // uploaded pictures by id
    public final Map<String, byte[]> videos = new LinkedHashMap<String, byte[]>(); // uploaded videos by path
    final List<String> stsTokens = new ArrayList<String>();                // STS security tokens issued, checked on upload
    private long nextMsgID = System.currentTimeMillis() * 10;
    private int nextPicture = 5001, nextGroup = 100;

    SchoolData(School school) {
        this.school = school;
        for (Teacher t : school.teachers) pwdMd5.put(t.teacherID, md5(t.password));
        for (Group g : school.groups) nextGroup = Math.max(nextGroup, g.groupID + 1);
    }

    /** Reads school.json: the system property "woxiao.school", else stubs/server/school.json, else the class path. */
    static SchoolData load() throws IOException {
        File f = new File(System.getProperty("woxiao.school", "stubs/server/school.json"));
        String json;
        if (f.isFile()) {
            json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } else {
            InputStream in = SchoolData.class.getResourceAsStream("/server/school.json");
            if (in == null) throw new IOException("school.json not found: " + f.getAbsolutePath());
            json = new String(readAll(in), StandardCharsets.UTF_8);
        }
        return new SchoolData(GSON.fromJson(json, School.class));
    }

    // ---- look-ups ----
    public synchronized Teacher teacher(int id) {
        for (Teacher t : school.teachers) if (t.teacherID == id) return t;
        return null;
    }
    public synchronized Teacher teacherByMobile(String mobile) {
        for (Teacher t : school.teachers) if (t.mobile.equals(mobile)) return t;
        return null;
    }
    public synchronized Parent parent(int id) {
        for (Parent p : school.parents) if (p.userID == id) return p;
        return null;
    }
    Clazz clazz(String code) {
        for (Clazz c : school.classes) if (code(c).equals(code)) return c;
        return null;
    }
    Sect sect(int appSectID) {
        for (Sect s : school.sections) if (s.appSectID == appSectID) return s;
        return null;
    }
    Group group(List<Group> list, int id) {
        for (Group g : list) if (g.groupID == id) return g;
        return null;
    }
    static String code(Clazz c) { return "" + c.appSectID + c.classID; }

    /** The teacher a session key belongs to, or null. */
    public synchronized Teacher bySession(String key) {
        if (key == null) return null;
        Integer id = sessions.get(key.trim());
        return id == null ? null : teacher(id);
    }
    synchronized String newSession(int teacherID) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, teacherID);
        return key;
    }
    synchronized void endSessions(int teacherID) {
        sessions.values().removeIf(v -> v == teacherID);
    }
    synchronized void endSession(String key) { sessions.remove(key); }

    /** True when the password (plain, or its MD5 hex) is the teacher's. */
    synchronized boolean checkPassword(Teacher t, String pwd) {
        String stored = pwdMd5.get(t.teacherID);
        return stored != null && (stored.equalsIgnoreCase(md5(pwd)) || stored.equalsIgnoreCase(pwd));
    }
    synchronized void setPasswordMd5(Teacher t, String md5) { pwdMd5.put(t.teacherID, md5.toLowerCase()); }

    /** Parents (with the child) in the given classes, one entry per parent and child. */
    synchronized List<Object[]> families(List<String> classCodes) {
        List<Object[]> out = new ArrayList<Object[]>();
        for (Parent p : school.parents)
            for (Child c : p.children)
                if (classCodes == null || classCodes.contains(c.classCode)) out.add(new Object[]{p, c});
        return out;
    }

    synchronized long newMsgID() { return ++nextMsgID; }
    synchronized Msg addMessage(Msg m) {
        if (m.msgID == 0) m.msgID = newMsgID();
        if (m.date == null) m.date = now(WIRE_DATE);
        messages.add(m);
        return m;
    }
    public synchronized Msg message(long msgID) {
        for (Msg m : messages) if (m.msgID == msgID) return m;
        return null;
    }
    /** Messages the teacher has not acked yet. */
    synchronized List<Msg> pendingFor(int teacherID) {
        List<Msg> out = new ArrayList<Msg>();
        for (Msg m : messages) {
            Rcpt r = m.rcpt(1, teacherID);
            if (r != null && !r.delivered) out.add(m);
        }
        return out;
    }

    // ---- verify codes ----
    synchronized Code newCode(String mobile, int purpose) {
        Code c = new Code();
        c.keyID = UUID.randomUUID().toString().replace("-", "");
        c.mobile = mobile;
        c.purpose = purpose;
        c.code = String.format("%06d", (int) (Math.random() * 1000000));
        c.expires = System.currentTimeMillis() + 10 * 60 * 1000;
        codes.put(c.keyID, c);
        System.out.println("[server] verify code for " + mobile + ": " + c.code);
        return c;
    }
    /** 0 ok, 2 unknown key or wrong code, 3 expired. */
    synchronized int useCode(String keyID, String mobile, String vcode, int purpose) {
        Code c = keyID == null ? null : codes.get(keyID);
        if (c == null || c.used || c.purpose != purpose || !c.mobile.equals(mobile) || !c.code.equals(vcode)) return 2;
        if (System.currentTimeMillis() > c.expires) return 3;
        c.used = true;
        return 0;
    }
    /** The last code made for a mobile (the SMS the user would get). */
    public synchronized String lastCode(String mobile) {
        String last = null;
        for (Code c : codes.values()) if (c.mobile.equals(mobile)) last = c.code;
        return last;
    }

    // ---- pictures ----
    synchronized String addPicture(byte[] bytes) {
        String id = String.valueOf(nextPicture++);
        pictures.put(id, bytes);
        return id;
    }
    /** An uploaded picture, or a plain one for an id the data file names; null when unknown. */
    synchronized byte[] picture(String id) {
        if (id == null) return null;
        if (pictures.containsKey(id)) return pictures.get(id);
        if (school.images.containsKey(id)) return plainJpeg(school.images.get(id), 320, 200);
        for (Subscription s : school.subscriptions)
            for (Pack p : s.packages)
                for (Article a : p.articles)
                    if (id.equals(a.titleImage)) return plainJpeg(s.color, 320, 200);
        return null;
    }
    synchronized int newGroupID() { return nextGroup++; }

    // ---- helpers ----
    static String now(String pattern) { return new SimpleDateFormat(pattern).format(new Date()); }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A JPEG of one solid colour ("#rrggbb"; grey when none is given). */
    static byte[] plainJpeg(String color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Color c = color == null ? Color.GRAY : Color.decode(color);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
