/*
 * Builds an in-memory model of one VM's storage from vSphere data. The entry point is
 * populateVirtualMachineObj, which sets the VM's host and then takes one of two paths. In adapter
 * mode it lists the host's storage adapters. Otherwise it maps SCSI controller slots and host LUN
 * names, and then either builds Disk objects for resignature or walks the host's datastores. Each
 * datastore's files are found by a datastore-browser search and become FileSystem objects with a
 * slot, a controller and an attach state, read from maps that getControllerSlotMapping leaves on
 * the VM and in slotControllerMap, so that mapping must run first. Requested datastores, files or
 * WWIDs that are not found are still added, carrying a not-exist error.
 */
package com.cytalia.serviceguard.vmfs.utility.mospecific;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorCode;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.Action;
import com.cytalia.serviceguard.vmfs.enums.general.AdapterType;
import com.cytalia.serviceguard.vmfs.enums.general.ServerType;
import com.cytalia.serviceguard.vmfs.mo.Controller;
import com.cytalia.serviceguard.vmfs.mo.Datastore;
import com.cytalia.serviceguard.vmfs.mo.Disk;
import com.cytalia.serviceguard.vmfs.mo.FcAdapter;
import com.cytalia.serviceguard.vmfs.mo.FileSystem;
import com.cytalia.serviceguard.vmfs.mo.HostDatastoreBrowser;
import com.cytalia.serviceguard.vmfs.mo.HostSystem;
import com.cytalia.serviceguard.vmfs.mo.IscsiAdapter;
import com.cytalia.serviceguard.vmfs.mo.Slot;
import com.cytalia.serviceguard.vmfs.mo.StorageAdapter;
import com.cytalia.serviceguard.vmfs.mo.Task;
import com.cytalia.serviceguard.vmfs.mo.VirtualMachine;
import com.cytalia.serviceguard.vmfs.operation.AttachOp;
import com.cytalia.serviceguard.vmfs.operation.ConstructCntlrOp;
import com.cytalia.serviceguard.vmfs.operation.CreateOp;
import com.cytalia.serviceguard.vmfs.operation.Operation;
import com.cytalia.serviceguard.vmfs.utility.general.Logger;
import com.cytalia.serviceguard.vmfs.utility.general.Parser;
import com.cytalia.serviceguard.vmfs.utility.general.StringManipulation;
import com.vmware.vim25.ArrayOfHostDatastoreBrowserSearchResults;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.HostFibreChannelHba;
import com.vmware.vim25.HostHostBusAdapter;
import com.vmware.vim25.HostInternetScsiHba;
import com.vmware.vim25.HostScsiDiskPartition;
import com.vmware.vim25.HostStorageDeviceInfo;
import com.vmware.vim25.InvalidCollectorVersionFaultMsg;
import com.vmware.vim25.InvalidPropertyFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ScsiLun;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualMachineRuntimeInfo;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.VmDiskFileInfo;
import com.vmware.vim25.VmDiskFileQuery;
import com.vmware.vim25.VmDiskFileQueryFlags;
import com.vmware.vim25.VmfsDatastoreInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;


/**
 * Keeps per-run state in its map fields. The shown methods add to these maps but, apart from
 * fsMap, never clear them, so an instance's maps describe every VM it has populated so far.
 */
public class PopulateManagedObjects extends TaskUtils
{

	private  ServiceContent serviceContent;
	private  VimPortType    vimPort;
	private  Parser         pr;
	private  Operation      op = null;
	
	/**
	 * Each of these empty defaults is replaced in the constructor by the parser's value. Slot
	 * strings have the form "controller:unit", for example "1:3", which is the form
	 * getControllerSlotMapping builds and tests.
	 */
	private  List<String>                         wwidList         = Collections.emptyList();
	private  Set<String>                          slotSet          = Collections.emptySet();
	private  Set<Integer>                         ctlrSet          = Collections.emptySet();
	/**
	 * Maps a datastore name to its requested vmdk paths. A path matches a search result only when
	 * it equals parentPath + "/" + name exactly.
	 */
	private  Map<String, HashSet<String>>         ds_vmdkset_map   = Collections.emptyMap();
	/**
	 * Maps a datastore name to the WWIDs requested in create mode.
	 */
	private  Map<String, HashSet<String>>         ds_wwidset_map   = Collections.emptyMap();
	/**
	 * Maps a requested vmdk full path to its requested slot string. It is read only when slots
	 * were given and the run is not in create mode.
	 */
	private  Map<String, String>                  vmdkSlotMap      = Collections.emptyMap();
	private  Map<String, String>                  wwidSlotMap      = Collections.emptyMap();
	/**
	 * Keyed by datastore name. Its size is compared with the size of the request map, both to stop
	 * scanning early and to decide whether placeholders are needed.
	 */
	private  Map<String, Datastore>               dsMap            = new LinkedHashMap<String, Datastore>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
	/**
	 * Keyed by full file path and cleared at the start of each populateFileSystemObjs call, so its
	 * size counts only the files added for the current datastore.
	 */
	private  Map<String, FileSystem>              fsMap            = new LinkedHashMap<String, FileSystem>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
	/**
	 * Maps a slot string to the controller that owns it. Placeholder controllers map to null. The
	 * VM receives this map as its controller sharing-mode map.
	 */
	private  Map<String, VirtualSCSIController>   slotControllerMap    = new LinkedHashMap<String, VirtualSCSIController>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
	
	/**
	 * When set, the slot mapping, the LUN list and the file search are all skipped, leaving
	 * datastores without files.
	 */
	private  boolean qry_only_ds = false;
	private  AdapterType adapter          = AdapterType.OTHER;
	/**
	 * When set, populateVirtualMachineObj only fills the adapter list and returns early.
	 */
	private  boolean FETCH_STORAGE_ADAPTER_INFO = false;
	
	static Logger logger = Logger.getInstance();

	/**
	 * True only when op is a CreateOp. It switches the datastore filter from the vmdk map to the
	 * WWID map and builds Disk objects instead of searching for files.
	 */
	private boolean CREATE_RDM = false;
	private boolean RESIGNATURE_DS = false;
	
