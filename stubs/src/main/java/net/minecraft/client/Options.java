// Stand-in for Minecraft's client Options (Minecraft): the settings the mod's screens read and change.
package net.minecraft.client;

public class Options {
    /** 0 means automatic: the largest scale that still fits the window. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("guiScale", 0, v -> v != null && v >= 0);

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }
}
