package com.cytalia.serviceguard.vmfs.ds;

import java.io.File;

/**
 * Utility used to retrieve the Data Store Key used for encryption and decryption.
 *
 */
public class DSK {
    public static final String RHEL_REL_FILEPATH = "/etc/redhat-release" ;
	public static final String SUSE11_REL_FILEPATH = "/etc/SuSE-release" ;
	public static final String SUSE12_REL_FILEPATH = "/etc/os-release" ;
	public static final String REDHAT_SG_PATH = "/usr/local/cmcluster/lib/";
	public static final String SuSE_SG_PATH = "/opt/cmcluster/lib/";

    public static final String SG_DSK_SHARED_LIBRARY_NAME = "libsg_jni_ds.so";

    static {
        System.load(getOSSpecficFileLocation()+SG_DSK_SHARED_LIBRARY_NAME);
    }
	public static String getOSSpecficFileLocation() {
		String osSpecficFileLocation = "";
		if (new File(RHEL_REL_FILEPATH).exists()) {
			osSpecficFileLocation = REDHAT_SG_PATH;
		} else if (new File(SUSE11_REL_FILEPATH).exists()) {
			osSpecficFileLocation = SuSE_SG_PATH;
		} else if (new File(SUSE12_REL_FILEPATH).exists()) {
			osSpecficFileLocation = SuSE_SG_PATH;
		}
		return osSpecficFileLocation;
	}

    /**
     * Retrieves data store key used for encryption and decryption
     * @return a String representation of the data store key
     */
    public String retrieveDSK() throws NullPointerException {
        synchronized(DSK.class) {
            return retrieve_c_dsk();
        }
    }

    //retrieves data store key, nonstatic and used for encryption and decryption
    private native String retrieve_c_dsk();
}
