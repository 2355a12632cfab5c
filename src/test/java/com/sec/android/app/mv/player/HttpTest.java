/*
 * Stores a patterned file in a temporary folder, scans it into the media provider and registers
 * its content URI with a running MVHTTPServer. The URL that comes back is rewritten to loopback
 * and cut down to scheme, host and port. Each test then sends HttpURLConnection requests and
 * checks the status, headers and body. The server is stopped after every test.
 */
package com.sec.android.app.mv.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.net.Uri;

import com.sec.android.app.mv.player.multivision.MVHTTPServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/** The server phone's content HTTP server: a registered video is served whole or by range. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MVHTTPServer server;
    private byte[] data;
    private String base;

    @Before
    public void registerVideo() throws Exception {
        File folder = tmp.newFolder("Movies");
        data = new byte[700 * 1024]; // more than one 300 KiB chunk
        for (int i = 0; i < data.length; i++) {
            // The bytes change with position, so a range read at the wrong offset fails the array
            // compare: i = 256 gives 7936 + 1, which is byte 1.
            data[i] = (byte) (i * 31 + i / 256);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, "a.mp4"))) {
            out.write(data);
        }
        Host.media(folder);
        server = new MVHTTPServer(Host.app());
        server.startServer();
        String url = server.registerContent(Uri.parse("content://media/external/video/media/1"));
        assertNotNull(url);
        // The returned URL has the placeholder host ipaddr; loopback lets the test reach the
        // server on this machine.
        base = url.replace("http://ipaddr:", "http://127.0.0.1:");
        base = base.substring(0, base.indexOf("/external"));
    }

    @After
    public void stop() {
        // Stopping the server after every test lets the next test's setup start a fresh one.
        server.stopServer();
    }

    private HttpURLConnection open(String path, String method, String range) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (range != null) {
            c.setRequestProperty("Range", range);
        }
        return c;
    }

    private static byte[] body(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(out);
        }
        return out.toByteArray();
    }

    @Test
    public void getReturnsTheFileAndARangeItsPart() throws Exception {
        HttpURLConnection whole = open("/external/video/media/1", "GET", null);
        assertEquals(200, whole.getResponseCode());
        assertEquals("video/mp4", whole.getContentType());
        assertArrayEquals(data, body(whole));

        HttpURLConnection part = open("/external/video/media/1", "GET", "bytes=400000-400099");
        assertEquals(206, part.getResponseCode());
        // Both ends of a byte range are inclusive: 400000 to 400099 is 100 bytes, which is why
        // copyOfRange ends at 400100.
        assertEquals("bytes 400000-400099/" + data.length, part.getHeaderField("Content-Range"));
        assertArrayEquals(Arrays.copyOfRange(data, 400000, 400100), body(part));

        // A suffix range with no start asks for the last 10 bytes of the file.
        HttpURLConnection tail = open("/external/video/media/1", "GET", "bytes=-10");
        assertEquals(206, tail.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(data, data.length - 10, data.length), body(tail));

        // A start equal to the length (716800) is past the last byte, and the server answers 200
        // with the whole file.
        HttpURLConnection beyond = open("/external/video/media/1", "GET", "bytes=" + data.length + "-");
        assertEquals(200, beyond.getResponseCode());
        assertEquals(data.length, body(beyond).length);
    }

    @Test
    public void unknownPathIs404HeadHasNoBodyOtherMethodIs400() throws Exception {
        assertEquals(404, open("/external/video/media/2", "GET", null).getResponseCode());
        // A query string makes the path differ from the registered one.
        assertEquals(404, open("/external/video/media/1?x=1", "GET", null).getResponseCode());

        HttpURLConnection head = open("/external/video/media/1", "HEAD", null);
        assertEquals(200, head.getResponseCode());
        // HEAD reports the full length in its header without sending a body.
        assertEquals(data.length, head.getContentLengthLong());

        assertEquals(400, open("/external/video/media/1", "DELETE", null).getResponseCode());

        // Once unregistered, the same path that served 200 above is unknown.
        server.unregisterContent(Uri.parse("content://media/external/video/media/1"));
        assertEquals(404, open("/external/video/media/1", "GET", null).getResponseCode());
    }
}