	/**
	 * Placeholders are made for controller numbers 0 to 3, and 16 units, 0 to 15, are considered
	 * per controller.
	 */
	private final int MAX_CONTROLLER_COUNT = 4;
	private final int MAX_SLOT_PER_CONTROLLER_COUNT = 16;
	/**
	 * Holds the label of the first SCSI controller seen with its digits removed. It is set only
	 * once per instance and prefixes placeholder controller names.
	 */
	private String commonControllerName = null;
	
	/**
	 * Copies the request selections out of pr. op decides the mode: a CreateOp turns on
	 * CREATE_RDM, and op is later checked for AttachOp and asked for its server type.
	 */
	public PopulateManagedObjects(VimPortType vimPort, ServiceContent serviceContent, Parser pr, Operation op)
	{
		this.vimPort = vimPort;
		this.serviceContent = serviceContent;
		this.pr = pr;

		this.slotSet = pr.getSlotSet();
		this.ctlrSet = pr.getControllerSet();
		this.ds_vmdkset_map = pr.getVmdkDsMap();
		this.vmdkSlotMap = pr.getVmdkSlotMap();
		this.ds_wwidset_map = pr.getWwidDsMap();
		this.wwidSlotMap = pr.getWwidSlotMap();
		this.qry_only_ds = pr.getQueyonlyDSflag();
		this.FETCH_STORAGE_ADAPTER_INFO = pr.getStorageAdapterflag();
		this.wwidList  = pr.getWwidList();
		
		this.adapter = pr.getAdapterType();
		this.RESIGNATURE_DS = pr.getResignatureDsFlag();
		this.op = op;
		
		if(this.op instanceof CreateOp)
			CREATE_RDM = true;
		
		
	}

	/**
	 * Takes the requested slot for the file from vmdkSlotMap. Availability is the VM's value for
	 * that slot, or "no" when the slot is absent from the map, for example a slot string that
	 * getControllerSlotMapping never produced.
	 */
	private Slot populateSlotObjs(FileSystem fs, Map<String, String> slotAviabilityMap)
	{
		logger.entry("PopulateManagedObjects-populateSlotObjs");
		Slot slot = new Slot(vmdkSlotMap.get(fs.getFullPath()));

		String availability = "no";
		String slotAvailability = slotAviabilityMap.get(slot.getSlotNumber());

		if (slotAvailability != null)
			availability = slotAvailability;

		slot.setAvailability(availability);
		slot.setFsTag(fs.getObjectType() + ":" + fs.getName() + "|");

		slot.setDsTag(fs.getDsTag());
		slot.setVmTag(fs.getVmTag());

		logger.exit("PopulateManagedObjects-populateSlotObjs");
		return slot;
	}

	/**
	 * Uses the slot the file actually occupies on the VM, read from the backing-file map built by
	 * getControllerSlotMapping. Returns null when the file is not attached to any controller.
	 */
	private Slot populateSlotObjsByDefault(FileSystem fs, Map<String, String> slotAviabilityMap)
	{
		logger.entry("PopulateManagedObjects-populateSlotObjsByDefault");
		Map<String, String> fileSystemMap = fs.getDatastore().getVirtualMachine().getFileSystemSlotMap();
		Slot slot = null;
		if (fileSystemMap.get(fs.getFullPath()) != null)
		{
			slot = new Slot(fileSystemMap.get(fs.getFullPath()));
			String availability = "no";
			String slotAvailability = slotAviabilityMap.get(slot.getSlotNumber());

			if (slotAvailability != null)
				availability = slotAvailability;

			slot.setAvailability(availability);
			slot.setFsTag(fs.getObjectType() + ":" + fs.getName() + "|");
			slot.setDsTag(fs.getDsTag());
			slot.setVmTag(fs.getVmTag());
		}

		logger.exit("PopulateManagedObjects-populateSlotObjsByDefault");
		return slot;
	}

	/**
	 * Marks the file as attached when the VM's device map holds its full path. An attached file is
	 * then judged incorrectly attached if it has no controller, or if its slot was recorded as
	 * free ("yes").
	 */
	private void addFileSystemExtraProperty(FileSystem fs) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg
	{

		logger.entry("PopulateManagedObjects-addFileSystemExtraProperty");
		Map<String, VirtualDevice> deviceMap = fs.getDatastore().getVirtualMachine().createVirtualDeviceMap();
		Map<String, String> fileSystemMap = fs.getDatastore().getVirtualMachine().getFileSystemSlotMap();

		if (deviceMap.containsKey(fs.getFullPath()))
		{
			fs.setAttachedInfo(true);

			// The controller is null when no slot was found, or when the slot belongs to a
			// placeholder controller whose slotControllerMap entry is null.
			if (fs.getController() == null)
				fs.setActionOnObject(Action.INCORRECTLY_ATTACHED);
			else if (fs.getSlot() != null && (fs.getSlot().getAvailability().compareTo("yes") == 0))
				fs.setActionOnObject(Action.INCORRECTLY_ATTACHED);

			if (fs.getActionOnObject().equals(Action.NOT_ATTEMPTED.value()))
			{
				// Example: fs slot "0:1" while the VM has the path on "0:2" gives
				// INCORRECTLY_ATTACHED, and a match on "0:1" gives CORRECTLY_ATTACHED.
				if (!deviceMap.isEmpty() && !fileSystemMap.isEmpty() && fileSystemMap.get(fs.getFullPath()) != null)
					if (fileSystemMap.get(fs.getFullPath()).equals(fs.getSlot().getSlotNumber()))
					{
						fs.setActionOnObject(Action.CORRECTLY_ATTACHED);
					} else
					{
						fs.setActionOnObject(Action.INCORRECTLY_ATTACHED);
					}
			}
		} else
		{
			fs.setAttachedInfo(false);
		}

		logger.exit("PopulateManagedObjects-addFileSystemExtraProperty");
	}

