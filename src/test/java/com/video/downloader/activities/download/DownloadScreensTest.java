/*
 * Drives the downloads screens end to end under Robolectric against a local HTTP server. setUp
 * clears singletons and FileProvider's root cache, reports a connected Wi-Fi network and room on
 * disk, starts the server, and makes every bindService to DownloadService return the binder of a
 * service built here, wrapped in DownloadManagerTest.ProcessBoundary. Each test queues downloads
 * with download(), polls with await() until the service's database rows reach the wanted status,
 * then builds the activities and clicks their views, checking files on disk, started intents and
 * rows. The gate latch is shared between serve() on server threads and the test thread, so a
 * "slow" file stays part-downloaded until the test counts it down.
 */
package com.video.downloader.activities.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadManager;
import com.mobile.downloader.DownloadManagerTest;
import com.mobile.downloader.DownloadQuery;
import com.mobile.downloader.DownloadReceiver;
import com.mobile.downloader.DownloadRequest;
import com.mobile.downloader.DownloadService;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.video.downloader.activities.MainActivity;
import com.video.downloader.activities.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import all.video.downloader.video.saver.R;
import app.download.DownloadCallbackStub;
import app.download.DownloadThreadManager;
import app.storage.BrowserDbHelper;
import app.storage.ShortCutDao;
import app.tab.anim.TabManager;
import media.MediaActions;

