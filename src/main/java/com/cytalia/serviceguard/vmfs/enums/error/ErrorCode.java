package com.cytalia.serviceguard.vmfs.enums.error;

/**
 * ErrorCode class specifies error code for different operations.
 *
 */
public enum ErrorCode {
    /* Add new error code at bottom. */

    /**
     * Run successfully.
     */
    NO_ERROR(0),

    /**
     * Usage error.
     */
    USAGE_ERROR(1),

    /**
     * Parsing error of input file.
     */
    PARSING_ERROR(2),

    /**
     * Do not exist.
     */
    NOT_EXIST_ERROR(3),

    /**
     * Configuration issue.
     */
    CONFIGURATION_ISSUE(4),

    /**
     * Failed to populate object of MO.
     */
    FAILED_TO_POPULATE_OBJECT(5),

    /**
     * Wrong credential of an ESXi / vCenter server user name or password.
     */
    WRONG_CREDENTIAL(6),

    /**
     * Host is unreachable.
     */
    HOST_UNREACHABLE(7),

    /**
     * Unable to attach any of disks.
     */
    FAIL_TO_ATTACH_DISK_ERROR(8),

    /**
     * Unable to detach any of disks.
     */
    FAIL_TO_DETACH_DISK_ERROR(9),

    /**
     * Incorrect Java version.
     */
    INCORRECT_JAVA_VERSION(10),

    /**
     * Configuration file is corrupted.
     */
    FILE_CORRUPTED_ERROR(11),

    /**
     * Configuration file is incorrect.
     */
    INCORRECT_CONFIGURATION(12),

    /**
     * ESXi host is used for performing vMotion.
     */
    INVALID_HOST_TYPE_USED_IN_VMOTION(13),

    /**
     * Unable to perform vMotion.
     */
    FAIL_TO_DO_VMOTION(14),

    /**
     * Unable to prepare list of hosts for vMotion.
     */
    FAIL_TO_PREPARE_LIST_OF_HOST_FOR_VMOTION(15),

    /**
     * Unable to validate vMotion.
     */
    FAIL_TO_VALIDATE_VMOTION(16),

    /**
     * Unable to fetch host property.
     */
    FAIL_TO_FETCH_HOST_PROPERTY(17),

    /**
     * Unable to rescan.
     */
    FAIL_TO_DO_RESCAN(18),

    /**
     * Unable to resignature.
     */
    FAIL_TO_DO_RESIGNATURE(19),

    /**
     * Unable to create disk.
     */
    FAIL_TO_CREATE_DISK_ERROR(20),

    /**
     * Unable to destroy disk.
     */
    FAIL_TO_DESTROY_DISK_ERROR(21),

    /**
     * Undefined error.
     */
    UNDEFINED_ERROR(254);

    private final int value;

    ErrorCode(int v) {
        value = v;
    }

    public int value() {
        return value;
    }

    public static ErrorCode fromValue(int v) {
        for (ErrorCode c : ErrorCode.values()) {
            if (c.value == v) {
                return c;
            }
        }
        return UNDEFINED_ERROR;
    }
}
