/*
 * Stand-in for Minecraft's World with Forge's block-snapshot capture: blocks, tile entities,
 * chunks and entities kept in memory. Calls that reach other parts of the game (entity added,
 * block notified, sleeping flags) are recorded in the plain-named lists below.
 */
package net.minecraft.world;

import net.minecraft.block.state.IBlockState;
import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.util.BlockSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class World implements IBlockAccess {
    public final boolean field_72995_K;
    public boolean restoringBlockSnapshots;
    public boolean captureBlockSnapshots;
    public ArrayList<BlockSnapshot> capturedBlockSnapshots = new ArrayList<>();
    public final List<EntityPlayer> field_73010_i = new ArrayList<>();
    public final List<Entity> field_72996_f = new ArrayList<>();
    public final List<Entity> addedEntities = new ArrayList<>();
    public final List<BlockPos> notifiedBlocks = new ArrayList<>();
    public int sleepingUpdates;
    private final Map<BlockPos, IBlockState> states = new HashMap<>();
    private final Map<BlockPos, TileEntity> tiles = new HashMap<>();
    private final Map<Long, Chunk> chunks = new HashMap<>();

    public World(boolean isRemote) {
        field_72995_K = isRemote;
    }

    /** spawnEntity */
    public boolean func_72838_d(Entity entity) {
        // Unlike Minecraft, this never puts players in the player list, never posts
        // EntityJoinWorldEvent and never turns an entity away, so it always returns true.
        int i = MathHelper.func_76128_c(entity.field_70165_t / 16.0D);
        int j = MathHelper.func_76128_c(entity.field_70161_v / 16.0D);
        func_72964_e(i, j).func_76612_a(entity);
        field_72996_f.add(entity);
        func_72923_a(entity);
        return true;
    }

    /** isChunkLoaded: every chunk is kept in memory */
    public boolean func_175680_a(int x, int z, boolean allowEmpty) {
        return true;
    }

    /** updateAllPlayersSleepingFlag */
    public void func_72854_c() {
        sleepingUpdates++;
    }

    /** getChunkFromChunkCoords */
    public Chunk func_72964_e(int x, int z) {
        return chunks.computeIfAbsent(((long) x << 32) ^ (z & 0xffffffffL), k -> new Chunk(x, z));
    }

    /** onEntityAdded */
    public void func_72923_a(Entity entity) {
        addedEntities.add(entity);
    }

    /** getBlockState */
    public IBlockState func_180495_p(BlockPos pos) {
        IBlockState state = states.get(pos);
        return state == null ? Blocks.field_150350_a.func_176223_P() : state;
    }

    /** setBlockState, capturing a snapshot of the replaced state while captureBlockSnapshots */
    public boolean func_180501_a(BlockPos pos, IBlockState state, int flags) {
        IBlockState old = func_180495_p(pos);
        BlockSnapshot snapshot = null;
        if (captureBlockSnapshots && !field_72995_K) {
            snapshot = new BlockSnapshot(this, pos, old, flags);
            capturedBlockSnapshots.add(snapshot);
        }
        // Always returns true, while Minecraft returns false for a position outside the world or a
        // state the chunk leaves unchanged, and drops the snapshot then.
        states.put(pos, state);
        if (snapshot == null) {
            markAndNotifyBlock(pos, null, old, state, flags);
        }
        return true;
    }

    /** isAirBlock */
    public boolean func_175623_d(BlockPos pos) {
        return func_180495_p(pos).func_177230_c() == Blocks.field_150350_a;
    }

    /** getTileEntity */
    public TileEntity func_175625_s(BlockPos pos) {
        return tiles.get(pos);
    }

    /** setTileEntity */
    public void func_175690_a(BlockPos pos, TileEntity tile) {
        tile.func_145834_a(this);
        tile.func_174878_a(pos);
        tiles.put(pos, tile);
    }

    /** neighborChanged: tells the block at pos that its neighbour at fromPos changed */
    public void func_190524_a(BlockPos pos, Block block, BlockPos fromPos) {
        IBlockState state = func_180495_p(pos);
        state.func_177230_c().func_189540_a(state, this, pos, block, fromPos);
    }

    public void markAndNotifyBlock(BlockPos pos, Chunk chunk, IBlockState oldState, IBlockState newState, int flags) {
        // Only records the position, while Forge's World sends the change to clients and
        // neighbours as the flags ask.
        notifiedBlocks.add(pos);
    }
}
