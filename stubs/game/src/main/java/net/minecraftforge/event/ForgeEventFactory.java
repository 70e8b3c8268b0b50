/* Stand-in for Forge's ForgeEventFactory: posts the place events on the event bus. */
package net.minecraftforge.event;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.world.BlockEvent;

import java.util.List;

public class ForgeEventFactory {
    public static BlockEvent.PlaceEvent onPlayerBlockPlace(EntityPlayer player, BlockSnapshot snapshot, EnumFacing direction, EnumHand hand) {
        // The event keeps none of the arguments, while Forge's carries the player, snapshot and
        // hand.
        BlockEvent.PlaceEvent event = new BlockEvent.PlaceEvent();
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }

    public static BlockEvent.MultiPlaceEvent onPlayerMultiBlockPlace(EntityPlayer player, List<BlockSnapshot> blockSnapshots, EnumFacing direction, EnumHand hand) {
        BlockEvent.MultiPlaceEvent event = new BlockEvent.MultiPlaceEvent();
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
