/*
 * Keeps Serviceguard credential entries in an XML store and a separate salt file, both placed in
 * the directory named by the SGCONF= line of /etc/cmcluster.conf. Callers turn raw input into
 * Users with constructValidUserObject, which resolves each host and can prompt for a password;
 * compareAndStoreUserCredentials then merges those users into the loaded list and writes it back
 * through XMLParser. fetchUserCredentials and deleteHost look entries up by full hostname, short
 * name or IP, ignoring case. Most failures are not thrown but recorded in the shared static state
 * of UserCredentials (errorList, warningList, global_error_no), and a nonzero global_error_no
 * makes later steps return before writing. saltStore passes every stored password through dString,
 * writes the new salt, passes them through eString and saves the result.
 */
package com.cytalia.serviceguard.vmfs.usercredential;

import com.cytalia.serviceguard.vmfs.ds.DataStoreUtility;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

/**
 * This class implements various operation on the credentials files but the core
 * methods of modifying or deleting user entries will be exposed by this class.
 *
 */
public class UserCredentialsUtility {

    /**
     * Name of the credentials store, resolved against the SGCONF directory by
     * getOSSpecficFileLocation.
     */
    public static final String fileName = ".credentials.xml";
    public static final String saltFileName = ".sdata";
    /**
     * Read again on every location lookup; no resolved path is cached between calls.
     */
    public static final String confFileName = "/etc/cmcluster.conf";
    public static final String CONFNAME_KEY = "SGCONF=";
    /**
     * Overwritten with the resolved path each time a lookup finds the SGCONF line, and left as it
     * was when the line is missing.
     */
    public static String fileLocation;

