/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public enum VirtualSCSISharing {
    NO_SHARING, VIRTUAL_SHARING, PHYSICAL_SHARING
}