	/**
	 * Builds one FileSystem from a search result. The requested slot is used when slots were given
	 * outside create mode; otherwise the VM's actual slot is used. Any exception is recorded as
	 * CONFIGURATION_ISSUE on the file, and the file is still registered below.
	 */
	private ErrorCode addFileSystemProperty(Datastore ds, String diskType, String parentPath, String name)
	{
		ErrorCode errSub = ErrorCode.NO_ERROR;
		Slot slot;
		FileSystem fs = null;

		logger.entry("PopulateManagedObjects-addFileSystemProperty");
		Map<String, String> slotAviabilityMap = ds.getVirtualMachine().getSlotAviabilityMap();
		Map<String, String> fileSystemWwidMap = ds.getVirtualMachine().getFileSystemWwidMap();

		// This path is the key used for every later lookup: the request set, vmdkSlotMap and the
		// VM's backing-file and WWID maps.
		String fullPath = parentPath + "/" + name;
		try
		{
			fs = new FileSystem(fullPath);
			fs.setVmTag(ds.getVmTag());
			fs.setDsTag(ds.getDsTag());
			
			fs.setFileType(diskType);
			fs.setDatastore(ds);	
			
			if(fs.getFileType().equals("RDM"))
			{
				// For an RDM file, the WWID is the backing device name that
				// getControllerSlotMapping recorded for the same path.
				if(fileSystemWwidMap.get(fs.getFullPath())!=null) 	
					fs.setWwid(fileSystemWwidMap.get(fs.getFullPath()));
			}		
				 
			if (slotSet.size() != 0) 
			{
				if(CREATE_RDM)
				{	
					slot = populateSlotObjsByDefault(fs, slotAviabilityMap);	
				}
				else
				{
					slot = populateSlotObjs(fs, slotAviabilityMap);
				}
			}
			else
			{
				slot = populateSlotObjsByDefault(fs, slotAviabilityMap);
			}
			fs.setSlot(slot);
			
			
			// Without a slot the controller stays null, which addFileSystemExtraProperty treats as
			// incorrectly attached when the disk is attached.
			if(slot!=null)	
			{
				fs.setController(slotControllerMap.get(fs.getSlot().getSlotNumber()));		
			}			

			addFileSystemExtraProperty(fs);
		} catch (Exception e)
		{
			e.printStackTrace();
			errSub = ErrorCode.CONFIGURATION_ISSUE;
			fs.setErrorList(StringManipulation.buildErrorString(ErrorMessage.CONFIGURATION_ISSUE.value()));
		}

		// The file is added to fsMap and to the datastore even after a failure, so it counts
		// toward the found total in populateFileSystemObjs.
		fsMap.put(fs.getFullPath(), fs);
		ds.getFiles().add(fs);
		logger.exit("PopulateManagedObjects-addFileSystemProperty");

		return errSub;
	}

	/**
	 * Removes at most one trailing '/', for example "[ds1] vm1/" becomes "[ds1] vm1". Null and
	 * empty strings are returned unchanged.
	 */
	private String removeLastSpecialChar(String str)
	{
		
		if(str == null || str.length() == 0)
		{
			return str;
		}
		if (str.charAt(str.length() - 1) == '/')
		{
			return str.substring(0,str.length() - 1);	
		}
		return str;
		
	}
	
	private void setVmTagForFs(FileSystem fs)
	{
		fs.setVmTag(fs.getDatastore().getVmTag());
		
	}
	private void setDsTagForFs(FileSystem fs)
	{
		fs.setDsTag(fs.getDatastore().getDsTag());
		
	}
	/**
	 * Adds a NOT_EXIST placeholder for each requested vmdk on this datastore that is absent from
	 * fsMap. It returns NOT_EXIST_ERROR even when no placeholder was added.
	 */
	private ErrorCode createFileSystemListWithError( Datastore ds)
	{
		logger.entry("PopulateManagedObjects-createFileSystemListWithError");
		HashSet<String> vmdkList = null;
		if(!ds_vmdkset_map.isEmpty())
		{
			vmdkList = ds_vmdkset_map.get(ds.getName());
		}
		
		if(vmdkList ==null)
		{
			vmdkList = new HashSet<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		}
			
		
		for (Iterator<String> iter = vmdkList.iterator(); iter.hasNext();)
		{
			String vmdk = iter.next();

			// fsMap holds only this datastore's files, because it is cleared at the start of each
			// search.
			if (!fsMap.containsKey(vmdk))
			{
				FileSystem fs = new FileSystem(vmdk);
				fs.setDatastore(ds);
				setVmTagForFs(fs);
				setDsTagForFs(fs);
				fs.setErrorList(StringManipulation.buildErrorString(ErrorMessage.NOT_EXIST.value()));
				ds.getFiles().add(fs);
			}
		}
		
		logger.exit("PopulateManagedObjects-createFileSystemListWithError");
		return ErrorCode.NOT_EXIST_ERROR;
	}
	
	/**
	 * Used for create: adds one Disk per requested WWID on this datastore. A WWID counts as
	 * present when the host's disk list holds "naa." followed by it.
	 */
	private ErrorCode populateDiskObjs(Datastore ds)
	{
		// Disks go into the VM's shared list, so calls for several datastores add to the same
		// list. A single missing WWID makes the result CONFIGURATION_ISSUE, and later found WWIDs
		// do not reset it.
		logger.entry("PopulateManagedObjects-populateDiskObjs");
		VirtualMachine vm = ds.getVirtualMachine();
		List<Disk> obj_list = vm.getDiskObjList();
		ErrorCode err = ErrorCode.NO_ERROR;

		HashSet<String> wwid_list = ds_wwidset_map.get(ds.getName());
		// With an empty map this skips disk creation. Otherwise populateDatastoreObjs passes in
		// only datastores keyed in the map, so wwid_list is that datastore's set.
		if (ds_wwidset_map.size() != 0)
		{
			for (Iterator<String> iter = wwid_list.iterator(); iter.hasNext();)
			{
				String wwid = iter.next();
				Disk disk = new Disk(wwid);
				disk.setDatastore(ds.getName());
				disk.setSlot(wwidSlotMap.get(wwid));
				disk.setVmTag(vm.getVmTag());
				obj_list.add(disk);
				if(ds.getVirtualMachine().getDiskList().contains("naa." + wwid) == false)
				{
					err=ErrorCode.CONFIGURATION_ISSUE;
					disk.setErrorList(StringManipulation.buildErrorString(ErrorMessage.DOES_NOT_EXIST.value()));
				}
			}
		}
		logger.exit("PopulateManagedObjects-populateDiskObjs");
		return err;

	}
	
