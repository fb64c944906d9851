/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertySpec {
    private String type;
    private Boolean all;
    private List<String> pathSet = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public void setAll(Boolean value) {
        this.all = value;
    }

    public List<String> getPathSet() {
        return pathSet;
    }
}
