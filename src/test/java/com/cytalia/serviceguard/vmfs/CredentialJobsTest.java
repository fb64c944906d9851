/*
 * Runs connect and the credential-store operations through Cli against this machine's real store,
 * at the path getOSSpecficFileLocation gives. Because that store is shared machine state,
 * setStoreAside moves the existing files away once and emptyStore deletes the store before each
 * test. putStoreBack then restores the originals after the class. Tests fill the store through add
 * with -z or through the typed add and edit prompts, then check fetch, delete, change and connect
 * against it.
 */
package com.cytalia.serviceguard.vmfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cytalia.serviceguard.vmfs.usercredential.UserCredentialsUtility;
import com.cytalia.serviceguard.vmfs.utility.general.LogDetails;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 1, 2 and 12 to 17: help, connect and the credential store. The store of this machine is
 * set aside before and put back after, and so is /etc/cmcluster.conf where a test changes it.
 */
public class CredentialJobsTest {
    /**
     * The credential file and the salt file are always moved, cleared and restored together.
     */
    private static final String[] STORE = {UserCredentialsUtility.fileName, UserCredentialsUtility.saltFileName};
    private static Path saved;
    /** A second name of this machine, stored as its own entry beside localhost. */
    private static String other;
    private Cli cli;

    @BeforeClass
    public static void setStoreAside() throws Exception {
        saved = Files.createTempDirectory("store");
        other = InetAddress.getLocalHost().getHostName();
        for (String name : STORE) {
            Path file = store(name);
            // Only files that exist are moved aside, so nothing is restored for a machine that had
            // no store.
            if (Files.exists(file)) {
                Files.move(file, saved.resolve(name));
            }
        }
    }

