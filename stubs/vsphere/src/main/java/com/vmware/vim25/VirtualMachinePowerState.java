/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public enum VirtualMachinePowerState {
    POWERED_OFF, POWERED_ON, SUSPENDED
}
