/*
 * Rescan operation: for each VM UUID in the parsed command line it finds the VM's host and runs
 * the storage rescan chosen by the parser's storage type, visiting each host name once. A fault on
 * one host is recorded on that VM and in the returned code, but the loop carries on with the
 * remaining VMs.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.general.StorageType;
import com.cytalia.serviceguard.vmfs.mo.HostStorageSystem;
import com.cytalia.serviceguard.vmfs.mo.HostSystem;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.mospecific.TaskUtils;
import com.vmware.vim25.HostConfigFaultFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualMachineRuntimeInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RescanOp extends Operation {
  TaskUtils tu = new TaskUtils();
  /**
   * Copies of the port and service content kept by this class and used for its own host lookups;
   * the constructor sets them to the same objects it hands to the base class.
   */
  VimPortType vimPort = null;
  ServiceContent serviceContent = null;
  Parser pr = null;
  StorageType type;

  public RescanOp(final VimPortType vimPortType, final ServiceContent serviceContent, final Parser parser) {
    super(vimPortType, serviceContent, parser);
    this.vimPort = vimPortType;
    this.serviceContent = serviceContent;
    // The storage type is read once at construction, so the parser must be non-null.
    type = parser.getStorageType();
  }

  public ErrorCode doRescan(final ArrayList<VirtualMachine> virtualMachineList) {
    logger.entry("RescanOp-doRescan");
    ErrorCode rv = ErrorCode.NO_ERROR;
    HashSet<String> hs = new HashSet<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
    // UUIDs come from the parser, the same source createVirtualMachineList uses.
    List<String> vmManagedObjectList = this.getParserObject().getVirtualMachineList();
    for (String vmName : vmManagedObjectList) {
      VirtualMachine virtualMachine = getVirtualMachineByUuid(vmName);
      List<String> al = new ArrayList<>();
      try {
        VirtualMachineRuntimeInfo vmri = virtualMachine.getRuntime();
        HostSystem hostSystem = new HostSystem(vimPort, serviceContent, vmri.getHost());
        HostStorageSystem hostStorageSystem =
            new HostStorageSystem(vimPort, serviceContent, hostSystem.getConfigMangerHSS());
        /* rescan each host only once */
        if (!hs.contains(virtualMachine.getHost().getName())) {
          // VMFS runs only a VMFS rescan, HBA only an adapter rescan, and any other type runs
          // both, with the adapter rescan first.
          if (type.equals(StorageType.VMFS)) {
            hostStorageSystem.rescanVmfs();
          } else if (type.equals(StorageType.HBA)) {
            hostStorageSystem.rescanAllHba();
          } else {
            hostStorageSystem.rescanAllHba();
            hostStorageSystem.rescanVmfs();
          }
          // Recorded only after the rescans succeed, so a failed host is tried again for the next
          // VM that runs on it.
          hs.add(virtualMachine.getHost().getName());
        }
      } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg | HostConfigFaultFaultMsg e) {
        e.printStackTrace();
        al.add(e.getMessage());
        virtualMachine.setErrorList(al);
        // Once set, FAIL_TO_DO_RESCAN stays the result even if later VMs succeed.
        rv = ErrorCode.FAIL_TO_DO_RESCAN;
      }
    }
    logger.exit("RescanOp-doRescan");
    return rv;
  }

}
