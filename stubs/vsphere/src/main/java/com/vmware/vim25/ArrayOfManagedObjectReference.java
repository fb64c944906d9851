/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfManagedObjectReference {
    private List<ManagedObjectReference> managedObjectReference = new ArrayList<ManagedObjectReference>();

    public List<ManagedObjectReference> getManagedObjectReference() {
        return managedObjectReference;
    }
}
