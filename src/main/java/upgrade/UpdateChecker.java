/*
 * Reports whether min_version in VipManager's upgrade_app JSON is above the installed version
 * code. A missing string or field, or a parse error, is caught and yields false.
 */
package upgrade;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import app.config.VipManager;
import app.ui.AppInfoUtil;

/**
 * 检查升级
 */
public class UpdateChecker {

    public static boolean isUpgradeRequired() {
        boolean needUpgrade = false;
        try {
            String upgradeJson = VipManager.getInstance().getString("upgrade_app");
            JSONObject jsonObject = JSON.parseObject(upgradeJson);
            int version = jsonObject.getInteger("min_version");
            int currentVersion = AppInfoUtil.getVersionCode();
            // For example, min_version 120 against version code 118 gives true, and equal versions
            // give false.
            needUpgrade = version > currentVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return needUpgrade;
    }
}
