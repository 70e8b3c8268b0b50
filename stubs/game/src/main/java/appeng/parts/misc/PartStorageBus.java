/*
 * Stand-in for AE2's PartStorageBus: a bus on one side of its host that wraps the inventory it
 * faces. Neighbour changes it is told of are recorded in changedNeighbors.
 */
package appeng.parts.misc;

import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPartHost;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.util.AEPartLocation;
import appeng.me.helpers.AENetworkProxy;
import appeng.me.helpers.IGridProxyable;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraftforge.items.CapabilityItemHandler;
import net.minecraftforge.items.IItemHandler;

import java.util.ArrayList;
import java.util.List;

public class PartStorageBus implements IGridProxyable {
    protected final IActionSource mySrc;
    private final IPartHost host;
    private final AEPartLocation side;
    private final AENetworkProxy proxy;
    public final List<BlockPos> changedNeighbors = new ArrayList<>();

    public PartStorageBus(IPartHost host, AEPartLocation side, AENetworkProxy proxy, IActionSource mySrc) {
        this.host = host;
        this.side = side;
        this.proxy = proxy;
        this.mySrc = mySrc;
    }

    public AEPartLocation getSide() {
        return side;
    }

    public IPartHost getHost() {
        return host;
    }

    @Override
    public AENetworkProxy getProxy() {
        return proxy;
    }

    public void onNeighborChanged(IBlockAccess w, BlockPos pos, BlockPos neighbor) {
        changedNeighbors.add(neighbor);
    }

    private IMEInventory<IAEItemStack> getInventoryWrapper(TileEntity target) {
        EnumFacing targetSide = getSide().getFacing().func_176734_d();
        // Only the item handler capability is tried here, while AE2 first looks for an ME storage
        // accessor on the target.
        IItemHandler handlerExt = target.getCapability(CapabilityItemHandler.ITEM_HANDLER_CAPABILITY, targetSide);
        return handlerExt != null ? new ItemHandlerAdapter(handlerExt, this) : null;
    }
}
