/*
 * Covers TcgTier.fromRarity, TcgEra.fromSeries, byName and byOrdinal, and TcgItemData on a card
 * stack, a pack stack, an empty stack and stacks without the mod's data.
 */
package es.selritec.cobbletcg.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import org.junit.jupiter.api.Test;

/**
 * Tests the rarity and era lookups on known, unknown, empty and null input. They also test
 * TcgItemData on item stacks whose custom data is built by hand. data places a compound under
 * TcgItemData.ROOT, and stack attaches the result as the stack's custom data. cardRoot fills every
 * card field, so readCard must map each one. The type field decides whether a stack reads as a
 * card or a pack. Any stack that is empty, has a count of 0, lacks custom data or holds a
 * non-compound under ROOT reads as null.
 */
class TcgDataTest {

    @Test
    void fromRarityMatchesExactlyThenGuesses() {
        assertEquals(TcgTier.HOLO, TcgTier.fromRarity("Rare Holo"));
        // Only the exact table knows this one; the keyword guess would say HOLO.
        assertEquals(TcgTier.DOUBLE, TcgTier.fromRarity("Rare Holo Star"));
        // The case differs from "Rare Holo", yet the result is HOLO rather than COMMON.
        assertEquals(TcgTier.HOLO, TcgTier.fromRarity("rare holo"));
        // Both the holo and ultra keywords appear, and the result is ULTRA, so ULTRA takes
        // precedence over HOLO.
        assertEquals(TcgTier.ULTRA, TcgTier.fromRarity("Holo Ultra Foil"));
        // Empty and null rarities both fall back to COMMON and do not throw.
        assertEquals(TcgTier.COMMON, TcgTier.fromRarity(""));
        assertEquals(TcgTier.COMMON, TcgTier.fromRarity(null));
    }

    @Test
    void eraLookups() {
        assertEquals(TcgEra.WOTC, TcgEra.fromSeries("Base"));
        assertEquals(TcgEra.WOTC, TcgEra.fromSeries("Neo"));
        // An unrecognised series falls back to OTHER, and null does too.
        assertEquals(TcgEra.OTHER, TcgEra.fromSeries("Pokemon GO"));
        assertEquals(TcgEra.OTHER, TcgEra.fromSeries(null));
        assertEquals(TcgEra.HGSS, TcgEra.byName("hgss"));
        // byName gives null for an unknown or null name, whereas fromSeries and byOrdinal fall
        // back to OTHER.
        assertNull(TcgEra.byName("nope"));
        assertNull(TcgEra.byName(null));
        assertEquals(TcgEra.SV, TcgEra.byOrdinal(TcgEra.SV.ordinal()));
        // One past the last ordinal and -1 both give OTHER, so an out-of-range index never throws.
        assertEquals(TcgEra.OTHER, TcgEra.byOrdinal(TcgEra.values().length));
        assertEquals(TcgEra.OTHER, TcgEra.byOrdinal(-1));
    }

    /** A stack holding tag as its custom data, or no custom data when tag is null. */
    private static class_1799 stack(int count, class_2487 tag) {
        class_1799 stack = new class_1799(new class_1792(), count);
        if (tag != null) {
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        }
        return stack;
    }

    private static class_2487 data(class_2487 root) {
        class_2487 tag = new class_2487();
        tag.method_10566(TcgItemData.ROOT, root);
        return tag;
    }

    /**
     * Non-default values (ULTRA, REVERSE, MISSING true) make the CardRef comparison fail if
     * readCard skips or mixes up a field.
     */
    private static class_2487 cardRoot() {
        class_2487 root = new class_2487();
        root.method_10582(TcgItemData.TYPE, TcgItemData.TYPE_CARD);
        root.method_10582(TcgItemData.CARD_ID, "sv1-12");
        root.method_10569(TcgItemData.CARD_TIER, TcgTier.ULTRA.ordinal());
        root.method_10569(TcgItemData.CARD_FINISH, TcgFinish.REVERSE.ordinal());
        root.method_10582(TcgItemData.CARD_IMAGE, "img");
        root.method_10582(TcgItemData.CARD_IMAGE_HD, "hd");
        root.method_10556(TcgItemData.MISSING, true);
        return root;
    }

    @Test
    void cardAndPackStacks() {
        class_1799 card = stack(1, data(cardRoot()));
        assertTrue(TcgItemData.isCard(card));
        assertFalse(TcgItemData.isPack(card));
        // A card stack yields no pack set, just as a pack stack yields no card below.
        assertNull(TcgItemData.readPackSet(card));
        assertEquals(new TcgItemData.CardRef("sv1-12", TcgTier.ULTRA, TcgFinish.REVERSE, "img", "hd",
                true), TcgItemData.readCard(card));

        class_2487 root = new class_2487();
        root.method_10582(TcgItemData.TYPE, TcgItemData.TYPE_PACK);
        root.method_10582(TcgItemData.PACK_SET, "sv1");
        class_1799 pack = stack(1, data(root));
        assertTrue(TcgItemData.isPack(pack));
        assertFalse(TcgItemData.isCard(pack));
        assertNull(TcgItemData.readCard(pack));
        assertEquals("sv1", TcgItemData.readPackSet(pack));
    }

    @Test
    void emptyOrDatalessStacksReadAsNothing() {
        // The mod's entry must be a compound: a string under ROOT is not its data.
        class_2487 notCompound = new class_2487();
        notCompound.method_10582(TcgItemData.ROOT, TcgItemData.TYPE_CARD);
        // In turn: the empty-stack constant, a count of 0 carrying full card data, a stack without
        // custom data, and a string under ROOT.
        for (class_1799 stack : new class_1799[] {class_1799.field_8037,
                stack(0, data(cardRoot())), stack(1, null), stack(1, notCompound)}) {
            assertNull(TcgItemData.root(stack));
            assertNull(TcgItemData.readCard(stack));
        }
    }
}
