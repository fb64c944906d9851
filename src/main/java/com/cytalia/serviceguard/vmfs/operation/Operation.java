/*
 * Shared base for the VMFS storage operations: it holds the vSphere port, the service content and
 * the parsed command line, and turns the parser's list of VM UUIDs into populated VirtualMachine
 * objects. createVirtualMachineList resolves each UUID through getVirtualMachineByUuid, optionally
 * rescans VMFS once per host, and then hands the object to PopulateManagedObjects, passing this
 * instance along. The compileTimeErrorCheck methods judge a populated VM only by substrings of its
 * toString text, so they depend on the key=value markers that VirtualMachine writes there. The
 * device helpers map disk backing file names to devices, or "bus:unit" slots to file names, and
 * re-read the configuration after a rescan when talking to vCenter.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.ServerType;
import com.cytalia.serviceguard.vmfs.mo.HostStorageSystem;
import com.cytalia.serviceguard.vmfs.mo.HostSystem;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Logger;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.general.StringManipulation;
import com.cytalia.serviceguard.vmfs.utility.mospecific.PopulateManagedObjects;
import com.vmware.vim25.HostConfigFaultFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualSCSIController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for all attach/detach operations in case of VMFS storage.
 */
public abstract class Operation {
  /**
   * One static logger is shared by every operation instance; methods wrap their work in entry/exit
   * calls tagged "Class-method".
   */
  static Logger logger = Logger.getInstance();

  /**
   * Set once by the constructor and used for every vSphere call below, including the host lookups
   * and the UUID search.
   */
  private VimPortType vimPort = null;
  private ServiceContent serviceContent = null;
  private Parser pr = null;

  public Operation(
      final VimPortType vimPortType, final ServiceContent serviceContent, final Parser parser) {
    this.vimPort = vimPortType;
    this.serviceContent = serviceContent;
    setParserObject(parser);
  }

  private void setParserObject(final Parser parser) {
    this.pr = parser;
  }

  public Parser getParserObject() {
    return this.pr;
  }

  public VimPortType getVimPortType() {
    return vimPort;
  }

  public ServiceContent getServiceContent() {
    return serviceContent;
  }

  /**
   * This method is used to rescan VMFS/DATASTORE on the host of the virtual machine.
   */
  public void rescanVMFSOnHost(final VirtualMachine virtualMachine)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, HostConfigFaultFaultMsg {

    logger.entry("Operation-rescanVMFSOnHost");
    // Finds the VM's current host from its runtime info, then that host's storage system, and asks
    // it to rescan VMFS; any fault reaches the caller.
    VirtualMachineRuntimeInfo vmri = virtualMachine.getRuntime();
    HostSystem hs = new HostSystem(vimPort, serviceContent, vmri.getHost());
    HostStorageSystem hss =
        new HostStorageSystem(vimPort, serviceContent, hs.getConfigMangerHSS());
    hss.rescanVmfs();
    logger.exit("Operation-rescanVMFSOnHost");
  }

  public void rescanHBAOnHost(final VirtualMachine virtualMachine)
    throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, HostConfigFaultFaultMsg {

    // Uses the same host lookup as rescanVMFSOnHost but runs rescanAllHba on the host's storage
    // system instead of a VMFS rescan.
    logger.entry("Operation-rescanHBAOnHost");
    VirtualMachineRuntimeInfo vmri = virtualMachine.getRuntime();
    HostSystem hs = new HostSystem(vimPort, serviceContent, vmri.getHost());
    HostStorageSystem hss =
      new HostStorageSystem(vimPort, serviceContent, hs.getConfigMangerHSS());
    hss.rescanAllHba();
    logger.exit("Operation-rescanHBAOnHost");
  }

