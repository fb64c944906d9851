/*
 * Resignatures the VMFS volumes behind a virtual machine's disks and records each disk's outcome
 * on the disk. doResignature hands the first VM in the list to reconfig. reconfig goes from the
 * VM's current host to that host's HostDatastoreSystem and starts one resignature task per disk,
 * named by the disk. A successful task stores the new datastore's name and SUCCEED on the disk.
 * The first failed task stops the loop, and an exception marks every disk not yet SUCCEED as
 * FAILED.
 */
package com.cytalia.serviceguard.vmfs.operation;

import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.cytalia.serviceguard.vmfs.mo.Datastore;
import com.cytalia.serviceguard.vmfs.mo.Disk;
import com.cytalia.serviceguard.vmfs.mo.HostDatastoreSystem;
import com.cytalia.serviceguard.vmfs.mo.HostSystem;
import com.cytalia.serviceguard.vmfs.mo.Task;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.general.StringManipulation;
import com.cytalia.serviceguard.vmfs.utility.mospecific.TaskUtils;
import com.vmware.vim25.HostResignatureRescanResult;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualMachineRuntimeInfo;

import java.util.ArrayList;
import java.util.List;

/* Perform resignature operation*/

public class ResignatureOp extends Operation {
	TaskUtils tu = new TaskUtils();
	VimPortType vimPort = null;
	ServiceContent serviceContent = null;
	List<String> wwidList= new ArrayList<String>();
	
	public ResignatureOp(VimPortType vimPort, ServiceContent serviceContent, Parser parser) {
		super(vimPort, serviceContent, parser);
		this.vimPort = vimPort;
		this.serviceContent = serviceContent;
		// Replaces the empty list set at the field with the parser's getWwidList result.
		this.wwidList = parser.getWwidList();
	}

	public ErrorCode reconfig(VirtualMachine vm) {
		logger.entry("Resignature-reconfig");
		ErrorCode errorCode = ErrorCode.NO_ERROR;
		VirtualMachineRuntimeInfo vmRTInfo = null;
		HostDatastoreSystem hds = null;
		Task tempTask = null;
		HostSystem hostSystem = null;
		String dsName = "";
		List<String> lsfaultMessage = new ArrayList<String>();

		try {
			vmRTInfo = vm.getRuntime();
			hostSystem = new HostSystem(vimPort, serviceContent ,vmRTInfo.getHost());
			hds = new HostDatastoreSystem(vimPort, serviceContent, hostSystem.getConfigMangerHDS());
			for (Disk tempDisk : vm.getDiskObjList()) {
				dsName = "";
				tempTask = hds.resignatureUnresolvedVmfsVolume_Task(tempDisk.getName());
				// The task result is cast to HostResignatureRescanResult only when
				// getTaskResultAfterDone reports true.
				if (new TaskUtils().getTaskResultAfterDone(vimPort, tempTask)) {
					HostResignatureRescanResult hostResignatureRescanResult = 
							(HostResignatureRescanResult) tempTask.getTaskInfo().getResult();
					// The rescan result holds a reference to the resignatured datastore, which is
					// wrapped in Datastore to read its name.
					dsName = new Datastore(vimPort, serviceContent,hostResignatureRescanResult.getResult()).getName();
					tempDisk.setDatastore(dsName);
					tempDisk.setActionOnObject(Action.SUCCEED);
				} else {
					tempDisk.setActionOnObject(Action.FAILED);
					tempDisk.setErrorList(StringManipulation.buildErrorString(ErrorMessage.UNABLE_TO_RESIGNATURE.toString()));
					errorCode = ErrorCode.FAIL_TO_DO_RESIGNATURE;
					// Stops at the first failed disk, so later disks keep whatever action they
					// already had.
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			String faultMessage = e.getMessage();
			// Tabs, newlines and carriage returns become spaces so the message stays on one line;
			// a null message is stored as a null entry.
			lsfaultMessage.add(faultMessage == null ? null : faultMessage.replaceAll("[\\t\\n\\r]"," "));
			for(Disk tempdisk : vm.getDiskObjList()){
				// Disks already resignatured before the exception keep SUCCEED. For example, with
				// three disks and an exception on the second, the first stays SUCCEED and the
				// other two get FAILED with the message.
				if (tempdisk.getActionOnObject().equals(Action.SUCCEED.toString())){
					continue;
				}
				else
				{
					tempdisk.setActionOnObject(Action.FAILED);
					tempdisk.setErrorList(lsfaultMessage);
				}
			}
			errorCode = ErrorCode.FAIL_TO_DO_RESIGNATURE;
		}
		logger.exit("ResignatureOp-reconfig");
		return errorCode;
	}

	public ErrorCode doResignature(ArrayList<VirtualMachine> objList) {
		ErrorCode errCode = ErrorCode.NO_ERROR;
		// Only the first VM is processed, and an empty list throws IndexOutOfBoundsException here.
		VirtualMachine vmObj = objList.get(0);
		logger.entry("ResignatureOp-doResignature");
		
		if (errCode != ErrorCode.NO_ERROR) {
		logger.exit("ResignatureOp-doResignature");
			return errCode;
		}
		errCode = reconfig(vmObj);
		
		logger.exit("ResignatureOp-doResignature");
		return errCode;
	}
}
