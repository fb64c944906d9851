/*
 * Holds one host's stored login and decides when two store entries count as the same host. Because
 * each field passes through String.valueOf, a null field becomes the text "null", so two entries
 * that both lack, say, an IP address still compare equal instead of throwing. The case-insensitive
 * match means "LOCALHOST" and "localhost" name one host.
 */
package com.cytalia.serviceguard.vmfs.usercredential;

/**
 * One entry of the credential store, written as a passwordentry element. Two entries are equal
 * when they name the same host: the same full name, short name and IP address, ignoring case.
 */
public class Users {
    private String hostName;
    private String hostShortName;
    private String ipAddress;
    private String userName;
    private String password;

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getHostShortName() {
        return hostShortName;
    }

    public void setHostShortName(String hostShortName) {
        this.hostShortName = hostShortName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Users)) {
            return false;
        }
        Users other = (Users) obj;
        return String.valueOf(hostName).equalsIgnoreCase(String.valueOf(other.hostName))
                && String.valueOf(hostShortName).equalsIgnoreCase(String.valueOf(other.hostShortName))
                && String.valueOf(ipAddress).equalsIgnoreCase(String.valueOf(other.ipAddress));
    }

    @Override
    public int hashCode() {
        // Hashing only the lowercased host name keeps the equals and hashCode rule: entries that
        // are equal share that name. Entries that differ only in short name or IP land in the same
        // bucket and are then told apart by equals.
        return String.valueOf(hostName).toLowerCase().hashCode();
    }
}
