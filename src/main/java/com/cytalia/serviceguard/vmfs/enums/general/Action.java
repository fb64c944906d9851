package com.cytalia.serviceguard.vmfs.enums.general;

/**
 * 
 * Action specifies what was attempted on a disk or file and how it ended. The value is the same
 * text that getActionOnObject prints, e.g. "action=INCORRECTLY_ATTACHED".
 * 
 *
 */
public enum Action {
   /**
    * Nothing attempted yet.
    */
   NOT_ATTEMPTED("NOT_ATTEMPTED"),

   /**
    * The action succeeded.
    */
   SUCCEED("SUCCEED"),

   /**
    * The action failed.
    */
   FAILED("FAILED"),

   /**
    * Already attached at the requested slot.
    */
   CORRECTLY_ATTACHED("CORRECTLY_ATTACHED"),

   /**
    * Attached, but not at the requested slot or without a controller.
    */
   INCORRECTLY_ATTACHED("INCORRECTLY_ATTACHED");

   final String value;

   Action(String v) {
      value = v;
   }

   public String value() {
      return value;
   }
}
