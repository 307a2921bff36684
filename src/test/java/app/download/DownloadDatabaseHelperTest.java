/*
 * Checks how DownloadDatabaseHelper maps rows of its downloads table to DownloadBean fields, and
 * how its soft delete works. A row inserted straight through SQLite is read back field by field,
 * rewritten by updateProgress, then marked deleted and cleared. Several column names differ from
 * the bean's fields: description fills filePath, current_bytes fills downloadedBytes and lastmod
 * fills lastModified.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.mobile.downloader.DownloadBean;
import com.mobile.downloader.DownloadQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseHelperTest {

    @Test
    public void storedRowComesBackAsBeanUntilDeletedAndCleared() {
        DownloadDatabaseHelper db = new DownloadDatabaseHelper(RuntimeEnvironment.getApplication());
        ContentValues row = new ContentValues();
        row.put("title", "clip.mp4");
        row.put("description", "saved clip");
        row.put("uri", "http://127.0.0.1/clip.m3u8");
        row.put("local_uri", "file:///sdcard/Download/clip.mp4");
        row.put("mimetype", "video/mp4");
        row.put("total_bytes", 1000);
        row.put("current_bytes", 400);
        row.put("numfailed", 2);
        row.put("error_code", 6);
        row.put("lastmod", 1234L);
        row.put("referer_v2", "http://127.0.0.1/page");
        row.put("cookie_v2", "k=v");
        // The flag columns hold the integer 1 and come back as the booleans resumable and
        // completionNotified.
        row.put("can_resume", 1);
        row.put("has_notify_complete", 1);
        row.put("etag", "\"e1\"");
        row.put("status", 193);
        row.put("connection_type", 2);
        row.put("slice_status", "0|0|400|1000");
        long id = db.getWritableDatabase().insert("downloads", null, row);

        // The false argument leaves out rows marked deleted. The table holds only this row, so
        // index 0 is that row.
        DownloadBean bean = db.queryDownloads(new DownloadQuery(), false).get(0);
        assertEquals(id, bean.taskId);
        assertEquals("clip.mp4", bean.fileName);
        assertEquals("saved clip", bean.filePath);
        assertEquals("http://127.0.0.1/clip.m3u8", bean.url);
        assertEquals("file:///sdcard/Download/clip.mp4", bean.localUri);
        assertEquals("video/mp4", bean.mimeType);
        assertEquals(1000, bean.totalBytes);
        assertEquals(400, bean.downloadedBytes);
        assertEquals(2, bean.numFailed);
        assertEquals(6, bean.errorCode);
        assertEquals(1234L, bean.lastModified);
        assertEquals("http://127.0.0.1/page", bean.referer);
        assertEquals("k=v", bean.cookie);
        assertTrue(bean.resumable);
        assertTrue(bean.completionNotified);
        assertEquals("\"e1\"", bean.etag);
        assertEquals(193, bean.status);
        assertEquals(2, bean.connectionType);
        assertEquals("0|0|400|1000", bean.sliceStatus);

        // an m3u8 row saved before its playlist was read keeps NULL, not the text "null"
        db.updateProgress(bean);
        bean = db.queryDownloads(new DownloadQuery(), false).get(0);
        assertNull(bean.m3u8Info);
        assertNull(bean.m3u8Status);
        // After updateProgress the row reads back numFailed 0, not the 2 that the bean carried
        // into the call.
        assertEquals(0, bean.numFailed);

        db.markDeleted(new int[]{bean.taskId});
        assertTrue(db.queryDownloads(new DownloadQuery(), false).isEmpty());
        // A marked row stays in the table and is seen only when passing true, with marked set,
        // until clearDeleted removes it.
        assertTrue(db.queryDownloads(new DownloadQuery(), true).get(0).marked);
        db.clearDeleted();
        assertTrue(db.queryDownloads(new DownloadQuery(), true).isEmpty());
    }
}
