/*
 * Stand-in of Minecraft 1.21.1's SoundManager: plays nothing, but keeps each sound played and
 * tells the host's listener.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class class_1144 {
    private final List<class_1109> played = new ArrayList<>();
    private Consumer<class_1109> listener = sound -> { };

    public void method_4873(class_1109 sound) {
        played.add(sound);
        listener.accept(sound);
    }

    /** Every sound played so far. */
    public List<class_1109> played() {
        return played;
    }

    public void setListener(Consumer<class_1109> listener) {
        this.listener = listener;
    }
}
