/* Stand-in for AE2's TileCraftingTile: a crafting unit that belongs to a cluster. */
package appeng.tile.crafting;

import appeng.api.networking.IGridHost;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import net.minecraft.tileentity.TileEntity;

public class TileCraftingTile extends TileEntity implements IGridHost {
    private CraftingCPUCluster cluster;

    public void updateStatus(CraftingCPUCluster cluster) {
        this.cluster = cluster;
    }

    public void breakCluster() {
        if (cluster != null) {
            cluster.cancel();
            cluster.destroy();
        }
    }
}
