// Stand-in for NeoForge's EntityRenderersEvent (NeoForge): mod-bus event collecting entity renderer providers.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Only RegisterRenderers is here, whereas NeoForge's event also has layer-definition and
 * layer-adding subclasses.
 */
public abstract class EntityRenderersEvent extends Event implements IModBusEvent {
    public static class RegisterRenderers extends EntityRenderersEvent {
        private final Map<EntityType<?>, EntityRendererProvider<?>> providers = new LinkedHashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
            providers.put(type, provider);
        }

        /** Host side: builds the renderer registered for the type. */
        @SuppressWarnings("unchecked")
        public <T extends Entity> EntityRenderer<T> createRenderer(EntityType<T> type, EntityRendererProvider.Context context) {
            EntityRendererProvider<T> provider = (EntityRendererProvider<T>) providers.get(type);
            if (provider == null) throw new IllegalStateException("No renderer registered for " + type);
            return provider.create(context);
        }
    }
}
