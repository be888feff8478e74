/*
 * The system property is read when each instance is created, so setting it later affects only
 * instances made afterwards.
 */
package settings

/**
 * The app's own settings handed to the SDK through its config. customBaseUrl, when set (for
 * example with -Dpositive_sdk.base_url=http://127.0.0.1:8080), replaces the default API host.
 */
class SdkSettings {
    var customBaseUrl: String = System.getProperty("positive_sdk.base_url", "")
    var httpDnsAccountId: String = ""
}
