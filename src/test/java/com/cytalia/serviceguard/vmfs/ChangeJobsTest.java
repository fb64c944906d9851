/*
 * Runs each changing vmwutil operation in a child process against a fresh copy of the inventory.
 * It checks the exit code, the printed report lines and, where needed, the inventory JSON. Within
 * a test an operation is often followed by a query built from the same input file, so the query
 * sees what the earlier run wrote. A new Cli for each test keeps one test's changes from reaching
 * another.
 */
package com.cytalia.serviceguard.vmfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 5 to 10 and the -T form of 11; the stand-in keeps each change, so a later query sees it. */
public class ChangeJobsTest {
    /**
     * Report lines start with this prefix. The expected text has the UUID in upper case, although
     * the input files give it in lower case.
     */
    private static final String VM1 = "VirtualMachine:" + Cli.VM1.toUpperCase() + "|";
    private Cli cli;
    /**
     * Input file for VM1 that names two disk records, one requesting slot 0:1 and one requesting
     * slot 1:0.
     */
    private String twoDisks;

    @Before
    public void newInventory() throws Exception {
        cli = new Cli();
        // After the UUID line, each disk is a VMDK, DS and SLOT line in that order.
        twoDisks = cli.file("UUID:" + Cli.VM1, "VMDK:vm1/data1.vmdk", "DS:ds1", "SLOT:0:1",
                "VMDK:shared/data3.vmdk", "DS:ds2", "SLOT:1:0");
    }

    private String query(String file) throws Exception {
        return cli.vc("-o", "query", "-F", file).out;
    }

    @Test
    public void attachPutsDisksAtTheirSlotsAndCreatesMissingControllers() throws Exception {
        // cli.out is passed as the assertion message, so a wrong exit code shows the tool's whole
        // output.
        assertEquals(cli.out, 0, cli.vc("-o", "attach", "-F", twoDisks, "-r").exit);
        String report = query(twoDisks);
        // After the attach, the first file is reported at its requested slot. The second file's
        // slot 1:0 now reads availability=no because it is taken. Controller 1 is reported with
        // NO_SHARING, which is the controller the test name says attach creates.
        assertTrue(report.contains(VM1 + "Datastore:ds1|File:vm1/data1.vmdk|action=CORRECTLY_ATTACHED\n"));
        assertTrue(report.contains(VM1 + "Datastore:ds2|File:shared/data3.vmdk|Slot:1:0|availability=no\n"));
        assertTrue(report.contains(VM1 + "Slot:1:0|controller_sharing_mode=NO_SHARING\n"));
    }

    @Test
    public void detachRemovesDisksAndKeepsFiles() throws Exception {
        // The exit of this attach is not checked; it only gives detach disks to remove.
        cli.vc("-o", "attach", "-F", twoDisks);
        assertEquals(cli.out, 0, cli.vc("-o", "detach", "-F", twoDisks, "-r").exit);
        String report = query(twoDisks);
        // Both files are still reported, with attached=no rather than error=NOT_EXIST, which shows
        // that detach left the files on their datastores.
        assertTrue(report.contains(VM1 + "Datastore:ds1|File:vm1/data1.vmdk|attached=no\n"));
        assertTrue(report.contains(VM1 + "Datastore:ds2|File:shared/data3.vmdk|attached=no\n"));
    }

    @Test
    public void destroyDeletesFilesAndCountsMissingOnesDestroyed() throws Exception {
        String file = cli.file("UUID:" + Cli.VM1, "VMDK:vm1/data1.vmdk", "DS:ds1", "SLOT:0:1",
                "VMDK:vm1/gone.vmdk", "DS:ds1", "SLOT:0:2", "VMDK:shared/data3.vmdk", "DS:ds2", "SLOT:0:3");
        // gone.vmdk does not exist in the inventory, yet the run exits 0, so a file that is
        // already missing counts as destroyed.
        assertEquals(cli.out, 0, cli.vc("-o", "destroy", "-F", file).exit);
        assertFalse(cli.inventory(Cli.VCENTER).contains("shared/data3.vmdk"));
        // The follow-up query of the two destroyed names exits 3. ReadJobsTest expects that same
        // exit whenever a file is reported as NOT_EXIST.
        assertEquals(3, cli.vc("-o", "query", "-F", twoDisks).exit);
        assertTrue(cli.out.contains("|File:vm1/data1.vmdk|error=NOT_EXIST\n"));
        assertTrue(cli.out.contains("|File:shared/data3.vmdk|error=NOT_EXIST\n"));
    }

