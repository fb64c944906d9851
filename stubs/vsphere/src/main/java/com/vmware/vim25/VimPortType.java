/* Stand-in for the vSphere Web Services port interface (see README.md): only the operations vmwutil calls. */
package com.vmware.vim25;

import java.util.List;

public interface VimPortType {
    ServiceContent retrieveServiceContent(ManagedObjectReference serviceInstance) throws RuntimeFaultFaultMsg;

    /**
     * login returns void in this stub, whereas the vSphere port's login returns a UserSession.
     */
    void login(ManagedObjectReference sessionManager, String userName, String password, String locale)
            throws InvalidLocaleFaultMsg, InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

    void logout(ManagedObjectReference sessionManager) throws RuntimeFaultFaultMsg;

    RetrieveResult retrievePropertiesEx(ManagedObjectReference propertyCollector, List<PropertyFilterSpec> specSet,
            RetrieveOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

    RetrieveResult continueRetrievePropertiesEx(ManagedObjectReference propertyCollector, String token)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

    ManagedObjectReference findByUuid(ManagedObjectReference searchIndex, ManagedObjectReference datacenter,
            String uuid, Boolean vmSearch, Boolean instanceUuid) throws RuntimeFaultFaultMsg;

    ManagedObjectReference searchDatastoreSubFoldersTask(ManagedObjectReference browser, String datastorePath,
            HostDatastoreBrowserSearchSpec searchSpec)
            throws FileFaultFaultMsg, InvalidDatastoreFaultMsg, RuntimeFaultFaultMsg;

    void deleteFile(ManagedObjectReference browser, String datastorePath)
            throws FileFaultFaultMsg, InvalidDatastoreFaultMsg, RuntimeFaultFaultMsg;

    void rescanAllHba(ManagedObjectReference storageSystem) throws HostConfigFaultFaultMsg, RuntimeFaultFaultMsg;

    void rescanVmfs(ManagedObjectReference storageSystem) throws HostConfigFaultFaultMsg, RuntimeFaultFaultMsg;

    ManagedObjectReference resignatureUnresolvedVmfsVolumeTask(ManagedObjectReference datastoreSystem,
            HostUnresolvedVmfsResignatureSpec resolutionSpec)
            throws HostConfigFaultFaultMsg, RuntimeFaultFaultMsg, VmfsAmbiguousMountFaultMsg;

    ManagedObjectReference reconfigVMTask(ManagedObjectReference vm, VirtualMachineConfigSpec spec)
            throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg,
            InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg,
            RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg;

    ManagedObjectReference migrateVMTask(ManagedObjectReference vm, ManagedObjectReference pool,
            ManagedObjectReference host, VirtualMachineMovePriority priority, VirtualMachinePowerState state)
            throws FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidStateFaultMsg, MigrationFaultFaultMsg,
            RuntimeFaultFaultMsg, TimedoutFaultMsg, VmConfigFaultFaultMsg;
}
