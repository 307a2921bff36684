package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.video.downloader.webcore.MixedWebView;
import com.video.downloader.webcore.TWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import app.remoteconfig.RemoteConfigServer;
import app.tab.anim.TabManager;

/**
 * The start command (README), not part of the test run: starts the program in Robolectric the way
 * Android does, from the manifest's MAIN/LAUNCHER activity, follows the screens it opens, and
 * writes a PNG of each to target/screens/. With -Dstart.url=... the app is started with that url
 * to open. The WebView engine is not here: this runner plays its part for the first tab's core,
 * reporting each loaded url as committed to the history and finished.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartProgram {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The app sees 1 GiB (1L << 30) of free memory instead of the shadow's default.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String url = System.getProperty("start.url");
        if (url != null && !url.isEmpty()) {
            // The same launcher activity is opened, now as an ACTION_VIEW of the url, as when a
            // link is opened into the app.
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        String config = System.getProperty("start.remoteConfig");
        if (config != null && !config.isEmpty()) {
            // Copied before the first activity starts, so the first fetch already sees it. A file
            // left from an earlier run is overwritten.
            Files.copy(new File(config).toPath(), RemoteConfigServer.getFile().toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File screens = new File("target/screens");
        screens.mkdirs();
        // Follows at most 10 screens. It stops when nothing more is started, or when the started
        // intent names no component class to build.
        for (int screen = 1; intent != null && intent.getComponent() != null && screen <= 10; screen++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + type.getName() + " " + intent);
            // setup() runs create, start, resume and makes the activity visible, so the decor view
            // is laid out before capture.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            playEngine(activity);
            // Files are numbered by step: screen 3 of a class Foo gives 03-Foo.png.
            File png = new File(screens, String.format("%02d-%s.png", screen, type.getSimpleName()));
            capture(activity.getWindow().getDecorView(), png);
            System.out.println("screen: " + png.getAbsolutePath());
            // Only the latest dialog is captured, and only while it is still showing. It shares
            // the screen's number.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                png = new File(screens, String.format("%02d-%s.png", screen, dialog.getClass().getSimpleName()));
                capture(dialog.getWindow().getDecorView(), png);
                System.out.println("dialog: " + png.getAbsolutePath());
            }
            // Null here ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Runs the main looper (its delayed tasks too) while background start-up work finishes.
     */
    static void settle() throws InterruptedException {
        // Each of the 40 rounds advances the looper clock by 50 ms and sleeps 25 ms: about 2 s of
        // looper time and 1 s of real time.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(25);
        }
    }

    /**
     * What the engine reports for each url the first tab's core loads, until nothing new loads.
     */
    static void playEngine(Activity activity) throws InterruptedException {
        // With no TabManager or no current tab there is no page to report, and the screen is
        // captured as it is.
        MixedWebView tab = TabManager.instance == null ? null : TabManager.instance.getCurrentWebView();
        if (tab == null || tab.historyList.getCurrentTab() == null) {
            return;
        }
        TWebView core = (TWebView) tab.historyList.getCurrentTab();
        ShadowWebView engine = shadowOf(core);
        String reported = null;
        // Repeats while a url is loaded that was not just reported. A page whose callbacks load a
        // new url gets another round.
        while (engine.getLastLoadedUrl() != null && !engine.getLastLoadedUrl().equals(reported)) {
            reported = engine.getLastLoadedUrl();
            // This makes the url the current history entry, as a committed load would.
            engine.pushEntryToHistory(reported);
            // Callbacks follow the engine's order: started, history updated, finished.
            engine.getWebViewClient().onPageStarted(core, reported, null);
            engine.getWebViewClient().doUpdateVisitedHistory(core, reported, false);
            engine.getWebViewClient().onPageFinished(core, reported);
            System.out.println("page: " + reported);
            settle();
        }
    }

    static void capture(View root, File png) throws Exception {
        // A view that was never laid out has a width or height of 0, which createBitmap rejects. 1
        // is the floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
