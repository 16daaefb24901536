// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard: a named piece of render state (no GPU state; plain, written from the mod's calls).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderStateShard {
    public static final RenderStateShard RENDERTYPE_BEACON_BEAM_SHADER = new RenderStateShard("rendertype_beacon_beam_shader");
    public static final RenderStateShard POSITION_COLOR_SHADER = new RenderStateShard("position_color_shader");
    public static final RenderStateShard TRANSLUCENT_TRANSPARENCY = new RenderStateShard("translucent_transparency");
    public static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning_transparency");
    public static final RenderStateShard LEQUAL_DEPTH_TEST = new RenderStateShard("lequal_depth_test");
    public static final RenderStateShard COLOR_DEPTH_WRITE = new RenderStateShard("color_depth_write");
    public static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write");
    public static final RenderStateShard WEATHER_TARGET = new RenderStateShard("weather_target");
    public static final RenderStateShard NO_CULL = new RenderStateShard("no_cull");

    protected final String name;

    public RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * The blur and mipmap flags are ignored here; Minecraft's texture shard applies them as
         * the texture's filtering when it binds it.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture");
            this.texture = texture;
        }

        @Override
        public String toString() {
            return name + "[" + texture + "]";
        }
    }
}
