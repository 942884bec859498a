package com.branolor.woxiao_teacher.net;

import com.branolor.woxiao_teacher.protocol.PacketHead;
import com.branolor.woxiao_teacher.util.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * TCP client of the IM server. run() (on the thread MyServerHandler starts) connects, then reads
 * whole packets (12-byte head whose first int is the length of the packet, head included) and
 * hands each one, head included, to the listener. send() queues the bytes and writes them on a
 * worker thread, so it may be called from the UI thread. The system property woxiao.im
 * ("host:port"), when set, replaces the address given to the constructor.
 */
public class SocketClient implements Runnable {

    private static final String TAG = "SocketClient";

    public interface SocketClientListener {
        void onSocketClientException(String errorMessage);

        void onSocketClientConnected();

        void onSocketClientDisconnect();

        void onSocketClientMessageRecv(byte[] inBytes_array);
    }

    public Socket socket;
    public boolean isOnLine = false;
    public boolean isAuth = false;
    public boolean isReConn = false;

    private String host;
    private int port;
    private SocketClientListener listener;

    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SocketClient-send");
            thread.setDaemon(true);
            return thread;
        }
    });

    public SocketClient(String host, int port, SocketClientListener listener) {
        this.host = host;
        this.port = port;
        this.listener = listener;
        String im = System.getProperty("woxiao.im");
        if (im != null && im.trim().length() > 0) {
            int colon = im.trim().lastIndexOf(':');
            this.host = im.trim().substring(0, colon);
            this.port = Integer.parseInt(im.trim().substring(colon + 1));
        }
    }

    @Override
    public void run() {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), 15000);
        } catch (IOException e) {
            LogUtil.e(TAG, "connect " + host + ":" + port + " failed: " + e.getMessage());
            try {
                s.close();
            } catch (IOException ignored) {
            }
            socket = null;
            listener.onSocketClientException("" + e.getMessage());
            listener.onSocketClientDisconnect();
            return;
        }
        socket = s;
        isOnLine = true;
        listener.onSocketClientConnected();

        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] headBytes = new byte[PacketHead.BaseLength];
            while (true) {
                in.readFully(headBytes);
                int packetLength = new PacketHead(headBytes).getPacketLength();
                if (packetLength < PacketHead.BaseLength) {
                    throw new IOException("bad packet length " + packetLength);
                }
                byte[] packet = new byte[packetLength];
                System.arraycopy(headBytes, 0, packet, 0, headBytes.length);
                in.readFully(packet, headBytes.length, packetLength - headBytes.length);
                try {
                    listener.onSocketClientMessageRecv(packet);
                } catch (RuntimeException e) {
                    LogUtil.e(TAG, "packet handling failed: " + e);
                }
            }
        } catch (IOException e) {
            LogUtil.i(TAG, "connection ended: " + e.getMessage());
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        isOnLine = false;
        isAuth = false;
        listener.onSocketClientDisconnect();
    }

    /** Queues a whole packet; it is written on the send thread if the socket is connected. */
    public void send(final byte[] packet) {
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                if (s == null || !isOnLine) {
                    LogUtil.e(TAG, "send dropped: not connected");
                    return;
                }
                try {
                    OutputStream out = s.getOutputStream();
                    out.write(packet);
                    out.flush();
                } catch (IOException e) {
                    LogUtil.e(TAG, "send failed: " + e.getMessage());
                    closeQuietly(s);
                }
            }
        });
    }

    /**
     * Closes the current socket; the read loop ends and reports the disconnect. With no socket
     * (the reconnects gave up), the disconnect is reported here.
     */
    public void socketClose() {
        Socket s = socket;
        if (s != null) {
            closeQuietly(s);
        } else {
            listener.onSocketClientDisconnect();
        }
    }

    /** Closes the connection for good, after the packets already queued have been written. */
    public void Close() {
        sendExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Socket s = socket;
                isOnLine = false;
                isAuth = false;
                if (s != null) {
                    closeQuietly(s);
                }
            }
        });
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
