// Stand-in for Minecraft's particle types: named particle kinds.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions SOUL = new ParticleOptions("minecraft:soul");

    private ParticleTypes() {
    }
}
