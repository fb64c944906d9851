/*
 * Creates physical-mode raw device mapping disks on a virtual machine and records on each Disk
 * object whether it was created and at which path. add first runs the create-time check and calls
 * reconfig only if it passes. reconfig asks createDiskSpec for one ADD/CREATE spec per Disk and
 * skips disks whose controller is not in the machine's controller list. It sends the specs in one
 * reconfigure task and then reads the slot-to-path map from the machine to mark each disk SUCCEED
 * or FAILED. The return code reports full success, partial failure, a configuration issue or an
 * undefined error.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.cytalia.serviceguard.vmfs.mo.Datastore;
import com.cytalia.serviceguard.vmfs.mo.Disk;
import com.cytalia.serviceguard.vmfs.mo.Task;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.general.StringManipulation;
import com.cytalia.serviceguard.vmfs.utility.mospecific.TaskUtils;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateOp extends Operation {

    public CreateOp(VimPortType vService, ServiceContent sc,Parser p) {
        super(vService, sc, p);
    }

    /**
     * The slot has the form "controller:unit", so "1:3" gives controller 1 and unit 3. A slot
     * without ':' or with a non-numeric part throws here, and since reconfig builds the specs
     * outside its try, that exception leaves reconfig and add.
     */
    private VirtualDeviceConfigSpec createDiskSpec(VirtualMachine vmObj, Disk rdmDisk) {
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();

        String diskdatastore = rdmDisk.getDatastore();
        String wwiddeviceName = rdmDisk.getName();
        String slot = rdmDisk.getSlot();
        String[] slot_val = slot.split(":");

        int ctrlnum = Integer.parseInt(slot_val[0]);
        int unitnumb = Integer.parseInt(slot_val[1]);
        int key = 1;
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
        diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.CREATE);
        Datastore ds = vmObj.getDatastore(diskdatastore);
        VirtualDisk device = new VirtualDisk();

        device.setKey(key);
        device.setUnitNumber(unitnumb);
        // A null result tells reconfig to leave this disk out of the task; the disk is marked
        // FAILED only after the task, when its slot has no device.
        if(null == vmObj.getController(ctrlnum))
        {
            //set controller--should have been created by this point.
            return null;
        }
        //it is possible that above returns null if required controller is not available.
        device.setControllerKey(vmObj.getController(ctrlnum).getKey());
        diskSpec.setDevice(device);
        VirtualDiskRawDiskMappingVer1BackingInfo rdm = new VirtualDiskRawDiskMappingVer1BackingInfo();

        // Only the datastore name in brackets is given as the file name; the disk's actual path is
        // read back after the task from the slot map.
        rdm.setFileName("[" + diskdatastore + "]");
        rdm.setDiskMode("persistent");

        rdm.setDatastore(ds.getMOR());
        // The device path is "/vmfs/devices/disks/naa." followed by the disk's name, so the name
        // must be given without that prefix.
        rdm.setDeviceName("/vmfs/devices/disks/naa." + wwiddeviceName);
        rdm.setCompatibilityMode("physicalMode");
        device.setBacking(rdm);

        return diskSpec;

    }

    public ErrorCode reconfig(VirtualMachine vmObj) {
        //Deciding the outcome will depend on following:
        //
        //1. NO_ERROR:  If task is done and all disks are created(task done successfully for all operations)
        //2. FAILED:    (a.) If first disk was not created due to some error during create disk operation
        //              (b.) If task was still pending even after the timeout.
        //3. CONFIGURATION_ISSUE: If no disk spec could be built
        ErrorCode rc = ErrorCode.NO_ERROR;
        TaskUtils tu = new TaskUtils();
        Task task = null;
        VirtualDeviceConfigSpec diskSpec = null;
        List<VirtualDeviceConfigSpec> attachDisk_ConfigSpec = new ArrayList<VirtualDeviceConfigSpec>();
        Map<String, String> newlyCreatedDisks = new HashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
        boolean is_new_disk_created_failed = false;
        boolean is_first_disk = true;
        logger.entry("CreateOp-reconfig");
        List<String> disks_error_list = new ArrayList<String>(); 

        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        // Should have atleast one Disk to create
        List<Disk> diskList = vmObj.getDiskObjList();
        // Disks whose controller is missing drop out here; they are marked FAILED after the task.
        for (Disk disk : diskList) {
            diskSpec = createDiskSpec(vmObj, disk);
            if (diskSpec != null) {
                attachDisk_ConfigSpec.add(diskSpec);
            }
        }

        // Check if there are no disks to create; report a configuration issue.
        if (attachDisk_ConfigSpec.isEmpty()) {
            String errmsg = ErrorMessage.NO_CORRECT_WWID_TO_CREATE_RDM.value();
            vmObj.setErrorList(StringManipulation.buildErrorString(errmsg));
            logger.exit("CreateOp-reconfig");
            return ErrorCode.CONFIGURATION_ISSUE;
        }
        vmConfigSpec.getDeviceChange().addAll(attachDisk_ConfigSpec);

        try {
            task = vmObj.reconfigVM_Task(vmConfigSpec);
            //since above call is blocking wait, when control returns we'll check for the success flag
            if (!tu.getTaskResultAfterDone(getVimPortType(), task)) {
                // Turning a false result into an exception sends it into the catch below with task
                // non-null, so it takes the same partial-result path as a task that failed while
                // running.
                throw new RuntimeException(ErrorMessage.RECONFIG_FAILURE_UNKNOWN_REASON.value());
            }
            newlyCreatedDisks.clear();
            // A slot found in the map is marked SUCCEED with its path. A slot that is missing,
            // such as that of a disk skipped for lack of a controller, gets a null path, FAILED
            // and a failure code, while the other disks are still marked.
            newlyCreatedDisks = getUpdatedVirtualDevicesSlotInfo(vmObj);

            // A disk whose slot now has a device is marked SUCCEED with its path. One skipped
            // above has none and is marked FAILED.
            for (Disk disk : vmObj.getDiskObjList()) {
                String slot = disk.getSlot();
                String vmdk_path = newlyCreatedDisks.get(slot);
                disk.setVmdkPath(vmdk_path);
                if (vmdk_path != null) {
                    disk.setActionOnObject(Action.SUCCEED);
                } else {
                    disk.setActionOnObject(Action.FAILED);
                    disk.setErrorList(StringManipulation.buildErrorString(ErrorMessage.NOT_EXIST.value()));
                    rc = ErrorCode.FAIL_TO_CREATE_DISK_ERROR;
                }
            }
        } catch (Exception e) {
            // A null task means reconfigVM_Task itself threw. Every disk is then marked FAILED
            // with the same message, with tabs and line breaks turned into spaces.
            if (null == task) //the reconfigure task could not be started
            {   
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                String edited = message.replaceAll("[\\t\\n\\r]"," ");
                e.printStackTrace();
                disks_error_list.add(edited);
                for (Disk disk : vmObj.getDiskObjList()) {
                    disk.setActionOnObject(Action.FAILED);

                    disk.setErrorList(disks_error_list);
                }
                logger.exit("CreateOp-reconfig");
                return ErrorCode.FAIL_TO_CREATE_DISK_ERROR;
            }
            // The task started but failed. Disks whose slot now holds a device are marked SUCCEED,
            // and only the first missing disk in list order is marked FAILED. For example, with
            // disks A created and B and C missing, A becomes SUCCEED, B becomes FAILED and C keeps
            // its earlier action. The code is FAIL_TO_CREATE_DISK_ERROR even if every disk was
            // found.
            try {
                newlyCreatedDisks.clear();
                newlyCreatedDisks = getUpdatedVirtualDevicesSlotInfo(vmObj);
                disks_error_list.add(e.getMessage());
                for(Disk disk :vmObj.getDiskObjList())
                {   
                    String slot = disk.getSlot();
                    if(newlyCreatedDisks.containsKey(slot))
                    {   
                        String vmdk_path = newlyCreatedDisks.get(slot);
                        disk.setVmdkPath(vmdk_path);
                        disk.setActionOnObject(Action.SUCCEED);
                    }
                    else
                    {   
                        if(is_first_disk == true)
                        {
                            disk.setActionOnObject(Action.FAILED);
                            disk.setErrorList(disks_error_list);
                            is_new_disk_created_failed = true;
                            is_first_disk = false;
                        }
                    }
                }   
                rc = ErrorCode.FAIL_TO_CREATE_DISK_ERROR;
            } catch (Exception vmRefreshFailedExp) {
                // When the refresh call itself throws, the list holds only this message, because
                // the task's message is added after the refresh call.
                disks_error_list.add(vmRefreshFailedExp.getMessage());
                for(Disk disk :vmObj.getDiskObjList())
                {
                    disk.setActionOnObject(Action.FAILED);
                    disk.setErrorList(disks_error_list);
                }
                vmRefreshFailedExp.printStackTrace();
                logger.exit("CreateOp-reconfig");
                return ErrorCode.UNDEFINED_ERROR;
            }
        }
        logger.exit("CreateOp-reconfig");

        return rc;
    }

    public ErrorCode add(ArrayList<VirtualMachine> list) {
        ErrorCode status = ErrorCode.NO_ERROR;
        ErrorCode retStatus = ErrorCode.NO_ERROR;
        // Only the first machine in the list is used; an empty list throws
        // IndexOutOfBoundsException.
        VirtualMachine vmObj = list.get(0);
        logger.entry("CreateOp-add");

        status = compileTimeErrorCheckInCreateOper(vmObj);

        if (status != ErrorCode.NO_ERROR) {
            logger.exit("CreateOp-add");
            return status;
        }

        retStatus = reconfig(vmObj);

        logger.exit("CreateOp-add");
        return retStatus;
    }
}
