/*
 * Checks ImageUtil's bitmap helpers under Robolectric's native graphics, so pixels and PNG
 * encoding are real. drawable2Bitmap must pick RGB_565 for an opaque color and ARGB_8888 with
 * alpha kept for a translucent one, and give null for a width or height that is zero or negative.
 * getBytesFromBitmap is checked by decoding its PNG again, getImageFromAssetsFile by two paths
 * that give null, and loadUrlByRadius by a real Glide load into a sized view.
 */
package com.video.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import core.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilTest {

    @Before
    public void setUp() {
        AppContextHolder.getInstance().context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down after each test keeps it from
        // carrying state into the next test's application.
        Glide.tearDown();
    }

    @Test
    public void drawableBecomesPngBytesOfTheIcon() {
        Bitmap icon = ImageUtil.drawable2Bitmap(new ColorDrawable(Color.RED), 12, 12);
        assertEquals(Bitmap.Config.RGB_565, icon.getConfig());
        byte[] png = ImageUtil.getBytesFromBitmap(icon);
        Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(12, back.getWidth());
        // The middle pixel comes back exactly red, a color RGB_565 holds without loss.
        assertEquals(Color.RED, back.getPixel(6, 6));

        // a translucent drawable keeps its alpha
        Bitmap faded = ImageUtil.drawable2Bitmap(new ColorDrawable(0x800000FF), 4, 4);
        assertEquals(Bitmap.Config.ARGB_8888, faded.getConfig());
        // 0x80 is the alpha byte of 0x800000FF.
        assertEquals(0x80, Color.alpha(faded.getPixel(1, 1)));
    }

    @Test
    public void unusableInputGivesNull() {
        assertNull(ImageUtil.drawable2Bitmap(new ColorDrawable(Color.RED), 0, 12));
        assertNull(ImageUtil.drawable2Bitmap(new ColorDrawable(Color.RED), 12, -1));
        assertNull(ImageUtil.getBytesFromBitmap(null));
        assertNull(ImageUtil.getImageFromAssetsFile("shortcut/no.such.host.png"));
        assertNull(ImageUtil.getImageFromAssetsFile("start.html"));
    }

    @Test
    public void roundedLoadFillsTheViewWithTransparentCorners() throws Exception {
        File file = File.createTempFile("video", ".png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // Positive layout sizes let Glide size the load from the layout parameters without a
        // layout pass.
        view.setLayoutParams(new ViewGroup.LayoutParams(20, 20));

        ImageUtil.loadUrlByRadius(view, file.getAbsolutePath(), 0, 6f);
        // Glide decodes off the main thread and posts its result to the main looper, so this idles
        // it and sleeps, up to 1500 rounds of 20 ms, until a BitmapDrawable is set.
        for (int i = 0; i < 1500 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The 40 by 30 source fills the 20 by 20 view; the corner pixel is fully transparent from
        // the rounding, while the centre stays blue.
        assertEquals(20, shown.getWidth());
        assertEquals(20, shown.getHeight());
        assertEquals(0, Color.alpha(shown.getPixel(0, 0)));
        assertEquals(Color.BLUE, shown.getPixel(10, 10));
    }
}
