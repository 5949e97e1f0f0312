/*
 * Carries one CardView from server to client under the "view_card" id from TcgProtocol.id. The
 * codec delegates to CardView.write and CardView.read, so the byte layout is whatever those two
 * agree on.
 */
package es.selritec.cobbletcg.protocol;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Server → client: show a card preview by CardView. */
public record ViewCardPayload(CardView card) implements class_8710 {
    public static final class_8710.class_9154<ViewCardPayload> TYPE =
            new class_8710.class_9154<>(TcgProtocol.id("view_card"));

    public static final class_9139<class_9129, ViewCardPayload> CODEC =
            class_8710.method_56484(
                    ViewCardPayload::write,
                    ViewCardPayload::read
            );

    private void write(class_9129 buf) { card.write(buf); }

    /**
     * Must consume fields in exactly the order write emits them.
     */
    private static ViewCardPayload read(class_9129 buf) { return new ViewCardPayload(CardView.read(buf)); }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
