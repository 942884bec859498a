/*
 * Replacement server (stand-in for the school's IM server, which can't be had): the IM socket side.
 * Its own codec of the packet layouts (little-endian ints, 12-byte head whose length includes the
 * head); it does not use the app's protocol classes.
 */
package server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Listens on loopback only and gives each accepted socket a daemon Conn thread. That thread reads
 * a 12-byte head, then the rest of the packet, and passes it to handle by command number. Login or
 * Connect makes a Conn the single online entry for its teacher. close removes that entry only
 * while it is still this Conn, so a newer connection survives an older one closing. Stored
 * messages reach online teacher recipients through deliver and push. A non-zero ack schedules a
 * fresh push after 500 ms, at most five times per message and user.
 */
public class ImServer {
    static final Charset UTF8 = StandardCharsets.UTF_8, ASCII = StandardCharsets.US_ASCII;

    private final SchoolData data;
    private final ServerSocket serverSocket;
    private final List<Conn> conns = new ArrayList<Conn>();
    private final Map<Integer, Conn> online = new HashMap<Integer, Conn>();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Integer> retries = new HashMap<String, Integer>();
    private volatile boolean running = true;

    ImServer(SchoolData data, int port) throws IOException {
        this.data = data;
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() { acceptLoop(); }
        }, "im-accept");
        t.setDaemon(true);
        t.start();
    }

    int getPort() { return serverSocket.getLocalPort(); }

    void stop() {
        running = false;
        try { serverSocket.close(); } catch (IOException ignored) { }
        List<Conn> all;
        synchronized (conns) { all = new ArrayList<Conn>(conns); }
        for (Conn c : all) c.close();
        timer.shutdownNow();
    }

    public boolean isOnline(int teacherID) {
        synchronized (online) { return online.containsKey(teacherID); }
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket s = serverSocket.accept();
                Conn c = new Conn(s);
                synchronized (conns) { conns.add(c); }
                Thread t = new Thread(c, "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (running) e.printStackTrace();
            }
        }
    }

    // ---------------- codec ----------------
    static Charset charset(int fmt) { return fmt == 0 ? ASCII : UTF8; }

    /** Builds one packet: head (length incl. head, command, sequence) then the body. */
    static final class Out {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final int cmd, seq;
        Out(int cmd, int seq) { this.cmd = cmd; this.seq = seq; }
        Out i(int v) { body.write(v); body.write(v >> 8); body.write(v >> 16); body.write(v >> 24); return this; }
        Out l(long v) { for (int k = 0; k < 8; k++) body.write((int) (v >> (8 * k))); return this; }
        Out b(int v) { body.write(v); return this; }
        Out raw(byte[] v) { body.write(v, 0, v.length); return this; }
        /** Fixed slot: the text's bytes, NUL-padded (or cut) to n. */
        Out fixed(String s, Charset cs, int n) { return raw(Arrays.copyOf((s == null ? "" : s).getBytes(cs), n)); }
        /** Length-prefixed bytes. */
        Out lp(byte[] v) { if (v == null) v = new byte[0]; return i(v.length).raw(v); }
        Out lp(String s, Charset cs) { return lp((s == null ? "" : s).getBytes(cs)); }
        byte[] packet() {
            byte[] b = body.toByteArray();
            byte[] p = new byte[12 + b.length];
            put(p, 0, p.length); put(p, 4, cmd); put(p, 8, seq);
            System.arraycopy(b, 0, p, 12, b.length);
            return p;
        }
        private static void put(byte[] p, int o, int v) { for (int k = 0; k < 4; k++) p[o + k] = (byte) (v >> (8 * k)); }
    }

    /** Reads a packet's body from offset 12. */
    static final class In {
        final byte[] p; int o = 12;
        In(byte[] p) { this.p = p; }
        static int int32(byte[] p, int o) { return (p[o] & 0xff) | (p[o + 1] & 0xff) << 8 | (p[o + 2] & 0xff) << 16 | (p[o + 3] & 0xff) << 24; }
        int i() { int v = int32(p, o); o += 4; return v; }
        long l() { long v = 0; for (int k = 7; k >= 0; k--) v = (v << 8) | (p[o + k] & 0xff); o += 8; return v; }
        int b() { return p[o++]; }
        byte[] raw(int n) { n = Math.max(0, Math.min(n, p.length - o)); byte[] v = Arrays.copyOfRange(p, o, o + n); o += n; return v; }
        String fixed(int n, Charset cs) { return strip(new String(raw(n), cs)); }
        String lp(Charset cs) { return strip(new String(raw(i()), cs)); }
        int left() { return p.length - o; }
        static String strip(String s) {
            int a = 0, z = s.length();
            while (a < z && (s.charAt(a) == 0 || s.charAt(a) <= ' ')) a++;
            while (z > a && (s.charAt(z - 1) == 0 || s.charAt(z - 1) <= ' ')) z--;
            return s.substring(a, z);
        }
    }

    // ---------------- one connection ----------------
    final class Conn implements Runnable {
        final Socket socket;
        private OutputStream out;
        volatile int user;          // authenticated teacherID, 0 before Login/Connect
        volatile String key;

        Conn(Socket s) { socket = s; }

        public void run() {
            try {
                out = socket.getOutputStream();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                byte[] head = new byte[12];
                while (true) {
                    in.readFully(head);
                    int len = In.int32(head, 0);
                    if (len < 12) break;
                    byte[] p = Arrays.copyOf(head, len);
                    in.readFully(p, 12, len - 12);
                    handle(this, p, In.int32(head, 4), In.int32(head, 8));
                }
            } catch (IOException ignored) {
                // EOF or reset: the connection ends, the session stays (the app resumes with Connect)
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }

        void send(byte[] packet) {
            try {
                synchronized (this) {
                    out.write(packet);
                    out.flush();
                }
            } catch (IOException | NullPointerException e) {
                close();
            }
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
            synchronized (conns) { conns.remove(this); }
            synchronized (online) { if (user != 0 && online.get(user) == this) online.remove(user); }
        }
    }

    // ---------------- dispatch ----------------
    private void handle(Conn c, byte[] p, int cmd, int seq) {
        In in = new In(p);
        switch (cmd) {
            case 1: login(c, in, seq); break;
            case 3: connect(c, in, seq); break;
            case 5: data.heartbeats++; c.send(new Out(5, seq).packet()); break;
            case 11:
                in.fixed(36, ASCII);
                if (c.key != null) data.endSession(c.key);
                c.close();
                break;
            case 13: imSubmit(c, in, seq); break;
            case 16: case 24: case 65: ack(c, in.l(), in.b()); break;
            case 25: homework(c, in, seq); break;
            case 27: familyNotice(c, in, seq); break;
            case 29: {
                String key = in.fixed(36, ASCII), token = in.fixed(64, ASCII);
                boolean ok = authed(c, key);
                if (ok) data.teacher(c.user).pushToken = token;
                c.send(new Out(30, seq).b(ok ? 0 : 1).packet());
                break;
            }
            case 36: {
                boolean ok = authed(c, in.fixed(36, ASCII));
                if (ok) data.terminalReadied.add(c.user);
                c.send(new Out(37, seq).b(ok ? 0 : 1).packet());
                break;
            }
            case 62: teacherNotice(c, in, seq); break;
            case 67: {
                long id = in.l();
                synchronized (data) {
                    SchoolData.Msg m = data.message(id);
                    SchoolData.Rcpt r = m == null ? null : m.rcpt(1, c.user);
                    if (r != null) r.read = true;
                }
                break;
            }
            default: System.out.println("[server] unknown command " + cmd);
        }
    }

    private boolean authed(Conn c, String key) {
        SchoolData.Teacher t = data.bySession(key);
        return t != null && t.teacherID == c.user;
    }

    private void login(Conn c, In in, int seq) {
        String name = in.fixed(64, UTF8), pwd = in.fixed(64, UTF8);
        SchoolData.Teacher t = data.teacherByMobile(name);
        String err = t == null ? "账号不存在" : !data.checkPassword(t, pwd) ? "密码错误" : null;
        if (err != null) {
            c.send(new Out(2, seq).b(1).fixed("", ASCII, 36).i(0).lp(err, UTF8).packet());
            return;
        }
        // a new login ends the user's other sessions ("顶号")
        data.endSessions(t.teacherID);
        Conn old;
        synchronized (online) { old = online.get(t.teacherID); }
        if (old != null && old != c) { old.send(new Out(12, 1).b(0).packet()); old.close(); }
        String key = data.newSession(t.teacherID);
        c.send(new Out(2, seq).b(0).fixed(key, ASCII, 36).i(t.teacherID).lp("", UTF8).packet());
        authenticated(c, t.teacherID, key);
    }

    private void connect(Conn c, In in, int seq) {
        String key = in.fixed(36, ASCII);
        SchoolData.Teacher t = data.bySession(key);
        c.send(new Out(4, seq).b(t == null ? 1 : 0).fixed(t == null ? "" : key, ASCII, 36).packet());
        if (t != null) authenticated(c, t.teacherID, key);
    }

    private void authenticated(Conn c, int teacherID, String key) {
        c.user = teacherID;
        c.key = key;
        synchronized (online) { online.put(teacherID, c); }
        for (SchoolData.Msg m : data.pendingFor(teacherID)) push(c, m);
    }

    // ---------------- pushes ----------------
    /** Sends the message to every recipient teacher who is online and has not acked it. */
    void deliver(SchoolData.Msg m) {
        List<Integer> to = new ArrayList<Integer>();
        synchronized (data) {
            for (SchoolData.Rcpt r : m.rcpts) if (r.type == 1 && !r.delivered) to.add(r.id);
        }
        for (int id : to) {
            Conn c;
            synchronized (online) { c = online.get(id); }
            if (c != null) push(c, m);
        }
    }

    private void push(Conn c, SchoolData.Msg m) {
        if ("im".equals(m.kind)) {
            c.send(new Out(15, 1).l(m.msgID).b(m.fromType).i(m.fromID).i(c.user).b(m.sendType).b(1)
                    .lp(m.text, UTF8).lp(m.imageID, UTF8).lp(m.image).fixed(m.date, ASCII, 17)
                    .fixed(m.reserve, ASCII, 8).packet());
        } else if ("homework".equals(m.kind)) {
            // HomeWork (0x17): the class key as the section ID, the student's name in senderName
            c.send(new Out(0x17, 1).l(m.msgID).b(1).i(m.fromID).fixed(data.school.schoolName, UTF8, 40)
                    .i(m.classID).i(m.courseID).fixed(m.senderName, UTF8, 40).lp(m.text, UTF8)
                    .fixed(m.date, ASCII, 17).fixed(m.reserve, ASCII, 8).packet());
        } else {
            // school notice, or a notice from a colleague or a parent: Notice_TeacherRecvFromSchool
            boolean images = m.imageIDs != null && m.imageIDs.length() > 0;
            c.send(new Out(0x40, 1).l(m.msgID).b(1).fixed(m.senderName, UTF8, 40).lp(m.text, UTF8)
                    .fixed(m.date, ASCII, 17).fixed(images ? "10000000" : "", ASCII, 8).lp(m.imageIDs, UTF8)
                    .fixed(m.reserve, ASCII, 8).lp(m.extension, UTF8).packet());
        }
    }

    private void ack(final Conn c, final long msgID, int result) {
        final SchoolData.Msg m;
        synchronized (data) {
            m = data.message(msgID);
            SchoolData.Rcpt r = m == null ? null : m.rcpt(1, c.user);
            if (r == null) return;
            if (result == 0) { r.delivered = true; return; }
        }
        // not stored yet (e.g. the app first fetches the unknown sender): deliver again shortly
        String k = msgID + "/" + c.user;
        synchronized (retries) {
            int n = retries.containsKey(k) ? retries.get(k) : 0;
            if (n >= 5) return;
            retries.put(k, n + 1);
        }
        timer.schedule(new Runnable() {
            public void run() {
                Conn now;
                synchronized (online) { now = online.get(c.user); }
                if (now != null) push(now, m);
            }
        }, 500, TimeUnit.MILLISECONDS);
    }

    /** Unsolicited Exit_Resp to the user's connection and the end of the user's sessions. */
    boolean forceLogout(int teacherID) {
        data.endSessions(teacherID);
        Conn c;
        synchronized (online) { c = online.remove(teacherID); }
        if (c == null) return false;
        c.send(new Out(12, 1).b(0).packet());
        c.close();
        return true;
    }

    /** Closes the user's connection; the session stays, so the app reconnects and resumes. */
    boolean drop(int teacherID) {
        Conn c;
        synchronized (online) { c = online.get(teacherID); }
        if (c == null) return false;
        c.close();
        return true;
    }

    /** Command 66 (subscriptions changed) to the online users among these. */
    void subscriptionsChanged(List<Integer> users) {
        for (int id : users) {
            Conn c;
            synchronized (online) { c = online.get(id); }
            if (c != null) c.send(new Out(66, 1).packet());
        }
    }

    // ---------------- sends from the app ----------------
    private static String date(String wire) {
        return wire.isEmpty() ? SchoolData.now(SchoolData.WIRE_DATE) : wire;
    }

    /** The images block after the date: exactly 8 bytes left = reserve only; else flag, images, reserve. */
    private static String[] imagesAndReserve(In in, Charset cs) {
        if (in.left() <= 8) return new String[]{"", in.fixed(8, ASCII)};
        in.raw(8);
        String images = in.lp(cs);
        return new String[]{images, in.fixed(8, ASCII)};
    }

    private void imSubmit(Conn c, In in, int seq) {
        String key = in.fixed(36, ASCII);
        in.b();
        int from = in.i(), to = in.i();
        Charset cs = charset(in.b());
        String text = in.lp(cs), date = date(in.fixed(17, ASCII)), reserve = in.fixed(8, ASCII);
        SchoolData.Teacher t = data.bySession(key);
        int toType = data.teacher(to) != null ? 1 : data.parent(to) != null ? 0 : -1;
        if (t == null || t.teacherID != from || toType < 0) {
            c.send(new Out(14, seq).b(1).l(0).packet());
            return;
        }
        SchoolData.Msg m = new SchoolData.Msg();
        m.kind = "im"; m.fromType = 1; m.fromID = from; m.senderName = t.teacherName;
        m.text = text; m.date = date; m.reserve = reserve;
        m.rcpts.add(new SchoolData.Rcpt(toType, to));
        data.addMessage(m);
        c.send(new Out(14, seq).b(0).l(m.msgID).packet());
        deliver(m);
    }

    private void familyNotice(Conn c, In in, int seq) {
        String key = in.fixed(36, ASCII);
        Charset cs = charset(in.b());
        int from = in.i();
        String name = in.fixed(40, cs), range = new String(in.raw(in.i()), ASCII).trim(), text = in.lp(cs);
        String date = date(in.fixed(17, ASCII));
        String[] ir = imagesAndReserve(in, cs);
        int status;
        SchoolData.Msg m = new SchoolData.Msg();
        synchronized (data) {
            SchoolData.Teacher t = data.bySession(key);
            List<String> classes = new ArrayList<String>();
            if (t == null || t.teacherID != from || range.isEmpty()) status = 1;
            else if ("all_school".equals(range)) {
                status = t.admin ? 0 : 3;
                for (SchoolData.Clazz k : data.school.classes) classes.add(SchoolData.code(k));
            } else {
                status = 0;
                for (String code : range.split(",")) {
                    if (data.clazz(code.trim()) == null || !(t.admin || t.classes.contains(code.trim()))) status = 1;
                    classes.add(code.trim());
                }
            }
            if (status == 0 && "999".equals(ir[1])) status = WebServer.importantCheck(data, t, 2, range, true);
            if (status == 0) {
                m.kind = "familyNotice"; m.fromType = 1; m.fromID = from; m.senderName = name; m.text = text;
                m.date = date; m.imageIDs = ir[0]; m.reserve = ir[1]; m.range = range;
                Set<Integer> parents = new LinkedHashSet<Integer>();
                for (Object[] pc : data.families(classes)) parents.add(((SchoolData.Parent) pc[0]).userID);
                for (int id : parents) m.rcpts.add(new SchoolData.Rcpt(0, id));
                data.addMessage(m);
            }
        }
        c.send(new Out(0x1C, seq).b(status).l(m.msgID).packet());
    }

    private void teacherNotice(Conn c, In in, int seq) {
        String key = in.fixed(36, ASCII);
        Charset cs = charset(in.b());
        int from = in.i();
        String name = in.fixed(40, cs);
        int mode = in.b();
        String targets = new String(in.raw(in.i()), ASCII).trim(), text = in.lp(cs);
        String date = date(in.fixed(17, ASCII));
        String[] ir = imagesAndReserve(in, cs);
        int status = 0;
        SchoolData.Msg m = new SchoolData.Msg();
        synchronized (data) {
            SchoolData.Teacher t = data.bySession(key);
            Set<Integer> to = new LinkedHashSet<Integer>();
            if (t == null || t.teacherID != from) status = 1;
            else if (mode == 0) {
                for (SchoolData.Teacher x : data.school.teachers) to.add(x.teacherID);
            } else {
                for (String s : targets.split("[,_|]")) {
                    if (s.trim().isEmpty()) continue;
                    int id = Integer.parseInt(s.trim());
                    SchoolData.Group g = mode == 1 ? data.group(data.school.departments, id)
                            : mode == 2 ? data.group(data.school.groups, id) : null;
                    if (mode == 3 && data.teacher(id) != null) to.add(id);
                    else if (g != null && (mode == 1 || g.owner == from)) to.addAll(g.members);
                    else status = 1;
                }
            }
            to.remove(from);
            if (status == 0 && to.isEmpty()) status = 1;
            if (status == 0 && "999".equals(ir[1])) status = WebServer.importantCheck(data, t, 1, targets, true);
            if (status == 0) {
                m.kind = "teacherNotice"; m.fromType = 1; m.fromID = from; m.senderName = name; m.text = text;
                m.date = date; m.imageIDs = ir[0]; m.reserve = ir[1]; m.mode = mode; m.range = targets;
                for (int id : to) m.rcpts.add(new SchoolData.Rcpt(1, id));
                data.addMessage(m);
            }
        }
        c.send(new Out(0x3F, seq).b(status).l(m.msgID).packet());
        if (status == 0) deliver(m);
    }

    private void homework(Conn c, In in, int seq) {
        String key = in.fixed(36, ASCII);
        Charset cs = charset(in.b());
        int from = in.i(), classID = in.i(), courseID = in.i();
        String text = in.lp(cs), date = date(in.fixed(17, ASCII));
        String[] ir = imagesAndReserve(in, cs);
        int status = 0;
        SchoolData.Msg m = new SchoolData.Msg();
        synchronized (data) {
            SchoolData.Teacher t = data.bySession(key);
            String code = String.valueOf(classID);
            boolean course = false;
            for (SchoolData.Course k : data.school.courses) course |= k.courseID == courseID;
            if (t == null || t.teacherID != from || data.clazz(code) == null || !(t.admin || t.classes.contains(code)) || !course)
                status = 1;
            else {
                m.kind = "homework"; m.fromType = 1; m.fromID = from; m.senderName = t.teacherName; m.text = text;
                m.date = date; m.imageIDs = ir[0]; m.reserve = ir[1]; m.classID = classID; m.courseID = courseID;
                m.range = code;
                Set<Integer> parents = new LinkedHashSet<Integer>();
                List<String> one = new ArrayList<String>();
                one.add(code);
                for (Object[] pc : data.families(one)) parents.add(((SchoolData.Parent) pc[0]).userID);
                for (int id : parents) m.rcpts.add(new SchoolData.Rcpt(0, id));
                data.addMessage(m);
            }
        }
        c.send(new Out(0x1A, seq).b(status).packet());
    }
}
