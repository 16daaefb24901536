// Stand-in for Goblin Traders' com.mrcrayfish.goblintraders.client.renderer.entity.GoblinTraderRenderer: the goblin renderer (draws nothing; plain, written from the mod's calls).
package com.mrcrayfish.goblintraders.client.renderer.entity;

import com.mrcrayfish.goblintraders.entity.AbstractGoblinEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class GoblinTraderRenderer extends EntityRenderer<AbstractGoblinEntity> {
    public GoblinTraderRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractGoblinEntity entity) {
        return ResourceLocation.fromNamespaceAndPath("goblintraders", "textures/entity/goblin_trader.png");
    }
}
