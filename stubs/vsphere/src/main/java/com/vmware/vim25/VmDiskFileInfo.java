/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class VmDiskFileInfo extends FileInfo {
    private String diskType;

    public String getDiskType() {
        return diskType;
    }

    public void setDiskType(String value) {
        this.diskType = value;
    }
}
