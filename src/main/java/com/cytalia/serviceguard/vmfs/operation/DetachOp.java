/*
 * Detaches disks from virtual machines by removing their devices in a single reconfiguration task
 * per VM and then working out which disks went away. doDetach calls reconfig for each VM. reconfig
 * maps the VM's current devices, builds a REMOVE device spec for every datastore file found in
 * that map, submits them together and waits for the task. On failure it writes outcomes onto the
 * FileSystem objects: all files fail if the task never started; otherwise a second device read
 * separates detached disks from those still attached.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.cytalia.serviceguard.vmfs.mo.Datastore;
import com.cytalia.serviceguard.vmfs.mo.FileSystem;
import com.cytalia.serviceguard.vmfs.mo.Task;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.mospecific.TaskUtils;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualMachineConfigSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DetachOp extends Operation {
    /**
     * Wraps one device in a spec that asks the reconfiguration to remove it; no file operation is
     * set on the spec.
     */
    private static VirtualDeviceConfigSpec removeDevicesConfigSpec(VirtualDevice device) {
        VirtualDeviceConfigSpec deviceConfigSpec = new VirtualDeviceConfigSpec();

        deviceConfigSpec.setOperation(VirtualDeviceConfigSpecOperation.REMOVE);
        deviceConfigSpec.setDevice(device);

        return deviceConfigSpec;
    }

    /**
     * Constructor
     *
     * @param inVimPort
     * @param inServiceContent
     * @param inConfigLoader
     */
    public DetachOp(VimPortType inVimPort, ServiceContent inServiceContent, Parser inConfigLoader) {
        super(inVimPort, inServiceContent, inConfigLoader);
    }

    /**
     * Reconfigures the VM to remove its disks
     *
     * @param vm virtual machine
     * @return error code
     */
    public ErrorCode reconfig(VirtualMachine vm) {
        ErrorCode rc = ErrorCode.NO_ERROR;
        VirtualMachineConfigSpec config = new VirtualMachineConfigSpec();
        List<String> errors = new ArrayList<>();
        List<VirtualDeviceConfigSpec> devices = new ArrayList<>();
        // Starts at 1 and drops to 0 once the first still-attached disk is marked, so in the
        // partial-failure path only that one file receives the error.
        int firstFailedVMDK = 1;
        TaskUtils utils = new TaskUtils();
        Task vmTask = null;
        Map<String, VirtualDevice> virtualDeviceMap = new HashMap<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);

        logger.entry("DetachOp-reconfig");

        virtualDeviceMap = getVirtualDevices(vm);

        for (Datastore ds : vm.getDatastores()) {
            if (ds.getFiles().size() > 0) {
                for (FileSystem f : ds.getFiles()) {
                    // Membership is tested with the full path, but the device is fetched with the
                    // datastore-qualified form: datastore ds1 and name vm/disk.vmdk give the key
                    // "[ds1] vm/disk.vmdk".
                    if (virtualDeviceMap.containsKey(f.getFullPath())) {
                        String key = "[" + f.getDatastore().getName() + "] " + f.getName();
                        VirtualDevice virtualDevice = virtualDeviceMap.get(key);
                        VirtualDeviceConfigSpec tmpSpec = removeDevicesConfigSpec(virtualDevice);
                        if (tmpSpec != null) {
                            devices.add(tmpSpec);
                        }
                    }
                }
            }
        }

        // All removals share one spec, so one task covers every disk of this VM; an empty list
        // still submits a reconfiguration.
        config.getDeviceChange().addAll(devices);

        try {
            vmTask = vm.reconfigVM_Task(config);
            // A task that ends unsuccessfully is turned into an exception, so the catch block
            // handles it with vmTask already set.
            if (!utils.getTaskResultAfterDone(getVimPortType(), vmTask)) {
                throw new RuntimeException(ErrorMessage.RECONFIG_FAILURE_UNKNOWN_REASON.value());
            }
        } catch (Exception e) {
            // A null vmTask means submission itself failed, so no disk was detached; every file is
            // marked failed and they all share the same errors list instance.
            if (vmTask == null) {
                String message = (e.getMessage() == null ? e.toString() : e.getMessage()).replaceAll("[\\t\\n\\r]", " ");
                e.printStackTrace();
                errors.add(message);
                for (Datastore ds : vm.getDatastores()) {
                    if (ds.getFiles().size() > 0) {
                        for (FileSystem f : ds.getFiles()) {
                            f.setActionOnObject(Action.FAILED);
                            f.setErrorList(errors);
                        }
                    }
                }

                logger.exit("DetachOp-reconfig");
                return ErrorCode.FAIL_TO_DETACH_DISK_ERROR;
            }

            // The task ran but failed: re-read the devices to find out which disks were handled
            try {
                Map<String, VirtualDevice> vdsMap;
                virtualDeviceMap.clear();
                // If this re-read throws, the errors list holds only the re-read failure's
                // message, because the task's message is added after this call.
                vdsMap = getUpdatedVirtualDevices(vm);
                errors.add(e.getMessage());
                for (Datastore ds : vm.getDatastores()) {
                    if (ds.getFiles().size() > 0) {
                        for (FileSystem f : ds.getFiles()) {
                            // A file whose device is gone was detached.
                            if (!vdsMap.containsKey(f.getFullPath())) {
                                f.setActionOnObject(Action.SUCCEED);
                            } else if (firstFailedVMDK == 1) {
                                f.setActionOnObject(Action.FAILED);
                                f.setErrorList(errors);
                                firstFailedVMDK = 0;
                            }
                        }
                    }
                }
                rc = ErrorCode.FAIL_TO_DETACH_DISK_ERROR;
            } catch (Exception e1) {
                errors.add(e1.getMessage());
                for (Datastore ds : vm.getDatastores()) {
                    if (ds.getFiles().size() > 0) {
                        for (FileSystem f : ds.getFiles()) {
                            f.setActionOnObject(Action.FAILED);
                            f.setErrorList(errors);
                        }
                    }
                }
                e1.printStackTrace();

                logger.exit("DetachOp-reconfig");
                return ErrorCode.FAIL_TO_DETACH_DISK_ERROR;
            }
        }

        // On success no file's action or error list is set here.
        logger.exit("DetachOp-reconfig");
        return rc;
    }

    public ErrorCode doDetach(ArrayList<VirtualMachine> vmList) {
        ErrorCode rt = ErrorCode.NO_ERROR;
        ErrorCode actualRt = ErrorCode.NO_ERROR;

        logger.entry("DetachOp-doDetach");

        // Failures don't stop the loop; the last non-NO_ERROR code wins, and an empty list returns
        // NO_ERROR.
        for (VirtualMachine vm : vmList) {
            rt = reconfig(vm);
            if (rt.value() != ErrorCode.NO_ERROR.value()) {
                actualRt = rt;
            }
        }

        logger.exit("DetachOp-doDetach");

        return actualRt;
    }
}
