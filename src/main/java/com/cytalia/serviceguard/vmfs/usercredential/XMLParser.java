/*
 * Reads and writes the credentials store as JAXB-bound Credentials XML at the path
 * UserCredentialsUtility resolves from SGCONF. loadXML unmarshals the file and checks every entry
 * with validateXML; an unreadable or incomplete file is deleted and reported through
 * UserCredentials state instead of being thrown. storeXML creates the file owner-read-only when
 * missing and overwrites it with UTF-8, formatted XML.
 */
package com.cytalia.serviceguard.vmfs.usercredential;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.FileAttribute;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

/**
 * This class will load the xml and will save the internal data structures into
 * the XML file.
 *
 */
public class XMLParser {
    String hostName;
    String userName;
    String password;
    private static XMLParser xmlParser;

    /**
     * Creates one shared instance on the first call and returns it afterwards; other callers
     * construct their own with new, and the shown methods keep no state in the instance.
     */
    public static XMLParser getInstance() {
        if (xmlParser == null) {
            xmlParser = new XMLParser();
            return xmlParser;
        } else
            return xmlParser;
    }

    /**
     * Returns true on failure: true as soon as any user lacks one of the five fields, and false
     * for a null payload or a complete list. A null user list makes the loop throw, which
     * loadXML's catch counts as a parse error.
     */
    public boolean validateXML(Credentials xmlPayload) {

        boolean xmlParsingError = false;

        if (xmlPayload != null) {
            List<Users> userList = xmlPayload.getUserList();

            for (Users user : userList) {
                if (user.getHostName() != null
                        && user.getHostShortName() != null
                        && user.getIpAddress() != null
                        && user.getUserName() != null
                        && user.getPassword() != null) {
                } else {
                    xmlParsingError = true;
                    break;
                }
            }

        }

        return xmlParsingError;
    }

    public Credentials loadXML() {

        File iFile = new File(UserCredentialsUtility
                .getOSSpecficFileLocation(UserCredentialsUtility.fileName));                
        Credentials xmlPayload = null;

        // A missing file returns null without setting any error.
        if (iFile.exists()) {

            boolean xmlParsingError = false;

            try {
                JAXBContext jaxbContext = JAXBContext
                        .newInstance(Credentials.class);
                Unmarshaller jaxbUnmarshaller = jaxbContext
                        .createUnmarshaller();

                xmlPayload = (Credentials) jaxbUnmarshaller.unmarshal(iFile);

                xmlParsingError = validateXML(xmlPayload);

            } catch (Exception e) {
                e.printStackTrace();
                xmlParsingError = true;
            }

            // A corrupt store is deleted here, so the next store starts from an empty file.
            if (xmlParsingError) {
                xmlPayload = null;
                UserCredentials.global_error_no = UserCredentials.FILE_CORRUPT_ERROR;
                UserCredentialsUtility.deleteFile(iFile);
                if(UserCredentials.isSGMgr) {
                UserCredentials.errorList.add("msgtype:ERROR|message=" + "Serviceguard Credential Store(SCS) corrupted.");
                } else {
                    UserCredentials.errorList.add("ERROR: " + "Serviceguard Credential Store(SCS) corrupted.");
                }
            }

        }

        return xmlPayload;
    }

    public void storeXML(Credentials credentials)
            throws JAXBException, IOException {

        OutputStream os = null;

        String file = UserCredentialsUtility
                .getOSSpecficFileLocation(UserCredentialsUtility.fileName);
        File oFile = new File(file);

        try {
            // A failure to create the file is only printed; the write below still tries to open
            // the path.
            if (!UserCredentialsUtility.doesFileExists(file)) {
                FileAttribute<Set<PosixFilePermission>> attr = PosixFilePermissions
                        .asFileAttribute(PosixFilePermissions
                                .fromString("r--------"));
                Files.createFile(Paths.get(file), attr);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        }

        JAXBContext context = JAXBContext.newInstance(Credentials.class);
        Marshaller m = context.createMarshaller();
        m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

        try {
            // FileOutputStream truncates existing content, so the marshalled list replaces the
            // whole store; the finally block closes the stream even when marshal throws.
            os = new FileOutputStream(oFile);
            m.marshal(credentials, os);
        } catch (JAXBException | IOException e) {            
            throw e; 
        } finally {

            if (os != null)
                os.close();
        }
    }

}
