/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class VirtualDiskRawDiskMappingVer1BackingInfo extends VirtualDeviceFileBackingInfo {
    private String deviceName;
    private String compatibilityMode;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }

    public void setCompatibilityMode(String value) {
        this.compatibilityMode = value;
    }
}
