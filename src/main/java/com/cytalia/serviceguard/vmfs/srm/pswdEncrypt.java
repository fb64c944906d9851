/*
 * Passes the bytes of the first command-line argument to DataStoreUtility.eString and prints the
 * result. If eString throws, "Failed" goes to stderr and "null" is printed.
 */
package com.cytalia.serviceguard.vmfs.srm;

import com.cytalia.serviceguard.vmfs.ds.DataStoreUtility;

/*class to change a password into encrypted format */
class pswdEncrypt {
    
    public static void main(String[] args) {
        String password = args[0];
        DataStoreUtility dsutility = new DataStoreUtility();
        String ePassword = null;
        try {
            ePassword = dsutility.eString(password.getBytes());
        } catch (Exception e) {
            System.err.println("Failed");
        }
        System.out.println(ePassword);
    }
}
