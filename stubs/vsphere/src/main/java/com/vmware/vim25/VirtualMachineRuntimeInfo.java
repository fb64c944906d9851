/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class VirtualMachineRuntimeInfo {
    private ManagedObjectReference host;
    private VirtualMachinePowerState powerState;

    public ManagedObjectReference getHost() {
        return host;
    }

    public void setHost(ManagedObjectReference value) {
        this.host = value;
    }

    public VirtualMachinePowerState getPowerState() {
        return powerState;
    }

    public void setPowerState(VirtualMachinePowerState value) {
        this.powerState = value;
    }
}
