package common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import core.AppContextHolder;

/**
 * Decoding and turning of pictures.
 */
public class BitmapUtils {

    /**
     * Decodes the picture behind the uri, scaled down by a power of two until it fits the given
     * size.
     */
    public static Bitmap decodeBitmap(Uri uri, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size; the stream is opened again because that read used it
        // up.
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int sampleSize = 1;
        // Doubles until both sides fit, e.g. 4000×3000 into 1080×1080: 2 gives 2000×1500, 4 gives
        // 1000×750, so 4. Unreadable bounds leave outWidth at -1 and skip the loop.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        try (InputStream in = open(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private static InputStream open(Uri uri) throws IOException {
        return AppContextHolder.getInstance().context.getContentResolver().openInputStream(uri);
    }

    /**
     * The bitmap turned clockwise by the given degrees; the same bitmap for 0.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // A null bitmap is returned as is.
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees width and height swap; filtering smooths the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
