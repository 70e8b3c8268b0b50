/*
 * Checks the rewritten entity spawn in World, run through the transforming class loader. While
 * block snapshots are being captured, a spawn is recorded in capturedEntitySnapshots and put into
 * its chunk and the world's entity list, but addedEntities gets nothing. Spawns are refused while
 * snapshots are being restored, or when a listener cancels the join event. Players and entities
 * with field_98038_p set get through the cancel all the same.
 */
package com.evsano;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;
import net.minecraft.world.chunk.Chunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class WorldRewriteTest {
    @Test
    public void spawnWhileCapturingIsCapturedAndDefersOnEntityAdded() throws Exception {
        Launched.run(Capture.class);
    }

    @Test
    public void spawnRefusals() throws Exception {
        Launched.run(Refusals.class);
    }

    public static class Capture implements Runnable {
        @Override
        public void run() {
            World world = new World(false);
            world.captureBlockSnapshots = true;
            Entity entity = new Entity();
            // x 35.5 and z -1 put the entity in chunk (2, -1), as the asserts below expect.
            entity.field_70165_t = 35.5;
            entity.field_70161_v = -1;
            assertTrue(world.func_72838_d(entity));
            assertEquals(Collections.singletonList(entity), Launched.field(world, "capturedEntitySnapshots"));
            Chunk chunk = world.func_72964_e(2, -1);
            assertEquals(Collections.singletonList(entity), chunk.entities);
            assertEquals(2, entity.field_70176_ah);
            assertEquals(-1, entity.field_70164_aj);
            assertEquals(Collections.singletonList(entity), world.field_72996_f);
            assertTrue(world.addedEntities.isEmpty());

            // With capture off, the spawn goes straight to addedEntities, and the capture list
            // keeps its single entry.
            world.captureBlockSnapshots = false;
            Entity later = new Entity();
            assertTrue(world.func_72838_d(later));
            assertEquals(Collections.singletonList(later), world.addedEntities);
            assertEquals(1, ((List<?>) Launched.field(world, "capturedEntitySnapshots")).size());
        }
    }

    public static class Refusals implements Runnable {
        @Override
        public void run() {
            World world = new World(false);
            world.restoringBlockSnapshots = true;
            // An item entity spawned while restoring is refused and never listed.
            assertFalse(world.func_72838_d(new EntityItem()));
            assertTrue(world.field_72996_f.isEmpty());

            // From here on, this listener cancels every join event.
            MinecraftForge.EVENT_BUS.register(event -> event.setCanceled(event instanceof EntityJoinWorldEvent));
            assertFalse(world.func_72838_d(new Entity()));
            EntityPlayer player = new EntityPlayer();
            // A player is still added despite the cancel: it is listed among the players, and the
            // sleeping update count becomes 1.
            assertTrue(world.func_72838_d(player));
            assertEquals(Collections.singletonList(player), world.field_73010_i);
            assertEquals(1, world.sleepingUpdates);
            // Setting field_98038_p makes the spawn succeed despite the cancel, after which the
            // world list holds two entities.
            Entity forced = new Entity();
            forced.field_98038_p = true;
            assertTrue(world.func_72838_d(forced));
            assertEquals(2, world.field_72996_f.size());
        }
    }
}
