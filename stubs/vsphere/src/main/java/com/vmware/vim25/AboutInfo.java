/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class AboutInfo {
    private String productLineId;

    public String getProductLineId() {
        return productLineId;
    }

    public void setProductLineId(String value) {
        this.productLineId = value;
    }
}
