/*
 * Carries the ad setup values: the source type, two app ids, an app key and a debug flag, all
 * fixed at construction. The nested Builder gathers them through chained setters, each returning
 * the same builder, and build copies the current values into a new instance.
 */
package com.ad.provider.core

class AdProviderParams(
    val adSourceType: AdSourceType?,
    val qfAppId: String?,
    val topOnAppId: String?,
    val topOnAppKey: String?,
    val debug: Boolean,
) {

    class Builder() {
        private var adSourceType: AdSourceType? = null
        private var qfAppId: String? = null
        private var topOnAppId: String? = null
        private var topOnAppKey: String? = null
        /**
         * Debug stays false and the other fields stay null unless a setter is called before build.
         */
        private var debug: Boolean = false

        fun build(): AdProviderParams {
            return AdProviderParams(
                adSourceType = adSourceType,
                qfAppId = qfAppId,
                topOnAppId = topOnAppId,
                topOnAppKey = topOnAppKey,
                debug = debug
            )
        }

        fun setAdSourceType(adSourceType: AdSourceType?): Builder {
            this.adSourceType = adSourceType
            return this
        }

        fun setDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }

        fun setQfAppId(qfAppId: String?): Builder {
            this.qfAppId = qfAppId
            return this
        }

        fun setTopOnAppId(topOnAppId: String?): Builder {
            this.topOnAppId = topOnAppId
            return this
        }

        fun setTopOnAppKey(topOnAppKey: String?): Builder {
            this.topOnAppKey = topOnAppKey
            return this
        }

    }
}
