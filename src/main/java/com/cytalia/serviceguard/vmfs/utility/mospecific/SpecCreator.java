package com.cytalia.serviceguard.vmfs.utility.mospecific;

import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.TraversalSpec;

import java.util.Arrays;

public class SpecCreator {

	/**
	 * Create the PropertySpec from input param
	 * @param type The type
	 * @param all true/false
	 * @param pathSet The property path
	 * @return PropertySpec
	 */
	public static PropertySpec createPropertySpec(String type, boolean all, String pathSet) {
		PropertySpec propertyspec = new PropertySpec();
		propertyspec.setType(type);
		propertyspec.setAll(all);
		propertyspec.getPathSet().add(pathSet);
		return propertyspec;
	}

	/**
	 * Create the TraversalSpec from input param
	 * @param name TraversalSpec name
	 * @param type TraversalSpec type
	 * @param pathName TraversalSpec path name
	 * @return TraversalSpec
	 */
	public static TraversalSpec createTraversalSpec(String name, String type, String pathName) {
		TraversalSpec traversalSpec = new TraversalSpec();
		traversalSpec.setName(name);
		traversalSpec.setType(type);
		traversalSpec.setPath(pathName);
		// Skip is off so objects reached along this path are also checked against the property
		// specs.
		traversalSpec.setSkip(Boolean.FALSE);
		return traversalSpec;
	}


	/**
	 * Create the PropertyFilterSpec from input param
	 * @param mor ManagedObjectRerence
	 * @param pathSets path set
	 * @return PropertyFilterSpec
	 */
	public static PropertyFilterSpec createPropertyFilterSpec(ManagedObjectReference mor,
	                                                          String[] pathSets) {
		PropertyFilterSpec pfSpec = new PropertyFilterSpec();

		ObjectSpec objectSpec = new ObjectSpec();
		objectSpec.setObj(mor);
		// Skip is off so the starting object itself is reported, not only objects reached from it.
		objectSpec.setSkip(Boolean.FALSE);
		pfSpec.getObjectSet().add(objectSpec);

		PropertySpec propertySpec = new PropertySpec();
		// A null pathSets array throws here. The given paths are the only ones fetched, since
		// "all" is turned off below.
		propertySpec.getPathSet().addAll(Arrays.asList(pathSets));
		propertySpec.setAll(Boolean.FALSE);
		// The property type is taken from mor, so it always matches the object being watched. mor
		// must not be null.
		propertySpec.setType(mor.getType());
		pfSpec.getPropSet().add(propertySpec);

		return pfSpec;
	}

	/**
	 * Create the ObjectSpec from input param
	 * @param mor  ManagedObjectRerence
	 * @param skip true/false
	 * @param tSpec TraversalSpec
	 * @return ObjectSpec
	 */
	public static ObjectSpec creatObjectSpec(ManagedObjectReference mor, boolean skip, TraversalSpec tSpec) {
		ObjectSpec objectSpec = new ObjectSpec();
		objectSpec.setObj(mor);
		objectSpec.setSkip(skip);
		// Exactly one traversal is attached.
		objectSpec.getSelectSet().add(tSpec);
		return objectSpec;
	}
}
