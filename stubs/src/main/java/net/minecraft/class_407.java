/*
 * Stand-in of Minecraft 1.21.1's ConfirmLinkScreen: asks whether to open a url. No browser is
 * here, so either answer goes back to the screen it came from, as the game does after opening.
 */
package net.minecraft;

public class class_407 extends class_437 {
    private final class_437 lastScreen;
    private final String url;

    private class_407(class_437 lastScreen, String url) {
        super(class_2561.method_43470("Do you want to open this link?"));
        this.lastScreen = lastScreen;
        this.url = url;
    }

    public static void method_49623(class_437 lastScreen, String url) {
        class_310.method_1551().method_1507(new class_407(lastScreen, url));
    }

    public String url() {
        return url;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Open"), b -> method_25419())
                .method_46434(field_22789 / 2 - 154, field_22790 / 6 + 96, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Cancel"), b -> method_25419())
                .method_46434(field_22789 / 2 + 4, field_22790 / 6 + 96, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        g.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFFFF);
        g.method_25300(field_22793, url, field_22789 / 2, 90, 0xFFFFFFFF);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(lastScreen);
    }
}
