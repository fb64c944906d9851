/* Stand-in for the vSphere Web Services class of this name (see README.md). */
package com.vmware.vim25;

/**
 * Unlike vSphere's ServiceContent, this stub holds only these four members; rootFolder and the
 * other references are absent.
 */
public class ServiceContent {
    private AboutInfo about;
    private ManagedObjectReference propertyCollector;
    private ManagedObjectReference searchIndex;
    private ManagedObjectReference sessionManager;

    public AboutInfo getAbout() {
        return about;
    }

    public void setAbout(AboutInfo value) {
        this.about = value;
    }

    public ManagedObjectReference getPropertyCollector() {
        return propertyCollector;
    }

    public void setPropertyCollector(ManagedObjectReference value) {
        this.propertyCollector = value;
    }

    public ManagedObjectReference getSearchIndex() {
        return searchIndex;
    }

    public void setSearchIndex(ManagedObjectReference value) {
        this.searchIndex = value;
    }

    public ManagedObjectReference getSessionManager() {
        return sessionManager;
    }

    public void setSessionManager(ManagedObjectReference value) {
        this.sessionManager = value;
    }
}
