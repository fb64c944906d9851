/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class ScsiLun {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String value) {
        this.deviceName = value;
    }
}
