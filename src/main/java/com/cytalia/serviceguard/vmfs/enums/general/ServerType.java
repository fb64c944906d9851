package com.cytalia.serviceguard.vmfs.enums.general;

/**
 * 
 * ServerType specifies the type of a server: vCenter server or ESXi host.
 * 
 *
 */
public enum ServerType {
   /**
    * vCenter server.
    */
   VCENTER("vCenter"),

   /**
    * ESXi host.
    */
   ESXI("esxi");

   private final String value;

   ServerType(String v) {
      value = v;
   }

   public String value() {
      return value;
   }

   public static ServerType fromValue(String v) {
      for (ServerType c : ServerType.values()) {
         if (c.value.equals(v)) {
            return c;
         }
      }
      throw new IllegalArgumentException(
              String.valueOf(v));
   }
}
