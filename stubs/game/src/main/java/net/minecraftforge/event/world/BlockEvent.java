/* Stand-in for Forge's BlockEvent and its place events. */
package net.minecraftforge.event.world;

import net.minecraftforge.fml.common.eventhandler.Event;

public class BlockEvent extends Event {
    public static class PlaceEvent extends BlockEvent {
    }

    public static class MultiPlaceEvent extends PlaceEvent {
    }
}
