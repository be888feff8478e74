// Stand-in for xmiles Shark's init params, made through builder().
package com.xmiles.shark.ad;

import android.app.Application;

import com.xmiles.shark.event.EventServer;
import com.xmiles.shark.event.thinkingdata.ThinkingAnalyticsSDKImp;

public class SharkSdkParams {
    private final Application application;
    private final String prdid;
    private final String surfingAppID;
    private final EventServer eventServer;
    private final ThinkingAnalyticsSDKImp thinkingAnalyticsSDKImp;

    private SharkSdkParams(Builder b) {
        application = b.application;
        prdid = b.prdid;
        surfingAppID = b.surfingAppID;
        eventServer = b.eventServer;
        thinkingAnalyticsSDKImp = b.thinkingAnalyticsSDKImp;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Application getApplication() {
        return application;
    }

    public String getPrdid() {
        return prdid;
    }

    public String getSurfingAppID() {
        return surfingAppID;
    }

    public EventServer getEventServer() {
        return eventServer;
    }

    public ThinkingAnalyticsSDKImp getThinkingAnalyticsSDKImp() {
        return thinkingAnalyticsSDKImp;
    }

    public static class Builder {
        private Application application;
        private String prdid;
        private String surfingAppID;
        private EventServer eventServer;
        private ThinkingAnalyticsSDKImp thinkingAnalyticsSDKImp;

        public Builder application(Application application) {
            this.application = application;
            return this;
        }

        public Builder prdid(String prdid) {
            this.prdid = prdid;
            return this;
        }

        public Builder surfingAppID(String surfingAppID) {
            this.surfingAppID = surfingAppID;
            return this;
        }

        public Builder eventServer(EventServer eventServer) {
            this.eventServer = eventServer;
            return this;
        }

        public Builder thinkingAnalyticsSDKImp(ThinkingAnalyticsSDKImp imp) {
            this.thinkingAnalyticsSDKImp = imp;
            return this;
        }

        public SharkSdkParams build() {
            return new SharkSdkParams(this);
        }
    }
}
