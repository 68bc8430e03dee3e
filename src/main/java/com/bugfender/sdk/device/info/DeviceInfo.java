/*
 * Describes the device and app that the SDK runs in: hardware, operating system, locale, memory,
 * storage, uptime and app build details, each read through its own getter.
 */
package com.bugfender.sdk.device.info;

public interface DeviceInfo {

    /**
     * Marked deprecated, so any caller of getLegacyId gets a compiler warning.
     */
    @Deprecated
    String getLegacyId();

    String getModel();

    String getOsVersion();

    String getManufacturer();

    float getBatteryLevel();

    String getLocale();

    String getTimeZone();

    String getCarrier();

    String getAppName();

    int getSdkVersion();

    String getBuild();

    long getFirstSeen();

    long getUptime();

    long getTotalMemory();

    String getPlatform();

    String getLanguage();

    long getFreeStorage();

    long getTotalStorage();
}
