package com.evtetor.client;

import com.evtetor.EvteTor;

import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.client.screen.widgets.SimpleButton;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Client-guarded wiring for the Status Menu's "Rebirth" tab and the Echo renderer.
 * Touches Tensura's client classes + net.minecraft.client types, so it is only
 * registered on the physical client (see {@link EvteTor} constructor).
 */
public class RebirthClientSetup {

	/**
	 * Adds a {@code Rebirth} tab to the Status Menu, placed next to the innermost
	 * existing tab {@link SimpleButton} and sized like it. Any failure is logged so it
	 * can at worst hide the tab, never break the menu.
	 */
	public static void onScreenInit(ScreenEvent.Init.Post event) {
		// Only Tensura's Status Menu gets the tab; other screens pass through untouched.
		if (!(event.getScreen() instanceof MainScreen screen)) return;
		try {
			addRebirthTab(event, screen);
		} catch (Throwable t) {
			EvteTor.LOGGER.error("Failed to add Rebirth tab to the Status Menu", t);
		}
	}

	private static void addRebirthTab(ScreenEvent.Init.Post event, MainScreen screen) {
		// Tab buttons are small near-square widgets; split them into left/right columns.
		SimpleButton leftAnchor = null, rightAnchor = null;
		for (GuiEventListener listener : event.getListenersList()) {
			if (!(listener instanceof SimpleButton w)) continue;
			if (w.getWidth() > 48 || w.getHeight() > 48) continue; // skip big icon/panel slots
			// Splits at the screen midpoint, keeping the rightmost left-column tab and the
			// leftmost right-column tab, i.e. the ones nearest the centre.
			if (w.getX() > screen.width / 2) {
				if (rightAnchor == null || w.getX() < rightAnchor.getX()) rightAnchor = w;
			} else {
				if (leftAnchor == null || w.getX() > leftAnchor.getX()) leftAnchor = w;
			}
		}
		// Prefer the innermost right-column tab; otherwise use the innermost left-column one.
		SimpleButton anchor = rightAnchor != null ? rightAnchor : leftAnchor;
		if (anchor == null) {
			// Without an anchor the menu opens normally, just with no Rebirth tab.
			EvteTor.LOGGER.info("Status Menu: no anchor found for the Rebirth tab");
			return;
		}
		// A 2-pixel gap is left between columns; for example, a right-column anchor at x=300 with
		// width 20 puts the new tab at x=278.
		int x = rightAnchor != null
				? anchor.getX() - anchor.getWidth() - 2   // new column left of the existing right column
				: anchor.getX() + anchor.getWidth() + 2;  // new column right of the existing left column
		ResourceLocation texture = ResourceLocation.fromNamespaceAndPath(EvteTor.MODID, "textures/gui/rebirth_tab.png");
		// Copies the anchor's y, width and height so the new tab lines up with the existing row.
		SimpleButton tab = new SimpleButton(x, anchor.getY(), anchor.getWidth(), anchor.getHeight(),
				texture, Component.empty(),
				Component.literal(RebirthScreen.brand() + " - requirements, pools & progress"),
				b -> Minecraft.getInstance().setScreen(new RebirthScreen()));
		event.addListener(tab);
	}

	/** Opens the ruleset editor screen. */
	public static void openEditor() {
		Minecraft.getInstance().setScreen(new RebirthEditorScreen(null));
	}

	/**
	 * Registers the Echo renderer. Added to the mod bus from the constructor only on
	 * {@code Dist.CLIENT}, so the client-only renderer classes never load on a server.
	 */
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// ECHO is registered by the time renderers are registered, so get() resolves here.
		event.registerEntityRenderer(EvteTor.ECHO.get(), EchoRenderer::new);
	}
}