	/**
	 * Resignature path: adds one Disk per WWID in wwidList, with no datastore or slot. It checks
	 * each WWID against the LUN leaf names that populateVirtualMachineObj stored on the VM.
	 */
	private ErrorCode populateDiskObjsForVM( VirtualMachine vm)
	{
		logger.entry("PopulateManagedObjects-populateDiskObjsForVM");
		List<Disk> diskObjList = vm.getDiskObjList();
		ErrorCode err = ErrorCode.NO_ERROR;

		for (Iterator<String> iter = wwidList.iterator(); iter.hasNext();)
		{
			String wwid = iter.next();
			Disk disk = new Disk(wwid);
			disk.setVmTag(vm.getVmTag());
			diskObjList.add(disk);
			if(vm.getDiskList().contains("naa." + wwid) == false)
			{
				err=ErrorCode.CONFIGURATION_ISSUE;
				disk.setErrorList(StringManipulation.buildErrorString(ErrorMessage.DOES_NOT_EXIST.value()));
			}
		}
		logger.exit("PopulateManagedObjects-populateDiskObjsForVM");
		return err;
	}
	

	
	/**
	 * Searches the datastore for disk files and adds a FileSystem for each one requested, or for
	 * every vmdk when none are requested. It returns NO_ERROR when the search cannot start,
	 * marking the datastore unavailable; otherwise it returns the latest failing code seen.
	 */
	private ErrorCode populateFileSystemObjs(Datastore dsref)throws RuntimeFaultFaultMsg, InterruptedException,InvalidPropertyFaultMsg, InvalidCollectorVersionFaultMsg
	{

		Task task = null;
		
		// Cleared first so that the comparisons of fsMap size with the request count cover this
		// datastore only.
		fsMap.clear();
		logger.entry("PopulateManagedObjects-populateFileSystemObjs");
		HostDatastoreBrowserSearchSpec hdbss = new HostDatastoreBrowserSearchSpec();

		HostDatastoreBrowser hdb = new HostDatastoreBrowser(vimPort, serviceContent, dsref.getBrowser());

		VmDiskFileQueryFlags vdqf = new VmDiskFileQueryFlags();
		// Asks for the disk type so that results come back as VmDiskFileInfo and getDiskType can
		// set the file type.
		vdqf.setDiskType(true);

		VmDiskFileQuery vdq = new VmDiskFileQuery();
		vdq.setDetails(vdqf);
		
		hdbss.getQuery().addAll(Arrays.asList(vdq));

		FileQueryFlags fileQueryFlag = new FileQueryFlags();
		fileQueryFlag.setFileOwner(true);
		fileQueryFlag.setFileType(true);
		hdbss.setDetails(fileQueryFlag);
		hdbss.setSearchCaseInsensitive(false);
		
		HashSet<String> vmdkList = new HashSet<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		
			if(!ds_vmdkset_map.isEmpty())
			{
				 // From here vmdkList is this datastore's request set, and it drives the path
				 // filter and the missing-file checks below.
				 vmdkList = ds_vmdkset_map.get(dsref.getName());
				 if(!vmdkList.isEmpty())
				 {
					String[] vmdkArr = new String[vmdkList.size()];
					  
					int i = 0;
					
					for (Iterator<String> iter = vmdkList.iterator(); iter.hasNext();)
					{
						String vmdk = iter.next();
						// Match patterns take leaf names only, for example "[ds1] vm1/vm1.vmdk"
						// gives "vm1.vmdk". The folder is enforced later by the full-path check.
						String[] splits = vmdk.split("/");
						vmdkArr[i++] = splits[splits.length - 1];
					}
					hdbss.getMatchPattern().addAll(Arrays.asList(vmdkArr));
				}
			}
			
			// With nothing requested for this datastore, every vmdk file is matched.
			if (vmdkList.isEmpty() || ds_vmdkset_map.isEmpty())
			{
				hdbss.getMatchPattern().addAll(Arrays.asList("*.vmdk"));
			}
		
		ErrorCode errSub = ErrorCode.NO_ERROR;
		ErrorCode errSuper = ErrorCode.NO_ERROR;
		boolean done = false;
		
		try
		{
			// The search starts at the datastore root "[name]" and covers all subfolders.
			task = hdb.searchDatastoreSubFolders_Task("["+dsref.getName()+"]",hdbss);
		}
		catch(Exception e)
		{
			// A search that cannot start marks the datastore unavailable and reports no error, so
			// requested files there get no placeholders.
			dsref.setAvailability(false);
			logger.exit("PopulateManagedObjects-populateFileSystemObjs");
			return ErrorCode.NO_ERROR;
		}
		try
		{
			// getTaskResultAfterDone is inherited from TaskUtils. When it reports not done, no
			// results are read, but missing requested files are still recorded.
			done = getTaskResultAfterDone(vimPort, task);
			if (done)
			{
				ArrayOfHostDatastoreBrowserSearchResults fileAry = (ArrayOfHostDatastoreBrowserSearchResults) task.getTaskInfo().getResult();
				List<HostDatastoreBrowserSearchResults> fileListAry = fileAry.getHostDatastoreBrowserSearchResults();
	
	
				for (int i = 0; fileListAry != null && i < fileListAry.size(); i++)
				{
	
					List<FileInfo> files = fileListAry.get(i).getFile();
					String parentPath = fileListAry.get(i).getFolderPath();
					
					// On vCenter a trailing '/' is removed so that the joined path has a single
					// separator.
					if(op.getServerType() == ServerType.VCENTER)
					{
						parentPath = removeLastSpecialChar(parentPath);
					}
	
					for (int j = 0; files != null && j < files.size(); j++)
					{
						String name = files.get(j).getPath();
	
						// When files were requested, only exact full-path matches are kept.
						// Example: a request for "[ds1] a/x.vmdk" skips "[ds1] b/x.vmdk", even
						// though the "x.vmdk" pattern matched both.
						if (vmdkList.size() == 0 || (vmdkList.size() != 0 && vmdkList.contains((parentPath + "/" + name))))
							if (files.get(j) instanceof VmDiskFileInfo)
							{
								errSub = addFileSystemProperty(dsref, ((VmDiskFileInfo) files.get(j)).getDiskType(), parentPath, name);																		
							}
						
						// errSub is not reset between files, so once one file fails, errSuper
						// keeps a failing code for the rest of the loop.
						if (errSub != ErrorCode.NO_ERROR)	
							errSuper = errSub;				
					}
				}
				// Fewer files found than requested means placeholders are added, and the result
				// becomes NOT_EXIST_ERROR.
				if ((vmdkList.size() != 0 && vmdkList.size() != fsMap.size()))
				{
					errSuper = createFileSystemListWithError(dsref);
				}
				dsref.setAvailability(true);
			}
			else
			{
				if (!vmdkList.isEmpty() && vmdkList.size() != fsMap.size())
				{
					errSuper = createFileSystemListWithError(dsref);
				}
					
				dsref.setAvailability(true);
			}
	
		} 
		catch (Exception e)
		{
			// If an exception occurs after the search started, missing files are still recorded.
			// Availability then depends only on whether the task had finished.
			if ((vmdkList.size() != 0 && vmdkList.size() != fsMap.size()))
			{
				errSuper = createFileSystemListWithError(dsref);
			}
			
			if(done)
			{
				dsref.setAvailability(true);			
			}
			else
			{
				dsref.setAvailability(false);
			}
			
		}

		logger.exit("PopulateManagedObjects-populateFileSystemObjs");
		return errSuper;
	}

