/*
 * Stand-in for an ESXi host or a vCenter server (see README.md). It answers, in process, the
 * vSphere calls that vmwutil makes. The host named in the endpoint URL is read from the inventory
 * file <host>.json in the folder that the environment variable VMWUTIL_INVENTORY_DIR names, and
 * every change is written back to that file. A host without such a file is unreachable.
 */
package vsphere.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.ArrayOfHostDatastoreBrowserSearchResults;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.Description;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostResignatureRescanResult;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostUnresolvedVmfsResignatureSpec;
import com.vmware.vim25.HostVirtualNicManagerInfo;
import com.vmware.vim25.HostVmfsVolume;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConfigInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineMovePriority;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualNicManagerNetConfig;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;
import com.vmware.vim25.VmDiskFileInfo;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;

public class StandInServer implements VimPortType, BindingProvider {

    /** The inventory file: the server's login and open sessions, its hosts, datastores and virtual machines. */
    static class Inventory {
        String productLineId;
        String userName;
        String password;
        int sessions;
        List<Host> hosts = new ArrayList<>();
        List<Store> datastores = new ArrayList<>();
        List<Vm> vms = new ArrayList<>();
    }

    /** A host; the rescan counters record the rescans it got. */
    static class Host {
        String name;
        String datacenter;
        boolean vmotion;
        List<String> datastores = new ArrayList<>();
        List<Hba> hbas = new ArrayList<>();
        List<String> luns = new ArrayList<>();
        List<Unresolved> unresolved = new ArrayList<>();
        int hbaRescans;
        int vmfsRescans;
    }

    /** A host bus adapter of type fc, iscsi or any other. */
    static class Hba {
        String device;
        String type;
        long portWwn;
        long nodeWwn;
        String iscsiName;
        String iscsiAlias;
    }

    /** An unresolved VMFS copy on a LUN of the host. */
    static class Unresolved {
        String lun;
        String name;
        Map<String, String> files = new LinkedHashMap<>();
    }

    /** A datastore; files maps "folder/name.vmdk" to its backing class, and an RDM's LUN after a space. */
    static class Store {
        String name;
        String url;
        boolean accessible = true;
        List<String> extents = new ArrayList<>();
        Map<String, String> files = new LinkedHashMap<>();
    }

    static class Vm {
        String name;
        String uuid;
        String host;
        String powerState = "POWERED_ON";
        List<Controller> controllers = new ArrayList<>();
        List<Disk> disks = new ArrayList<>();
    }

    static class Controller {
        int key;
        int bus;
        String sharedBus = "NO_SHARING";
    }

    static class Disk {
        int key;
        int controllerKey;
        int unit;
        String file;
        String backing;
        String lun;
    }

    private static final String DISKS = "/vmfs/devices/disks/";
    /** Objects in one page of a property collector result; small, so that paging is met. */
    private static final int PAGE = 2;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Map<String, Object> requestContext = new HashMap<>();
    private final Map<String, TaskInfo> tasks = new HashMap<>();
    private final Map<String, List<ObjectContent>> rest = new HashMap<>();
    private int pages;
    private File file;
    private Inventory inv;
    private boolean loggedIn;

