// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod names (plain, written from the mod's calls).
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("block");
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color");

    private DefaultVertexFormat() {
    }
}