	/**
	 * The cast to VmfsDatastoreInfo throws for any datastore whose info is of another type, and
	 * addDatastoreProperty catches that as CONFIGURATION_ISSUE. The WWN list is the disk name of
	 * each VMFS extent.
	 */
	private void addDatastoreExtraProperty(Datastore ds) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg
	{
		logger.entry("PopulateManagedObjects-addDatastoreExtraProperty");
		VmfsDatastoreInfo vmfsInfo = (VmfsDatastoreInfo) ds.getInfo();
		List <HostScsiDiskPartition> hdps =  vmfsInfo.getVmfs().getExtent();
		List <String> wwnList =  new ArrayList<String>();
		for(int i=0 ; i < hdps.size();i++)
		{
			wwnList.add(hdps.get(i).getDiskName());		
		}
		
		ds.setUrlName();
		ds.setWwnList(wwnList);
		
		ds.setAvailability(ds.getAccessibility());

		logger.exit("PopulateManagedObjects-addDatastoreExtraProperty");
	}

	private void setVmTagForDs(Datastore ds)
	{
		VirtualMachine vm = ds.getVirtualMachine();
		// The trailing "|" separates tags, in the same way file-system tags end in "|".
		ds.setVmTag(vm.getVmTag() + "|");
	}

	/**
	 * Dispatches by mode: WWID disks in create mode, a file search unless the run is query-only.
	 * The datastore is added to the VM's list and to dsMap even when an exception occurred.
	 */
	private ErrorCode addDatastoreProperty(Datastore dsref)
	{
		ErrorCode errSub = ErrorCode.NO_ERROR;
		ArrayList<FileSystem> fileSystemList = new ArrayList<FileSystem>();

		logger.entry("PopulateManagedObjects-addDatastoreProperty");
		String name = null;
		try
		{
			setVmTagForDs(dsref);
			// The empty file list is set before population so that addFileSystemProperty and
			// createFileSystemListWithError can append to it.
			dsref.setFiles(fileSystemList);

			name = dsref.getName();
			
			
			if(CREATE_RDM)
			{	
				errSub = populateDiskObjs(dsref);	
			}
			else
			{
				if(!qry_only_ds)
				{
					errSub = populateFileSystemObjs(dsref);
				}	 
			}

			// Runs after the files are added. An exception here still replaces errSub with
			// CONFIGURATION_ISSUE.
			addDatastoreExtraProperty(dsref);
		} catch (Exception e)
		{
			e.printStackTrace();
			errSub = ErrorCode.CONFIGURATION_ISSUE;
			dsref.setErrorList(StringManipulation.buildErrorString(ErrorMessage.CONFIGURATION_ISSUE.value()));
		}

		dsref.getVirtualMachine().getDatastores().add(dsref);
		dsMap.put(name, dsref);
		logger.exit("PopulateManagedObjects-addDatastoreProperty");

		return errSub;
	}

	/**
	 * Adds a NOT_EXIST placeholder for each requested datastore name absent from dsMap. It uses
	 * the WWID map in create mode and the vmdk map otherwise, and it always returns
	 * NOT_EXIST_ERROR.
	 */
	private ErrorCode createDatastoreListWithError(VirtualMachine vm)
	{
		logger.entry("PopulateManagedObjects-createDatastoreListWithError");
		Map<String, HashSet<String>> ds_vmdkset_wwid_map = null;
		
		if(CREATE_RDM)
		{	
			ds_vmdkset_wwid_map = ds_wwidset_map ;	
		}
		else
		{
			ds_vmdkset_wwid_map = ds_vmdkset_map;	 
		}
		
		for (Map.Entry<String, HashSet<String>> entry : ds_vmdkset_wwid_map.entrySet())
		{
			if (!dsMap.containsKey(entry.getKey()))
			{
				Datastore ds = new Datastore(entry.getKey());
				ds.setVirtualMachine(vm);
				setVmTagForDs(ds);
				ds.setErrorList(StringManipulation.buildErrorString(ErrorMessage.NOT_EXIST.value()));
				vm.getDatastores().add(ds);
			}
		}
		
		logger.exit("PopulateManagedObjects-createDatastoreListWithError");
		return ErrorCode.NOT_EXIST_ERROR;
	}

