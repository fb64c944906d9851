/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * This class extends VirtualDevice directly and declares busNumber and device itself; in the
 * vSphere API both of these belong to VirtualController, the parent class of
 * VirtualSCSIController.
 */
public class VirtualSCSIController extends VirtualDevice {
    private int busNumber;
    private VirtualSCSISharing sharedBus;
    private List<Integer> device = new ArrayList<Integer>();

    public int getBusNumber() {
        return busNumber;
    }

    public void setBusNumber(int value) {
        this.busNumber = value;
    }

    public VirtualSCSISharing getSharedBus() {
        return sharedBus;
    }

    public void setSharedBus(VirtualSCSISharing value) {
        this.sharedBus = value;
    }

    public List<Integer> getDevice() {
        return device;
    }
}
