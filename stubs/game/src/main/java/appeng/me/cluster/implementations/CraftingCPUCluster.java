/* Stand-in for AE2's CraftingCPUCluster: its tiles, its inventory and whether it was cancelled and destroyed. */
package appeng.me.cluster.implementations;

import appeng.api.networking.IGridHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.data.IAEItemStack;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class CraftingCPUCluster {
    private final List<IGridHost> tiles = new ArrayList<>();
    private final IMEInventory<IAEItemStack> inventory;
    private final IActionSource actionSource;
    public boolean canceled;
    public boolean destroyed;

    public CraftingCPUCluster(IMEInventory<IAEItemStack> inventory, IActionSource actionSource) {
        this.inventory = inventory;
        this.actionSource = actionSource;
    }

    public void addTile(IGridHost tile) {
        tiles.add(tile);
    }

    public Iterator<IGridHost> getTiles() {
        return tiles.iterator();
    }

    public IMEInventory<IAEItemStack> getInventory() {
        return inventory;
    }

    public IActionSource getActionSource() {
        return actionSource;
    }

    /**
     * This only sets the flag, while AE2's cancel also ends the running job and stores its items
     * back into the network.
     */
    public void cancel() {
        canceled = true;
    }

    public void destroy() {
        destroyed = true;
    }
}
