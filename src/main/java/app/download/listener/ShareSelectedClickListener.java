/*
 * Builds a share intent from the fragment's downloadBeans whose marked flag is set. Each file
 * becomes a FileProvider content uri, whose authority is the app's package name. One MIME type is
 * chosen for the whole set. The intent goes out through an untitled chooser. With no marked bean
 * nothing happens; any exception, such as getUriForFile rejecting a file outside the provider's
 * paths, is printed and nothing is shared.
 */
package app.download.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;

import androidx.core.content.FileProvider;

import com.mobile.downloader.DownloadBean;
import com.video.downloader.activities.download.DownloadListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

/**
 * Shares every download whose marked flag is set, through the system chooser.
 */
public class ShareSelectedClickListener implements View.OnClickListener {
    public final DownloadListFragment fragment;

    public ShareSelectedClickListener(DownloadListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = this.fragment.getContext();
        Objects.requireNonNull(this.fragment);
        ArrayList selectedBeans = new ArrayList();
        for (DownloadBean downloadBean : this.fragment.downloadBeans) {
            if (downloadBean.marked) {
                selectedBeans.add(downloadBean);
            }
        }
        Objects.requireNonNull(this.fragment);
        try {
            if (selectedBeans.size() != 0) {
                Intent intent = new Intent("android.intent.action.SEND");
                ArrayList uris = new ArrayList();
                boolean hasImage = false;
                boolean hasVideo = false;
                boolean hasOther = false;
                for (Iterator it = selectedBeans.iterator(); it.hasNext(); ) {
                    DownloadBean bean = (DownloadBean) it.next();
                    // The type is read from mimeType, while the file path comes from localUri.
                    if (bean.mimeType.contains("video/")) {
                        hasVideo = true;
                    } else if (bean.mimeType.contains("image/")) {
                        hasImage = true;
                    } else {
                        hasOther = true;
                    }
                    String path = Uri.parse(bean.localUri).getPath();
                    File file = new File(path);
                    uris.add(FileProvider.getUriForFile(this.fragment.getContext(), this.fragment.getContext().getPackageName(), file));
                }
                String mimeType = hasVideo ? "video/*" : "image/*";
                if (hasImage) {
                    mimeType = "image/*";
                }
                // audio and other files, alone or mixed with the rest, go as any type
                if (hasVideo && hasImage || hasOther) {
                    mimeType = "*/*";
                }
                // One uri is sent with ACTION_SEND as a single stream; two or more need
                // SEND_MULTIPLE with a list extra.
                if (uris.size() > 1) {
                    intent.setAction("android.intent.action.SEND_MULTIPLE");
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", uris);
                } else {
                    intent.putExtra("android.intent.extra.STREAM", (Parcelable) uris.get(0));
                }
                intent.setType(mimeType);
                // The context read before the loop starts the chooser; the chooser gets an empty
                // title.
                context.startActivity(Intent.createChooser(intent, ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
