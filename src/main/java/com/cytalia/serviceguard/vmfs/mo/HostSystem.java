package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.HostVirtualNicManagerInfo;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualNicManagerNetConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Managed Object for ESX System
 */
public class HostSystem extends ManagedObject {
	/**
	 * Prefix written at the start of every line that toString produces. StringBuffer.append writes
	 * the text "null" when it is left unset.
	 */
	private String vmTag = null;
	private Map<String, String> propertyMap = Collections.emptyMap();
	/**
	 * Holds the last result of isVmotionEnabled so that toString can print it later. Never pass
	 * null to the setter, because getVmotionEnabledFlag unboxes it.
	 */
	private Boolean vmotionFlag = false;

	/**
	 * Instantiates a new host system.
	 *
	 * @param vimPort the service
	 * @param serverContent the service content
	 * @param mor the ManagedObjectReference
	 */
	public HostSystem(VimPortType vimPort, ServiceContent serverContent, ManagedObjectReference mor) {
		super(vimPort, serverContent, mor);

	}

	/**
	 * Retrieve the datastores value
	 *
	 * @return array of ManagedObjectReference
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public ArrayOfManagedObjectReference getDatastore() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return (ArrayOfManagedObjectReference) getCurrentProperty("datastore");
	}

	/**
	 * Gets HostStorageSystem
	 *
	 * @return ManagedObjectReference
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public ManagedObjectReference getConfigMangerHSS() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return (ManagedObjectReference) getCurrentProperty("configManager.storageSystem");
	}

	/**
	 * Gets HostDatastoreSystem
	 *
	 * @return ManagedObjectReference
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public ManagedObjectReference getConfigMangerHDS() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return (ManagedObjectReference) getCurrentProperty("configManager.datastoreSystem");
	}

	/**
	 * Gets host configuration -vnic information
	 *
	 * @return host configuration -vnic information
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public HostVirtualNicManagerInfo getConfigVNMInfo() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		return (HostVirtualNicManagerInfo) getCurrentProperty("config.virtualNicManagerInfo");
	}

	/**
	 * vmotion is enabled?
	 *
	 * @return "yes" if a vmotion vnic is selected, otherwise "no"
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg    the runtime fault fault msg
	 */
	public String isVmotionEnabled() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		logger.entry("HostSystem-isVmotionEnabled");
		// Reset first so that a true result from an earlier call does not survive a call that
		// finds no selected vmotion vnic.
		setVmotionEnabledFlag(false);

		List<VirtualNicManagerNetConfig> vhniList = getConfigVNMInfo().getNetConfig(); //get all net config types

		// Stops at the first "vmotion" entry that has a selected vnic. An empty list, or vmotion
		// entries with no selection, leave the answer "no".
		for (int i = 0; vhniList.size() > i; i++) {
			//check for type vmotion
			if (! (vhniList.get(i).getNicType().compareTo("vmotion") == 0))
				continue;

			if (vhniList.get(i).getSelectedVnic().size() > 0) {
				
				setVmotionEnabledFlag(true);
				break;
			}
		}

