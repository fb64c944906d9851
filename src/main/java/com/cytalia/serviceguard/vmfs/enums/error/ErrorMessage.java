package com.cytalia.serviceguard.vmfs.enums.error;

/**
 * ErrorMessage class specifies error message for different causes.
 * 
 *
 */
public enum ErrorMessage {
   /**
    * Correct input.
    */
   NO_ISSUE(""),

   /**
    * Does not exist.
    * */
   NOT_EXIST("NOT_EXIST"),

   /**
    * does not exist.
    * */
   DOES_NOT_EXIST(" does not exist "),

   /**
    * Incorrect usage.
    */
   INCORRECT_USAGE("Incorrect usage "),

   /**
    * Invalid operation.
    */
   INVALID_OPERATION("Invalid operation "),

   /**
    * Invalid flag.
    */
   INVALID_FLAG("Invalid flag "),

   /**
    * Missing operation.
    */
   MISSING_OPERATION("Missing operation"),

   /**
    * Missing input file and UUID of vm.
    */
   MISSING_FILE_AND_UUID_OPTION("Missing both input file and UUID of Virtual Machine"),

   /**
    * Missing password.
    */
   MISSING_PASSWORD_OPTION("Missing password"),

   /**
    * Missing host option.
    */
   MISSING_HOST_OPTION("host is required"),

   /**
    * Missing option value.
    */
   MISSING_OPTION_VALUE("Missing option value"),

   /**
    * Options -f and -n are mutually exclusive.
    */
   MUTUALLY_EXCLUSIVE_BW_F_AND_N("Option -f and -n are mutually exclusive"),

   /**
    * Options -L and -T are mutually exclusive.
    */
   MUTUALLY_EXCLUSIVE_BW_L_AND_T("Option -L and -T are mutually exclusive"),

   /**
    * Unable to login to destination.
    */
   LOGIN_ERROR("Unable to login to "),

   /**
    * Unable to logout.
    */
   LOGOUT_ERROR("Unable to logout"),

   /**
    * Host is unreachable.
    */
   HOST_UNREACHABLE(" is currently unreachable."),

   /**
    * Fail to fetch credential of destination.
    */
   FAIL_TO_FETCH_CREDENTIAL("Incorrect credential for "),

   /**
    * Configuration issue.
    */
   CONFIGURATION_ISSUE("CONFIGURATION_ISSUE "),

   /**
    * Reconfiguration failed with unknown reason.
    */
   RECONFIG_FAILURE_UNKNOWN_REASON("Reconfiguration failed with unknown reason"),

   /**
    * No valid UUID of a VM.
    */
   NO_UUID("Unable to get at least one UUID of Virtual Machine"),

   /**
    * Parsing error in input file
    */
   PARSING_ERR_MSG("Parsing error of Input file "),

   /**
    * Error message string for validating error message.
    */
   ERROR_MSG_STRING_PATTERN("msgtype:ERROR|message="),

   /**
    * Warning message string for validating warning message.
    */
   WARNING_MSG_STRING_PATTERN("msgtype:WARNING|message="),

   /**
    * Host is not in Datacenter.
    */
   HOST_IS_NOT_IN_DC(" is not in Datacenter."),

   /**
    * Invalid error message.
    */
   INVALID_ERR_MSG("Invalid error message "),

   /**
    * Incorrectly used ESXi instead of vCenter hostname or IP to perform vmotion.
    */
   ESXI_IP_USED_FOR_VMOTION("Incorrectly used ESXi instead of vCenter hostname or IP to perform vmotion"),

   /**
    * Unable to prepare list of hosts to perform vmotion.
    */
   UNABLE_TO_PREPARE_HOST_LIST("Unable to prepare list of hosts to perform vmotion"),

   /**
    * Unable to fetch vmotion_enabled property for ESXi host.
    */
   UNABLE_TO_FETCH_HOST_PROPERTY("Unable to find vmotion_enabled property for ESXi host "),

   /**
    * Unable to rescan.
    */
   UNABLE_TO_RESCAN("Unable to rescan"),

   /**
    * Already attached on vm.
    */
   ALREADY_ATTACHED_ON_VM("Already attached on vm "),

   /**
    * No correct wwid of disks to create RDM.
    */
   NO_CORRECT_WWID_TO_CREATE_RDM("No correct wwid of disks to create RDM "),

   /**
    * Unable to do resignature datastore.
    */
   UNABLE_TO_RESIGNATURE("Unable to resignature datastores"),

   /**
    * Unable to destroy vmdk from data-store.
    */
   UNABLE_TO_DESTROY_VMDKS("Unable to destroy vmdk from a datastore");

   private final String value;

   ErrorMessage(String v) {
      value = v;
   }

   @Override
   public String toString() {
      return ("msgtype:ERROR|message=" + value);
   }

   public String value() {
      return value;
   }

   public static ErrorMessage fromValue(String v) {
      for (ErrorMessage c : ErrorMessage.values()) {
         if (c.value.equals(v)) {
            return c;
         }
      }
      return INVALID_ERR_MSG;
   }
}
