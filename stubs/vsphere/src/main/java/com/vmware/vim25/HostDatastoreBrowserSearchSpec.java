/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub has no getters for details or searchCaseInsensitive, unlike the vSphere class.
 */
public class HostDatastoreBrowserSearchSpec {
    private FileQueryFlags details;
    private Boolean searchCaseInsensitive;
    private List<FileQuery> query = new ArrayList<FileQuery>();
    private List<String> matchPattern = new ArrayList<String>();

    public void setDetails(FileQueryFlags value) {
        this.details = value;
    }

    public void setSearchCaseInsensitive(Boolean value) {
        this.searchCaseInsensitive = value;
    }

    public List<FileQuery> getQuery() {
        return query;
    }

    public List<String> getMatchPattern() {
        return matchPattern;
    }
}
