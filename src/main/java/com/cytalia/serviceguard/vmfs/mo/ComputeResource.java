/*
 * Wraps a compute resource managed object and reads its hosts, parent and resource pool on demand.
 * Each getter passes a property path to the inherited getCurrentProperty call and casts the
 * result, so every getter can raise the same property and runtime faults.
 */
package com.cytalia.serviceguard.vmfs.mo;

import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.List;

public class ComputeResource extends ManagedObject {
    /**
     * Constructor.
     * 
     * @param vm
     *           VimPortType handle.
     * @param sc
     *           ServiceContent handle.
     * @param mor
     *           Managed Object Reference handle.
     * @throws RuntimeFaultFaultMsg
     * @throws InvalidPropertyFaultMsg
     *
     */
    public ComputeResource(
            VimPortType vm, ServiceContent sc, ManagedObjectReference mor)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        super(vm, sc, mor);
    }

    // Start of Get values
    public List<ManagedObjectReference> getHosts()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // The host property arrives wrapped in an ArrayOfManagedObjectReference; unwrapping it
        // gives the plain list of host references.
        ArrayOfManagedObjectReference refs = (ArrayOfManagedObjectReference) super.getCurrentProperty(
                "host");
        return refs.getManagedObjectReference();
    }

    public ManagedObjectReference getParent()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // The cast follows the property's type: parent and resourcePool are single references, not
        // arrays.
        return (ManagedObjectReference) super.getCurrentProperty(
                "parent");
    }

    public ManagedObjectReference getResourcePool()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        return (ManagedObjectReference) super.getCurrentProperty(
                "resourcePool");
    }

}