    @Override
    public ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg {
        String url = String.valueOf(requestContext.get(ENDPOINT_ADDRESS_PROPERTY));
        String host = url.replaceFirst("^https://([^/]*)/.*$", "$1");
        String dir = System.getenv("VMWUTIL_INVENTORY_DIR");
        file = new File(dir == null ? "" : dir, host + ".json");
        if (dir == null || !file.isFile()) {
            throw new RuntimeFaultFaultMsg(host + " is unreachable");
        }
        try {
            inv = GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Inventory.class);
        } catch (IOException e) {
            throw new RuntimeFaultFaultMsg(e.getMessage());
        }
        // Only about.productLineId and the property collector, search index and session manager
        // references are set. The other references that a real ServiceContent carries stay null.
        ServiceContent content = new ServiceContent();
        AboutInfo about = new AboutInfo();
        about.setProductLineId(inv.productLineId);
        content.setAbout(about);
        content.setPropertyCollector(mor("PropertyCollector", "propertyCollector"));
        content.setSearchIndex(mor("SearchIndex", "SearchIndex"));
        content.setSessionManager(mor("SessionManager", "SessionManager"));
        return content;
    }

    @Override
    public void login(ManagedObjectReference sessionManager, String userName, String password, String locale)
            throws InvalidLoginFaultMsg, RuntimeFaultFaultMsg {
        if (!inv.userName.equals(userName) || !inv.password.equals(password)) {
            throw new InvalidLoginFaultMsg("Cannot complete login due to an incorrect user name or password.");
        }
        loggedIn = true;
        inv.sessions++;
        save();
    }

    @Override
    public void logout(ManagedObjectReference sessionManager) throws RuntimeFaultFaultMsg {
        session();
        loggedIn = false;
        inv.sessions--;
        save();
    }

    /** Works as a property collector: follows the traversal specs and reports the objects whose type is asked for. */
    @Override
    public RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector, List<PropertyFilterSpec> specSet,
            RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // The options argument is ignored, so maxObjects has no effect and every page holds at
        // most two objects. A real property collector takes maxObjects as an upper bound on the
        // page size.
        session();
        RetrieveResult result = new RetrieveResult();
        for (PropertyFilterSpec spec : specSet) {
            Map<String, TraversalSpec> named = new HashMap<>();
            for (ObjectSpec objectSpec : spec.getObjectSet()) {
                collect(objectSpec.getSelectSet(), named);
            }
            Set<String> seen = new HashSet<>();
            for (ObjectSpec objectSpec : spec.getObjectSet()) {
                check(objectSpec.getObj());
                visit(objectSpec.getObj(), !Boolean.TRUE.equals(objectSpec.isSkip()), objectSpec.getSelectSet(), named,
                        spec.getPropSet(), seen, result);
            }
        }
        return page(result.getObjects());
    }

    /** Like a real server, hands a long result out in pages; each token names the rest. */
    private RetrieveResult page(List<ObjectContent> objects) {
        // Even an empty list gives a RetrieveResult, one with no objects. A real
        // RetrievePropertiesEx returns null when nothing matches.
        RetrieveResult result = new RetrieveResult();
        result.getObjects().addAll(objects.subList(0, Math.min(PAGE, objects.size())));
        if (objects.size() > PAGE) {
            String token = "page" + pages++;
            rest.put(token, new ArrayList<>(objects.subList(PAGE, objects.size())));
            result.setToken(token);
        }
        return result;
    }

    @Override
    public RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector, String token)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        session();
        List<ObjectContent> objects = rest.remove(token);
        if (objects == null) {
            throw new InvalidPropertyFaultMsg(token + " is not a token of this session");
        }
        return page(objects);
    }

    private void collect(List<SelectionSpec> selectSet, Map<String, TraversalSpec> named) {
        for (SelectionSpec s : selectSet) {
            if (s instanceof TraversalSpec && named.put(s.getName(), (TraversalSpec) s) == null) {
                collect(((TraversalSpec) s).getSelectSet(), named);
            }
        }
    }

    private void visit(ManagedObjectReference obj, boolean report, List<SelectionSpec> selectSet,
            Map<String, TraversalSpec> named, List<PropertySpec> propSet, Set<String> seen, RetrieveResult result)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        String id = obj.getType() + ":" + obj.getValue();
        if (report && seen.add(id)) {
            for (PropertySpec propertySpec : propSet) {
                if (propertySpec.getType().equals(obj.getType())) {
                    ObjectContent content = new ObjectContent();
                    content.setObj(obj);
                    for (String path : propertySpec.getPathSet()) {
                        DynamicProperty property = new DynamicProperty();
                        property.setName(path);
                        property.setVal(property(obj, path));
                        content.getPropSet().add(property);
                    }
                    result.getObjects().add(content);
                }
            }
        }
        for (SelectionSpec s : selectSet) {
            TraversalSpec t = s instanceof TraversalSpec ? (TraversalSpec) s : named.get(s.getName());
            if (t == null || !t.getType().equals(obj.getType()) || !seen.add(id + "|" + System.identityHashCode(t))) {
                continue;
            }
            Object next = property(obj, t.getPath());
            List<ManagedObjectReference> refs = next instanceof ArrayOfManagedObjectReference
                    ? ((ArrayOfManagedObjectReference) next).getManagedObjectReference()
                    : Arrays.asList((ManagedObjectReference) next);
            for (ManagedObjectReference ref : refs) {
                visit(ref, !Boolean.TRUE.equals(t.isSkip()), t.getSelectSet(), named, propSet, seen, result);
            }
        }
    }

    /**
     * Only the property paths listed below are answered; any other path gives InvalidProperty,
     * even one that is valid on a real server. Object values are names, so a ComputeResource
     * shares its host's name and every host is its own compute resource, never a member of a
     * cluster.
     */
    private Object property(ManagedObjectReference obj, String path) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        String v = obj.getValue();
        switch (obj.getType() + "." + path) {
        case "VirtualMachine.name":
            return vm(v).name;
        case "VirtualMachine.config":
            return config(vm(v));
        case "VirtualMachine.runtime":
            return runtime(vm(v));
        case "VirtualMachine.runtime.powerState":
            return runtime(vm(v)).getPowerState();
        case "HostSystem.name":
        case "ComputeResource.name":
            return host(v).name;
        case "HostSystem.parent":
            return mor("ComputeResource", host(v).name);
        case "HostSystem.datastore":
            return refs("Datastore", host(v).datastores);
        case "HostSystem.configManager.storageSystem":
            return mor("HostStorageSystem", host(v).name);
        case "HostSystem.configManager.datastoreSystem":
            return mor("HostDatastoreSystem", host(v).name);
        case "HostSystem.config.virtualNicManagerInfo":
            return nicInfo(host(v));
        case "HostSystem.config.storageDevice":
            return storageDevice(host(v));
        case "ComputeResource.host":
            return refs("HostSystem", Arrays.asList(host(v).name));
        case "ComputeResource.resourcePool":
            return mor("ResourcePool", host(v).name);
        case "ComputeResource.parent":
            return mor("Folder", host(v).datacenter + "/host");
        case "Folder.parent":
            return mor("Datacenter", datacenter(v));
        case "Folder.childEntity":
            List<String> names = new ArrayList<>();
            for (Host h : inv.hosts) {
                if ((h.datacenter + "/host").equals(v)) {
                    names.add(h.name);
                }
            }
            return refs("ComputeResource", names);
        case "Datacenter.name":
            return datacenter(v);
        case "Datacenter.hostFolder":
            return mor("Folder", datacenter(v) + "/host");
        case "Datastore.name":
            return store(v).name;
        case "Datastore.browser":
            return mor("HostDatastoreBrowser", store(v).name);
        case "Datastore.info":
            return info(store(v));
        case "Datastore.info.url":
            return store(v).url;
        case "Datastore.summary.accessible":
            return store(v).accessible;
        case "Task.info":
            return task(v);
        default:
            throw new InvalidPropertyFaultMsg(path + " is not a property of " + obj.getType());
        }
    }

    private void check(ManagedObjectReference obj) throws RuntimeFaultFaultMsg {
        String v = obj.getValue();
        switch (obj.getType()) {
        case "VirtualMachine":
            vm(v);
            break;
        case "HostSystem":
        case "ComputeResource":
            host(v);
            break;
        case "Datastore":
            store(v);
            break;
        case "Datacenter":
        case "Folder":
            datacenter(v);
            break;
        default:
            task(v);
        }
    }

    @Override
    public ManagedObjectReference findByUuid(ManagedObjectReference searchIndex, ManagedObjectReference datacenter,
            String uuid, Boolean vmSearch, Boolean instanceUuid) throws RuntimeFaultFaultMsg {
        session();
        // The datacenter, vmSearch and instanceUuid arguments are ignored, so only virtual
        // machines are searched, by their single uuid and without regard to case. A real
        // SearchIndex searches hosts when vmSearch is false and instance UUIDs when instanceUuid
        // is true.
        for (Vm vm : inv.vms) {
            if (vm.uuid.equalsIgnoreCase(uuid)) {
                return mor("VirtualMachine", vm.name);
            }
        }
        return null;
    }

    /** One result per folder holding files that match a pattern. */
    @Override
    public ManagedObjectReference searchDatastoreSubFoldersTask(ManagedObjectReference browser, String datastorePath,
            HostDatastoreBrowserSearchSpec searchSpec) throws RuntimeFaultFaultMsg {
        // The datastorePath argument is ignored, so the whole datastore is searched rather than
        // only the folders below that path, as a real browser would do. Of the search spec, only
        // matchPattern is used.
        session();
        Store store = store(browser.getValue());
        Map<String, HostDatastoreBrowserSearchResults> folders = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : store.files.entrySet()) {
            String folder = entry.getKey().substring(0, entry.getKey().lastIndexOf('/') + 1);
            String name = entry.getKey().substring(folder.length());
            for (String pattern : searchSpec.getMatchPattern()) {
                if (FileSystems.getDefault().getPathMatcher("glob:" + pattern).matches(Paths.get(name))) {
                    VmDiskFileInfo info = new VmDiskFileInfo();
                    info.setPath(name);
                    info.setDiskType(entry.getValue().split(" ")[0]);
                    folders.computeIfAbsent(folder, f -> new HostDatastoreBrowserSearchResults()).getFile().add(info);
                    break;
                }
            }
        }
        ArrayOfHostDatastoreBrowserSearchResults results = new ArrayOfHostDatastoreBrowserSearchResults();
        for (Map.Entry<String, HostDatastoreBrowserSearchResults> entry : folders.entrySet()) {
            String folder = entry.getKey();
            // A vCenter ends the folder path with '/', an ESXi host does not.
            entry.getValue().setFolderPath("[" + store.name + "] "
                    + ("vpx".equals(inv.productLineId) ? folder : folder.replaceAll("/$", "")));
            results.getHostDatastoreBrowserSearchResults().add(entry.getValue());
        }
        return task(store.accessible, results);
    }

    @Override
    public void deleteFile(ManagedObjectReference browser, String datastorePath) throws FileFaultFaultMsg, RuntimeFaultFaultMsg {
        session();
        Store store = store(browser.getValue());
        String path = datastorePath.replaceFirst("^\\[" + store.name + "\\] ", "");
        if (!store.files.containsKey(path)) {
            throw new FileFaultFaultMsg("File " + datastorePath + " was not found");
        }
        for (Vm vm : inv.vms) {
            for (Disk disk : vm.disks) {
                if (disk.file.equals(datastorePath)) {
                    throw new FileFaultFaultMsg("File " + datastorePath + " is in use by " + vm.name);
                }
            }
        }
        store.files.remove(path);
        save();
    }

    @Override
    public void rescanAllHba(ManagedObjectReference storageSystem) throws RuntimeFaultFaultMsg {
        session();
        // A rescan only increments a counter. The host's LUNs and unresolved copies come from the
        // inventory file whatever rescans were made, while a real rescan discovers storage.
        host(storageSystem.getValue()).hbaRescans++;
        save();
    }

    @Override
    public void rescanVmfs(ManagedObjectReference storageSystem) throws RuntimeFaultFaultMsg {
        session();
        host(storageSystem.getValue()).vmfsRescans++;
        save();
    }

    /** Mounts the unresolved copy on the LUN of the extent path as a new "snap-" datastore. */
    @Override
    public ManagedObjectReference resignatureUnresolvedVmfsVolumeTask(ManagedObjectReference datastoreSystem,
            HostUnresolvedVmfsResignatureSpec resolutionSpec) throws RuntimeFaultFaultMsg {
        session();
        Host host = host(datastoreSystem.getValue());
        for (Unresolved copy : host.unresolved) {
            if ((DISKS + copy.lun + ":1").equalsIgnoreCase(resolutionSpec.getExtentDevicePath().get(0))) {
                // The volume id is the hash of the LUN name in hex, so the same LUN always gets
                // the same id. A real resignature writes a new unique signature. Only the first
                // extent path is compared.
                String id = String.format("%08x", copy.lun.hashCode());
                Store store = new Store();
                store.name = "snap-" + id + "-" + copy.name;
                store.url = "ds:///vmfs/volumes/" + id + "/";
                store.extents.add(copy.lun);
                store.files.putAll(copy.files);
                inv.datastores.add(store);
                host.datastores.add(store.name);
                host.unresolved.remove(copy);
                save();
                HostResignatureRescanResult result = new HostResignatureRescanResult();
                result.setResult(mor("Datastore", store.name));
                return task(true, result);
            }
        }
        return task(false, null);
    }

    /** Applies every device change or, when one of them fails, none. */
    @Override
    public ManagedObjectReference reconfigVMTask(ManagedObjectReference vmRef, VirtualMachineConfigSpec spec)
            throws RuntimeFaultFaultMsg {
        session();
        Vm vm = vm(vmRef.getValue());
        String before = GSON.toJson(inv);
        try {
            for (VirtualDeviceConfigSpec change : spec.getDeviceChange()) {
                VirtualDevice device = change.getDevice();
                // Only disk removals and additions of SCSI controllers or disks are handled. A
                // removal looks among disks only, so removing a controller fails the whole task,
                // which a real server can do.
                if (change.getOperation() == VirtualDeviceConfigSpecOperation.REMOVE) {
                    require(vm.disks.removeIf(d -> d.key == device.getKey()));
                } else if (device instanceof VirtualSCSIController) {
                    Controller controller = new Controller();
                    controller.bus = ((VirtualSCSIController) device).getBusNumber();
                    controller.key = 1000 + controller.bus;
                    controller.sharedBus = ((VirtualSCSIController) device).getSharedBus().name();
                    require(controller.bus >= 0 && controller.bus < 4 && controller(vm, controller.key) == null);
                    vm.controllers.add(controller);
                } else {
                    vm.disks.add(newDisk(vm, change, (VirtualDisk) device));
                }
            }
        } catch (RuntimeException | RuntimeFaultFaultMsg e) {
            inv = GSON.fromJson(before, Inventory.class);
            return task(false, null);
        }
        save();
        return task(true, null);
    }

    private Disk newDisk(Vm vm, VirtualDeviceConfigSpec change, VirtualDisk device) throws RuntimeFaultFaultMsg {
        require(controller(vm, device.getControllerKey()) != null);
        int unit = device.getUnitNumber();
        require(unit >= 0 && unit < 16 && unit != 7);
        Disk disk = new Disk();
        for (Disk other : vm.disks) {
            require(other.controllerKey != device.getControllerKey() || other.unit != unit);
            disk.key = Math.max(disk.key, other.key);
        }
        disk.key = Math.max(disk.key, 1999) + 1;
        disk.controllerKey = device.getControllerKey();
        disk.unit = unit;
        VirtualDeviceFileBackingInfo backing = (VirtualDeviceFileBackingInfo) device.getBacking();
        Store store = store(backing.getFileName().replaceFirst("^\\[([^\\]]*)\\].*$", "$1"));
        require(host(vm.host).datastores.contains(store.name));
        String path;
        // With fileOperation CREATE, only a raw disk mapping can be made: any other backing type
        // fails the cast, and with it the task, while a real server also creates flat and sparse
        // disks.
        if (change.getFileOperation() == VirtualDeviceConfigSpecFileOperation.CREATE) {
            String deviceName = ((VirtualDiskRawDiskMappingVer1BackingInfo) backing).getDeviceName();
            disk.lun = deviceName.substring(deviceName.lastIndexOf('/') + 1);
            require(host(vm.host).luns.contains(disk.lun));
            int n = 1;
            while (store.files.containsKey(vm.name + "/" + vm.name + "_" + n + ".vmdk")) {
                n++;
            }
            path = vm.name + "/" + vm.name + "_" + n + ".vmdk";
            store.files.put(path, backing.getClass().getSimpleName() + " " + disk.lun);
        } else {
            path = backing.getFileName().replaceFirst("^\\[[^\\]]*\\] ", "");
            require(store.files.containsKey(path));
            String[] type = store.files.get(path).split(" ");
            disk.lun = type.length > 1 ? type[1] : null;
        }
        disk.file = "[" + store.name + "] " + path;
        disk.backing = store.files.get(path).split(" ")[0];
        return disk;
    }

    /** Moves the VM to a host of its own datacenter that has vMotion; only a vCenter can. */
    @Override
    public ManagedObjectReference migrateVMTask(ManagedObjectReference vmRef, ManagedObjectReference pool,
            ManagedObjectReference hostRef, VirtualMachineMovePriority priority, VirtualMachinePowerState state)
            throws RuntimeFaultFaultMsg {
        session();
        Vm vm = vm(vmRef.getValue());
        // The pool, priority and state arguments are ignored, and the power state is left
        // unchanged. A real server migrates only when the machine's state matches the given state.
        Host target = host(hostRef.getValue());
        boolean ok = "vpx".equals(inv.productLineId) && target.vmotion
                && target.datacenter.equals(host(vm.host).datacenter);
        if (ok) {
            vm.host = target.name;
            save();
        }
        return task(ok, null);
    }

    private VirtualMachineConfigInfo config(Vm vm) throws RuntimeFaultFaultMsg {
        VirtualMachineConfigInfo config = new VirtualMachineConfigInfo();
        config.setUuid(vm.uuid);
        VirtualHardware hardware = new VirtualHardware();
        for (Controller c : vm.controllers) {
            // Every controller is reported as a ParaVirtualSCSIController, whatever controller
            // class was added, unlike a real server, which reports the class it created.
            ParaVirtualSCSIController controller = new ParaVirtualSCSIController();
            controller.setKey(c.key);
            controller.setBusNumber(c.bus);
            controller.setSharedBus(VirtualSCSISharing.valueOf(c.sharedBus));
            Description label = new Description();
            label.setLabel("SCSI controller " + c.bus);
            controller.setDeviceInfo(label);
            for (Disk d : vm.disks) {
                if (d.controllerKey == c.key) {
                    controller.getDevice().add(d.key);
                }
            }
            hardware.getDevice().add(controller);
        }
        for (Disk d : vm.disks) {
            VirtualDisk disk = new VirtualDisk();
            disk.setKey(d.key);
            disk.setControllerKey(d.controllerKey);
            disk.setUnitNumber(d.unit);
            VirtualDeviceFileBackingInfo backing;
            try {
                backing = (VirtualDeviceFileBackingInfo) Class.forName(VirtualDisk.class.getPackage().getName() + "." + d.backing)
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeFaultFaultMsg(e.toString());
            }
            backing.setFileName(d.file);
            // The disk mode is always reported as "persistent"; the mode set on an added disk's
            // backing is not kept, as it would be on a real server.
            backing.setDiskMode("persistent");
            if (backing instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
                ((VirtualDiskRawDiskMappingVer1BackingInfo) backing).setDeviceName(DISKS + d.lun);
            }
            disk.setBacking(backing);
            hardware.getDevice().add(disk);
        }
        config.setHardware(hardware);
        return config;
    }

    private VirtualMachineRuntimeInfo runtime(Vm vm) {
        VirtualMachineRuntimeInfo runtime = new VirtualMachineRuntimeInfo();
        runtime.setHost(mor("HostSystem", vm.host));
        runtime.setPowerState(VirtualMachinePowerState.valueOf(vm.powerState));
        return runtime;
    }

    private HostVirtualNicManagerInfo nicInfo(Host host) {
        HostVirtualNicManagerInfo info = new HostVirtualNicManagerInfo();
        VirtualNicManagerNetConfig vmotion = new VirtualNicManagerNetConfig();
        vmotion.setNicType("vmotion");
        if (host.vmotion) {
            vmotion.getSelectedVnic().add("vmk1");
        }
        info.getNetConfig().add(vmotion);
        return info;
    }

    private HostStorageDeviceInfo storageDevice(Host host) {
        HostStorageDeviceInfo info = new HostStorageDeviceInfo();
        for (Hba hba : host.hbas) {
            HostHostBusAdapter adapter;
            if ("fc".equals(hba.type)) {
                HostFibreChannelHba fc = new HostFibreChannelHba();
                fc.setPortWorldWideName(hba.portWwn);
                fc.setNodeWorldWideName(hba.nodeWwn);
                adapter = fc;
            } else if ("iscsi".equals(hba.type)) {
                HostInternetScsiHba iscsi = new HostInternetScsiHba();
                iscsi.setIScsiName(hba.iscsiName);
                iscsi.setIScsiAlias(hba.iscsiAlias);
                adapter = iscsi;
            } else {
                adapter = new HostHostBusAdapter();
            }
            adapter.setDevice(hba.device);
            info.getHostBusAdapter().add(adapter);
        }
        for (String lun : host.luns) {
            ScsiLun scsiLun = new ScsiLun();
            scsiLun.setDeviceName(DISKS + lun);
            info.getScsiLun().add(scsiLun);
        }
        return info;
    }

    private VmfsDatastoreInfo info(Store store) {
        VmfsDatastoreInfo info = new VmfsDatastoreInfo();
        info.setUrl(store.url);
        HostVmfsVolume volume = new HostVmfsVolume();
        for (String extent : store.extents) {
            HostScsiDiskPartition partition = new HostScsiDiskPartition();
            partition.setDiskName(extent);
            volume.getExtent().add(partition);
        }
        info.setVmfs(volume);
        return info;
    }

    /**
     * Tasks finish when they are created: the state is SUCCESS or ERROR from the start, with no
     * queued or running phase. An ERROR task here has no error set in its TaskInfo, unlike a
     * failed real task.
     */
    private ManagedObjectReference task(boolean ok, Object result) {
        TaskInfo info = new TaskInfo();
        info.setState(ok ? TaskInfoState.SUCCESS : TaskInfoState.ERROR);
        info.setResult(result);
        String id = "task-" + (tasks.size() + 1);
        tasks.put(id, info);
        return mor("Task", id);
    }

    private TaskInfo task(String id) throws RuntimeFaultFaultMsg {
        return found(tasks.get(id), id);
    }

    private Vm vm(String name) throws RuntimeFaultFaultMsg {
        return found(inv.vms.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null), name);
    }

    private Host host(String name) throws RuntimeFaultFaultMsg {
        return found(inv.hosts.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null), name);
    }

    private Store store(String name) throws RuntimeFaultFaultMsg {
        return found(inv.datastores.stream().filter(x -> x.name.equals(name)).findFirst().orElse(null), name);
    }

    private static Controller controller(Vm vm, int key) {
        return vm.controllers.stream().filter(c -> c.key == key).findFirst().orElse(null);
    }

    /** Takes a datacenter name or its host folder's value and gives the datacenter name. */
    private String datacenter(String value) throws RuntimeFaultFaultMsg {
        String name = value.replaceFirst("/host$", "");
        return found(inv.hosts.stream().map(h -> h.datacenter).filter(name::equals).findFirst().orElse(null), value);
    }

    private static <T> T found(T object, String name) throws RuntimeFaultFaultMsg {
        if (object == null) {
            throw new RuntimeFaultFaultMsg("The object " + name + " has already been deleted or has not been completely created");
        }
        return object;
    }

    private static void require(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    private void session() throws RuntimeFaultFaultMsg {
        if (!loggedIn) {
            throw new RuntimeFaultFaultMsg("The session is not authenticated.");
        }
    }

    private void save() throws RuntimeFaultFaultMsg {
        try {
            Files.write(file.toPath(), GSON.toJson(inv).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeFaultFaultMsg(e.getMessage());
        }
    }

    private static ManagedObjectReference mor(String type, String value) {
        ManagedObjectReference ref = new ManagedObjectReference();
        ref.setType(type);
        ref.setValue(value);
        return ref;
    }

    private static ArrayOfManagedObjectReference refs(String type, List<String> values) {
        ArrayOfManagedObjectReference refs = new ArrayOfManagedObjectReference();
        for (String value : values) {
            refs.getManagedObjectReference().add(mor(type, value));
        }
        return refs;
    }

    @Override
    public Map<String, Object> getRequestContext() {
        return requestContext;
    }

    @Override
    public Map<String, Object> getResponseContext() {
        // A new empty map is returned on each call, so the response context keeps nothing, unlike
        // that of a JAX-WS proxy.
        return new HashMap<>();
    }

    @Override
    public Binding getBinding() {
        // This method and both getEndpointReference methods give null, where a JAX-WS proxy
        // returns its binding and endpoint reference.
        return null;
    }

    @Override
    public EndpointReference getEndpointReference() {
        return null;
    }

    @Override
    public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
        return null;
    }
}
