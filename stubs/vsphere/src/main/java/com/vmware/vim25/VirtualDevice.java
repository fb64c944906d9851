/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

/**
 * Unlike vSphere's VirtualDevice, this stub has no connectable or slotInfo members.
 */
public class VirtualDevice {
    private int key;
    private Description deviceInfo;
    private VirtualDeviceBackingInfo backing;
    private Integer controllerKey;
    private Integer unitNumber;

    public int getKey() {
        return key;
    }

    public void setKey(int value) {
        this.key = value;
    }

    public Description getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(Description value) {
        this.deviceInfo = value;
    }

    public VirtualDeviceBackingInfo getBacking() {
        return backing;
    }

    public void setBacking(VirtualDeviceBackingInfo value) {
        this.backing = value;
    }

    public Integer getControllerKey() {
        return controllerKey;
    }

    public void setControllerKey(Integer value) {
        this.controllerKey = value;
    }

    public Integer getUnitNumber() {
        return unitNumber;
    }

    public void setUnitNumber(Integer value) {
        this.unitNumber = value;
    }
}
