/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

public class TaskInfo {
    private TaskInfoState state;
    private Object result;

    public TaskInfoState getState() {
        return state;
    }

    public void setState(TaskInfoState value) {
        this.state = value;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object value) {
        this.result = value;
    }
}
