/*
 * Stand-in of Minecraft 1.21.1's MutableComponent: literal text or a translation key with its
 * arguments, a style and sibling components. A translation resolves through the loaded language
 * (class_2477) and shows the key itself when the language lacks it, as the game does.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class class_5250 implements class_2561 {
    /**
     * Only %s and %% are matched here, so other specifiers such as %d stay in the text as written,
     * where the game rejects the pattern and shows it unformatted.
     */
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String literal;
    private final String key;
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String text) {
        return new class_5250(text, null, null);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args);
    }

    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_54663(int rgb) {
        style = style.method_36139(rgb);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> operator) {
        style = operator.apply(style);
        return this;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? literal : resolve());
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String resolve() {
        String pattern = class_2477.method_10517().method_48307(key);
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        int end = 0;
        while (m.find()) {
            out.append(pattern, end, m.start());
            end = m.end();
            if (m.group(2).equals("%")) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An argument index that is out of range gives the bare key here, while the game shows
            // the translated pattern unformatted.
            if (index < 0 || index >= args.length) return key;
            Object arg = args[index];
            out.append(arg instanceof class_2561 c ? c.getString() : String.valueOf(arg));
        }
        return out.append(pattern.substring(end)).toString();
    }

    /** Adds every translation key in this text, its arguments and siblings that the language lacks. */
    void collectMissing(List<String> out) {
        if (key != null) {
            if (!class_2477.method_10517().method_4678(key)) out.add(key);
            for (Object arg : args) if (arg instanceof class_5250 c) c.collectMissing(out);
        }
        for (class_2561 sibling : siblings) if (sibling instanceof class_5250 c) c.collectMissing(out);
    }

    @Override
    public String toString() {
        return getString();
    }
}
