/* Stand-in for Forge's EntityJoinWorldEvent. */
package net.minecraftforge.event.entity;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.eventhandler.Event;

public class EntityJoinWorldEvent extends Event {
    /**
     * The arguments are dropped, while Forge's event keeps them.
     */
    public EntityJoinWorldEvent(Entity entity, World world) {
    }
}
