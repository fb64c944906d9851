/*
 * Checks what attach, create and destroy refuse and what they report when only part of a request
 * succeeds. The cases are taken slots, missing files, unknown LUNs, disks already attached under
 * -g or -x, a reconfiguration that fails, and files still in use. Each case reads the exit code
 * and the per-file report lines. Some also search the inventory JSON to confirm that no disk was
 * added.
 */
package com.cytalia.serviceguard.vmfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The checks the changing jobs make before and after they reconfigure a virtual machine. */
public class ChangeRulesTest {
    private static final String VM1 = "VirtualMachine:" + Cli.VM1.toUpperCase() + "|";
    private Cli cli;

    @Before
    public void newInventory() throws Exception {
        cli = new Cli();
    }

    /**
     * Each record is "path datastore slot" split on single spaces, so a path must not contain a
     * space. Each record becomes VMDK, DS and SLOT lines after the UUID line.
     */
    private String disks(String uuid, String... records) throws Exception {
        StringBuilder file = new StringBuilder("UUID:" + uuid);
        for (String record : records) {
            String[] part = record.split(" ");
            file.append("\nVMDK:").append(part[0]).append("\nDS:").append(part[1]).append("\nSLOT:").append(part[2]);
        }
        return cli.file(file.toString());
    }

    @Test
    public void attachRefusesTakenSlotsAndMissingFiles() throws Exception {
        // vm1.vmdk already holds slot 0:0, so this attach exits 4 and reports availability=no for
        // that slot.
        assertEquals(4, cli.vc("-o", "attach", "-F", disks(Cli.VM1, "vm1/data1.vmdk ds1 0:0")).exit);
        assertTrue(cli.out.contains(VM1 + "Slot:0:0|availability=no\n"));
        // A file that does not exist exits 3 and reports error=NOT_EXIST.
        assertEquals(3, cli.vc("-o", "attach", "-F", disks(Cli.VM1, "vm1/none.vmdk ds1 0:1")).exit);
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|File:vm1/none.vmdk|error=NOT_EXIST\n"));
        // The JSON has no entry with unit 1, so neither refused attach changed the VM.
        assertFalse(cli.inventory(Cli.VCENTER).contains("\"unit\": 1,"));
    }

    @Test
    public void gracefulAttachSkipsDisksAlreadyAttached() throws Exception {
        String file = disks(Cli.VM1, "vm1/vm1.vmdk ds1 0:0", "vm1/data2.vmdk ds1 0:2");
        // Without -g, the file already at its slot makes the whole run exit 4. With -g the same
        // file passes: the attached disk is skipped and data2 is attached, which the query then
        // shows.
        assertEquals(4, cli.vc("-o", "attach", "-F", file).exit);
        assertEquals(cli.out, 0, cli.vc("-o", "attach", "-F", file, "-g").exit);
        assertTrue(cli.vc("-o", "query", "-F", file).out.contains(VM1 + "Datastore:ds1|File:vm1/data2.vmdk|attached=yes\n"));
        // -g still refuses a disk that is attached at a slot other than the one requested,
        // reporting INCORRECTLY_ATTACHED with exit 4.
        assertEquals(4, cli.vc("-o", "attach", "-F", disks(Cli.VM1, "vm1/vm1.vmdk ds1 0:3"), "-g").exit);
        assertTrue(cli.out.contains("|File:vm1/vm1.vmdk|action=INCORRECTLY_ATTACHED\n"));
    }

    @Test
    public void xdcAttachRefusesDisksAlreadyAttached() throws Exception {
        String file = disks(Cli.VM3, "shared/quorum.vmdk ds2 0:1");
        // With -x the first attach succeeds. Repeating it exits 4 because the file now reads
        // attached=yes, so -x does not skip attached disks the way -g does.
        assertEquals(cli.out, 0, cli.vc("-o", "attach", "-F", file, "-x").exit);
        assertEquals(4, cli.vc("-o", "attach", "-F", file, "-x").exit);
        assertTrue(cli.out.contains("|File:shared/quorum.vmdk|attached=yes\n"));
    }

    @Test
    public void failedReconfigurationMarksTheFirstDiskNotAttached() throws Exception {
        // The run exits 8. The first disk is marked FAILED with the reason, the later disk stays
        // NOT_ATTEMPTED, and the JSON shows no unit 1, so nothing was attached.
        assertEquals(8, cli.vc("-o", "attach", "-F", disks(Cli.VM1, "vm1/data1.vmdk ds1 0:1", "vm2/data1.vmdk ds1 0:2")).exit);
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|File:vm1/data1.vmdk|action=FAILED\n"));
        assertTrue(cli.out.contains("|File:vm1/data1.vmdk|error=Reconfiguration failed with unknown reason\n"));
        assertTrue(cli.out.contains("|File:vm2/data1.vmdk|action=NOT_ATTEMPTED\n"));
        assertFalse(cli.inventory(Cli.VCENTER).contains("\"unit\": 1,"));
    }

    @Test
    public void createRefusesUnknownLuns() throws Exception {
        String file = cli.file("UUID:" + Cli.VM1, "WWID:600a0b8000111111000000ff", "DS:ds2", "SLOT:0:5");
        assertEquals(4, cli.vc("-o", "create", "-F", file).exit);
        // The message has an empty name between spaces, and the check matches it exactly,
        // including the trailing space. The WWID one character shorter on the next run gets the
        // same exit and message.
        assertTrue(cli.out.contains(VM1 + "Disk:600a0b8000111111000000ff|error= does not exist \n"));
        file = cli.file("UUID:" + Cli.VM1, "WWID:600a0b80001111110000000", "DS:ds2", "SLOT:0:5");
        assertEquals(4, cli.vc("-o", "create", "-F", file).exit);
        assertTrue(cli.out.contains(VM1 + "Disk:600a0b80001111110000000|error= does not exist \n"));
    }

    @Test
    public void destroyKeepsFilesInUseAndReportsEachFile() throws Exception {
        // Destroy reports each file separately. The file in use by vm1 is FAILED with its reason,
        // the other is SUCCEED, and the whole run exits 21. The JSON still lists the file that was
        // kept.
        assertEquals(21, cli.vc("-o", "destroy", "-F", disks(Cli.VM1, "vm1/vm1.vmdk ds1 0:0", "vm1/data1.vmdk ds1 0:1")).exit);
        assertTrue(cli.out.contains("|File:vm1/vm1.vmdk|error=File [ds1] vm1/vm1.vmdk is in use by vm1\n"));
        assertTrue(cli.out.contains("|File:vm1/vm1.vmdk|action=FAILED\n"));
        assertTrue(cli.out.contains("|File:vm1/data1.vmdk|action=SUCCEED\n"));
        assertTrue(cli.inventory(Cli.VCENTER).contains("\"vm1/vm1.vmdk\""));
    }
}
