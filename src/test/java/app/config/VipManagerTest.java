/*
 * Checks that VipManager answers with its built-in defaults at first and with the fetched remote
 * values once they have been applied. The test runs under Robolectric, with AppContextHolder
 * pointed at the test application before the manager is created.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import core.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class VipManagerTest {

    @Test
    public void answersDefaultsAndThenTheValuesFetchedFromTheServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppContextHolder.getInstance().context = app;
        // what the stand-in server holds
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "remote_config_server.json"))) {
            // The file's values differ from the defaults asserted below: web_video_switch starts
            // out false, and min_version sits in a nested object that is read back as its JSON
            // text.
            out.write("{\"web_video_switch\":true,\"upgrade_app\":{\"min_version\":7}}".getBytes(StandardCharsets.UTF_8));
        }

        VipManager vip = VipManager.getInstance();
        assertFalse(vip.getBoolean("web_video_switch"));
        assertEquals(100, vip.getSpiderRules().defaultLimit);
        assertEquals(".*facebook.com.*", vip.getSpiderRules().custom.get(0).domain);

        // the fetch and its activation finish on background threads and the main looper
        long deadline = System.currentTimeMillis() + 10000;
        // Polls for up to ten seconds, running the main looper's queued work on each pass, until
        // the switch flips to true.
        while (!vip.getBoolean("web_video_switch") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(vip.getBoolean("web_video_switch"));
        assertEquals("{\"min_version\":7}", vip.getString("upgrade_app"));
        // ad_splash_switch is not in the file, so its true comes from the defaults and survives
        // the activation.
        assertTrue(vip.getBoolean("ad_splash_switch"));
    }
}
