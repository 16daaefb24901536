/*
 * Runs a mining relay on the server each tick. The relay needs the current dimension to map to an
 * essence type, every antenna in place, and four inward-facing laser chargers two blocks away. It
 * also needs a loaded, linked mining core that accepts that essence. While those hold, it drains
 * energy from each charger, clears a vertical column of blocks above and below itself, and counts
 * progress toward a 400-tick cycle that it reports to the core. While running, it also force-loads
 * the chunks under the relay and its structure. It tracks those tickets in a set that is saved to
 * NBT, so they can be released after a reload. Link fields, progress, guide visibility and active
 * state all travel in one tag that is used both for saving and for client sync.
 */
package com.obdavik.gymgen.block.entity;

import com.obdavik.gymgen.GymGenMod;
import com.obdavik.gymgen.block.LaserChargerBlock;
import com.obdavik.gymgen.block.MiningRelayBlock;
import com.obdavik.gymgen.machine.DimensionEssenceResolver;
import com.obdavik.gymgen.machine.EssenceType;
import com.obdavik.gymgen.machine.MiningLinkingHelper;
import com.obdavik.gymgen.multiblock.MiningRelayStructure;
import com.obdavik.gymgen.multiblock.MultiblockGuideHost;
import com.obdavik.gymgen.registry.ModBlockEntities;
import com.obdavik.gymgen.registry.ModBlocks;
import com.obdavik.gymgen.registry.ModTags;
import com.obdavik.gymgen.world.GymGenChunkLoading;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.ResourceLocationException;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

import org.jetbrains.annotations.Nullable;

public final class MiningRelayBlockEntity extends BlockEntity implements MultiblockGuideHost {
	/**
	 * Tag keys for the saved and synced data; each entry of the forced-chunk list is a compound
	 * using the TICKET_* and CHUNK_* keys.
	 */
	private static final String MAIN_DIMENSION_KEY = "main_dimension";
	private static final String MAIN_POS_KEY = "main_pos";
	private static final String PROGRESS_KEY = "progress";
	private static final String ACTIVE_KEY = "active";
	private static final String ESSENCE_TYPE_KEY = "essence_type";
	private static final String SHOW_GUIDE_KEY = "show_structure_guide";
	private static final String FORCED_MULTIBLOCK_CHUNKS_KEY = "forced_multiblock_chunks";
	private static final String TICKET_DIMENSION_KEY = "ticket_dimension";
	private static final String TICKET_OWNER_KEY = "ticket_owner";
	private static final String CHUNK_X_KEY = "chunk_x";
	private static final String CHUNK_Z_KEY = "chunk_z";
	/**
	 * Upper limit on column positions examined per running tick, split between the upward scan
	 * (capped at 16) and the downward scan.
	 */
	private static final int BEAM_CLEAR_BATCH = 32;
	/**
	 * Chargers are expected two blocks out in each of these directions; the array index also fixes
	 * the slot order inside ChargerSet.
	 */
	private static final Direction[] CHARGER_DIRECTIONS = {
			Direction.NORTH,
			Direction.SOUTH,
			Direction.EAST,
			Direction.WEST
	};
	/**
	 * One controller shared by every relay; tickets are told apart by a per-relay owner UUID, and
	 * the controller must be registered through registerChunkTicketController before forceChunk is
	 * used.
	 */
	private static final TicketController MINING_CHUNK_TICKET_CONTROLLER = new TicketController(
			ResourceLocation.fromNamespaceAndPath("gymgen", "mining_relays"));

