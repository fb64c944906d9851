/*
 * Holds one virtual SCSI controller's name, key, number, VM tag and error list, and prints itself
 * as tagged key=value lines. The constructor switches objType from its default "Slot" to
 * "Controller", which becomes the tag prefix in toString. Setting a non-empty error list marks the
 * controller unavailable, and nothing shown sets it back to available.
 */
package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.vmware.vim25.VirtualSCSIController;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Controller {
    private String name                 = null;
    private String objType              = "Slot";
    private String vmTag                = null;
    private Map<String, String> linkedHashMap = Collections.emptyMap();
    private Integer key                 = 0;
    private String number               = null;
    /**
     * Starts true; only setErrorList can clear it, through the private setter.
     */
    private boolean availability        = true;

    private List < String > errorList   = Collections.emptyList();

    private VirtualSCSIController virtualSCSIController = null;
    // End of Instance Variables

    public Controller(String name) {
        super();

        // Setting controller name for object creation.
        this.objType = "Controller";
        this.name = name;
    }

    // Getters / Setters.
    public String getName() {
        return name;
    }

    public String getObjType() {
        return objType;
    }

    public void setKey(Integer key) {
        this.key = key;
    }

    public Integer getKey() {
        return key;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Integer getNumber() {
        // Parses the stored string on each call, so setNumber must first receive digits; null or
        // non-numeric text throws NumberFormatException.
        return Integer.parseInt(number);
    }

    public void setCtlrObj(VirtualSCSIController o) {
        virtualSCSIController = o;
    }

    public VirtualSCSIController getCtlrObj() {
        return virtualSCSIController;
    }

    public void setErrorList(List < String > errorList) {
        this.errorList = errorList;
        // The list must be non-null since isEmpty is called on it; an empty list leaves
        // availability unchanged rather than restoring it.
        if (!this.errorList.isEmpty()) {
            setAvailability(false);
        }
    }

    public List < String > getErrorList() {
        return errorList;
    }

    public void setVmTag(String s) {
        vmTag = s;
    }

    public String getVmTag() {
        return vmTag;
    }

    private void setAvailability(boolean val) {
        availability = val;
    }

    public boolean getAvailability() {
        return availability;
    }

    // End of Getters / Setters.


    /**
     * Builds the ordered map of properties to print.
     * @return linkedHashMap
     */
    private Map<String, String> createPropertyMap() {
        linkedHashMap = new LinkedHashMap <String, String>(PerformanceParameter
                        .INITIAL_CAPACITY_OF_OBJ_PROPERTY);
        linkedHashMap.put("name", getName());
        // The key defaults to 0, so a controller whose key was never set prints controller_key=0.
        linkedHashMap.put("controller_key", getKey().toString());

        return linkedHashMap;
    }

    @Override
    public String toString() {
        // Rebuilds the field map on every call, so a later setKey shows up in the next output.
        createPropertyMap();

        StringBuffer buf = new StringBuffer();
        // Example: name "c0" and key 1000 give two lines, vmTag + "Controller:c0|name=c0" and
        // vmTag + "Controller:c0|controller_key=1000", in the map's insertion order.
        String suffixPrefix = objType + ":" + getName() + "|";

        for (Map.Entry < String, String > entry : linkedHashMap.entrySet()) {
            buf.append(vmTag);
            buf.append(suffixPrefix);
            if (entry.getValue() instanceof String) {
                buf.append(entry.getKey() + "=" + entry.getValue() + "\n");
            }
        }

        return buf.toString();
    }
}
