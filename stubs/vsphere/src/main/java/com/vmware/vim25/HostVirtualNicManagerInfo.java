/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostVirtualNicManagerInfo {
    private List<VirtualNicManagerNetConfig> netConfig = new ArrayList<VirtualNicManagerNetConfig>();

    public List<VirtualNicManagerNetConfig> getNetConfig() {
        return netConfig;
    }
}
