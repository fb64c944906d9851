package com.cytalia.serviceguard.vmfs.enums.general;

/**
 * 
 * AdapterType specifies type of an adapter whose type is used to filter host.
 * 
 *
 */
public enum AdapterType {
   /**
    * Host having iSCSI adapter.
    */
   ISCSI("iscsi"),

   /**
    * Host having Fiber Channel adapter only.
    */
    FC("fc"),

   /**
    * Host having different adapter type.
    */
   OTHER("other"),

   /**
    * Host having all adapter type.
    */
   ALL("all");

   final String value;

   AdapterType(String v) {
      value = v;
   }

   public String value() {
      return value;
   }

   public static AdapterType fromValue(String v) {
      for (AdapterType c : AdapterType.values()) {
         if (c.value.equals(v)) {
            return c;
         }
      }
      throw new IllegalArgumentException(
              String.valueOf(v));
   }
}
