/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectContent {
    private ManagedObjectReference obj;
    private List<DynamicProperty> propSet = new ArrayList<DynamicProperty>();

    public ManagedObjectReference getObj() {
        return obj;
    }

    public void setObj(ManagedObjectReference value) {
        this.obj = value;
    }

    public List<DynamicProperty> getPropSet() {
        return propSet;
    }
}