    @AfterClass
    public static void putStoreBack() throws Exception {
        for (String name : STORE) {
            // The store left by the last test is deleted first, so a machine that had no store
            // ends with none.
            Files.deleteIfExists(store(name));
            if (Files.exists(saved.resolve(name))) {
                Files.move(saved.resolve(name), store(name), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static Path store(String name) {
        return Paths.get(UserCredentialsUtility.getOSSpecficFileLocation(name));
    }

    @Before
    public void emptyStore() throws Exception {
        for (String name : STORE) {
            Files.deleteIfExists(store(name));
        }
        cli = new Cli();
    }

    /** Stores the vCenter's login for localhost and root for the other name, passwords encrypted by pswdEncrypt. */
    private void addEncrypted() throws Exception {
        // pswdEncrypt prints the encrypted form of its argument, which the test expects to be 32
        // upper-case hex characters.
        String vc = cli.main("com.cytalia.serviceguard.vmfs.srm.pswdEncrypt", null, Cli.VC_PASSWORD).out.trim();
        String root = cli.main("com.cytalia.serviceguard.vmfs.srm.pswdEncrypt", null, "Esx-Pass1").out.trim();
        assertTrue(vc.matches("[0-9A-F]{32}"));
        String file = cli.file("HostName=localhost", "UserName=" + Cli.VC_USER, "Password=" + vc,
                "HostName=" + other, "UserName=root", "Password=" + root);
        // -z makes add take records that carry Password lines. CredentialRulesTest shows that,
        // without the sgmgr form, such a record is refused.
        assertEquals(0, cli.run("-o", "add", "-F", file, "-z").exit);
    }

    @Test
    public void helpPrintsUsageAndExitsOne() throws Exception {
        // No arguments, a bare help and -o help all exit 1. An extra empty argument after connect
        // also exits 1, but prints Incorrect usage in the msgtype form.
        assertEquals(1, cli.run().exit);
        assertEquals(1, cli.run("help").exit);
        assertEquals(1, cli.run("-o", "help").exit);
        assertTrue(cli.out.contains("vmwutil -o connect -H <ESXi/vCenter>"));
        assertEquals(1, cli.run("-o", "connect", "").exit);
        assertTrue(cli.out, cli.out.startsWith("msgtype:ERROR|message=Incorrect usage"));
    }

    @Test
    public void connectChecksLoginAndReachability() throws Exception {
        assertEquals(0, cli.vc("-o", "connect").exit);
        // The JSON shows zero sessions after connect, so the login does not stay open.
        assertTrue(cli.inventory(Cli.VCENTER).contains("\"sessions\": 0,"));
        assertEquals(0, cli.run("-o", "connect", "-H", Cli.ESXI, "-u", "root", "-p", "Esx-Pass1").exit);
        // A wrong password exits 6 and an unknown host exits 7. With -z the unreachable error is
        // printed in the msgtype:ERROR|message= form instead of starting with ERROR:.
        assertEquals(6, cli.run("-o", "connect", "-H", "localhost", "-u", Cli.VC_USER, "-p", "wrong").exit);
        assertTrue(cli.out.startsWith("ERROR: Unable to login to localhost"));
        assertEquals(7, cli.run("-o", "connect", "-H", "nohost.lab", "-u", "a", "-p", "b").exit);
        assertTrue(cli.out.startsWith("ERROR: nohost.lab is currently unreachable."));
        assertEquals(7, cli.run("-o", "connect", "-H", "nohost.lab", "-u", "a", "-p", "b", "-z").exit);
        assertTrue(cli.out.startsWith("msgtype:ERROR|message=nohost.lab is currently unreachable."));
    }

    @Test
    public void malformedLogSettingsLeaveLoggingOff() throws Exception {
        // The original bytes of the config file are written back in finally, even when an
        // assertion fails.
        Path conf = Paths.get(LogDetails.confFileName);
        byte[] kept = Files.readAllBytes(conf);
        try {
            // Each pass restores the file and appends one malformed line: a level followed by an
            // inline comment, or a file key with no value. Connect must still exit 0 and print
            // nothing, so the bad line leaves logging off rather than breaking the run.
            for (String line : new String[] {"COMMAND_VMUTIL_LOG_LEVEL=2 # debug\n", "COMMAND_VMUTIL_LOG_FILE\n"}) {
                Files.write(conf, kept);
                Files.write(conf, line.getBytes(), StandardOpenOption.APPEND);
                assertEquals(0, cli.vc("-o", "connect").exit);
                assertEquals("", cli.out);
            }
        } finally {
            Files.write(conf, kept);
        }
    }

    @Test
    public void addedCredentialsLogIn() throws Exception {
        // Without -u and -p the login comes from the store, so an empty store gives exit 6. After
        // addEncrypted, localhost logs in, while the other name ends with 7, the unreachable exit.
        assertEquals(6, cli.run("-o", "connect", "-H", "localhost").exit);
        assertTrue(cli.out.startsWith("ERROR: Incorrect credential for localhost"));
        addEncrypted();
        assertEquals(0, cli.run("-o", "connect", "-H", "localhost").exit);
        assertEquals(7, cli.run("-o", "connect", "-H", other).exit);
    }

    @Test
    public void addAndEditAskForUserAndPassword() throws Exception {
        // The typed lines answer the prompts in order. The check is that the second -H name gets
        // its own password prompt, and that localhost then fails to log in with exit 6.
        cli.typing("y\nroot\nn\npw1\npw2\n", "-o", "add", "-H", "localhost", "-H", other);
        assertEquals(cli.out, 0, cli.exit);
        assertTrue(cli.out.contains("Enter the Password for " + other + ": "));
        assertEquals(6, cli.run("-o", "connect", "-H", "localhost").exit);
        // The file has no Password line, so edit prompts for one. Typing the real password makes
        // the localhost login succeed.
        cli.typing(Cli.VC_PASSWORD + "\n", "-o", "edit", "-F", cli.file("HostName=localhost", "UserName=" + Cli.VC_USER));
        assertEquals(cli.out, 0, cli.exit);
        assertEquals(0, cli.run("-o", "connect", "-H", "localhost").exit);
        // fetch -fline prints one line per entry: localhost first, with IP and short name, and the
        // root entry last.
        cli.run("-o", "fetch", "-fline");
        assertTrue(cli.out.startsWith("host_ip:127.0.0.1|host_name:localhost|host_shortname:localhost|user_name=" + Cli.VC_USER + "\n"));
        assertTrue(cli.out.endsWith("|user_name=root\n"));
    }

    @Test
    public void fetchShowsEntriesWithoutPasswords() throws Exception {
        // An empty store prints a message without -z and prints nothing with -z.
        assertEquals("Serviceguard Credential Store(SCS) is empty.\n", cli.run("-o", "fetch").out);
        assertEquals("", cli.run("-o", "fetch", "-z").out);
        addEncrypted();
        assertEquals(0, cli.run("-o", "fetch").exit);
        assertTrue(cli.out.startsWith("Host Name : localhost\nHost Short Name : localhost\nIP Address : 127.0.0.1\n"
                + "User Name : " + Cli.VC_USER + "\n"));
        assertTrue(cli.run("-o", "fetch", "-z").out.endsWith("|user_name=root\n"));
        // The -z output contains neither Password nor password.
        assertFalse(cli.out.contains("assword"));
    }

    @Test
    public void deleteRemovesEntriesAndWarnsForUnknownHosts() throws Exception {
        addEncrypted();
        // An unknown host among the -H names only raises a warning. The run still exits 0 and the
        // known entry is removed.
        assertEquals(0, cli.run("-o", "delete", "-H", other, "-H", "nosuch").exit);
        assertTrue(cli.out.startsWith("WARNING: Unable to delete entry nosuch."));
        assertFalse(cli.run("-o", "fetch", "-fline").out.contains("user_name=root"));
        // Deleting the last entry removes the store file itself.
        assertEquals(0, cli.run("-o", "delete", "-F", cli.file("HostName=localhost"), "-z").exit);
        assertFalse(Files.exists(store(UserCredentialsUtility.fileName)));
    }

    @Test
    public void changeSaltReencryptsStoredPasswords() throws Exception {
        addEncrypted();
        String before = new String(Files.readAllBytes(store(UserCredentialsUtility.fileName)));
        // change -S makes the new salt the whole content of the salt file and rewrites the store.
        // The stored text differs, yet localhost still logs in, so the passwords were re-encrypted
        // rather than lost.
        assertEquals(0, cli.run("-o", "change", "-S", "NewSalt42").exit);
        assertEquals("NewSalt42", new String(Files.readAllBytes(store(UserCredentialsUtility.saltFileName))));
        assertNotEquals(before, new String(Files.readAllBytes(store(UserCredentialsUtility.fileName))));
        assertEquals(0, cli.run("-o", "connect", "-H", "localhost").exit);
    }
}
