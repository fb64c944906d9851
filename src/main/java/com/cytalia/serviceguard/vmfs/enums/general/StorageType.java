package com.cytalia.serviceguard.vmfs.enums.general;

/**
 * 
 * StorageType specifies what a rescan probes on a host.
 * 
 *
 */
public enum StorageType {
   /**
    * VMFS volumes only.
    */
   VMFS("vmfs"),

   /**
    * Host bus adapters only.
    */
   HBA("hba"),

   /**
    * Host bus adapters, then VMFS volumes.
    */
   ALL("all");

   final String value;

   StorageType(String v) {
      value = v;
   }

   public static StorageType fromValue(String v) {
      for (StorageType c : StorageType.values()) {
         if (c.value.equals(v)) {
            return c;
         }
      }
      throw new IllegalArgumentException(
              String.valueOf(v));
   }
}
