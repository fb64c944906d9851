/* Stand-in for the vSphere Web Services service class (see README.md): its port is the in-process vsphere.standin server. */
package com.vmware.vim25;

import vsphere.standin.StandInServer;

public class VimService {
    public VimPortType getVimPort() {
        return new StandInServer();
    }
}
