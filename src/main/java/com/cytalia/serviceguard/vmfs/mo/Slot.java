package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Dummy class which represents additional information about LUN
 */
public class Slot {
	
	/**
	 * Slot wwn number
	 */
	private String name = "-:-";
	
	/**
	 * Defines object type
	 */
	private String objType = "Slot";
	
	/**
	 * Defines whether the dev is available or removed
	 */
	private String availability = "no";
	
	/**
	 * Defines ESX host tag
	 */
	private String vmTag = null;
	
	/**
	 * Defines Datastore tag
	 */
	private String dsTag = null;
	
	/**
	 * Defines FS tag
	 */
	private String fsTag = null;
	
	/**
	 * Defines Slot specific properties
	 */
	private Map<String, String> propertyMap = Collections.emptyMap();
	
	/**
	 * @param name defines slot wwn
	 */
	public Slot(final String name) {
		// Output is prefixed with vmTag, dsTag and fsTag with no separator added between them.
		// Each tag must carry its own "|".
		this.objType = "Slot";
		this.name = name;
	}
	
	/**
	 * Returns the object type
	 * @return the object type
	 */
	public String getObjType() {
		return this.objType;
	}
	
	/**
	 * Gets the Slot number
	 * @return the Slot number
	 */
	public String getSlotNumber() {
		return this.name;
	}
	
	/**
	 * Sets the device availability
	 * @param availability
	 *            the new device availability
	 */
	public void setAvailability(final String availability) {
		this.availability = availability;
	}

	/**
	 * Available or removed
	 * @return availability of device
	 */
	public String getAvailability() {
		return this.availability;
	}

	/**
	 * Sets the ESX Host tag
	 * @param vmTag the new ESX Host tag
	 */
	public void setVmTag(final String vmTag) {
		this.vmTag = vmTag;
	}

	/**
	 * Gets the ESX Host tag.
	 * @return the vm tag
	 */
	public String getVmTag() {
		return this.vmTag;
	}
	
	/**
	 * Sets DS tag
	 * @param dsTag the new DS tag
	 */
	public void setDsTag(final String dsTag) {
		this.dsTag = dsTag;
	}
	
	/**
	 * Gets the DS Host tag.
	 * @return the ds tag
	 */
	public String getDsTag() {
		return this.dsTag;
	}
	
	/**
	 * Sets the FS tag
	 * @param fsTag the new FS tag
	 */
	public void setFsTag(final String fsTag) {
		this.fsTag = fsTag;
	}
	
	/**
	 * Gets the fs tag.
	 * @return the fs tag
	 */
	public String getFsTag() {
		return this.fsTag;
	}
	
	/**
	 * Slot specific properties map
	 * @return the map
	 */
	private Map<String, String> createPropertyMap() {
		this.propertyMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
		this.propertyMap.put("name", this.getSlotNumber());
		// availability must not be null, or toString throws NullPointerException here. It defaults
		// to "no".
		this.propertyMap.put("availability", this.getAvailability().toString());
		return this.propertyMap;
	};
	
	/**
	 * Instance to String
	 */
	@Override
	public String toString() {		
		// Rebuilt on each call so that setter changes show up.
		createPropertyMap();
		final StringBuffer slotStr = new StringBuffer();
	
		final String dsTag = getDsTag();
		// E.g. "Slot:5|" for slot number "5".
		final String entityTag = this.objType + ":" + getSlotNumber() + "|";
		
		for (final Map.Entry<String, String> entry : this.propertyMap.entrySet()) {
			slotStr.append(vmTag);
			slotStr.append(dsTag);
			slotStr.append(fsTag);
			slotStr.append(entityTag);
			if (entry.getValue() instanceof String)
				slotStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		return slotStr.toString();
	}
}
