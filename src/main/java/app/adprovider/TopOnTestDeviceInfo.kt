/*
 * A stateless singleton callback that writes whatever device info string TopOn hands over,
 * unchanged, under the TopOn tag.
 */
package app.adprovider

import app.common.LogUtils
import com.anythink.core.api.DeviceInfoCallback

/**
 * Logs the device info TopOn reports, for registering this device as a test device.
 */
object TopOnTestDeviceInfo : DeviceInfoCallback {
    override fun deviceInfo(info: String) {
        LogUtils.logInfo("TopOn", "test device info: $info")
    }
}
