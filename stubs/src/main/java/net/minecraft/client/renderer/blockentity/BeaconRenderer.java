// Stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BeaconRenderer: the beacon beam texture (plain, written from the mod's calls).
package net.minecraft.client.renderer.blockentity;

import net.minecraft.resources.ResourceLocation;

public final class BeaconRenderer {
    public static final ResourceLocation BEAM_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/beacon_beam.png");

    private BeaconRenderer() {
    }
}
