/*
 * Plays UI sounds through the client sound manager, each one a fixed event with a set pitch and
 * volume. Every call goes through play, which returns silently when the sounds setting is off.
 */
package es.selritec.cobbletcg.client.render;

import es.selritec.cobbletcg.client.CobbleTCGClient;
import es.selritec.cobbletcg.protocol.TcgTier;

import net.minecraft.class_1109;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6880;

/**
 * Client-side UI sound effects for card interactions.
 */
public final class UiSounds {
    private UiSounds() {}

    public static void play(class_3414 event, float pitch, float volume) {
        if (!CobbleTCGClient.config().isSounds()) return;
        class_310.method_1551().method_1483().method_4873(class_1109.method_4757(event, pitch, volume));
    }

    /**
     * Unwraps the holder with comp_349 and delegates, so the config check covers both overloads.
     */
    public static void play(class_6880<class_3414> event, float pitch, float volume) {
        play(event.comp_349(), pitch, volume);
    }

    public static void open() {
        play(class_3417.field_17481, 1.1f, 0.8f);
    }

    public static void tear() {
        // tear the top seal, then pop the pack free
        play(class_3417.field_17481, 0.6f, 1.0f);
        play(class_3417.field_34375, 1.2f, 0.8f);
    }

    /** A streaming tear during the drag, pitch-rising with progress. */
    public static void tearStep(float progress) {
        // Pitch rises linearly from 1.2 at progress 0 to 2.0 at progress 1, at volume 0.35.
        play(class_3417.field_17481, 1.2f + progress * 0.8f, 0.35f);
    }

    public static void flip() {
        // A random pitch between 1.3 and 1.5 keeps repeated flips from sounding identical.
        play(class_3417.field_17481, 1.3f + (float) Math.random() * 0.2f, 0.7f);
    }

    public static void reveal(TcgTier tier) {
        // ULTRA plays two events at once, SECRET and HYPER share one, and any other tier plays
        // nothing.
        switch (tier) {
            case HOLO -> play(class_3417.field_26980, 1.2f, 1.0f);
            case DOUBLE -> play(class_3417.field_14793, 1.5f, 0.8f);
            case ULTRA -> {
                play(class_3417.field_14725, 1.2f, 0.9f);
                play(class_3417.field_26942, 1.0f, 0.8f);
            }
            case SECRET, HYPER -> play(class_3417.field_15195, 1.0f, 1.0f);
            default -> {
            }
        }
    }

}
