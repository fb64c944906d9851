package com.cytalia.serviceguard.vmfs.mo;

import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VimPortType;

import java.rmi.RemoteException;

/**
 * Class providing methods for checking the status current running task
 */
public class Task extends ManagedObject {

	/**
	 * @param vimPort -Vim port type
	 * @param serverContent - Server content
	 * @param mor - managed object reference
	 */
	public Task(VimPortType vimPort, ServiceContent serverContent, ManagedObjectReference mor) {
		super(vimPort, serverContent, mor);

	}

	/**
	 * Gets TaskInfo for the task
	 * 
	 * @return Task Information
	 * @throws InvalidPropertyFaultMsg
	 * @throws RuntimeFaultFaultMsg
	 */
	public TaskInfo getTaskInfo() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return (TaskInfo) getCurrentProperty("info");
	}

	/**
	 * Polls the status of the task until it is no longer running or queued
	 * and returns the final state of the task
	 * 
	 * @param sleepTimeForRunningTask sleep time in ms while the task is running
	 * @param sleepTimeForOtherTask sleep time in ms in any other state
	 * @return Task status
	 * @throws RuntimeFaultFaultMsg,
	 *             RemoteException, InterruptedException
	 */
	public String waitForTask(int sleepTimeForRunningTask, int sleepTimeForOtherTask) throws RuntimeFaultFaultMsg, RemoteException, InterruptedException {
		TaskInfoState endResult = null;
		int retries = 0;
		final int maxRetries = 3;
		Exception lastException = null;
		Object timeTakenToComplete = null;
		logger.entry("Task-waitForTask");
		// Polls until the state is neither RUNNING nor QUEUED. Each poll gets up to 3 attempts.
		while (endResult == null || endResult.equals(TaskInfoState.RUNNING) || endResult.equals(TaskInfoState.QUEUED)) {
			// Reset per poll so that a state read on an earlier pass does not skip the query.
			endResult = null;
			lastException = null;
			retries = 0;
			// Query the state, retrying a few times on failure
			while (endResult == null) {
				retries++;
				if (retries > maxRetries) {
					// A state returned as null three times with no exception gives
					// NullPointerException.
					if (lastException == null)
						throw new NullPointerException();

					if (lastException instanceof RemoteException)
						throw (RemoteException) lastException;

					// Only RemoteException is rethrown as is. RuntimeFaultFaultMsg and other
					// failures reach the caller wrapped in RuntimeException.
					throw new RuntimeException(lastException);
				}
				
				try {
					endResult = getTaskInfo().getState();
				} catch (Exception e) {
					lastException = e;
				}
			}

			// Also runs after the poll that reads a final state, so the return is delayed by
			// sleepTimeForOtherTask.
			if (endResult.equals(TaskInfoState.RUNNING))
				Thread.sleep(sleepTimeForRunningTask);
			else
				Thread.sleep(sleepTimeForOtherTask);
		}

		logger.exit("Task-waitForTask");
		// Returns the final state's string form.
		return endResult.toString();
	}
}
