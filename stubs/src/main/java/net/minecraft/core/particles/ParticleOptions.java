// Stand-in for Minecraft's particle options: the particle's id.
package net.minecraft.core.particles;

public record ParticleOptions(String id) {
}
