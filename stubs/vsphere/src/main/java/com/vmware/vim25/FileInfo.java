/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class FileInfo {
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String value) {
        this.path = value;
    }
}
