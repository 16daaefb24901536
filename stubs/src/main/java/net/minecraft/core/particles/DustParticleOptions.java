// Stand-in for Minecraft's net.minecraft.core.particles.DustParticleOptions: coloured dust particle options (plain constant data, written from the mod's calls).
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        this.scale = scale;
    }

    @Override
    public String toString() {
        return "dust " + color + " " + scale;
    }
}
