// Stand-in for Tensura's SimpleButton (Tensura): a textured button with a hover tooltip, used for Status Menu tabs.
package io.github.manasmods.tensura.client.screen.widgets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class SimpleButton extends Button {
    private final ResourceLocation texture;

    public SimpleButton(int x, int y, int width, int height, ResourceLocation texture, Component message,
                        Component tooltip, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, DEFAULT_NARRATION);
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        ClassLoader loader = SimpleButton.class.getClassLoader();
        if (loader.getResource(path) == null) throw new IllegalStateException("Missing button texture " + texture + " (" + path + ")");
        this.texture = texture;
        if (!tooltip.getString().isEmpty()) setTooltip(Tooltip.create(tooltip));
    }

    @Override
    protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = getX(), y = getY();
        g.blit(texture, x, y, 0, 0, width, height, width, height);
        // Hovered tabs get a light wash; the selected (inactive) tab a dark one.
        if (!active) g.fill(x, y, x + width, y + height, 0x80000000);
        else if (isHovered) g.fill(x, y, x + width, y + height, 0x40FFFFFF);
        if (!getMessage().getString().isEmpty()) {
            g.drawCenteredString(Minecraft.getInstance().font, getMessage(), x + width / 2, y + (height - 8) / 2, 0xFFFFFFFF);
        }
    }
}
