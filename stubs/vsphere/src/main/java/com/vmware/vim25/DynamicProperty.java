/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class DynamicProperty {
    private String name;
    private Object val;

    public void setName(String value) {
        this.name = value;
    }

    public Object getVal() {
        return val;
    }

    public void setVal(Object value) {
        this.val = value;
    }
}
