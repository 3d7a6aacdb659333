// Stand-in for Minecraft's AttributeInstance: one attribute's base value on one entity (modifiers are not modelled).
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = attribute.value().sanitizeValue(baseValue);
    }

    public Holder<Attribute> getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = attribute.value().sanitizeValue(value);
    }

    public double getValue() {
        return baseValue;
    }
}
