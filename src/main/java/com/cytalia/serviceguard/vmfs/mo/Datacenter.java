package com.cytalia.serviceguard.vmfs.mo;

import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.RetrieveOptions;
import com.vmware.vim25.RetrieveResult;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.TraversalSpec;
import com.vmware.vim25.VimPortType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Datacenter extends ManagedObject {
   /**
    * Constructor.
    * 
    * @param vm
    *           VimPortType handle.
    * @param sc
    *           ServiceContent handle.
    * @param mor
    *           Managed Object Reference handle.
    * @throws RuntimeFaultFaultMsg
    * @throws InvalidPropertyFaultMsg
    *
    */
   public Datacenter(
           VimPortType vm, ServiceContent sc, ManagedObjectReference mor)
           throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
      super(vm, sc, mor);
   }

// Start of Get values
   /**
    * Get host folder of the datacenter.
    * 
    * @return Value of Host Folder
    * @throws RuntimeFaultFaultMsg
    * @throws InvalidPropertyFaultMsg
    *
    */
   public ManagedObjectReference getHostFolder()
           throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {

      logger.entry("Datacenter-getHostFolder");
      ManagedObjectReference mor = (ManagedObjectReference) super.
              getCurrentProperty("hostFolder");
      logger.exit("Datacenter-getHostFolder");
      return mor;
   }

   // End of Get propertyValues
   /**
    * 
    * @param name
    * @return selectionSpec
    */
   private SelectionSpec getSelectionSpec(String name) {
      SelectionSpec selectionSpec = new SelectionSpec();
      selectionSpec.setName(name);
      return selectionSpec;
   }

   /**
    * Return list of object content.
    * 
    * @throws RuntimeFaultFaultMsg
    * @throws InvalidPropertyFaultMsg
    */
   public List<ObjectContent> getObjectContentList()
           throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {

      logger.entry("Datacenter-getObjectContentList");

      // Property collector of the service.
      ManagedObjectReference propertyCollector = serviceContent
        .getPropertyCollector();

      // Add a traversal spec for hosts of compute resources
      TraversalSpec findHosts = new TraversalSpec();
      findHosts.setName("findHosts");
      findHosts.setType("ComputeResource");
      findHosts.setPath("host");

      // Add a traversal spec for the host folder of the datacenter
      TraversalSpec findClusters = new TraversalSpec();
      findClusters.setName("findClusters");
      findClusters.setType("Datacenter");
      findClusters.setPath("hostFolder");
      findClusters.getSelectSet().add(getSelectionSpec("visitFolders"));

      TraversalSpec visitFolders = new TraversalSpec();
      visitFolders.setType("Folder");
      visitFolders.setPath("childEntity");
      visitFolders.setSkip(Boolean.FALSE);
      visitFolders.setName("visitFolders");
      List<SelectionSpec> visitFoldersSelectSpecArr = new ArrayList<SelectionSpec>();
      visitFoldersSelectSpecArr.add(getSelectionSpec("visitFolders"));
      visitFoldersSelectSpecArr.add(getSelectionSpec("findHosts"));
      visitFoldersSelectSpecArr.add(getSelectionSpec("findClusters"));
      visitFolders.getSelectSet().addAll(visitFoldersSelectSpecArr);

      List<TraversalSpec> ts = new ArrayList<TraversalSpec>();
      ts.add(visitFolders);
      ts.add(findHosts);
      ts.add(findClusters);
      ObjectSpec objSpec = new ObjectSpec();
      objSpec.setObj(getMOR());
      objSpec.setSkip(Boolean.TRUE);
      objSpec.getSelectSet().addAll(ts);

      PropertySpec propSpec = new PropertySpec();
      propSpec.setAll(Boolean.FALSE);
      propSpec.setType("HostSystem");
      propSpec.getPathSet().addAll(Arrays.asList("name"));
      PropertyFilterSpec spec = new PropertyFilterSpec();
      spec.getObjectSet().addAll(Arrays.asList(objSpec));
      spec.getPropSet().addAll(Arrays.asList(propSpec));
      RetrieveOptions options = new RetrieveOptions();
      RetrieveResult result = vimPort.retrievePropertiesEx(propertyCollector,
              Arrays.asList(spec), options);
      // There is no result when the datacenter has no hosts. A long one comes in pages, each
      // with the token of the next.
      List<ObjectContent> objectList = new ArrayList<ObjectContent>();
      while (result != null) {
         objectList.addAll(result.getObjects());
         result = result.getToken() == null ? null
                 : vimPort.continueRetrievePropertiesEx(propertyCollector, result.getToken());
      }

      logger.exit("Datacenter-getObjectContentList");
      return objectList;
   }

   /**
    * Return list of Host a datacenter.
    * 
    * @throws RuntimeFaultFaultMsg
    * @throws InvalidPropertyFaultMsg
    */
   public List<HostSystem> getHostsFromDC()
           throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {

      logger.entry("Datacenter-getHostsFromDC");
      HostSystem tempHost = null;
      List<ObjectContent> objectList = getObjectContentList();
      List<HostSystem> hostArr = new ArrayList<HostSystem>();
      if (objectList != null) {
         for (ObjectContent oc : objectList) {
            ManagedObjectReference mor = oc.getObj();
            tempHost = new HostSystem(vimPort, serviceContent, mor);
            hostArr.add(tempHost);
         }
      }
      logger.exit("Datacenter-getHostsFromDC");
      return hostArr;
   }

   /**
    * Return a HostSytem with the name specified in the parameter.
    * 
    * @throws RuntimeFaultFaultMsg
    * @throws InvalidPropertyFaultMsg
    */
   public HostSystem findHostByName(String name)
           throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg {
      logger.entry("Datacenter-findHostByName");
      HostSystem tempHost = null;
      HostSystem hostSystem = null;
      List<ObjectContent> objectList = getObjectContentList();
      boolean found = false;
      if (objectList != null) {
         for (ObjectContent oc : objectList) {
            ManagedObjectReference mor = oc.getObj();
            if (mor != null) {
               tempHost = new HostSystem(vimPort, serviceContent, mor);
               String name1 = tempHost.getName();
               if (name1 != null && name1.equals(name)) {
                  hostSystem = tempHost;
                  found = true;
                  break;
               }
            }
         }
      }
      if (!found) {
         hostSystem = null;
      }

      logger.exit("Datacenter-findHostByName");
      return hostSystem;
   }

}
