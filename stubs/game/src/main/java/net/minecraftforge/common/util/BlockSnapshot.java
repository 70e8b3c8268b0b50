/* Stand-in for Forge's BlockSnapshot: the state a block had before a captured change. */
package net.minecraftforge.common.util;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockSnapshot {
    private final World world;
    private final BlockPos pos;
    private final IBlockState replacedBlock;
    private final int flag;

    public BlockSnapshot(World world, BlockPos pos, IBlockState replacedBlock, int flag) {
        this.world = world;
        this.pos = pos;
        this.replacedBlock = replacedBlock;
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public BlockPos getPos() {
        return pos;
    }

    public IBlockState getReplacedBlock() {
        return replacedBlock;
    }

    public boolean restore(boolean force, boolean notifyNeighbors) {
        // force is ignored here, while Forge leaves a block that changed since capture alone
        // unless forced.
        return world.func_180501_a(pos, replacedBlock, notifyNeighbors ? 3 : 2);
    }
}
