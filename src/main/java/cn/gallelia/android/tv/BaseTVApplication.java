/*
 * Keeps the application instance in a static field for code that has no context of its own. It
 * also starts the analytics SDK once per process, passing the channel that WalleChannelReader
 * reads from the installed APK.
 */
package cn.gallelia.android.tv;

import androidx.multidex.MultiDexApplication;

import com.meituan.android.walle.WalleChannelReader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class BaseTVApplication extends MultiDexApplication {

    public static BaseTVApplication sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = this;

        UMConfigure.init(this, "YOUR_UMENG_APP_KEY", WalleChannelReader.getChannel(this), UMConfigure.DEVICE_TYPE_BOX, "");
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }
}
