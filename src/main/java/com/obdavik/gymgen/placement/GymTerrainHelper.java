/*
 * Shapes the terrain around a placed gym template in two ways. The first fills a foundation under
 * the template's lowest solid blocks down to natural ground, either as straight columns or as a
 * sloped hill whose sides grow outward with depth. The second hollows the ground around a buried
 * gym, either as a noise-warped cave of several lobes or, when sampling finds too little air, as a
 * plain ellipsoid of air. Foundation filling collects one base block per x/z column from the
 * processed template and marks every template position as protected. The chosen style then writes
 * only into replaceable blocks, inside an optional limit box and wherever
 * WorldGenLevel.ensureCanWrite allows. Seeds come only from placement coordinates and the gym id,
 * so separate per-chunk calls for one placement compute the same shapes and meet at chunk borders.
 */
package com.obdavik.gymgen.placement;

import com.obdavik.gymgen.data.GymDefinition;
import com.obdavik.gymgen.mixin.StructureTemplateAccessor;
import com.obdavik.gymgen.worldgen.terrain.GymSurfacePalette;
import com.obdavik.gymgen.worldgen.terrain.GymTerrainDevPolicies;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.IntBinaryOperator;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class GymTerrainHelper {
    /**
     * Thresholds read by requiresExcavation, where falling below either one triggers excavation.
     * For example, 44 air samples out of 50 gives 0.88 and passes the total check, while 43 gives
     * 0.86 and fails it.
     */
    public static final double PREFERRED_TOTAL_AIR_RATIO = 0.88D;
    public static final double PREFERRED_EDGE_AIR_RATIO = 0.80D;

    /**
     * Minimum margins added to the footprint's half-extents in the buried cave. The
     * blendRadius-based term replaces them once it is larger: 0.85 * blendRadius beats 12 above a
     * radius of about 14.1, and 0.60 * blendRadius beats 10 above about 16.7. The bottom value
     * sets floorY, which lies four blocks below the box.
     */
    private static final double BURIED_CAVE_MIN_SIDE_PADDING = 12.0D;
    private static final double BURIED_CAVE_MIN_TOP_PADDING = 10.0D;
    private static final double BURIED_CAVE_MIN_BOTTOM_PADDING = 4.0D;

    /**
     * Margins for carveSpheroidToAir. Because the top and bottom values differ, the ellipsoid's
     * centre rises by (5 - 2) / 2 = 1.5 blocks and its vertical radius grows by (5 + 2) / 2 = 3.5.
     */
    private static final double GENERIC_ELLIPSOID_SIDE_PADDING = 3.5D;
    private static final double GENERIC_ELLIPSOID_TOP_PADDING = 5.0D;
    private static final double GENERIC_ELLIPSOID_BOTTOM_PADDING = 2.0D;

    /**
     * Wider margins used only by the gym whose id isOthersideGym matches. They give a centre shift
     * of 2.5 and vertical growth of 4.5.
     */
    private static final double OTHER_SIDE_ELLIPSOID_SIDE_PADDING = 5.5D;
    private static final double OTHER_SIDE_ELLIPSOID_TOP_PADDING = 7.0D;
    private static final double OTHER_SIDE_ELLIPSOID_BOTTOM_PADDING = 2.0D;

    /**
     * Depth limit used by the overload that takes no depth argument.
     */
    private static final int DEFAULT_FOUNDATION_MAX_DEPTH = 96;

    /**
     * COLUMN fills straight down under each base block. SLOPED_HILL also fills around the
     * footprint, reaching farther sideways the deeper it goes.
     */
    public enum FoundationStyle {
        COLUMN,
        SLOPED_HILL
    }

    private GymTerrainHelper() {
    }

    /**
     * Extends the structure's visible base downward into natural terrain.
     *
     * <p>The template blocks are run through {@code StructureTemplate.processBlockInfos} to get
     * their world-space positions and processed states.</p>
     */
    public static void fillTemplateFoundation(
            ServerLevelAccessor level,
            StructureTemplate template,
            StructurePlaceSettings settings,
            BlockPos templatePosition,
            BlockPos pivot,
            @Nullable BoundingBox limitBox,
            GymSurfacePalette surfacePalette) {
        // Uses the default depth of 96 and, through the next overload, the COLUMN style.
        fillTemplateFoundation(level, template, settings, templatePosition, pivot, limitBox, surfacePalette, DEFAULT_FOUNDATION_MAX_DEPTH);
    }

    public static void fillTemplateFoundation(
            ServerLevelAccessor level,
            StructureTemplate template,
            StructurePlaceSettings settings,
            BlockPos templatePosition,
            BlockPos pivot,
            @Nullable BoundingBox limitBox,
            GymSurfacePalette surfacePalette,
            int maxFillDepth) {
        // Callers that give a depth but no style get straight columns.
        fillTemplateFoundation(level, template, settings, templatePosition, pivot, limitBox, surfacePalette, FoundationStyle.COLUMN, maxFillDepth);
    }

    /**
     * Template reading shared by both styles. It picks the same palette the placement uses,
     * transforms the blocks to world positions, and builds the column map and protection sets. It
     * then dispatches to fillColumnFoundation or fillSlopedHillFoundation. A depth of zero or
     * less, a template without palettes, no processed blocks or no solid base block each leave the
     * level untouched.
     */
    public static void fillTemplateFoundation(
            ServerLevelAccessor level,
            StructureTemplate template,
            StructurePlaceSettings settings,
            BlockPos templatePosition,
            BlockPos pivot,
            @Nullable BoundingBox limitBox,
            GymSurfacePalette surfacePalette,
            FoundationStyle style,
            int maxFillDepth) {
        if (maxFillDepth <= 0) {
            return;
        }

        // The accessor exposes the template's private palette list. Without it there is nothing to
        // choose from.
        List<StructureTemplate.Palette> palettes = ((StructureTemplateAccessor) template).gymgen$palettes();
        if (palettes.isEmpty()) {
            return;
        }

        // Pass the same settings and position as the placement, so the palette chosen here matches
        // the blocks actually placed.
        List<StructureTemplate.StructureBlockInfo> sourceBlocks = settings.getRandomPalette(palettes, templatePosition).blocks();
        List<StructureTemplate.StructureBlockInfo> processedBlocks = StructureTemplate.processBlockInfos(
                level,
                templatePosition,
                pivot,
                settings,
                sourceBlocks,
                template);

        if (processedBlocks.isEmpty()) {
            return;
        }

        // columns holds one entry per x/z: the lowest foundation-source block there.
        // protectedTemplateBlocks holds every non-marker template position, including template
        // air, so fill never overwrites what the template placed or cleared.
        // protectedTemplateColumns holds their x/z and is used only by the sloped style to skip
        // template columns when measuring ground.
        Map<Long, FoundationColumn> columns = new HashMap<>();
        Set<Long> protectedTemplateBlocks = new HashSet<>();
        Set<Long> protectedTemplateColumns = new HashSet<>();
        for (StructureTemplate.StructureBlockInfo blockInfo : processedBlocks) {
            BlockPos pos = blockInfo.pos();
            // The state is mirrored and rotated with the placement settings before it is
            // classified and stored as material, so the checks see the oriented state.
            BlockState placedState = blockInfo.state().mirror(settings.getMirror()).rotate(settings.getRotation());
            if (!isIgnoredTemplateMarker(placedState)) {
                protectedTemplateBlocks.add(pos.asLong());
                protectedTemplateColumns.add(columnKey(pos.getX(), pos.getZ()));
            }
            // Only solid, dry, motion-blocking blocks can anchor a column. For example, a column
            // holding only a torch or a water block gets no foundation.
            if (!isFoundationSource(placedState)) {
                continue;
            }

            long key = columnKey(pos.getX(), pos.getZ());
            FoundationColumn current = columns.get(key);
            // If a column has base blocks at y = 70 and y = 64, the entry keeps 64, and filling
            // starts at 63.
            if (current == null || pos.getY() < current.y()) {
                // We keep the lowest visible base block in each column, then extend downward from
                // there until we intersect natural terrain.
                columns.put(key, new FoundationColumn(pos.getX(), pos.getY(), pos.getZ(), foundationMaterial(placedState, surfacePalette)));
            }
        }

        if (columns.isEmpty()) {
            return;
        }

        if (style == FoundationStyle.SLOPED_HILL) {
            fillSlopedHillFoundation(level, columns, protectedTemplateBlocks, protectedTemplateColumns, limitBox, surfacePalette, templatePosition, pivot, Math.max(1, maxFillDepth));
            return;
        }

        fillColumnFoundation(level, columns, protectedTemplateBlocks, limitBox, Math.max(1, maxFillDepth));
    }

    /**
     * Straight-down fill. Each column descends from y - 1 to max(minBuildHeight, y - maxFillDepth)
     * and stops at the first solid terrain block. For example, with y = 64, depth 96 and
     * minBuildHeight -64, the lower bound is -32, so y runs from 63 down to -32. Every block
     * written uses the column's own material.
     */
    private static void fillColumnFoundation(
            ServerLevelAccessor level,
            Map<Long, FoundationColumn> columns,
            Set<Long> protectedTemplateBlocks,
            @Nullable BoundingBox limitBox,
            int maxFillDepth) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int minY = level.getMinBuildHeight();

        for (FoundationColumn column : columns.values()) {
            // Whole columns outside the limit box in x/z are skipped, so a per-chunk call fills
            // only the columns that lie in its chunk.
            if (!isInsideLimitXZ(limitBox, column.x(), column.z())) {
                continue;
            }

            int lowerBound = Math.max(minY, column.y() - maxFillDepth);
            for (int y = column.y() - 1; y >= lowerBound; --y) {
                cursor.set(column.x(), y, column.z());
                // Below the box floor no lower y can re-enter the box, so the descent ends. Above
                // the box top it keeps going down until it enters the box.
                if (limitBox != null && !limitBox.isInside(cursor)) {
                    if (y < limitBox.minY()) {
                        break;
                    }
                    continue;
                }
                // An unwritable position is skipped without ending the column, so the blocks
                // beneath it can still be filled.
                if (level instanceof WorldGenLevel worldGenLevel && !worldGenLevel.ensureCanWrite(cursor)) {
                    continue;
                }
                BlockState existing = level.getBlockState(cursor);
                // Template positions, including template air below the base block, are passed over
                // without stopping, so the fill continues beneath them.
                if (protectedTemplateBlocks.contains(cursor.asLong())) {
                    continue;
                }
                // The first solid, dry, motion-blocking block (or bedrock or barrier) counts as
                // natural ground and ends this column. Air, fluids and non-colliding plants are
                // filled instead.
                if (isSolidFoundationStop(existing)) {
                    break;
                }
                if (canReplaceForFoundation(existing)) {
                    // Flag 2 skips neighbor updates.
                    level.setBlock(cursor, column.material(), 2);
                }
            }
        }
    }

    /**
     * Hill-shaped fill in four phases. It first measures each column's drop to the lowest nearby
     * ground. It then derives, for each side, the drop along that edge, a horizontal spread
     * target, and a per-depth table of how far the hill reaches at each depth. Next it walks the
     * footprint grown by those targets, assigning each x/z to its nearest column. Finally it fills
     * from the first depth at which that position falls inside the grown outline down to the
     * ground, blending terrain, source and palette materials.
     */
    private static void fillSlopedHillFoundation(
            ServerLevelAccessor level,
            Map<Long, FoundationColumn> columns,
            Set<Long> protectedTemplateBlocks,
            Set<Long> protectedTemplateColumns,
            @Nullable BoundingBox limitBox,
            GymSurfacePalette surfacePalette,
            BlockPos templatePosition,
            BlockPos pivot,
            int maxFillDepth) {
        Map<Long, FoundationColumn> preparedColumns = new HashMap<>();
        int minY = level.getMinBuildHeight();
        int footprintMinX = Integer.MAX_VALUE;
        int footprintMaxX = Integer.MIN_VALUE;
        int footprintMinZ = Integer.MAX_VALUE;
        int footprintMaxZ = Integer.MIN_VALUE;
        // Built only from the template position, pivot and depth, so every chunk call for one
        // placement gets the same seed. That keeps the side tables and edge noise identical on
        // both sides of a chunk border.
        long seed = foundationSeed(templatePosition, pivot, maxFillDepth);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

        // Drops are measured for every column, not just those inside limitBox, so each chunk
        // computes the same side spreads below. With a limitBox (worldgen, one chunk per call)
        // they are measured on the generator's terrain: the level there can only be read around
        // the chunk, and the chunks done before already hold their fill.
        for (FoundationColumn column : columns.values()) {
            int lowerBound = Math.max(minY, column.y() - maxFillDepth);
            // Without a limit box the live level is scanned, skipping template blocks. With one,
            // the generator's heightmap is used for every column, including those in other chunks.
            IntBinaryOperator groundAt = limitBox == null
                    ? (x, z) -> findFoundationGroundY(level, protectedTemplateBlocks, x, z, column.y() - 1, lowerBound, cursor)
                    : (x, z) -> findGeneratedFoundationGroundY(level, x, z, column.y() - 1, lowerBound);
            int groundY = findLocalFoundationGroundY(protectedTemplateColumns, column, groundAt);
            // If ground is found, the drop is column y minus ground y, floored at 0. Otherwise it
            // is the full depth to the lower bound. For example, a base at y = 70 whose lowest
            // nearby ground is 62 has a drop of 8. With no ground, depth 96 and minBuildHeight
            // -64, the lower bound is -26 and the drop is 96.
            int drop = groundY == Integer.MIN_VALUE ? column.y() - lowerBound : Math.max(0, column.y() - groundY);
            FoundationColumn prepared = new FoundationColumn(column.x(), column.y(), column.z(), column.material(), drop);
            preparedColumns.put(columnKey(column.x(), column.z()), prepared);
            footprintMinX = Math.min(footprintMinX, column.x());
            footprintMaxX = Math.max(footprintMaxX, column.x());
            footprintMinZ = Math.min(footprintMinZ, column.z());
            footprintMaxZ = Math.max(footprintMaxZ, column.z());
        }

        if (preparedColumns.isEmpty()) {
            return;
        }

        // The bounds cover the foundation columns only, not the whole template. The larger of the
        // two sides feeds the size factor.
        int footprintWidth = footprintMaxX - footprintMinX + 1;
        int footprintLength = footprintMaxZ - footprintMinZ + 1;
        int footprintSpan = Math.max(footprintWidth, footprintLength);
        double sizeFactor = structureSizeFactor(footprintSpan);

        // The band is a fifth of the shorter side, clamped to 1..4. A 30 x 40 footprint gives 6,
        // clamped to 4. An 8 x 12 footprint gives 1.
        int edgeBand = Math.max(1, Math.min(4, Math.min(footprintWidth, footprintLength) / 5));
        int westDrop = edgeDrop(preparedColumns, FoundationSide.WEST, footprintMinX, footprintMaxX, footprintMinZ, footprintMaxZ, edgeBand);
        int eastDrop = edgeDrop(preparedColumns, FoundationSide.EAST, footprintMinX, footprintMaxX, footprintMinZ, footprintMaxZ, edgeBand);
        int northDrop = edgeDrop(preparedColumns, FoundationSide.NORTH, footprintMinX, footprintMaxX, footprintMinZ, footprintMaxZ, edgeBand);
        int southDrop = edgeDrop(preparedColumns, FoundationSide.SOUTH, footprintMinX, footprintMaxX, footprintMinZ, footprintMaxZ, edgeBand);

        // Each side spreads according to its own edge drop, so a hill can lean toward the side
        // where the ground falls away.
        int westTarget = spreadTargetForDrop(westDrop, sizeFactor);
        int eastTarget = spreadTargetForDrop(eastDrop, sizeFactor);
        int northTarget = spreadTargetForDrop(northDrop, sizeFactor);
        int southTarget = spreadTargetForDrop(southDrop, sizeFactor);

        // Each side gets its own salt, so the four sides grow in different random steps from the
        // same seed.
        int[] westExpansions = buildSideExpansions(westTarget, maxFillDepth, westDrop, sizeFactor, seed, 374761393);
        int[] eastExpansions = buildSideExpansions(eastTarget, maxFillDepth, eastDrop, sizeFactor, seed, -744332180);
        int[] northExpansions = buildSideExpansions(northTarget, maxFillDepth, northDrop, sizeFactor, seed, 0x9e3779b9);
        int[] southExpansions = buildSideExpansions(southTarget, maxFillDepth, southDrop, sizeFactor, seed, 0x7f4a7c15);

        // The fill area is the footprint grown by each side's target, then clipped to the limit
        // box. If the clip leaves nothing, this chunk gets no hill.
        int minX = footprintMinX - westTarget;
        int maxX = footprintMaxX + eastTarget;
        int minZ = footprintMinZ - northTarget;
        int maxZ = footprintMaxZ + southTarget;
        if (limitBox != null) {
            minX = Math.max(minX, limitBox.minX());
            maxX = Math.min(maxX, limitBox.maxX());
            minZ = Math.max(minZ, limitBox.minZ());
            maxZ = Math.min(maxZ, limitBox.maxZ());
        }
        if (maxX < minX || maxZ < minZ) {
            return;
        }

        Map<Long, FoundationColumn> nearestColumnCache = new HashMap<>();
        Map<Long, Integer> groundCache = new HashMap<>();
        for (int x = minX; x <= maxX; ++x) {
            for (int z = minZ; z <= maxZ; ++z) {
                // Positions inside the footprint map to their own column. Positions outside borrow
                // the nearest column's base height, material and drop.
                FoundationColumn column = nearestFoundationColumn(preparedColumns, nearestColumnCache, x, z);
                if (column == null) {
                    continue;
                }

                int lowerBound = Math.max(minY, column.y() - maxFillDepth);
                // Ground here is always read from the live level, even during worldgen, because
                // only positions inside the clipped area are scanned.
                int groundY = foundationGroundYAt(level, protectedTemplateBlocks, groundCache, x, z, column.y() - 1, lowerBound, cursor);
                // Ground at groundY leaves column.y - groundY - 1 free blocks. For example, a base
                // at 70 and ground at 62 leave 7 blocks, from 69 down to 63. With no ground the
                // full depth is allowed.
                int availableDepth = groundY == Integer.MIN_VALUE ? maxFillDepth : Math.max(0, column.y() - groundY - 1);
                if (availableDepth <= 0) {
                    continue;
                }

                // A position under the footprint is included from depth 1. One farther out is
                // first included at a greater depth, which is what produces the slope. If it never
                // fits within the available depth, it is left alone.
                int fillStartDepth = firstIncludedFoundationDepth(column, x, z, Math.min(maxFillDepth, availableDepth), westExpansions, eastExpansions, northExpansions, southExpansions, seed);
                if (fillStartDepth < 0) {
                    continue;
                }
                int fillEndDepth = Math.min(maxFillDepth, availableDepth);

                for (int depth = fillStartDepth; depth <= fillEndDepth; ++depth) {
                    int y = column.y() - depth;
                    if (y < lowerBound) {
                        break;
                    }
                    cursor.set(x, y, z);
                    // The x/z range is already clipped, so only y can fall outside the box here.
                    // Skipping rather than stopping lets the descent reach the box from above.
                    if (limitBox != null && !limitBox.isInside(cursor)) {
                        continue;
                    }
                    if (level instanceof WorldGenLevel worldGenLevel && !worldGenLevel.ensureCanWrite(cursor)) {
                        continue;
                    }
                    if (protectedTemplateBlocks.contains(cursor.asLong())) {
                        continue;
                    }

                    BlockState existing = level.getBlockState(cursor);
                    if (isSolidFoundationStop(existing)) {
                        break;
                    }
                    if (!canReplaceForFoundation(existing)) {
                        continue;
                    }

                    // For example, depth 3 under a column with a drop of 8 gives 0.375. When the
                    // drop is 0 the divisor becomes 1, so any depth gives 1.0.
                    double depthRatio = clamp((double) depth / Math.max(1, column.drop()), 0.0D, 1.0D);
                    double normalizedDistance = normalizedFoundationDistance(x, z, column, westTarget, eastTarget, northTarget, southTarget);
                    BlockState material = mixedFoundationMaterial(level, cursor, protectedTemplateBlocks, column, surfacePalette, normalizedDistance, depthRatio, seed);
                    level.setBlock(cursor, material, 2);
                }
            }
        }
    }

    /**
     * Maps the footprint span linearly onto 0..1 between 24 and 72 blocks. A span of 24 or less
     * gives 0, 48 gives 0.5, and 72 or more gives 1.
     */
    private static double structureSizeFactor(int footprintSpan) {
        return clamp((footprintSpan - 24.0D) / 48.0D, 0.0D, 1.0D);
    }

    /**
     * Turns a side's drop into a horizontal reach. A drop of 2 or less gets none. Larger
     * footprints spread farther per block of drop. For example, drop 10 with size 0.5 uses 0.85
     * blocks per block of drop, so ceil(8.5) = 9. Drop 4 with size 0 gives ceil(2.2) = 3. The
     * result never exceeds twice the drop.
     */
    private static int spreadTargetForDrop(int drop, double sizeFactor) {
        if (drop <= 2) {
            return 0;
        }

        double blocksPerDrop = lerp(0.55D, 1.15D, sizeFactor);
        int spread = (int) Math.ceil(drop * blocksPerDrop);
        return Math.min(drop * 2, drop > 6 ? Math.max(2, spread) : spread);
    }

    /**
     * A column counts toward a side if it lies within edgeBand of that side's outer bound,
     * inclusive. For example, minX = 100 and edgeBand = 4 cover x = 100..104. The side's drop is
     * the deepest among those columns.
     */
    private static int edgeDrop(Map<Long, FoundationColumn> columns, FoundationSide side, int minX, int maxX, int minZ, int maxZ, int edgeBand) {
        int bestDrop = 0;
        boolean matched = false;
        for (FoundationColumn column : columns.values()) {
            boolean onSide = switch (side) {
                case WEST -> column.x() <= minX + edgeBand;
                case EAST -> column.x() >= maxX - edgeBand;
                case NORTH -> column.z() <= minZ + edgeBand;
                case SOUTH -> column.z() >= maxZ - edgeBand;
            };
            if (onSide) {
                matched = true;
                bestDrop = Math.max(bestDrop, column.drop());
            }
        }
        if (!matched) {
            for (FoundationColumn column : columns.values()) {
                bestDrop = Math.max(bestDrop, column.drop());
            }
        }
        return bestDrop;
    }

    /**
     * Entry d holds the side's reach at depth d. Entry 0 stays 0, the entries never decrease, and
     * they are capped at targetSpread. Each depth adds a seeded 0, 1 or 2. The step is forced up
     * to 2 when the remaining spread exceeds twice the remaining depth, and to at least 1 when it
     * exceeds the remaining depth, so the target is met near the drop depth. For example, target 9
     * with drop 8 forces at least 1 at depth 1, since 9 > 8. The array has maxFillDepth + 1
     * entries, so it can be indexed by depth directly.
     */
    private static int[] buildSideExpansions(int targetSpread, int maxFillDepth, int targetDepth, double sizeFactor, long seed, int salt) {
        int[] expansions = new int[maxFillDepth + 1];
        int current = 0;
        int effectiveTargetDepth = Math.max(1, Math.min(maxFillDepth, targetDepth));
        for (int depth = 1; depth <= maxFillDepth; ++depth) {
            if (current < targetSpread) {
                int remainingDepth = Math.max(1, effectiveTargetDepth - depth + 1);
                int remainingSpread = targetSpread - current;
                int increment = sideExpansionIncrement(depth, sizeFactor, seed, salt);
                if (remainingSpread > remainingDepth * 2) {
                    increment = 2;
                } else if (remainingSpread > remainingDepth && increment == 0) {
                    increment = 1;
                }
                current = Math.min(targetSpread, current + increment);
            }
            expansions[depth] = current;
        }
        return expansions;
    }

    /**
     * Mixes seed, salt and depth into a fixed roll, so one depth always gets the same step. Bigger
     * structures favour wider steps. At a size factor of 0.5, a step of 0 has chance 0.34, a step
     * of 2 has 0.25, and a step of 1 takes the remaining 0.41.
     */
    private static int sideExpansionIncrement(int depth, double sizeFactor, long seed, int salt) {
        long value = seed ^ ((long) salt * -7046029254386353131L) ^ ((long) depth * -4658895280553007687L);
        double roll = unitDouble(value);
        double zeroChance = lerp(0.48D, 0.20D, sizeFactor);
        double twoChance = lerp(0.12D, 0.38D, sizeFactor);
        if (roll < zeroChance) {
            return 0;
        }
        return roll > 1.0D - twoChance ? 2 : 1;
    }

    /**
     * Scans downward for the first depth whose grown outline contains (x, z). It returns -1 when
     * no depth up to maxDepth does.
     */
    private static int firstIncludedFoundationDepth(
            FoundationColumn column,
            int x,
            int z,
            int maxDepth,
            int[] westExpansions,
            int[] eastExpansions,
            int[] northExpansions,
            int[] southExpansions,
            long seed) {
        for (int depth = 1; depth <= maxDepth; ++depth) {
            if (isInsideGrownFoundation(column, x, z, westExpansions[depth], eastExpansions[depth], northExpansions[depth], southExpansions[depth], seed)) {
                return depth;
            }
        }
        return -1;
    }

    /**
     * Measures how far (x, z) lies beyond the column on each side. Each side with a non-zero
     * distance must be covered by that side's spread plus a noisy delay. For example, 3 west and 1
     * north with a delay of 1 needs a west spread of at least 4 and a north spread of at least 2.
     * The column's own position is always inside.
     */
    private static boolean isInsideGrownFoundation(
            FoundationColumn column,
            int x,
            int z,
            int westSpread,
            int eastSpread,
            int northSpread,
            int southSpread,
            long seed) {
        int westRequired = Math.max(0, column.x() - x);
        int eastRequired = Math.max(0, x - column.x());
        int northRequired = Math.max(0, column.z() - z);
        int southRequired = Math.max(0, z - column.z());
        int required = Math.max(Math.max(westRequired, eastRequired), Math.max(northRequired, southRequired));
        if (required == 0) {
            return true;
        }

        int edgeDelay = foundationEdgeDelay(column, x, z, seed);
        return westRequired + (westRequired > 0 ? edgeDelay : 0) <= westSpread
                && eastRequired + (eastRequired > 0 ? edgeDelay : 0) <= eastSpread
                && northRequired + (northRequired > 0 ? edgeDelay : 0) <= northSpread
                && southRequired + (southRequired > 0 ? edgeDelay : 0) <= southSpread;
    }

    /**
     * The noise lies in [-1, 1] and varies over a few blocks, since x and z are scaled by 0.29.
     * Values below -0.55 delay the edge by 2 and values below -0.18 delay it by 1, which makes the
     * hill's outline ragged. The column term shifts the pattern between different nearest columns.
     */
    private static int foundationEdgeDelay(FoundationColumn column, int x, int z, long seed) {
        double noise = valueNoise(x * 0.29D + column.x() * 0.037D, z * 0.29D + column.z() * 0.037D, seed ^ 0x632be59bd9b4e019L);
        if (noise < -0.55D) {
            return 2;
        }
        return noise < -0.18D ? 1 : 0;
    }

    /**
     * The position's distance from its column, divided by the spread of the sides it lies toward,
     * for use in material blending. For example, 3 blocks out with a reach of 6 gives 3.25 / 6.5 =
     * 0.5. At the column the result is 0. A reach of 0 is treated as 1.
     */
    private static double normalizedFoundationDistance(
            int x,
            int z,
            FoundationColumn column,
            int westSpread,
            int eastSpread,
            int northSpread,
            int southSpread) {
        int westRequired = Math.max(0, column.x() - x);
        int eastRequired = Math.max(0, x - column.x());
        int northRequired = Math.max(0, column.z() - z);
        int southRequired = Math.max(0, z - column.z());
        int required = Math.max(Math.max(westRequired, eastRequired), Math.max(northRequired, southRequired));
        if (required <= 0) {
            return 0.0D;
        }

        int reach = Math.max(Math.max(westRequired > 0 ? westSpread : 0, eastRequired > 0 ? eastSpread : 0),
                Math.max(northRequired > 0 ? northSpread : 0, southRequired > 0 ? southSpread : 0));
        return clamp((required + 0.25D) / (Math.max(1, reach) + 0.5D), 0.0D, 1.0D);
    }

    /**
     * Closest column by squared horizontal distance. A later column of equal distance replaces the
     * current best only if its drop is larger, so ties lean toward deeper columns. The result is
     * cached per x/z for the rest of the call.
     */
    @Nullable
    private static FoundationColumn nearestFoundationColumn(Map<Long, FoundationColumn> columns, Map<Long, FoundationColumn> cache, int x, int z) {
        long key = columnKey(x, z);
        FoundationColumn cached = cache.get(key);
        if (cached != null) {
            return cached;
        }

        FoundationColumn direct = columns.get(key);
        if (direct != null) {
            cache.put(key, direct);
            return direct;
        }

        FoundationColumn best = null;
        long bestDistance = Long.MAX_VALUE;
        for (FoundationColumn column : columns.values()) {
            long dx = (long) column.x() - x;
            long dz = (long) column.z() - z;
            long distance = dx * dx + dz * dz;
            if (distance < bestDistance || (distance == bestDistance && best != null && column.drop() > best.drop())) {
                bestDistance = distance;
                best = column;
            }
        }
        if (best != null) {
            cache.put(key, best);
        }
        return best;
    }

    /**
     * Caches the ground scan per x/z. The key ignores startY and lowerBound, which holds because
     * an x/z always maps to the same nearest column within a call.
     */
    private static int foundationGroundYAt(
            ServerLevelAccessor level,
            Set<Long> protectedTemplateBlocks,
            Map<Long, Integer> groundCache,
            int x,
            int z,
            int startY,
            int lowerBound,
            BlockPos.MutableBlockPos cursor) {
        long key = columnKey(x, z);
        Integer cached = groundCache.get(key);
        if (cached != null) {
            return cached;
        }

        int groundY = findFoundationGroundY(level, protectedTemplateBlocks, x, z, startY, lowerBound, cursor);
        groundCache.put(key, groundY);
        return groundY;
    }

    private enum FoundationSide {
        WEST,
        EAST,
        NORTH,
        SOUTH
    }

    /**
     * Carves a cave pocket around the gym's footprint when the gym's terrain policy asks for one.
     */
    public static void carveBuriedCaveNest(ServerLevel level, GymDefinition definition, BlockPos requestedOrigin, Rotation rotation) {
        if (!GymTerrainDevPolicies.usesBuriedCaveNest(definition.id())) {
            return;
        }

        // Offsets are applied before the box is built, and the footprint is rotated, so the cave
        // surrounds the actual placed bounds. For example, a 60 x 20 x 40 footprint gives a blend
        // radius of max(24, 30) = 30.
        BlockPos actualOrigin = GymPlacer.applyOffsets(requestedOrigin, definition);
        Vec3i footprint = GymPlacer.rotatedSize(definition.templateSize(), rotation);
        BoundingBox box = new BoundingBox(
                actualOrigin.getX(),
                actualOrigin.getY(),
                actualOrigin.getZ(),
                actualOrigin.getX() + footprint.getX() - 1,
                actualOrigin.getY() + footprint.getY() - 1,
                actualOrigin.getZ() + footprint.getZ() - 1);
        int blendRadius = Math.max(24, Math.max(footprint.getX(), footprint.getZ()) / 2);
        // No limit box is passed, so the whole cave is carved in this one call.
        carveBuriedCaveNest(level, definition.id(), box, blendRadius, null);
    }

    public static void carveBuriedCaveNest(WorldGenLevel level, ResourceLocation gymId, BoundingBox actualBox, int blendRadius, @Nullable BoundingBox chunkBox) {
        if (!GymTerrainDevPolicies.usesBuriedCaveNest(gymId)) {
            return;
        }

        // The cave is shaped from the full actual footprint; writes are clamped to the chunk box.
        carveBuriedCaveNest((LevelAccessor) level, gymId, actualBox, blendRadius, chunkBox);
    }

    /**
     * Shared cave carving. It builds a main ellipsoid around the box, raised slightly and padded
     * by blendRadius, and unions it with three seeded lobes. Every replaceable block whose field
     * is below 1 becomes cave air. For example, a 40 x 20 x 30 box with a blend radius of 30 gets
     * radii of 45.5, 28 and 40.5, and a centre raised by 2.4 blocks.
     */
    private static void carveBuriedCaveNest(LevelAccessor level, ResourceLocation gymId, BoundingBox actualBox, int blendRadius, @Nullable BoundingBox limitBox) {
        int width = actualBox.maxX() - actualBox.minX() + 1;
        int height = actualBox.maxY() - actualBox.minY() + 1;
        int length = actualBox.maxZ() - actualBox.minZ() + 1;
        double centerX = ((double) actualBox.minX() + actualBox.maxX()) * 0.5D;
        double centerZ = ((double) actualBox.minZ() + actualBox.maxZ()) * 0.5D;
        double centerY = ((double) actualBox.minY() + actualBox.maxY()) * 0.5D + Math.max(1.0D, blendRadius * 0.08D);
        double radiusX = width * 0.5D + Math.max(BURIED_CAVE_MIN_SIDE_PADDING, blendRadius * 0.85D);
        double radiusZ = length * 0.5D + Math.max(BURIED_CAVE_MIN_SIDE_PADDING, blendRadius * 0.85D);
        double radiusY = height * 0.5D + Math.max(BURIED_CAVE_MIN_TOP_PADDING, blendRadius * 0.60D);
        double floorY = actualBox.minY() - BURIED_CAVE_MIN_BOTTOM_PADDING;

        // The scan covers the main ellipsoid plus a margin, because the noise warp can lower the
        // field by up to 0.17 and so carve slightly past the radius. The lowest and highest build
        // layers are never scanned.
        int minX = (int) Math.floor(centerX - radiusX - 6.0D);
        int maxX = (int) Math.ceil(centerX + radiusX + 6.0D);
        int minY = Math.max(level.getMinBuildHeight() + 1, (int) Math.floor(centerY - radiusY - 4.0D));
        int maxY = Math.min(level.getMaxBuildHeight() - 1, (int) Math.ceil(centerY + radiusY + 4.0D));
        int minZ = (int) Math.floor(centerZ - radiusZ - 6.0D);
        int maxZ = (int) Math.ceil(centerZ + radiusZ + 6.0D);
        if (limitBox != null) {
            minX = Math.max(minX, limitBox.minX());
            maxX = Math.min(maxX, limitBox.maxX());
            minY = Math.max(minY, limitBox.minY());
            maxY = Math.min(maxY, limitBox.maxY());
            minZ = Math.max(minZ, limitBox.minZ());
            maxZ = Math.min(maxZ, limitBox.maxZ());
        }
        if (maxX < minX || maxY < minY || maxZ < minZ) {
            return;
        }

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // The seed depends only on the gym id and the box's min corner, so every chunk call for
        // one gym builds the same cave shape.
        long seed = caveSeed(gymId, actualBox);
        for (int x = minX; x <= maxX; ++x) {
            for (int y = minY; y <= maxY; ++y) {
                for (int z = minZ; z <= maxZ; ++z) {
                    double field = buriedCaveField(x, y, z, centerX, centerY, centerZ, radiusX, radiusY, radiusZ, floorY, seed);
                    if (field >= 1.0D) {
                        continue;
                    }

                    cursor.set(x, y, z);
                    if (level instanceof WorldGenLevel worldGenLevel && !worldGenLevel.ensureCanWrite(cursor)) {
                        continue;
                    }
                    BlockState blockState = level.getBlockState(cursor);
                    // Anything except air, bedrock and barrier is cleared, including fluids and
                    // template-like blocks. Flag 2 is used here, as in the foundation writes.
                    if (!canReplaceForBuriedCave(blockState)) {
                        continue;
                    }
                    level.setBlock(cursor, Blocks.CAVE_AIR.defaultBlockState(), 2);
                }
            }
        }
    }

    /**
     * Clears an air pocket around the placement when too little of its footprint is open air.
     */
    public static void maybeExcavateBuriedPlacement(ServerLevel level, GymDefinition definition, BlockPos requestedOrigin) {
        // The sampled and carved box uses the unrotated template size at the offset origin. If
        // either air ratio is too low, the gym named otherside_gym gets the wider margins and
        // every other gym gets the generic ones.
        BlockPos actualOrigin = GymPlacer.applyOffsets(requestedOrigin, definition);
        Vec3i footprint = GymPlacer.rotatedSize(definition.templateSize(), Rotation.NONE);
        AirStats airStats = sampleOpenAir(level, actualOrigin, footprint);
        if (!requiresExcavation(airStats)) {
            return;
        }

        if (isOthersideGym(definition)) {
            carveSpheroidToAir(level, actualOrigin, footprint, OTHER_SIDE_ELLIPSOID_SIDE_PADDING, OTHER_SIDE_ELLIPSOID_TOP_PADDING, OTHER_SIDE_ELLIPSOID_BOTTOM_PADDING);
            return;
        }

        carveSpheroidToAir(level, actualOrigin, footprint, GENERIC_ELLIPSOID_SIDE_PADDING, GENERIC_ELLIPSOID_TOP_PADDING, GENERIC_ELLIPSOID_BOTTOM_PADDING);
    }

    /**
     * Estimates how open the footprint box is. At up to three y levels it samples a grid spaced at
     * about a sixth of each side, and it also reads every block of the four vertical side faces.
     * Only the grid feeds the total ratio; the edge ratio combines the side-face reads with grid
     * samples near the faces or on the top level. For example, a side of 30 gives a step of 5.
     */
    public static AirStats sampleOpenAir(ServerLevel level, BlockPos actualOrigin, Vec3i footprint) {
        int minX = actualOrigin.getX();
        int minY = actualOrigin.getY();
        int minZ = actualOrigin.getZ();
        int maxX = minX + footprint.getX() - 1;
        int maxY = minY + footprint.getY() - 1;
        int maxZ = minZ + footprint.getZ() - 1;

        int sampledPositions = 0;
        int airPositions = 0;
        int edgeSamples = 0;
        int edgeAir = 0;

        int[] sampledYLevels = uniqueYLevels(minY, maxY);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int xStep = Math.max(1, footprint.getX() / 6);
        int zStep = Math.max(1, footprint.getZ() / 6);

        for (int y : sampledYLevels) {
            for (int x = minX; x <= maxX; x += xStep) {
                for (int z = minZ; z <= maxZ; z += zStep) {
                    cursor.set(x, y, z);
                    boolean air = level.getBlockState(cursor).isAir();
                    ++sampledPositions;
                    if (air) {
                        ++airPositions;
                    }

                    // A grid sample counts as an edge when it lies on a min face, within one block
                    // of a max face, or anywhere on the top sampled level.
                    if (x == minX || x >= maxX - 1 || z == minZ || z >= maxZ - 1 || y == maxY) {
                        ++edgeSamples;
                        if (air) {
                            ++edgeAir;
                        }
                    }
                }
            }

            // These full side rows affect only the edge statistics. Corner blocks are counted once
            // in each of the two loops.
            for (int x : new int[]{minX, maxX}) {
                for (int z = minZ; z <= maxZ; ++z) {
                    cursor.set(x, y, z);
                    boolean air = level.getBlockState(cursor).isAir();
                    ++edgeSamples;
                    if (air) {
                        ++edgeAir;
                    }
                }
            }

            for (int z : new int[]{minZ, maxZ}) {
                for (int x = minX; x <= maxX; ++x) {
                    cursor.set(x, y, z);
                    boolean air = level.getBlockState(cursor).isAir();
                    ++edgeSamples;
                    if (air) {
                        ++edgeAir;
                    }
                }
            }
        }

        // A count of zero yields a ratio of 0, which requiresExcavation treats as too little air.
        double totalAirRatio = sampledPositions <= 0 ? 0.0D : (double) airPositions / sampledPositions;
        double edgeAirRatio = edgeSamples <= 0 ? 0.0D : (double) edgeAir / edgeSamples;
        return new AirStats(totalAirRatio, edgeAirRatio);
    }

    private static boolean requiresExcavation(AirStats airStats) {
        return airStats.totalAirRatio() < PREFERRED_TOTAL_AIR_RATIO
                || airStats.edgeAirRatio() < PREFERRED_EDGE_AIR_RATIO;
    }

    private static boolean isOthersideGym(GymDefinition definition) {
        return "gymgen:otherside_gym".equals(definition.id().toString());
    }

    /**
     * Sets every non-air, non-bedrock block inside an axis-aligned ellipsoid to air. Flag 3 is
     * used here, unlike the flag-2 worldgen writes. For example, a 21 x 11 x 21 footprint with the
     * generic margins gives horizontal radii of 14, a vertical radius of 8.5 and a centre 6.5
     * above the origin. The carve then reaches 2 blocks below the floor and 5 above the top.
     */
    private static void carveSpheroidToAir(ServerLevel level, BlockPos actualOrigin, Vec3i footprint, double horizontalPadding, double topPadding, double bottomPadding) {
        int minX = actualOrigin.getX();
        int minY = actualOrigin.getY();
        int minZ = actualOrigin.getZ();
        double centerX = minX + (footprint.getX() - 1) / 2.0D;
        double centerZ = minZ + (footprint.getZ() - 1) / 2.0D;
        double radiusX = footprint.getX() / 2.0D + horizontalPadding;
        double radiusZ = footprint.getZ() / 2.0D + horizontalPadding;
        double radiusY = (footprint.getY() - 1) / 2.0D + (topPadding + bottomPadding) / 2.0D;
        double centerY = minY + (footprint.getY() - 1) / 2.0D + (topPadding - bottomPadding) / 2.0D;

        int carveMinX = (int) Math.floor(centerX - radiusX);
        int carveMaxX = (int) Math.ceil(centerX + radiusX);
        int carveMinY = Math.max(level.getMinBuildHeight() + 1, (int) Math.floor(centerY - radiusY));
        int carveMaxY = Math.min(level.getMaxBuildHeight() - 1, (int) Math.ceil(centerY + radiusY));
        int carveMinZ = (int) Math.floor(centerZ - radiusZ);
        int carveMaxZ = (int) Math.ceil(centerZ + radiusZ);

        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = carveMinX; x <= carveMaxX; ++x) {
            double normalizedX = (x - centerX) / radiusX;
            double xSquared = normalizedX * normalizedX;
            // Pruning on the partial sums skips whole rows and columns that already lie outside
            // the ellipsoid.
            if (xSquared > 1.0D) {
                continue;
            }
            for (int y = carveMinY; y <= carveMaxY; ++y) {
                double normalizedY = (y - centerY) / radiusY;
                double xySquared = xSquared + normalizedY * normalizedY;
                if (xySquared > 1.0D) {
                    continue;
                }
                for (int z = carveMinZ; z <= carveMaxZ; ++z) {
                    double normalizedZ = (z - centerZ) / radiusZ;
                    double distance = xySquared + normalizedZ * normalizedZ;
                    if (distance <= 1.0D) {
                        cursor.set(x, y, z);
                        BlockState blockState = level.getBlockState(cursor);
                        if (blockState.is(Blocks.BEDROCK) || blockState.isAir()) {
                            continue;
                        }
                        level.setBlock(cursor, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    /**
     * Picks the bottom, middle and top levels, without duplicates. A height of 1 gives {minY}, a
     * height of 2 gives {minY, maxY}, and a height of 3 gives {minY, minY + 1, maxY}.
     */
    private static int[] uniqueYLevels(int minY, int maxY) {
        if (maxY <= minY) {
            return new int[]{minY};
        }
        int midY = minY + (maxY - minY) / 2;
        if (midY == minY || midY == maxY) {
            return new int[]{minY, maxY};
        }
        return new int[]{minY, midY, maxY};
    }

    /**
     * The minimum of the main lobe and three extra lobes, so a block is carved if it lies inside
     * any of them. Each lobe draws its angle, offset (0.28 to 0.54 of the radius), height shift
     * and radius fractions from a different bit shift of its own mixed seed.
     */
    private static double buriedCaveField(
            int x,
            int y,
            int z,
            double centerX,
            double centerY,
            double centerZ,
            double radiusX,
            double radiusY,
            double radiusZ,
            double floorY,
            long seed) {
        double field = caveLobeField(x, y, z, centerX, centerY, centerZ, radiusX, radiusY, radiusZ, floorY, seed);
        for (int i = 0; i < 3; ++i) {
            long lobeSeed = mix64(seed + (long) i * -7046029254386353131L);
            double angle = unitDouble(lobeSeed) * Math.PI * 2.0D;
            double side = 0.28D + unitDouble(lobeSeed >>> 8) * 0.26D;
            double lobeX = centerX + Math.cos(angle) * radiusX * side;
            double lobeZ = centerZ + Math.sin(angle) * radiusZ * side;
            double lobeY = centerY + (unitDouble(lobeSeed >>> 16) - 0.5D) * radiusY * 0.28D;
            double lobeRadiusX = radiusX * (0.50D + unitDouble(lobeSeed >>> 24) * 0.18D);
            double lobeRadiusZ = radiusZ * (0.46D + unitDouble(lobeSeed >>> 32) * 0.20D);
            double lobeRadiusY = radiusY * (0.58D + unitDouble(lobeSeed >>> 40) * 0.14D);
            field = Math.min(field, caveLobeField(x, y, z, lobeX, lobeY, lobeZ, lobeRadiusX, lobeRadiusY, lobeRadiusZ, floorY, lobeSeed));
        }
        return field;
    }

    /**
     * The normalized distance from the block centre to the lobe, plus a penalty below floorY and a
     * small noise warp. For example, with a vertical radius of 28 the penalty divisor is 5.04, so
     * 3 blocks below the floor adds about 0.60. This flattens the cave floor near the bottom of
     * the box.
     */
    private static double caveLobeField(
            int x,
            int y,
            int z,
            double centerX,
            double centerY,
            double centerZ,
            double radiusX,
            double radiusY,
            double radiusZ,
            double floorY,
            long seed) {
        double nx = (x + 0.5D - centerX) / radiusX;
        double ny = (y + 0.5D - centerY) / radiusY;
        double nz = (z + 0.5D - centerZ) / radiusZ;
        double floorPenalty = y < floorY ? square((floorY - y) / Math.max(2.0D, radiusY * 0.18D)) * 1.7D : 0.0D;
        double warp = valueNoise(x * 0.055D + y * 0.011D, z * 0.055D - y * 0.013D, seed) * 0.12D
                + valueNoise(x * 0.11D, z * 0.11D, seed ^ 0x6a09e667f3bcc909L) * 0.05D;
        return Math.sqrt(nx * nx + ny * ny + nz * nz) + floorPenalty + warp;
    }

    private static boolean canReplaceForBuriedCave(BlockState state) {
        return !state.isAir()
                && !state.is(Blocks.BEDROCK)
                && !state.is(Blocks.BARRIER);
    }

    /**
     * Because && binds tighter than ||, a null box accepts every position, and a non-null box must
     * contain both x and z.
     */
    private static boolean isInsideLimitXZ(@Nullable BoundingBox limitBox, int x, int z) {
        return limitBox == null
                || x >= limitBox.minX() && x <= limitBox.maxX()
                && z >= limitBox.minZ() && z <= limitBox.maxZ();
    }

    /**
     * Solid, dry, motion-blocking blocks that are not template markers. Only these can start a
     * foundation column.
     */
    private static boolean isFoundationSource(BlockState state) {
        return !isIgnoredTemplateMarker(state)
                && !state.isAir()
                && state.getFluidState().isEmpty()
                && state.blocksMotion();
    }

    /**
     * Structure void, structure blocks and jigsaws are neither protected nor used as foundation
     * sources.
     */
    private static boolean isIgnoredTemplateMarker(BlockState state) {
        return state.is(Blocks.STRUCTURE_VOID)
                || state.is(Blocks.STRUCTURE_BLOCK)
                || state.is(Blocks.JIGSAW);
    }

    /**
     * A full-cube, block-entity-free source block is reused as the fill. Anything else, such as
     * stairs, slabs or chests, falls back to the palette's value at 1.0.
     */
    private static BlockState foundationMaterial(BlockState state, GymSurfacePalette surfacePalette) {
        if (isTerrainSampleCandidate(state)) {
            return state;
        }
        return safeFoundationMaterial(surfacePalette.select(1.0D), surfacePalette);
    }

    /**
     * Ground that ends a downward fill: bedrock, barrier, or any solid, dry, motion-blocking
     * block.
     */
    private static boolean isSolidFoundationStop(BlockState state) {
        return state.is(Blocks.BEDROCK)
                || state.is(Blocks.BARRIER)
                || (!state.isAir()
                    && state.getFluidState().isEmpty()
                    && state.blocksMotion());
    }

    /**
     * The exact complement of isSolidFoundationStop: air, fluids and non-colliding blocks are
     * replaceable.
     */
    private static boolean canReplaceForFoundation(BlockState state) {
        return !state.is(Blocks.BEDROCK)
                && !state.is(Blocks.BARRIER)
                && (state.isAir()
                    || !state.getFluidState().isEmpty()
                    || !state.blocksMotion());
    }

    /**
     * Scans downward for the first ground block that is not part of the template and returns
     * MIN_VALUE when none lies within the range. It overwrites the caller's cursor, so callers set
     * the cursor again after calling it.
     */
    private static int findFoundationGroundY(
            ServerLevelAccessor level,
            Set<Long> protectedTemplateBlocks,
            int x,
            int z,
            int startY,
            int lowerBound,
            BlockPos.MutableBlockPos cursor) {
        for (int y = startY; y >= lowerBound; --y) {
            cursor.set(x, y, z);
            if (!protectedTemplateBlocks.contains(cursor.asLong()) && isSolidFoundationStop(level.getBlockState(cursor))) {
                return y;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** The lowest ground that groundAt finds under the column or in its 5x5 neighbourhood. */
    private static int findLocalFoundationGroundY(
            Set<Long> protectedTemplateColumns,
            FoundationColumn column,
            IntBinaryOperator groundAt) {
        // Neighbours in template columns are skipped, but the centre column is always measured.
        // For example, ground at 62 under the column and at 58 two blocks away gives 58.
        int lowestGroundY = groundAt.applyAsInt(column.x(), column.z());
        for (int dx = -2; dx <= 2; ++dx) {
            for (int dz = -2; dz <= 2; ++dz) {
                if (dx == 0 && dz == 0) {
                    continue;
                }
                int x = column.x() + dx;
                int z = column.z() + dz;
                if (protectedTemplateColumns.contains(columnKey(x, z))) {
                    continue;
                }
                int groundY = groundAt.applyAsInt(x, z);
                if (groundY != Integer.MIN_VALUE && (lowestGroundY == Integer.MIN_VALUE || groundY < lowestGroundY)) {
                    lowestGroundY = groundY;
                }
            }
        }
        return lowestGroundY;
    }

    /**
     * As findFoundationGroundY, on the generator's terrain: ground at or above startY counts as
     * startY, and ground below lowerBound as none.
     */
    private static int findGeneratedFoundationGroundY(ServerLevelAccessor level, int x, int z, int startY, int lowerBound) {
        // The OCEAN_FLOOR_WG height is the first position above the top motion-blocking block, so
        // surfaceY - 1 is that block. For example, startY 69 and surface 63 give 62, while a
        // surface of 80 is capped to 69.
        ServerChunkCache chunkSource = level.getLevel().getChunkSource();
        int surfaceY = chunkSource.getGenerator().getBaseHeight(x, z, Heightmap.Types.OCEAN_FLOOR_WG, level, chunkSource.randomState());
        int groundY = Math.min(startY, surfaceY - 1);
        return groundY >= lowerBound ? groundY : Integer.MIN_VALUE;
    }

    /**
     * Picks one of three materials per position using fixed position-seeded rolls. Terrain is
     * preferred farther out and deeper, where terrainWeight is larger. The column's source block
     * is preferred near the column and near the top, with a chance of up to 0.32. Otherwise the
     * palette value is used, scaled down with distance and depth. For example, a distance of 0.5
     * and a depth ratio of 0.5 give a terrain chance of about 0.51. At the column's top the
     * terrain chance is 0.
     */
    private static BlockState mixedFoundationMaterial(
            ServerLevelAccessor level,
            BlockPos pos,
            Set<Long> protectedTemplateBlocks,
            FoundationColumn column,
            GymSurfacePalette surfacePalette,
            double normalizedDistance,
            double depthRatio,
            long seed) {
        BlockState terrain = sampleTerrainMaterial(level, pos, protectedTemplateBlocks, seed);
        double terrainWeight = smoothstep(clamp(normalizedDistance * 0.70D + depthRatio * 0.55D - 0.12D, 0.0D, 1.0D));
        if (terrain != null && unitDouble(seed ^ pos.asLong() ^ 0xd1b54a32d192ed03L) < terrainWeight) {
            return terrain;
        }

        double sourceWeight = (1.0D - normalizedDistance) * (1.0D - depthRatio) * 0.32D;
        if (unitDouble(seed ^ pos.asLong() ^ 0xabc98388fb8fac03L) < sourceWeight) {
            return column.material();
        }

        double paletteFactor = clamp(1.0D - normalizedDistance * 0.55D - depthRatio * 0.30D, 0.0D, 1.0D);
        return safeFoundationMaterial(surfacePalette.select(paletteFactor), surfacePalette);
    }

    /**
     * Returns the first suitable terrain block among 13 neighbours below and beside pos. The scan
     * starts at a position-seeded index, so nearby blocks sample different neighbours. Template
     * positions are skipped. Reads come from the live level, so a neighbour filled earlier in the
     * same pass can be returned. The result is null when no neighbour qualifies.
     */
    @Nullable
    private static BlockState sampleTerrainMaterial(ServerLevelAccessor level, BlockPos pos, Set<Long> protectedTemplateBlocks, long seed) {
        int[][] offsets = new int[][]{
                {0, -1, 0},
                {1, -1, 0},
                {-1, -1, 0},
                {0, -1, 1},
                {0, -1, -1},
                {2, 0, 0},
                {-2, 0, 0},
                {0, 0, 2},
                {0, 0, -2},
                {1, -2, 1},
                {-1, -2, -1},
                {1, -2, -1},
                {-1, -2, 1}
        };
        int start = (int) (unitDouble(seed ^ pos.asLong() ^ 0x632be59bd9b4e019L) * offsets.length);
        BlockPos.MutableBlockPos sample = new BlockPos.MutableBlockPos();
        for (int i = 0; i < offsets.length; ++i) {
            int[] offset = offsets[(start + i) % offsets.length];
            sample.set(pos.getX() + offset[0], pos.getY() + offset[1], pos.getZ() + offset[2]);
            if (protectedTemplateBlocks.contains(sample.asLong())) {
                continue;
            }
            BlockState state = level.getBlockState(sample);
            if (isTerrainSampleCandidate(state)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Solid full cubes with no block entity, excluding bedrock and barrier, are safe to copy as
     * fill.
     */
    private static boolean isTerrainSampleCandidate(BlockState state) {
        return isFoundationSource(state)
                && !state.hasBlockEntity()
                && !state.is(Blocks.BEDROCK)
                && !state.is(Blocks.BARRIER)
                && state.isCollisionShapeFullBlock(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
    }

    /**
     * The fallback chain is the given state, then the palette's value at 1.0, then cobblestone, so
     * the result is always a copyable full block.
     */
    private static BlockState safeFoundationMaterial(BlockState state, GymSurfacePalette surfacePalette) {
        if (isTerrainSampleCandidate(state)) {
            return state;
        }

        BlockState fallback = surfacePalette.select(1.0D);
        return isTerrainSampleCandidate(fallback) ? fallback : Blocks.COBBLESTONE.defaultBlockState();
    }

    /**
     * Puts x in the high 32 bits and z in the low 32. Masking z keeps a negative z from flipping
     * the high bits, so every x/z pair gets a distinct key.
     */
    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ ((long) z & 0xffffffffL);
    }

    /**
     * The pivot is rotated before xor so that it does not cancel against matching bits of the
     * template position.
     */
    private static long foundationSeed(BlockPos templatePosition, BlockPos pivot, int maxFillDepth) {
        long seed = templatePosition.asLong();
        seed ^= Long.rotateLeft(pivot.asLong(), 21);
        seed ^= (long) maxFillDepth * -7046029254386353131L;
        return mix64(seed);
    }

    private static long caveSeed(ResourceLocation gymId, BoundingBox box) {
        long seed = gymId.hashCode() * -7046029254386353131L;
        seed ^= (long) box.minX() * -4658895280553007687L;
        seed ^= (long) box.minY() * -7723592293110705685L;
        seed ^= (long) box.minZ() * -2960836687051489901L;
        return mix64(seed);
    }

    /**
     * Bilinear interpolation of hashed lattice values with smoothstep weights. The result lies in
     * [-1, 1] and varies smoothly between integer points.
     */
    private static double valueNoise(double x, double z, long seed) {
        int ix = floor(x);
        int iz = floor(z);
        double fx = x - ix;
        double fz = z - iz;
        double sx = smoothstep(fx);
        double sz = smoothstep(fz);

        double a = hashNoise(ix, iz, seed);
        double b = hashNoise(ix + 1, iz, seed);
        double c = hashNoise(ix, iz + 1, seed);
        double d = hashNoise(ix + 1, iz + 1, seed);
        return lerp(lerp(a, b, sx), lerp(c, d, sx), sz);
    }

    private static double hashNoise(int x, int z, long seed) {
        long value = seed;
        value ^= (long) x * -7046029254386353131L;
        value ^= (long) z * -4658895280553007687L;
        value = mix64(value);
        // The low 16 bits map to [-1, 1]: 0 gives -1 and 65535 gives 1.
        return ((value & 0xffffL) / 32767.5D) - 1.0D;
    }

    /**
     * Xor-shift and multiply rounds that spread every input bit across the output, so nearby seeds
     * give unrelated values.
     */
    private static long mix64(long value) {
        value ^= value >>> 30;
        value *= -4658895280553007687L;
        value ^= value >>> 27;
        value *= -7723592293110705685L;
        value ^= value >>> 31;
        return value;
    }

    /**
     * The low 24 bits are divided by 2^24, giving a value in [0, 1) that never reaches 1.
     */
    private static double unitDouble(long value) {
        return (mix64(value) & 0xffffffL) / 16777216.0D;
    }

    /**
     * A cast truncates toward zero, so negatives need one subtracted: -1.3 casts to -1, which is
     * above the value, giving -2. Exact integers such as -2.0 stay unchanged.
     */
    private static int floor(double value) {
        int i = (int) value;
        return value < i ? i - 1 : i;
    }

    private static double square(double value) {
        return value * value;
    }

    /**
     * Clamps to [0, 1] and then applies 3x^2 - 2x^3. For example, 0.25 gives 0.15625 and 0.5 stays
     * 0.5.
     */
    private static double smoothstep(double value) {
        double x = value < 0.0D ? 0.0D : Math.min(value, 1.0D);
        return x * x * (3.0D - 2.0D * x);
    }

    private static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    private static double lerp(double from, double to, double alpha) {
        return from + (to - from) * alpha;
    }

    /**
     * A column's base position and fill material. drop defaults to 0 when columns are collected,
     * and fillSlopedHillFoundation sets it.
     */
    private record FoundationColumn(int x, int y, int z, BlockState material, int drop) {
        private FoundationColumn(int x, int y, int z, BlockState material) {
            this(x, y, z, material, 0);
        }
    }

    /**
     * The fractions of air returned by sampleOpenAir, one for the whole sample and one for the
     * edge samples.
     */
    public record AirStats(double totalAirRatio, double edgeAirRatio) {
    }
}
