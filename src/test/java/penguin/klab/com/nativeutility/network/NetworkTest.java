/*
 * Tests UnityBridge's postJson, cancel, download and getCurrentFileSize against a local HttpServer
 * with one path per case. The listener puts each postJson result into the results queue as a
 * seven-element array, and tests poll it. The server's handlers use two one-shot latches. reached
 * tells the test that a request arrived, and release holds /slow and ranged /file replies until
 * the test lets them go. tearDown counts release down so any held handler finishes before the
 * server stops.
 */
package penguin.klab.com.nativeutility.network;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.*;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private static final byte[] DATA = "0123456789abcdefghij".getBytes();
    private final BlockingQueue<Object[]> results = new LinkedBlockingQueue<>();
    private final CountDownLatch reached = new CountDownLatch(1), release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    private final NetworkListener listener = new NetworkListener() {
        public void notifySendDelegate(String key) { }
        public void notifyReceiveDelegate(String key) { }
        public void postJsonCallback(String key, int code, String headers, PostJson.ResultData data,
                boolean timeout, boolean network, String error) {
            // The array holds key, status code, headers, body as text, timeout flag, network flag
            // and error, in that order.
            results.add(new Object[] {key, code, headers, new String(data.result), timeout, network, error});
        }
    };

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/post", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            // Echoing the received Content-Type and X-Game lets a test check that postJson sends
            // JSON and copies in the entries of its headers argument.
            ex.getResponseHeaders().add("Echo", ex.getRequestHeaders().getFirst("Content-Type")
                    + "," + ex.getRequestHeaders().getFirst("X-Game"));
            reply(ex, 201, body);
        });
        server.createContext("/slow", ex -> {
            reached.countDown();
            await(release);
            reply(ex, 200, DATA);
        });
        server.createContext("/file", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            if (range == null) {
                reply(ex, 200, DATA);
                return;
            }
            reached.countDown();
            await(release);
            // Range "bytes=8-" loses its non-digits and becomes 8, so the reply is a 206 with
            // bytes 8 to 19.
            reply(ex, 206, Arrays.copyOfRange(DATA, Integer.parseInt(range.replaceAll("\\D", "")), DATA.length));
        });
        server.createContext("/missing", ex -> reply(ex, 404, DATA));
        server.createContext("/whole", ex -> reply(ex, 200, DATA));
        // A cached pool gives each exchange its own thread, so a handler blocked on release
        // doesn't hold up other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static void await(CountDownLatch latch) {
        try {
            // The wait lasts at most 5 s and ignores interruption, so a held handler always
            // replies in the end.
            latch.await(5, SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    private void post(String key, String url, int timeout) {
        // Each post sends the header JSON {"X-Game":"g"} and the body {"a":1}. Only the key, URL
        // and last argument differ between calls.
        UnityBridge.postJson(listener, key, url, "{\"X-Game\":\"g\"}", "{\"a\":1}".getBytes(), "", 0, timeout);
    }

    private void assertResult(Object... expected) throws InterruptedException {
        // If no result comes within 10 s, poll returns null and Arrays.asList throws, which fails
        // the test.
        assertEquals(Arrays.asList(expected), Arrays.asList(results.poll(10, SECONDS)));
    }

    @Test
    public void postJsonSendsBodyAndHeadersAndAnswersListener() throws Exception {
        post("k", base + "/post", 5);
        Object[] r = results.poll(10, SECONDS);
        assertEquals("application/json,g", new JSONObject((String) r[2]).getString("Echo"));
        // The headers are compared only through Echo and then blanked, since the server adds other
        // headers too. On success the error field holds the status code as text.
        r[2] = "";
        assertEquals(Arrays.asList("k", 201, "", "{\"a\":1}", false, false, "201"), Arrays.asList(r));
    }

    @Test
    public void postJsonFailuresGiveTheirCodes() throws Exception {
        // Binding and then closing a socket gives a port with nothing listening, so the connection
        // is refused. That failure has the network flag set and error "1009".
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        post("closed", "http://127.0.0.1:" + closed.getLocalPort() + "/", 5);
        assertResult("closed", 0, "", "", false, true, "1009");

        post("cancel", base + "/slow", 5);
        // Waiting until the server holds the request makes the cancel hit a request that is in
        // flight. That case gives error "1002".
        assertTrue(reached.await(5, SECONDS));
        UnityBridge.cancel("cancel");
        assertResult("cancel", 0, "", "", false, true, "1002");

        // /slow holds its reply until release or 5 s, so a timeout of 1 ends first with the
        // timeout flag set and error "1001".
        post("timeout", base + "/slow", 1);
        assertResult("timeout", 0, "", "", true, false, "1001");
    }

    @Test
    public void downloadWritesResumesWithRangeAndKeepsFileOnError() throws Exception {
        // The folder "sub" doesn't exist in the fresh temp directory, so download must create it.
        File file = new File(Files.createTempDirectory("dl").toFile(), "sub/a.bin");
        String path = file.getPath();
        // No file exists yet, so no Range is sent and /file answers 200 with all 20 bytes. The
        // return value is the file's resulting length.
        assertEquals(20, UnityBridge.download(listener, "d", base + "/file", "{}", path, "", 0, 20, 5000, 5000));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));

        // The 8-byte partial file makes download ask for bytes from 8 on. The handler then waits
        // on release, so the test can look at progress mid-transfer.
        Files.write(file.toPath(), Arrays.copyOf(DATA, 8));
        FutureTask<Long> task = new FutureTask<>(() ->
                UnityBridge.download(listener, "d", base + "/file", "{}", path, "", 0, 20, 5000, 5000));
        new Thread(task).start();
        assertTrue(reached.await(5, SECONDS));
        // While the transfer is held, getCurrentFileSize reports the 8 bytes already on disk.
        // After completion it reports 0.
        assertEquals(8, UnityBridge.getCurrentFileSize("d"));
        release.countDown();
        assertEquals(20L, (long) task.get(10, SECONDS));
        assertEquals(0, UnityBridge.getCurrentFileSize("d"));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));

        Files.write(file.toPath(), Arrays.copyOf(DATA, 8));
        // /whole ignores Range and answers 200 with the full body. The file ends at 20 bytes, not
        // 28, so a 200 reply rewrites rather than appends.
        assertEquals(20, UnityBridge.download(listener, "d", base + "/whole", "{}", path, "", 0, 20, 5000, 5000));
        assertArrayEquals(DATA, Files.readAllBytes(file.toPath()));

        Files.write(file.toPath(), Arrays.copyOf(DATA, 8));
        // A 404 leaves the partial file as it was, and download returns its 8 bytes.
        assertEquals(8, UnityBridge.download(listener, "d", base + "/missing", "{}", path, "", 0, 20, 5000, 5000));
        assertArrayEquals(Arrays.copyOf(DATA, 8), Files.readAllBytes(file.toPath()));
    }
}
