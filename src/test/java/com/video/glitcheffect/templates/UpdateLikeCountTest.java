/*
 * Checks UpdateLikeCount against a real HTTP server on the loopback address, with
 * AppConst.URL_SEVER pointed at it and every request logged as method, path and body. Tasks go to
 * a paused executor, so each like call runs its task fully before the next starts. The tests check
 * which script each count selects, that the link is form-encoded, and that a reply that is not
 * JSON or a stopped server still ends the task with a null result.
 */
package com.video.glitcheffect.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.video.glitcheffect.AppConst;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateLikeCountTest {
    /**
     * The space in the link checks the form encoding: it is sent as '+'.
     */
    private static final String LINK = "http://templates/glitch 1.mp4";

    private final PausedExecutorService executor = new PausedExecutorService();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;
    /**
     * Each test may change the reply before calling like; the handler reads it per request.
     */
    private String reply = "{\"success\":1}";

    @Before
    public void startServer() throws IOException {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Port 0 lets the system choose a free port, read back just below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The logged form is "METHOD path body", which the expected strings below rebuild.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Must be set before any task is made so the request reaches this server.
        AppConst.URL_SEVER = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
        ShadowPausedAsyncTask.reset();
        executor.shutdown();
    }

    private void like(int i) throws Exception {
        like(new UpdateLikeCount(LINK, i));
    }

    private void like(UpdateLikeCount made) throws Exception {
        // execute only queues the task; runAll runs its background work and idling delivers the
        // result on the main thread.
        AsyncTask<String, String, String> task = made.execute();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
        // A null result is expected in every case these tests reach, success or failure.
        assertNull(task.get());
    }

    @Test
    public void oneAddsALikeAnyOtherNumberTakesOneAway() throws Exception {
        like(1);
        like(0);
        // A quick like then unlike: both tasks are made before the first one runs.
        UpdateLikeCount add = new UpdateLikeCount(LINK, 1);
        UpdateLikeCount sub = new UpdateLikeCount(LINK, 0);
        like(add);
        like(sub);
        String form = " link=http%3A%2F%2Ftemplates%2Fglitch+1.mp4";
        String added = "POST /public_html/android_ads/update_like_add_glitch.php" + form;
        String taken = "POST /public_html/android_ads/update_like_sub_glitch.php" + form;
        // One request per task, in call order: 1 adds, 0 takes a like away.
        assertEquals(List.of(added, taken, added, taken), requests);
    }

    @Test
    public void aReplyThatIsNoJsonOrNoServerEndsTheTaskQuietly() throws Exception {
        // A non-JSON reply is still one request, and the task finishes without throwing.
        reply = "<html>down for maintenance</html>";
        like(1);
        assertEquals(1, requests.size());
        // With the server stopped the connection fails, yet the task still finishes with null.
        server.stop(0);
        like(1);
    }
}