  /**
   * This method is used to collect all the virtual devices from the virtual machine.
   */
  protected Map<String,VirtualDevice> getVirtualDevices(final VirtualMachine virtualMachine) {
    // Keys are backing file names. A disk whose backing is none of the three handled kinds goes in
    // under a null key, and disks that share a key keep only the last one.
    Map<String,VirtualDevice> virtualDeviceMap = new HashMap<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
    logger.entry("Operation-getVirtualDevices");
    List<VirtualDevice> virtualDeviceList = virtualMachine.getDevices();
    // A VM with no device list yields an empty map, never null.
    if (virtualDeviceList == null) {
      logger.exit("Operation-getVirtualDevices");
      return virtualDeviceMap;
    }

    for (VirtualDevice virtualDevice : virtualDeviceList) {
      if (virtualDevice instanceof VirtualDisk) {
        String fileName = null;
        if (virtualDevice.getBacking() instanceof VirtualDiskFlatVer2BackingInfo)
          fileName = ((VirtualDiskFlatVer2BackingInfo) virtualDevice.getBacking()).getFileName();
        else if (virtualDevice.getBacking() instanceof VirtualDiskFlatVer1BackingInfo)
          fileName = ((VirtualDiskFlatVer1BackingInfo) virtualDevice.getBacking()).getFileName();
        else if (virtualDevice.getBacking() instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
          fileName =
              ((VirtualDiskRawDiskMappingVer1BackingInfo) virtualDevice.getBacking()).getFileName();
        virtualDeviceMap.put(fileName, virtualDevice);
      }
    }
    logger.exit("Operation-getVirtualDevices");
    return virtualDeviceMap;
  }

  /**
   * This method is used to collect all the virtual devices from the updated virtual machine
   * configuration.
   */
  protected Map<String,VirtualDevice> getUpdatedVirtualDevices(final VirtualMachine virtualMachine)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, HostConfigFaultFaultMsg {
    // Keyed the same way as getVirtualDevices, but devices are read from the VM's config hardware,
    // after a rescan when the server is vCenter.
    Map<String,VirtualDevice> virtualDeviceMap = new HashMap<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
    logger.entry("Operation-getUpdatedVirtualDevices");
    /*
     * We need to rescan before getting updated virtual data as if the operation is detach through
     * GUI, then we won't be able to get proper details without rescanVMFSOnHost
     */
    if (getServerType() == ServerType.VCENTER) {
      // Rescan faults are swallowed here so that the device read still happens on a failed rescan.
      try {
        rescanVMFSOnHost(virtualMachine);
      } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg | HostConfigFaultFaultMsg e1) {
        /* a failed rescan on the host is ignored */
      }
    }
    VirtualHardware virtualHardware = virtualMachine.getConfig().getHardware();
    // Missing hardware info gives an empty map.
    if (virtualHardware == null) {
      logger.exit("Operation-getUpdatedVirtualDevices");
      return virtualDeviceMap;
    }

    List<VirtualDevice> virtualDeviceList = virtualHardware.getDevice();
    if (virtualDeviceList == null) {
      logger.exit("Operation-getUpdatedVirtualDevices");
      return virtualDeviceMap;
    }

    for (VirtualDevice virtualDevice : virtualDeviceList) {
      if (virtualDevice instanceof VirtualDisk) {
        String fileName = null;
        if (virtualDevice.getBacking() instanceof VirtualDiskFlatVer2BackingInfo)
          fileName = ((VirtualDiskFlatVer2BackingInfo) virtualDevice.getBacking()).getFileName();
        else if (virtualDevice.getBacking() instanceof VirtualDiskFlatVer1BackingInfo)
          fileName = ((VirtualDiskFlatVer1BackingInfo) virtualDevice.getBacking()).getFileName();
        else if (virtualDevice.getBacking() instanceof VirtualDiskRawDiskMappingVer1BackingInfo)
          fileName =
              ((VirtualDiskRawDiskMappingVer1BackingInfo) virtualDevice.getBacking()).getFileName();
        virtualDeviceMap.put(fileName, virtualDevice);
      }
    }
    logger.exit("Operation-getUpdatedVirtualDevices");
    return virtualDeviceMap;
  }

  /*
   * This method is used to get Slot information/unit information present on the virtual machine.
   * Slot number is of form [busNumber:unitNumber]. this method will get the updated data from the virtual machine
   */
  protected Map<String,String> getUpdatedVirtualDevicesSlotInfo(final VirtualMachine vm)
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg, HostConfigFaultFaultMsg {

    // Maps "bus:unit" to a disk's backing file name; for example, a disk at unit 3 on "SCSI
    // controller 0" becomes "0:3".
    Map<String,String> vmdkInfo = new HashMap<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
    logger.entry("Operation-getUpdatedVirtualDevicesSlotInfo");

    /*
     * We need to rescan before getting updated virtual data as if the operation is detach through
     * GUI, then we won't be able to get proper details without rescanVMFSOnHost
     */
    if (getServerType() == ServerType.VCENTER) {
      try {
        rescanVMFSOnHost(vm);
      } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg | HostConfigFaultFaultMsg e) {
        /* a failed rescan on the host is ignored */
      }
    }
    /* get virtual device details */
    VirtualHardware virtualHardware = vm.getConfig().getHardware();
    if (virtualHardware == null) {
      logger.exit("Operation-getUpdatedVirtualDevicesSlotInfo");
      return vmdkInfo;
    }
    List<VirtualDevice> virtualDeviceList = virtualHardware.getDevice();
    // All devices are indexed by key so that a controller's list of attached device keys can be
    // resolved to device objects.
    Map<Integer,VirtualDevice> vDevMap = new HashMap<>();
    for (VirtualDevice vd : virtualDeviceList) {
      vDevMap.put(vd.getKey(), vd);
    }

