/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class HostFibreChannelHba extends HostHostBusAdapter {
    private long portWorldWideName;
    private long nodeWorldWideName;

    public long getPortWorldWideName() {
        return portWorldWideName;
    }

    public void setPortWorldWideName(long value) {
        this.portWorldWideName = value;
    }

    public long getNodeWorldWideName() {
        return nodeWorldWideName;
    }

    public void setNodeWorldWideName(long value) {
        this.nodeWorldWideName = value;
    }
}
