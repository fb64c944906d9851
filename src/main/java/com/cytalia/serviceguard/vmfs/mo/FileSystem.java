package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.vmware.vim25.VirtualSCSIController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class holds data of filesystem objects and overrides toString() method so necessary
 * properties can be printed
 *
 */
public class FileSystem {

  private String name = null;
  private String objType = null;
  private String fileType = null;
  private String fsFullPath = null;
  private String vmTag = null;
  private String dsTag = null;
  private Datastore ds = null;
  private String controllerName = null;
  private Boolean isVmdkAttached = false;
  private VirtualSCSIController virtualSCSIController = null;
  private Slot slot = null;
  private String diskBackingType = null;
  private Action action = Action.NOT_ATTEMPTED; // Set Action.NOT_ATTEMPTED as default
  private Map<String, String> linkedHashMap = Collections.emptyMap();
  private Map<String, Boolean> controllerSlotMap = Collections.emptyMap();
  private List<String> errorList = Collections.emptyList();
  private String wwid = null;


  /**
   * Constructor for FileSystem class
   * @param fileSystemDiskName Disk full path (e.g. [TestDS] server-1.vmdk)
   */
  public FileSystem(String fileSystemDiskName) {
    this.objType = "File";
    // The name is the text after "] ", e.g. "[TestDS] server-1.vmdk" gives "server-1.vmdk". A path
    // without "] " throws ArrayIndexOutOfBoundsException, and a second "] " cuts the name short.
    this.name = fileSystemDiskName.split("] ")[1];
    setFullPath(fileSystemDiskName);
  }

  /**
   * Getter to get object type of file
   * @return String of File object type ("File")
   */
  public String getObjectType() {
    return this.objType;
  }

  /**
   * Setter to set type of file
   * @param backingType Disk backing type
   */
  public void setFileType(String backingType) {
    // The raw backing type is stored before it is classified. Classification uses the same
    // case-insensitive substring rules as Disk, and a null value is stored but then throws
    // NullPointerException on matches.
    setDiskBackingType(backingType);
    if (backingType.matches("(?i).*FlatVer.*") || backingType.matches("(?i).*SparseVer.*")) {
      this.fileType = "VMFS";
    } else if (backingType.matches("(?i).*RawDisk.*")) {
      this.fileType = "RDM";
    } else {
      this.fileType = "UNKNOWN";
    }
  }

  /**
   * Setter to set backing type of vmdk
   * @param diskBackingType VMDK backing type (i.e. FlatVer1BackingInfo)
   */
  public void setDiskBackingType(String diskBackingType) {
    this.diskBackingType = diskBackingType;
  }

  /**
   * Getter to get backing type of the virtual disk
   * @return Disk backing type (i.e. FlatVer1BackingInfo)
   */
  public String getDiskBackingType() {
    return this.diskBackingType;
  }

  /**
   * Stters to set boolean of if disk is attached or not
   * @param attachedInfo boolean specifying if vmdk if attached or unattached
   */
  public void setAttachedInfo(Boolean attachedInfo) {
    this.isVmdkAttached = attachedInfo;
  }

  /**
   * getter to get attached info as more user friendly string
   * @return String describing if disk is attached or not
   */
  public String getAttachedInfo() {
    // Auto-unboxing throws NullPointerException if setAttachedInfo was given null.
    if (this.isVmdkAttached) {
      return "yes";
    } else {
      return "no";
    }
  }

  /**
   * Getter to get a string value of the type of file
   * @return "VMFS", "RDM" or "UNKNOWN" value to say what file system the disk resides on
   */
  public String getFileType() {
    return this.fileType;
  }

  /**
   * Getter to get name of Disk object (e.g. server-000001.vmdk)
   * @return Name of Disk
   */
  public String getName() {
    return this.name;
  }

  /**
   * Setter to set VM disk is attached to
   * @param vmname Name of VM disk is attached to
   */
  public void setVmTag(String vmname) {
    this.vmTag = vmname;
  }

  /**
   * Getter to get VM tag name
   * @return Name of VM disk is attached to in tag format
   */
  public String getVmTag() {
    return this.vmTag;
  }

  /**
   * Setter to set the name of the datastore in tag format
   * @param dsTag Name of datastore
   */
  public void setDsTag(String dsTag) {
    this.dsTag = dsTag;
  }

  /**
   * Getter to get the datastore name in tag format
   * @return Datastore in tag format (e.g. ds:TestDS)
   */
  public String getDsTag() {
    return this.dsTag;
  }

  /**
   * Setter to set datastore of disk
   * @param ds Datastore disk resides on
   */
  public void setDatastore(Datastore ds) {
    this.ds = ds;
  }

  /**
   * Getter to get datastore that vmdk resides on
   * @return Datastore of vmdk
   */
  public Datastore getDatastore() {
    return ds;
  }

  /**
   * Setter to set controller slot the disk is attached to
   * @param slot controller slot disk is attached to
   */
  public void setSlot(Slot slot) {
    this.slot = slot;
  }

  /**
   * Getter to get controller slot number of vmdk
   * @return controller slot number of disk
   */
  public Slot getSlot() {
    return slot;
  }

  /**
   * Setter to set controller the disk is attached to
   * @param controllerTag controller the disk is attached to
   */
  public void setControllerName(String controllerTag) {
    this.controllerName = controllerTag;
  }

  /**
   * Getter to get name of the controller the vmdk is attached to
   * @return controller name of disk
   */
  public String getControllerName() {
    return controllerName;
  }

  /**
   * Setter to set full path of disk
   * @param fullpath Disk full path (e.g. [TestDS] test.vmdk)
   */
  public void setFullPath(String fullpath) {
    this.fsFullPath = fullpath;
  }

