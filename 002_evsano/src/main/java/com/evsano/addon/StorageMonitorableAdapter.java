/*
 * The ME inventory that the rewritten PartStorageBus.getInventoryWrapper returns for a target that
 * offers the storage-monitorable accessor: it hands every call on to the monitor's inventory while
 * the world still holds, at the target's position, the tile entity found there when it was made.
 * Once that tile is replaced or removed it tells the bus's block that its neighbour changed, so
 * the bus rebuilds its wrapper, and answers as if empty.
 */
package com.evsano.addon;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IItemList;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class StorageMonitorableAdapter implements IMEInventory<IAEItemStack> {
    private final IMEInventory<IAEItemStack> inventory;
    private final World world;
    /** The storage bus's own block. */
    private final BlockPos pos;
    /** The block the bus faces. */
    private final BlockPos target;
    private final TileEntity source;

    public StorageMonitorableAdapter(IMEInventory<IAEItemStack> inventory, World world, BlockPos pos, BlockPos target) {
        this.inventory = inventory;
        this.world = world;
        this.pos = pos;
        this.target = target;
        this.source = world.func_175625_s(target);
    }

    @Override
    public IAEItemStack injectItems(IAEItemStack input, Actionable type, IActionSource src) {
        return isStale() ? input : inventory.injectItems(input, type, src);
    }

    @Override
    public IAEItemStack extractItems(IAEItemStack request, Actionable mode, IActionSource src) {
        return isStale() ? null : inventory.extractItems(request, mode, src);
    }

    @Override
    public IItemList<IAEItemStack> getAvailableItems(IItemList<IAEItemStack> out) {
        return isStale() ? out : inventory.getAvailableItems(out);
    }

    /**
     * Whether the world no longer holds the source tile at target; if so, tells the bus's block
     * that its neighbour at target changed, so that the bus rebuilds its wrapper.
     */
    private boolean isStale() {
        if (world.func_175625_s(target) == source) {
            return false;
        }
        world.func_190524_a(pos, world.func_180495_p(pos).func_177230_c(), target);
        return true;
    }
}
