/*
 * Builds a popup menu through chained calls; place then measures and positions it, and render and
 * click walk the rows with the same layout so a click lands on the row drawn there. place must run
 * before render, contains or click, since it sets x, y, width and the shared label column. render
 * also records the hovered cell's tooltip for the caller to draw afterwards.
 */
package es.selritec.cobbletcg.client.table;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * A small popup menu of titles, entries, separators and rows of cells, placed
 * at an anchor and kept on screen.
 */
final class TableMenu {
    /**
     * Height of every row except separators, which take 5.
     */
    static final int ROW = 13;

    /** One button in a row of cells. */
    record Cell(class_2561 label, class_2960 icon, boolean on, class_2561 tooltip, Runnable action) {}

    /**
     * One record covers every row kind: header for titles, separator for dividers, a non-empty
     * cells list for button rows, otherwise an entry.
     */
    private record Row(class_2561 label, class_2960 icon, int color, Runnable action,
                       boolean header, boolean separator, List<Cell> cells) {}

    private static final int PAD = 4;
    /** Drawn size of a row's icon. */
    private static final int ICON = 10;

    private final List<Row> rows = new ArrayList<>();
    private int x;
    private int y;
    private int width;
    /**
     * Widest label among cell rows; cells start after this column so they line up across rows.
     */
    private int labelWidth;
    private class_2561 tooltip;

    TableMenu title(class_2561 label, int color) {
        rows.add(new Row(label, null, color, null, true, false, List.of()));
        return this;
    }

    TableMenu entry(class_2561 label, class_2960 icon, int color, Runnable action) {
        rows.add(new Row(label, icon, color, action, false, false, List.of()));
        return this;
    }

    TableMenu entry(class_2561 label, class_2960 icon, Runnable action) {
        return entry(label, icon, TableArt.TEXT, action);
    }

    /** A row of joined buttons sharing one label. */
    TableMenu cells(class_2561 label, List<Cell> cells) {
        // An empty cell list adds no row.
        if (!cells.isEmpty()) rows.add(new Row(label, null, TableArt.MUTED, null, false, false, cells));
        return this;
    }

    TableMenu separator() {
        // A separator is never added first or right after another.
        if (!rows.isEmpty() && !rows.get(rows.size() - 1).separator()) {
            rows.add(new Row(class_2561.method_43473(), null, 0, null, false, true, List.of()));
        }
        return this;
    }

    boolean isEmpty() {
        // True when nothing can be clicked; titles and separators alone count as empty.
        return rows.stream().noneMatch(r -> r.action() != null || !r.cells().isEmpty());
    }

    /** Anchor the menu at the given point and fit it on screen. */
    TableMenu place(class_327 font, int anchorX, int anchorY, int screenW, int screenH) {
        labelWidth = 0;
        int w = 60;
        // The label column is measured over cell rows only.
        for (Row row : rows) {
            if (row.separator() || row.cells().isEmpty()) continue;
            labelWidth = Math.max(labelWidth, font.method_27525(row.label()));
        }
        for (Row row : rows) {
            if (row.separator()) continue;
            if (row.cells().isEmpty()) {
                // An entry needs its label, the icon plus a gap when present, and padding on both
                // sides; the width never drops below 60.
                w = Math.max(w, font.method_27525(row.label()) + (row.icon() != null ? PAD + ICON : 0) + PAD * 2);
            } else {
                // A cell row needs the label column and its gap, then each cell plus a 2-pixel
                // gap.
                int cellsW = labelWidth + (labelWidth > 0 ? PAD : 0);
                for (Cell cell : row.cells()) cellsW += cellWidth(font, cell) + 2;
                w = Math.max(w, cellsW + PAD * 2);
            }
        }
        width = w;
        int h = height();
        // Clamping keeps a 2-pixel margin; if the menu is larger than the screen, the left or top
        // edge stays at 2.
        x = Math.max(2, Math.min(anchorX, screenW - width - 2));
        y = Math.max(2, Math.min(anchorY, screenH - h - 2));
        return this;
    }

    private int height() {
        // Example: a title, an entry, a separator and another entry give 4 + 13 + 13 + 5 + 13 + 4
        // - 2 = 50.
        int h = PAD;
        for (Row row : rows) h += row.separator() ? 5 : ROW;
        return h + PAD - 2;
    }