		logger.exit("HostSystem-isVmotionEnabled");
		return getVmotionEnabledFlag();
	}

	/**
	 * get configStorageDevice
	 *
	 * @return config storage information host
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public HostStorageDeviceInfo getConfigHSDinfo() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		logger.entry("HostSystem-getConfigHSDinfo");
		HostStorageDeviceInfo deviceInfo = (HostStorageDeviceInfo) getCurrentProperty("config.storageDevice");
		logger.exit("HostSystem-getConfigHSDinfo");
		return deviceInfo;
	}

	/**
	 * Sets the vm tag.
	 *
	 * @param vmTag the new vm tag
	 */
	public void setVmTag(final String vmTag) {
		this.vmTag = vmTag;
	}

	/**
	 * Gets the vm tag.
	 *
	 * @return the vm tag
	 */
	public String getVmTag() {
		return this.vmTag;
	}

	/**
	 * Enable/disable Vmotion flag
	 *
	 * @param vmotionFlag
	 *            the new vmotion flag
	 */
	public void setVmotionEnabledFlag(final Boolean vmotionFlag) {
		this.vmotionFlag = vmotionFlag;
	}

	/**
	 * Vmotion flag value
	 *
	 * @return the vmotion enabled flag
	 */
	public String getVmotionEnabledFlag() {
		// Unboxes the Boolean, so a null flag throws NullPointerException here.
		if (vmotionFlag)
			return "yes";

		return "no";
	}

	/**
	 * Get host system tag
	 *
	 * @return the host system tag
	 */
	public String getHsTag() {
		// Reads "<type>:<name>", e.g. "HostSystem:h1". getName may query the server if no name is
		// cached.
		return this.getObjType() + ":" + this.getName();
	}

	/**
	 * Get compute resource.
	 *
	 * @return the compute resource
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public ComputeResource getComputeResource() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// Walks upward from this host: host.parent, then the parent of each Folder on the path.
		// Only ComputeResource objects are reported. Returns null unless exactly one comes back.
		ComputeResource computeResource = null;
		logger.entry("HostSystem-getComputeResource");
		ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();

		// Using the FolderTrasnversalSpec to get to the ComputeResource from
		// the HostSystem.
		SelectionSpec sSpec = new SelectionSpec();
		// This name must equal the TraversalSpec name below. That makes the Folder hop reapply
		// itself and climb any depth of nested folders.
		sSpec.setName("FolderParent");

		TraversalSpec tSpec = new TraversalSpec();
		tSpec.setName("FolderParent");
		tSpec.setSkip(Boolean.FALSE);
		tSpec.setType("Folder");
		tSpec.setPath("parent");
		tSpec.getSelectSet().addAll(Arrays.asList(sSpec));

		// Select the computeResources from the begningEntity
		TraversalSpec computeRes = new TraversalSpec();
		computeRes.setSkip(Boolean.FALSE);
		computeRes.setType("HostSystem");
		computeRes.setPath("parent");
		computeRes.getSelectSet().addAll(Arrays.asList(tSpec));

		// Specify the root object from where the collection has to begin.
		ObjectSpec oSpec = new ObjectSpec();
		oSpec.setObj(getMOR());
		oSpec.setSkip(Boolean.FALSE);
		oSpec.getSelectSet().addAll(Arrays.asList(computeRes));

		// Populated the filterspec with the properties specific to
		// computeresources.
		PropertySpec pSpec = new PropertySpec();
		pSpec.setAll(Boolean.FALSE);
		// Objects of other types on the path are traversed but not returned, so the result holds
		// only the compute resource.
		pSpec.setType("ComputeResource");
		pSpec.getPathSet().addAll(Arrays.asList("name"));

		// Create PropertyFilterSpec using the PropertySpec and ObjectPec
		// created above.
		PropertyFilterSpec pfSpec = new PropertyFilterSpec();
		pfSpec.getObjectSet().addAll(Arrays.asList(oSpec));
		pfSpec.getPropSet().addAll(Arrays.asList(pSpec));

		RetrieveOptions propObjectRetrieveOpts = new RetrieveOptions();

		// Retrieve properties
		List<ObjectContent> oCont = vimPort.retrievePropertiesEx(propertyCollector, Arrays.asList(pfSpec), propObjectRetrieveOpts).getObjects();

		// Zero or several matches give null rather than an arbitrary pick.
		if (oCont != null && oCont.size() == 1) {
			ManagedObjectReference morDC = oCont.get(0).getObj();
			if (morDC != null) {
				computeResource = new ComputeResource(vimPort, serviceContent, morDC);

			}
		}

		logger.exit("HostSystem-getComputeResource");
		return computeResource;
	}

	/**
	 * Gets the data center.
	 *
	 * @return the data center
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	public Datacenter getDatacenter() throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// Path is host -> ComputeResource -> Folders. The Datacenter is reached as the parent of
		// the top folder, and only it is reported. The folder hop applies only to Folder objects,
		// so the climb does not go past the Datacenter.
		logger.entry("HostSystem-getDatacenter");
		ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();

		// Using the FolderTrasnversalSpec to get to the datacenter from
		// the HostSystem.
		SelectionSpec sSpec = new SelectionSpec();
		sSpec.setName("FolderParent");

		TraversalSpec tSpec = new TraversalSpec();
		tSpec.setName("FolderParent");
		tSpec.setSkip(Boolean.FALSE);
		tSpec.setType("Folder");
		tSpec.setPath("parent");
		tSpec.getSelectSet().addAll(Arrays.asList(sSpec));

		// Select the computeResources from the datacenter
		TraversalSpec computeRes = new TraversalSpec();
		computeRes.setSkip(Boolean.FALSE);
		computeRes.setType("ComputeResource");
		computeRes.setPath("parent");
		computeRes.getSelectSet().addAll(Arrays.asList(tSpec));

		// Select the HostSystem from the ComputeResource.
		TraversalSpec hostSystemRes = new TraversalSpec();
		hostSystemRes.setSkip(Boolean.FALSE);
		hostSystemRes.setType("HostSystem");
		hostSystemRes.setPath("parent");
		hostSystemRes.getSelectSet().addAll(Arrays.asList(computeRes));

		// Specify the datacenter object from where the collection has to
		// begin.
		ObjectSpec oSpec = new ObjectSpec();
		oSpec.setObj(getMOR());
		oSpec.setSkip(Boolean.FALSE);
		oSpec.getSelectSet().addAll(Arrays.asList(hostSystemRes));

		// Populated the filterspec with the properties specific to datacenters
		PropertySpec datacenterPSpec = new PropertySpec();
		datacenterPSpec.setAll(Boolean.FALSE);
		datacenterPSpec.setType("Datacenter");
		datacenterPSpec.getPathSet().addAll(Arrays.asList("name"));

		// Create PropertyFilterSpec using the PropertySpec and ObjectPec
		// created above.
		PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
		propertyFilterSpec.getObjectSet().addAll(Arrays.asList(oSpec));
		propertyFilterSpec.getPropSet().addAll(Arrays.asList(datacenterPSpec));

		RetrieveOptions propObjectRetrieveOpts = new RetrieveOptions();

		// Retrieve properties
		List<ObjectContent> oCont = vimPort.retrievePropertiesEx(propertyCollector, Arrays.asList(propertyFilterSpec), propObjectRetrieveOpts).getObjects();

		Datacenter datacenter = null;
		// Zero or several datacenters give null.
		if (oCont != null && oCont.size() == 1) {
			ManagedObjectReference morDC = oCont.get(0).getObj();
			if (morDC != null) {
				datacenter = new Datacenter(vimPort, serviceContent, morDC);

			}
		}

		logger.exit("HostSystem-getDatacenter");
		return datacenter;
	}

	/**
	 * Only name property map.
	 *
	 * @return the linked hash map
	 */
	private LinkedHashMap<String, String> createOnlyNamePropertyMap() {
		// LinkedHashMap keeps insertion order, so "name" always prints before "vmotion_enabled".
		final LinkedHashMap<String, String> propertyMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);

		propertyMap.put("name", getName());
		return propertyMap;
	};

	/**
	 * Converts instance to String
	 */
	@Override
	public String toString() {
		// One line per property, as vmTag + "<type>:<name>|key=value". With vmTag V and name h1
		// this gives "VHostSystem:h1|name=h1". A host with errors prints its name line and then
		// one "error=" line per entry. A host without errors prints name and vmotion_enabled.
		final StringBuffer hostSystemStr = new StringBuffer();

		final String hsTag = getHsTag();
		final String vmTag = getVmTag();

		// Print only name
		propertyMap = createOnlyNamePropertyMap();

		// Hosts with errors still report their name before the errors
		if (!this.getErrorList().isEmpty()) {
			for (final Map.Entry<String, String> entry : propertyMap.entrySet()) {
				hostSystemStr.append(vmTag);
				hostSystemStr.append(hsTag + "|");
				if (entry.getValue() instanceof String)
					hostSystemStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		}

		// Set vmotion flag for valid hosts
		if (this.getErrorList().isEmpty()) {
			// Prints the flag as last set. Unless isVmotionEnabled ran before, this is "no".
			propertyMap.put("vmotion_enabled", getVmotionEnabledFlag());
			for (final Map.Entry<String, String> entry : propertyMap.entrySet()) {
				hostSystemStr.append(vmTag);
				hostSystemStr.append(hsTag + "|");
				if (entry.getValue() instanceof String)
					hostSystemStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		} else {
			// getErrorList must not return null, since both branches call isEmpty on it.
			for (final String errorString : this.getErrorList()) {
				hostSystemStr.append(vmTag);
				hostSystemStr.append(hsTag + "|");
				hostSystemStr.append("error=" + errorString + "\n");
			}
		}

		return hostSystemStr.toString();
	}
}
