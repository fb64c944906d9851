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
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Attaches existing disk files to the first VM of a list in a single reconfigure task. The
 * instance fields carry state from doAttach and doAttachInXDC into reconfig. Nothing in this class
 * resets error_in_vmobj or is_xdc_cluster to false, so once set they stay set for later calls on
 * the same instance.
 */
public class AttachOp extends Operation {

    private boolean					graceful_attach		= false;
    private boolean					error_in_vmobj		= false;
    private boolean					is_xdc_cluster		= false;

    public AttachOp(VimPortType vService, ServiceContent sc,Parser p) {
        super(vService, sc, p);
    }

    private void setGracefulAttachFlag(boolean value) {
        graceful_attach = value;
    }

    private boolean getGracefulAttachFlag() {      
        return graceful_attach;
    }

    /**
     * Builds an ADD spec that points at an existing file. No file operation is set, so no new file
     * is created. A slot of "2:5" gives unit 5. A slot without ':' or with a non-numeric unit
     * throws, as does a null controller, and reconfig turns any such exception into
     * CONFIGURATION_ISSUE. A backing type matching none of the three names leaves the backing
     * null.
     */
    private VirtualDeviceConfigSpec prepareDiskDeviceConfigSpec(FileSystem vmdk) throws Exception {
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        VirtualDeviceBackingInfo diskfileBacking = null;
        VirtualDisk disk = new VirtualDisk();
        logger.entry("AttachOp-prepareDiskDeviceConfigSpec");
        int key = 0;
        int ctlKey = 0;
        int unitNumber = 0;

        ctlKey = vmdk.getController().getKey();
        // Only the part after ':' is used here. The controller comes from vmdk.getController(),
        // not from the slot string.
        unitNumber = Integer.parseInt(vmdk.getSlot().getSlotNumber().split(":")[1]);
          
        // File Backing
        String backingType = vmdk.getDiskBackingType();

        if (backingType.equalsIgnoreCase("VirtualDiskFlatVer2BackingInfo")) {
            diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
            ((VirtualDiskFlatVer2BackingInfo) diskfileBacking).setFileName("[" + vmdk.getDatastore().getName() + "]"
                    + " " + vmdk.getName());
            ((VirtualDiskFlatVer2BackingInfo) diskfileBacking).setDiskMode("persistent");
        } else if (backingType.equalsIgnoreCase("VirtualDiskFlatVer1BackingInfo")) {
            // A Ver1 request is given a Ver2 backing object with the same file name and mode.
            diskfileBacking = new VirtualDiskFlatVer2BackingInfo();
            ((VirtualDiskFlatVer2BackingInfo) diskfileBacking).setFileName("[" + vmdk.getDatastore().getName() + "]"
                    + " " + vmdk.getName());
            ((VirtualDiskFlatVer2BackingInfo) diskfileBacking).setDiskMode("persistent");
        } else if (backingType.equalsIgnoreCase("VirtualDiskRawDiskMappingVer1BackingInfo")) {
            diskfileBacking = new VirtualDiskRawDiskMappingVer1BackingInfo();
            ((VirtualDiskRawDiskMappingVer1BackingInfo) diskfileBacking).setFileName("[" + vmdk.getDatastore().getName()
                    + "]" + " " + vmdk.getName());
            ((VirtualDiskRawDiskMappingVer1BackingInfo) diskfileBacking).setDiskMode("persistent");
        }

        disk.setControllerKey(ctlKey);
        disk.setUnitNumber(unitNumber);
        disk.setBacking(diskfileBacking);
        // key is never changed from 0, so every spec built here carries device key 1.
        disk.setKey(key + 1);

        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
        diskSpec.setDevice(disk);

        logger.exit("AttachOp-prepareDiskDeviceConfigSpec");
        return diskSpec;

    }