    @Test
    public void createMapsLunsAtTheirSlots() throws Exception {
        String file = cli.file("UUID:" + Cli.VM1, "WWID:600a0b800011111100000003", "DS:ds2", "SLOT:0:4",
                "WWID:600a0b800011111100000002", "DS:ds1", "SLOT:2:0");
        assertEquals(cli.out, 0, cli.vc("-o", "create", "-F", file).exit);
        // Each mapping file gets the name vm1/vm1_1.vmdk on the datastore given by its own DS
        // line, so the two expected names differ only in the datastore.
        assertTrue(cli.out.contains(VM1 + "Disk:600a0b800011111100000003|file_name=[ds2] vm1/vm1_1.vmdk\n"));
        assertTrue(cli.out.contains(VM1 + "Disk:600a0b800011111100000002|file_name=[ds1] vm1/vm1_1.vmdk\n"));
        // Queries the mapping created on ds1 at slot 2:0. The results type=RDM and
        // CORRECTLY_ATTACHED show that the LUN was mapped and attached at the requested slot on
        // controller 2.
        String report = query(cli.file("UUID:" + Cli.VM1, "VMDK:vm1/vm1_1.vmdk", "DS:ds1", "SLOT:2:0"));
        assertTrue(report.contains(VM1 + "Datastore:ds1|File:vm1/vm1_1.vmdk|type=RDM\n"));
        assertTrue(report.contains(VM1 + "Datastore:ds1|File:vm1/vm1_1.vmdk|action=CORRECTLY_ATTACHED\n"));
    }

    @Test
    public void rescanProbesEachHostOnceAsTheTypeSays() throws Exception {
        // One file lists all three VMs and ends with a bare STORAGE_TYPE: key. Each run appends a
        // different value to it: vmfs, hba, all, and finally one that is none of the StorageType
        // values.
        String uuids = "UUID:" + Cli.VM1 + "\nUUID:" + Cli.VM2 + "\nUUID:" + Cli.VM3 + "\nSTORAGE_TYPE:";
        assertEquals(0, cli.vc("-o", "rescan", "-F", cli.file(uuids + "vmfs")).exit);
        assertEquals(0, cli.vc("-o", "rescan", "-F", cli.file(uuids + "hba")).exit);
        assertEquals(0, cli.vc("-o", "rescan", "-F", cli.file(uuids + "all")).exit);
        String inventory = cli.inventory(Cli.VCENTER).replaceAll("\\s", "");
        // Occurrences are counted as the split length minus one. The JSON must hold exactly two
        // host records where both counters reached 2: the vmfs and all runs raise vmfsRescans, and
        // the hba and all runs raise hbaRescans.
        assertEquals(2, inventory.split("\"hbaRescans\":2,\"vmfsRescans\":2").length - 1);
        // The value disk matches no StorageType value, and the run ends with exit 2.
        assertEquals(2, cli.vc("-o", "rescan", "-F", cli.file(uuids + "disk")).exit);
    }

    @Test
    public void resignatureMountsTheCopyAsNewDatastore() throws Exception {
        String file = cli.file("UUID:" + Cli.VM1, "WWID:600a0b800011111100000004");
        assertEquals(cli.out, 0, cli.vc("-o", "resignature", "-F", file).exit);
        // The expected datastore name keeps the original ds1 behind a snap- prefix. A query by
        // UUID then finds VM1's file on the new datastore, unattached.
        assertTrue(cli.out.contains(VM1 + "Disk:600a0b800011111100000004|ds_name=snap-dc87a8d9-ds1\n"));
        assertTrue(cli.vc("-o", "query", "-n", Cli.VM1).out.contains(VM1 + "Datastore:snap-dc87a8d9-ds1|File:vm1/data1.vmdk|attached=no\n"));
        // Resignaturing the same LUN a second time exits 19 and reports action=FAILED.
        assertEquals(19, cli.vc("-o", "resignature", "-F", file).exit);
        assertTrue(cli.out.contains("|action=FAILED\n"));
    }

    @Test
    public void vmotionMovesTheVirtualMachineToTheTarget() throws Exception {
        // -T names the target host, and after the move a query reports VM1 on that host. The next
        // two targets both fail with exit 14: one with the error Unknown Reasons, the other with a
        // message saying the host is not in the datacenter.
        assertEquals(0, cli.vc("-o", "vmotion", "-n", Cli.VM1, "-T", "esx02.lab.local").exit);
        assertTrue(cli.vc("-o", "query", "-n", Cli.VM1).out.contains(VM1 + "esx=esx02.lab.local\n"));
        assertEquals(14, cli.vc("-o", "vmotion", "-n", Cli.VM1, "-T", "esx03.lab.local").exit);
        assertTrue(cli.out.contains(VM1 + "error=Unknown Reasons\n"));
        assertEquals(14, cli.vc("-o", "vmotion", "-n", Cli.VM1, "-T", "esx04.lab.local").exit);
        assertTrue(cli.out.contains(VM1 + "error=esx04.lab.local is not in Datacenter.\n"));
    }
}
