package com.cytalia.serviceguard.vmfs.mo;

import com.vmware.vim25.HostConfigFaultFaultMsg;
import com.vmware.vim25.HostUnresolvedVmfsResignatureSpec;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VmfsAmbiguousMountFaultMsg;

public class HostDatastoreSystem extends ManagedObject {

  /**
   * This class represents datastore management services on an ESX host. HostDatastoreSystem method
   * extends the ManagedObject class which requires VimPortType ServiceContent,
   * ManagedObjectReference
   *
   * @param vimPortType VimPortType
   * @param serviceContent ServiceContent
   * @param mor ManagedObjectReference
   */
  public HostDatastoreSystem(
      VimPortType vimPortType, ServiceContent serviceContent, ManagedObjectReference mor) {
    super(vimPortType, serviceContent, mor);
  }

  /**
   * This method resignatures the VMFS volume presented on naaId NAA device.
   *
   * @param naaId An NAA device Id presenting an unresolved VMFS volume.
   * @return A task reference.
   * @throws HostConfigFaultFaultMsg if any
   * @throws RuntimeFaultFaultMsg if any
   * @throws VmfsAmbiguousMountFaultMsg if any
   */
  public Task resignatureUnresolvedVmfsVolume_Task(String naaId)
      throws HostConfigFaultFaultMsg, RuntimeFaultFaultMsg, VmfsAmbiguousMountFaultMsg {
    logger.entry("HostDatastoreSystem-resignatureUnresolvedVmfsVolume_Task");
    // naaId must not carry the "naa." prefix, which is added here. The ":1" suffix names partition
    // 1 of the device, e.g. naaId "X" gives "/vmfs/devices/disks/naa.X:1".
    String canonicalName = "/vmfs/devices/disks/naa." + naaId + ":1";
    HostUnresolvedVmfsResignatureSpec hostUnresolvedVmfsResignatureSpec =
        new HostUnresolvedVmfsResignatureSpec();
    // The spec lists this single extent path only.
    hostUnresolvedVmfsResignatureSpec.getExtentDevicePath().add(canonicalName);
    // Resignaturing runs asynchronously on the server. The caller waits on the returned Task for
    // the outcome.
    Task task =
        new Task(
            vimPort,
            serviceContent,
            vimPort.resignatureUnresolvedVmfsVolumeTask(
                getMOR(), hostUnresolvedVmfsResignatureSpec));
    // Not reached when the server call throws a fault, so the exit line is missing for failed
    // calls.
    logger.exit("HostDatastoreSystem-resignatureUnresolvedVmfsVolume_Task");
    return task;
  }
}
