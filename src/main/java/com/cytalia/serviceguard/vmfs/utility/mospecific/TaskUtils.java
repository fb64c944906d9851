package com.cytalia.serviceguard.vmfs.utility.mospecific;

import com.cytalia.serviceguard.vmfs.mo.Task;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VimPortType;

import java.rmi.RemoteException;

public class TaskUtils {

	/**
	 * Waits until the task is neither running nor queued.
	 * @param vimPort the service the task runs on
	 * @param task the task to wait for
	 * @return true when the task ended in success
	 */
	public boolean getTaskResultAfterDone(VimPortType vimPort, Task task) throws RuntimeFaultFaultMsg, RemoteException, InterruptedException {
		return TaskInfoState.SUCCESS.toString().equals(task.waitForTask(1000, 10));
	}
}
