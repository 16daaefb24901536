// Stand-in host: the stand-in game's flat world generator (stone below sea level, air above; one biome).
package standin;

import java.util.Arrays;

import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public class FlatGenerator extends ChunkGenerator {
    public static final int SEA_LEVEL = 63;

    public FlatGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState) {
        // Unlike the game's generators, the height ignores x, z and the heightmap type: every
        // column answers 63, kept within the build range.
        return Math.max(level.getMinBuildHeight(), Math.min(SEA_LEVEL, level.getMaxBuildHeight()));
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState randomState) {
        BlockState[] column = new BlockState[level.getHeight()];
        Arrays.fill(column, Blocks.AIR.defaultBlockState());
        Arrays.fill(column, 0, Math.max(0, Math.min(column.length, SEA_LEVEL - level.getMinBuildHeight())), Blocks.STONE.defaultBlockState());
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }
}
