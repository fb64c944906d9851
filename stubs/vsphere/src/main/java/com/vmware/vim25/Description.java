/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class Description {
    private String label;

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        this.label = value;
    }
}
