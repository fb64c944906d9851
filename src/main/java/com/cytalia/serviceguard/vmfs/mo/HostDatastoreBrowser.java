package com.cytalia.serviceguard.vmfs.mo;

import com.vmware.vim25.ArrayOfFileQuery;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.FileQuery;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.rmi.RemoteException;

/**
 * Wraps a host datastore browser reference. Every call goes through vimPort with this object's
 * managed object reference.
 */
public class HostDatastoreBrowser extends ManagedObject {
  /**
   * This class represents the browser API for accessing datastores for a specific host.
   * HostDatastoreBrowser method extends the ManagedObject class which requires VimPortType
   * ServiceContent, ManagedObjectReference
   *
   * @param vimPortType VimPortType
   * @param serviceContent ServiceContent
   * @param mor ManagedObjectReference
   */
  public HostDatastoreBrowser(
      VimPortType vimPortType, ServiceContent serviceContent, ManagedObjectReference mor) {
    super(vimPortType, serviceContent, mor);
  }


  /**
   * This method returns the datastore that this object was obtained from.
   *
   * @return a list of datastore
   * @throws InvalidPropertyFaultMsg when the datastore property is not obtained properly
   * @throws RuntimeFaultFaultMsg when there is a runtime error.
   */
  public ManagedObjectReference[] getDatastores()
      throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
    // The property is read from the server on each call; it arrives wrapped in an
    // ArrayOfManagedObjectReference.
    return ((ArrayOfManagedObjectReference) getCurrentProperty("datastore")).getManagedObjectReference()
        .toArray(new ManagedObjectReference[0]);
  }

  /**
   * This method returns search criteria associated with a particular query.
   *
   * @return an array of search criteria
   * @throws InvalidPropertyFaultMsg when the supportedType property is not obtained properly
   * @throws RuntimeFaultFaultMsg when there is a runtime error.
   */
  public FileQuery[] getSupportedType() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
    // The property is read from the server on each call; it arrives wrapped in an ArrayOfFileQuery.
    return ((ArrayOfFileQuery) getCurrentProperty("supportedType")).getFileQuery().toArray(new FileQuery[0]);
  }

  /**
   * This method searches a particular datastore or a set of datastore that are mounted by a host. It
   * returns folder and any children folders if they are matched.
   *
   * @param datastorePath path including folders and datastore
   * @param searchSpec Host Datastore Browser Search specification
   * @return a Task reference
   * @throws FileFaultFaultMsg FileFaultFaultMsg
   * @throws InvalidDatastoreFaultMsg InvalidDatastoreFaultMsg
   * @throws RuntimeFaultFaultMsg RuntimeFaultFaultMsg
   * @throws RemoteException RemoteException
   */
  public Task searchDatastoreSubFolders_Task(
      String datastorePath, HostDatastoreBrowserSearchSpec searchSpec)
      throws FileFaultFaultMsg, InvalidDatastoreFaultMsg, RuntimeFaultFaultMsg, RemoteException,
          InvalidPropertyFaultMsg {
    // The server runs the search asynchronously. The returned Task tracks it, and results are
    // available only once that task completes.
    return new Task(
        this.vimPort,
        this.serviceContent,
        this.vimPort.searchDatastoreSubFoldersTask(this.getMOR(), datastorePath, searchSpec));
  }

  /**
   * This method deletes the file or folder path provided. It is a lower level version of
   * FileManager.deleteFile(). If filePath refers to a directory, then all files and
   * sub-directories are recursively deleted. Note: a folder under which virtual machine files are
   * stored will be deleted if the file at filePath is part of a virtual machine
   *
   * @param filePath Datastore file path.
   * @throws FileFaultFaultMsg A FileFault will be thrown if the file cannot be deleted
   * @throws InvalidDatastoreFaultMsg InvalidDatastore is thrown if the operation cannot be
   *     performed on the target
   * @throws RuntimeFaultFaultMsg This exception can be thrown for a number of different reasons. It
   *     will usually wrap or encapsulate another exception which should help to identify the exact
   *     issue.
   */
  public void deleteFile(final String filePath) throws FileFaultFaultMsg,
      InvalidDatastoreFaultMsg, RuntimeFaultFaultMsg {
    // The exit line is not logged if deleteFile throws, so an entry without a matching exit marks
    // a failed call.
    logger.entry(getObjType() + "-deleteFile");
    // Unlike the _Task methods, this returns no Task; the call finishes when the server replies or
    // throws a fault.
    vimPort.deleteFile(getMOR(), filePath);
    logger.exit(getObjType() + "-deleteFile");
  }
}
