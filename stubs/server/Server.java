/*
 * Replacement server (stand-in for the school's servers, which can't be had): one program serving the
 * IM socket protocol on one TCP port and the web API on one HTTP port, from stubs/server/school.json.
 * Admin route (HTTP, GET or form POST) for input that in the real system comes from other people:
 *   /admin?do=notice&to=<teacherID>&text=..[&from=<teacher or parent id> | &sender=<name>][&images=a|b][&important=1]
 *          [&msgID=<n>: posting the same msgID again delivers that message again][&type=&typeName=&iconUrl=&toUrl= (custom notice)]
 *   /admin?do=im&from=<parent or teacher id>&to=<teacherID>&text=..[&image=<picture id>]
 *   /admin?do=homework&to=<teacherID>&from=<teacherID>&course=<courseID>&class=<class key>&stud=<student>&text=..
 *   /admin?do=logout&user=<teacherID>   forced logout (unsolicited Exit_Resp, sessions ended)
 *   /admin?do=drop&user=<teacherID>     closes the connection only (the session stays)
 *   /admin?do=package&sid=<subscriptionID>&title=..&summary=..  new package for the followers, command 66 to the online ones
 *   /admin?do=code&mobile=..   the last verify code made for that mobile (the SMS)
 *   /admin?do=read&msgID=..&user=..   a recipient (e.g. a parent) read a sent item
 *   /admin?do=messages         every message with its recipients and acks (JSON)
 */
package server;

import java.io.IOException;

public class Server {
    private final SchoolData data;
    private ImServer im;
    private final WebServer web;

    private Server(int imPort, int webPort) throws IOException {
        data = SchoolData.load();
        im = new ImServer(data, imPort);
        web = new WebServer(data, im, webPort);
    }

    /** Starts both sides on 127.0.0.1 (0 = a free port), fresh from school.json. */
    public static Server start(int imPort, int webPort) {
        try {
            return new Server(imPort, webPort);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getImPort() { return im.getPort(); }

    public int getWebPort() { return web.getPort(); }

    /** The server's state (data file plus everything changed since the start), for tests. */
    public SchoolData getData() { return data; }

    public void stop() {
        web.stop();
        im.stop();
    }

    /** Closes the IM port (the school's server unreachable) or, with true, opens it again on the same port with the same data. */
    public void setImReachable(boolean reachable) throws IOException {
        if (reachable) {
            im = web.im = new ImServer(data, im.getPort());
        } else {
            im.stop();
        }
    }

    /** Whether the teacher's app is connected and logged in, for tests. */
    public boolean isOnline(int teacherID) { return im.isOnline(teacherID); }

    public static void main(String[] args) {
        Server s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000, args.length > 1 ? Integer.parseInt(args[1]) : 9080);
        System.out.println("IM on 127.0.0.1:" + s.getImPort() + ", web on http://127.0.0.1:" + s.getWebPort());
    }
}
