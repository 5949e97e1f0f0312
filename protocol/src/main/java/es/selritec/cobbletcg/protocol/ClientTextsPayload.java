/*
 * Sends a map of text keys to strings as one payload under the client_texts id. Both sides cap the
 * entry count at MAX_ENTRIES. Reading goes into a LinkedHashMap, so the written order is kept.
 */
package es.selritec.cobbletcg.protocol;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ClientTextsPayload(Map<String, String> texts) implements class_8710 {

    public static final class_8710.class_9154<ClientTextsPayload> TYPE =
            new class_8710.class_9154<>(TcgProtocol.id("client_texts"));

    public static final class_9139<class_9129, ClientTextsPayload> CODEC = class_8710.method_56484(
            (payload, buf) -> payload.write(buf),
            ClientTextsPayload::read);

    private static final int MAX_ENTRIES = 1024;

    private void write(class_9129 buf) {
        // The count is clamped before it is written so the header equals the pairs that follow.
        // With 2000 entries, 1024 is written and the loop stops after the 1024th pair.
        int size = Math.min(texts.size(), MAX_ENTRIES);
        buf.method_10804(size);
        int i = 0;
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            if (i++ >= size) {
                break;
            }
            buf.method_10814(entry.getKey());
            buf.method_10814(entry.getValue());
        }
    }

    private static ClientTextsPayload read(class_9129 buf) {
        int size = Math.min(buf.method_10816(), MAX_ENTRIES);
        Map<String, String> texts = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // A duplicate key in the stream overwrites the earlier value, so the map can end up
            // smaller than size.
            texts.put(buf.method_19772(), buf.method_19772());
        }
        return new ClientTextsPayload(texts);
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }
}
