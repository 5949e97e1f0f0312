/*
 * Stand-in of Minecraft 1.21.1's Minecraft client: one instance holding the open screen, the
 * window, mouse, font, sound and texture managers and the connection. setScreen works as the
 * game's: removed() on the old screen, then init on the new one at the gui-scaled size. Tasks
 * given to execute wait for the client thread, which is whoever plays the host and calls tick
 * or runTasks.
 */
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Consumer;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_437 field_1755;
    public final class_312 field_1729 = new class_312();
    public final class_327 field_1772 = new class_327();

    private final class_1041 window = new class_1041();
    private final class_1144 soundManager = new class_1144();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private class_634 connection;
    private Consumer<class_437> screenListener = screen -> { };

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) field_1755.method_25432();
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, window.method_4486(), window.method_4502());
        screenListener.accept(screen);
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Host: runs the queued tasks on the calling (client) thread. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Host: one client tick, the screen's tick and then the queued tasks. */
    public void tick() {
        if (field_1755 != null) field_1755.method_25393();
        runTasks();
    }

    /** Host: the window changed size; the open screen is laid out again, as the game does. */
    public void resize(int width, int height, double scale) {
        window.setSize(width, height, scale);
        if (field_1755 != null) field_1755.method_25423(this, window.method_4486(), window.method_4502());
    }

    /** Host: the connection opened (non-null) or closed (null). */
    public void setConnection(class_634 connection) {
        this.connection = connection;
    }

    /** Host: told of each screen set, null for none. */
    public void setScreenListener(Consumer<class_437> listener) {
        this.screenListener = listener;
    }
}
