/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class SelectionSpec {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
