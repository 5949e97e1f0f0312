/*
 * Stand-in of Minecraft 1.21.1's GuiGraphics. It draws nothing: it keeps a frame log for the host
 * to print, with each string drawn and its box on screen after the pose, each texture blitted,
 * each tesselator batch with its bound texture and screen box, each texture that is neither
 * registered with the texture manager nor a class-path resource (missing, as the game warns) and
 * each translation key the language lacks (untranslated).
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class class_332 {
    private static class_332 current;

    private final class_310 minecraft;
    private final class_4587 pose = new class_4587();
    private final List<Entry> frame = new ArrayList<>();

    /** One frame log line: kind is text, blit, batch, item, missing or untranslated. */
    public record Entry(String kind, String text, float x0, float y0, float x1, float y1) {
        public float centerX() {
            return (x0 + x1) / 2f;
        }

        public float centerY() {
            return (y0 + y1) / 2f;
        }

        @Override
        public String toString() {
            return switch (kind) {
                case "missing", "untranslated" -> kind + " " + text;
                case "text" -> String.format("text \"%s\" at %.0f,%.0f", text, x0, y0);
                default -> String.format("%s %s box %.0f,%.0f-%.0f,%.0f", kind, text, x0, y0, x1, y1);
            };
        }
    }

    public class_332(class_310 minecraft) {
        this.minecraft = minecraft;
        current = this;
    }

    /** What this frame drew, in order. */
    public List<Entry> frame() {
        return frame;
    }

    public class_4587 method_51448() {
        return pose;
    }

    public void method_51452() {
    }

    static void logBatch(class_9801 mesh, class_2960 texture) {
        if (current == null) return;
        current.frame.add(new Entry("batch", texture != null ? texture.toString() : mesh.format().toString(),
                mesh.minX(), mesh.minY(), mesh.maxX(), mesh.maxY()));
        if (texture != null) current.checkTexture(texture);
    }

    private void add(String kind, String text, float x0, float y0, float x1, float y1) {
        Vector3f a = pose.method_23760().method_23761().transformPosition(new Vector3f(x0, y0, 0));
        Vector3f b = pose.method_23760().method_23761().transformPosition(new Vector3f(x1, y1, 0));
        frame.add(new Entry(kind, text, Math.min(a.x, b.x), Math.min(a.y, b.y), Math.max(a.x, b.x), Math.max(a.y, b.y)));
    }

    private void checkTexture(class_2960 id) {
        boolean known = minecraft.method_1531().method_4619(id) != null
                || class_332.class.getClassLoader().getResource("assets/" + id.method_12836() + "/" + id.method_12832()) != null;
        if (!known && frame.stream().noneMatch(e -> e.kind().equals("missing") && e.text().equals(id.toString()))) {
            frame.add(new Entry("missing", id.toString(), 0, 0, 0, 0));
        }
    }

    private void checkText(class_2561 text) {
        if (text instanceof class_5250 c) {
            List<String> keys = new ArrayList<>();
            c.collectMissing(keys);
            for (String key : keys) frame.add(new Entry("untranslated", key, 0, 0, 0, 0));
        }
    }

    public void method_25294(int x0, int y0, int x1, int y1, int argb) {
    }

    public void method_25296(int x0, int y0, int x1, int y1, int argbTop, int argbBottom) {
    }

    public void method_49601(int x, int y, int w, int h, int argb) {
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        add("blit", texture.toString(), x, y, x + w, y + h);
        checkTexture(texture);
    }

    public void method_25293(class_2960 texture, int x, int y, int w, int h, float u, float v, int uW, int vH,
                             int texW, int texH) {
        add("blit", texture.toString(), x, y, x + w, y + h);
        checkTexture(texture);
    }

    public int method_51433(class_327 font, String text, int x, int y, int argb, boolean shadow) {
        int w = font.method_1727(text);
        add("text", text, x, y, x + w, y + font.field_2000);
        return x + w;
    }

    public int method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
        checkText(text);
        return method_51433(font, text.getString(), x, y, argb, shadow);
    }

    public int method_51430(class_327 font, class_5481 text, int x, int y, int argb, boolean shadow) {
        return method_51433(font, text.text(), x, y, argb, shadow);
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int argb) {
        method_51439(font, text, centerX - font.method_27525(text) / 2, y, argb, true);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int argb) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, argb, true);
    }

    public void method_51434(class_327 font, List<class_2561> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) method_51439(font, lines.get(i), x + 12, y - 12 + i * 10, -1, true);
    }

    public void method_51447(class_327 font, List<class_5481> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) method_51430(font, lines.get(i), x + 12, y - 12 + i * 10, -1, true);
    }

    public void method_44379(int x0, int y0, int x1, int y1) {
    }

    public void method_44380() {
    }

    public void method_51422(float r, float g, float b, float a) {
    }

    /** renderItem(stack, x, y): the game's public entry to the item drawing below. */
    public void method_51427(class_1799 stack, int x, int y) {
        method_51425(null, null, stack, x, y, 0, 0);
    }

    /** The game's private renderItem, which GuiGraphicsMixin hooks; here it logs the item sprite. */
    private void method_51425(class_1309 entity, class_1937 level, class_1799 stack, int x, int y, int seed,
                              int guiOffset) {
        if (!stack.method_7960()) add("item", "sprite", x, y, x + 16, y + 16);
    }
}
