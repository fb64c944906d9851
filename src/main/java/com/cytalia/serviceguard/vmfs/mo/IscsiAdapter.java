package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class defines Iscsi adapter entity.
 */
public class IscsiAdapter extends StorageAdapter {
	private String alias = "";
	private Map<String, String> propertyMap = Collections.emptyMap();

	/**
	 * Instantiates a new iscsi adapter.
	 *
	 * @param name the Name
	 */
	public IscsiAdapter(String name) {
		super(name);
	}

	/**
	 * Retrieves adapter Alias name
	 *
	 * @return the adapter AliasName
	 */
	public String getAliasName() {
		return this.alias;
	}

	/**
	 * Sets the adapter Alias Name
	 *
	 * @param alias the new adapter Alias name
	 */
	public void setAliasName(final String alias) {
		this.alias = alias;
	}

	/**
	 * Creates the property map for IscsiAdapter
	 *
	 * @return the map
	 */
	private Map<String, String> createPropertyMap() {
		this.propertyMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
		this.propertyMap.put("alias", this.getAliasName());
		return this.propertyMap;
	};

	/**
	 * Format input parameters to String
	 */
	@Override
	public String toString() {
		// The map is rebuilt on every call, so a changed alias shows in the next output.
		createPropertyMap();
		final StringBuffer adapterStr = new StringBuffer();

		// Already wrapped in "|". Its type part reads "StorageAdapter" for iSCSI adapters too,
		// because the parent constructor fixes objType.
		final String saTag = super.getSaTag();

		// The parent's name, wwnn and type lines come first. The alias line follows with the same
		// prefix.
		adapterStr.append(super.toString());

		final String vmTag = super.getVmTag();
		for (final Map.Entry<String, String> entry : this.propertyMap.entrySet()) {
			if (entry.getValue() instanceof String) {
				adapterStr.append(vmTag);
				adapterStr.append(saTag);
				adapterStr.append(entry.getKey() + "=" + entry.getValue() + "\n");
			}
		}

		return adapterStr.toString();
	}
}
