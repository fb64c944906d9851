/*
 * Wraps a datastore managed object: the getters read browser, info, info.url and
 * summary.accessible through the inherited getCurrentProperty, while the fields cache a URL and
 * name, WWNs, file systems, a linked virtual machine and an availability flag set by callers.
 * setUrlName and setDataStoreName copy server values into the cache, and toString then renders
 * everything as lines prefixed with the VM tag and the datastore tag. When the inherited error
 * list is non-empty, only the name and one line per error are printed.
 */
package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Datastore extends ManagedObject {
    private String url                  = null;
    private String name                 = null;
    private String vmTag                = null;
    /**
     * Starts false, so availability prints "no" until setAvailability(true) is called.
     */
    private Boolean availability        = false;
    private List < FileSystem > fsList  = new ArrayList <FileSystem>();
    private List < String > wwnList     = Collections.emptyList();
    private VirtualMachine vm           = null;
    private Map<String, String> linkedHashMap = Collections.emptyMap();

    /**
     * Constructor.
     * 
     * @param vm  VimPortType handle.
     * @param sc  ServiceContent handle.
     * @param mor Managed Object Reference handle.
     * @throws RuntimeFaultFaultMsg
     * @throws InvalidPropertyFaultMsg
     *
     */
    public Datastore(
            VimPortType vm, ServiceContent sc, ManagedObjectReference mor)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        super(vm, sc, mor);
    }

    public Datastore(String name) {
        // Builds a Datastore from a name alone, passing type "Datastore" to the base class with no
        // server handles or reference.
        super("Datastore", name);
    }

    // Get values
    public ManagedObjectReference getBrowser()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        return (ManagedObjectReference) super.getCurrentProperty(
                "browser");
    }

    public String getUrl()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        return (String) super.getCurrentProperty(
                "info.url");
    }

    public DatastoreInfo getInfo()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        return (DatastoreInfo) super.getCurrentProperty(
                "info");
    }

    public boolean getAccessibility()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        Boolean isAccessible = (Boolean) super.getCurrentProperty(
                "summary.accessible");
        // Unboxing means a missing summary.accessible value would throw NullPointerException
        // rather than return false.
        return isAccessible.booleanValue();
    }
    // End ofget Values

    // Setters / Getters.
    public void setUrlName()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // Copies info.url from the server into the cache; until this runs, getUrlName and the url
        // entry of toString see null.
        url = getUrl();
    }

    public String getUrlName() {
        return this.url;
    }

    public void setWwnList(List < String > wwnList)
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        this.wwnList = wwnList;
    }

    public List < String > getWwnList() {
        return this.wwnList;
    }

    public void setVirtualMachine(VirtualMachine vm) {
        this.vm = vm;
    }

    public VirtualMachine getVirtualMachine() {
        return this.vm;
    }

    public void setAvailability(Boolean availability) {
        this.availability = availability;
    }

    public String getAvailability() {
        String availabilityStr = "no";
        // Unboxing here requires a non-null availability; setAvailability(null) would make this
        // throw.
        if (this.availability) {
            availabilityStr = "yes";
        }
        return availabilityStr;
    }

    public void setDataStoreName()
            throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
        // Caches the inherited name; toString itself calls getName rather than reading this field.
        name = getName();
    }

    public String getDataStoreName() {
        return this.name;
    }

    public void setFiles(List < FileSystem > files) {
        fsList = files;
    }

    public List < FileSystem > getFiles() {
        // A null list passed to setFiles is turned into an empty one on first read, so toString
        // can iterate it without a null check.
        if (fsList == null) {
            fsList = new ArrayList <FileSystem>();
        }
        return fsList;
    }

    public void setVmTag(String s) {
        vmTag = s;
    }

    public String getVmTag() {
        return vmTag;
    }

    public String getDsTag() {
        // Example: with objType "Datastore" and name "ds1" this gives "Datastore:ds1|".
        return objType + ":" + getName() + "|";
    }

    private LinkedHashMap<String, String> createOnlyNamePropertyMap() {
        LinkedHashMap<String, String> dsTagMap = new LinkedHashMap<String, String>(PerformanceParameter
                    .INITIAL_CAPACITY_OF_OBJ_PROPERTY);
        dsTagMap.put("name", getName());

        return dsTagMap;
    }
    /**
     * Builds the ordered map of properties to print.
     * @return linkedHashMap
     */
    private Map<String, String> createPropertyMap() {
        linkedHashMap = createOnlyNamePropertyMap();
        // Insertion order fixes the printed order: name, then url, then availability.
        linkedHashMap.put("url", getUrlName());
        linkedHashMap.put("availability", getAvailability());

        return linkedHashMap;
    }

    @Override
    public String toString() {
        String key = "";
        String value = "";
        String prefix = getDsTag();
        String vmDsTag = getVmTag();


        StringBuffer buf = new StringBuffer();

        // A datastore with errors prints only its name and the errors, skipping url, availability,
        // WWNs and files.
        if (getErrorList().isEmpty()) {
            createPropertyMap();
            for (Map.Entry < String, String > entry : linkedHashMap.entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                buf.append(vmDsTag);
                buf.append(prefix);
                if (entry.getValue() instanceof String) {
                    buf.append(key + "=" + value + "\n");
                }
            }

            // Print wwn of a data store.
            for (String wwn : getWwnList()) {
                // One wwn line per entry; the list must be non-null, and the default empty list
                // prints none.
                buf.append(vmDsTag);
                buf.append(prefix);
                buf.append("wwn" + "=" + wwn + "\n");
            }

            if (!getFiles().isEmpty()) {
                for (FileSystem fs : getFiles()) {
                    // Each file system renders its own lines, appended after the WWN lines.
                    buf.append(fs.toString());
                }
            }
        } else {
            // Example: name "ds1" with errors "e1" and "e2" yields three lines, ending name=ds1,
            // error=e1 and error=e2, each after the VM and datastore tags.
            for (Map.Entry < String, String > entry : createOnlyNamePropertyMap().entrySet()) {
                key = entry.getKey();
                value = entry.getValue();
                buf.append(vmDsTag);
                buf.append(prefix);
                if (entry.getValue() instanceof String) {
                    buf.append(key + "=" + value + "\n");
                }
            }
            for (String errMsg : getErrorList()) {
                buf.append(vmDsTag);
                buf.append(prefix);
                buf.append("error=" + errMsg + "\n");
            }
        }

        return buf.toString();
    }
}
