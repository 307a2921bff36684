/*
 * Runs DownloadManager end to end under Robolectric against a local HttpServer whose handler
 * serves seeded random files with Range support, HLS playlists, redirects and error answers. Each
 * test calls startService to create a DownloadService and route bindService through
 * ProcessBoundary, then adds requests through the manager and polls with await, which also
 * delivers started-service intents and idles the main looper. Status callbacks land in last and
 * progress and are read by file name through bean and status, while database rows are read
 * straight from the service through row. setUp waits for the app's own configuration before
 * installing the test's, and tearDown pauses the tasks each started service lists so no update
 * loop outlives its test.
 */
package com.mobile.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.download.DownloadCallbackStub;
import app.download.DownloadThreadManager;
import app.download.RemoteDownloadCaller;
import core.AppContextHolder;

/**
 * Drives DownloadManager as the app does against an HTTP server on 127.0.0.1. DownloadService is
 * created and bound as Android would: the bind and start intents reach it parcelled, and a fresh
 * process is a fresh DownloadThreadManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    /**
     * Size unit for the fixtures, 524288 bytes: BIG is 3145728 bytes and SLOW 1572864, so both
     * split evenly into the three equal ranges the tests below expect.
     */
    private static final int SLICE = 512 * 1024;
    private static final byte[] BIG = bytes(6 * SLICE, 1);
    private static final byte[] SLOW = bytes(3 * SLICE, 2);
    /**
     * SMALL is 102400 bytes; several tests below rely on its half, 51200.
     */
    private static final byte[] SMALL = bytes(100 * 1024, 3);
    /**
     * HLS segment bodies, 150000 bytes together, the total that m3u8SegmentsBecomeOneFile expects.
     */
    private static final byte[][] SEGMENTS = {bytes(40000, 4), bytes(50000, 5), bytes(60000, 6)};

    /**
     * Range headers received for BIG and SLOW only, so probes and slices of those two files can be
     * asserted without noise from other paths.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    /**
     * Counts hits on /broken.bin whatever the answer, so the test can see that a failed task is
     * not asked again on its own.
     */
    private final AtomicInteger brokenRequests = new AtomicInteger();
    /**
     * While null, /broken.bin answers 500 with no body; setting it makes the path serve those
     * bytes.
     */
    private volatile byte[] broken;
    /**
     * Body of /clip.bin, swapped by the overwrite test for a shorter one between its two
     * downloads.
     */
    private volatile byte[] clip = SMALL;
    /**
     * Latest status bean per task id; a later callback for the same task replaces the earlier one,
     * and bean() searches these by file name.
     */
    private final Map<Integer, DownloadBean> last = new ConcurrentHashMap<>();
    /**
     * Every progress callback in arrival order; tests wait on its first entry to know a download
     * is moving bytes.
     */
    private final List<DownloadBean> progress = new CopyOnWriteArrayList<>();
    private final DownloadCallbackStub recorder = new DownloadCallbackStub() {
        @Override
        public void onDownloadStatusChanged(DownloadBean bean) {
            last.put(bean.taskId, bean);
        }

        @Override
        public void onDownloadProgressChanged(DownloadBean bean) {
            progress.add(bean);
        }
    };

    private Application app;
    private HttpServer server;
    private String base;
    private File dir;
    private DownloadManager manager;
    private DownloadService service;
    private final List<DownloadService> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the app's start configures the downloader off the main thread: once that is done, this
        // test's configuration replaces it
        long end = System.currentTimeMillis() + 30000;
        // The app's configuration is recognised by its thread count of four, which differs from
        // the three set below; the loop fails after 30 seconds.
        while (DownloadManager.appContext != app || DownloadManager.instance == null
                || DownloadManager.instance.config.threadCount != 4) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        AppContextHolder.getInstance().context = app;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Gives the connectivity service an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        dir = new File(app.getFilesDir(), "Download");
        // mkdirs returns false when the folder already exists, so this also asserts that each test
        // starts with no Download folder.
        assertTrue(dir.mkdirs());
        // Registers total, free and available block counts for the folder; the storage test
        // re-registers it with only 10 free blocks.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        DownloadConfig config = new DownloadConfig();
        config.downloadDir = dir.getPath();
        config.threadCount = 3;
        DownloadManager.init(app, config);
        manager = DownloadManager.getInstance();
        // The recorder collects callbacks into last and progress for every test that does not
        // remove it.
        manager.listeners.add(recorder);

        // Port 0 takes a free port, read back below into base; the cached pool lets probes and
        // parallel slices be served at the same time.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // The root context handles every path not claimed by a longer context that a test
        // registers.
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() throws Exception {
        // a test's service process ends with it: here its downloads are paused until its update
        // loop ends, so that no loop goes on holding the engine's locks while the next test runs
        for (DownloadService started : services) {
            // Pauses each task the service lists, then waits for its update loop flag to drop.
            started.binder.pauseTasks(started.dbHelper.queryDownloads(new DownloadQuery(), false).stream()
                    .mapToInt(bean -> bean.taskId).toArray());
            await(() -> !started.updateThreadRunning);
        }
        server.stop(0);
    }

    @Test
    public void fileDownloadsInSlices() throws Exception {
        startService();
        add("/big.bin", "big.mp4");
        await(() -> status("big.mp4") == 200);
        assertArrayEquals(BIG, read("big.mp4"));
        // the probe, then one ranged request per slice
        assertEquals(new HashSet<>(Arrays.asList("bytes=0-19", "bytes=0-1048575", "bytes=1048576-2097151",
                "bytes=2097152-3145727")), new HashSet<>(ranges));
        // a tap on the finished download's notification opens the file
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the task id; the intent saved behind its content PendingIntent
        // must carry action 2.
        Intent tap = shadowOf(shadowOf(nm).getNotification(bean("big.mp4").taskId).contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("action", 0));
    }

    @Test
    public void pausedDownloadResumesWhereItStopped() throws Exception {
        startService();
        add("/slow.bin", "slow.mp4");
        // SLOW is served 8 KiB every 50 ms, so each third of 524288 bytes takes about 3.2 seconds,
        // leaving time to pause after the first progress callback.
        await(() -> !progress.isEmpty());
        int id = progress.get(0).taskId;
        manager.pause(id);
        await(() -> status("slow.mp4") == 193);
        // Only the requests made after the resume are kept for the checks below.
        ranges.clear();
        manager.resume(id);
        await(() -> status("slow.mp4") == 200);
        assertArrayEquals(SLOW, read("slow.mp4"));
        // one request per slice still unfinished at the pause (a slice may finish while pausing)
        assertTrue(ranges.toString(), ranges.size() >= 1 && ranges.size() <= 3);
        for (String range : ranges) {
            // substring(6) drops "bytes="; the three slices start at 0, 524288 and 1048576, so a
            // start that is a multiple of SLICE means a slice began again from its start, e.g.
            // "bytes=524288-" fails while "bytes=600000-1048575" passes.
            assertNotEquals(range, 0, Long.parseLong(range.substring(6, range.indexOf('-'))) % SLICE);
        }
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        startService();
        add("/small.bin", "small.mp4");
        await(() -> status("small.mp4") == 200);
        assertTrue(new File(dir, "small.mp4").exists());
        manager.delete(bean("small.mp4").taskId);
        // marked is set on the status bean once the delete has taken effect; the file and the
        // listed rows are checked after it.
        await(() -> bean("small.mp4").marked);
        assertFalse(new File(dir, "small.mp4").exists());
        // With false the query no longer lists the row, though the true form keeps it until the
        // update loop runs, as the next step shows.
        assertTrue(service.dbHelper.queryDownloads(new DownloadQuery(), false).isEmpty());
        // the next run of the update loop drops the deleted row
        await(() -> {
            // Starts the update loop again whenever it has ended, so a run is sure to happen while
            // waiting.
            if (!service.updateThreadRunning) {
                service.onStartCommand(new Intent(app, DownloadService.class), 0, 0);
            }
            return service.dbHelper.queryDownloads(new DownloadQuery(), true).isEmpty();
        });
    }

    @Test
    public void renameIsStoredWhetherBoundOrNot() throws Exception {
        startService();
        add("/small.bin", "small.mp4");
        await(() -> status("small.mp4") == 200);
        int id = bean("small.mp4").taskId;
        // Renames while the service is bound; the stored file name becomes exactly the given text.
        manager.update(id, "clip", false);
        await(() -> "clip".equals(row(id).fileName));
        // the idle service lets its client go and its process ends; a rename starts a new one
        service.listenerProxy.unbind();
        // A fresh service with a fresh DownloadThreadManager has to take the rename from the
        // database alone.
        startService();
        manager.update(id, "renamed.mp4", true);
        await(() -> "renamed.mp4".equals(row(id).fileName));
        // With the last argument true the local path follows the new name as well.
        assertTrue(row(id).localUri.endsWith("/renamed.mp4"));
    }

    @Test
    public void m3u8SegmentsBecomeOneFile() throws Exception {
        startService();
        add("/hls/list.m3u8", "video.mp4");
        await(() -> status("video.mp4") == 200);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (byte[] segment : SEGMENTS) {
            all.write(segment);
        }
        assertArrayEquals(all.toByteArray(), read("video.mp4"));
        // totalBytes must be the sum of the segments, 40000 + 50000 + 60000 = 150000, not the
        // playlist's length.
        assertEquals(all.size(), bean("video.mp4").totalBytes);
    }

    @Test
    public void serverErrorEndsFailedWithItsCodeUntilARestart() throws Exception {
        startService();
        add("/broken.bin", "broken.mp4");
        // A 500 answer leaves the task at status 400 with error code 6, both on the callback bean
        // and in the row.
        await(() -> status("broken.mp4") == 400);
        assertEquals(6, bean("broken.mp4").errorCode);
        int id = bean("broken.mp4").taskId;
        assertEquals(6, row(id).errorCode);
        // the update loop ends with the failed row as it is: asked once, a probe and a GET
        await(() -> !service.updateThreadRunning);
        // Two requests, the probe and one GET, and no further one while the row stays failed.
        assertEquals(2, brokenRequests.get());
        assertEquals(400, row(id).status);
        // the server answers again: a restart runs it to the end
        broken = SMALL;
        manager.restart(id);
        await(() -> status("broken.mp4") == 200);
        assertArrayEquals(SMALL, read("broken.mp4"));
    }

    @Test
    public void anOverwriteByAShorterFileLeavesOnlyTheNewBytes() throws Exception {
        startService();
        add("/clip.bin", "clip.mp4");
        await(() -> status("clip.mp4") == 200);
        // The first 51200 bytes of BIG, half as long as the 102400-byte file already on disk, so
        // any leftover tail would show in the comparison.
        clip = Arrays.copyOf(BIG, SMALL.length / 2);
        // Drops the old bean so the wait below sees the new download's 200, not the first one's.
        last.clear();
        DownloadRequest again = request("/clip.bin", "clip.mp4");
        again.overwrite = true;
        manager.add(again);
        await(() -> status("clip.mp4") == 200);
        assertArrayEquals(clip, read("clip.mp4"));
    }

    /**
     * A new service process (its own, as the manifest declares) whose binder bindService hands
     * out; across the boundary neither side finds the other's object, so calls and callbacks go
     * through the Proxies and every bean arrives as a parcelled copy.
     */
    private void startService() {
        // A null instance makes the new service build its own engine, as a new process would.
        DownloadThreadManager.instance = null;
        service = Robolectric.buildService(DownloadService.class).create().get();
        services.add(service);
        // bindService for DownloadService now returns the binder wrapped in ProcessBoundary, so
        // the client reaches it only through transactions.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                new ProcessBoundary(service.binder));
    }

    /** What DownloadUtil builds: target path, type, referer and a listener of its own. */
    private void add(String path, String name) {
        manager.add(request(path, name));
    }

    /**
     * Each request gets its own empty callback stub; tests that need another listener replace it.
     */
    private DownloadRequest request(String path, String name) {
        DownloadRequest request = new DownloadRequest(base + path);
        request.destination = new File(dir, name).getPath();
        request.mimeType = "video/mp4";
        request.referer = base + "/page.html";
        request.listener = new DownloadCallbackStub();
        return request;
    }

    /** Lets Android's part run until done: intents reach the service, the main looper runs. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Each pass delivers queued service starts, runs the main looper's pending work, then
        // sleeps 5 ms; the test fails after 30 seconds.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            deliverStartedServices(app, service);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Hands the intents the app started to the service, parcelled as between processes. The
     * service's process sets up a downloader of its own, so the app keeps the one it had.
     */
    public static void deliverStartedServices(Application app, DownloadService service) {
        Intent intent;
        // Drains every start intent recorded since the last call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Parcel parcel = Parcel.obtain();
            // Writing to a parcel and reading back yields a new Intent, so the service does not
            // get the app's own intent object.
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            intent = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
            // Parcelled extras can hold the downloader's own classes, which need this class loader
            // to be read back.
            intent.setExtrasClassLoader(DownloadService.class.getClassLoader());
            // Kept so the app's DownloadManager is put back after the service may have set its
            // own.
            DownloadManager client = DownloadManager.instance;
            // An intent carrying download_config is taken as the bind intent; any other is a start
            // command.
            if (intent.hasExtra("download_config")) {
                service.onBind(intent);
            } else {
                service.onStartCommand(intent, 0, 0);
            }
            DownloadManager.instance = client;
        }
    }

    private int status(String name) {
        return bean(name).status;
    }

    /**
     * Searches by the end of the local path because tests do not know a task id before callbacks
     * arrive; with no match it returns a new empty bean so polling can go on.
     */
    private DownloadBean bean(String name) {
        for (DownloadBean bean : last.values()) {
            if (bean.localUri != null && bean.localUri.endsWith("/" + name)) {
                return bean;
            }
        }
        return new DownloadBean();
    }

    private DownloadBean row(int id) {
        DownloadQuery query = new DownloadQuery();
        query.ids = new int[]{id};
        // The true flag lists rows that the false form leaves out, such as a deleted row before
        // the update loop drops it.
        List<DownloadBean> rows = service.dbHelper.queryDownloads(query, true);
        return rows.isEmpty() ? new DownloadBean() : rows.get(0);
    }

    private byte[] read(String name) throws IOException {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    /**
     * The finally block closes every exchange, so error and redirect answers end at once as well.
     */
    private void handle(HttpExchange exchange) throws IOException {
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/big.bin":
                    serve(exchange, BIG, 0);
                    break;
                case "/slow.bin":
                    serve(exchange, SLOW, 50);
                    break;
                case "/small.bin":
                    serve(exchange, SMALL, 0);
                    break;
                case "/clip.bin":
                    serve(exchange, clip, 0);
                    break;
                case "/broken.bin":
                    brokenRequests.incrementAndGet();
                    if (broken != null) {
                        serve(exchange, broken, 0);
                    } else {
                        exchange.sendResponseHeaders(500, -1);
                    }
                    break;
                case "/hls/list.m3u8":
                    // seg0.ts and seg1.ts are relative to the playlist and seg2.ts is absolute on
                    // the host, so the download must resolve both forms.
                    byte[] playlist = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n#EXTINF:10,\n"
                            + "seg1.ts\n#EXTINF:10,\n/hls/seg2.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, playlist.length);
                    exchange.getResponseBody().write(playlist);
                    break;
                case "/hls/seg0.ts":
                    serve(exchange, SEGMENTS[0], 0);
                    break;
                case "/hls/seg1.ts":
                    // seg1.ts answers with a 302, so following the Location is part of fetching a
                    // segment.
                    exchange.getResponseHeaders().set("Location", base + "/hls/moved/seg1.ts");
                    exchange.sendResponseHeaders(302, -1);
                    break;
                case "/hls/moved/seg1.ts":
                    serve(exchange, SEGMENTS[1], 0);
                    break;
                case "/hls/seg2.ts":
                    serve(exchange, SEGMENTS[2], 0);
                    break;
                default:
                    exchange.sendResponseHeaders(500, -1);
            }
        } finally {
            exchange.close();
        }
    }

    /** Serves data with Range support ("bytes=a-b" or "bytes=a-"), 8 KiB at a time. */
    private void serve(HttpExchange exchange, byte[] data, long pauseMillis) throws IOException {
        // With no Range the whole array is sent with 200; with one, the named span is sent with
        // 206 and a Content-Range.
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = data.length - 1;
        if (range != null) {
            // Compared by identity, so clip, which starts out as SMALL, is never recorded.
            if (data == BIG || data == SLOW) {
                ranges.add(range);
            }
            // Skips "bytes="; the -1 limit keeps an empty last part, so "bytes=51200-" splits into
            // "51200" and "" and runs to the end of the data.
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            if (!bounds[1].isEmpty()) {
                to = Integer.parseInt(bounds[1]);
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        // Fixed ETag on every answer, the same before and after a pause.
        exchange.getResponseHeaders().set("ETag", "\"v1\"");
        // Content length is the span size, e.g. 1048576 for bytes=0-1048575.
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        OutputStream out = exchange.getResponseBody();
        // Writes at most 8192 bytes per step, e.g. one write of 20 bytes for bytes=0-19; each step
        // is flushed and followed by the pause.
        for (int i = from; i <= to; i += 8192) {
            out.write(data, i, Math.min(8192, to + 1 - i));
            out.flush();
            try {
                Thread.sleep(pauseMillis);
            } catch (InterruptedException e) {
                // An interrupt ends the body early.
                return;
            }
        }
    }

    /**
     * Fixed seeds give the same bytes on every run and different bytes for each fixture.
     */
    private static byte[] bytes(int size, long seed) {
        byte[] data = new byte[size];
        new Random(seed).nextBytes(data);
        return data;
    }

    /** Stands for the process boundary between DownloadManager and DownloadService. */
    public static class ProcessBoundary extends Binder {
        final IBinder target;

        public ProcessBoundary(IBinder target) {
            this.target = target;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return null;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every transaction but registerListener is passed through unchanged.
            if (code != DownloadHandler.Stub.TRANSACTION_registerListener) {
                return target.transact(code, data, reply, flags);
            }
            // the listener crosses the boundary too
            data.enforceInterface(DownloadHandler.Stub.DESCRIPTOR);
            Parcel forwarded = Parcel.obtain();
            forwarded.writeInterfaceToken(DownloadHandler.Stub.DESCRIPTOR);
            forwarded.writeStrongBinder(new ProcessBoundary(data.readStrongBinder()));
            try {
                return target.transact(code, forwarded, reply, flags);
            } finally {
                // The new parcel is this method's to recycle; the incoming one belongs to the
                // caller.
                forwarded.recycle();
            }
        }
    }

    @Test
    public void requestsWithoutATypeAreAddedOnceItIsLookedUp() throws Exception {
        startService();
        // Binds first, so the service is connected before the requests are added.
        connect();
        // the server answers the lookup with an error; a data URL without ';'; a type from the
        // suffix while the guessed name ends in .bin
        DownloadRequest[] requests = {new DownloadRequest(base + "/missing"), new DownloadRequest(base),
                new DownloadRequest(base + "/clip.m4v#/")};
        // (the test host's cookie store refuses data URLs)
        requests[1].url = "data:text/plain,aGVsbG8=";
        requests[2].destination = new File(dir, "clip.m4v").getPath();
        for (DownloadRequest request : requests) {
            manager.add(request);
        }
        // Passes once every request's URL appears on some status bean, whatever status it ends in.
        await(() -> Arrays.stream(requests).allMatch(r -> last.values().stream().anyMatch(b -> r.url.equals(b.url))));
    }

    @Test
    public void aRequestWithoutAListenerIsAddedWhileAnotherAwaitsItsAnswer() throws Exception {
        // With the recorder removed, no manager listener receives callbacks here; the outcome is
        // read from the database.
        manager.listeners.clear();
        startService();
        connect();
        DownloadRequest asking = request("/small.bin", "asking.mp4");
        asking.listener = new DownloadCallbackStub() {
            @Override
            public void onDownloadAddConfirm(DownloadRequest request, RemoteDownloadCaller caller) {
                // the user has not answered yet
            }
        };
        DownloadRequest plain = request("/small.bin", "plain.mp4");
        plain.listener = null;
        // plain is created just after asking, so it comes later in creation order.
        plain.createdAt = asking.createdAt + 1;
        manager.add(asking);
        manager.add(plain);
        await(() -> !service.dbHelper.queryDownloads(new DownloadQuery(), false).isEmpty());
        // The first row found belongs to plain, so the request still awaiting its answer did not
        // hold it back.
        assertTrue(service.dbHelper.queryDownloads(new DownloadQuery(), false).get(0).localUri.endsWith("/plain.mp4"));
    }

    @Test
    public void aRowWithoutALocalFileIsDeleted() throws Exception {
        startService();
        connect();
        // a finished row naming no local file, as rows carried over without a hint are
        service.dbHelper.getWritableDatabase().execSQL("INSERT INTO downloads(title,uri,status) VALUES ('old',?,200)",
                new Object[]{base + "/old.mp4"});
        // The inserted row is the only one, so its id is the first row's.
        int id = service.dbHelper.queryDownloads(new DownloadQuery(), false).get(0).taskId;
        manager.delete(id);
        // Waits for that id's status bean to come back marked.
        await(() -> last.containsKey(id) && last.get(id).marked);
    }

    @Test
    public void aPauseQueuedBeforeTheClientUnbindsStillReachesTheService() throws Exception {
        startService();
        add("/slow.bin", "slow.mp4");
        await(() -> !progress.isEmpty());
        CountDownLatch queued = new CountDownLatch(1);
        // Occupies the manager's executor until the latch opens, so the pause below is queued
        // behind it.
        manager.executor.execute(() -> {
            try {
                queued.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        manager.pause(progress.get(0).taskId);
        // Unbinds while the pause is still waiting in the executor.
        manager.downloadListener.unbind();
        queued.countDown();
        // Also stops on 200, so a pause that never arrived shows in the assertion rather than as a
        // timeout.
        await(() -> status("slow.mp4") == 193 || status("slow.mp4") == 200);
        assertEquals(193, status("slow.mp4"));
    }

    /** Binds the service with a query and waits for the connection. */
    private void connect() throws InterruptedException {
        // The query binds the service; manager.service is set once the connection is made.
        manager.query(new DownloadQuery());
        await(() -> manager.service != null);
    }

    @Test
    public void theCookieStaysWithItsHostAcrossRedirects() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        // This context is longer than the root one, so it handles /hop and everything below it.
        server.createContext("/hop", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                asked.add(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestHeaders().getFirst("Cookie"));
                if (path.equals("/hop/far")) {
                    serve(exchange, SMALL, 0);
                    return;
                }
                // a relative hop on this host, then a temporary one to another host name
                exchange.getResponseHeaders().set("Location", path.equals("/hop") ? "/hop/near"
                        : base.replace("127.0.0.1", "localhost") + "/hop/far");
                // 302 for the first hop, 307 for the second.
                exchange.sendResponseHeaders(path.equals("/hop") ? 302 : 307, -1);
            } finally {
                exchange.close();
            }
        });
        startService();
        DownloadRequest request = request("/hop", "hop.mp4");
        request.cookie = "sid=1";
        manager.add(request);
        // Waits for either end state so a failed download shows in the comparisons rather than as
        // a timeout.
        await(() -> status("hop.mp4") == 200 || status("hop.mp4") == 400);
        assertArrayEquals(SMALL, read("hop.mp4"));
        for (String hostAndCookie : asked) {
            assertEquals(asked.toString(), hostAndCookie.startsWith("127.0.0.1"), hostAndCookie.endsWith(" sid=1"));
        }
    }

    @Test
    public void aSliceCutShortWithoutItsLengthResumesAtItsOffset() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        server.createContext("/cut.bin", exchange -> {
            try {
                asked.add(exchange.getRequestHeaders().getFirst("Range"));
                // The probe and any later request get the normal Range answer; only the second
                // request, the slice's first, is cut.
                if (asked.size() != 2) {
                    serve(exchange, SMALL, 0);
                    return;
                }
                // the slice's first answer has no Content-Length and ends halfway
                exchange.sendResponseHeaders(206, 0);
                exchange.getResponseBody().write(SMALL, 0, SMALL.length / 2);
            } finally {
                exchange.close();
            }
        });
        startService();
        add("/cut.bin", "cut.mp4");
        await(() -> status("cut.mp4") == 200 || status("cut.mp4") == 400);
        assertArrayEquals(SMALL, read("cut.mp4"));
        // The probe is bytes=0-19, the single slice covers all 102400 bytes, and the retry starts
        // at 51200, the half already written.
        assertEquals(Arrays.asList("bytes=0-19", "bytes=0-102399", "bytes=51200-102399"), asked);
    }

    @Test
    public void anErrorStatusOrADataUrlThatIsNotBase64EndsFailed() throws Exception {
        server.createContext("/refused.bin", exchange -> {
            try {
                // A 400 answer with a full body: the download must end failed rather than store
                // it.
                exchange.sendResponseHeaders(400, SMALL.length);
                exchange.getResponseBody().write(SMALL);
            } finally {
                exchange.close();
            }
        });
        startService();
        add("/refused.bin", "refused.mp4");
        await(() -> status("refused.mp4") == 200 || status("refused.mp4") == 400);
        assertEquals(400, status("refused.mp4"));
        assertEquals(6, bean("refused.mp4").errorCode);
        DownloadRequest text = request("", "text.mp4");
        text.url = "data:text/plain,hello";
        manager.add(text);
        await(() -> status("text.mp4") == 200 || status("text.mp4") == 400);
        // A data URL without a base64 marker ends with status 400 too.
        assertEquals(400, status("text.mp4"));
    }

    @Test
    public void aSizePastTheFreeStorageEndsFailedBeforeTheDownload() throws Exception {
        // Leaves only 10 free and available blocks of the 100000.
        ShadowStatFs.registerStats(dir, 100000, 10, 10);
        AtomicInteger asked = new AtomicInteger();
        // a server without ranges: the probe reads the whole size
        server.createContext("/whole.bin", exchange -> {
            try {
                asked.incrementAndGet();
                // The answer ignores Range and sends all 102400 bytes with 200.
                exchange.sendResponseHeaders(200, SMALL.length);
                exchange.getResponseBody().write(SMALL);
            } finally {
                exchange.close();
            }
        });
        startService();
        add("/whole.bin", "whole.mp4");
        await(() -> status("whole.mp4") == 200 || status("whole.mp4") == 400);
        // Error code 7 with the probe as the only request shows the size check came before any
        // download request.
        assertEquals(7, bean("whole.mp4").errorCode);
        assertEquals(1, asked.get());
    }

    @Test
    public void aMasterPlaylistDownloadsItsFirstVariantOnly() throws Exception {
        // Serves all three playlists; the segments they list live under /hls/ and are served by
        // the root handler.
        server.createContext("/hls2/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                // the last lines end without a newline, and a blank line parts two segments
                byte[] playlist = (path.endsWith("master.m3u8")
                        ? "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow.m3u8\n#EXT-X-STREAM-INF:BANDWIDTH=2400000\nhigh.m3u8"
                        : path.endsWith("low.m3u8") ? "#EXTM3U\n#EXTINF:10,\n/hls/seg0.ts\n\n#EXTINF:10,\n/hls/seg2.ts\n#EXT-X-ENDLIST"
                        : "#EXTM3U\n#EXTINF:10,\n/hls/seg1.ts\n#EXT-X-ENDLIST\n").getBytes("UTF-8");
                exchange.sendResponseHeaders(200, playlist.length);
                exchange.getResponseBody().write(playlist);
            } finally {
                exchange.close();
            }
        });
        startService();
        add("/hls2/master.m3u8", "variant.mp4");
        await(() -> status("variant.mp4") == 200 || status("variant.mp4") == 400);
        ByteArrayOutputStream low = new ByteArrayOutputStream();
        low.write(SEGMENTS[0]);
        low.write(SEGMENTS[2]);
        // Expected file: seg0 then seg2, the low variant's segments; seg1 belongs to the high
        // variant.
        assertArrayEquals(low.toByteArray(), read("variant.mp4"));
    }

    @Test
    public void aResumedSegmentIsWrittenOnceWhenTheServerIgnoresItsRange() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        server.createContext("/hls3/", exchange -> {
            try {
                if (exchange.getRequestURI().getPath().endsWith(".m3u8")) {
                    byte[] playlist = "#EXTM3U\n#EXTINF:10,\nslow.ts\n#EXT-X-ENDLIST\n".getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, playlist.length);
                    exchange.getResponseBody().write(playlist);
                } else if (asked.add(exchange.getRequestHeaders().getFirst("Range")) && asked.size() == 1) {
                    serve(exchange, SLOW, 50);
                } else {
                    // the resumed request's range is ignored
                    exchange.sendResponseHeaders(200, SLOW.length);
                    exchange.getResponseBody().write(SLOW);
                }
            } finally {
                exchange.close();
            }
        });
        startService();
        add("/hls3/list.m3u8", "resumed.mp4");
        await(() -> !progress.isEmpty());
        int id = progress.get(0).taskId;
        manager.pause(id);
        await(() -> status("resumed.mp4") == 193);
        manager.resume(id);
        await(() -> status("resumed.mp4") == 200);
        // Exactly SLOW: the bytes the resumed 200 answer repeats must not be appended after those
        // written before the pause.
        assertArrayEquals(SLOW, read("resumed.mp4"));
        // The resumed request must ask for a later offset, not start over with bytes=0-.
        assertNotEquals("bytes=0-", asked.get(1));
    }
}
