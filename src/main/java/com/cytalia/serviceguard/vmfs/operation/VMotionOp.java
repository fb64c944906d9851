/*
 * Prepares and runs a vMotion for one virtual machine, the first UUID in the parser's VM list.
 * getHostList puts every host of that VM's datacenter into the caller's list and checks that each
 * host's vMotion property can be fetched. It then stores the list on the VM and always appends the
 * VM to objList. doVmotion looks up the named host in the same datacenter, starts a migrate task
 * to it and checks the task result. Each failure after a successful VM lookup records messages on
 * the VM and appends it to objList. Both methods return FAILED_TO_POPULATE_OBJECT when the VM
 * lookup left errors on the VM.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.mo.Datacenter;
import com.cytalia.serviceguard.vmfs.mo.HostSystem;
import com.cytalia.serviceguard.vmfs.mo.Task;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.general.StringManipulation;
import com.cytalia.serviceguard.vmfs.utility.mospecific.TaskUtils;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.NoActiveHostInClusterFaultMsg;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.List;

/* Performing Vmotion operation */
public class VMotionOp extends Operation {

    TaskUtils tu = new TaskUtils();
    VimPortType vimPort = null;

    public VMotionOp(VimPortType vimPort, ServiceContent serviceContent, Parser parser) {
        super(vimPort, serviceContent, parser);
        this.vimPort = vimPort;
    }

    /**
     * To get the host list
     */
    public ErrorCode getHostList(ArrayList<VirtualMachine> objList, List<HostSystem> hostList) throws
            InvalidStateFaultMsg, NoActiveHostInClusterFaultMsg {
        ErrorCode errCode = ErrorCode.NO_ERROR;
        VirtualMachine vmObj = null;
        logger.entry("VMotionOp-getHostList");

        // Needs a non-empty parser VM list; an empty error list on the returned VM is taken as a
        // successful lookup.
        vmObj = getVirtualMachineByUuid(getParserObject().getVirtualMachineList().get(0));
        if (vmObj.getErrorList().isEmpty()) {
            List<HostSystem> temphostList = null;

            /* Prepare a list of hosts */
            try {
                temphostList = vmObj.getHost().getDatacenter().getHostsFromDC();
                // hostList belongs to the caller and is appended to, so entries it already held
                // are kept and probed too.
                hostList.addAll(temphostList);
            } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg e) {
                e.printStackTrace();
                vmObj.setErrorList(StringManipulation.buildErrorString(ErrorMessage.UNABLE_TO_PREPARE_HOST_LIST
                        .value()));
                errCode = ErrorCode.FAIL_TO_PREPARE_LIST_OF_HOST_FOR_VMOTION;
            }

            // Record an error on each host whose vMotion property cannot be fetched
            for (HostSystem host : hostList) {
                try {
                    // The returned value is discarded; the call only proves the property can be
                    // read. A failure here sets FAIL_TO_FETCH_HOST_PROPERTY, replacing any earlier
                    // host-list error code.
                    host.isVmotionEnabled();
                } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg e) {
                    host.setErrorList(StringManipulation.buildErrorString(ErrorMessage.UNABLE_TO_FETCH_HOST_PROPERTY
                            .value()));
                    errCode = ErrorCode.FAIL_TO_FETCH_HOST_PROPERTY;
                }
            }

            // Stores the caller's list object itself, holding the hosts gathered above.
            vmObj.setHostListForVMotion(hostList);
        } else {
            errCode = ErrorCode.FAILED_TO_POPULATE_OBJECT;
        }

        objList.add(vmObj);
        logger.exit("VMotionOp-getHostList");
        return errCode;
    }

    /**
     * To perform  vmotion operation
     */
    public ErrorCode doVmotion(ArrayList<VirtualMachine> objList, String hostName) {

        ErrorCode errorCode = ErrorCode.NO_ERROR;
        // Looks the VM up again by UUID and does not depend on getHostList having run.
        VirtualMachine vmObj = getVirtualMachineByUuid(getParserObject().getVirtualMachineList().get(0));
        Task task = null;
        Datacenter DC = null;
        HostSystem destinationHOST = null;
        TaskUtils tu = null;

        logger.entry("VMotionOp-doVmotion");
        List<String> lsFaultMsg = new ArrayList<String>();

        if (vmObj.getErrorList().isEmpty()) {
            /* check if host specified is in Datacenter or not, if not record the error */
            try {
                DC = vmObj.getHost().getDatacenter();
                // With no datacenter, destinationHOST stays null and is reported below as a host
                // not in the datacenter.
                if (DC != null) {
                    destinationHOST = DC.findHostByName(hostName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lsFaultMsg.add(e.getMessage());
                vmObj.setErrorList(lsFaultMsg);
                objList.add(vmObj);
                logger.exit("VMotionOp-doVmotion");
                return ErrorCode.FAIL_TO_DO_VMOTION;
            }

            try {
                if (destinationHOST == null) {
                    // The message is the host name directly followed by the HOST_IS_NOT_IN_DC
                    // text.
                    vmObj.setErrorList(StringManipulation.buildErrorString(hostName + ErrorMessage.HOST_IS_NOT_IN_DC
                            .value()));
                    objList.add(vmObj);
                    logger.exit("VMotionOp-doVmotion");
                    return ErrorCode.FAIL_TO_DO_VMOTION;
                }
                task = vmObj.migrateVM_Task(destinationHOST);
            } catch (Exception e) {
                e.printStackTrace();
                lsFaultMsg.add(e.getMessage());
                vmObj.setErrorList(lsFaultMsg);
                objList.add(vmObj);
                logger.exit("VMotionOp-doVmotion");
                return ErrorCode.FAIL_TO_DO_VMOTION;
            }
            tu = new TaskUtils();
            try {
                // A false task result is recorded as "Unknown Reasons". The method then falls
                // through to the common exit, and success leaves objList unchanged.
                if (!(tu.getTaskResultAfterDone(getVimPortType(), task))) {
                    lsFaultMsg.add("Unknown Reasons");
                    vmObj.setErrorList(lsFaultMsg);
                    objList.add(vmObj);
                    errorCode = ErrorCode.FAIL_TO_DO_VMOTION;
                }
            } catch (Exception e) {
                e.printStackTrace();
                lsFaultMsg.add(e.getMessage());
                vmObj.setErrorList(lsFaultMsg);
                objList.add(vmObj);
                errorCode = ErrorCode.FAIL_TO_DO_VMOTION;
            }
        } else {
            // Unlike getHostList, a VM that arrived with errors is not appended to objList.
            logger.exit("VMotionOp-doVmotion");
            return ErrorCode.FAILED_TO_POPULATE_OBJECT;
        }
        logger.exit("VMotionOp-doVmotion");
        return errorCode;
    }
}
