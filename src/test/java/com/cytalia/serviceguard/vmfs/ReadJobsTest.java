/*
 * Runs the read-only operations validate, query and vmotion -L against a fresh inventory copy for
 * each test, then checks exit codes and report lines. A query takes either -n UUIDs or an input
 * file. After the UUID line, that file holds VMDK/DS/SLOT records, DS lines, DS:QUERY_ONLYDS or
 * ADAPTER_TYPE, and these lines decide what is reported. Both the VCENTER host and the ESXI host
 * are queried, the ESXI host with its own root login.
 */
package com.cytalia.serviceguard.vmfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Jobs 3, 4 and the -L form of 11: validate, query and the vMotion host list. */
public class ReadJobsTest {
    private static final String VM1 = "VirtualMachine:" + Cli.VM1.toUpperCase() + "|";
    private Cli cli;

    @Before
    public void newInventory() throws Exception {
        cli = new Cli();
    }

    @Test
    public void validateTellsWhetherTheVirtualMachineExists() throws Exception {
        // An upper-case UUID still validates with exit 0, and an unknown UUID exits 3.
        assertEquals(0, cli.vc("-o", "validate", "-n", Cli.VM1.toUpperCase()).exit);
        assertEquals(3, cli.vc("-o", "validate", "-n", "4210a1b2-0000-4000-8000-0000000000ff").exit);
        // A VM that lives on the ESXI host validates there too.
        assertEquals(0, cli.run("-o", "validate", "-H", Cli.ESXI, "-u", "root", "-p", "Esx-Pass1", "-n", Cli.DB1).exit);
    }

    @Test
    public void queryByUuidReportsVirtualMachinesFilesAndSlots() throws Exception {
        // A query by UUID reports the host, the datastore url and wwn, each file, each slot and
        // the mapped disks. A slot whose state is not known reads availability=unknown.
        cli.vc("-o", "query", "-n", Cli.VM1, "-n", Cli.VM3, "-r");
        assertEquals(cli.out, 0, cli.exit);
        assertTrue(cli.out.contains(VM1 + "esx=esx01.lab.local\n"));
        assertTrue(cli.out.contains("VirtualMachine:" + Cli.VM3.toUpperCase() + "|esx=esx02.lab.local\n"));
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|url=ds:///vmfs/volumes/5f0c0001-0000/\n"));
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|wwn=naa.600a0b800011111100000001\n"));
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|File:vm1/vm1.vmdk|attached=yes\n"));
        assertTrue(cli.out.contains(VM1 + "Datastore:ds2|File:vm1/vm1_rdm.vmdk|type=RDM\n"));
        assertTrue(cli.out.contains(VM1 + "Slot:0:0|availability=no\n"));
        assertTrue(cli.out.contains(VM1 + "Slot:0:1|controller_sharing_mode=NO_SHARING\n"));
        assertTrue(cli.out.contains(VM1 + "Slot:1:0|availability=unknown\n"));
        assertTrue(cli.out.contains(VM1 + "Disk:naa.600a0b800011111100000003|name=naa.600a0b800011111100000003\n"));
        // The query also leaves one vmfs rescan recorded in the JSON.
        assertTrue(cli.inventory(Cli.VCENTER).contains("\"vmfsRescans\": 1"));
    }