	/**
	 * Dimension of the linked core; the relay counts as linked only when this and linkedMainPos
	 * are both non-null.
	 */
	@Nullable
	private ResourceLocation linkedMainDimension;
	@Nullable
	private BlockPos linkedMainPos;
	/**
	 * Ticks counted toward the 400-tick cycle; reset to 0 on link, on unlink, and when the core
	 * accepts a completed cycle.
	 */
	private int progress;
	private boolean active;
	private boolean structureGuideVisible = true;
	/**
	 * Essence id shown by the client renderer; -1 whenever the relay is inactive or the dimension
	 * has no essence.
	 */
	private int clientEssenceTypeId = -1;
	/**
	 * Next Y levels to examine above and below the relay; these are not saved and are reset on
	 * construction and on load.
	 */
	private int upCursorY;
	private int downCursorY;
	/**
	 * Tickets currently held with the controller; they are persisted so a reloaded relay can still
	 * find and release them.
	 */
	private final Set<MiningChunkTicket> forcedMultiblockChunkTickets = new HashSet<>();

	public MiningRelayBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.MINING_RELAY.get(), pos, state);
		resetBeamCursors();
	}

	/**
	 * Ticker entry point; on the client it does nothing.
	 */
	public static void serverTick(Level level, BlockPos pos, BlockState state, MiningRelayBlockEntity blockEntity) {
		if (level instanceof ServerLevel serverLevel) {
			blockEntity.tickServer(serverLevel);
		}
	}

	public static void registerChunkTicketController(RegisterTicketControllersEvent event) {
		event.register(MINING_CHUNK_TICKET_CONTROLLER);
	}

	/**
	 * The core must accept the relay before the relay stores the link, so a refusal or an unloaded
	 * core leaves both sides unchanged.
	 */
	public void link(Player player, Optional<MiningLinkingHelper.BoundCore> boundCore) {
		if (!(level instanceof ServerLevel serverLevel)) {
			return;
		}

		if (boundCore.isEmpty()) {
			player.displayClientMessage(Component.translatable("block.gymgen.mining_relay.link.no_core")
					.withStyle(ChatFormatting.YELLOW), true);
			return;
		}

		MiningLinkingHelper.BoundCore corePos = boundCore.get();
		// Null when the core's dimension is unknown, its chunk is not loaded, or the block there
		// is not a mining core.
		EssenceMiningCoreBlockEntity core = resolveCore(serverLevel, corePos.dimensionId(), corePos.pos());
		if (core == null) {
			player.displayClientMessage(Component.translatable("block.gymgen.mining_relay.link.core_unloaded")
					.withStyle(ChatFormatting.RED), true);
			return;
		}

		// A false result means the core refused this relay, which is reported to the player as the
		// core being full.
		if (!core.addLinkedRelay(serverLevel.dimension().location(), worldPosition)) {
			player.displayClientMessage(Component.translatable("block.gymgen.mining_relay.link.full")
					.withStyle(ChatFormatting.RED), true);
			return;
		}

		this.linkedMainDimension = corePos.dimensionId();
		this.linkedMainPos = corePos.pos().immutable();
		this.progress = 0;
		this.setChanged();
		this.syncToClient();
		player.displayClientMessage(Component.translatable("block.gymgen.mining_relay.linked")
				.withStyle(ChatFormatting.AQUA), true);
	}

	/**
	 * removeFromLinkedCore reads the link fields, so it must run before clearLink nulls them.
	 */
	public void unlink(Player player) {
		removeFromLinkedCore();
		clearLink();
		player.displayClientMessage(Component.translatable("block.gymgen.mining_relay.unlinked")
				.withStyle(ChatFormatting.YELLOW), true);
	}

	public void unlinkSilently() {
		removeFromLinkedCore();
		clearLink();
	}

	public boolean isClientActive() {
		return this.active;
	}

	public EssenceType getClientEssenceType() {
		return EssenceType.byId(this.clientEssenceTypeId);
	}

	public int getProgress() {
		return this.progress;
	}

	@Override
	public boolean isStructureGuideVisible() {
		return this.structureGuideVisible;
	}

	@Override
	public void setStructureGuideVisible(boolean visible) {
		if (this.structureGuideVisible == visible) {
			return;
		}

		this.structureGuideVisible = visible;
		this.setChanged();
		this.syncToClient();
	}

	/**
	 * One tick of work: check requirements, maybe mine, then reconcile chunk tickets with the
	 * outcome, and finally publish the active state.
	 */
	private void tickServer(ServerLevel level) {
		EssenceType essenceType = DimensionEssenceResolver.resolve(level.dimension().location()).orElse(null);
		boolean shouldRun = false;

		// If there is no essence or the antennas are missing, chargers are switched off by
		// position instead of through a ChargerSet.
		if (essenceType != null && hasAntennas(level)) {
			ChargerSet chargers = findChargers(level);
			EssenceMiningCoreBlockEntity core = resolveLinkedCore(level);
			int energyCost = core == null ? 50 : core.miningEnergyCostPerTick();
			if (chargers.complete() && core != null && core.canAcceptEssence(essenceType)
					&& chargers.hasEnergy(energyCost)) {
				shouldRun = true;
				chargers.consumeEnergy(energyCost);
				chargers.setLit(true, essenceType);
				this.clearBeamShaft(level);
				this.progress++;

				// If the core refuses the cycle, progress stays at or above 400 and the completion
				// is retried every running tick; for example 400 refused becomes 401 next tick and
				// is tried again.
				if (this.progress >= 400) {
					if (core.completeMiningCycle(essenceType)) {
						this.progress = 0;
					}
				}
				// Reported on every running tick, together with the cycle length of 400.
				core.recordRelayProgress(level.dimension().location(), this.worldPosition, this.progress, 400, essenceType);
				this.setChanged();
			} else {
				chargers.setLit(false, null);
			}
		} else {
			this.setPotentialChargersLit(level, false);
		}

		// Runs on idle ticks too; then the desired set is empty, so every held ticket is released.
		boolean chunkTicketsChanged = this.updateMultiblockChunkTickets(level, shouldRun);

		// Idle ticks keep any partial progress rather than resetting it, but still mark the entity
		// dirty.
		if ((!shouldRun && this.progress > 0) || chunkTicketsChanged) {
			this.setChanged();
		}
		this.setActive(level, shouldRun, essenceType);
	}

	/**
	 * Releases held tickets that are no longer wanted, then forces new ones, and returns whether
	 * the held set changed; for example, held {A,B} and desired {B,C} releases A, forces C and
	 * returns true. Tickets leave or join the set whatever forceChunk returns.
	 */
	private boolean updateMultiblockChunkTickets(ServerLevel level, boolean active) {
		// Chunks are forced only while running and while the server-wide chunk-loading switch
		// allows it.
		Set<MiningChunkTicket> desiredTickets = active && GymGenChunkLoading.isEnabled(level.getServer())
				? this.createDesiredMultiblockChunkTickets(level)
				: Set.of();
		boolean changed = false;

		Iterator<MiningChunkTicket> currentTickets = this.forcedMultiblockChunkTickets.iterator();
		while (currentTickets.hasNext()) {
			MiningChunkTicket ticket = currentTickets.next();
			if (!desiredTickets.contains(ticket)) {
				this.forceMiningChunk(level.getServer(), ticket, false);
				currentTickets.remove();
				changed = true;
			}
		}

		for (MiningChunkTicket ticket : desiredTickets) {
			if (this.forcedMultiblockChunkTickets.add(ticket)) {
				this.forceMiningChunk(level.getServer(), ticket, true);
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Covers the relay's own chunk plus the chunk of each structure requirement; the HashSet
	 * merges requirements that share a chunk into one ticket.
	 */
	private Set<MiningChunkTicket> createDesiredMultiblockChunkTickets(ServerLevel level) {
		Set<MiningChunkTicket> tickets = new HashSet<>();
		ResourceLocation dimension = level.dimension().location();
		UUID owner = miningTicketOwner(dimension, this.worldPosition);

		this.addMiningChunkTicket(tickets, dimension, owner, this.worldPosition);
		for (MiningRelayStructure.Requirement requirement : MiningRelayStructure.requirements(this.worldPosition, this.getBlockState())) {
			this.addMiningChunkTicket(tickets, dimension, owner, requirement.pos());
		}

		return tickets;
	}

	/**
	 * floorDiv gives correct chunk indices for negative coordinates: x = -1 maps to chunk -1
	 * (plain division would give 0), and x = 31 maps to chunk 1.
	 */
	private void addMiningChunkTicket(Set<MiningChunkTicket> tickets, ResourceLocation dimension, UUID owner, BlockPos pos) {
		tickets.add(new MiningChunkTicket(
				dimension.toString(),
				owner,
				Math.floorDiv(pos.getX(), 16),
				Math.floorDiv(pos.getZ(), 16)));
	}

	/**
	 * The final true asks for ticking tickets; the result is false when the saved dimension cannot
	 * be resolved or the controller rejects the request, and rejections are logged instead of
	 * thrown.
	 */
	private boolean forceMiningChunk(MinecraftServer server, MiningChunkTicket ticket, boolean add) {
		ServerLevel ticketLevel = this.resolveTicketLevel(server, ticket.dimension());
		if (ticketLevel == null) {
			return false;
		}

		try {
			return MINING_CHUNK_TICKET_CONTROLLER.forceChunk(
					ticketLevel,
					ticket.owner(),
					ticket.chunkX(),
					ticket.chunkZ(),
					add,
					true);
		} catch (IllegalArgumentException exception) {
			GymGenMod.LOGGER.warn("Unable to {} mining relay chunk ticket {} in {}.",
					add ? "add" : "remove", ticket.chunkPos(), ticket.dimension(), exception);
			return false;
		}
	}

	/**
	 * Drops every held ticket and empties the set; a failed release still removes the ticket from
	 * the set.
	 */
	public void releaseForcedMultiblockChunks(MinecraftServer server) {
		Iterator<MiningChunkTicket> tickets = this.forcedMultiblockChunkTickets.iterator();
		while (tickets.hasNext()) {
			this.forceMiningChunk(server, tickets.next(), false);
			tickets.remove();
		}
	}

	/**
	 * Null for an unparseable id or a dimension the server does not have.
	 */
	@Nullable
	private ServerLevel resolveTicketLevel(MinecraftServer server, String dimensionId) {
		try {
			return server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimensionId)));
		} catch (IllegalArgumentException | ResourceLocationException ignored) {
			return null;
		}
	}

	/**
	 * The owner is a name-based UUID built from the dimension and the packed position, so the same
	 * relay always gets the same owner and reloaded tickets compare equal to freshly computed
	 * ones.
	 */
	private static UUID miningTicketOwner(ResourceLocation dimension, BlockPos relayPos) {
		String key = dimension + "|" + relayPos.asLong();
		return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An unloaded antenna position counts as missing.
	 */
	private boolean hasAntennas(ServerLevel level) {
		for (BlockPos antennaPos : MiningRelayStructure.antennaPositions(this.worldPosition)) {
			if (!level.isLoaded(antennaPos) || !level.getBlockState(antennaPos).is(ModBlocks.MINING_ANTENNA.get())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A slot stays null when its chunk is unloaded, the block does not face the relay, or there is
	 * no charger block entity.
	 */
	private ChargerSet findChargers(ServerLevel level) {
		LaserChargerBlockEntity[] chargers = new LaserChargerBlockEntity[CHARGER_DIRECTIONS.length];
		for (int i = 0; i < CHARGER_DIRECTIONS.length; i++) {
			Direction direction = CHARGER_DIRECTIONS[i];
			BlockPos chargerPos = this.worldPosition.relative(direction, 2);
			if (level.isLoaded(chargerPos)) {
				BlockState chargerState = level.getBlockState(chargerPos);
				if (chargerState.hasProperty(LaserChargerBlock.FACING)
						&& chargerState.getValue(LaserChargerBlock.FACING) == direction.getOpposite()
						&& level.getBlockEntity(chargerPos) instanceof LaserChargerBlockEntity charger) {
					chargers[i] = charger;
				}
			}
		}
		return new ChargerSet(chargers);
	}

	/**
	 * Uses the same placement test as findChargers but calls the charger's single-argument setLit.
	 */
	private void setPotentialChargersLit(ServerLevel level, boolean lit) {
		for (Direction direction : CHARGER_DIRECTIONS) {
			BlockPos chargerPos = this.worldPosition.relative(direction, 2);
			if (level.isLoaded(chargerPos)
					&& level.getBlockState(chargerPos).hasProperty(LaserChargerBlock.FACING)
					&& level.getBlockState(chargerPos).getValue(LaserChargerBlock.FACING) == direction.getOpposite()
					&& level.getBlockEntity(chargerPos) instanceof LaserChargerBlockEntity charger) {
				charger.setLit(lit);
			}
		}
	}

	@Nullable
	private EssenceMiningCoreBlockEntity resolveLinkedCore(ServerLevel relayLevel) {
		if (this.linkedMainDimension == null || this.linkedMainPos == null) {
			return null;
		}

		return resolveCore(relayLevel, this.linkedMainDimension, this.linkedMainPos);
	}

	/**
	 * The core is looked up in its own dimension through the server; the isLoaded check keeps the
	 * lookup from loading the core's chunk.
	 */
	@Nullable
	private EssenceMiningCoreBlockEntity resolveCore(ServerLevel sourceLevel, ResourceLocation dimensionId, BlockPos pos) {
		ServerLevel coreLevel = sourceLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, dimensionId));
		if (coreLevel == null || !coreLevel.isLoaded(pos)) {
			return null;
		}

		return coreLevel.getBlockEntity(pos) instanceof EssenceMiningCoreBlockEntity core ? core : null;
	}

	/**
	 * Does nothing on the client or when unlinked; if the core's chunk is not loaded, the core
	 * keeps its record of this relay.
	 */
	private void removeFromLinkedCore() {
		if (!(this.level instanceof ServerLevel serverLevel)
				|| this.linkedMainDimension == null
				|| this.linkedMainPos == null) {
			return;
		}

		EssenceMiningCoreBlockEntity core = this.resolveLinkedCore(serverLevel);
		if (core != null) {
			core.removeLinkedRelay(serverLevel.dimension().location(), this.worldPosition);
		}
	}

	/**
	 * On the server this also releases chunk tickets, clears the active state and turns off nearby
	 * chargers; elsewhere only the fields are reset.
	 */
	private void clearLink() {
		this.linkedMainDimension = null;
		this.linkedMainPos = null;
		this.progress = 0;
		if (this.level instanceof ServerLevel serverLevel) {
			this.releaseForcedMultiblockChunks(serverLevel.getServer());
			this.setActive(serverLevel, false, null);
			this.setPotentialChargersLit(serverLevel, false);
		}
		this.setChanged();
		this.syncToClient();
	}

	/**
	 * Each cursor is advanced before its position is processed, so a scan that stops still moves
	 * past that position, except where processBeamPosition resets the down cursor. Positions the
	 * upward loop leaves unused go to the downward loop; for example, if the upward scan stops
	 * after 3 positions, the downward scan may take up to 29.
	 */
	private void clearBeamShaft(ServerLevel level) {
		this.ensureBeamCursors(level);

		// Upward positions take at most half of the per-tick batch; the rest goes downward.
		int processed = 0;
		while (processed < 16 && this.upCursorY < level.getMaxBuildHeight()) {
			BlockPos target = new BlockPos(this.worldPosition.getX(), this.upCursorY, this.worldPosition.getZ());
			this.upCursorY++;
			processed++;
			if (!this.processBeamPosition(level, target, Direction.UP)) {
				break;
			}
		}

		while (processed < BEAM_CLEAR_BATCH && this.downCursorY >= level.getMinBuildHeight()) {
			BlockPos target = new BlockPos(this.worldPosition.getX(), this.downCursorY, this.worldPosition.getZ());
			this.downCursorY--;
			processed++;
			if (!this.processBeamPosition(level, target, Direction.DOWN)) {
				break;
			}
		}
	}

	/**
	 * Returns whether the scan may keep going. Air and laser-immune blocks are passed over
	 * untouched. An unbreakable block stops the scan, and below the relay it also sends the down
	 * cursor back to just under the relay. Anything else is replaced with air without drops.
	 */
	private boolean processBeamPosition(ServerLevel level, BlockPos target, Direction direction) {
		if (!level.isLoaded(target)) {
			return false;
		}

		BlockState state = level.getBlockState(target);
		if (state.isAir()) {
			return true;
		}

		if (state.is(Blocks.BEDROCK) || state.getDestroySpeed(level, target) < 0.0F) {
			if (direction == Direction.DOWN) {
				this.downCursorY = this.worldPosition.getY() - 1;
			}
			return false;
		}

		if (state.is(ModTags.Blocks.LASER_IMMUNE)) {
			return true;
		}

		level.setBlock(target, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
		return true;
	}

	/**
	 * Moves a cursor back next to the relay when it lies on the wrong side of the relay or outside
	 * the build range. For example, with the relay at y=64, an up cursor that reaches the maximum
	 * build height restarts at 65, so the column is scanned again.
	 */
	private void ensureBeamCursors(ServerLevel level) {
		if (this.upCursorY <= this.worldPosition.getY() || this.upCursorY >= level.getMaxBuildHeight()) {
			this.upCursorY = this.worldPosition.getY() + 1;
		}

		if (this.downCursorY >= this.worldPosition.getY() || this.downCursorY < level.getMinBuildHeight()) {
			this.downCursorY = this.worldPosition.getY() - 1;
		}
	}

	private void resetBeamCursors() {
		this.upCursorY = this.worldPosition.getY() + 1;
		this.downCursorY = this.worldPosition.getY() - 1;
	}

	/**
	 * The LIT block state is corrected whenever it disagrees, but a client sync and save happen
	 * only if the active flag or the essence id changed.
	 */
	private void setActive(ServerLevel level, boolean active, @Nullable EssenceType essenceType) {
		int essenceId = active && essenceType != null ? essenceType.id() : -1;
		boolean changed = this.active != active || this.clientEssenceTypeId != essenceId;
		this.active = active;
		this.clientEssenceTypeId = essenceId;
		BlockState state = this.getBlockState();
		if (state.hasProperty(MiningRelayBlock.LIT) && state.getValue(MiningRelayBlock.LIT) != active) {
			level.setBlock(this.worldPosition, state.setValue(MiningRelayBlock.LIT, active), Block.UPDATE_ALL);
		}
		if (changed) {
			this.syncToClient();
			this.setChanged();
		}
	}

	/**
	 * Server only; sendBlockUpdated makes the game send the packet from getUpdatePacket.
	 */
	private void syncToClient() {
		if (this.level != null && !this.level.isClientSide()) {
			BlockState state = this.getBlockState();
			this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_ALL);
		}
	}

	/**
	 * Also applied on the client when update tags arrive. A malformed dimension or missing
	 * position leaves the relay unlinked, negative progress is clamped to 0, and a missing guide
	 * flag reads as visible. Ticket entries with blank fields or an unparseable UUID are skipped,
	 * and the ticket set is replaced rather than merged.
	 */
	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		if (tag.contains(MAIN_DIMENSION_KEY)) {
			try {
				this.linkedMainDimension = ResourceLocation.parse(tag.getString(MAIN_DIMENSION_KEY));
			} catch (IllegalArgumentException | ResourceLocationException ignored) {
				this.linkedMainDimension = null;
			}
		} else {
			this.linkedMainDimension = null;
		}
		this.linkedMainPos = tag.contains(MAIN_POS_KEY) ? BlockPos.of(tag.getLong(MAIN_POS_KEY)) : null;
		this.progress = Math.max(0, tag.getInt(PROGRESS_KEY));
		this.active = tag.getBoolean(ACTIVE_KEY);
		this.structureGuideVisible = !tag.contains(SHOW_GUIDE_KEY) || tag.getBoolean(SHOW_GUIDE_KEY);
		this.clientEssenceTypeId = tag.contains(ESSENCE_TYPE_KEY) ? tag.getInt(ESSENCE_TYPE_KEY) : -1;
		this.forcedMultiblockChunkTickets.clear();
		ListTag forcedChunks = tag.getList(FORCED_MULTIBLOCK_CHUNKS_KEY, Tag.TAG_COMPOUND);
		for (int i = 0; i < forcedChunks.size(); i++) {
			CompoundTag ticketTag = forcedChunks.getCompound(i);
			String dimension = ticketTag.getString(TICKET_DIMENSION_KEY);
			String owner = ticketTag.getString(TICKET_OWNER_KEY);
			if (dimension.isBlank() || owner.isBlank()) {
				continue;
			}

			try {
				this.forcedMultiblockChunkTickets.add(new MiningChunkTicket(
						dimension,
						UUID.fromString(owner),
						ticketTag.getInt(CHUNK_X_KEY),
						ticketTag.getInt(CHUNK_Z_KEY)));
			} catch (IllegalArgumentException ignored) {
				// Invalid saved ticket data is ignored.
			}
		}
		this.resetBeamCursors();
	}

	/**
	 * The link is written only when both halves are set; the ticket list is always written, even
	 * when empty.
	 */
	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		if (this.linkedMainDimension != null && this.linkedMainPos != null) {
			tag.putString(MAIN_DIMENSION_KEY, this.linkedMainDimension.toString());
			tag.putLong(MAIN_POS_KEY, this.linkedMainPos.asLong());
		}
		tag.putInt(PROGRESS_KEY, this.progress);
		tag.putBoolean(ACTIVE_KEY, this.active);
		tag.putBoolean(SHOW_GUIDE_KEY, this.structureGuideVisible);
		tag.putInt(ESSENCE_TYPE_KEY, this.clientEssenceTypeId);
		ListTag forcedChunks = new ListTag();
		for (MiningChunkTicket ticket : this.forcedMultiblockChunkTickets) {
			CompoundTag ticketTag = new CompoundTag();
			ticketTag.putString(TICKET_DIMENSION_KEY, ticket.dimension());
			ticketTag.putString(TICKET_OWNER_KEY, ticket.owner().toString());
			ticketTag.putInt(CHUNK_X_KEY, ticket.chunkX());
			ticketTag.putInt(CHUNK_Z_KEY, ticket.chunkZ());
			forcedChunks.add(ticketTag);
		}
		tag.put(FORCED_MULTIBLOCK_CHUNKS_KEY, forcedChunks);
	}

	@Nullable
	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		this.saveAdditional(tag, registries);
		return tag;
	}

	/**
	 * Holds one slot per CHARGER_DIRECTIONS entry; mining needs all four slots filled and each
	 * charger to hold the full amount. Each charger then pays the full cost, so a cost of 50
	 * drains 200 in total per tick.
	 */
	private record ChargerSet(LaserChargerBlockEntity[] chargers) {
		boolean complete() {
			for (LaserChargerBlockEntity charger : this.chargers) {
				if (charger == null) {
					return false;
				}
			}
			return true;
		}

		boolean hasEnergy(int amount) {
			for (LaserChargerBlockEntity charger : this.chargers) {
				if (charger == null || !charger.hasEnergy(amount)) {
					return false;
				}
			}
			return true;
		}

		void consumeEnergy(int amount) {
			for (LaserChargerBlockEntity charger : this.chargers) {
				if (charger != null) {
					charger.consumeEnergy(amount);
				}
			}
		}

		void setLit(boolean lit, @Nullable EssenceType essenceType) {
			for (LaserChargerBlockEntity charger : this.chargers) {
				if (charger != null) {
					charger.setLit(lit, essenceType);
				}
			}
		}
	}

	/**
	 * Record equality over all four fields is what the held-versus-desired comparison in
	 * updateMultiblockChunkTickets relies on.
	 */
	private record MiningChunkTicket(String dimension, UUID owner, int chunkX, int chunkZ) {
		ChunkPos chunkPos() {
			return new ChunkPos(this.chunkX, this.chunkZ);
		}
	}
}
