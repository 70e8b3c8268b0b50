/*
 * Checks the rewritten ForgeHooks.onPlaceItemIntoWorld using a test item, Placer, whose use sets
 * block states at the clicked position, spawns one entity and takes one from its stack. Each case
 * runs as a Runnable handed to Launched.run and records posted place events through
 * postedPlaceEvents. A SUCCESS with one placed state must post a single PlaceEvent and keep the
 * block, entity, stat and smaller stack. A cancelled event must undo all of them and return FAIL.
 * Any other result is returned as is with no event posted, while its entity is still added.
 */
package com.evsano;

import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.stats.StatList;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.world.BlockEvent;
import net.minecraftforge.fml.common.eventhandler.Event;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ForgeHooksRewriteTest {
    @Test
    public void placementCommitsBlocksEntitiesAndStat() throws Exception {
        Launched.run(Success.class);
    }

    @Test
    public void cancelledPlacementRollsBack() throws Exception {
        Launched.run(Cancelled.class);
    }

    @Test
    public void resultOtherThanSuccessIsReturnedAsIsAndItsEntitiesAdded() throws Exception {
        Launched.run(Passed.class);
    }

    /** Places the given states at pos in turn, spawns one entity, uses up one of its stack; returns result. */
    static class Placer extends Item {
        final List<IBlockState> states;
        final EnumActionResult result;
        final Entity spawned = new Entity();
        /**
         * Each test sets stack after construction, since the ItemStack is built from the Placer.
         */
        ItemStack stack;

        Placer(EnumActionResult result, IBlockState... states) {
            this.result = result;
            this.states = Arrays.asList(states);
        }

        @Override
        public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
            for (IBlockState state : states) {
                // Every state goes to the same pos, so the Cancelled case's two states are what
                // make the placement post a MultiPlaceEvent.
                world.func_180501_a(pos, state, 3);
            }
            world.func_72838_d(spawned);
            stack.func_190920_e(stack.func_190916_E() - 1);
            return result;
        }
    }

    static List<Event> postedPlaceEvents() {
        List<Event> events = new ArrayList<>();
        // The listener is registered on the shared event bus and keeps only place events; the
        // returned list fills as events are posted later.
        MinecraftForge.EVENT_BUS.register(event -> {
            if (event instanceof BlockEvent.PlaceEvent) {
                events.add(event);
            }
        });
        return events;
    }

    public static class Success implements Runnable {
        @Override
        public void run() {
            World world = new World(false);
            List<Event> events = postedPlaceEvents();
            Placer placer = new Placer(EnumActionResult.SUCCESS, new Block().func_176223_P());
            ItemStack stack = new ItemStack(placer, 10);
            placer.stack = stack;
            EntityPlayer player = new EntityPlayer();
            BlockPos pos = new BlockPos(1, 2, 3);

            assertSame(EnumActionResult.SUCCESS, ForgeHooks.onPlaceItemIntoWorld(stack, player, world, pos, EnumFacing.UP, 0, 0, 0, EnumHand.MAIN_HAND));
            // Exactly one event, a plain PlaceEvent since one state was placed, and pos is the
            // only block notified.
            assertEquals(1, events.size());
            assertFalse(events.get(0) instanceof BlockEvent.MultiPlaceEvent);
            assertEquals(Collections.singletonList(pos), world.notifiedBlocks);
            assertEquals(Collections.singletonList(placer.spawned), world.addedEntities);
            // The stat expected is the one StatList.func_188057_b gives for the placer item.
            assertEquals(Collections.singletonList(StatList.func_188057_b(placer)), player.stats);
            // Placer's use took the stack from 10 to 9, and the committed placement keeps that.
            assertEquals(9, stack.func_190916_E());
            // Capturing must be switched off afterwards, and both snapshot lists must be empty.
            assertFalse(world.captureBlockSnapshots);
            assertTrue(world.capturedBlockSnapshots.isEmpty());
            // capturedEntitySnapshots is read by name through Launched.field.
            assertTrue(((List<?>) Launched.field(world, "capturedEntitySnapshots")).isEmpty());
        }
    }

    public static class Cancelled implements Runnable {
        @Override
        public void run() {
            World world = new World(false);
            List<Event> events = postedPlaceEvents();
            // A second listener cancels every place event, while the recording one still receives
            // it, as events.get(0) checks.
            MinecraftForge.EVENT_BUS.register(event -> event.setCanceled(event instanceof BlockEvent.PlaceEvent));
            BlockPos pos = new BlockPos(1, 2, 3);
            IBlockState original = new Block().func_176223_P();
            // The original state is set before the placement, and the notification from that setup
            // is cleared.
            world.func_180501_a(pos, original, 3);
            world.notifiedBlocks.clear();
            Placer placer = new Placer(EnumActionResult.SUCCESS, new Block().func_176223_P(), new Block().func_176223_P());
            ItemStack stack = new ItemStack(placer, 10);
            placer.stack = stack;
            EntityPlayer player = new EntityPlayer();

            // Cancelling the event turns Placer's SUCCESS into FAIL.
            assertSame(EnumActionResult.FAIL, ForgeHooks.onPlaceItemIntoWorld(stack, player, world, pos, EnumFacing.UP, 0, 0, 0, EnumHand.MAIN_HAND));
            assertTrue(events.get(0) instanceof BlockEvent.MultiPlaceEvent);
            // The rollback restores the state that was there before, not either of the placed
            // ones.
            assertSame(original, world.func_180495_p(pos));
            // The spawned entity gets field_70128_L set with dropItemsWhenDead off, and is gone
            // from the chunk func_72964_e(0, 0) returns, from field_72996_f and from
            // addedEntities.
            assertTrue(placer.spawned.field_70128_L);
            assertFalse(placer.spawned.dropItemsWhenDead);
            assertTrue(world.func_72964_e(0, 0).entities.isEmpty());
            assertTrue(world.field_72996_f.isEmpty());
            assertTrue(world.addedEntities.isEmpty());
            // The stack is back at 10 and no stat was recorded.
            assertEquals(10, stack.func_190916_E());
            assertTrue(player.stats.isEmpty());
        }
    }

    public static class Passed implements Runnable {
        @Override
        public void run() {
            World world = new World(false);
            List<Event> events = postedPlaceEvents();
            Placer placer = new Placer(EnumActionResult.PASS, new Block().func_176223_P());
            placer.stack = new ItemStack(placer, 1);
            EntityPlayer player = new EntityPlayer();

            // A PASS with one placed state and a one-item stack comes back unchanged.
            assertSame(EnumActionResult.PASS, ForgeHooks.onPlaceItemIntoWorld(placer.stack, player, world, new BlockPos(0, 0, 0), EnumFacing.UP, 0, 0, 0, EnumHand.MAIN_HAND));
            // For a result other than SUCCESS no event is posted and nothing stays captured, yet
            // the spawned entity is still added to the world.
            assertTrue(events.isEmpty());
            assertTrue(world.capturedBlockSnapshots.isEmpty());
            assertTrue(((List<?>) Launched.field(world, "capturedEntitySnapshots")).isEmpty());
            assertEquals(Collections.singletonList(placer.spawned), world.addedEntities);
        }
    }
}
