/*
 * The private constructor copies each builder value, so later builder changes never reach an
 * AppSettings already built. Only the nested Builder can create one, and its fields are internal,
 * so they can only be read inside the module.
 */
package settings

/**
 * SDK values collected by SdkImpl.initSettings for AppConfig.
 */
class AppSettings private constructor(builder: Builder) {
    val sdkVersionCode = builder.sdkVersionCode
    val appId = builder.appId
    val appName = builder.appName
    val sdkVersion = builder.sdkVersion
    val sdkId = builder.sdkId
    val region = builder.region
    val debugMode = builder.debugMode
    val ready = builder.ready

    class Builder {
        /**
         * Defaults are zero for numbers, empty strings and false flags, so a bare build gives a
         * debug-off, not-ready settings object.
         */
        internal var sdkVersionCode = 0
        internal var appId = ""
        internal var appName = ""
        internal var sdkVersion = ""
        internal var sdkId = 0
        internal var region = ""
        internal var debugMode = false
        internal var ready = false

        /**
         * Each setter returns the builder through apply, so calls can be chained before build.
         */
        fun setSdkVersionCode(value: Int) = apply { sdkVersionCode = value }
        fun setAppId(value: String) = apply { appId = value }
        fun setAppName(value: String) = apply { appName = value }
        fun setSdkVersion(value: String) = apply { sdkVersion = value }
        fun setSdkId(value: Int) = apply { sdkId = value }
        fun setRegion(value: String) = apply { region = value }
        fun setDebugMode(value: Boolean) = apply { debugMode = value }
        fun setReady(value: Boolean) = apply { ready = value }
        fun build() = AppSettings(this)
    }
}
