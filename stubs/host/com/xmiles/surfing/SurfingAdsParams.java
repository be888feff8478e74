// Stand-in for xmiles Surfing's init params: app id and product id, made through builder().
package com.xmiles.surfing;

public class SurfingAdsParams {
    private final String appId;
    private final String prdId;

    private SurfingAdsParams(Builder builder) {
        appId = builder.appId;
        prdId = builder.prdId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getAppId() {
        return appId;
    }

    public String getPrdId() {
        return prdId;
    }

    public static class Builder {
        private String appId;
        private String prdId;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder prdId(String prdId) {
            this.prdId = prdId;
            return this;
        }

        public SurfingAdsParams build() {
            return new SurfingAdsParams(this);
        }
    }
}
