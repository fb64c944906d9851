/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class VirtualDeviceFileBackingInfo extends VirtualDeviceBackingInfo {
    private String fileName;
    private ManagedObjectReference datastore;
    private String diskMode;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

    public void setDatastore(ManagedObjectReference value) {
        this.datastore = value;
    }

    public void setDiskMode(String value) {
        this.diskMode = value;
    }
}
