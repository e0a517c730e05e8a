/*
 * Holds one static save record: session flags, slot, difficulty, seed, two ints, a bitmask per
 * index block and twelve counters. advanceTo raises maxLevel and unlockItem sets bits in
 * unlockBits. canReach, canUnlock and isAtFinal test those two against the blocks that PackedData
 * defines, and Player.unlockAll short-circuits the reach and tier tests. save and load write and
 * read the same fields in the same order, 85 bytes in all.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameProgress {

    public static boolean paused;

    public static int slot;

    public static int difficulty;

    public static int seed;

    public static boolean gameOver;

    public static boolean sawIntro;

    public static int coins;

    public static int maxLevel;

    /**
     * One mask per block: bit b of unlockBits[k] stands for index blockStart(k) + b, so block 0
     * uses bits 0..14 and later blocks use bits 0..13.
     */
    public static int[] unlockBits;

    public static int[] counters;

    /**
     * Clears progress only; slot, difficulty, seed and sawIntro keep their values.
     */
    public static void reset() {
        paused = false;
        gameOver = false;
        coins = 0;
        maxLevel = 0;

        for (int i = 0; i < unlockBits.length; i++) {
            unlockBits[i] = 0;
        }

        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }

    public static boolean hasSession() {
        return gameOver || Player.unlockAll;
    }

    /**
     * Steps past every following index whose tier is 2 or more, then records the index after that
     * run. Example: level 3 with tiers 2, 2, 0 at 4, 5 and 6 stops at 5 and sets maxLevel to at
     * least 6; maxLevel never goes down. getTier returns 0 past the entry table, which ends the
     * loop.
     */
    public static void advanceTo(int level) {
        while (PackedData.getTier(level + 1) >= 2) {
            ++level;
        }

        maxLevel = Math.max(level + 1, maxLevel);
    }

    /**
     * Uses coins as a bitmask: returns true only on the call that first sets bit idx.
     */
    public static boolean claimFlag(int idx) {
        if ((coins & 1 << idx) == 0) {
            coins |= 1 << idx;
            return true;
        }

        return false;
    }

    public static boolean isAtFinal() {
        return Player.unlockAll || maxLevel == PackedData.blockStart(5);
    }

    public static boolean canReach(int idx) {
        if (Player.unlockAll) {
            return true;
        }

        // Block 4 also needs at least 20 unlocked bits summed over all five blocks.
        if (idx == 4 && countAllBits() < 20) {
            return false;
        }

        return maxLevel >= PackedData.blockStart(idx);
    }

    /**
     * An index beyond Panel.entryIds or with id 0 is never unlockable. Otherwise it must be at
     * most maxLevel, and its block must already hold 1, 3 or 5 unlocked bits for tiers 2, 3 and 4;
     * tiers 0 and 1 need nothing more.
     */
    public static boolean canUnlock(int idx) {
        if (idx < Panel.entryIds.length && Panel.entryIds[idx] != 0) {
            if (!Player.unlockAll) {
                if (idx > maxLevel) {
                    return false;
                }

                int block = PackedData.blockOf(idx);
                switch (PackedData.getTier(idx)) {
                    case 1:
                        break;
                    case 2:
                        if (countBits(block) < 1) {
                            return false;
                        }

                        break;
                    case 3:
                        if (countBits(block) < 3) {
                            return false;
                        }

                        break;
                    case 4:
                        if (countBits(block) < 5) {
                            return false;
                        }
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Example: flag 17 lies in block 16 / 14 = 1, which starts at 15, so it tests bit 2 of
     * unlockBits[1].
     */
    public static boolean isSet(int flag) {
        int block = PackedData.blockOf(flag);
        int bit = flag - PackedData.blockStart(block);
        return (unlockBits[block] & 1 << bit) != 0;
    }

    // Returns true when the block's unlocked count reaches 1, 3 or 5.
    public static boolean unlockItem(int idx) {
        int block = PackedData.blockOf(idx);
        int bit = idx - PackedData.blockStart(block);
        // A bit that is already set changes nothing and returns false; the counts 1, 3 and 5 are
        // the same thresholds canUnlock applies.
        if ((unlockBits[block] & 1 << bit) == 0) {
            unlockBits[block] |= 1 << bit;
            int count;
            if ((count = countBits(block)) != 1 && count != 3 && count != 5) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private static int countBits(int block) {
        int count = 0;

        for (int bits = unlockBits[block]; bits > 0; bits >>= 1) {
            count += bits & 1;
        }

        return count;
    }

    private static int countAllBits() {
        int total = 0;

        for (int block = 0; block < 5; block++) {
            total += countBits(block);
        }

        return total;
    }

    /**
     * Must mirror save field by field; slot and difficulty travel as single bytes, so only values
     * 0 to 255 round-trip.
     */
    public static void load(DataInputStream stream) throws IOException {
        paused = stream.readBoolean();
        slot = stream.readUnsignedByte();
        difficulty = stream.readUnsignedByte();
        seed = stream.readInt();
        gameOver = stream.readBoolean();
        sawIntro = stream.readBoolean();
        coins = stream.readInt();
        maxLevel = stream.readInt();

        for (int i = 0; i < unlockBits.length; i++) {
            unlockBits[i] = stream.readInt();
        }

        for (int i = 0; i < counters.length; i++) {
            counters[i] = stream.readInt();
        }
    }

    public static void save(DataOutputStream stream) throws IOException {
        stream.writeBoolean(paused);
        stream.writeByte(slot);
        stream.writeByte(difficulty);
        stream.writeInt(seed);
        stream.writeBoolean(gameOver);
        stream.writeBoolean(sawIntro);
        stream.writeInt(coins);
        stream.writeInt(maxLevel);

        for (int i = 0; i < unlockBits.length; i++) {
            stream.writeInt(unlockBits[i]);
        }

        for (int i = 0; i < counters.length; i++) {
            stream.writeInt(counters[i]);
        }
    }

    static {
        unlockBits = new int[5];
        counters = new int[12];
    }
}
