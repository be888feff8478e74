/*
 * build wraps the builder itself, not a copy, so setters called on that builder afterwards still
 * change the built config. The getters for debug, mode, ids, keys, channel, settings and callback
 * read the builder. The remaining getters return fixed values and ignore it.
 */
package sdkcore;

import analytics2.ReportChannel;
import callback.ResultCallback;
import settings.SdkSettings;

import org.json.JSONObject;

/**
 * The app's SDK configuration, built once in Application.onCreate and handed to SdkFacade.init.
 * Values the app does not set keep defaults that leave the SDK, Firebase and tracking on.
 */
public class SdkConfig {
    private final Builder builder;

    private SdkConfig(Builder builder) {
        this.builder = builder;
    }

    public boolean isDebugMode() {
        return builder.debug;
    }

    /** 0 selects the test environment. */
    public int getMode() {
        return builder.mode;
    }

    public String getAppId() {
        return builder.appId;
    }

    public String getChannel() {
        return builder.channel;
    }

    public String getAppKey() {
        return builder.appKey;
    }

    public String getSecretKey() {
        return builder.secretKey;
    }

    public ReportChannel getReportChannel() {
        return builder.reportChannel;
    }

    public SdkSettings getAppConfig() {
        return builder.appConfig;
    }

    public ResultCallback getResultCallback() {
        return builder.resultCallback;
    }

    public int getSdkVersionCode() {
        // Fixed values: version code 0, an empty app name, and, in the getters below, an empty
        // region and not ready.
        return 0;
    }

    public String getAppName() {
        return "";
    }

    public String getRegion() {
        return "";
    }

    public boolean isReady() {
        return false;
    }

    /**
     * Fixed: the SDK is enabled and every Firebase feature is on.
     */
    public boolean isEnabled() {
        return true;
    }

    public boolean isFirebaseAutoInit() {
        return true;
    }

    public boolean isFirebaseAnalytics() {
        return true;
    }

    public boolean isFirebaseLogging() {
        return true;
    }

    public boolean isFirebaseMessaging() {
        return true;
    }

    /**
     * Always null, so callers must handle having no extra properties.
     */
    public JSONObject getExtraProperties() {
        return null;
    }

    /**
     * Crash tracking is always reported as off.
     */
    public boolean isCrashTrackingEnabled() {
        return false;
    }

    /**
     * Defaults are debug off and mode 0, so leaving the mode unset selects the test environment.
     * The ids and keys default to empty strings, reporting to SENSOR, and settings to a fresh
     * SdkSettings.
     */
    public static class Builder {
        private boolean debug;
        private int mode;
        private String appId = "";
        private String channel = "";
        private String appKey = "";
        private String secretKey = "";
        private ReportChannel reportChannel = ReportChannel.SENSOR;
        private SdkSettings appConfig = new SdkSettings();
        /**
         * Stays null unless it is set, so getResultCallback can return null.
         */
        private ResultCallback resultCallback;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setSecretKey(String secretKey) {
            this.secretKey = secretKey;
            return this;
        }

        public Builder setReportChannel(ReportChannel reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        public Builder setAppConfig(SdkSettings appConfig) {
            this.appConfig = appConfig;
            return this;
        }

        public Builder setResultCallback(ResultCallback resultCallback) {
            this.resultCallback = resultCallback;
            return this;
        }

        /**
         * Performs no validation, so an empty appId or secretKey still builds.
         */
        public SdkConfig build() {
            return new SdkConfig(this);
        }
    }
}
