// Stand-in for Goblin Traders's com.mrcrayfish.goblintraders.client.renderer.entity.GoblinTraderRenderer: skeleton, written from the mod's calls.
package com.mrcrayfish.goblintraders.client.renderer.entity;

public class GoblinTraderRenderer {
}