    /**
     * Only error-free files on error-free datastores go into the spec. Any skipped datastore or
     * file sets error_in_vmobj, and only in XDC mode does that turn a successful task into
     * FAIL_TO_ATTACH_DISK_ERROR.
     */
    public ErrorCode reconfig(VirtualMachine vmObj) {
        //Deciding the outcome will depend on following:
        //
        //1. NO_ERROR:    If task is done and all files are attached(task done successfully for all operations)
        //2. FAILED:    (a.) If the first file was not attached due to some error during attach operation
        //              (b.) If task was still pending even after the timeout. 
        //3. CONFIGURATION_ISSUE In any case configuartion of the structure cannot be built
        ErrorCode rc = ErrorCode.NO_ERROR;
        TaskUtils tu = new TaskUtils();
        Task task = null;
        VirtualDeviceConfigSpec diskSpec = null;
        List<VirtualDeviceConfigSpec> attachDisk_ConfigSpec = new ArrayList<VirtualDeviceConfigSpec>();
        Map<String, VirtualDevice> newlyAttachedDisks = new HashMap<String, VirtualDevice>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
        boolean is_new_file_attach_failed = false;
        boolean is_first_file = true;
        logger.entry("AttachOp-reconfig");
        
        List<String> files_error_list = new ArrayList<String>();

        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        for (Datastore ds : vmObj.getDatastores()) {
            if(0 == ds.getErrorList().size()){
                if ((ds.getFiles()).size() > 0){
                    for (FileSystem fs : ds.getFiles()) {
                        if(0 == fs.getErrorList().size()){
                            // In graceful mode, files already attached are marked SUCCEED and left
                            // out of the spec, so they are not added to the VM a second time.
                            if (getGracefulAttachFlag() /*TODO use local variable for this.*/
                                    && (fs.getActionOnObject()).equals(Action.CORRECTLY_ATTACHED.value())) {
                                //1.  for all files which are already attached to VM set action on them to SUCCEED
                                //2. rest of the files which are not attached to VM can be attached.                   
                                fs.setActionOnObject(Action.SUCCEED);
                            } else {
                                diskSpec = null;
                                try{
                                    diskSpec = prepareDiskDeviceConfigSpec(fs);
                                }catch(Exception e)
                                {
                                    //this is broken scenario and we cannot build anything -- tell caller
                                    //it is idle to go ahead.
                                    e.printStackTrace();
                                    logger.exit("AttachOp-reconfig");
                                    // Returns before any task is started. Files already marked
                                    // SUCCEED above keep that action.
                                    return ErrorCode.CONFIGURATION_ISSUE;
                                }

                                //It is quite possible that there is no controller created yet if the structure was
                                //built like this already.
                                if (null != diskSpec) {
                                    attachDisk_ConfigSpec.add(diskSpec);
                                }
                            }
                        }else
                        {
                            error_in_vmobj = true;
                        }
                    }
                }else{
                    //do nothing
                }
            }else {
                error_in_vmobj = true;
            }
        }

        // Check if there are no files to attach; this is a failure unless graceful attach is set.
        if (attachDisk_ConfigSpec.isEmpty()) {
            logger.exit("AttachOp-reconfig");
            //If graceful attach is set true, report SUCCESS since no error scenario.
            //since graceful attach is already set and there are no disk to attach return here
            if( getGracefulAttachFlag() )
            {
                return ErrorCode.NO_ERROR;
            }
            else
            {
                return ErrorCode.FAIL_TO_ATTACH_DISK_ERROR;
            }

        }

        vmConfigSpec.getDeviceChange().addAll(attachDisk_ConfigSpec);

        try {
            task = vmObj.reconfigVM_Task(vmConfigSpec);
            //since above call is blocking wait, when control returns we'll check for the success flag
            if (!tu.getTaskResultAfterDone(getVimPortType(), task)) {
                // This is caught below with task non-null, so a task that ran but reported failure
                // takes the partial-attach path.
                throw new RuntimeException(ErrorMessage.RECONFIG_FAILURE_UNKNOWN_REASON.value());
            }
            /* Required in case in System-vc cluster vm level information is inconsistent else this part will never hit*/
            //local change to set rc here.
            if(error_in_vmobj &&  is_xdc_cluster){
                newlyAttachedDisks.clear();
                newlyAttachedDisks = getUpdatedVirtualDevices(vmObj);
                for (Datastore ds : vmObj.getDatastores()) {
                    if ((ds.getFiles()).size() > 0){
                        for (FileSystem fs : ds.getFiles()) {
                            // Keys of the refreshed map are matched against each file's full path.
                            if (newlyAttachedDisks.containsKey(fs.getFullPath()))
                                fs.setActionOnObject(Action.SUCCEED);
                        }
                    }
                }
                rc = ErrorCode.FAIL_TO_ATTACH_DISK_ERROR;
            }
        } catch (Exception e) {
            // reconfigVM_Task threw, so nothing was applied. Every file on every datastore is
            // marked FAILED, including files that graceful mode marked SUCCEED earlier.
            if (null == task) //the reconfigure task could not be started
            {   
                String message = e.getMessage() == null ? e.toString() : e.getMessage();
                // Tabs and line breaks become spaces so the stored message stays on one line.
                String edited = message.replaceAll("[\\t\\n\\r]"," ");
                e.printStackTrace();
                files_error_list.add(edited);
                
                for (Datastore ds : vmObj.getDatastores()) {
                    if ((ds.getFiles()).size() > 0)
                    {
                        for (FileSystem fs : ds.getFiles()) {
                            fs.setActionOnObject(Action.FAILED);
                            // All files share this one list object.
                            fs.setErrorList(files_error_list);
                        }
                    }
                }
                logger.exit("AttachOp-reconfig");
                return ErrorCode.FAIL_TO_ATTACH_DISK_ERROR;
            }
            // The task started but failed. The device list is re-read to see what did attach.
            // Files found are marked SUCCEED. Only the first missing file is marked FAILED with
            // the error, and later missing files keep their earlier action.
            try {
                newlyAttachedDisks.clear();
                newlyAttachedDisks = getUpdatedVirtualDevices(vmObj);
                files_error_list.add(e.getMessage());

                for (Datastore ds : vmObj.getDatastores()) {
                    if ((ds.getFiles()).size() > 0)
                    {
                        for (FileSystem fs : ds.getFiles()) {
                            if (newlyAttachedDisks.containsKey(fs.getFullPath())) {
                                fs.setActionOnObject(Action.SUCCEED);
                            }else {
                                if(is_first_file == true)
                                {
                                    fs.setActionOnObject(Action.FAILED);
                                    fs.setErrorList(files_error_list);
                                    is_new_file_attach_failed = true;
                                    is_first_file = false;
                                }
                            }
                        }
                    }
                }     
                rc = ErrorCode.FAIL_TO_ATTACH_DISK_ERROR;
            } catch (Exception vmRefreshFailedExp) {
                // The refresh also failed, so the list now holds both messages. Every file is
                // marked FAILED and the result is UNDEFINED_ERROR.
                files_error_list.add(vmRefreshFailedExp.getMessage());

                for (Datastore ds : vmObj.getDatastores()) {
                    if ((ds.getFiles()).size() > 0)
                    {
                        for (FileSystem fs : ds.getFiles()) {
                            fs.setActionOnObject(Action.FAILED);
                            fs.setErrorList(files_error_list);
                        }
                    }
                }

                vmRefreshFailedExp.printStackTrace();
                logger.exit("AttachOp-reconfig");
                return ErrorCode.UNDEFINED_ERROR;
            }	     
        }
        logger.exit("AttachOp-reconfig");

        return rc;
    }


