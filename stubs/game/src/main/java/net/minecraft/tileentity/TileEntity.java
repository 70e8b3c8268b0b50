/* Stand-in for Minecraft's TileEntity, with Forge's capability lookup (none by default). */
package net.minecraft.tileentity;

import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;

public class TileEntity {
    protected World field_145850_b;
    protected BlockPos field_174879_c = new BlockPos(0, 0, 0);

    /** getWorld */
    public World func_145831_w() {
        return field_145850_b;
    }

    /** setWorld */
    public void func_145834_a(World world) {
        field_145850_b = world;
    }

    /** getPos */
    public BlockPos func_174877_v() {
        return field_174879_c;
    }

    /** setPos */
    public void func_174878_a(BlockPos pos) {
        field_174879_c = pos;
    }

    /**
     * Always null here, while Forge's TileEntity also returns capabilities attached to it by
     * event.
     */
    public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
        return null;
    }
}