    boolean contains(double mx, double my) {
        return mx >= x && mx < x + width && my >= y && my < y + height();
    }

    void render(class_332 g, class_327 font, int mouseX, int mouseY) {
        // Cleared every frame so a stale tooltip never shows after the cursor leaves.
        tooltip = null;
        TableArt.panel(g, x, y, x + width, y + height(), 0xF20A1022, 0xFF3A4C80);
        int rowY = y + PAD;
        for (Row row : rows) {
            if (row.separator()) {
                g.method_25294(x + PAD, rowY + 2, x + width - PAD, rowY + 3, TableArt.PANEL_EDGE);
                rowY += 5;
                continue;
            }
            if (row.header()) {
                g.method_51439(font, row.label(), x + PAD, rowY + 2, row.color(), false);
            } else if (row.cells().isEmpty()) {
                // Entries highlight across the full menu width.
                boolean hover = mouseX >= x && mouseX < x + width && mouseY >= rowY && mouseY < rowY + ROW;
                if (hover) g.method_25294(x + 1, rowY, x + width - 1, rowY + ROW, 0x405AC8FA);
                int textX = x + PAD;
                if (row.icon() != null) {
                    TableArt.blit(g, row.icon(), textX, rowY + 1.5f, ICON, ICON, TableArt.ICON, TableArt.ICON);
                    textX += ICON + 4;
                }
                g.method_51439(font, row.label(), textX, rowY + 3, hover ? 0xFFFFFFFF : row.color(), false);
            } else {
                int cellX = x + PAD;
                if (labelWidth > 0) {
                    g.method_51439(font, row.label(), cellX, rowY + 3, row.color(), false);
                    cellX += labelWidth + PAD;
                }
                for (Cell cell : row.cells()) {
                    int w = cellWidth(font, cell);
                    // Cell hover stops one pixel short of the row, matching the cell's drawn
                    // height.
                    boolean hover = mouseX >= cellX && mouseX < cellX + w && mouseY >= rowY && mouseY < rowY + ROW - 1;
                    int body = cell.on() ? 0xFF2C6E4A : (hover ? 0xFF2B4380 : 0xFF17224A);
                    TableArt.panel(g, cellX, rowY, cellX + w, rowY + ROW - 1, body, cell.on() ? TableArt.GREEN : 0xFF3A4C80);
                    if (cell.icon() != null) {
                        TableArt.blit(g, cell.icon(), cellX + 1, rowY + 0.5f, ICON + 1, ICON + 1, TableArt.ICON, TableArt.ICON);
                    } else {
                        g.method_51439(font, cell.label(), cellX + 3, rowY + 2, 0xFFFFFFFF, false);
                    }
                    if (hover && cell.tooltip() != null) tooltip = cell.tooltip();
                    cellX += w + 2;
                }
            }
            rowY += ROW;
        }
    }

    /** Tooltip of the cell under the cursor in the last render, or null. */
    class_2561 tooltip() {
        return tooltip;
    }

    /** @return true when the click ran an action of the menu. */
    boolean click(class_327 font, double mx, double my) {
        int rowY = y + PAD;
        for (Row row : rows) {
            // Mirrors render step for step; any change to row heights or cell spacing there must
            // be made here too.
            if (row.separator()) { rowY += 5; continue; }
            if (my >= rowY && my < rowY + ROW) {
                if (row.cells().isEmpty()) {
                    if (row.action() != null && mx >= x && mx < x + width) {
                        row.action().run();
                        return true;
                    }
                    // Titles and entries without an action take the click but return false.
                    return false;
                }
                // Cells start after the label column, as in render.
                int cellX = x + PAD + (labelWidth > 0 ? labelWidth + PAD : 0);
                for (Cell cell : row.cells()) {
                    int w = cellWidth(font, cell);
                    if (mx >= cellX && mx < cellX + w) {
                        if (cell.action() != null) cell.action().run();
                        // A hit on a cell with no action is reported as not handled.
                        return cell.action() != null;
                    }
                    cellX += w + 2;
                }
                return false;
            }
            rowY += ROW;
        }
        return false;
    }

    private static int cellWidth(class_327 font, Cell cell) {
        // Icon cells are a fixed 12 wide; text cells get 6 pixels of padding and are never
        // narrower than a row is tall.
        return cell.icon() != null ? ICON + 2 : Math.max(ROW, font.method_27525(cell.label()) + 6);
    }
}
