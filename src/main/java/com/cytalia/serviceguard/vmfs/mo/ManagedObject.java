package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.cytalia.serviceguard.vmfs.utility.general.Logger;
import com.cytalia.serviceguard.vmfs.utility.mospecific.SpecCreator;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Parent class for all Managed Objects implemented so managed by vCenter
 */
public abstract class ManagedObject {

	/**
	 * Will be used by sub classes to perform vCenter operations
	 */
	protected VimPortType vimPort = null;

	/**
	 * To be used by subclasses for various property queries
	 */
	protected ServiceContent serviceContent = null;

	/**
	 * Managed Object reference
	 */
	ManagedObjectReference mor = null;

	/**
	 * Object type
	 */
	String objType = null;

	/**
	 * Object name
	 */
	private String objName = null;

	/**
	 * Type of Action on the object
	 */
	private Action action = Action.NOT_ATTEMPTED;

	/**
	 * Erroneous properties of the object if any
	 */
	private List<String> errorList = Collections.emptyList();

	/**
	 * An instance of the common Logger class
	 */
	protected static Logger logger = Logger.getInstance();

	/**
	 * Instantiates a new managed objects.
	 *
	 * @param vimPort the service
	 * @param serverContent the service content
	 * @param mor the ManagedObjectReference
	 */
	public ManagedObject(final VimPortType vimPort, final ServiceContent serverContent, final ManagedObjectReference mor) {
		// Use this constructor for objects that query the server. Objects built with the other
		// constructors have no vimPort, serviceContent or mor, so only preset values such as the
		// name can be read from them.
		this.vimPort = vimPort;
		this.serviceContent = serverContent;
		this.mor = mor;
		// mor must be non-null. The type is taken from the reference, e.g. "HostSystem".
		this.objType = mor.getType();
	}

	/**
	 * Public constructor
	 *
	 * @param objType the obj type
	 * @param objName the obj name
	 */
	public ManagedObject(final String objType, final String objName) {
		this.setObjType(objType);
		// A preset name means getName never asks the server for one.
		this.setName(objName);
	};

	/**
	 * Instantiates a new managed objects when data is to be collected from
	 * carriers.
	 */
	public ManagedObject() {

	}

	/**
	 * Sets the object name
	 *
	 * @param objName the new name
	 */
	public void setName(final String objName) {
		this.objName = objName;
	}

	/**
	 * Gets object name
	 *
	 * @return the name
	 */
	public String getName() {
		// The name is fetched from the server once and cached. On a fault, null is returned and
		// objName stays null, so the next call tries again.
		try {
			if (this.objName == null)
				this.objName = (String) getCurrentProperty("name");
		} catch (InvalidPropertyFaultMsg | RuntimeFaultFaultMsg  e) {
			e.printStackTrace();
			return null;
		}
		return this.objName;
	}

	/**
	 * Sets the Action
	 *
	 * @param action the new action on object
	 */
	protected void setActionOnObject(final Action action) {
		this.action = action;
	}

	/**
	 * Gets the object action
	 *
	 * @return the action on object
	 */
	public String getActionOnObject() {
		return this.action.toString();
	}

	/**
	 * Sets the error list
	 *
	 * @param errorList the new error list
	 */
	public void setErrorList(final List<String> errorList) {
		// Stored as given. toString in subclasses calls isEmpty on it to pick its output form, so
		// it must not be null.
		this.errorList = errorList;
	}

	/**
	 * Gets the error list
	 *
	 * @return the error list
	 */
	public List<String> getErrorList() {
		return this.errorList;
	}

	/**
	 * Set the ManagedObjectReference
	 *
	 * @param mor the new ManagedObjectReference
	 */
	protected void setMOR(final ManagedObjectReference mor) {
		this.mor = mor;
	}

	/**
	 * Gets the ManagedObjectReference
	 *
	 * @return the ManagedObjectReference
	 */
	public ManagedObjectReference getMOR() {
		return this.mor;
	}

	/**
	 * Sets the object type
	 *
	 * @param objType the new object type
	 */
	protected void setObjType(final String objType) {
		this.objType = objType;
	}

	/**
	 * Gets the object type
	 *
	 * @return the object type
	 */
	public String getObjType() {
		return this.objType;
	}

	/**
	 * Helper method to retrieve the specified properties of a managed object.
	 *
	 * @param propertyName comma separated list of property names.
	 * @return managed object specified and its properties.
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	protected ObjectContent retrieveObjectProperties(String propertyName) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// Starts at this object with skip false, and the property spec type is this object's own
		// type. The result therefore describes this object itself. Only the first returned object
		// is used.
		logger.entry("ManagedObject-retrieveObjectProperties");

		final ManagedObjectReference propertyCollector = serviceContent.getPropertyCollector();

		// Populated the filterspec with the properties specific to Datastore.
		final PropertySpec propertySpec = SpecCreator.createPropertySpec(getMOR().getType(), false, propertyName);

		// Create Traversal to Traverse the entities from folder all the way down to the VM Mor's
		final TraversalSpec tSpec = SpecCreator.createTraversalSpec("traverseEntities", "ContainerView", "view");

		// Create Object Spec to begin traversal from the <code>root folder</code> -> <code>tSpec</code>
		final ObjectSpec oSpec = SpecCreator.creatObjectSpec(getMOR(), Boolean.FALSE, tSpec);

		// Creating PropertyFilterSpec using the PropertySpec and ObjectSpec
		// created above.
		final PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
		propertyFilterSpec.getObjectSet().addAll(Arrays.asList(oSpec));
		propertyFilterSpec.getPropSet().addAll(Arrays.asList(propertySpec));
		final List<PropertyFilterSpec> listPfs = new ArrayList<PropertyFilterSpec>();
		listPfs.add(propertyFilterSpec);

		final RetrieveOptions propObjectRetrieveOpts = new RetrieveOptions();

		List<ObjectContent> listobjectcontent = null;
		RetrieveResult retrieveProperties = vimPort.retrievePropertiesEx(propertyCollector, listPfs, propObjectRetrieveOpts);
		// A null or empty result, or a null first entry, yields null.
		if (retrieveProperties != null)
			listobjectcontent = retrieveProperties.getObjects();
		if (listobjectcontent != null && !listobjectcontent.isEmpty() && listobjectcontent.get(0) != null) {
			logger.exit("ManagedObject-retrieveObjectProperties");
			return listobjectcontent.get(0);
		}

		// If this part of code is reached it means no MO has been returned hence return null
		logger.exit("ManagedObject-retrieveObjectProperties");
		return null;
	}

	/**
	 * Gets the current property of any managed object
	 *
	 * @param propertyName the property name
	 * @return the object of current property value
	 * @throws InvalidPropertyFaultMsg the invalid property fault msg
	 * @throws RuntimeFaultFaultMsg the runtime fault fault msg
	 */
	protected Object getCurrentProperty(final String propertyName) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
		// Returns the value of the first returned property, or null if nothing came back.
		// propertyName may be a dotted path such as "config.storageDevice".
		Object currentProperty = null;
		List<DynamicProperty> listdp = null;

		final ObjectContent objectContent = retrieveObjectProperties(propertyName);
		if (objectContent != null)
			listdp = objectContent.getPropSet();
		if (listdp != null && !listdp.isEmpty() && listdp.get(0) != null) {
			currentProperty = listdp.get(0).getVal();
		}

		return currentProperty;
	}
}