    /**
     * Only list.get(0) is used, and an empty list throws. The flag both picks the pre-check and is
     * stored for reconfig. A pre-check result other than NO_ERROR is returned as is, and no task
     * is started.
     */
    public ErrorCode doAttach(ArrayList<VirtualMachine> list, boolean flag) {
        logger.entry("AttachOp-doAttach");
        ErrorCode status = ErrorCode.NO_ERROR;
        ErrorCode retStatus = ErrorCode.NO_ERROR;
        VirtualMachine vmObj = list.get(0);

        // Must be set before reconfig, which reads the field rather than the argument.
        setGracefulAttachFlag(flag/* graceful attach flag */);
        if(flag /* graceful attach flag */ ) /* gracefulAttach */
        {
            status = compileTimeErrorCheckInGraceFulAttachOper(vmObj);
        }else
        {
            status = compileTimeErrorCheckInAttachOper(vmObj);
        }

        // If compiletime check returned with non-NO_ERROR then return.
        if (status != ErrorCode.NO_ERROR) {
            logger.exit("AttachOp-doAttach");
            return status;
        }

        retStatus = reconfig(vmObj);

        logger.exit("AttachOp-doAttach");
        return retStatus;
    }

    /**
     * Only INCORRECT_CONFIGURATION stops the attach here. Other pre-check failures still
     * reconfigure, but they mark the VM object so that a successful task reports
     * FAIL_TO_ATTACH_DISK_ERROR. The graceful flag is not set here, so it keeps whatever value the
     * last doAttach left.
     */
    public ErrorCode doAttachInXDC(ArrayList<VirtualMachine> list){
        ErrorCode status = ErrorCode.NO_ERROR;
        ErrorCode retStatus = ErrorCode.NO_ERROR;
        VirtualMachine vmObj = list.get(0);
        logger.entry("AttachOp-doAttachInXDC");

        status = compileTimeErrorCheckInAttachOperinXDC(vmObj);
        if(status != ErrorCode.NO_ERROR){
            error_in_vmobj = true;
        }
        // Must be set before reconfig, which reads it to decide the XDC result.
        is_xdc_cluster = true; //when coming from xdc attach
        if(status == ErrorCode.INCORRECT_CONFIGURATION)
        {
            // Do not proceed to reconfigure with config spec containing this Info
            retStatus = ErrorCode.CONFIGURATION_ISSUE;
        }else
        {
            retStatus = reconfig(vmObj);
        }

        logger.exit("AttachOp-doAttachInXDC");
        return retStatus;
    }
}
