/**
 * Decodes a packed grid of 676 cells, 26 per row, into op code and argument arrays, and answers
 * index questions over blocks of 14. loadData reads a header into the group arrays and then fills
 * opCodes and opArgs for cells 0..675. It puts entries of nonzero kind into a second region from
 * 676 onward, with their cell in linkSlots and their kind in linkKinds. getTier maps
 * Panel.entryIds values to tiers 0 to 4; GameProgress uses it together with blockOf and blockStart
 * for its unlock rules.
 */
public final class PackedData {

    /**
     * Cells 0..675 hold grid entries; 676..1013 hold the 338 link entries, addressed by linkCount.
     */
    public static byte[] opCodes;

    public static short[] opArgs;

    public static short[] linkSlots;

    public static byte[] linkKinds;

    public static int linkCount;

    public static int[] groupIds;

    public static int[] groupRows;

    public static int[] groupCols;

    public static int[] groupCosts;

    public static int groupCount;

    public static boolean hasExtra;

    public static int version;

    static {
        opCodes = new byte[1014];
        opArgs = new short[1014];
        linkSlots = new short[338];
        linkKinds = new byte[338];
        groupIds = new int[8];
        groupRows = new int[8];
        groupCols = new int[8];
        groupCosts = new int[8];
    }

    /**
     * Block 0 covers 0..14 and block k ≥ 1 covers 14k+1..14k+14; Java division truncates toward
     * zero, so index 0 also lands in block 0. Example: 28 maps to 1 and 29 maps to 2.
     */
    public static int blockOf(int i) {
        return (i - 1) / 14;
    }

    public static int blockStart(int block) {
        return block == 0 ? 0 : block * 14 + 1;
    }

    /**
     * Counts tier-0 indices from idx down to, but not including, the block start. Example: idx 20
     * is in block 1, which starts at 15, so cells 16..20 are checked.
     */
    public static int countEmptyBefore(int idx) {
        int block = blockOf(idx);
        int start = blockStart(block);

        int count = 0;
        for (int i = idx; i > start; --i) {
            if (getTier(i) == 0) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Returns 1 to 4 for the listed ids and 0 for any other id or for an index past the table.
     */
    public static int getTier(int idx) {
        if (idx < Panel.entryIds.length) {
            switch (Panel.entryIds[idx]) {
                case 1661141420:
                case 1661141433:
                case 1661141415:
                    return 1;
                case 1661141439:
                case 1661141425:
                    return 2;
                case 1661141440:
                case 1661141426:
                    return 3;
                case 1661141441:
                case 1661141427:
                    return 4;
                default:
                    break;
            }
            switch (Panel.entryIds[idx]) {
                case 1661141453:
                    return 2;
                case 1661141454:
                    return 3;
                case 1661141455:
                    return 4;
                case 1661141447:
                    return 1;
                default:
                    break;
            }
            switch (Panel.entryIds[idx]) {
                case 1661141467:
                    return 2;
                case 1661141468:
                    return 3;
                case 1661141469:
                    return 4;
                case 1661141461:
                    return 1;
                default:
                    break;
            }
            switch (Panel.entryIds[idx]) {
                case 1661141481:
                    return 2;
                case 1661141482:
                    return 3;
                case 1661141483:
                    return 4;
                case 1661141475:
                    return 1;
                default:
                    break;
            }
        }
        return 0;
    }

    // Layout: flags byte (bit 0 extra flag, bits 1-3 version), group count,
    // four bytes per group, then run-length coded cell entries.
    public static void loadData(byte[] data) {
        linkCount = 0;

        // Cells the stream skips keep -1, which lastUsedRow treats as empty.
        for (int i = 0; i < 676; i++) {
            opCodes[i] = -1;
            opArgs[i] = 0;
        }

        int di = 0;
        int idx = 0;
        int kind = 0;
        int tag = -1;


        // Example: a flags byte of 5 gives hasExtra true and version 5 >> 1 & 7 = 2.
        hasExtra = (data[di++] & 0x1) != 0;
        version = data[di - 1] >> 1 & 0x7;
        groupCount = data[di++];


        for (int group = 0; group < groupCount; group++) {
            groupIds[group] = data[di++];
            // Rows and columns are stored in units of 8 and costs in units of 100.
            groupRows[group] = data[di++] * 8;
            groupCols[group] = data[di++] * 8;
            groupCosts[group] = data[di++] * 100;
        }

        for (; idx < 676; ) {
            int count = 1;
            int raw = data[di++] & 0xff;

            // Code bytes work as follows. 0..30 selects a tag for one entry. 31..56 skips 1..26
            // cells. 57..64 sets kind 0..7 and emits nothing. 65 and up repeats the current tag
            // 1..191 times. Example: byte 70 repeats the tag 6 times.
            if (raw < 31) {
                tag = raw;
            } else if (raw < 57) {
                count = raw - 31 + 1;
                tag = -1;
            } else if (raw < 65) {
                kind = raw - 57;
                count = 0;
            } else {
                count = raw - 65 + 1;
            }

            // After a skip the tag is -1, so a repeat code that follows also only skips cells.
            if (tag == -1) {
                idx += count;
                continue;
            }

            for (int i = 0; i < count; i++) {
                int arg = 0;

                // Tags 13 and 22 fall through to read a big-endian 16-bit argument, tags 21, 24
                // and 30 read one byte, and other tags carry no argument bytes.
                switch (tag) {
                    case 13:
                    case 22:
                        arg |= (data[di++] & 0xff) << 8;

                    case 21:
                    case 24:
                    case 30:
                        arg |= data[di++] & 0xff;
                        break;
                }

                // A kind-0 entry takes two cells: the tag, then -2 as a continuation marker.
                if (kind == 0) {
                    opArgs[idx] = (short) arg;
                    opCodes[idx++] = (byte) tag;
                    opCodes[idx++] = -2;
                } else {
                    // Nonzero kinds leave the grid cells untouched but still advance two cells, so
                    // later entries keep their positions.
                    linkSlots[linkCount] = (short) idx;
                    opArgs[linkCount + 676] = (short) arg;
                    opCodes[linkCount + 676] = (byte) tag;
                    linkKinds[linkCount++] = (byte) kind;
                    idx += 2;
                }
            }
        }
    }

    /**
     * Example: if the last used cell is 55, the row is 55 / 26 = 2; -2 continuation cells count as
     * used.
     */
    public static int lastUsedRow() {
        for (int idx = 675; idx >= 0; --idx) {
            if (opCodes[idx] != -1) {
                return idx / 26;
            }
        }
        return -1;
    }
}
