/* Stand-in for the vSphere Web Services class of this name (see stubs/README.md). */
package com.vmware.vim25;

public class VmDiskFileQueryFlags {
    private Boolean diskType;

    public Boolean isDiskType() {
        return diskType;
    }

    public void setDiskType(Boolean value) {
        this.diskType = value;
    }
}