    for (VirtualDevice virtualDevice : virtualDeviceList) {
      if (virtualDevice instanceof VirtualSCSIController) {
        VirtualSCSIController vscsic = (VirtualSCSIController) virtualDevice;

        // Joins every digit in the controller label into the bus number, so "SCSI controller 1"
        // gives "1" and a label with no digits gives "".
        String busNumber = vscsic.getDeviceInfo().getLabel().replaceAll("\\D+", "");

        // A key that is missing from the index resolves to null and fails the VirtualDisk test, so
        // it is skipped.
        for (Integer vscsicDevKey : vscsic.getDevice()) {
          VirtualDevice vmdkDev = vDevMap.get(vscsicDevKey);

          if (vmdkDev instanceof VirtualDisk) {
            VirtualDeviceBackingInfo vDevBackingInfo = ((VirtualDisk) vmdkDev).getBacking();
            String vDevBackingInfoStr = vDevBackingInfo.toString();

            // The backing kind is chosen by a case-insensitive match on the backing's string form,
            // tested in the order Ver2, Ver1, then raw mapping; a backing matching none of them
            // adds no entry.
            if (vDevBackingInfoStr.matches("(?i).*FlatVer2BackingInfo.*")) {
              vmdkInfo.put(
                  busNumber + ":" + vmdkDev.getUnitNumber(),
                  ((VirtualDiskFlatVer2BackingInfo) vDevBackingInfo).getFileName());
            } else if (vDevBackingInfoStr.matches("(?i).*FlatVer1BackingInfo.*")) {
              vmdkInfo.put(
                  busNumber + ":" + vmdkDev.getUnitNumber(),
                  ((VirtualDiskFlatVer1BackingInfo) vDevBackingInfo).getFileName());
            } else if (vDevBackingInfoStr.matches("(?i).*RawDiskMappingVer1BackingInfo.*")) {
              vmdkInfo.put(
                  busNumber + ":" + vmdkDev.getUnitNumber(),
                  ((VirtualDiskRawDiskMappingVer1BackingInfo) vDevBackingInfo).getFileName());
            }
          }
        }
      }
    }
    logger.exit("Operation-getUpdatedVirtualDevicesSlotInfo");
    return vmdkInfo;
  }

  /**
   * NO_ERROR only when the VM's text shows controller_sharing_mode=NO_SHARING and has no
   * type=UNKNOWN; otherwise CONFIGURATION_ISSUE.
   */
  public ErrorCode compileTimeErrorCheckInQueryOper(final VirtualMachine vm) {
    ErrorCode errorRv = ErrorCode.NO_ERROR;
    if (vm.toString().contains("controller_sharing_mode=NO_SHARING")
        && !vm.toString().contains("type=UNKNOWN")) {
    }else {
      errorRv =
          ErrorCode.CONFIGURATION_ISSUE;
    }
    return errorRv;
  }

  public boolean validate_ds_availability(final String s) {
    // '.' does not cross line breaks, so this is true only when a single line of s holds both
    // "availability=yes" and "Datastore", in either order. MULTILINE has no effect because no
    // anchors are used.
    final Pattern pattern =
        Pattern.compile("(?=.*availability=yes).*Datastore.*", Pattern.MULTILINE);
    final Matcher matcher = pattern.matcher(s);
    return matcher.find();
  }

  public ErrorCode compileTimeErrorCheckInGraceFulAttachOper(final VirtualMachine vm) {
    ErrorCode errorRv = ErrorCode.NO_ERROR;

    // Passes only if the text has no "error=", some line pairs availability=yes with Datastore,
    // and none of availability=unknown, type=UNKNOWN or action=INCORRECTLY_ATTACHED appears.
    if (!vm.toString().contains("error=")
        && this.validate_ds_availability(vm.toString())
        && !vm.toString().contains("availability=unknown")
        && !vm.toString().contains("type=UNKNOWN")
        && !vm.toString().contains("action=INCORRECTLY_ATTACHED"))

    {
    }else {
      errorRv =
          ErrorCode.CONFIGURATION_ISSUE;
    }
    return errorRv;
  }

  public ErrorCode compileTimeErrorCheckInAttachOper(final VirtualMachine vm) {
    ErrorCode errorRv = ErrorCode.NO_ERROR;
    // First stage rejects a VM whose text shows attached=yes, any error=, availability=no or
    // unknown, or type=UNKNOWN.
    if (!vm.toString().contains("attached=yes")
        && !vm.toString().contains("error=")
        && !vm.toString().contains("availability=no")
        && !vm.toString().contains("availability=unknown")
        && !vm.toString().contains("type=UNKNOWN"))
    {

    }else{
      errorRv =
          ErrorCode.CONFIGURATION_ISSUE;
    }

    // The second stage runs only if the first passed. The parser's vmdk type containing UNKNOWN,
    // or the VM's NO_SHARING controller mode, lets it through. The parser must be non-null here.
    if(errorRv == ErrorCode.CONFIGURATION_ISSUE)
    {
      //do nothing
    }
    else if (pr.getVmdkType().contains("UNKNOWN")
        || vm.toString().contains("controller_sharing_mode=NO_SHARING")) {
    }else {
      errorRv = ErrorCode.CONFIGURATION_ISSUE;
    }


    return errorRv;
  }

  public ErrorCode compileTimeErrorCheckInCreateOper(final VirtualMachine vm) {
    ErrorCode errorRv = ErrorCode.NO_ERROR;
    // Fails on any of the four markers; unlike the attach check, attached=yes and the sharing mode
    // are not examined.
    if (vm.toString().contains("error=")
        || vm.toString().contains("availability=no")
        || vm.toString().contains("availability=unknown")
        || vm.toString().contains("type=UNKNOWN")) {
      errorRv =
          ErrorCode.CONFIGURATION_ISSUE;
    }
    return errorRv;
  }

  public boolean validating_slot(final String s) {
    // Line-bound like validate_ds_availability: true when one line holds both "availability=no"
    // and "Slot".
    final Pattern pattern = Pattern.compile("(?=.*availability=no).*Slot.*", Pattern.MULTILINE);
    final Matcher matcher = pattern.matcher(s);
    return matcher.find();
  }

  public ErrorCode compileTimeErrorCheckInAttachOperinXDC(final VirtualMachine vm) {
    ErrorCode errorRv = ErrorCode.NO_ERROR;
    // Returns INCORRECT_CONFIGURATION rather than CONFIGURATION_ISSUE when the VM is attached, its
    // controller is not NO_SHARING, or some slot line shows availability=no.
    if (vm.toString().contains("attached=yes")
        || !vm.toString().contains("controller_sharing_mode=NO_SHARING")
        || validating_slot(vm.toString())) {
         errorRv = ErrorCode.INCORRECT_CONFIGURATION;
    }
    return errorRv;
  }

  public void printObject(final ArrayList<VirtualMachine> virtualMachineList) {
    // Prints each VM's toString text, the same text the checks inspect, to standard output; a
    // failure on one VM is printed and the loop moves on.
    for (final VirtualMachine vm : virtualMachineList) {
      try {
        System.out.println(vm);
      } catch (final Exception e) {
        e.printStackTrace();
      }
    }
  }

  public ServerType getServerType() {
    // Product line "vpx" means vCenter and anything else is treated as ESXi; this choice gates the
    // rescans in the Updated device readers.
    if (serviceContent.getAbout().getProductLineId().equals("vpx")) {
      return ServerType.VCENTER;
    } else {
      return ServerType.ESXI;
    }
  }

  public ErrorCode existenceOfVirtualMachine(final String vm) {
    ErrorCode flag = ErrorCode.NO_ERROR;
    ManagedObjectReference vmMor = null;

    logger.entry("Operation-existenceOfVirtualMachine");
    try {
      // Searches for a virtual machine (vmSearch true) by its BIOS UUID (instanceUuid false), with
      // no datacenter given.
      vmMor = vimPort.findByUuid(serviceContent.getSearchIndex(), null, vm, true, false);
    } catch (RuntimeFaultFaultMsg | NullPointerException e) {
      flag = ErrorCode.NOT_EXIST_ERROR;
    }

    if (flag == ErrorCode.NO_ERROR) {
      try {
        // Building the wrapper is the existence probe; the object is discarded, and any exception
        // counts as not existing.
        new VirtualMachine(vimPort, serviceContent, vmMor);
      } catch (Exception e) {
        flag = ErrorCode.NOT_EXIST_ERROR;
      }
    }
    logger.exit("Operation-existenceOfVirtualMachine");
    return flag;
  }

  /**
   * Never returns null: on any failure it returns a placeholder built from the raw id, carrying a
   * CONFIGURATION_ISSUE error, which callers detect through a non-empty error list.
   */
  public VirtualMachine getVirtualMachineByUuid(final String id) {
    VirtualMachine vm = null;
    ManagedObjectReference vmMor = null;

    logger.entry("Operation-getVirtualMachineByUuid");
    try {
      vmMor = vimPort.findByUuid(serviceContent.getSearchIndex(), null, id, true, false);
    } catch (RuntimeFaultFaultMsg | NullPointerException e) {
      vm = new VirtualMachine(id);
      vm.setVmTag(vm.getObjType() + ":" + vm.getUuid());
      vm.setErrorList(StringManipulation.buildErrorString(ErrorMessage.CONFIGURATION_ISSUE));
      logger.exit("Operation-getVirtualMachineByUuid");
      return vm;
    }
    try {
      vm = new VirtualMachine(vimPort, serviceContent, vmMor);
      vm.setName(vm.getName());
      vm.setVmTag(vm.getObjType() + ":" + vm.getUuid());
      // The host is attached so that callers can rescan each host only once, using its name.
      HostSystem hs = new HostSystem(vimPort, serviceContent, vm.getRuntime().getHost());
      vm.setHost(hs);
    } catch (Exception e) {
      e.printStackTrace();
      vm = new VirtualMachine(id);
      vm.setVmTag(vm.getObjType() + ":" + vm.getUuid());
      vm.setErrorList(StringManipulation.buildErrorString(ErrorMessage.CONFIGURATION_ISSUE.value()));
    }

    logger.exit("Operation-getVirtualMachineByUuid");
    return vm;
  }

  public ErrorCode createVirtualMachineList(
      final ArrayList<VirtualMachine> virtualMachineList, final boolean rescanOnHost) {

    List<String> vmManagedObjectList = null;
    PopulateManagedObjects populateManagedObjects = null;
    ErrorCode rv = ErrorCode.NO_ERROR;
    ErrorCode ret = ErrorCode.NO_ERROR;
    // Names of hosts already rescanned during this call.
    HashSet<String> hs = new HashSet<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);

    logger.entry("Operation-createVirtualMachineList");
    /* get virtual machine managed object list */
    if (pr == null || pr.getVirtualMachineList().size() == 0) {
      ret = ErrorCode.USAGE_ERROR;
    } else {
      vmManagedObjectList = pr.getVirtualMachineList();

      for (String vmName : vmManagedObjectList) {
        VirtualMachine virtualMachine = null;
        /* *
         * create virtual machine object
         * */
        virtualMachine = getVirtualMachineByUuid(vmName);
        // Placeholder VMs returned by getVirtualMachineByUuid arrive with a non-empty error list
        // and skip both rescan and population.
        if (virtualMachine.getErrorList().isEmpty()) {
          try {
            /* rescan each host only once */
            if ((rescanOnHost)
                && (!hs.contains(virtualMachine.getHost().getName()))) {
              rescanVMFSOnHost(virtualMachine);
              hs.add(virtualMachine.getHost().getName());
            }

          } catch (Exception e){
            e.printStackTrace();
            virtualMachine.setErrorList(StringManipulation.
                buildErrorString(ErrorMessage.CONFIGURATION_ISSUE.value()));
            // A rescan failure marks the VM and blocks its population; a host is recorded only
            // after a successful rescan.
            rv = ErrorCode.FAILED_TO_POPULATE_OBJECT;
          }
          /*
           * Populate all the attribute of virtual machine object, unless its rescan failed
           */
          if (rv != ErrorCode.FAILED_TO_POPULATE_OBJECT) {
            // A fresh populator is made per VM and given this operation, so it can call back into
            // the shared helpers.
            populateManagedObjects = new PopulateManagedObjects(vimPort, serviceContent, pr, this);
            rv = populateManagedObjects.populateVirtualMachineObj(virtualMachine);
          }
        } else {
          rv = ErrorCode.FAILED_TO_POPULATE_OBJECT;
        }
        // The VM is appended even when it failed, so on a stop the failing VM is the list's last
        // entry.
        virtualMachineList.add(virtualMachine);
        // Stops at the first FAILED_TO_POPULATE_OBJECT. With UUIDs A, B, C where B cannot be
        // found, the list holds A and B and the call returns that code.
        if (rv == ErrorCode.FAILED_TO_POPULATE_OBJECT)
        {
          ret = rv;
          break;
        }
        // Any other non-success code is kept but the loop continues; rv is not reset, so the last
        // such code is what gets returned.
        if (rv != ErrorCode.NO_ERROR)
          ret = rv;
      }
    }
    logger.exit("Operation-createVirtualMachineList");
    return ret;
  }
}
