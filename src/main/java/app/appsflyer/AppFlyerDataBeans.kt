/*
 * Holds the attribution result handed to BeansListener; fields other than isOrganic start at
 * fallback values.
 */
package app.appsflyer

class AppFlyerDataBeans(
        var isOrganic: Boolean = true
) {
    var channel = "unknown"
    var mediaSource = "unknown"
    var installTime = ""
    var isFirstLaunch = true
    var campaign = "None"
    var adgroup = ""

    /**
     * Equality and hash use only isOrganic, so results differing only in campaign or channel
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppFlyerDataBeans) return false

        return isOrganic == other.isOrganic
    }

    override fun hashCode(): Int {
        return if (isOrganic) 1 else 0
    }

    override fun toString(): String {
        return "AppFlyerDataBeans(organic=$isOrganic)"
    }
}
