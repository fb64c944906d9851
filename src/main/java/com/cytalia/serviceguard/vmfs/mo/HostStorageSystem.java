package com.cytalia.serviceguard.vmfs.mo;

import com.vmware.vim25.HostConfigFaultFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

/**
 * Thin wrapper around a host's storage system. Both calls are sent to the server with this
 * object's reference and return no Task.
 */
public class HostStorageSystem extends ManagedObject {

  /**
   * This class represents storage management services on the ESX host.
   *
   * HostStorageSystem method extends the ManagedObject class which requires VimPortType
   * ServiceContent, ManagedObjectReference
   *
   * @param vimPortType VimPortType
   * @param serviceContent ServiceContent
   * @param mor ManagedObjectReference
   */
  public HostStorageSystem(
      VimPortType vimPortType, ServiceContent serviceContent, ManagedObjectReference mor) {
    super(vimPortType, serviceContent, mor);
  }

  /**
   * This methods rescans all host bus adapters to discover new storage devices.
   *
   * @throws HostConfigFaultFaultMsg if any
   * @throws RuntimeFaultFaultMsg if any
   */
  public void rescanAllHba() throws HostConfigFaultFaultMsg, RuntimeFaultFaultMsg {
    // Newly presented LUNs must be visible to the host before rescanVmfs can find VMFS volumes on
    // them, so this rescan goes first when both are needed.
    vimPort.rescanAllHba(this.getMOR());
  }

  /**
   * This methods scans the VMFS volumes for existing, new, modified and deleted VMFS file systems.
   *
   * @throws HostConfigFaultFaultMsg if any
   * @throws RuntimeFaultFaultMsg if any
   */
  public void rescanVmfs() throws HostConfigFaultFaultMsg, RuntimeFaultFaultMsg {
    vimPort.rescanVmfs(this.getMOR());
  }
}
