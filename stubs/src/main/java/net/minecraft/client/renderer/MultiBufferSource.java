// Stand-in for Minecraft's MultiBufferSource (Minecraft): receives entity draws; Recorder keeps them for the host.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public interface MultiBufferSource {
    /** One model drawn for an entity: its texture, model kind and the layer it was baked from. */
    record Draw(UUID entity, String entityType, ResourceLocation texture, String model, boolean slim,
                String layer, double x, double y, double z, int light) {
    }

    void draw(Draw draw);

    class Recorder implements MultiBufferSource {
        private final List<Draw> draws = new ArrayList<>();

        @Override
        public void draw(Draw draw) {
            draws.add(draw);
        }

        public List<Draw> draws() {
            return draws;
        }
    }
}
