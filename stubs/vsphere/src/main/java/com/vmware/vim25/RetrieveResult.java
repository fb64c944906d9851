/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class RetrieveResult {
    private List<ObjectContent> objects = new ArrayList<ObjectContent>();

    public List<ObjectContent> getObjects() {
        return objects;
    }
}
