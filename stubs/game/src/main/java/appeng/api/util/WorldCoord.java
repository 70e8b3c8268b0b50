/* Stand-in for AE2's WorldCoord: a mutable block position. */
package appeng.api.util;

import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;

public class WorldCoord {
    public int x;
    public int y;
    public int z;

    public WorldCoord(TileEntity tile) {
        BlockPos pos = tile.func_174877_v();
        x = pos.func_177958_n();
        y = pos.func_177956_o();
        z = pos.func_177952_p();
    }

    /**
     * INTERNAL throws here, since getFacing gives null; AE2 adds its zero offsets.
     */
    public WorldCoord add(AEPartLocation direction, int length) {
        EnumFacing facing = direction.getFacing();
        x += facing.func_82601_c() * length;
        y += facing.func_96559_d() * length;
        z += facing.func_82599_e() * length;
        return this;
    }

    public BlockPos getPos() {
        return new BlockPos(x, y, z);
    }
}
