package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.general.AdapterType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generic class which holds information about adapters in ESX host
 */
public class StorageAdapter {
	
	/**
	 * Holds the type of storage adapter
	 */
	private AdapterType type = AdapterType.ALL;
	
	/**
	 * Host bus adapter object
	 */
	private String objType = null;
	
	/**
	 * The name of StorageAdapter
	 */
	private String name = null;
	
	/**
	 * Stores the wwwn of adapter
	 */
	private String wwn = "NA";
	
	/**
	 * Stores esx server tag
	 */
	private String vmTag = null;

	/**
	 * Stores hba specific properties
	 */
	private Map<String, String> propertyMap = Collections.emptyMap();
	
	/**
	 * @param name the name of HBA
	 */
	public StorageAdapter(final String name) {
		// Fixed for subclasses too, so getSaTag always reads "StorageAdapter".
		this.objType = "StorageAdapter";
		this.setName(name);
	}
	
	/**
	 * Get the HBA type
	 * @return HBA type
	 */
	public AdapterType getAdapterType() {
		return this.type;
	}
	
	/**
	 * Sets the Adapter type
	 * @param type the new type
	 */
	public void setAdapterType(final AdapterType type) {
		this.type = type;
	}
	
	/**
	 * Sets the HBA name.
	 * @param name name of HBA
	 */
	private void setName(final String name) {
		this.name = name;
	}

	/**
	 * Get the HBA name
	 * @return HBA name
	 */
	public String getName() {
		return this.name;
	}
	
	/**
	 * Sets WWWN.
	 * @param wwn the wwn of the adapter
	 */
	public void setWwn(final String wwn) {
		this.wwn = wwn;
	}
	
	/**
	 * @return the wwn of the adapter
	 */
	private String getWwn() {
		return this.wwn;
	}
	
	/**
	 * Sets the vm tag.
	 * @param vmTag the ESXi host tag
	 */
	public void setVmTag(final String vmTag) {
		this.vmTag = vmTag;
	}
	
	/**
	 * Gets the vm tag.
	 * @return vm tag
	 */
	public String getVmTag() {
		return this.vmTag;
	}
	
	/**
	 * HBA default property map
	 * @return the map
	 */
	private Map<String, String> createPropertyMap() {
		this.propertyMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
		this.propertyMap.put("name", this.getName());
		// Printed under the key "wwnn". Shows "NA" until setWwn is called.
		this.propertyMap.put("wwnn", this.getWwn());
		// The adapter type must not be null. It defaults to ALL.
		this.propertyMap.put("type",  this.getAdapterType().toString());
		return this.propertyMap;
	};
	
	/**
	 * Gets the host bus adapter tag.
	 * @return the saTag
	 */
	public String getSaTag() {
		// E.g. "|StorageAdapter:vmhba1|".
		return "|" + this.objType + ":" + this.getName() + "|";
	}
	
	/**
	 * Converts instance to String
	 */
	@Override
	public String toString() {		
		createPropertyMap();
		final StringBuffer adapterStr = new StringBuffer();
	
		final String saTag = getSaTag();
		
		// Each line is vmTag + saTag + key=value. With vmTag V this gives
		// "V|StorageAdapter:vmhba1|name=vmhba1".
		for (final Map.Entry<String, String> entry : this.propertyMap.entrySet()) {
			adapterStr.append(vmTag);
			adapterStr.append(saTag);
			if (entry.getValue() instanceof String)
				adapterStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		
		return adapterStr.toString();
	}
}
