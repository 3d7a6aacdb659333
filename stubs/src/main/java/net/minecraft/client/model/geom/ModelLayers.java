// Stand-in for Minecraft's ModelLayers (Minecraft): the known model layers, including both player models.
package net.minecraft.client.model.geom;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    /**
     * Only the player layers are registered; Minecraft registers one per built-in model.
     */
    private static final Set<ModelLayerLocation> ALL = new LinkedHashSet<>();
    public static final ModelLayerLocation PLAYER = register("player");
    public static final ModelLayerLocation PLAYER_SLIM = register("player_slim");

    private ModelLayers() {
    }

    private static ModelLayerLocation register(String model) {
        ModelLayerLocation location = new ModelLayerLocation(ResourceLocation.withDefaultNamespace(model), "main");
        ALL.add(location);
        return location;
    }

    public static Set<ModelLayerLocation> getKnownLocations() {
        return Set.copyOf(ALL);
    }
}
