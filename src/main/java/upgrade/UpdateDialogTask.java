/*
 * Shows a dialog for an app package described by a JSON string with force, package, message, icon
 * and isClose fields. It returns early when the context is not alive or package is empty. The
 * dialog is shown only if the per-package flag is unset, unless force is true. OK and the close
 * icon both set that flag, and OK also calls ChannelUtil.rateUs for the package. Forced dialogs
 * record their dismissal time, and any parse or view error is caught and printed, so no dialog is
 * shown.
 */
package upgrade;

import all.video.downloader.video.saver.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mobile.utils.SPUtils;
import com.video.downloader.utils.ChannelUtil;
import com.video.downloader.utils.ImageUtil;
import com.video.downloader.widget.dialog.CustomDialog;

import app.ui.AppUtils;
import app.ui.ViewUtils;

/**
 *
 * UpdateDialogTask 任务，用于处理应用更新相关的对话框显示。<br/>
 */
public class UpdateDialogTask implements Runnable {

    public final Context context;
    public final String json;

    public UpdateDialogTask(Context context, String json) {
        this.context = context;
        this.json = json;
    }

    @Override
    public void run() {
        if (!ViewUtils.isContextAlive(context)) {
            return;
        }
        try {
            // 新版本升级
            // package: 要升级的应用包名
            // message: Dialog显示的信息
            // icon: Dialog显示的App的图标
            JSONObject jsonObject = JSON.parseObject(json);
            // getBooleanValue treats a missing force as false.
            boolean force = jsonObject.getBooleanValue("force");
            String packageName = jsonObject.getString("package");
            String message = jsonObject.getString("message");
            String icon = jsonObject.getString("icon");

            boolean isClose = jsonObject.getBoolean("isClose");

            if (TextUtils.isEmpty(packageName)) {
                return;
            }
            // The key is per package, so closing one package's dialog leaves other packages'
            // dialogs unaffected.
            final String key = "new_app_close_" + packageName;
            // force bypasses the stored flag, so a forced dialog reappears even after OK or close.
            if (!SPUtils.getBoolean(key) || force) {
                View view = AppUtils.inflateView(R.layout.d_dialog_update_version_view);
                // isClose true hides the close icon. Because setCancelable(false) is set below,
                // the positive button is then the remaining control.
                if (isClose) {
                    view.findViewById(R.id.iv_close).setVisibility(View.GONE);
                }
                TextView textMessage = view.findViewById(R.id.tv_dialog_message);
                ImageView imageIcon = view.findViewById(R.id.iv_dialog_icon);
                // An empty message or icon keeps whatever the layout already shows.
                if (!TextUtils.isEmpty(message)) {
                    textMessage.setText(message);
                }
                if (!TextUtils.isEmpty(icon)) {
                    ImageUtil.loadUrl(imageIcon, icon);
                }
                CustomDialog dialog = new CustomDialog.Builder(context)
                        .setView(view)
                        .setPositiveButton(R.string.bb_base_ok, new CustomDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(CustomDialog dialog) {
                                // The flag is saved before the context check, so the dialog stays
                                // suppressed even if rateUs is skipped.
                                SPUtils.put(key, true);
                                if (ViewUtils.isContextAlive(context)) {
                                    ChannelUtil.rateUs(context, packageName);
                                }
                            }
                        }).setCancelable(false)
                        .setDismissListener(force ? new ForceUpgradeDismissListener() : null)
                        .create();
                // The close handler is attached after create because it needs the built dialog.
                View close = view.findViewById(R.id.iv_close);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.forceDismiss();
                        SPUtils.put(key, true);
                    }
                });
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
