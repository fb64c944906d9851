/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostDatastoreBrowserSearchResults {
    private String folderPath;
    private List<FileInfo> file = new ArrayList<FileInfo>();

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String value) {
        this.folderPath = value;
    }

    public List<FileInfo> getFile() {
        return file;
    }
}
