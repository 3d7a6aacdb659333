// Stand-in for Minecraft's DefaultPlayerSkin (Minecraft): the built-in skin a UUID maps to.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        // Slim variants first, then wide ones.
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i] = skin("slim", NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[NAMES.length + i] = skin("wide", NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin skin(String kind, String name, PlayerSkin.Model model) {
        return new PlayerSkin(ResourceLocation.withDefaultNamespace("textures/entity/player/" + kind + "/" + name + ".png"), model);
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
