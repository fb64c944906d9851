/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfHostDatastoreBrowserSearchResults {
    private List<HostDatastoreBrowserSearchResults> hostDatastoreBrowserSearchResults = new ArrayList<HostDatastoreBrowserSearchResults>();

    public List<HostDatastoreBrowserSearchResults> getHostDatastoreBrowserSearchResults() {
        return hostDatastoreBrowserSearchResults;
    }
}
