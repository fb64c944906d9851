/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualNicManagerNetConfig {
    private String nicType;
    private List<String> selectedVnic = new ArrayList<String>();

    public String getNicType() {
        return nicType;
    }

    public void setNicType(String value) {
        this.nicType = value;
    }

    public List<String> getSelectedVnic() {
        return selectedVnic;
    }
}
