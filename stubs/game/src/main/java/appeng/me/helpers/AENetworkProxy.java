/* Stand-in for AE2's AENetworkProxy: a node and, while connected to a grid, its tick manager. */
package appeng.me.helpers;

import appeng.api.networking.IGridNode;
import appeng.api.networking.ticking.ITickManager;
import appeng.me.GridAccessException;

public class AENetworkProxy {
    private final IGridNode node;
    private final ITickManager tick;

    public AENetworkProxy(IGridNode node, ITickManager tick) {
        this.node = node;
        this.tick = tick;
    }

    public IGridNode getNode() {
        return node;
    }

    public ITickManager getTick() throws GridAccessException {
        if (tick == null) {
            throw new GridAccessException();
        }
        return tick;
    }
}
