/*
 * Reads card and pack data kept on an item stack under a ROOT entry in its data. root locates that
 * entry. isCard, isPack, readCard and readPackSet check its TYPE string before reading the keys
 * named by the constants. Every reader gives null or false when the stack is empty or the data,
 * entry or expected type is absent.
 */
package es.selritec.cobbletcg.protocol;

import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class TcgItemData {

    /**
     * Key of the nested entry that holds every other key below.
     */
    public static final String ROOT = "cobbletcg";

    public static final String TYPE = "type";
    public static final String TYPE_CARD = "card";
    public static final String TYPE_PACK = "pack";

    public static final String CARD_ID = "id";
    public static final String CARD_TIER = "tier";
    public static final String CARD_FINISH = "finish";
    public static final String CARD_IMAGE = "img";
    public static final String CARD_IMAGE_HD = "hd";
    public static final String SERIAL = "serial";
    public static final String MISSING = "missing";

    public static final String PACK_SET = "set";
    public static final String PACK_ERA = "era";

    /**
     * Decoded card fields, with tier and finish already mapped from their stored ordinals.
     */
    public record CardRef(String id, TcgTier tier, TcgFinish finish, String image,
                          String imageHd, boolean missing) {}

    private TcgItemData() {
    }

    public static class_2487 root(class_1799 stack) {
        // Empty stacks are rejected before any data lookup.
        if (stack.method_7960()) {
            return null;
        }
        class_9279 data = stack.method_57824(class_9334.field_49628);
        if (data == null) {
            return null;
        }
        class_2487 tag = data.method_57463();
        // Returns null unless ROOT is present with the expected kind.
        return tag.method_10573(ROOT, 10) ? tag.method_10562(ROOT) : null;
    }

    public static boolean isCard(class_1799 stack) {
        class_2487 root = root(stack);
        return root != null && TYPE_CARD.equals(root.method_10558(TYPE));
    }

    public static boolean isPack(class_1799 stack) {
        class_2487 root = root(stack);
        return root != null && TYPE_PACK.equals(root.method_10558(TYPE));
    }

    public static CardRef readCard(class_1799 stack) {
        class_2487 root = root(stack);
        // The type is checked here on the already fetched root rather than through isCard, which
        // would look root up a second time.
        if (root == null || !TYPE_CARD.equals(root.method_10558(TYPE))) {
            return null;
        }
        // Tier and finish are stored as ordinals, so an out-of-range finish reads back as NORMAL
        // through byOrdinal.
        return new CardRef(root.method_10558(CARD_ID), TcgTier.byOrdinal(root.method_10550(CARD_TIER)),
                TcgFinish.byOrdinal(root.method_10550(CARD_FINISH)), root.method_10558(CARD_IMAGE),
                root.method_10558(CARD_IMAGE_HD), root.method_10577(MISSING));
    }

    public static String readPackSet(class_1799 stack) {
        class_2487 root = root(stack);
        if (root == null || !TYPE_PACK.equals(root.method_10558(TYPE))) {
            return null;
        }
        return root.method_10558(PACK_SET);
    }
}
