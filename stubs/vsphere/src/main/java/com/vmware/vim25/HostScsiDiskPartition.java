/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class HostScsiDiskPartition {
    private String diskName;

    public String getDiskName() {
        return diskName;
    }

    public void setDiskName(String value) {
        this.diskName = value;
    }
}