	/**
	 * Walks the host's datastores, keeping those named in the request map, or all of them when the
	 * map is empty. Requested datastores that were never reached get placeholders.
	 */
	private ErrorCode populateDatastoreObjs(VirtualMachine vm)
	{

		logger.entry("PopulateManagedObjects-populateDatastoreObjs");

		List<ManagedObjectReference> dsList = Collections.emptyList();

		ErrorCode errSub = ErrorCode.NO_ERROR;
		ErrorCode errSuper = ErrorCode.NO_ERROR;
		Datastore dsref = null;
		Map<String, HashSet<String>> ds_vmdkset_wwid_map = null;
		
		if(CREATE_RDM)
		{	
			ds_vmdkset_wwid_map = ds_wwidset_map ;	
		}
		else
		{
			ds_vmdkset_wwid_map = ds_vmdkset_map;	 
		}
		
		try
		{
			 // The host was set on the VM earlier in populateVirtualMachineObj, and a failure here
			 // ends the method with CONFIGURATION_ISSUE.
			 dsList = vm.getHost().getDatastore().getManagedObjectReference();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			vm.setErrorList(StringManipulation.buildErrorString(ErrorMessage.CONFIGURATION_ISSUE.value()));
			logger.exit("PopulateManagedObjects-populateDatastoreObjs");
			return ErrorCode.CONFIGURATION_ISSUE;
		}
		
		for (ManagedObjectReference mr : dsList)
		{
			try
			{
				dsref = new Datastore(vimPort, serviceContent, mr);
				dsref.setName(dsref.getName());
				dsref.setVirtualMachine(vm);
			} catch (Exception e)
			{

				// A datastore whose properties cannot be read is skipped without an error. If it
				// was requested, it is reported later as not existing.
				continue;
			}

			if ((ds_vmdkset_wwid_map.isEmpty()) || (!ds_vmdkset_wwid_map.isEmpty() && ds_vmdkset_wwid_map.containsKey(dsref.getName())))
				errSub = addDatastoreProperty(dsref);
			
			// errSub keeps its last value across iterations, so errSuper holds the latest failing
			// code.
			if (errSub != ErrorCode.NO_ERROR)
				errSuper = errSub;

			// Stops once every requested datastore is in dsMap. With an empty request map, dsMap
			// grows past zero after the first add, so all datastores are visited.
			if (ds_vmdkset_wwid_map.size() == dsMap.size())
				break;
		}

		if (ds_vmdkset_wwid_map.size() != 0 && ds_vmdkset_wwid_map.size() != dsMap.size())
			errSuper = createDatastoreListWithError(vm);

		logger.exit("PopulateManagedObjects-populateDatastoreObjs");

		return errSuper;
	}

	/**
	 * Linear scan over the list that ignores null entries. It is used to find which of the numbers
	 * 0 to 3 have no controller.
	 */
	private boolean containsNumber(List<Controller> ctlrListObj, int num)
	{
		logger.entry("PopulateManagedObjects-containsNumber");
		for (Controller ctlrObj : ctlrListObj)
		{
			if (ctlrObj != null && ctlrObj.getNumber() == num)
			{
				return true;
			}
		}
		logger.exit("PopulateManagedObjects-containsNumber");
		return false;
	}

	
	/**
	 * Creates the requested controller numbers that the VM lacks, then gives each newly added
	 * controller slot entries. Existing slot entries are never overwritten.
	 */
	private void autoConstructRequiredControllers(VirtualMachine vm , Map<String, String> slotAviabilityMap)
	{
		logger.entry("PopulateManagedObjects-autoConstructRequiredControllers");

		StringBuilder ctlrNoSet = new StringBuilder();
		List<Integer> missingCntrlNumList = new ArrayList<Integer>();
		// Controllers present before construction are recognised by their name followed by "|"
		// appearing in this snapshot text.
		String existingcontrollerlist = vm.getControllerList().toString();
		for (Controller cntrlObj : vm.getControllerList())
		{
			// Numbers are wrapped as "|n|" so that a request for 1 does not match an existing 11.
			ctlrNoSet.append("|"+cntrlObj.getNumber()+"|");
		}
		for (Iterator<Integer> iter = ctlrSet.iterator(); iter.hasNext();)
		{
			Integer ctlrNum = iter.next();
			if(!ctlrNoSet.toString().contains("|"+ctlrNum+"|"))
			{
				missingCntrlNumList.add(ctlrNum);
			}	
		}
		
		if (!missingCntrlNumList.isEmpty())
		{
			ConstructCntlrOp cntrOperation = new ConstructCntlrOp(vimPort, serviceContent, pr);
			// The loop below expects the newly constructed controllers to appear in
			// vm.getControllerList().
			cntrOperation.add(vm, missingCntrlNumList);

			for (Controller cntrlObj : vm.getControllerList())
			{

				String ctrlNum = cntrlObj.getNumber().toString();

				if (!existingcontrollerlist.contains(cntrlObj.getName()+"|"))
				{
					
					String notAvailable = "no";
					String availability;
					
					for (int i = 0; i < MAX_SLOT_PER_CONTROLLER_COUNT; i++)
					{
						availability = "yes";
						// Fills only the requested slots on the new controller, or all 16 units
						// when no slots were requested.
						if ((!slotSet.isEmpty() && slotSet.contains(ctrlNum + ":" + i)) || (slotSet.isEmpty()))
							if (!slotAviabilityMap.containsKey(ctrlNum + ":" + i))
							{

								// unit 7 is taken by the SCSI controller itself
								if (i == 7)
									availability = notAvailable;

								slotAviabilityMap.put(ctrlNum + ":" + i, availability);
								slotControllerMap.put(ctrlNum + ":" + i, cntrlObj.getCtlrObj());
							}
					}

				}

			}
		}
		logger.exit("PopulateManagedObjects-autoConstructRequiredControllers");
	}
	
