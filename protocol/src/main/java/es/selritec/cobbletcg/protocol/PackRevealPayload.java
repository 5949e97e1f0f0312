/*
 * Carries two ints, a token and a revealed count, as a small payload under the pack_reveal id.
 */
package es.selritec.cobbletcg.protocol;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PackRevealPayload(int token, int revealed) implements class_8710 {

    public static final class_8710.class_9154<PackRevealPayload> TYPE =
            new class_8710.class_9154<>(TcgProtocol.id("pack_reveal"));

    public static final class_9139<class_9129, PackRevealPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf),
            PackRevealPayload::read);

    private void write(class_9129 buf) {
        buf.method_10804(token);
        buf.method_10804(revealed);
    }

    private static PackRevealPayload read(class_9129 buf) {
        // Left-to-right argument evaluation reads token first and revealed second, matching write.
        return new PackRevealPayload(buf.method_10816(), buf.method_10816());
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
