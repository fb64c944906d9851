/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class VmDiskFileQuery extends FileQuery {
    private VmDiskFileQueryFlags details;

    public void setDetails(VmDiskFileQueryFlags value) {
        this.details = value;
    }
}
