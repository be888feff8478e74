// Stand-in for the ThinkingData SDK's TDConfig: app id, server URL, instance name and mode.
package cn.thinkingdata.android;

import android.content.Context;

public class TDConfig {
    public enum ModeEnum {
        NORMAL,
        DEBUG
    }

    private final String appId;
    private final String serverUrl;
    private final String name;
    private ModeEnum mode = ModeEnum.NORMAL;

    private TDConfig(String appId, String serverUrl, String name) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.name = name;
    }

    /**
     * The context is ignored and each call makes a new config, unlike ThinkingData's own
     * getInstance.
     */
    public static TDConfig getInstance(Context context, String appId, String serverUrl, String name) {
        return new TDConfig(appId, serverUrl, name);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public ModeEnum getMode() {
        return mode;
    }

    public String getAppId() {
        return appId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public String getName() {
        return name;
    }
}
