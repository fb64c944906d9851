/*
 * Reads a line-based input file whose lines look like KEYWORD: value (VMDK:, DS:, SLOT:, UUID:,
 * WWID:, a type or adapter keyword) and turns it into maps, sets and lists for one kind of
 * operation. Each of the four file readers tests every line against one regex per keyword and
 * hands the line to the first branch that matches. Each reader builds its results in locals and
 * passes them to the fields through the setters only when the whole file parses; the getters then
 * return them. The flag and type setters are called during parsing, so those values can change
 * even on a run that returns false. On any failure a reader prints a msgtype:ERROR line to
 * standard error and returns false.
 */
package com.cytalia.serviceguard.vmfs.utility.general;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;
import com.cytalia.serviceguard.vmfs.enums.error.ErrorMessage;
import com.cytalia.serviceguard.vmfs.enums.general.AdapterType;
import com.cytalia.serviceguard.vmfs.enums.general.StorageType;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class Parser {
	private String inputFile = null;
	/**
	 * Each collection field starts as an immutable empty instance, so getters called before a
	 * successful read return empty collections that reject additions.
	 */
	private Set<String> slotSet = Collections.emptySet();
	private Set<Integer> ctlrSet = Collections.emptySet();
	private List<String> vmList =  Collections.emptyList();
	private List<String> wwidList =  Collections.emptyList();
	/**
	 * Maps a datastore name to the set of "[ds] path.vmdk" strings filed under it; in DS-only
	 * queries each value is an empty set.
	 */
	private Map<String, HashSet<String>> ds_vmdkSet_Map = Collections.emptyMap();
	/**
	 * Maps a datastore name to the WWIDs listed under it; only fileReaderinCreateOps fills it.
	 */
	private Map<String, HashSet<String>> ds_wwidSet_Map = Collections.emptyMap();
	/**
	 * Maps the key "[ds] path.vmdk" to its "controller:unit" slot, e.g. "[ds1] vm/a.vmdk" to "1:3"
	 * from a SLOT:1:3 line.
	 */
	private Map<String, String> vmdkSlotMap = Collections.emptyMap();
	
	/**
	 * These flags are public, so they can also be read or written without the accessors below.
	 */
	public boolean query_only_ds = false;
	public boolean fetchStorageAdapterInfo = false;
	public boolean doResignatureDs = false;
	private AdapterType adapterType =  AdapterType.ALL;
	private StorageType storageType =  StorageType.ALL;
	/**
	 * Maps a WWID to its "controller:unit" slot; fileReaderinCreateOps writes it through
	 * setWwidSlotMap.
	 */
	private Map<String, String> vmdkWwidMap = Collections.emptyMap();
	
	/**
	 * fileReaderinAttachDetachOps replaces this with the value of a TYPE: line; it stays "UNKNOWN"
	 * if no such line is read.
	 */
	private String vmdkType = "UNKNOWN"; 

	

	public Parser(String filePath)
	{
		this.inputFile = filePath;
	}
	/**
	 * The getters return the stored object itself rather than a copy, so changes a caller makes
	 * show up in this parser.
	 */
	public Map<String, HashSet<String>> getVmdkDsMap() {
		return ds_vmdkSet_Map;
	}

	public void setVmdkDsMap(Map<String, HashSet<String>> ds_uuid_Set_Map) {
		this.ds_vmdkSet_Map = ds_uuid_Set_Map; 
	}
	// ds - wwid
	private void setWwidDsMap(Map<String, HashSet<String>> ds_wwid_Set_Map) {
		this.ds_wwidSet_Map = ds_wwid_Set_Map; 
	}
	public Map<String, HashSet<String>> getWwidDsMap() {
		return ds_wwidSet_Map;
	}

	public void setVmdkSlotMap(Map<String, String> vdmkSlotMap) {
			this.vmdkSlotMap = vdmkSlotMap; 
	}

	public Map<String, String> getVmdkSlotMap() {
			return vmdkSlotMap;
	}

	
	public void setSlotSet(Set<String> slotSet) {
		this.slotSet = slotSet;
	}

	public Set<String> getSlotSet() {
		return slotSet;
	}
	
	
	private void setControllerSet(Set<Integer> ctlrSet) {
	this.ctlrSet = ctlrSet;
}

public Set<Integer> getControllerSet() {
	return ctlrSet;
	}

	
	public void setVirtualMachineList(List<String> vmList) {
			this.vmList = vmList;
	}
	
	
	public void setQueyonlyDSflag(boolean query_flag) {
		this.query_only_ds = query_flag;
	}
	
	public boolean getQueyonlyDSflag() {
		return this.query_only_ds;
	}
	
	public void setStorageAdapterflag(boolean adapterFlag) {
		this.fetchStorageAdapterInfo = adapterFlag;
	}
	public boolean getStorageAdapterflag() {
		return this.fetchStorageAdapterInfo;
	}
	
	public void setResignatureFlag(boolean doResignature) {
		this.doResignatureDs = doResignature;
	}
	public boolean getResignatureDsFlag() {
		return this.doResignatureDs;
	}

	public List<String> getVirtualMachineList() {
		return vmList;
	}

	public void setWwidList(List<String> wwidList) {
		this.wwidList = wwidList;
	}

	public List<String> getWwidList() {
		return wwidList;
	}
	
	public void setAdapterType(AdapterType adapterType) {
		 this.adapterType = adapterType;
	}

	public AdapterType getAdapterType() {
			return adapterType;
	}
	
	private void setStorageType(StorageType storageType) {
		this.storageType = storageType;
	}
	
	public StorageType getStorageType() {
		return storageType;
	}
	public void setWwidSlotMap(Map<String, String> wwidUppermap) {
		this.vmdkWwidMap = wwidUppermap;
	}
	
	public Map<String, String> getWwidSlotMap() {
		return vmdkWwidMap;
	}
	
	public void setVmdkType(String vmdkType) {
		this.vmdkType = vmdkType;
	}
	
	public String getVmdkType() {
		return this.vmdkType;
	}
	
	/**
	 * Parses a query file in one of three modes, chosen by the first VMDK:, DS: or
	 * ADAPTER:/ADAPTER_TYPE: line. VMDK mode expects VMDK, DS, SLOT groups. DS mode lists
	 * datastores and may carry adapter lines. Adapter mode takes adapter lines, ignores VMDK and
	 * SLOT lines and rejects DS. It catches every Exception, so index errors also end as a
	 * read-failure message and false. It publishes the datastore map, VM list, slot set and slot
	 * map, but not the controller set.
	 */
	public  boolean fileReaderinQueryOps() {
		  Charset charset = Charset.forName("US-ASCII");		  
		  Path filePath = Paths.get(this.inputFile);
		  File inputFilePointer = filePath.toFile();
		  int errornum =0;
		  String vmdk = null;
		  String ds = null;
		  String adapInfo = null;
		  // True while a VMDK line is still waiting for its SLOT line.
		  Boolean isvmdk = false;
		  Boolean first_token = true;
		  // the first recognised token decides whether the file is a VMDK, DS-only or adapter query
		  Boolean isVmdkQuery = false;
		  Boolean isAdapterInfo= false;

		  Map<String, HashSet<String>> vmdkDsMap = new HashMap<String, HashSet<String>>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  Map<String, String> vmdkSlotTempMap = new HashMap<String,String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  Set<String> slotsTemp = new HashSet<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  List<String> vmList = new ArrayList<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);


		  if (inputFilePointer.exists()) {

			  try (BufferedReader reader = Files.newBufferedReader(filePath, charset))
			  {
				  String inputLine;
				  
				  // The loop stops right after the first line that sets errornum, so later lines
				  // are never read.
				  while (errornum != 1 && (inputLine = reader.readLine()) != null)
				  { 
						// find() is not anchored, so the keyword can sit anywhere in the line;
						// VMDK is tested first, so a line holding both VMDK: and DS: goes to this
						// branch.
						if (Pattern.compile("\\s*VMDK:")
								   .matcher(inputLine)
								   .find()) {
							
							if (first_token) {
								isVmdkQuery=true;
								first_token=false;
							}
							
							if (isVmdkQuery) {
								// In VMDK mode the line must end in .vmdk; a second VMDK before
								// the previous one got its SLOT line is an error.
								if (Pattern.compile("\\s*VMDK:(.*?)[.]vmdk$",Pattern.MULTILINE)
									.matcher(inputLine)
									.find()) { 
									if (isvmdk == false)
										isvmdk = true;
									else
										errornum=1;
									
									// Takes the text between the first and second colon and trims
									// it, so "VMDK: vm/a.vmdk" gives "vm/a.vmdk" and anything
									// after a second colon is dropped; ds is reset so the SLOT
									// needs a DS line after this VMDK.
									vmdk = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
									ds = null;
								} else

									errornum=1;
							} else{
								// In adapter mode VMDK lines are ignored; in DS mode they are an
								// error.
								if (!isAdapterInfo)
									errornum=1;
								
							}

							continue;
						} 

						if (Pattern.compile("\\s*DS:",Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
							
							if (first_token) {
								isVmdkQuery=false;
								first_token=false;
							}
							
							if (!isAdapterInfo) {
								// The pattern accepts an empty value, but a bare "DS:" line has no
								// second field after split, so the index throws and the catch
								// below reports a read failure.
								if (Pattern.compile("\\s*DS:(.*+)",Pattern.MULTILINE)
										.matcher(inputLine)
										.find()) { 
										 
										ds = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
										
									/* Special case: only the datastore names are queried */
										if (ds.equals("QUERY_ONLYDS")) {
											// The flag is set and reading stops at once, and the
											// result is still published with whatever entries came
											// before this line.
											setQueyonlyDSflag(true);
											break;
										}
								 
								
										// In VMDK mode the pending VMDK is filed as "[ds] vmdk",
										// e.g. DS: ds1 after VMDK: vm/a.vmdk adds "[ds1]
										// vm/a.vmdk"; a DS line with no VMDK before it is an
										// error. vmdk is not cleared here, so a second DS line
										// before SLOT files the same VMDK under both datastores.
										// In DS mode the datastore just gets an empty set.
										if (isVmdkQuery) {

										 
										if (vmdkDsMap.containsKey(ds)) {	 
										 	 HashSet<String> vmdkVal = vmdkDsMap.get(ds);
											if (vmdk !=null)
										 	 vmdkVal.add("["+ds+"] "+vmdk);
											else
												errornum=1;
										}
										else {
											HashSet<String> vmdkVal = new HashSet<String>();
											if (vmdk !=null) {
												vmdkVal.add("["+ds+"] "+vmdk);
												vmdkDsMap.put(ds, vmdkVal);
											} else
												errornum=1;
										} } 
										else 
											vmdkDsMap.put(ds, new HashSet<String>() );
								} else
									errornum=1;
							} else
								errornum=1;
							continue;
						} 
					// Anchored with ^ so that ADAPTER_TYPE: lines, tested later, are not taken for
					// TYPE lines; TYPE lines are skipped in this reader.
					if (Pattern.compile("^\\s*TYPE:\\w{1,}$",
							   Pattern.MULTILINE)
							   .matcher(inputLine)
							   .find()){
						continue;
							}		
				    // Only digits may follow each colon, up to the line end, so "SLOT: 1:3" or a
				    // trailing space fails this test and falls through to the error at the bottom.
				    if (Pattern.compile("\\s*SLOT:\\d{1,}:\\d{1,}$",
							   Pattern.MULTILINE)
							   .matcher(inputLine)
							   .find()) {
						
						// "SLOT:1:3" splits into ["SLOT","1","3"] and gives "1:3". In adapter mode
						// SLOT lines are ignored; in DS mode they are an error.
						String[] ctlrSlotArry = inputLine.split(":");
						String ctlrUnitSlot =ctlrSlotArry[1] + ":" + ctlrSlotArry[2].replaceAll("^\\s+|\\s+$", "");
						
						// The SLOT line closes the pending VMDK. Its key uses the DS value given
						// after that VMDK, so the order must be VMDK, DS, SLOT.
						if (isVmdkQuery) {
							if (isvmdk && ds != null) {
								isvmdk = false;
								String vmdkPath = "["+ds+"] "+vmdk;
								// The map keeps one slot per VMDK path, while the slot set keeps
								// each "controller:unit" once even if several VMDKs share it.
								vmdkSlotTempMap.put(vmdkPath, ctlrUnitSlot);
								slotsTemp.add(ctlrUnitSlot);
								vmdk=null;
							} else 
								errornum=1;
						} else if (!isAdapterInfo)
							errornum=1;
						continue;
					} 
				if (Pattern.compile("\\s*UUID:",Pattern.MULTILINE)
						   .matcher(inputLine)
						   .find()){
						// UUID values are lowercased and kept in file order, duplicates included;
						// they are accepted in every mode.
						String vmStrId = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
						vmList.add(vmStrId.toLowerCase());
						continue;
						}
				// Matches ADAPTER: or ADAPTER_TYPE: and selects adapter mode if it is the first
				// recognised line; the flag and type are set at once in DS or adapter mode, the
				// last adapter line wins, and in VMDK mode the line is an error.
				if (Pattern.compile("\\s*ADAPTER(_TYPE)?:",
						   Pattern.MULTILINE)
						   .matcher(inputLine)
						   .find()){
						if (first_token) {
							isAdapterInfo=true;
							first_token=false;
						}
						if (!isVmdkQuery) {
							setStorageAdapterflag(true);
							adapInfo = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
							setAdapterType(AdapterType.fromValue(adapInfo.toLowerCase()));
						} else
							errornum=1;
						continue;
					} 
				// \A and \z span the whole line, so only empty or all-whitespace lines are
				// skipped; any other unmatched line ends parsing as an error.
				if (Pattern.compile("\\A\\s*\\z",
						   Pattern.MULTILINE)
						   .matcher(inputLine)
						   .find()){
						continue;
						}	
				errornum=1;
				break;
				  }
				  
				  // A VMDK still waiting for its SLOT at end of file is not checked, so it shows
				  // up in the datastore map but not in the slot map.
				  if (errornum==1) {
		   				System.err.println("msgtype:ERROR|message=File content is not proper");
		   				return false;
		   			} 
				  
		   		} catch (Exception x) {
				  System.err.println("msgtype:ERROR|message=Fails to read input file "+inputFilePointer.getAbsolutePath());

		   		   return false;
		 		}
		 		 // Results are published only after a clean parse; on any false return these
		 		 // fields keep their previous values.
		 		 setVmdkDsMap(vmdkDsMap);
		 		 setVirtualMachineList(vmList);
		 		 setSlotSet(slotsTemp);
		 		 setVmdkSlotMap(vmdkSlotTempMap);
		 		 return true;
		  } else {
		   System.err.println("msgtype:ERROR|message=Input file "+inputFilePointer.getAbsolutePath()+ErrorMessage.DOES_NOT_EXIST.value());
		   return false;
		  }
		 }
	
	
	/**
	 * Parses an attach or detach request made of VMDK, DS, SLOT groups with optional TYPE and UUID
	 * lines, with no modes and no QUERY_ONLYDS case. Unlike the query reader it needs a non-blank
	 * DS value, stores the TYPE value, collects controller numbers and rejects a file with UUIDs
	 * but no disks. It catches only IOException, so runtime errors such as a failed index or
	 * number parse reach the caller.
	 */
	public  boolean fileReaderinAttachDetachOps() {
			  Charset charset = Charset.forName("US-ASCII");
			
			  Path filePath = Paths.get(this.inputFile);
			  File inputFilePointer = filePath.toFile();
			  int errornum =0;
			  String vmdk = null;
			  String ds = null;
			  Boolean isvmdk = false;
			
			  Map<String, HashSet<String>> vmdkDsMap = new HashMap<String, HashSet<String>>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
			  Map<String, String> vmdkSlotTempMap = new HashMap<String,String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
			  Set<String> slotsTemp = new HashSet<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
			  Set<Integer> CtrlTemp = new HashSet<Integer>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
			  ArrayList<String> vmList = new ArrayList<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);

			  if (inputFilePointer.exists()) {

				  try (BufferedReader reader = Files.newBufferedReader(filePath, charset))
				  {
					  String inputLine;
					  
					  while (errornum != 1 && (inputLine = reader.readLine()) != null)
					  { 
							if (Pattern.compile("\\s*VMDK:") 
									   .matcher(inputLine)
									   .find()) {
								// Same rules as the query reader: the value must end in .vmdk, and
								// a second VMDK before a SLOT is an error.
								if (Pattern.compile("\\s*VMDK:(.*?)[.]vmdk$",Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()) { 
									if (isvmdk == false)
										isvmdk = true;
									else
										errornum=1;
									
									vmdk = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
									ds = null;
								} else

									errornum=1;
								continue;
							} 

							if (Pattern.compile("\\s*DS:",Pattern.MULTILINE)
									   .matcher(inputLine)
									   .find()){
								
								// Needs at least one non-space character after DS:, so "DS:   " is
								// rejected; every DS line also needs a pending VMDK.
								if (Pattern.compile("\\s*DS:.*\\S",Pattern.MULTILINE)
										.matcher(inputLine)
										.find()) { 
										 
										ds = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
									 
										if (vmdkDsMap.containsKey(ds)) {	 
										 	 HashSet<String> vmdkVal = vmdkDsMap.get(ds);
											if (vmdk !=null)
										 	 vmdkVal.add("["+ds+"] "+vmdk);
											else
												errornum=1;
										}
										else {
											HashSet<String> vmdkVal = new HashSet<String>();
											if (vmdk !=null) {
												vmdkVal.add("["+ds+"] "+vmdk);
												vmdkDsMap.put(ds, vmdkVal);
											} else
												errornum=1;
										}
								} else
									errornum=1;
								continue;
							} 
						// Not anchored, so any line that ends in TYPE: plus word characters
						// matches; the value is stored at once through setVmdkType, and the last
						// TYPE line wins.
						if (Pattern.compile("\\s*TYPE:\\w{1,}$",
								   Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
									String vmdkType = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
								 
									setVmdkType(vmdkType);
									continue;
								}		
						if (Pattern.compile("\\s*SLOT:\\d{1,}:\\d{1,}$",
								   Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
							
							// SLOT:2:0 maps "[ds] vmdk" to "2:0", adds "2:0" to the slot set and 2
							// to the controller set; a controller number beyond int range makes
							// parseInt throw.
							String[] ctlrSlotArry = inputLine.split(":");
							String ctlrUnitSlot =ctlrSlotArry[1] + ":" + ctlrSlotArry[2].replaceAll("^\\s+|\\s+$", "");
							 
							// The pending VMDK needs its DS line first.
							if (isvmdk && ds != null) {
								isvmdk = false;
								String vmdkPath = "["+ds+"] "+vmdk;
								vmdkSlotTempMap.put(vmdkPath, ctlrUnitSlot);
								slotsTemp.add(ctlrUnitSlot);
								CtrlTemp.add(Integer.parseInt(ctlrSlotArry[1]));
								vmdk=null;
							} else 
								errornum=1;
							continue;
						} 
					if (Pattern.compile("\\s*UUID:",Pattern.MULTILINE)
							   .matcher(inputLine)
							   .find()){
							String vmStrId = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
							vmList.add(vmStrId.toLowerCase());
							continue;
							}
					if (Pattern.compile("\\A\\s*\\z",
							   Pattern.MULTILINE)
							   .matcher(inputLine)
							   .find()){
							continue;
							}	
					errornum=1;
					break;
					  }
					  
					  if (errornum==1) {
			   				System.err.println("msgtype:ERROR|message=File content is not proper");
			   				return false;
			   			}
			 
			   		}
			   		 catch (IOException x) {
			 			System.err.println("msgtype:ERROR|message=Fails to read input file "+inputFilePointer.getAbsolutePath());
			 			 
			   		   return false;
			 		}
			   		// Rejects a file whose only content is UUID lines, while a file with neither
			   		// UUIDs nor disks still succeeds with empty results.
			   		if (!vmList.isEmpty() && vmdkDsMap.isEmpty()) {
			   			System.err.println("msgtype:ERROR|message=File content is not proper, containing only UUID");
			   			return false;
			   		}
			   		 
			 		 setVmdkDsMap(vmdkDsMap);
			 		 setVirtualMachineList(vmList);
			 		 setSlotSet(slotsTemp);
			 		 setControllerSet(CtrlTemp);
			 		 setVmdkSlotMap(vmdkSlotTempMap);
			 		 return true;
			  } else {
			   System.err.println("msgtype:ERROR|message=Input file "+inputFilePointer.getAbsolutePath()+" does not exist");
			   return false;
			  }
			 }
	
	/**
	 * Parses a create request in WWID, DS, SLOT groups, where the WWID takes the place of the VMDK
	 * path. The datastore map holds bare WWIDs rather than bracketed paths, and the slot map is
	 * keyed by WWID alone. TYPE lines are skipped, UUID lines are collected and a UUID-only file
	 * is not rejected. WWIDs keep their case here, unlike in the rescan reader.
	 */
	public  boolean fileReaderinCreateOps() {
		  Charset charset = Charset.forName("US-ASCII");
		
		  Path filePath = Paths.get(this.inputFile);
		  File inputFilePointer = filePath.toFile();
		  int errornum =0;
		  String wwid = null;
		  String ds = null;
		  Boolean iswwid = false;

		  Map<String, HashSet<String>> wwidDsMap = new HashMap<String, HashSet<String>>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  Map<String, String> wwidSlotTempMap = new HashMap<String,String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  Set<String> slotsTemp = new HashSet<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  Set<Integer> CtrlTemp = new HashSet<Integer>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  ArrayList<String> vmList = new ArrayList<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);

		  if (inputFilePointer.exists()) {

			  try (BufferedReader reader = Files.newBufferedReader(filePath, charset))
			  {
				  String inputLine;
				  
				  while (errornum != 1 && (inputLine = reader.readLine()) != null)
				  { 
				   
						if (Pattern.compile("\\s*WWID:")
								   .matcher(inputLine)
								   .find()) {
						 
								// The WWID value needs a non-space character; a second WWID before
								// its SLOT is an error, and ds is reset so the SLOT needs a DS
								// line after this WWID.
								if (Pattern.compile("\\s*WWID:.*\\S",Pattern.MULTILINE)
									.matcher(inputLine)
									.find()) { 
									if (iswwid == false)
										iswwid = true;
									else
										errornum=1;
									
									wwid = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
									ds = null;
									
								} else

									errornum=1;
			 
							continue;
						} 

						if (Pattern.compile("\\s*DS:",Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
							
							 
							if (Pattern.compile("\\s*DS:.*\\S",Pattern.MULTILINE)
									.matcher(inputLine)
									.find()) { 
									 
									ds = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
								 
									// Files the pending WWID under this datastore, e.g. WWID: abc
									// then DS: ds1 gives ds1 -> {abc}; a DS line with no pending
									// WWID is an error.
									if (wwidDsMap.containsKey(ds)) {	 
									 	 HashSet<String> wwidVal = wwidDsMap.get(ds);
										if (wwid !=null)
									 	 wwidVal.add(wwid);
										else
											errornum=1;
									}
									else {
										HashSet<String> wwidVal = new HashSet<String>();
										if (wwid !=null) {
											wwidVal.add(wwid);
											wwidDsMap.put(ds, wwidVal);
										} else
											errornum=1;
									}
							} else
								errornum=1;
							continue;
						} 
					if (Pattern.compile("\\s*TYPE:\\w{1,}$",
							   Pattern.MULTILINE)
							   .matcher(inputLine)
							   .find()){
							continue;
							}		
					if (Pattern.compile("\\s*SLOT:\\d{1,}:\\d{1,}$",
							   Pattern.MULTILINE)
							   .matcher(inputLine)
							   .find()){
						
						String[] ctlrSlotArry = inputLine.split(":");
						String ctlrUnitSlot =ctlrSlotArry[1] + ":" + ctlrSlotArry[2].replaceAll("^\\s+|\\s+$", "");
						 
						// The pending WWID needs its DS line first.
						if (iswwid && ds != null) {
							iswwid = false;
							 
							// WWID: abc, DS: ds1, SLOT:0:4 gives abc -> "0:4" in the slot map and
							// 0 in the controller set.
							wwidSlotTempMap.put(wwid, ctlrUnitSlot);
							slotsTemp.add(ctlrUnitSlot);
							CtrlTemp.add(Integer.parseInt(ctlrSlotArry[1]));
							wwid=null;
						} else 
							errornum=1;
						continue;
					} 
				if (Pattern.compile("\\s*UUID:",Pattern.MULTILINE)
						   .matcher(inputLine)
						   .find()){
						String vmStrId = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
						vmList.add(vmStrId.toLowerCase());
						continue;
						}
				if (Pattern.compile("\\A\\s*\\z",
						   Pattern.MULTILINE)
						   .matcher(inputLine)
						   .find()){
						continue;
						}	
				errornum=1;
				break;
				  }
				  
				  if (errornum==1) {
		   				System.err.println("msgtype:ERROR|message=File content is not proper");
		   				return false;
		   			} 
				  
		   		} catch (IOException x) {
				  System.err.println("msgtype:ERROR|message=Fails to read input file "+inputFilePointer.getAbsolutePath());

		   		   return false;
		 		}
		   		 
		 		 // Publishes into the WWID-side fields only; the VMDK datastore map and VMDK slot
		 		 // map are left unchanged.
		 		 setSlotSet(slotsTemp);
		 		 setControllerSet(CtrlTemp);
		 		 setWwidSlotMap(wwidSlotTempMap);
		 		 setWwidDsMap(wwidDsMap);
		 		setVirtualMachineList(vmList);
		 
		 		 return true;
		  } else {
		   System.err.println("msgtype:ERROR|message=Input file "+inputFilePointer.getAbsolutePath()+" does not exist");
		   return false;
		  }
		 }
	
	/**
	 * Reads either WWID lines, which turn resignature on, or STORAGE_TYPE lines, never both:
	 * whichever kind comes first makes the other an error. UUID lines may appear with either kind.
	 * WWIDs and UUIDs are lowercased, and with several STORAGE_TYPE lines the last one wins. An
	 * IllegalArgumentException from the loop is reported like an I/O failure.
	 */
	public  boolean fileReaderinRescanResignatureOps() {
		  Charset charset = Charset.forName("US-ASCII");		  
		  Path filePath = Paths.get(this.inputFile);
		  File inputFilePointer = filePath.toFile();
		  int errornum =0;
		  Boolean istype = false;
		 
		  ArrayList<String> wwidList = new ArrayList<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);
		  ArrayList<String> vmList = new ArrayList<String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJECT);

		  if (inputFilePointer.exists()) {

			  try (BufferedReader reader = Files.newBufferedReader(filePath, charset))
			  {
				  String inputLine;
				  
				  while (errornum != 1 && (inputLine = reader.readLine()) != null)
				  { 
					  
					   if (Pattern.compile("\\s*WWID:",
								   Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()) {

								if (istype ==false) {
									String wwId = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
									wwidList.add(wwId.toLowerCase());
									setResignatureFlag(true);
								 } else
									errornum=1;
	 
								continue;
							} 
				   if (Pattern.compile("\\s*STORAGE_TYPE:",
								   Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
								   if (wwidList.size() == 0) {
									   istype=true;
									   String storageType = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
									   setStorageType(StorageType.fromValue(storageType.toLowerCase()));
								   } else
									   errornum =1;
								   continue;
								}	
				   
				   if (Pattern.compile("\\s*UUID:",
								   Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
								   String vmId = inputLine.split(":")[1].replaceAll("^\\s+|\\s+$", "");
								   vmList.add(vmId.toLowerCase());
								   continue;
								}	   
				   			   
						if (Pattern.compile("\\A\\s*\\z",
								   Pattern.MULTILINE)
								   .matcher(inputLine)
								   .find()){
								continue;
								}	
						errornum=1;
						break;
					  }
					  
					  if (errornum==1) {
			   				System.err.println("msgtype:ERROR|message=File content is not proper");
			   				return false;
			   			} 
			 
			   		}
			   		 catch (IOException | IllegalArgumentException x) {
			 			System.err.println("msgtype:ERROR|message=Fails to read input file "+inputFilePointer.getAbsolutePath());

			   		   return false;
			 		}
			 		 // Only the WWID list and VM list are published here; the storage type and
			 		 // resignature flag were already set during the loop.
			 		 setWwidList(wwidList);
			 		 setVirtualMachineList(vmList);
			 		 return true;
	} else {
			  System.err.println("msgtype:ERROR|message=Input file "+inputFilePointer.getAbsolutePath()+" does not exist");
			   return false;
			  }
			 }
	
	/**
	 * Prints each entry as "key = value", with a set shown as [a, b], in the map's own iteration
	 * order.
	 */
	public void printMap(Map<String, HashSet<String>> map) {		
	    for (Map.Entry<String, HashSet<String>> entry : map.entrySet()) {

	      System.out.println(entry.getKey() + " = "
	                                  + entry.getValue());
	    }
	  }
	
	/**
	 * Same output for maps with single string values, such as the slot maps.
	 */
	public void printMap1(Map<String, String> map) {		
	    for (Map.Entry<String, String> entry : map.entrySet()) {

	      System.out.println(entry.getKey() + " = "
	                                  + entry.getValue());
	    }
	  }
	
	/**
	 * Prints each element on its own line in list order.
	 */
	public void printList(List<String> list) {		
		  ListIterator<String> vmLiter = list.listIterator();
	         
	        while (vmLiter.hasNext()) {
	        	System.out.println(vmLiter.next());
	        }
	  }
}
