/*
 * Describes one opened pack: a token, set id, set name, logo, era number and the cards it
 * revealed. Each card is encoded through CardView's own write and read. The card list is capped at
 * MAX_CARDS on both write and read. This keeps the count header and the cards that follow in
 * agreement.
 */
package es.selritec.cobbletcg.protocol;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenPackPayload(int token, String setId, String setName, String logo, int era,
                              List<CardView> cards) implements class_8710 {

    public static final class_8710.class_9154<OpenPackPayload> TYPE =
            new class_8710.class_9154<>(TcgProtocol.id("open_pack2"));

    public static final class_9139<class_9129, OpenPackPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf),
            OpenPackPayload::read);

    public static final int MAX_CARDS = 512;

    private void write(class_9129 buf) {
        buf.method_10804(token);
        buf.method_10814(setId);
        buf.method_10814(setName);
        buf.method_10814(logo);
        buf.method_10804(era);
        // Count and loop both stop at MAX_CARDS, so a 600-card list sends a header of 512 and
        // exactly 512 cards.
        buf.method_10804(Math.min(cards.size(), MAX_CARDS));
        for (int i = 0; i < cards.size() && i < MAX_CARDS; i++) {
            cards.get(i).write(buf);
        }
    }

    private static OpenPackPayload read(class_9129 buf) {
        int token = buf.method_10816();
        String setId = buf.method_19772();
        String setName = buf.method_19772();
        String logo = buf.method_19772();
        int era = buf.method_10816();
        int size = Math.min(buf.method_10816(), MAX_CARDS);
        // The list is presized from the clamped count, so a large count in the stream cannot
        // request more than MAX_CARDS slots.
        List<CardView> cards = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            cards.add(CardView.read(buf));
        }
        return new OpenPackPayload(token, setId, setName, logo, era, cards);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
