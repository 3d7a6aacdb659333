// Stand-in for Tensura's attributes (Tensura): maximum magicule, aura and spiritual health.
package io.github.manasmods.tensura.registry.attribute;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.ai.attributes.Attribute;

public final class TensuraAttributes {
    public static final Holder<Attribute> MAX_MAGICULE =
            Holder.direct(new Attribute("attribute.tensura.max_magicule", 1000.0, 0.0, 1.0E12));
    public static final Holder<Attribute> MAX_AURA =
            Holder.direct(new Attribute("attribute.tensura.max_aura", 1000.0, 0.0, 1.0E12));
    public static final Holder<Attribute> MAX_SPIRITUAL_HEALTH =
            Holder.direct(new Attribute("attribute.tensura.max_spiritual_health", 100.0, 0.0, 1.0E9));

    private TensuraAttributes() {
    }
}