    @Test
    public void queryOfDiskRecordsReportsEachFileAndMissingOnes() throws Exception {
        String file = cli.file("UUID:" + Cli.VM1, "VMDK:vm1/data1.vmdk", "DS:ds1", "SLOT:0:1",
                "VMDK:shared/data3.vmdk", "DS:ds2", "SLOT:0:2");
        assertEquals(0, cli.vc("-o", "query", "-F", file).exit);
        // Only files named in the input are reported. A free requested slot reads availability=yes
        // and an unattached file reads attached=no. vm1/data2.vmdk is not in the input and does
        // not appear.
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|File:vm1/data1.vmdk|Slot:0:1|availability=yes\n"));
        assertTrue(cli.out.contains(VM1 + "Datastore:ds2|File:shared/data3.vmdk|attached=no\n"));
        assertFalse(cli.out.contains("vm1/data2.vmdk"));
        // One missing file makes the query exit 3 and report error=NOT_EXIST for that file.
        assertEquals(3, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM1, "VMDK:vm1/none.vmdk", "DS:ds1", "SLOT:0:3")).exit);
        assertTrue(cli.out.contains(VM1 + "Datastore:ds1|File:vm1/none.vmdk|error=NOT_EXIST\n"));
    }

    @Test
    public void queryRefusesSlotsOnlyOnSharedControllers() throws Exception {
        String file = cli.file("UUID:" + Cli.VM2, "VMDK:shared/data3.vmdk", "DS:ds2", "SLOT:1:1");
        // Slot 1:1 sits on a controller with PHYSICAL_SHARING, so the query exits 4. The same file
        // at slot 0:1 exits 0.
        assertEquals(4, cli.vc("-o", "query", "-F", file).exit);
        assertTrue(cli.out.contains("|Slot:1:1|controller_sharing_mode=PHYSICAL_SHARING\n"));
        assertEquals(0, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM2, "VMDK:shared/data3.vmdk", "DS:ds2", "SLOT:0:1")).exit);
    }

    @Test
    public void queryOfEsxiHostFindsFilesInFolders() throws Exception {
        String file = cli.file("UUID:" + Cli.DB1, "VMDK:db1/data1.vmdk", "DS:san1", "SLOT:0:1");
        // On the ESXI host, the file inside the db1 folder is found and its full path is reported
        // with the datastore in brackets.
        assertEquals(0, cli.run("-o", "query", "-H", Cli.ESXI, "-u", "root", "-p", "Esx-Pass1", "-F", file).exit);
        assertTrue(cli.out.contains("|Datastore:san1|File:db1/data1.vmdk|full_path=[san1] db1/data1.vmdk\n"));
    }

    @Test
    public void queryOfDatastoreLinesReportsThemAndMissingOnes() throws Exception {
        // DS lines alone report each named datastore. One missing datastore makes the exit 3, and
        // ds1, which is not listed, is not reported.
        assertEquals(3, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM1, "DS:ds2", "DS:nods")).exit);
        assertTrue(cli.out.contains(VM1 + "Datastore:ds2|availability=yes\n"));
        assertTrue(cli.out.contains(VM1 + "Datastore:nods|error=NOT_EXIST\n"));
        assertFalse(cli.out.contains("Datastore:ds1"));
    }

    @Test
    public void queryOnlyDatastoresListsThemWithoutFiles() throws Exception {
        // DS:QUERY_ONLYDS lists the VM's datastores by name and prints no File or Slot lines.
        assertEquals(0, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM1, "DS:QUERY_ONLYDS")).exit);
        assertTrue(cli.out.contains(VM1 + "Datastore:ds2|name=ds2\n"));
        assertFalse(cli.out.contains("File:"));
        assertFalse(cli.out.contains("Slot:"));
    }

    @Test
    public void queryOfAdaptersFiltersByType() throws Exception {
        // ADAPTER_TYPE filters the adapters. fc gives only FC adapters with their wwpn, iscsi
        // gives only iSCSI adapters with their alias, and all lists every type, including OTHER.
        assertEquals(0, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM1, "ADAPTER_TYPE:fc")).exit);
        assertTrue(cli.out.contains(VM1 + "StorageAdapter:vmhba1|wwpn=2100001b32a1b2c3\n"));
        assertFalse(cli.out.contains("type=ISCSI"));
        assertEquals(0, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM1, "ADAPTER_TYPE:iscsi")).exit);
        assertTrue(cli.out.contains(VM1 + "StorageAdapter:vmhba64|alias=esx01\n"));
        assertFalse(cli.out.contains("type=FC"));
        assertEquals(0, cli.vc("-o", "query", "-F", cli.file("UUID:" + Cli.VM1, "ADAPTER_TYPE:all")).exit);
        assertTrue(cli.out.contains(VM1 + "StorageAdapter:vmhba0|type=OTHER\n"));
        assertTrue(cli.out.contains("type=FC") && cli.out.contains("type=ISCSI"));
    }

    @Test
    public void vmotionListsTheHostsOfTheDatacenter() throws Exception {
        // -L lists the datacenter's hosts with their vmotion_enabled state; the host that vmotion
        // rejects as outside the datacenter is not listed. Asked of the ESXI host, -L exits 13.
        assertEquals(0, cli.vc("-o", "vmotion", "-n", Cli.VM1, "-L").exit);
        assertTrue(cli.out.contains(VM1 + "HostSystem:esx02.lab.local|vmotion_enabled=yes\n"));
        assertTrue(cli.out.contains(VM1 + "HostSystem:esx03.lab.local|vmotion_enabled=no\n"));
        assertFalse(cli.out.contains("esx04"));
        assertEquals(13, cli.run("-o", "vmotion", "-H", Cli.ESXI, "-u", "root", "-p", "Esx-Pass1", "-n", Cli.DB1, "-L").exit);
    }
}
