// Stand-in for TopOn's test-device callback: receives the device info ATSDK.testModeDeviceInfo reports.
package com.anythink.core.api;

public interface DeviceInfoCallback {
    void deviceInfo(String info);
}
