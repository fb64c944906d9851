/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostVmfsVolume {
    private List<HostScsiDiskPartition> extent = new ArrayList<HostScsiDiskPartition>();

    public List<HostScsiDiskPartition> getExtent() {
        return extent;
    }
}
