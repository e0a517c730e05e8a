/*
 * Feeds PackedData.loadData a hand-built byte stream and checks the decoded version, groups,
 * per-cell codes and arguments, and link area, then a stream with no entries. It also checks tier
 * lookups through Panel.entryIds and the block arithmetic that GameProgress's unlock bits rely on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PackedDataTest {

    // Skip codes that carry idx from cell to the end of the grid.
    private static void skipTo676(ByteArrayOutputStream out, int cell) {
        // A skip byte for n cells is 31 + n - 1, at most 26 per byte: from cell 29, the 647 cells
        // left take 24 bytes of 56 and one of 31 + 23 - 1 = 53.
        for (int left = 676 - cell; left > 0; left -= 26) {
            out.write(31 + Math.min(left, 26) - 1);
        }
    }

    @Test
    public void loadDataDecodesGroupsCellsArgsAndLinks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first byte 5 << 1 | 1 is expected to give version 5 with the extra flag, and the
        // next one is the group count of 2.
        int[] head = {5 << 1 | 1, 2, 3, -2, 4, 1, 7, 1, 1, -1};
        int[] cells = {
            5,                // tag 5 at cell 0
            33,               // skip 3 cells to 5
            66,               // repeat twice after a skip: skips to 7
            13, 0x12, 0x34,   // two-byte args at 7 and 9
            22, 0xff, 0x01,
            21, 0x80,         // one-byte args at 11, 13 and 15
            24, 7,
            30, 9,
            4, 67,            // tag 4 at 17, then three more at 19, 21 and 23
            60, 24, 5,        // kind 3: tag 24 goes to the link area for cell 25
            57, 2,            // kind 0 again: tag 2 at 27
        };
        for (int i = 0; i < head.length; i++) {
            out.write(head[i]);
        }
        for (int i = 0; i < cells.length; i++) {
            out.write(cells[i]);
        }
        skipTo676(out, 29);
        PackedData.loadData(out.toByteArray());

        assertTrue(PackedData.hasExtra);
        assertEquals(5, PackedData.version);
        assertEquals(2, PackedData.groupCount);
        assertEquals(3, PackedData.groupIds[0]);
        // The row byte -2 is expected to read as -16, the column byte 4 as 32, and cost bytes 1
        // and -1 as 100 and -100.
        assertEquals(-16, PackedData.groupRows[0]);
        assertEquals(32, PackedData.groupCols[0]);
        assertEquals(100, PackedData.groupCosts[0]);
        assertEquals(-100, PackedData.groupCosts[1]);

        // -2 marks the second cell of a two-cell entry and -1 an empty one; cell 25 stays -1,
        // because its code and argument go to the link area.
        byte[] codes = {5, -2, -1, -1, -1, -1, -1, 13, -2, 22, -2, 21, -2, 24, -2, 30, -2,
            4, -2, 4, -2, 4, -2, 4, -2, -1, -1, 2, -2, -1};
        for (int i = 0; i < codes.length; i++) {
            assertEquals("cell " + i, codes[i], PackedData.opCodes[i]);
        }
        // Two-byte arguments are big-endian, so 0x12, 0x34 give 0x1234; 0xff01 is compared under a
        // 0xffff mask so that a signed 16-bit store of it still matches.
        assertEquals(0x1234, PackedData.opArgs[7]);
        assertEquals(0xff01, PackedData.opArgs[9] & 0xffff);
        assertEquals(0x80, PackedData.opArgs[11]);
        assertEquals(7, PackedData.opArgs[13]);
        assertEquals(9, PackedData.opArgs[15]);
        // Tag 4 reads no argument byte, so cell 17 keeps 0.
        assertEquals(0, PackedData.opArgs[17]);

        assertEquals(1, PackedData.linkCount);
        assertEquals(25, PackedData.linkSlots[0]);
        assertEquals(3, PackedData.linkKinds[0]);
        // Link entries are stored from index 676, one past the 26 × 26 grid.
        assertEquals(24, PackedData.opCodes[676]);
        assertEquals(5, PackedData.opArgs[676]);
        // Cell 28 is the -2 half of the last entry, in row 1.
        assertEquals(1, PackedData.lastUsedRow());

        // Two zero head bytes then 26 skips of 56 cover all 676 cells with no entry, so there are
        // no links and no used row.
        out.reset();
        out.write(0);
        out.write(0);
        skipTo676(out, 0);
        PackedData.loadData(out.toByteArray());
        assertFalse(PackedData.hasExtra);
        assertEquals(0, PackedData.linkCount);
        assertEquals(-1, PackedData.lastUsedRow());
    }

    @Test
    public void tiersAndBlocks() {
        Panel.entryIds = GameProgressTest.menu();
        Panel.entryIds[20] = 1661141455;
        Panel.entryIds[21] = 1661141461;
        Panel.entryIds[22] = 1661141482;
        // The ids added at 20-22 give tiers 4, 1 and 3; untiered entry 8 and index 30, past the
        // array, give 0.
        assertEquals(1, PackedData.getTier(1));
        assertEquals(4, PackedData.getTier(20));
        assertEquals(1, PackedData.getTier(21));
        assertEquals(3, PackedData.getTier(22));
        assertEquals(0, PackedData.getTier(8));
        assertEquals(0, PackedData.getTier(30));

        // Index 14 is the last of block 0 and 15 opens block 1, but blockStart(5) is 71 and not 5
        // × 15, so the blocks are not all 15 wide.
        assertEquals(0, PackedData.blockOf(0));
        assertEquals(0, PackedData.blockOf(14));
        assertEquals(1, PackedData.blockOf(15));
        assertEquals(0, PackedData.blockStart(0));
        assertEquals(15, PackedData.blockStart(1));
        assertEquals(71, PackedData.blockStart(5));

        // 9, 8 and 7 are untiered; 1-6 are not; 0 is the block start and is not counted.
        assertEquals(3, PackedData.countEmptyBefore(9));
        // 15 is the start of block 1 and counts nothing; for 16 only entry 15, which is untiered,
        // counts.
        assertEquals(0, PackedData.countEmptyBefore(15));
        assertEquals(1, PackedData.countEmptyBefore(16));
    }
}
