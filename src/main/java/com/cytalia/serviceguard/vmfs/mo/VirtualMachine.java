package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.vmware.vim25.ConcurrentAccessFaultMsg;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MigrationFaultFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.TimedoutFaultMsg;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineMovePriority;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import com.vmware.vim25.VmDiskFileInfo;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VirtualMachine extends ManagedObject {

    private String uuid = null;   // VM uuid which is a required property of the represented ESX VM
    private String esxiName = null;   // ESX host name, VM is running on
    private String vmTag = null;   // VM identifier
    private HostSystem host = null;   // ESX host, VM is running on
    private Map<String, VirtualSCSIController> controllerSharingModeList = Collections.emptyMap(); //  Map <"unitNumber", SCSI controller>
    private List<Datastore> dsList = Collections.emptyList();   // datastore list attached to the VM
    private List<String> wwnList = Collections.emptyList();    // physical node wwns associated with the VM
    private List<StorageAdapter> storageAdapterList = Collections.emptyList();   // fiber channel adapter devices associated with the VM on the host
    private List<Controller> ctlList = Collections.emptyList();   // SCSI controller devices attached to the VM
    /**
     * Only this list starts mutable; the other collections default to immutable empty ones, so
     * adding to them before their setter runs throws UnsupportedOperationException.
     */
    private List<Disk> diskObjList = new ArrayList<>();   // list of all disks present in the datastore, attached to the VM
    private List<VirtualDevice> vdList = Collections.emptyList();  // list of virtual devices, associated with the VM
    private List<String> diskList = Collections.emptyList(); // physical node device ids associated with the VM
    private List<HostSystem> hostList = Collections.emptyList();    // list of hosts where VM could be migrated
    private Map<String, String> linkedHashMap = Collections.emptyMap();    // property map to use for VM data provision
    private Map<String, VmDiskFileInfo> offlineVdiskMap = Collections.emptyMap();   // "datastore name/virtul disk"
    // "file system device id" (node linux / ESX) - VirtualDiskRawDiskMappingVer1BackingInfo.descriptorFileName()
    private Map<String, String> controllerSlotList = Collections.emptyMap();
    // map <"serial_number(device_id)", "slot_mark">
    // In case of found on both:esx & guest :: map <"serial_number(device_id)", "availability">
    // In case of found on guest :: map <"unitNumber","availability">
    Map<String, Datastore> dsMap = Collections.emptyMap();
    // map of datastores (used in "FileSystemConfigurator"),
    // key: each VirtualDisk/RawDisk disk "BackingInfo.fileName"/"BackingInfo.descriptorFileName".
    private Map<String, String> fileSystemSlotMap = Collections.emptyMap();
    // associated with VM map <"file_system_node_id", "Slot:scsi_path">
    private Map<String, String> fileSystemWwidMap = Collections.emptyMap();
    // associated with VM map <"file_system_node_id", "wwid"> || <"file_system_node_id", "UNKNOWN">(when path offline)


    // Constructor from existing VM
    public VirtualMachine(VimPortType vimPT, ServiceContent sc, ManagedObjectReference mor)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        super(vimPT, sc, mor);

        // Besides the UUID, this also caches the device list that getDevices and
        // createVirtualDeviceMap read.
        getConfig(); // The UUID method uses the VM config call, so we need to call it to get the VM's UUID
    }



    /*
     * Pre-creates a VM instance with the given uuid, without fetching
     * any properties from the service.
     */
    public VirtualMachine(String uuid) {
        // No service call is made, so getDevices returns an empty list and the other collections
        // stay empty until their setters run.
        super("VirtualMachine", uuid);
        setUuid(uuid);
    }


    public VirtualMachineConfigInfo getConfig() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        logger.entry("VirtualMachine-getConfig");
        VirtualMachineConfigInfo config =
                (VirtualMachineConfigInfo) this.getCurrentProperty("config");
        // Every call re-reads config from the service and replaces the cached uuid and device
        // list, so repeated calls keep them current.
        setUuid(config.getUuid());
        // Without hardware info (an inaccessible VM) the cached device list is kept.
        if (config.getHardware() != null) {
            setDevices(config.getHardware().getDevice());
        }
        logger.exit("VirtualMachine-getConfig");
        return config;
    }


    public VirtualMachineRuntimeInfo getRuntime() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        logger.entry("VirtualMachine-getRuntime");
        VirtualMachineRuntimeInfo runtime =
                (VirtualMachineRuntimeInfo) this.getCurrentProperty("runtime");
        logger.exit("VirtualMachine-getRuntime");
        return runtime;
    }


    public VirtualMachinePowerState getPowerState() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        logger.entry("VirtualMachine-getPowerState");
        VirtualMachinePowerState powerState =
                (VirtualMachinePowerState) this.getCurrentProperty("runtime.powerState");
        logger.exit("VirtualMachine-getPowerState");
        return powerState;
    }


    // Map of virtual disk controller with sharing mode property 
    public void setControllerSharingModeMap(Map<String, VirtualSCSIController> controllerSharingModeList) {
        this.controllerSharingModeList = controllerSharingModeList;
    }

    public Map<String, VirtualSCSIController> getControllerSharingModeMap() {
        return this.controllerSharingModeList;
    }


    // Map of slot availability mark and device serial number 
    public void setSlotAviabilityMap(Map<String, String> controllerSlotList) {
        this.controllerSlotList = controllerSlotList;
    }

    public Map<String, String> getSlotAviabilityMap() {
        return this.controllerSlotList;
    }


    // List of aivaliables physical disk drive slots 
    public void setDiskList(List<String> diskList) {
        this.diskList = diskList;
    }

    public List<String> getDiskList() {
        return this.diskList;
    }


    // List of storage adapters attached to the physical ESX host 
    public void setStorageAdpterList(List<StorageAdapter> storageAdpterList) {
        this.storageAdapterList = storageAdpterList;
    }

    public List<StorageAdapter> getStorageAdapterList() {
        return this.storageAdapterList;
    }


    public void setHost(HostSystem host) {
        this.host = host;
        // The host must be non-null; its name is copied into esxiName, and a later setEsxiName
        // overrides that copy.
        this.setEsxiName(host.getName());
    }

    public HostSystem getHost() {
        return this.host;
    }


    // Name of ESXi host this VM runs on
    public void setEsxiName(String esxiName) {
        this.esxiName = esxiName;
    }

    public String getEsxiName() {
        return this.esxiName;
    }


    // Datastore Map setter and getter
    public void setDatastoreMap(Map<String, Datastore> ds_map) {
        this.dsMap = ds_map;
    }

    // Get a specific datastore from DatastoreMap, where "Path" is the key
    // Value for that key is the datastore
    public Datastore getDatastore(String path) {
        // Returns null for an unmapped path, and for every path before setDatastoreMap is called.
        Datastore ds = dsMap.get(path);

        return ds;
    }

    // Datastore list setter and getter
    public void setDatastores(List<Datastore> dsList) {
        this.dsList = dsList;
    }

    public List<Datastore> getDatastores() {
        return this.dsList;
    }



    // VM uuid setter & getter; VM uuid upper-case always
    private void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUuid() {
        // The stored uuid keeps its original case and is upper-cased on each read; it must be set
        // first, since a null uuid raises NullPointerException here.
        return this.uuid.toUpperCase();
    }


    // VM tag setter & getter 
    public void setVmTag(String vmTag) {
        this.vmTag = vmTag;
    }

    public String getVmTag() {
        if (this.vmTag != null) {
            return this.vmTag;
        } else {
            // Without an explicit tag, the tag is built from the object type and the upper-cased
            // uuid, so it changes only if the uuid changes.
            return getObjType() + ":" + getUuid();
        }
    }


    // VM devices setter & getter 
    private void setDevices(List<VirtualDevice> devList) {
        this.vdList = devList;
    }

    public List<VirtualDevice> getDevices() {
        return this.vdList;
    }


    // VirtualDisk unmounted (offline) map setter & getter 
    public void setOfflineVdiskMap(Map<String, VmDiskFileInfo> map) {
        this.offlineVdiskMap = map;
    }

    public Map<String, VmDiskFileInfo> getOfflineVdiskMap() {
        return this.offlineVdiskMap;
    }


    // Wwn list setter & getter 
    public void setWwnList(List<String> wwnList) {
        this.wwnList = wwnList;
    }

    public List<String> getWwnList() {
        return this.wwnList;
    }


    // SCSI Controller list setter & getter 
    public void setControllerList(List<Controller> ctlList) {
        this.ctlList = ctlList;
    }

    public List<Controller> getControllerList() {
        return this.ctlList;
    }


    // Disk object list setter & getter 
    public void setDiskObjList(List<Disk> diskObjList) {
        this.diskObjList = diskObjList;
    }

    public List<Disk> getDiskObjList() {
        return this.diskObjList;
    }


    // Migration candidate hosts setter & getter; each host gets this VM's tag as prefix
    public void setHostListForVMotion(List<HostSystem> hostList) {
        this.hostList = hostList;
        for (HostSystem item : this.hostList) {
            // The VM tag is read once, at set time, so a later setVmTag does not reach these
            // hosts; set the tag first. The trailing "|" nests each host's report lines under this
            // VM's tag.
            item.setVmTag(getVmTag() + "|");
        }
    }

    public List<HostSystem> getHostListForVMotion() {
        return this.hostList;
    }


    // Storage/Disks setter & getter definitions 
    public void setFileSystemSlotMap(Map<String, String> slotMap) {
        this.fileSystemSlotMap = slotMap;
    }

    public Map<String, String> getFileSystemSlotMap() {
        return this.fileSystemSlotMap;
    }


    public void setFileSystemWwidMap(Map<String, String> slotMap) {
        this.fileSystemWwidMap = slotMap;
    }

    public Map<String, String> getFileSystemWwidMap() {
        return this.fileSystemWwidMap;
    }


    // Construct a Map of virtual devices with the device fileName used as a key.
    // the value element is the VirtualDevice object.
    public Map<String, VirtualDevice> createVirtualDeviceMap()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        Map<String, VirtualDevice> vdMap = new HashMap<>();
        logger.entry("VirtualMachine-createVirtualDeviceMap");
        // getConfig refreshes the cached devices before they are read below, so the map reflects
        // the VM's current configuration.
        if (this.getConfig().getHardware() == null) {
            logger.exit("VirtualMachine-createVirtualDeviceMap");
            return vdMap;
        } else {
            List<VirtualDevice> vds = this.getDevices();
            if (vds == null) {
                logger.exit("VirtualMachine-createVirtualDeviceMap");
                return vdMap;
            }

            for (VirtualDevice vd : vds) {
                if (vd instanceof VirtualDisk) {
                    // A disk whose backing matches none of the types below keeps a null fileName
                    // and is stored under the null key; each later such disk replaces the previous
                    // one.
                    String fileName = null;
                    if (vd.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
                        fileName = ((VirtualDiskFlatVer2BackingInfo) vd.getBacking()).getFileName();
                    }
                    if (vd.getBacking() instanceof VirtualDiskSparseVer2BackingInfo) {
                        fileName = ((VirtualDiskSparseVer2BackingInfo) vd.getBacking()).getFileName();
                    }
                    if (vd.getBacking() instanceof VirtualDiskFlatVer1BackingInfo) {
                        fileName = ((VirtualDiskFlatVer1BackingInfo) vd.getBacking()).getFileName();
                    }
                    if (vd.getBacking() instanceof VirtualDiskSparseVer1BackingInfo) {
                        fileName = ((VirtualDiskSparseVer1BackingInfo) vd.getBacking()).getFileName();
                    }
                    if (vd.getBacking() instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
                        fileName = ((VirtualDiskRawDiskMappingVer1BackingInfo) vd.getBacking()).getFileName();
                    }
                    // Two disks with the same file name leave only the last one in the map.
                    vdMap.put(fileName, vd);
                }
            }
        }
        logger.exit("VirtualMachine-createVirtualDeviceMap");
        return vdMap;
    }


    // Return controller object for input controller unit number 
    public Controller getController(int unitNumber) {
        Controller controller = null;
        if (this.getControllerList().size() != 0) {
            for (Controller node : this.getControllerList()) {
                // All non-digits are stripped, so "SCSI controller 1" gives "1" and matches
                // unitNumber 1; a name with several digit groups, like "bus 0 ctl 2", gives "02"
                // and never matches. The first match wins, and null is returned when nothing
                // matches.
                String name = node.getName().replaceAll("\\D+", "");
                if (name.equals(String.valueOf(unitNumber))) {
                    controller = node;
                    break;
                }
            }
        }
        return controller;
    }


    // VM report message items definition -- to extend, could introduce new like online/offline, etc
    private LinkedHashMap<String, String> createOnlyUuidPropertyMap() {
        // I can't use HashMap here since I want the items to be in the same order

        LinkedHashMap<String, String> lhMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
        // A LinkedHashMap keeps insertion order, so report lines always come out as uuid, then
        // name, then esx.
        lhMap.put("uuid", this.getUuid());
        return lhMap;
    }

    private Map<String, String> createPropertyMap() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // The field is replaced on every call, and toString reads the field right after this call,
        // so the two must stay in this order.
        linkedHashMap = this.createOnlyUuidPropertyMap();
        linkedHashMap.put("name", this.getName());
		linkedHashMap.put("esx", this.getEsxiName());
        return linkedHashMap;
    }


    // Output virtual machine properties 
    @Override
    public String toString() {
        String tag = this.getVmTag();
        StringBuffer buffer = new StringBuffer();
        try {
            // When errors were recorded, the report holds only the uuid line and one line per
            // error.
            if (this.getErrorList().isEmpty()) {
                this.createPropertyMap();
                for (Map.Entry<String, String> item : this.linkedHashMap.entrySet()) {
                    buffer.append(tag);
                    buffer.append("|" + item.getKey() + "=" + item.getValue() + "\n");
                }
                for (HostSystem host : this.getHostListForVMotion()) {  // migration candidates
                    buffer.append(host.toString());
                }
                if (this.getDiskObjList().size() != 0) {
                    for (Disk disk : this.getDiskObjList()) {
                        buffer.append(disk);
                    }
                }
                for (Datastore ds : this.getDatastores()) {
                    buffer.append(ds.toString());
                }

                if (this.getDiskList().size() != 0) {
                    for (String disk : this.getDiskList()) {
                        buffer.append(tag);
                        // The same disk id is used both as the item key and as its name.
                        buffer.append("|Disk:" + disk + "|name=" + disk + "\n");
                    }
                }
                if (this.getStorageAdapterList().size() != 0) {
                    for (StorageAdapter adapter : this.getStorageAdapterList()) {
                        buffer.append(adapter.toString());
                    }
                }
                if (this.getSlotAviabilityMap().size() != 0) {
                    for (Map.Entry<String, String> item : this.getSlotAviabilityMap().entrySet()) {
                        buffer.append(tag);
                        buffer.append("|Slot:" + item.getKey() + "|name=" + item.getKey() + "\n");
                        buffer.append(tag);
                        buffer.append("|Slot:" + item.getKey() + "|availability=" + item.getValue() + "\n");
                        // The tag is written before the branch, so both branches below complete
                        // the same line.
                        buffer.append(tag);
                        // A slot marked "unknown", or one without a controller in the controller
                        // sharing mode map, reads UNKNOWN.
                        VirtualSCSIController controller = this.getControllerSharingModeMap().get(item.getKey());
                        if (!item.getValue().equals("unknown") && controller != null) {
                            buffer.append("|Slot:" + item.getKey() + "|controller_sharing_mode=" + controller.getSharedBus() + "\n");
                        } else {
                            buffer.append("|Slot:" + item.getKey() + "|controller_sharing_mode=" + "UNKNOWN" + "\n");
                        }
                    }
                }
            } else {
                for (Map.Entry<String, String> item : this.createOnlyUuidPropertyMap().entrySet()) {
                    buffer.append(tag + "|");
                    if (item.getValue() instanceof String) {
                        buffer.append(item.getKey() + "=" + item.getValue() + "\n");
                    }
                }
                for (String error : this.getErrorList()) {
                    buffer.append(tag + "|");
                    buffer.append("error=" + error + "\n");
                }
            }
        } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg e) {
            // A failing name lookup stops the report at that point, and the partly built text is
            // still returned.
            e.printStackTrace();
        }
        return buffer.toString();
    }


    // Reconfigure VM
    public Task reconfigVM_Task(VirtualMachineConfigSpec spec)
            throws FileFaultFaultMsg, InvalidDatastoreFaultMsg,
            RuntimeFaultFaultMsg, RemoteException,
            InvalidPropertyFaultMsg, ConcurrentAccessFaultMsg,
            DuplicateNameFaultMsg, InsufficientResourcesFaultFaultMsg,
            InvalidNameFaultMsg, InvalidStateFaultMsg,
            TaskInProgressFaultMsg, VmConfigFaultFaultMsg {
        logger.entry("VirtualMachine-reconfigVM_Task");
        // The service returns a task reference immediately; the returned Task only wraps it and
        // does not wait for the reconfiguration to finish.
        Task rvmTask =
                new Task(this.vimPort, this.serviceContent,
                        this.vimPort.reconfigVMTask(this.getMOR(), spec));
        logger.exit("VirtualMachine-reconfigVM_Task");
        return rvmTask;
    }


    // Present a task to Migrate VM to a Host System
    public Task migrateVM_Task(HostSystem hs)
            throws InvalidStateFaultMsg, RuntimeFaultFaultMsg,
            FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg,
            MigrationFaultFaultMsg, TimedoutFaultMsg,
            VmConfigFaultFaultMsg, InvalidPropertyFaultMsg {
        logger.entry("VirtualMachine-migrateVM_Task");
        Task mvmTask =
                new Task(this.vimPort, this.serviceContent,
                        this.vimPort.migrateVMTask(this.getMOR(),
                                hs.getComputeResource().getResourcePool(),
                                hs.getMOR(),
                                VirtualMachineMovePriority.DEFAULT_PRIORITY,
                                this.getPowerState()));
        logger.exit("VirtualMachine-migrateVM_Task");
        return mvmTask;
    }

}
