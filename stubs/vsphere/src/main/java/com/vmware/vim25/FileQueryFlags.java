/* Stand-in for the vSphere Web Services class of this name (see stubs/README.md). */
package com.vmware.vim25;

public class FileQueryFlags {
    private Boolean fileOwner;
    private Boolean fileType;

    public Boolean isFileOwner() {
        return fileOwner;
    }

    public void setFileOwner(Boolean value) {
        this.fileOwner = value;
    }

    public Boolean isFileType() {
        return fileType;
    }

    public void setFileType(Boolean value) {
        this.fileType = value;
    }
}
