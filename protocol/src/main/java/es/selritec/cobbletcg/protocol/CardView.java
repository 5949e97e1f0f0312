/*
 * Carries one card's display data across the network. The ten fields go into a buffer in
 * declaration order and are read back in that same order. Tier and finish travel as plain ints and
 * are mapped to enums only when asked.
 */
package es.selritec.cobbletcg.protocol;

import net.minecraft.class_2540;

public record CardView(String id, String name, String setName, String number, String rarity,
                       int tier, int finish, String image, String imageHd, String artist) {

    public TcgTier tierEnum() {
        return TcgTier.byOrdinal(tier);
    }

    public TcgFinish finishEnum() {
        return TcgFinish.byOrdinal(finish);
    }

    /**
     * The order of these calls is the wire format, so it must match read exactly. The int fields
     * are written as varints between the strings.
     */
    public void write(class_2540 buf) {
        buf.method_10814(id);
        buf.method_10814(name);
        buf.method_10814(setName);
        buf.method_10814(number);
        buf.method_10814(rarity);
        buf.method_10804(tier);
        buf.method_10804(finish);
        buf.method_10814(image);
        buf.method_10814(imageHd);
        buf.method_10814(artist);
    }

    public static CardView read(class_2540 buf) {
        // Java evaluates constructor arguments left to right, so the reads consume the buffer in
        // the order write produced.
        return new CardView(buf.method_19772(), buf.method_19772(), buf.method_19772(),
                buf.method_19772(), buf.method_19772(), buf.method_10816(), buf.method_10816(),
                buf.method_19772(), buf.method_19772(), buf.method_19772());
    }
}
