/*
 * Exercises Parser on short inputs that parse writes to temporary files, with a new Parser for
 * each input. Each case calls one reader method and asserts its boolean result. Accepted query
 * files also have their maps, slot set and flags inspected. Query files are tried in three modes:
 * VMDK/DS/SLOT disk records, bare DS lines, and a lone adapter line.
 */
package com.cytalia.serviceguard.vmfs.utility.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytalia.serviceguard.vmfs.enums.general.AdapterType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

/**
 * The modes of a query file (disk records, datastore lines, adapter line) and what breaks them,
 * and the lines that the other input files refuse.
 */
public class QueryFileTest {

    /**
     * Each argument becomes one line of a new temporary file, which is left in place after the
     * test; Parser receives only the file's path.
     */
    private static Parser parse(String... lines) throws Exception {
        Path file = Files.createTempFile("query", ".txt");
        Files.write(file, Arrays.asList(lines));
        return new Parser(file.toString());
    }

    @Test
    public void diskRecordsAreFiledUnderTheirDatastoreAndSlot() throws Exception {
        // Spaces after a colon are tolerated and the UUID comes back lowercased. Each disk is
        // keyed as "[ds1] vm1/a.vmdk" in the slot map, and both disks land in ds1's list.
        Parser parser = parse("UUID: 4210A1B2-01", "VMDK: vm1/a.vmdk", "DS: ds1", "TYPE:VMFS", "SLOT:0:1",
                "VMDK:vm1/b.vmdk", "DS:ds1", "SLOT:1:2");
        assertTrue(parser.fileReaderinQueryOps());
        assertEquals(Arrays.asList("4210a1b2-01"), parser.getVirtualMachineList());
        assertEquals("0:1", parser.getVmdkSlotMap().get("[ds1] vm1/a.vmdk"));
        assertEquals(2, parser.getVmdkDsMap().get("ds1").size());
        assertTrue(parser.getSlotSet().contains("1:2"));
        // With no adapter line in the file, the adapter flag stays false.
        assertFalse(parser.getStorageAdapterflag());
    }

    @Test
    public void diskRecordsOutOfOrderAreRefused() throws Exception {
        // Refused in turn: a VMDK before its DS and SLOT, a DS after a complete record, a
        // non-.vmdk path, DS before VMDK, an adapter line among records, a second record without
        // DS, and a non-numeric slot.
        assertFalse(parse("VMDK:vm1/a.vmdk", "VMDK:vm1/b.vmdk", "DS:ds1", "SLOT:0:1").fileReaderinQueryOps());
        assertFalse(parse("VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:0:1", "DS:ds2").fileReaderinQueryOps());
        assertFalse(parse("VMDK:vm1/a.txt", "DS:ds1", "SLOT:0:1").fileReaderinQueryOps());
        assertFalse(parse("DS:ds1", "VMDK:vm1/a.vmdk").fileReaderinQueryOps());
        assertFalse(parse("VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:0:1", "ADAPTER_TYPE:fc").fileReaderinQueryOps());
        assertFalse(parse("VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:0:1", "VMDK:vm1/b.vmdk", "SLOT:0:2").fileReaderinQueryOps());
        assertFalse(parse("UUID:u1", "VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:a:1").fileReaderinQueryOps());
    }

    @Test
    public void otherFilesRefuseUnknownLinesAndIncompleteRecords() throws Exception {
        // Blank lines between keys are skipped, while a non-numeric slot, a record without DS or
        // an empty DS value fails the read.
        assertTrue(parse("UUID:u1", "", "VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:0:1").fileReaderinAttachDetachOps());
        assertFalse(parse("UUID:u1", "VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:0:x").fileReaderinAttachDetachOps());
        assertFalse(parse("UUID:u1", "VMDK:vm1/a.vmdk", "DS:ds1", "SLOT:0:1", "VMDK:vm1/b.vmdk", "SLOT:0:2")
                .fileReaderinAttachDetachOps());
        assertFalse(parse("UUID:u1", "VMDK:vm1/a.vmdk", "DS:", "SLOT:0:1").fileReaderinAttachDetachOps());
        // Create files take WWID where VMDK would be; an unknown key such as LUN, or a missing DS,
        // fails the read.
        assertTrue(parse("UUID:u1", "WWID:600a", "DS:ds1", "SLOT:0:1").fileReaderinCreateOps());
        assertFalse(parse("UUID:u1", "WWID:600a", "DS:ds1", "SLOT:0:1", "LUN:600b").fileReaderinCreateOps());
        assertFalse(parse("UUID:u1", "WWID:600a", "SLOT:0:1").fileReaderinCreateOps());
        // A whitespace-only line is skipped, but STORAGE is not accepted in place of STORAGE_TYPE.
        assertTrue(parse("UUID:u1", " ", "STORAGE_TYPE:vmfs").fileReaderinRescanResignatureOps());
        assertFalse(parse("UUID:u1", "STORAGE:vmfs").fileReaderinRescanResignatureOps());
    }

    @Test
    public void adapterLineSetsTheAdapterType() throws Exception {
        // A space before the value and an upper-case type are both accepted and yield
        // AdapterType.FC.
        Parser parser = parse("UUID:u1", "ADAPTER_TYPE: FC");
        assertTrue(parser.fileReaderinQueryOps());
        assertTrue(parser.getStorageAdapterflag());
        assertEquals(AdapterType.FC, parser.getAdapterType());
        // ADAPTER also works as the key, even with no UUID line. scsi is not an accepted type, and
        // a DS line after the adapter line fails.
        assertTrue(parse("ADAPTER:iscsi").fileReaderinQueryOps());
        assertFalse(parse("UUID:u1", "ADAPTER_TYPE:scsi").fileReaderinQueryOps());
        assertFalse(parse("ADAPTER_TYPE:fc", "DS:ds1").fileReaderinQueryOps());
    }

    @Test
    public void datastoreLinesAndQueryOnlyDatastores() throws Exception {
        // DS lines alone register each datastore with an empty disk list and leave the query-only
        // flag clear.
        Parser parser = parse("UUID:u1", "DS:ds1", "DS:ds2");
        assertTrue(parser.fileReaderinQueryOps());
        assertTrue(parser.getVmdkDsMap().get("ds2").isEmpty());
        assertFalse(parser.getQueyonlyDSflag());
        // QUERY_ONLYDS sets the query-only flag and lets VMDK lines follow with no DS or SLOT.
        parser = parse("UUID:u1", "DS:QUERY_ONLYDS", "VMDK:x.vmdk", "VMDK:y.vmdk");
        assertTrue(parser.fileReaderinQueryOps());
        assertTrue(parser.getQueyonlyDSflag());
        assertFalse(parse("UUID:u1", "DS:").fileReaderinQueryOps());
    }
}
