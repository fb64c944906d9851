/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterSpec {
    private List<ObjectSpec> objectSet = new ArrayList<ObjectSpec>();
    private List<PropertySpec> propSet = new ArrayList<PropertySpec>();

    public List<ObjectSpec> getObjectSet() {
        return objectSet;
    }

    public List<PropertySpec> getPropSet() {
        return propSet;
    }
}
