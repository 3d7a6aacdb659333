// Stand-in for Mojang's game Window (Minecraft): framebuffer size and GUI scale, without a real window.
package com.mojang.blaze3d.platform;

public final class Window {
    private int width = 1920;
    private int height = 1080;
    private int guiScale = 1;
    private Runnable onResize = () -> { };

    public void setResizeListener(Runnable onResize) {
        this.onResize = onResize;
    }

    /** Host side: the window was resized; the game lays itself out again. */
    public void setWindowSize(int width, int height) {
        if (width < 1 || height < 1) throw new IllegalArgumentException("Window size must be positive");
        this.width = width;
        this.height = height;
        onResize.run();
    }

    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }

    /** The requested scale (0 = auto), lowered to the largest one whose scaled size stays at least 320x240. */
    public int calculateScale(int requested) {
        int max = 1;
        while (width / (max + 1) >= 320 && height / (max + 1) >= 240) max++;
        return requested == 0 ? max : Math.min(requested, max);
    }

    public void setGuiScale(int scale) {
        this.guiScale = scale;
    }

    public int getGuiScale() {
        return guiScale;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