  /**
   * Getter to get full path of disk
   * @return Disk full path (e.g. [TestDS] test.vmdk)
   */
  public String getFullPath() {
    return this.fsFullPath;
  }

  /**
   * getter to get slot to slot number Map for all of the VM's controllers
   * @return Map containing String slot numbers and boolean corresponding to if the slot is
   * mapped out
   */
  public Map<String, Boolean> getSlotNumberMap() {
    return this.controllerSlotMap;
  }

  /**
   * getter to get unique tag name for near-a-match queries
   * @return Unique tag name for near-a-match query
   */
  public String getFsTag() {
    // This tag has only a trailing pipe, e.g. "File:server-1.vmdk|". In toString it follows the VM
    // and datastore tags.
    return this.objType + ":" + this.getName() + "|";
  }

  /**
   * setter to set action attempted on disk
   * @param action attempted on disk
   */
  public void setActionOnObject(Action action) {
    this.action = action;
  }

  /**
   * getter to get action attempted on disk
   * @return String value of action attempted on disk
   */
  public String getActionOnObject() {
    return this.action.toString();
  }

  /**
   * setter to set error list of disk
   * @param errorList List of error encountered during some/all operation
   */
  public void setErrorList(List<String> errorList) {
    this.errorList = errorList;
  }

  /**
   * getter to get error list of disk
   * @return List of error encountered during some/all operation
   */
  public List<String> getErrorList() {
    return this.errorList;
  }

  /**
   * Setter to set the virtual scsi controller of filesystem
   * @param virtualSCSIController the virtual scsi controller that the vmdk is attached to
   */
  public void setController(VirtualSCSIController virtualSCSIController) {
    this.virtualSCSIController = virtualSCSIController;
  }

  /**
   * Getter to get the virtual scsi controller of filesystem
   * @return The VM controller that the file is attached to
   */
  public VirtualSCSIController getController() {
    return this.virtualSCSIController;
  }

  /**
   * Setter to setup to wwid that corresponds to the vmdk
   * @param wwid the wwn of the wwid if vmdk is RDM
   */
  public void setWwid(String wwid) {
    this.wwid = wwid;
  }

  /**
   * Getter to get wwid of filesystem
   * @return The wwid of the vmdk
   */
  public String getWwid() {
    return this.wwid;
  }


  /**
   * Only put name, full_path, and action in map
   * This is used for if an error is encountered and more properties cannot be added to map
   * @return Map of name, full_path, and action properties of Filesystem
   */
  private LinkedHashMap<String, String> createOnlyNameAndActionPropertyMap() {
    // These three values go first and in this order. The error path of toString prints only them.
    LinkedHashMap<String, String> propertyMap = new LinkedHashMap<>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
    propertyMap.put("name", getName());
    propertyMap.put("full_path", getFullPath());
    propertyMap.put("action", getActionOnObject());
    return propertyMap;
  }

  /**
   * Method to add properties of object to a map and return the map
   * The completed map is then used when printing filesystem using toString () method
   * @return Map containing properties (e.g. name), if a property is not initialized, it is not put
   * in map
   */

  private Map<String, String> createPropertyMap() {
    // Building on the basic map keeps name, full_path and action first. Putting "action" again
    // below only replaces its value; a LinkedHashMap keeps a re-inserted key in its original
    // position.
    linkedHashMap = createOnlyNameAndActionPropertyMap();
    linkedHashMap.put("type", this.getFileType());
    linkedHashMap.put("attached", this.getAttachedInfo());
    linkedHashMap.put("action", this.getActionOnObject());
    // controller_sharing_mode appears only for a file with a slot. It is UNKNOWN when no
    // controller has been set.
    if (getSlot() != null) {
      if (getController() != null) {
        linkedHashMap.put(
            "controller_sharing_mode", getController().getSharedBus().toString());
      } else {
        linkedHashMap.put("controller_sharing_mode", "UNKNOWN");
      }
    }
    String wwid = getWwid();
    // wwid is printed only when it has been set.
    if (wwid != null) {
      linkedHashMap.put("wwid", wwid);
    }
    return linkedHashMap;
  }

  /**
   * toString method that iterates ovr map entry and prints each property and its value to one line
   * It also adds filesystem tag, datastore tag, and VM tag to the front of the property and value
   * so when near-match query is done, all properties of a file can be matched
   * to that file
   */
  @Override
  public String toString() {
    StringBuffer output = new StringBuffer();
    String dstag = getDsTag();
    String fileTag = getFsTag();
    String vmTag = getVmTag();
    // The error list chooses the form: without errors, all properties and then the slot's own
    // lines; with errors, only name, full_path and action, followed by one line per error.
    if (getErrorList().isEmpty()) {
      Map<String, String> linkedHashMap = createPropertyMap();
      for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
        // Tags are appended inside the check, so a property whose value is null, such as type
        // before setFileType is called, is left out entirely.
        if (entry.getValue() instanceof String){
          output.append(vmTag);
          output.append(dstag);
          output.append(fileTag);
          output.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
      }
      if (getSlot() != null) {
        // The slot's own toString output follows the file's property lines.
        output.append(slot.toString());
      }
    } else {
      // if disk had encountered an error
      for (Map.Entry<String, String> entry : createOnlyNameAndActionPropertyMap().entrySet()) {
        output.append(vmTag);
        output.append(dstag);
        output.append(fileTag);
         if (entry.getValue() instanceof String){
          output.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
      }
      for (String error : getErrorList()) {
        output.append(vmTag);
        output.append(dstag);
        output.append(fileTag);
        output.append("error=" + error + "\n");
      }
    }
    return output.toString();
  }
}