    /**
     * Returns the SGCONF directory joined with file_name, or an empty string when no line matches;
     * for example the line SGCONF=/etc/cmcluster with .credentials.xml gives
     * /etc/cmcluster/.credentials.xml. Read errors are not thrown but recorded as UNDEFINED_ERROR
     * with an Unknown error message in the isSGMgr-dependent format.
     */
    public static String getOSSpecficFileLocation(String file_name) {

        BufferedReader br = null;
        FileReader fr = null;
        String location = "";

        try {
            File confFile = new File(confFileName);
            fr = new FileReader(confFile);
            br = new BufferedReader(fr);

            String sCurrentLine;
            while ((sCurrentLine = br.readLine()) != null) {
                // contains rather than startsWith, so the first line holding SGCONF= anywhere in
                // it is used and any later ones are ignored.
                if (sCurrentLine.contains(CONFNAME_KEY)) {
                    // Only the text between the first and second '=' is kept, so SGCONF=/a=b
                    // yields /a.
                    String parts[] = sCurrentLine.split("=");
                    fileLocation = parts[1] + "/" + file_name;
                    location = fileLocation;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            if(UserCredentials.isSGMgr) {
                UserCredentials.errorList.add("msgtype:ERROR|message=" + "Unknown error.");
            }
            else {
                UserCredentials.errorList.add("ERROR: " + "Unknown error.");
            }

            UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
        } finally {
            try {
                if (br != null)
                    br.close();
                if (fr != null)
                    fr.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                if(UserCredentials.isSGMgr) {
                UserCredentials.errorList.add("msgtype:ERROR|message=" + "Unknown error.");
                } else {
                    UserCredentials.errorList.add("ERROR: " + "Unknown error.");                
                }
                UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
            }
        }

        return location;
    }

    public static boolean doesFileExists(String xmlfile_location) {
        File file = new File(xmlfile_location);
        return file.exists();
    }

    public static void deleteFile(File filename) {
        filename.delete();
    }

    public static void printMessage(String heading, String message) {
        System.out.println(heading + "" + message);
    }

    public static String getHostDeleteWarningMessage(String hostname) {
        return "Unable to delete entry " + hostname + ". No entry found "
                + "for hostname " + hostname
                + " in Serviceguard Credential Store(SCS).";
    }

    public static String getHostErrorMessage(String hostname) {
        return "Unable to resolve hostname/IP address (" + hostname + "). "
                + "Check if hostname/IP address has valid DNS entry.";
    }

    public static void printMessage(String message) {
        System.out.println(message);
    }

    /**
     * Merges the new users into the user list loaded from the file: matching
     * entries are updated, the others are appended.
     */
    boolean compareAndGetFinalList(List<Users> newUsers,
            Credentials current_credentials_from_file) {

        boolean host_list_matched = false;

        List<Users> current_host_list_from_file = current_credentials_from_file
                .getUserList();

        // Matching uses Users.equals; a matched file entry is overwritten field by field in place,
        // so its position in the list is kept.
        for (Users user : newUsers) {
            if (current_host_list_from_file != null) {
                for (Users iterate_user : current_host_list_from_file) {
                    if (user.equals(iterate_user)) {
                        iterate_user.setHostName(user.getHostName());
                        iterate_user.setHostShortName(user.getHostShortName());
                        iterate_user.setIpAddress(user.getIpAddress());
                        iterate_user.setUserName(user.getUserName());
                        iterate_user.setPassword(user.getPassword());
                        host_list_matched = true;
                        break;

                    }
                }
            }

            // Appends to the list owned by current_credentials_from_file, so the caller's storeXML
            // sees the merged result and later users in newUsers can match this appended one.
            if (!host_list_matched)
                current_host_list_from_file.add(user);

            // Reset for each new user, so a match for one user cannot suppress the append of the
            // next.
            host_list_matched = false;
        }

        // Always true; the only result is the mutated list.
        return true;
    }

    public void compareAndStoreUserCredentials(List<Users> newUsers) {

        try {

            Credentials current_credentials_from_file = null;

            XMLParser parser = new XMLParser();
            if (doesFileExists(UserCredentialsUtility
                    .getOSSpecficFileLocation(fileName))) {
                current_credentials_from_file = parser.loadXML();
                // loadXML reports a corrupt store by deleting the file, returning null and setting
                // global_error_no, so stop here instead of merging into null; a nonzero value left
                // by an earlier step stops it too.
                if (UserCredentials.global_error_no != 0)
                    return;

                compareAndGetFinalList(newUsers, current_credentials_from_file);
                parser.storeXML(current_credentials_from_file);

            } else {
                // With no store yet, the newUsers list itself becomes the stored list.
                current_credentials_from_file = new Credentials();
                current_credentials_from_file.setUserList(newUsers);
                parser.storeXML(current_credentials_from_file);
            }
        } catch (IOException | JAXBException e1) {
            e1.printStackTrace();
            if(UserCredentials.isSGMgr) {
                UserCredentials.errorList.add("msgtype:ERROR|message=" + "Unknown error.");
            }
            else {
                UserCredentials.errorList.add("ERROR: " + "Unknown error.");
            }
            UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
        }
    }

    /**
     * Returns a new VMFSUser copied from the first entry whose IP, short name or full hostname
     * equals in_params ignoring case, with the password passed through dString. Returns null when
     * the store is missing or corrupt, nothing matches, or dString throws.
     */
    public static VMFSUser fetchUserCredentials(String in_params) {

        VMFSUser entity = new VMFSUser();

        XMLParser xmlParserObj = XMLParser.getInstance();
        boolean success = false;
        try {
            Credentials volumeCredentialsObject = xmlParserObj.loadXML();

            if (volumeCredentialsObject != null) {

                List<Users> dsUsers = volumeCredentialsObject.getUserList();

                for (Users dsusers : dsUsers) {

                    if (dsusers.getIpAddress().equalsIgnoreCase(in_params)
                            || dsusers.getHostShortName().equalsIgnoreCase(
                                    in_params)
                            || dsusers.getHostName().equalsIgnoreCase(in_params)) {
                        entity.setHostName(dsusers.getHostName());
                        entity.setIpAddress(dsusers.getIpAddress());
                        entity.setHostShortName(dsusers.getHostShortName());
                        entity.setUserName(dsusers.getUserName());
                        DataStoreUtility dsu = new DataStoreUtility();
                        try {
                            entity.setPassword(dsu.dString(dsusers
                                    .getPassword()));
                        } catch (Exception e) {

                            // A dString failure returns null at once with no message, unlike the
                            // outer catch, which prints the corrupted-store line.
                            return null;
                        }
                        success = true;
                        break;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            System.out
                    .println("ERROR: Serviceguard Credential Store(SCS) corrupted.");
        }

        // success stays false when loadXML returned null, so a missing store and a missing entry
        // look the same to the caller.
        if (!success)
            return null;

        return entity;
    }

    /**
     * Resolves each user through UserCredentials.hostCheck and, when encrypt is set, prompts on
     * the console for a password and stores it through eString; the map's hostname, hostshortname
     * and ipaddress values then replace the user's fields. The input Users objects are mutated and
     * collected into a new list. The first host that fails to resolve (PARSING_ERROR) or password
     * that fails (UNDEFINED_ERROR) abandons the whole batch with null, so no partial list is
     * returned.
     */
    public List<Users> constructValidUserObject(List<Users> inputUsers,
            boolean encrypt) {

        Console console = System.console();

        List<Users> userList = new ArrayList<Users>();

        DataStoreUtility dsu = new DataStoreUtility();

        String ruleMatch = "";

        for (Users user : inputUsers) {
            Map<String, String> mapValue = UserCredentials.hostCheck(user.getHostName());

            if (mapValue == null) {

                if(UserCredentials.isSGMgr) {
                    UserCredentials.errorList.add("msgtype:ERROR|message=" + getHostErrorMessage(user
                            .getHostName()));
                }
                else {
                    UserCredentials.errorList.add("ERROR: " + getHostErrorMessage(user
                            .getHostName()));
                }

                UserCredentials.global_error_no = UserCredentials.PARSING_ERROR;

                return null;

            }

            if (encrypt) {

                try {

                    // The prompt shows the host name as typed, because the resolved names are
                    // copied in only after this block.
                    String user_password = UserCredentials.getUserPassword(
                            console,
                            "Enter the Password for " + user.getHostName()
                                    + ": ");                

                    // getBytes uses the platform default charset.
                    user.setPassword(dsu.eString(user_password.getBytes()));
                } catch (Exception e) {

                    if(UserCredentials.isSGMgr) {
                        UserCredentials.errorList.add("msgtype:ERROR|message=" + "Unknown error.");
                    }
                    else {
                        UserCredentials.errorList.add("ERROR: " + "Unknown error.");
                    }

                    UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;

                    return null;

                }

            }

            user.setHostName(mapValue.get("hostname"));
            user.setHostShortName(mapValue.get("hostshortname"));
            user.setIpAddress(mapValue.get("ipaddress"));

            userList.add(user);

        }
        return userList;
    }

    /**
     * For each name, removes the first stored entry whose hostname, short name or IP equals it
     * ignoring case, then saves the store or deletes the file. Names with no match produce
     * warnings, not errors. Returns false only when loadXML gives null; every other path,
     * including caught IO and JAXB failures, returns true, so callers must check global_error_no.
     */
    boolean deleteHost(List<String> inputList) {

        boolean emptyList = false;
        boolean listPresent = false;
        boolean hostFound = false;
        try {

            Credentials credentialsToDelete = null;

            XMLParser parser = new XMLParser();
            if (doesFileExists(UserCredentialsUtility
                    .getOSSpecficFileLocation(fileName))) {
                // load credntials from xml file
                credentialsToDelete = parser.loadXML();
                // null here means a corrupt store, which loadXML has already deleted and reported.
                if (credentialsToDelete == null)
                    return false;
                List<Users> usersInFile = credentialsToDelete.getUserList();

                if (usersInFile == null) {
                } else {
                    listPresent = true;

                    for (String str : inputList) {
                        hostFound = false;

                        for (Users user : usersInFile) {

                            if (str.equalsIgnoreCase(user.getHostName())
                                    || str.equalsIgnoreCase(user
                                            .getHostShortName())
                                    || str.equalsIgnoreCase(user
                                            .getIpAddress())) {
                                // The last remaining entry is not taken out of the list; emptyList
                                // instead marks the whole file for deletion below, and once set it
                                // stays set for the remaining names.
                                if (usersInFile.size() == 1) {
                                    emptyList = true;

                                } else {
                                    // The removal inside the for-each is followed at once by
                                    // break, so the iterator never advances over the changed list.
                                    usersInFile.remove(user);

                                }
                                hostFound = true;
                                break;
                            }
                        }
                        // hostFound is reset per name, so each missing name warns only for itself.
                        if (!hostFound) {
                            if(UserCredentials.isSGMgr) {
                                UserCredentials.warningList.add("msgtype:WARNING|message=" + getHostDeleteWarningMessage(str));
                            }
                            else {
                                UserCredentials.warningList.add("WARNING: " + getHostDeleteWarningMessage(str));
                            }
                        }
                    }

                    // Deleting instead of storing means no file with zero entries is written; the
                    // path is looked up again from the configuration file.
                    if (emptyList)
                        deleteFile(new File(
                                UserCredentialsUtility
                                        .getOSSpecficFileLocation(fileName)));
                    else
                        parser.storeXML(credentialsToDelete);

                }
            }

            // listPresent stays false when the store file is absent or has no user list, so every
            // requested name is reported as not found.
            if (!listPresent) {
                for (String str : inputList) {

                    if(UserCredentials.isSGMgr) {
                        UserCredentials.warningList.add("msgtype:WARNING|message=" + getHostDeleteWarningMessage(str));
                    }
                    else {
                        UserCredentials.warningList.add("WARNING: " + getHostDeleteWarningMessage(str));
                    }

                }
            }

        } catch (IOException | JAXBException e1) {
            // Unlike the other handlers, this one does not print the exception.
            if(UserCredentials.isSGMgr) {
                UserCredentials.errorList.add("msgtype:ERROR|message=" + "Unknown error.");
            }
            else {
                UserCredentials.errorList.add("ERROR: " + "Unknown error.");
            }
            UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
        }

        return true;
    }

    /**
     * Replaces each password in place with its dString form; a failure sets UNDEFINED_ERROR, but
     * the loop goes on and leaves that password unchanged. A null list does nothing.
     */
    void getdStringUserCredentials(List<Users> current_user_list) {
        if (current_user_list != null) {
            String password = "";

            DataStoreUtility dataStoreObject = new DataStoreUtility();

            for (Users user : current_user_list) {
                password = user.getPassword();

                try {
                    user.setPassword(dataStoreObject.dString(password));
                } catch (Exception e) {
                    e.printStackTrace();
                    UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
                }
            }
        }
    }

    /**
     * Works like getdStringUserCredentials but applies eString to the default-charset bytes of
     * each password; failures are recorded the same way but not printed.
     */
    void seteStringUserCredentials(List<Users> current_user_list) {
        if (current_user_list != null) {
            String password = "";

            DataStoreUtility dataStoreObject = new DataStoreUtility();

            for (Users user : current_user_list) {
                password = user.getPassword();

                try {
                    user.setPassword(dataStoreObject.eString(password
                            .getBytes()));
                } catch (Exception e) {
                    UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
                    
                }
            }
        }
    }

    /* update salt data into salt file */
    public void updateSalt(String data) throws IOException {

        FileWriter fur = null;

        // Each call rereads the configuration file to find the salt file path.
        String file = getOSSpecficFileLocation(saltFileName);

        try {

            // A missing salt file is created with owner read-only permission (r--------), so other
            // users get no access; an existing file keeps its permissions.
            if (!doesFileExists(file)) {
                FileAttribute<Set<PosixFilePermission>> attr = PosixFilePermissions
                        .asFileAttribute(PosixFilePermissions
                                .fromString("r--------"));
                Files.createFile(Paths.get(file), attr);
            }
        } catch (IOException e) {
            throw e;
        }

        try {
            // append=false truncates the file, so after a successful write it holds only data; any
            // IOException reaches the caller.
            fur = new FileWriter(file, false);
            fur.write(data);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (fur != null)
                    fur.close();
            } catch (IOException e) {
                throw e;
            }
        }
    }

    /*
     * this method will decrypt all password, updates salt data into salt file
     * and reencrypt passwords
     */
    public void saltDecAndEncpt(List<Users> current_user_list, String salt) {

        // Every password goes through dString before the salt file changes, and through eString
        // only after updateSalt succeeds.
        getdStringUserCredentials(current_user_list);

        // A dString failure returns before the salt file is touched; saltStore then skips saving,
        // so the in-memory list may be left partly transformed.
        if (UserCredentials.global_error_no != 0)
            return;

        try {
            updateSalt(salt);
        } catch (IOException e) {
            e.printStackTrace();
            if(UserCredentials.isSGMgr) {
                UserCredentials.errorList.add("msgtype:ERROR|message=" + "Unknown error.");
            }
            else {
                UserCredentials.errorList.add("ERROR: " + "Unknown error.");
            }
            UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
            // A failed salt write leaves the passwords in their dString form in memory only;
            // saltStore skips storeXML because global_error_no is set.
            return;
        }

        seteStringUserCredentials(current_user_list);
    }

    public void saltStore(String salt) {

        try {

            Credentials current_credentials_from_file = null;

            XMLParser parser = new XMLParser();

            // When the store file is absent there is nothing to process and the salt file is not
            // written.
            if (doesFileExists(UserCredentialsUtility
                    .getOSSpecficFileLocation(fileName))) {
                current_credentials_from_file = parser.loadXML();
                if (UserCredentials.global_error_no != 0)
                    return;

                saltDecAndEncpt(current_credentials_from_file.getUserList(),
                        salt);
                // Store only when global_error_no is still zero after all steps, so after a
                // failure the file on disk keeps its previous contents.
                if (UserCredentials.global_error_no == 0)
                    parser.storeXML(current_credentials_from_file);
            } else {
                return;
            }
        } catch (IOException | JAXBException e1) {
            e1.printStackTrace();
            // This handler always uses the ERROR: prefix regardless of isSGMgr, and after
            // recording the error it rethrows as an unchecked RuntimeException.
            UserCredentials.errorList.add("ERROR: " + "Unknown error.");
            UserCredentials.global_error_no = UserCredentials.UNDEFINED_ERROR;
            throw new RuntimeException("salt updation failed", e1);
        }
    }

}
