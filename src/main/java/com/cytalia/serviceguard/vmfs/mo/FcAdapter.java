/*
 * Extends the storage adapter record with a WWPN and prints it in the same tagged-line format:
 * toString emits the parent's lines first, then one line per extra property, prefixed by the VM
 * tag and adapter tag so near-match queries can tie it to its adapter and VM.
 */
package com.cytalia.serviceguard.vmfs.mo;

import com.cytalia.serviceguard.vmfs.constant.PerformanceParameter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This class extends StorageAdapter class and represents a VMs connected Fibre Channel adapters
 */

public class FcAdapter extends StorageAdapter {
  /**
   * Defaults to empty, so an unset WWPN still prints as "wwpn=" rather than being skipped.
   */
  private String wwpn = "";
  private Map<String, String> linkedHashMap = Collections.emptyMap();

  public FcAdapter(String saDevice) {
    super(saDevice);
  }
  public String getWwpn() {
    return wwpn;
  }

  public void setWwpn(String wwpn) {
    this.wwpn = wwpn;
  }

  private Map<String, String> createPropertyMap() {
    linkedHashMap = new LinkedHashMap<String, String>(PerformanceParameter.INITIAL_CAPACITY_OF_OBJ_PROPERTY);
    linkedHashMap.put("wwpn", getWwpn());
    return linkedHashMap;
  }

  @Override
  public String toString() {
    Map<String, String> linkedHashMap = createPropertyMap();
    StringBuffer output = new StringBuffer();
    String saTag = super.getSaTag();
    output.append(super.toString());
    String vmTag = super.getVmTag();
    for (Map.Entry<String, String> entry : linkedHashMap.entrySet()) {
      // A null WWPN fails this check, so its line is left out entirely.
      if (entry.getValue() instanceof String) {
        output.append(vmTag);
        output.append(saTag);
        output.append(entry.getKey() + "=" + entry.getValue() + "\n");
      }
    }
    return output.toString();
  }
}
