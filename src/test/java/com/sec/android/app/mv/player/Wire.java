package com.sec.android.app.mv.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One end of a share connection over TCP 7070: "id%type%args%" Strings on object streams. As a client phone (its
 * display given) it answers as MVPlayerClient does; as the server's end (display null) it only collects.
 */
class Wire implements AutoCloseable {
    final Socket socket;
    final ObjectOutputStream out;
    /** What came and is not awaited yet (master clock ticks left out); "closed" once the other end hangs up. */
    final LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
    final List<String> all = new CopyOnWriteArrayList<>();
    volatile boolean answer = true;
    volatile int id = -1;
    volatile int keepAlives = 0;

    /** display: "width%height%xdpi%ydpi%mv%name%", sent with our id once the server gives it. */
    Wire(Socket s, String display) throws IOException {
        socket = s;
        out = new ObjectOutputStream(s.getOutputStream());
        out.flush();
        ObjectInputStream in = new ObjectInputStream(s.getInputStream());
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Object o = in.readObject();
                    if (!(o instanceof String)) {
                        continue; // the device list that follows a 21
                    }
                    String[] u = ((String) o).split("%");
                    int type = Integer.parseInt(u[1]);
                    if (display != null && type == 10) { // our id from the server; answer with our display
                        id = Integer.parseInt(u[2]);
                        send(id + "%22%" + display);
                    } else if (display != null && answer && (type <= 4 || type == 31)) {
                        send(id + "%14%" + type + "%");
                    }
                    keepAlives += type == 31 ? 1 : 0;
                    if (type != 8) { // the master clock comes every second
                        all.add((String) o);
                        got.add((String) o);
                    }
                }
            } catch (Exception e) {
                got.add("closed");
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** A phone of 720 x 1280 px at 320 dpi that does not offer multi-vision. */
    static Wire client(String name) throws Exception {
        return retry(() -> new Wire(new Socket("127.0.0.1", 7070), "720%1280%320%320%0%" + name + "%"));
    }

    /** A phone that offers multi-vision, of width x height px at dpi. */
    static Wire client(String name, int width, int height, int dpi) throws Exception {
        String display = width + "%" + height + "%" + dpi + "%" + dpi + "%1%" + name + "%";
        return retry(() -> new Wire(new Socket("127.0.0.1", 7070), display));
    }

    /** Port 7070 is fixed in the app: binding or connecting waits while another run here holds it. */
    static <T> T retry(Callable<T> attempt) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return attempt.call();
            } catch (IOException e) {
                if (i > 600) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    synchronized void send(String m) throws IOException {
        out.writeObject(m);
        out.flush();
    }

    /** The next message of the type (others skipped), or "closed"; the main looper runs meanwhile if ours. */
    String await(int type) throws Exception {
        for (int i = 0; i < 100; i++) {
            String m = got.poll(50, TimeUnit.MILLISECONDS);
            if (Looper.getMainLooper().isCurrentThread()) {
                shadowOf(Looper.getMainLooper()).idle(); // what the other end posted before sending it
            }
            if (m != null && (m.equals("closed") || m.split("%")[1].equals(String.valueOf(type)))) {
                return m;
            }
        }
        throw new AssertionError("no message of type " + type + " in " + all);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
