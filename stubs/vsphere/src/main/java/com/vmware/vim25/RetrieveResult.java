/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class RetrieveResult {
    private List<ObjectContent> objects = new ArrayList<ObjectContent>();
    private String token;

    public List<ObjectContent> getObjects() {
        return objects;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
