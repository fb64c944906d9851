/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class HostInternetScsiHba extends HostHostBusAdapter {
    private String iScsiName;
    private String iScsiAlias;

    public String getIScsiName() {
        return iScsiName;
    }

    public void setIScsiName(String value) {
        this.iScsiName = value;
    }

    public String getIScsiAlias() {
        return iScsiAlias;
    }

    public void setIScsiAlias(String value) {
        this.iScsiAlias = value;
    }
}
