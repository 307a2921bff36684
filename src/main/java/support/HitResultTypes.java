/*
 * Sorts a HitResult by its WebView.HitTestResult type; a null result counts as neither kind.
 */
package support;

import android.webkit.WebView;

import hit.HitResult;

/**
 * What a long-pressed element of a page is.
 */
public class HitResultTypes {

    public static boolean isAnchor(HitResult result) {
        return result != null && (result.type == WebView.HitTestResult.ANCHOR_TYPE
                || result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE
                || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
    }

    /**
     * SRC_IMAGE_ANCHOR_TYPE, an image inside a link, is in both sets, so a caller can get true
     * from isAnchor and from isImage for the same result.
     */
    public static boolean isImage(HitResult result) {
        return result != null && (result.type == WebView.HitTestResult.IMAGE_TYPE
                || result.type == WebView.HitTestResult.IMAGE_ANCHOR_TYPE
                || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
    }
}
