/*
 * Checks the storage bus's inventory wrapper once the coremod has rewritten it. The tests cover
 * which adapter it picks for the neighbouring tile, how the item handler adapter spreads moves
 * over slots and alerts the grid, and how adapters answer once their tile has been replaced. Each
 * test passes a scenario class to Launched.run, so the scenario and the game classes it touches
 * are loaded through the transforming class loader. That is why scenarios are public static nested
 * classes with no-argument constructors. Bus builds the world, target tile and bus that each
 * scenario works on.
 */
package com.evsano;

import appeng.api.config.Actionable;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.IMEMonitor;
import appeng.api.storage.IStorageChannel;
import appeng.api.storage.IStorageMonitorable;
import appeng.api.storage.IStorageMonitorableAccessor;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IAEStack;
import appeng.api.storage.data.IItemList;
import appeng.api.util.AEPartLocation;
import appeng.capabilities.Capabilities;
import appeng.me.helpers.AENetworkProxy;
import appeng.parts.misc.PartStorageBus;
import appeng.util.item.AEItemStack;
import appeng.util.item.ItemList;
import com.evsano.addon.StorageMonitorableAdapter;
import net.minecraft.block.Block;
import net.minecraft.block.state.IBlockState;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.items.CapabilityItemHandler;
import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class StorageBusRewriteTest {
    /**
     * Every test runs its scenario by name through Launched.run, so the scenario sees the
     * rewritten game classes and not those of the test's own loader.
     */
    @Test
    public void wrapperPrefersAccessorThenItemHandler() throws Exception {
        Launched.run(WrapperChoice.class);
    }

    @Test
    public void itemHandlerAdapterMovesItemsAcrossSlots() throws Exception {
        Launched.run(AcrossSlots.class);
    }

    @Test
    public void itemHandlerAdapterErrorPaths() throws Exception {
        Launched.run(HandlerErrors.class);
    }

    @Test
    public void staleStorageMonitorableAdapterAnswersEmptyAndTellsTheBus() throws Exception {
        Launched.run(StaleMonitorable.class);
    }

    /** A storage bus at (0,0,0) facing east, onto a target at (1,0,0) that offers what it is given. */
    static class Bus {
        /**
         * The target is one block east of the bus, which matches the EAST location the bus is
         * built with.
         */
        static final BlockPos BUS = new BlockPos(0, 0, 0);
        static final BlockPos TARGET = new BlockPos(1, 0, 0);
        final World world = new World(false);
        /**
         * Holds the source position of every neighbour change the bus block is told of. The
         * stale-monitorable scenario expects one TARGET entry per call.
         */
        final List<BlockPos> toldBusBlock = new ArrayList<>();
        /**
         * A one-element array, so that the alert callback lambda can count; it rises once per
         * alert for this bus's node.
         */
        final int[] alerts = new int[1];
        final PartStorageBus bus;
        final Target target;

        /**
         * handler and accessor are what the target offers for the item handler and storage
         * accessor capabilities, with null meaning none. When onGrid is false, the proxy gets no
         * alert callback.
         */
        Bus(Object handler, Object accessor, boolean onGrid) {
            // The block placed at BUS records into toldBusBlock each fromPos it is told about.
            world.func_180501_a(BUS, new Block() {
                @Override
                public void func_189540_a(IBlockState state, World w, BlockPos pos, Block block, BlockPos fromPos) {
                    toldBusBlock.add(fromPos);
                }
            }.func_176223_P(), 3);
            // The host tile sits at BUS and is what the bus's part host hands back.
            TileEntity host = new TileEntity();
            world.func_175690_a(BUS, host);
            target = new Target(handler, accessor);
            world.func_175690_a(TARGET, target);
            IGridNode node = new IGridNode() {
            };
            // On grid, the callback accepts only this bus's node. The pre-increment bumps the
            // count before the comparison, which is then always true, so each alert is both
            // counted and reported as handled.
            bus = new PartStorageBus(() -> host, AEPartLocation.EAST,
                    new AENetworkProxy(node, onGrid ? n -> n == node && ++alerts[0] > 0 : null), new IActionSource() {
            });
        }

        /**
         * Calls the bus's declared getInventoryWrapper reflectively with the target tile, as the
         * bus would for its neighbour. Any reflection failure fails the test.
         */
        @SuppressWarnings("unchecked")
        IMEInventory<IAEItemStack> wrapper() {
            try {
                Method method = PartStorageBus.class.getDeclaredMethod("getInventoryWrapper", TileEntity.class);
                method.setAccessible(true);
                return (IMEInventory<IAEItemStack>) method.invoke(bus, target);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }

        /**
         * Puts a plain tile at TARGET, so any wrapper made earlier now points at a tile that is no
         * longer in the world.
         */
        void replaceTarget() {
            world.func_175690_a(TARGET, new TileEntity());
        }
    }

    /**
     * A tile that answers capability requests with fixed objects, whatever the side asked.
     */
    static class Target extends TileEntity {
        final Object handler;
        final Object accessor;

        Target(Object handler, Object accessor) {
            this.handler = handler;
            this.accessor = accessor;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getCapability(Capability<T> capability, EnumFacing facing) {
            if (capability == CapabilityItemHandler.ITEM_HANDLER_CAPABILITY) {
                return (T) handler;
            }
            return capability == Capabilities.STORAGE_MONITORABLE_ACCESSOR ? (T) accessor : null;
        }
    }

    /**
     * Builds an accessor whose monitorable hands back the same store for every channel and ignores
     * the action source. The cast is unchecked, because Store only holds item stacks.
     */
    static IStorageMonitorableAccessor accessorOf(Store store) {
        return src -> new IStorageMonitorable() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends IAEStack<T>> IMEMonitor<T> getInventory(IStorageChannel<T> channel) {
                return (IMEMonitor<T>) store;
            }
        };
    }

    static IAEItemStack stack(Item item, int count) {
        return AEItemStack.fromItemStack(new ItemStack(item, count));
    }

    public static class WrapperChoice implements Runnable {
        @Override
        public void run() {
            Item item = new Item();
            Store store = new Store();
            // When the target offers both, the accessor wins. Injecting 5 and then extracting 2
            // through it leaves 3 in the store.
            IMEInventory<IAEItemStack> monitored = new Bus(new Slots(1), accessorOf(store), true).wrapper();
            assertTrue(monitored instanceof StorageMonitorableAdapter);
            assertNull(monitored.injectItems(stack(item, 5), Actionable.MODULATE, null));
            assertEquals(2, monitored.extractItems(stack(item, 2), Actionable.MODULATE, null).getStackSize());
            assertEquals(Long.valueOf(3), store.amounts.get(item));

            // If the accessor yields no monitorable, there is no wrapper, even though a handler is
            // there.
            IStorageMonitorableAccessor empty = src -> null;
            assertNull(new Bus(new Slots(1), empty, true).wrapper());

            // With a handler alone, the wrapper is the item handler adapter bound to the target
            // tile.
            Bus handlerOnly = new Bus(new Slots(1), null, true);
            IMEInventory<IAEItemStack> adapter = handlerOnly.wrapper();
            assertEquals("appeng.parts.misc.ItemHandlerAdapter", adapter.getClass().getName());
            assertSame(handlerOnly.target, Launched.field(adapter, "source"));

            assertNull(new Bus(null, null, true).wrapper());
        }
    }

    public static class AcrossSlots implements Runnable {
        @Override
        public void run() {
            Item item = new Item();
            Slots slots = new Slots(2);
            Bus bus = new Bus(slots, null, true);
            IMEInventory<IAEItemStack> adapter = bus.wrapper();

            // Two empty slots have room for 128, so a simulated 100 fits entirely, yet nothing is
            // placed and no alert is raised.
            assertNull(adapter.injectItems(stack(item, 100), Actionable.SIMULATE, null));
            assertTrue(slots.stacks[0].func_190926_b());
            assertEquals(0, bus.alerts[0]);
            // 150 fills both slots to 64, and the 22 that did not fit come back; this real move
            // raises one alert.
            assertEquals(22, adapter.injectItems(stack(item, 150), Actionable.MODULATE, null).getStackSize());
            assertEquals(64, slots.stacks[1].func_190916_E());
            assertEquals(1, bus.alerts[0]);
            IAEItemStack overflow = stack(item, 1);
            // With every slot full, the adapter hands back the very input object.
            assertSame(overflow, adapter.injectItems(overflow, Actionable.MODULATE, null));

            // A simulated extraction reports 100 but leaves slot 0 as it was.
            assertEquals(100, adapter.extractItems(stack(item, 100), Actionable.SIMULATE, null).getStackSize());
            assertEquals(64, slots.stacks[0].func_190916_E());
            // The extraction drains slot 0 first, taking its 64, then takes 36 from slot 1, which
            // leaves 28 there.
            assertEquals(100, adapter.extractItems(stack(item, 100), Actionable.MODULATE, null).getStackSize());
            assertEquals(0, slots.stacks[0].func_190916_E());
            assertEquals(28, slots.stacks[1].func_190916_E());
            assertEquals(2, bus.alerts[0]);
            // An item that no slot holds gives null.
            assertNull(adapter.extractItems(stack(new Item(), 1), Actionable.MODULATE, null));
        }
    }

    public static class HandlerErrors implements Runnable {
        @Override
        public void run() {
            Item item = new Item();
            // This handler takes 5 more than it is asked for, so the adapter receives more than it
            // requested.
            Slots broken = new Slots(1) {
                @Override
                public ItemStack extractItem(int slot, int amount, boolean simulate) {
                    return super.extractItem(slot, amount + 5, simulate);
                }
            };
            broken.stacks[0] = new ItemStack(item, 10);
            // Built off grid, so the proxy has no alert callback.
            IMEInventory<IAEItemStack> adapter = new Bus(broken, null, false).wrapper();
            // Asked for 4, the handler hands over 9 of the 10 held, yet the adapter still reports
            // 4.
            assertEquals(4, adapter.extractItems(stack(item, 4), Actionable.MODULATE, null).getStackSize());
            // Even without an alert callback, the adapter accepts the whole item.
            assertNull(adapter.injectItems(stack(item, 1), Actionable.MODULATE, null));

            Slots slots = new Slots(1);
            Bus bus = new Bus(slots, null, true);
            IMEInventory<IAEItemStack> stale = bus.wrapper();
            bus.replaceTarget();
            IAEItemStack input = stack(item, 3);
            // A stale adapter gives the input object back and extracts nothing, so the slot stays
            // empty. The bus records TARGET once for each of the two calls.
            assertSame(input, stale.injectItems(input, Actionable.MODULATE, null));
            assertNull(stale.extractItems(stack(item, 1), Actionable.MODULATE, null));
            assertTrue(slots.stacks[0].func_190926_b());
            assertEquals(Collections.nCopies(2, Bus.TARGET), bus.bus.changedNeighbors);
        }
    }

    public static class StaleMonitorable implements Runnable {
        @Override
        public void run() {
            Item item = new Item();
            Store store = new Store();
            store.amounts.put(item, 7L);
            // The target offers only the accessor, over a store that holds 7.
            Bus bus = new Bus(null, accessorOf(store), true);
            IMEInventory<IAEItemStack> adapter = bus.wrapper();
            bus.replaceTarget();
            IAEItemStack input = stack(item, 3);
            // After the target is replaced, inject, extract and listing all answer empty: the
            // input comes back, extract gives null, and the list is returned unchanged. None of
            // these calls reaches the store, and the bus block is told of TARGET once per call,
            // three times.
            assertSame(input, adapter.injectItems(input, Actionable.MODULATE, null));
            assertNull(adapter.extractItems(stack(item, 1), Actionable.MODULATE, null));
            IItemList<IAEItemStack> list = new ItemList();
            assertSame(list, adapter.getAvailableItems(list));
            assertFalse(list.iterator().hasNext());
            assertEquals(0, store.calls);
            assertEquals(Long.valueOf(7), store.amounts.get(item));
            assertEquals(Collections.nCopies(3, Bus.TARGET), bus.toldBusBlock);
        }
    }
}
