/*
 * Stand-in of Minecraft 1.21.1's ShaderInstance, named by the game renderer's getters.
 */
package net.minecraft;

public final class class_5944 {
    private final String name;

    public class_5944(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
