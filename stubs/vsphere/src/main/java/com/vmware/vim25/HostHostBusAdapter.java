/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class HostHostBusAdapter {
    private String device;

    public String getDevice() {
        return device;
    }

    public void setDevice(String value) {
        this.device = value;
    }
}
