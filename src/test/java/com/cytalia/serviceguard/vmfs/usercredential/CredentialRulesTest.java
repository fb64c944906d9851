/*
 * Calls UserCredentials and UserCredentialsUtility directly in this JVM to pin down argument
 * parsing, credential-file reading and the merge into a stored list. UserCredentials keeps
 * isSGMgr, global_error_no and errorList in static fields. resetState clears them before each test
 * and before each read that is expected to fail again, or one case's error would carry into the
 * next. isSGMgr changes which records a file may contain.
 */
package com.cytalia.serviceguard.vmfs.usercredential;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules the credential jobs rest on: operation parsing, credential-file records, merging. */
public class CredentialRulesTest {
    private final UserCredentials credentials = new UserCredentials();

    @Before
    public void resetState() {
        // The static fields outlive a single test in this JVM, so they must be cleared here.
        UserCredentials.isSGMgr = false;
        UserCredentials.global_error_no = 0;
        UserCredentials.errorList.clear();
    }

    private String operation(String... args) {
        return credentials.retrieveOperationType(args);
    }

    @Test
    public void operationsAreParsedFromTheArguments() {
        // Each -H needs a value; a bare word, a missing value, or no -H or -F gives
        // invalid_argument. edit parses like add: edit -H gives add and edit -F gives addfile. -z
        // turns the file forms into the sgmgr variants, and delete -z without -F is refused.
        assertEquals("add", operation("-o", "add", "-H", "h1", "-H", "h2"));
        assertEquals("add", operation("-o", "edit", "-H", "h1"));
        assertEquals("addfile", operation("-o", "edit", "-F", "f"));
        assertEquals("addfilesgmgr", operation("-o", "add", "-F", "f", "-z"));
        assertEquals("invalid_argument", operation("-o", "add", "-H", "h1", "h2"));
        assertEquals("invalid_argument", operation("-o", "add", "-F", "f", "-x"));
        assertEquals("invalid_argument", operation("-o", "add", "-H"));
        assertEquals("invalid_argument", operation("-o", "add"));
        assertEquals("fetch", operation("-o", "fetch"));
        assertEquals("fetch_fline", operation("-o", "fetch", "-fline"));
        assertEquals("invalid_argument", operation("-o", "fetch", "-x"));
        assertEquals("delete", operation("-o", "delete", "-H", "h1", "-H", "h2"));
        assertEquals("invalid_argument", operation("-o", "delete", "-H", "h1", "-H"));
        assertEquals("deletefile", operation("-o", "delete", "-F", "f"));
        assertEquals("invalid_argument", operation("-o", "delete", "-z"));
        assertEquals("delete_sgmgr", operation("-o", "delete", "-F", "f", "-z"));
        // Parsing change -S also stores the value in the static salt_value, which the next line
        // checks.
        assertEquals("change", operation("-o", "change", "-S", "salt"));
        assertEquals("salt", UserCredentials.salt_value);
        assertEquals("invalid_argument", operation("-o", "change"));
        assertEquals("invalid_argument", operation("-o", "change", "-S"));
        assertEquals("invalid_argument", operation("-o", "query"));
    }

    private List<Users> read(String... lines) throws Exception {
        Path file = Files.createTempFile("cred", ".txt");
        Files.write(file, Arrays.asList(lines));
        return credentials.getUsersFromFile(file.toString());
    }

    @Test
    public void credentialFileRecordsKeepTheirOrder() throws Exception {
        // The comment line is skipped, and the HostName=h3 record, which has no UserName, is
        // dropped. Two records come back in file order and no error is set.
        List<Users> users = read("HostName=h1", "UserName=u1", "# comment", "HostName=h2", "UserName=u2", "HostName=h3");
        assertEquals(2, users.size());
        assertEquals("u2", users.get(1).getUserName());
        assertEquals(0, UserCredentials.global_error_no);

        // A UserName before any HostName invalidates the whole file: the list is empty, the error
        // is USAGE_ERROR and this message is the first errorList entry.
        assertTrue(read("UserName=u1", "HostName=h1").isEmpty());
        assertEquals(UserCredentials.USAGE_ERROR, UserCredentials.global_error_no);
        assertEquals("ERROR: Invalid User Format. Please provide valid data in the file.", UserCredentials.errorList.get(0));

        resetState();
        // A Password line is refused while isSGMgr is false.
        assertTrue(read("HostName=h1", "UserName=u1", "Password=AB").isEmpty());
        assertEquals(UserCredentials.USAGE_ERROR, UserCredentials.global_error_no);

        resetState();
        UserCredentials.isSGMgr = true;
        // With isSGMgr set, a leading Salt line sets salt_value and the password is kept as
        // written. Only the h1 record, which has a Password, is returned.
        users = read("Salt=s9", "HostName=h1", "UserName=u1", "Password=AB", "HostName=h2", "UserName=u2");
        assertEquals(1, users.size());
        assertEquals("AB", users.get(0).getPassword());
        assertEquals("s9", UserCredentials.salt_value);
    }

    private static Users user(String host, String shortName, String user) {
        Users entry = new Users();
        entry.setHostName(host);
        entry.setHostShortName(shortName);
        entry.setIpAddress("127.0.0.1");
        entry.setUserName(user);
        return entry;
    }

    @Test
    public void storedEntryOfTheSameHostIsUpdatedOthersAreAppended() {
        Credentials stored = new Credentials();
        stored.setUserList(new ArrayList<>(Arrays.asList(user("localhost", "localhost", "old"), user("localhost", "vm", "root"))));
        // The stored list is changed in place. LOCALHOST/localhost equals the first stored entry,
        // so index 0 now has the user new. The entry with short name vm is untouched, and the
        // entry with short name runsc matches nothing and is appended at index 2.
        new UserCredentialsUtility().compareAndGetFinalList(
                Arrays.asList(user("LOCALHOST", "localhost", "new"), user("localhost", "runsc", "ops")), stored);
        List<Users> list = stored.getUserList();
        assertEquals(3, list.size());
        assertEquals("new", list.get(0).getUserName());
        assertEquals("root", list.get(1).getUserName());
        assertEquals("runsc", list.get(2).getHostShortName());
    }
}