/**
 * The downloads screens in the running program: its downloader (configured at the start) fetches
 * from a server on 127.0.0.1 through its own service, and the screens are driven by their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadScreensTest {
    private Application app;
    private HttpServer server;
    private String base;
    /**
     * The downloader's configured download folder; every request writes its file here, and the
     * tests check files in it directly.
     */
    private File dir;
    /**
     * Built by Robolectric in setUp; row() and rows() read download records from its dbHelper, and
     * await() hands it started-service intents.
     */
    private DownloadService service;
    /** Holds a "slow" download after its first 4 KiB until the test lets it go on. */
    private final CountDownLatch gate = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per process; Robolectric keeps them across tests, each of
        // which has another files dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Static instances survive between tests in the same Robolectric sandbox, so they are
        // cleared here to make each test build its own.
        TabManager.instance = null;
        BrowserDbHelper.instance = null;
        ShortCutDao.instance = null;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network through the shadowed ConnectivityManager.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Blocks until DownloadManager.appContext is this test's application, so
        // config.downloadDir below belongs to it; service is still null here, so await only idles
        // the main looper.
        await(() -> DownloadManager.appContext == app);
        dir = new File(DownloadManager.getInstance().config.downloadDir);
        dir.mkdirs();
        // Gives the folder 100000 total, free and available blocks in the StatFs shadow, so a
        // space check on it finds room.
        ShadowStatFs.registerStats(dir, 100000, 100000, 100000);
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool runs each exchange on its own thread, so a slow download held at the gate
        // does not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Cleared before the service is created, so the thread manager singleton is rebuilt for
        // this test rather than kept from an earlier one.
        DownloadThreadManager.instance = null;
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                new DownloadManagerTest.ProcessBoundary(service.binder));
    }

    @After
    public void tearDown() {
        // Releases any server thread still waiting at the gate before the server stops; stop(0)
        // does not wait for open exchanges to finish.
        gate.countDown();
        server.stop(0);
    }

    @Test
    public void downloadsAreListedResumedOpenedRenamedSharedAndDeleted() throws Exception {
        download("clip.mp4", "video/mp4");
        download("doc.pdf", "application/pdf");
        // serve() holds slow.mp4 after its first 4 KiB, so of the three downloads only this one
        // stays unfinished.
        download("slow.mp4", "video/mp4");
        // Waits for the two finished files to reach status 200 and the held one to show 192, which
        // it reaches while still waiting at the gate.
        await(() -> status("clip.mp4") == 200 && status("doc.pdf") == 200 && status("slow.mp4") == 192);
        // The held download is paused and must reach 193 before the gate opens, so the screens
        // first see it paused and the tap below has to resume it.
        DownloadManager.getInstance().pause(row("slow.mp4").taskId);
        await(() -> status("slow.mp4") == 193);
        gate.countDown();

        // from the menu and from a tap on the paused download's notification
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_downloads);
        // The menu item starts the downloads screen; the intent is kept so the activity can be
        // built from it later.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(DownLoadActivity.class.getName(), screen.getComponent().getClassName());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Replays the pending intent of the paused download's notification, found by its task id,
        // through DownloadReceiver as a tap would; it leads via StartActivity and MainActivity to
        // the downloads screen again.
        new DownloadReceiver().onReceive(app, shadowOf(shadowOf(nm).getNotification(row("slow.mp4").taskId).contentIntent).getSavedIntent());
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(DownLoadActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        ActivityController<DownLoadActivity> controller = Robolectric.buildActivity(DownLoadActivity.class, screen).setup();
        DownLoadActivity activity = controller.get();
        // Page 0 of the pager adapter is the download list; it loads its beans off the test
        // thread, so the count is polled.
        DownloadListFragment list = (DownloadListFragment) activity.adapter.getItem(0);
        await(() -> list.downloadBeans.size() == 3);
        // A paused row shows the pause text in its speed field, while a finished row shows an
        // empty string.
        assertEquals(app.getString(R.string.download_status_pause), text(list, "slow.mp4", R.id.download_speed));
        assertEquals("", text(list, "clip.mp4", R.id.download_speed));

        // With the gate already open, tapping the paused row resumes it, and both the database
        // record and the list's own bean must reach 200.
        tap(list, "slow.mp4");
        await(() -> status("slow.mp4") == 200 && bean(list, "slow.mp4").status == 200);

        // Gives every data source a 1000 ms duration and no preparation delay in the media player
        // shadow before the finished clip is opened.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        tap(list, "clip.mp4");
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaActions.videoPlayerAction, play.getAction());
        assertTrue(play.getStringExtra("videoUrl").startsWith("content://"));

        // bean(list, "doc.pdf") still finds the row after the rename, because row() matches the
        // URL, which keeps the name the download was queued with.
        rename(list.adapter, list.listView, bean(list, "doc.pdf"), "report.pdf");
        await(() -> "report.pdf".equals(bean(list, "doc.pdf").fileName));
        assertTrue(new File(dir, "report.pdf").exists());
        assertFalse(new File(dir, "doc.pdf").exists());

        // After a click on the right-area control, a tap picks a row for the bottom bar's share
        // and delete instead of opening it.
        activity.findViewById(R.id.fl_right_area).performClick();
        tap(list, "doc.pdf");
        list.getView().findViewById(R.id.rl_download_bottom_share).performClick();
        // The share is started as a chooser that wraps the real intent in EXTRA_INTENT, and that
        // intent carries the wildcard type.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", share.getType());

        // clip.mp4 joins the still-picked pdf, so the delete removes both files and leaves only
        // slow.mp4 in the list.
        tap(list, "clip.mp4");
        list.getView().findViewById(R.id.rl_download_bottom_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        await(() -> list.downloadBeans.size() == 1);
        assertFalse(new File(dir, "clip.mp4").exists());
        assertFalse(new File(dir, "report.pdf").exists());

        // back on the list tab of the screen recreated from its saved state closes it
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theFilesTabCountsEachCategoryAndItsListRenamesTheFile() throws Exception {
        // One file per type, so each is counted once on the files tab; the pdf is named "files",
        // the same as the download folder.
        String[][] files = {{"clip.mp4", "video/mp4"}, {"song.mp3", "audio/mpeg"}, {"pic.jpg", "image/jpeg"},
                {"app.apk", "application/vnd.android.package-archive"}, {"files", "application/pdf"}};
        for (String[] file : files) {
            download(file[0], file[1]);
        }
        await(() -> rows().size() == 5 && allDone());
        DownLoadActivity activity = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
        DownloadListFragment list = (DownloadListFragment) activity.adapter.getItem(0);
        await(() -> list.downloadBeans.size() == 5);
        // Page 1 of the pager is the files tab; idling the main looper lets its counts be filled
        // in.
        activity.vp_download.setCurrentItem(1);
        ShadowLooper.idleMainLooper();

        int[] counts = {R.id.tv_num1, R.id.tv_num2, R.id.tv_num3, R.id.tv_num4, R.id.tv_num5, R.id.tv_num6, R.id.tv_num7};
        // The first count is all five downloads; the six per-category counts add up to the same
        // five, with num6's category empty.
        String[] expected = {"5", "1", "1", "1", "1", "0", "1"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(app.getString(R.string.download_file_num, expected[i]), ((TextView) activity.findViewById(counts[i])).getText().toString());
        }
        // layout6 is left out; its click, checked below, starts no activity.
        int[] rows = {R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout4, R.id.layout5, R.id.layout7, R.id.layout8};
        int[] sizes = {5, 1, 1, 1, 1, 1, 1};
        Intent other = null;
        // the finished app opened its installer
        shadowOf(app).clearNextStartedActivities();
        // Each row click starts the list screen with its files in the "info" extra; the last
        // intent started stays in other for the next part.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            ShadowLooper.idleMainLooper();
            other = shadowOf(app).getNextStartedActivity();
            assertEquals(sizes[i], other.getParcelableArrayListExtra("info").size());
        }
        activity.findViewById(R.id.layout6).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // the other list holds "files", a name that is also the folder's name
        assertEquals("files", dir.getName());
        // Built from the last row's intent, whose single file is "files".
        DownloadListFileActivity otherList = Robolectric.buildActivity(DownloadListFileActivity.class, other).setup().get();
        DownloadBean bean = otherList.beans.get(0);
        ListView listView = otherList.findViewById(R.id.lv_download_list);
        // A name made only of spaces is refused: the bean keeps its name and the file stays where
        // it was.
        rename(otherList.adapter, listView, bean, "  ");
        assertEquals("files", bean.fileName);
        assertTrue(new File(dir, "files").exists());

        rename(otherList.adapter, listView, bean, "notes");
        String renamed = Uri.fromFile(new File(dir, "notes")).toString();
        assertEquals(renamed, bean.localUri);
        assertTrue(new File(dir, "notes").exists());
        assertEquals("notes", ((TextView) otherList.adapter.getView(0, null, listView).findViewById(R.id.tv_download_name)).getText().toString());
        // the record too, and the list reloads it
        await(() -> "notes".equals(bean(list, "files").fileName) && renamed.equals(bean(list, "files").localUri));
    }

    /**
     * What DownloadUtil hands the downloader, one at a time as a user would: a request is known
     * by its creation time, and one made while the first still connects would be dropped.
     */
    private void download(String name, String type) throws InterruptedException {
        // While the manager is binding, waits for its service reference before adding the request.
        if (DownloadManager.getInstance().bound) {
            await(() -> DownloadManager.getInstance().service != null);
        }
        // Ensures at least 2 ms pass between requests, so no two share a creation time.
        Thread.sleep(2);
        DownloadRequest request = new DownloadRequest(base + name);
        // The file lands in the configured folder, the one the tests inspect.
        request.destination = new File(dir, name).getPath();
        request.fileName = name;
        request.mimeType = type;
        request.listener = new DownloadCallbackStub();
        DownloadManager.getInstance().add(request);
    }

    /** Through the row's rename button, its dialog, its field and its OK. */
    private void rename(DownloadListFragment.Adapter adapter, ListView listView, DownloadBean bean, String name) {
        // The row is looked up by its index in the adapter's own beans; advancing the main looper
        // 300 ms lets the dialog the click leads to show before its field is read.
        adapter.getView(adapter.beans.indexOf(bean), null, listView).findViewById(R.id.tv_download_modify).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        EditText field = ShadowDialog.getLatestDialog().findViewById(R.id.et_download_name);
        // The name field must be visible, which marks this as the rename dialog.
        assertEquals(View.VISIBLE, field.getVisibility());
        field.setText(name);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
    }

    private void tap(DownloadListFragment list, String name) {
        // The position comes from the list's own beans, matched by task id, so the view, position
        // and id passed to performItemClick agree.
        int position = list.downloadBeans.indexOf(bean(list, name));
        list.listView.performItemClick(list.adapter.getView(position, null, list.listView), position, position);
    }

    private String text(DownloadListFragment list, String name, int id) {
        int position = list.downloadBeans.indexOf(bean(list, name));
        return ((TextView) list.adapter.getView(position, null, list.listView).findViewById(id)).getText().toString();
    }

    /**
     * Matches on the database row's task id; with no match it returns an empty bean rather than
     * null, so polling inside await just keeps waiting.
     */
    private DownloadBean bean(DownloadListFragment list, String name) {
        int id = row(name).taskId;
        for (DownloadBean bean : list.downloadBeans) {
            if (bean.taskId == id) {
                return bean;
            }
        }
        return new DownloadBean();
    }

    private List<DownloadBean> rows() {
        // Reads every download record straight from the service's database.
        return service.dbHelper.queryDownloads(new DownloadQuery(), false);
    }

    private boolean allDone() {
        for (DownloadBean bean : rows()) {
            if (bean.status != 200) {
                return false;
            }
        }
        return true;
    }

    /** The download's record, found by its first name. */
    private DownloadBean row(String name) {
        for (DownloadBean bean : service.dbHelper.queryDownloads(new DownloadQuery(), true)) {
            // Matches the URL's last path segment, which keeps the queued name even after a rename
            // changes fileName.
            if (bean.url.endsWith("/" + name)) {
                return bean;
            }
        }
        return new DownloadBean();
    }

    private int status(String name) {
        return row(name).status;
    }

    /** Lets Android's part run: intents reach the service (parcelled), the main looper runs. */
    private void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 30 s; each round hands started-service intents to the service, advances
        // the main looper 5 ms and sleeps 5 ms so server and downloader threads can progress.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (service != null) {
                DownloadManagerTest.deliverStartedServices(app, service);
            }
            ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Each path is a file of 64 KiB with ranges, sent 4 KiB at a time. */
    private void serve(HttpExchange exchange) throws IOException {
        // Any path containing "slow" is held at the gate after its first chunk.
        boolean slow = exchange.getRequestURI().getPath().contains("slow");
        // The body is 64 KiB of zero bytes; only its length and ranges matter.
        byte[] data = new byte[64 * 1024];
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = 0;
        int to = data.length - 1;
        if (range != null) {
            // For "bytes=4096-", substring(6) drops "bytes=" and the -1 limit keeps the empty end,
            // so from is 4096 and to stays 65535.
            String[] bounds = range.substring(6).split("-", -1);
            from = Integer.parseInt(bounds[0]);
            to = bounds[1].isEmpty() ? to : Integer.parseInt(bounds[1]);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
        }
        // A range request gets 206 with Content-Range, any other 200; the length counts both ends,
        // e.g. 65535 - 4096 + 1 = 61440 for "bytes=4096-".
        exchange.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            // Writes 4 KiB chunks, trimming the last one to end at to; for a slow path every chunk
            // after the first waits on the gate, which stays open once counted down.
            for (int i = from; i <= to; i += 4096) {
                if (slow && i > from) {
                    gate.await();
                }
                out.write(data, i, Math.min(4096, to + 1 - i));
                out.flush();
            }
        } catch (InterruptedException e) {
            // the server is stopping
        }
    }
}
