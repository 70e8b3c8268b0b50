/* Stand-in for AE2's BlockUpdate: a block update queued for a position. */
package appeng.util;

import net.minecraft.util.math.BlockPos;

public class BlockUpdate {
    private final BlockPos pos;

    public BlockUpdate(BlockPos pos) {
        this.pos = pos;
    }
}
