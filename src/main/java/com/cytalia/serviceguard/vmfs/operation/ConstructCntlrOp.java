/*
 * Adds paravirtual SCSI controllers to a virtual machine and records them in the machine's
 * controller list. add stores the requested bus numbers in ctlNumList and then calls reconfig,
 * which reads that field, so the numbers must be set before reconfig runs. reconfig sends one ADD
 * spec per number in a single reconfigure task and waits for it. It then re-reads the machine's
 * hardware and appends a Controller for each SCSI controller whose label number was requested.
 * Every failure is printed and ends the method early, and the caller gets no status back.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.mo.Controller;
import com.cytalia.serviceguard.vmfs.mo.Task;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.mospecific.TaskUtils;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ParaVirtualSCSIController;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualHardware;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VirtualSCSISharing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConstructCntlrOp extends Operation {
    /**
     * Starts empty; if reconfig ran with it empty, it would still send a reconfigure task with no
     * device changes.
     */
    private List<Integer> ctlNumList = Collections.emptyList();

    public ConstructCntlrOp(VimPortType vService, ServiceContent sc,Parser p) {
        super(vService, sc, p);
    }

    private void setCntlrList(List<Integer> list) {
        ctlNumList = list;
    }

    private List<Integer> getCntlrList() {
        return ctlNumList;
    }

    /**
     * The requested number serves as both the spec's device key and the bus number, so distinct
     * numbers give distinct keys within one task. For example, 2 yields key 2 on bus 2, not shared
     * with other machines.
     */
    private VirtualDeviceConfigSpec prepareDiskDeviceConfigSpec(int slotNum) {
        logger.entry("ConstructCntlrOp-prepareDiskDeviceConfigSpec");
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
        ParaVirtualSCSIController cntlr = new ParaVirtualSCSIController();
        cntlr.setKey(slotNum);
        cntlr.setBusNumber(slotNum);
        cntlr.setSharedBus(VirtualSCSISharing.NO_SHARING);
        
        diskSpec.setDevice(cntlr);
        logger.exit("ConstructCntlrOp-prepareDiskDeviceConfigSpec");
        return diskSpec;
    }

    public void reconfig(VirtualMachine vmObj) {

        logger.entry("ConstructCntlrOp-reconfig");
        TaskUtils tu = new TaskUtils();
        Task task = null;
        VirtualDeviceConfigSpec diskSpec = null;
        List<VirtualDeviceConfigSpec> attachDisk_ConfigSpec = new ArrayList<VirtualDeviceConfigSpec>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
        
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        
        for(int item :getCntlrList()) {
			 diskSpec = prepareDiskDeviceConfigSpec(item);
			 attachDisk_ConfigSpec.add(diskSpec);
        	}
        
        vmConfigSpec.getDeviceChange().addAll(attachDisk_ConfigSpec);
        // After a failed task no controller is registered, so the requested ones stay missing and
        // their slots read "unknown".
        try {
            // A false task result or a thrown exception returns before the controller list is
            // touched, so a failed task leaves it exactly as it was.
            task = vmObj.reconfigVM_Task(vmConfigSpec);
            if (!tu.getTaskResultAfterDone(getVimPortType(), task)) {
                logger.exit("ConstructCntlrOp-reconfig");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.exit("ConstructCntlrOp-reconfig");
            return;
        } 


        VirtualHardware hwCfg = null;
        List<VirtualDevice> vdl = null;
        List<Controller> cntrlList = null;
        try {
            // The hardware is re-read after the task so that the recorded keys come from the
            // machine's actual device list and not from the spec that was sent.
            hwCfg = vmObj.getConfig().getHardware();
        } catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg e) {
            e.printStackTrace();
            logger.exit("ConstructCntlrOp-reconfig");
            return;
        }
        vdl = hwCfg.getDevice();

        if (null == vdl) {
            logger.exit("ConstructCntlrOp-reconfig");
            return;
        }

        // TODO XXX Use local variable instead
        cntrlList = vmObj.getControllerList();

        Controller con = null;
        String controllerLabel = null;
        String ctlNum = null;
        for (VirtualDevice vd : vdl) {
            if (vd instanceof VirtualSCSIController) {

                VirtualSCSIController scsi = (VirtualSCSIController) vd;

                controllerLabel = scsi.getDeviceInfo().getLabel();
                // Keeps only the digits of the label, so "SCSI controller 2" gives "2". A label
                // with no digits gives an empty string, and parseInt then throws
                // NumberFormatException out of reconfig.
                ctlNum = controllerLabel.replaceAll("\\D+", "");
                // Only requested numbers are recorded, so controllers that already existed under
                // other numbers are not added to the list a second time.
                if(getCntlrList().contains(Integer.parseInt(ctlNum)))
                {
                    con = new Controller(controllerLabel);
                    con.setKey(scsi.getKey());
                    con.setNumber(ctlNum);
                    con.setCtlrObj(scsi);
                    cntrlList.add(con);
                }
            }
        }
        // The list is changed in place and then set back on the machine.
        vmObj.setControllerList(cntrlList);

        logger.exit("ConstructCntlrOp-reconfig");
    }

    public void add(VirtualMachine vmObj, List<Integer> list) {
        logger.entry("ConstructCntlrOp-add");

        setCntlrList(list);
        reconfig(vmObj);

        logger.exit("ConstructCntlrOp-add");
    }


}
