/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualHardware {
    private List<VirtualDevice> device = new ArrayList<VirtualDevice>();

    public List<VirtualDevice> getDevice() {
        return device;
    }
}
