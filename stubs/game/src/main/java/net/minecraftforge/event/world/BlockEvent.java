/* Stand-in for Forge's BlockEvent and its place events. */
package net.minecraftforge.event.world;

import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.fml.common.eventhandler.Event;

import java.util.List;

public class BlockEvent extends Event {
    public static class PlaceEvent extends BlockEvent {
        private final BlockSnapshot blockSnapshot;

        public PlaceEvent(BlockSnapshot blockSnapshot) {
            this.blockSnapshot = blockSnapshot;
        }

        public BlockSnapshot getBlockSnapshot() {
            return blockSnapshot;
        }
    }

    public static class MultiPlaceEvent extends PlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;

        public MultiPlaceEvent(List<BlockSnapshot> blockSnapshots) {
            super(blockSnapshots.get(0));
            this.blockSnapshots = blockSnapshots;
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return blockSnapshots;
        }
    }
}
