/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class HostStorageDeviceInfo {
    private List<HostHostBusAdapter> hostBusAdapter = new ArrayList<HostHostBusAdapter>();
    private List<ScsiLun> scsiLun = new ArrayList<ScsiLun>();

    public List<HostHostBusAdapter> getHostBusAdapter() {
        return hostBusAdapter;
    }

    public List<ScsiLun> getScsiLun() {
        return scsiLun;
    }
}
