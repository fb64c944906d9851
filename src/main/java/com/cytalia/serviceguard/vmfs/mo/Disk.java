package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.general.Action;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one virtual disk's details. toString prints one "key=value" line per property, and each
 * line is prefixed with the VM tag and the disk tag so it can be matched back to this disk.
 */
public class Disk {

  private String name = null;
  private String objType = null;
  private String vmdkPath = null;
  private String vmTag = null;
  private String ds = null;
  private String slot = null;
  private Action action = Action.NOT_ATTEMPTED;
  private Map<String, String> linkedHashMap = Collections.emptyMap();
  private Map<String, Boolean> controllerSlotMap = Collections.emptyMap();
  private List<String> errorList = Collections.emptyList();
  private String fileType = null;


  /**
   * Constructor for Disk class
   * @param diskName name of disk (e.g. server-000001.vmdk)
   */
  public Disk(String diskName) {
    this.objType = "Disk";
    this.name = diskName;
  }

  /**
   * Getter to get object type of disk
   * @return String of disk object type ("Disk")
   */
  public String getObjectType() {
    return this.objType;
  }

  /**
   * Getter to get name of Disk object (e.g. server-000001.vmdk)
   * @return Name of Disk
   */
  public String getName() {
    return name;
  }

  /**
   * Setter to set input string as VM name
   * @param vmtag Name of VM Disk is attached to
   */
  public void setVmTag(String vmtag) {
    this.vmTag = vmtag;
  }

  /**
   * Getter to get name of VM that Disk is attached to
   * @return Name of VM that Disk is attached to
   */
  public String getVmTag() {
    return this.vmTag;
  }

  /**
   * Setter to set file type of disk
   * @param backingType Disk backing type (e.g. FlatVer2BackingInfo)
   */
  public void setFileType(String backingType) {
    // Matching is a case-insensitive substring test. Both FlatVer and SparseVer backings count as
    // VMFS, and anything unrecognised becomes UNKNOWN. A null backingType throws
    // NullPointerException.
    if (backingType.matches("(?i).*FlatVer.*") || backingType.matches("(?i).*SparseVer.*")) {
      this.fileType = "VMFS";
    } else if (backingType.matches("(?i).*RawDisk.*")){
      fileType = "RDM";
    } else {
      fileType = "UNKNOWN";
    }
  }

  /**
   * Getter to get the file type of the disk
   * @return "VMFS" or "RDM" or "UNKNOWN" depending on what file type matches disk
   */
  public String getFileType() {
    return fileType;
  }

  /**
   * Setter to set the name of the datastore the disk resides on
   * @param datastoreName Datastore the vmdk resides on
   */
  public void setDatastore(String datastoreName) {
    this.ds = datastoreName;
  }

  /**
   * Getter to get the name of the datastore the disk resides on
   * @return the name of the datastore the vmdk resides on
   */
  public String getDatastore() {
    return ds;
  }

  /**
   * Setter to set slot number of disk on controller
   * @param slotNumber disk slot on controller
   */
  public void setSlot(String slotNumber) {
    this.slot = slotNumber;
  }

  /**
   * Getter to get slot number of vmdk
   * @return controller slot the vmdk is attached to
   */
  public String getSlot() {
    return slot;
  }

  /**
   * Setter to set full path of disk
   * @param vmdkPath disk vm path (e.g. [TestDS] server-000001.vmdk)
   */
  public void setVmdkPath(String vmdkPath) {
    this.vmdkPath = vmdkPath;
  }

  /**
   * Getter to get vmdk full path
   * @return VMDK full path (e.g. [TestDS] server-000001.vmdk)
   */
  public String getVmdkPath() {
    return vmdkPath;
  }

  /**
   * Getter to get slot to slot number Map for all of the VM's controllers
   * @return Map containing String slot numbers and boolean corresponding to if the slot is
   * mapped out
   */
  public Map<String, Boolean> getSlotNumberMap() {
    return controllerSlotMap;
  }

  /**
   * Getter to get unique tag name for near-a-match queries
   * @return Unique tag name for near-a-match query
   */
  public String getDiskTag() {
    // Pipes on both sides delimit the tag, e.g. name "server-000001.vmdk" gives
    // "|Disk:server-000001.vmdk|".
    return "|" + this.objType + ":" + this.getName() + "|";
  }

  /**
   * Setter to set action attempted on disk
   * @param action attempted on disk
   */
  public void setActionOnObject(Action action) {
    // Passing null here makes getActionOnObject and toString throw NullPointerException.
    this.action = action;
  }

  /**
   * Getter to get action attempted on disk
   * @return String value of action attempted on disk
   */
  public String getActionOnObject() {
    return this.action.toString();
  }

  /**
   * Setter to set error list of disk
   * @param errorList List of error encountered during some/all operation
   */
  public void setErrorList(List<String> errorList) {
    this.errorList = errorList;
  }

  /**
   * Getter to get error list of disk
   * @return List of error encountered during some/all operation
   */
  public List<String> getErrorList() {
    return this.errorList;
  }

  /**
   * Method to add properties of object to a map and return the map
   * The completed map is then used when printing disk using toString() method
   * @return Map containing properties (e.g. name), if a property is not initialized, it is not put
   * in map
   */
  private LinkedHashMap<String, String> createPropertyMapExceptFileName() {
    // Insertion order fixes the print order: name, ds_name, slot, action. Name and action are
    // always put; ds_name and slot are left out while unset.
    LinkedHashMap<String, String> propertyMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
    propertyMap.put("name", getName());
    if (getDatastore() != null) {
      propertyMap.put("ds_name", getDatastore());
    }
    if (getSlot() != null) {
      propertyMap.put("slot", getSlot());
    }
    propertyMap.put("action", getActionOnObject());
    return propertyMap;
  }

  /**
   * toString method that iterates ovr map entry and prints each property and its value to one line
   * It also adds disk tag and VM tag to the front of the property and value so when near-match
   * query is done, all properties of a disk can be matched to that disk
   */
  @Override
  public String toString() {
    StringBuffer output = new StringBuffer();
    String diskTag = getDiskTag();
    String vmTag = getVmTag();
    // The map is rebuilt on every call, so the output reflects the current field values.
    linkedHashMap = createPropertyMapExceptFileName();
    for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
      // If the VM tag was never set, StringBuffer appends the text "null" as the prefix.
      output.append(vmTag);
      output.append(diskTag);
      if (entry.getValue() instanceof String) {
        output.append(entry.getKey() + "=" + entry.getValue() + "\n");
      }
    }
    // Errors take the place of the file_name line, so a disk never prints both.
    if (!getErrorList().isEmpty()) {
      for (String error : getErrorList()) {
        output.append(vmTag);
        output.append(diskTag);
        output.append("error=" + error + "\n");
      }
    } else {
      // Actions are compared by their string form. file_name is printed only after a successful
      // action with a known VMDK path.
      if (getActionOnObject().equals(Action.SUCCEED.toString())
          && this.getVmdkPath() != null) {
        output.append(vmTag);
        output.append(diskTag);
        output.append("file_name=" + this.getVmdkPath() + "\n");
      }
    }

    return output.toString();
  }
}
