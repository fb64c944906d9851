/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class HostResignatureRescanResult {
    private ManagedObjectReference result;

    public ManagedObjectReference getResult() {
        return result;
    }

    public void setResult(ManagedObjectReference value) {
        this.result = value;
    }
}