	/**
	 * Builds the VM's controller list and the slot availability map ("yes" for free, "no" for
	 * used, "unknown" for missing controllers). It also fills slotControllerMap and stores maps
	 * from backing file to slot and from RDM file to device name on the VM. Availability is
	 * returned for the caller to store.
	 */
	public Map<String, String> getControllerSlotMapping(VirtualMachine vm) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg
	{

		logger.entry("PopulateManagedObjects-getControllerSlotMapping");
		String notAvailable = "no";
		String availability;
		List<VirtualDevice> virtualDevice = vm.getDevices();

		List<Controller> controllerList = new LinkedList<Controller>();
		Map<String, String> slotAviabilityMap = new LinkedHashMap<String, String>();
		Map<Integer, VirtualDevice> sVirtualDeviceMap = new HashMap<Integer, VirtualDevice>();

		// The list is set on the VM first, so autoConstructRequiredControllers and containsNumber
		// see and extend the same list object.
		vm.setControllerList(controllerList);

		for (VirtualDevice vd : virtualDevice)
		{
			// Indexes every device by key so that each controller's child keys can be resolved
			// below.
			sVirtualDeviceMap.put(vd.getKey(), vd);
		}
		Map<String, String> fileSystemMap = new HashMap<String, String>();    
		Map<String, String> fileSystemWwidMap = new HashMap<String, String>();
			
		for (VirtualDevice vd : virtualDevice)
		{

			if (vd instanceof VirtualSCSIController)
			{

				VirtualSCSIController virtualSCSIController = (VirtualSCSIController) vd;
				Controller controllerObj = new Controller(virtualSCSIController.getDeviceInfo().getLabel());
				controllerObj.setKey(virtualSCSIController.getKey());
				// The digits in the label give the number, for example "SCSI controller 2" gives
				// "2". The same label with digits removed gives the shared name prefix.
				String cntrlNumber = virtualSCSIController.getDeviceInfo().getLabel().replaceAll("\\D+", "");
				if (commonControllerName == null) 
				{
					commonControllerName = virtualSCSIController.getDeviceInfo().getLabel().replaceAll("\\d+", "");	
				}
				
				controllerObj.setNumber(cntrlNumber);
				controllerList.add(controllerObj);

				for (Integer integer : virtualSCSIController.getDevice())
				{
					VirtualDevice vDevice = sVirtualDeviceMap.get(integer);
					
					if (vDevice instanceof VirtualDisk )
					{
					
														
						VirtualDeviceBackingInfo virtualDeviceBackingInfo = ((VirtualDisk) vDevice).getBacking();
						// The backing kind is chosen by matching its toString text,
						// case-insensitively, against the backing class names, and the matching
						// branch then casts to that class.
						String backingName = virtualDeviceBackingInfo.toString();
						
						if (backingName.matches("(?i).*FlatVer2BackingInfo.*"))
						{
							fileSystemMap.put(((VirtualDiskFlatVer2BackingInfo) virtualDeviceBackingInfo).getFileName(),
							cntrlNumber + ":"+ vDevice.getUnitNumber());
							
						}
						else if (backingName.matches("(?i).*FlatVer1BackingInfo.*"))
						{
							fileSystemMap.put(((VirtualDiskFlatVer1BackingInfo) virtualDeviceBackingInfo).getFileName(),
							cntrlNumber + ":"+ vDevice.getUnitNumber());
							
						}
						else if (backingName.matches("(?i).*RawDiskMappingVer1BackingInfo.*"))
						{
							fileSystemMap.put(((VirtualDiskRawDiskMappingVer1BackingInfo) virtualDeviceBackingInfo).getFileName(),
							cntrlNumber + ":" + vDevice.getUnitNumber());
							
							// For RDM disks the backing device name is recorded and later becomes
							// the FileSystem's WWID.
							fileSystemWwidMap.put(((VirtualDiskRawDiskMappingVer1BackingInfo)virtualDeviceBackingInfo).getFileName(),
							((VirtualDiskRawDiskMappingVer1BackingInfo)virtualDeviceBackingInfo).getDeviceName());		
						}
					}
	
					Integer unitNumber = vDevice.getUnitNumber();
					// Occupied units are marked "no" when they were requested, or when nothing was
					// requested.
					if (unitNumber != null && slotSet.contains(cntrlNumber + ":" + unitNumber))
					{
						slotAviabilityMap.put(cntrlNumber + ":" + unitNumber, notAvailable);		
						slotControllerMap.put(cntrlNumber + ":" + unitNumber, virtualSCSIController);
					}
					else if(unitNumber != null && slotSet.isEmpty())
					{
						slotAviabilityMap.put(cntrlNumber + ":" + unitNumber, notAvailable);
						slotControllerMap.put(cntrlNumber + ":" + unitNumber, virtualSCSIController);
					}
						
				}
				
				// Units still unrecorded are free, so they are marked "yes", apart from unit 7.
				for (int i = 0; i < MAX_SLOT_PER_CONTROLLER_COUNT; i++)
				{
					availability = "yes";
					if ((!slotSet.isEmpty() && slotSet.contains(cntrlNumber + ":" + i)) || (slotSet.isEmpty()))
						if (!slotAviabilityMap.containsKey(cntrlNumber + ":" + i))
						{

							// unit 7 is taken by the SCSI controller itself
							if (i == 7)
								availability = notAvailable;

							slotAviabilityMap.put(cntrlNumber + ":" + i, availability);
							slotControllerMap.put(cntrlNumber + ":" + i, virtualSCSIController);
						}
				}
			}
		}

		// In attach and create runs, missing requested controllers are created before placeholders
		// are added, so they do not end up as NOT_EXIST.
		if(op instanceof AttachOp || op instanceof CreateOp)
		{
			autoConstructRequiredControllers(vm,slotAviabilityMap);
		}
		
				
		// Each number 0 to 3 with no controller gets a placeholder with a NOT_EXIST error. Its
		// slots are "unknown" and map to a null controller. Example: a VM with controllers 0 and 1
		// gets placeholders 2 and 3.
		for (int i = 0; i < MAX_CONTROLLER_COUNT; i++)
		{
			if (!containsNumber(vm.getControllerList(), i))
			{
				Controller c = new Controller((commonControllerName == null ? "SCSI controller " : commonControllerName) + i);
				c.setNumber(String.valueOf(i));
				c.setErrorList(StringManipulation.buildErrorString(ErrorMessage.NOT_EXIST.value()));
	
				for (int j = 0; j < MAX_SLOT_PER_CONTROLLER_COUNT; j++)
				{
					availability = "unknown";
					int devNum = c.getNumber();
					// Read as (requested && contains) || nothing requested, which is the same slot
					// rule as above.
					if (!slotSet.isEmpty() && (slotSet.contains(devNum + ":" + j)) || (slotSet.isEmpty()))
					{	
						slotAviabilityMap.put(devNum + ":" + j, availability);
						slotControllerMap.put(devNum + ":" + j, null);	
					}
				}
				controllerList.add(c);
			}
		}
		
		// Stored last. addFileSystemProperty and populateSlotObjsByDefault read these maps when
		// files are populated.
		vm.setFileSystemSlotMap(fileSystemMap);
		vm.setFileSystemWwidMap(fileSystemWwidMap);

		logger.exit("PopulateManagedObjects-getControllerSlotMapping");

		return slotAviabilityMap;
	}

