/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class VirtualMachineConfigInfo {
    private String uuid;
    private VirtualHardware hardware;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String value) {
        this.uuid = value;
    }

    public VirtualHardware getHardware() {
        return hardware;
    }

    public void setHardware(VirtualHardware value) {
        this.hardware = value;
    }
}
