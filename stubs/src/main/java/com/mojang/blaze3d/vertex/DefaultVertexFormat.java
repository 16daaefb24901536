// Stand-in for Minecraft (Mojang library)'s com.mojang.blaze3d.vertex.DefaultVertexFormat: skeleton, written from the mod's calls.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
}
