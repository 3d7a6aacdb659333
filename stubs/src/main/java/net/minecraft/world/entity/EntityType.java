// Stand-in for Minecraft's EntityType: a factory with a category, plus a handful of vanilla and Tensura mob types.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final MobCategory category;

    private EntityType(EntityFactory<T> factory, MobCategory category) {
        this.factory = factory;
        this.category = category;
    }

    /** The vanilla and Tensura types this stand-in knows; players and items are MISC like in the game. */
    public static void bootstrap(Registry<EntityType<?>> registry) {
        String[][] mobs = {
                {"minecraft", "pig", "CREATURE"}, {"minecraft", "zombie", "MONSTER"}, {"minecraft", "skeleton", "MONSTER"},
                {"minecraft", "wither", "MONSTER"}, {"minecraft", "ender_dragon", "MONSTER"}, {"minecraft", "player", "MISC"},
                {"minecraft", "item", "MISC"}, {"tensura", "orc_lord", "MONSTER"}, {"tensura", "orc_disaster", "MONSTER"},
                {"tensura", "charybdis", "MONSTER"}, {"tensura", "ifrit", "MONSTER"}, {"tensura", "tempest_serpent", "MONSTER"}};
        for (String[] m : mobs) {
            // Every type listed here, pig and player included, builds a plain Mob. In the game
            // each vanilla type builds its own class, such as a pig or a zombie.
            registry.register(ResourceLocation.fromNamespaceAndPath(m[0], m[1]),
                    Builder.of(Mob::new, MobCategory.valueOf(m[2])).build(m[1]));
        }
        registry.register(ResourceLocation.withDefaultNamespace("iron_golem"),
                Builder.of(IronGolem::new, MobCategory.MISC).sized(1.4F, 2.7F).build("iron_golem"));
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "entity." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        /** Size, eye height and tracking range only matter to physics, the renderer and the network, which are not rebuilt. */
        public Builder<T> sized(float width, float height) {
            // The width and height are ignored, so no built type carries a size. In the game,
            // sized sets the entity's dimensions.
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            return this;
        }

        public Builder<T> clientTrackingRange(int chunks) {
            return this;
        }

        public EntityType<T> build(String name) {
            return new EntityType<>(factory, category);
        }
    }
}
