/*
 * Holds four Firebase on/off flags in an immutable object that Builder creates. Every Builder flag
 * starts false, so any option left unset is off in the built config. Only the auto-init, analytics
 * and messaging flags have getters.
 */
package firebase

class FirebaseConfig(
    private val autoInit: Boolean,
    private val analyticsEnabled: Boolean,
    private val isCrashlyticsEnabled: Boolean,
    private val messagingEnabled: Boolean
) {
    fun isAutoInit(): Boolean {
        return this.autoInit
    }

    fun isMessagingEnabled(): Boolean {
        return this.messagingEnabled
    }

    fun isAnalyticsEnabled(): Boolean {
        return this.analyticsEnabled
    }

    /**
     * Setters return this so that calls can be chained, and each build call makes a new
     * FirebaseConfig from the current fields.
     */
    class Builder {
        private var autoInit = false
        private var analyticsEnabled = false
        private var isCrashlyticsEnabled = false
        private var messagingEnabled = false

        fun build(): FirebaseConfig {
            return FirebaseConfig(
                autoInit = autoInit,
                analyticsEnabled = analyticsEnabled,
                isCrashlyticsEnabled = isCrashlyticsEnabled,
                messagingEnabled = messagingEnabled
            )
        }

        /**
         * The value is stored in isCrashlyticsEnabled.
         */
        fun setLoggingEnabled(enable: Boolean): Builder {
            this.isCrashlyticsEnabled = enable
            return this
        }

        fun setAnalyticsEnabled(enable: Boolean): Builder {
            this.analyticsEnabled = enable
            return this
        }

        fun setAutoInit(enable: Boolean): Builder {
            this.autoInit = enable
            return this
        }

        fun setMessagingEnabled(enable: Boolean): Builder {
            this.messagingEnabled = enable
            return this
        }
    }
}
