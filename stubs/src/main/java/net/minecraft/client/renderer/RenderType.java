// Stand-in for Minecraft's net.minecraft.client.renderer.RenderType: a named kind of geometry a buffer source hands out consumers for (plain, written from the mod's calls).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> BY_TEXTURE = new ConcurrentHashMap<>();
    private static final RenderType SOLID = new RenderType("solid");
    private static final RenderType TRANSLUCENT = new RenderType("translucent");
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final RenderType LINES = new RenderType("lines");

    protected RenderType(String name) {
        super(name);
    }

    public static RenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        // Only the name is kept; format, mode, buffer size, crumbling and sorting flags and the
        // composite state are all ignored, unlike Minecraft, where they decide how the buffer is
        // built and drawn.
        return new RenderType(name);
    }

    public static RenderType solid() {
        return SOLID;
    }

    public static RenderType translucent() {
        return TRANSLUCENT;
    }

    public static RenderType lightning() {
        return LIGHTNING;
    }

    public static RenderType lines() {
        return LINES;
    }

    public static RenderType entityTranslucent(ResourceLocation texture) {
        return textured("entity_translucent", texture);
    }

    public static RenderType entityCutoutNoCull(ResourceLocation texture) {
        return textured("entity_cutout_no_cull", texture);
    }

    public static RenderType eyes(ResourceLocation texture) {
        return textured("eyes", texture);
    }

    /** One instance per kind and texture, so equal requests share a buffer. */
    private static RenderType textured(String kind, ResourceLocation texture) {
        return BY_TEXTURE.computeIfAbsent(kind + "[" + texture + "]", RenderType::new);
    }

    public static final class CompositeState {
        private CompositeState() {
        }

        public static Builder builder() {
            return new Builder();
        }

        /**
         * Every setter ignores its shard and createCompositeState ignores the outline flag, so a
         * built state holds nothing; Minecraft's builder records each piece of state.
         */
        public static final class Builder {
            public Builder setShaderState(RenderStateShard shard) {
                return this;
            }

            public Builder setTextureState(RenderStateShard shard) {
                return this;
            }

            public Builder setTransparencyState(RenderStateShard shard) {
                return this;
            }

            public Builder setDepthTestState(RenderStateShard shard) {
                return this;
            }

            public Builder setWriteMaskState(RenderStateShard shard) {
                return this;
            }

            public Builder setOutputState(RenderStateShard shard) {
                return this;
            }

            public Builder setCullState(RenderStateShard shard) {
                return this;
            }

            public CompositeState createCompositeState(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
