package com.cytalia.serviceguard.vmfs.usercredential;

/**
 * The credential of one host as fetchUserCredentials returns it, with the password decrypted.
 */
public class VMFSUser extends Users {
}
