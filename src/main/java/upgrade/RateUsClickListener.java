/*
 * Dialog button listener that calls ChannelUtil.rateUs with the stored context. The call is
 * skipped when ViewUtils reports that the context is no longer alive.
 */
package upgrade;

import android.content.Context;

import com.video.downloader.utils.ChannelUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import app.ui.ViewUtils;

/**
 * 好评点击<br/>
 */
public class RateUsClickListener implements CustomDialog.OnDialogClickListener {

    public final Context context;

    public RateUsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(CustomDialog dialog) {
        if (ViewUtils.isContextAlive(context)) {
            ChannelUtil.rateUs(context);
        }
    }
}
