/*
 * Checks the save format round trip, what reset clears, and the unlock, reach and flag rules of
 * GameProgress. setUp sets Panel.entryIds to a fixed menu so that tier lookups are known, clears
 * unlockAll, and only then resets. tearDown clears unlockAll again because the field is static and
 * would outlive the test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GameProgressTest {

    // Block 0 as a menu would set it: tiers 1, 1, 1, 2, 3, 4 at 1-6, no entry at 7, untiered
    // entries elsewhere.
    static int[] menu() {
        // Index 0 keeps the untiered id 1, like every index past 7.
        int[] ids = new int[30];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = 1;
        }
        ids[1] = 1661141420;
        ids[2] = 1661141433;
        ids[3] = 1661141415;
        ids[4] = 1661141439;
        ids[5] = 1661141440;
        ids[6] = 1661141441;
        // A zero id marks no entry, so canUnlock(7) below fails even with progress.
        ids[7] = 0;
        return ids;
    }

    @Before
    public void setUp() {
        Panel.entryIds = menu();
        Player.unlockAll = false;
        GameProgress.reset();
    }

    @After
    public void tearDown() {
        Player.unlockAll = false;
    }

    @Test
    public void saveThenLoadRestoresEveryField() throws Exception {
        // Each field gets a value away from its default, so a field that save skips fails its
        // assertion.
        GameProgress.paused = true;
        GameProgress.slot = 300;
        GameProgress.difficulty = 2;
        GameProgress.seed = -12345;
        GameProgress.gameOver = true;
        GameProgress.sawIntro = true;
        // 0x80000001 sets both the sign bit and the low bit, so only a full 32-bit write and read
        // brings it back.
        GameProgress.coins = 0x80000001;
        GameProgress.maxLevel = 42;
        GameProgress.unlockBits[4] = 0x3fff;
        GameProgress.counters[11] = 99;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameProgress.save(new DataOutputStream(bytes));

        GameProgress.reset();
        // reset leaves these fields alone (see the next test), so they are zeroed by hand to prove
        // that load restores them.
        GameProgress.slot = GameProgress.difficulty = GameProgress.seed = 0;
        GameProgress.sawIntro = false;
        GameProgress.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));

        assertTrue(GameProgress.paused);
        // 300 & 0xff is 44: slot survives only as its low byte.
        assertEquals(300 & 0xff, GameProgress.slot);
        assertEquals(2, GameProgress.difficulty);
        assertEquals(-12345, GameProgress.seed);
        assertTrue(GameProgress.gameOver);
        assertTrue(GameProgress.sawIntro);
        assertEquals(0x80000001, GameProgress.coins);
        assertEquals(42, GameProgress.maxLevel);
        assertEquals(0x3fff, GameProgress.unlockBits[4]);
        assertEquals(99, GameProgress.counters[11]);
    }

    @Test
    public void resetClearsOnlyProgress() {
        // Slot, difficulty, seed and sawIntro are expected to survive reset, while gameOver,
        // coins, maxLevel, unlock bits and counters are cleared.
        GameProgress.slot = 3;
        GameProgress.difficulty = 1;
        GameProgress.seed = 7;
        GameProgress.sawIntro = true;
        GameProgress.gameOver = true;
        GameProgress.coins = 5;
        GameProgress.maxLevel = 9;
        GameProgress.unlockBits[0] = 1;
        GameProgress.counters[0] = 1;
        GameProgress.reset();
        assertEquals(3, GameProgress.slot);
        assertEquals(1, GameProgress.difficulty);
        assertEquals(7, GameProgress.seed);
        assertTrue(GameProgress.sawIntro);
        assertFalse(GameProgress.gameOver);
        // Each of the four was set to 1 or more, so a zero sum shows that all of them are back at
        // 0.
        assertEquals(0, GameProgress.coins + GameProgress.maxLevel
                + GameProgress.unlockBits[0] + GameProgress.counters[0]);
    }

    @Test
    public void unlockTiersNeedOneThreeAndFiveItems() {
        // At maxLevel 0 even a tier-1 entry is refused; at 20 it is allowed, but entry 7 (id 0)
        // and 40 (past the 30 ids) are not.
        assertFalse(GameProgress.canUnlock(1));
        GameProgress.maxLevel = 20;
        assertTrue(GameProgress.canUnlock(1));
        assertFalse(GameProgress.canUnlock(7));
        assertFalse(GameProgress.canUnlock(40));

        // Tier 2 (entry 4) opens only after an item is unlocked, and a second unlockItem of the
        // same index returns false.
        assertFalse(GameProgress.canUnlock(4));
        assertTrue(GameProgress.unlockItem(1));
        assertFalse(GameProgress.unlockItem(1));
        assertTrue(GameProgress.canUnlock(4));
        assertFalse(GameProgress.canUnlock(5));
        // unlockItem refuses 2 and 8 here and accepts 3 and 14; tier 3 is expected to open after
        // the second success and tier 4 after the third.
        assertFalse(GameProgress.unlockItem(2));
        assertTrue(GameProgress.unlockItem(3));
        assertTrue(GameProgress.canUnlock(5));
        assertFalse(GameProgress.canUnlock(6));
        assertFalse(GameProgress.unlockItem(8));
        assertTrue(GameProgress.unlockItem(14));
        assertTrue(GameProgress.canUnlock(6));

        assertTrue(GameProgress.isSet(14));
        assertFalse(GameProgress.isSet(13));
        // Index 20 is block 1, bit 5.
        GameProgress.unlockItem(20);
        // 20 - 15 = 5, so block 1 starts at index 15, which matches PackedData.blockStart(1).
        assertEquals(1 << 5, GameProgress.unlockBits[1]);
        assertTrue(GameProgress.isSet(20));
        // Index 5 shares bit 5 but lies in block 0, which is still clear.
        assertFalse(GameProgress.isSet(5));
    }

    @Test
    public void reachAdvanceFinalAndFlags() {
        // At maxLevel 15 reach 1 passes and reach 2 fails; at 57 reach 4 still fails until unlock
        // bits are set.
        GameProgress.maxLevel = 15;
        assertTrue(GameProgress.canReach(1));
        assertFalse(GameProgress.canReach(2));
        GameProgress.maxLevel = 57;
        assertFalse(GameProgress.canReach(4));
        for (int block = 0; block < 4; block++) {
            // 0x1f sets the low five bits of blocks 0-3, which the test expects to be enough for
            // canReach(4).
            GameProgress.unlockBits[block] = 0x1f;
        }
        assertTrue(GameProgress.canReach(4));

        GameProgress.maxLevel = 0;
        // advanceTo(3) raises maxLevel from 0 to 7, and advanceTo(0) does not lower it.
        GameProgress.advanceTo(3);
        assertEquals(7, GameProgress.maxLevel);
        GameProgress.advanceTo(0);
        assertEquals(7, GameProgress.maxLevel);

        assertFalse(GameProgress.isAtFinal());
        // 71 equals PackedData.blockStart(5), and isAtFinal is expected to hold there.
        GameProgress.maxLevel = 71;
        assertTrue(GameProgress.isAtFinal());

        // Each flag is claimed once; after reset coins was 0, and claiming 31 and 3 leaves 1 << 31
        // | 1 << 3 = 0x80000008.
        assertTrue(GameProgress.claimFlag(31));
        assertFalse(GameProgress.claimFlag(31));
        assertTrue(GameProgress.claimFlag(3));
        assertEquals(0x80000008, GameProgress.coins);
    }

    @Test
    public void unlockAllPassesOnlyTheProgressChecks() {
        // With reset progress there is no session; unlockAll then passes the progress checks but
        // not the check on entry 7, whose id is 0.
        assertFalse(GameProgress.hasSession());
        Player.unlockAll = true;
        assertTrue(GameProgress.canUnlock(6));
        assertFalse(GameProgress.canUnlock(7));
        assertTrue(GameProgress.canReach(4));
        assertTrue(GameProgress.isAtFinal());
        assertTrue(GameProgress.hasSession());
    }
}