	/**
	 * Lists the host's bus adapters of the type requested in the parser: Fibre Channel, iSCSI, or
	 * every kind when ALL is chosen. It also sets the VM's host.
	 */
	public List<StorageAdapter> getStorageAdaptors(VirtualMachine vm) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg
	{
		logger.entry("PopulateManagedObjects-getStorageAdaptors");

		List<StorageAdapter> storageAdapterList = new ArrayList<StorageAdapter>();

		VirtualMachineRuntimeInfo virtualRuntimeInfo = vm.getRuntime();
		HostSystem host = new HostSystem(vimPort, serviceContent, virtualRuntimeInfo.getHost());

		vm.setHost(host);

		HostStorageDeviceInfo hostStorageDeviceInfo = host.getConfigHSDinfo();
		List<HostHostBusAdapter> hostHostBusAdapterList = hostStorageDeviceInfo.getHostBusAdapter();

		StorageAdapter adapterObject;
		AdapterType adapterType = adapter;
		

		for (HostHostBusAdapter hba : hostHostBusAdapterList)
		{
			adapterObject = null;

			if (hba instanceof HostFibreChannelHba)
			{
				if (adapterType.equals(AdapterType.FC) || adapterType.equals(AdapterType.ALL))
				{
					FcAdapter fcAdapter = new FcAdapter(hba.getDevice());
					fcAdapter.setAdapterType(AdapterType.FC);
					// Long.toHexString gives lowercase hex with no leading zeros, for example 255
					// gives "ff". A negative value gives its 16-digit two's-complement form.
					String wwpn = Long.toHexString(((HostFibreChannelHba) hba).getPortWorldWideName());
					fcAdapter.setWwpn(wwpn);
					String wwn = Long.toHexString(((HostFibreChannelHba) hba).getNodeWorldWideName());
					fcAdapter.setWwn(wwn);

					adapterObject = fcAdapter;

				}
			} else if (hba instanceof HostInternetScsiHba)
			{
				if (adapterType.equals(AdapterType.ISCSI) || adapterType.equals(AdapterType.ALL))
				{
					IscsiAdapter iscsiAdapter = new IscsiAdapter(hba.getDevice());
					String alias = ((HostInternetScsiHba) hba).getIScsiAlias();
					iscsiAdapter.setAliasName(alias);
					String wwn = ((HostInternetScsiHba) hba).getIScsiName();
					iscsiAdapter.setWwn(wwn);
					iscsiAdapter.setAdapterType(AdapterType.ISCSI);
					adapterObject = iscsiAdapter;
				}

			} else
			{

				// In effect this holds only for ALL, so adapters of other kinds are included only
				// then.
				if (adapterType.equals(AdapterType.ALL) && !adapterType.equals(AdapterType.FC) && !adapterType.equals(AdapterType.ISCSI))
				{

					StorageAdapter newStorageAdapter = new StorageAdapter(hba.getDevice());
					newStorageAdapter.setAdapterType(AdapterType.OTHER);
					adapterObject = newStorageAdapter;

				}

			}

			if(adapterObject!=null)
			{
				adapterObject.setVmTag(vm.getVmTag());
				storageAdapterList.add(adapterObject);
			}
				
		}
		logger.exit("PopulateManagedObjects-getStorageAdaptors");
		return storageAdapterList;
	}

	/**
	 * Entry point for one VM. It sets the host, then follows adapter mode, or slots and LUNs
	 * followed by either resignature disks or datastores. It returns FAILED_TO_POPULATE_OBJECT
	 * when that first stage throws, and otherwise the result of the later stage.
	 */
	public ErrorCode populateVirtualMachineObj(VirtualMachine vm)
	{

		ErrorCode errSub = ErrorCode.NO_ERROR;
		logger.entry("PopulateManagedObjects-populateVirtualMachineObj");

		try
		{
			VirtualMachineRuntimeInfo virtualRuntimeInfo = vm.getRuntime();
			HostSystem host = new HostSystem(vimPort, serviceContent, virtualRuntimeInfo.getHost());
			vm.setHost(host);
			// Adapter mode returns right after listing adapters, with no slot, disk or datastore
			// data.
			if(FETCH_STORAGE_ADAPTER_INFO)
			{
				vm.setStorageAdpterList(getStorageAdaptors(vm));
				logger.exit("PopulateManagedObjects-populateVirtualMachineObj");
				return errSub;
			}
			if(!qry_only_ds)
			{
				// This must come before datastore population, because file slots, controllers and
				// attach state read the maps it leaves on the VM and in slotControllerMap.
				vm.setSlotAviabilityMap(getControllerSlotMapping(vm));
				vm.setControllerSharingModeMap(slotControllerMap);
				
				List<ScsiLun> scsiLun = host.getConfigHSDinfo().getScsiLun();
				List<String> diskList = new ArrayList<String>();
				for (ScsiLun lun : scsiLun)
				{
					String deviceName = lun.getDeviceName();
	
					// Keeps the leaf of the LUN device path, for example
					// "/vmfs/devices/disks/naa.x" gives "naa.x". This is the form that the disk
					// checks compare with "naa." + wwid.
					String[] spl = deviceName.split("/");
					String leafName = spl[spl.length - 1];
					diskList.add(leafName);
				}
				vm.setDiskList(diskList);
			}
		} catch (Exception e)
		{
			vm.setErrorList(StringManipulation.buildErrorString(ErrorMessage.CONFIGURATION_ISSUE.value()));
			e.printStackTrace();
			logger.exit("PopulateManagedObjects-populateVirtualMachineObj");
			return ErrorCode.FAILED_TO_POPULATE_OBJECT;
		}

		// Resignature builds Disk objects only and leaves the VM's datastores unset.
		if(RESIGNATURE_DS)
		{
			errSub = populateDiskObjsForVM(vm);
			logger.exit("PopulateManagedObjects-populateVirtualMachineObj");
			return errSub;	
		}
		
		List<Datastore> dsref = new ArrayList<Datastore>();
		vm.setDatastores(dsref);
		
		errSub = populateDatastoreObjs(vm);
		// dsMap holds every datastore this instance has populated, including those from earlier
		// calls.
		vm.setDatastoreMap(dsMap);

		logger.exit("PopulateManagedObjects-populateVirtualMachineObj");

		return errSub;
	}

}
