/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostUnresolvedVmfsResignatureSpec {
    private List<String> extentDevicePath = new ArrayList<String>();

    public List<String> getExtentDevicePath() {
        return extentDevicePath;
    }
}
