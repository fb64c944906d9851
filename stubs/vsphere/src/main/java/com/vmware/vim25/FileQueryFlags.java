/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class FileQueryFlags {
    private Boolean fileOwner;
    private Boolean fileType;

    public void setFileOwner(Boolean value) {
        this.fileOwner = value;
    }

    public void setFileType(Boolean value) {
        this.fileType = value;
    }
}
