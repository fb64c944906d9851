/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfFileQuery {
    private List<FileQuery> fileQuery = new ArrayList<FileQuery>();

    public List<FileQuery> getFileQuery() {
        return fileQuery;
    }
}
