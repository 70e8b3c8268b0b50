/*
 * Checks the AE2 rewrites the coremod applies: fields on BlockUpdate and TickHandler made public
 * final, and TileCraftingTile.breakCluster emptying and tearing down its crafting cluster. Those
 * checks sit in Runnable classes handed to Launched.run. The third test builds the transformer
 * directly and checks that a class with no rewrite passes unchanged.
 */
package com.evsano;

import appeng.api.networking.security.IActionSource;
import appeng.hooks.TickHandler;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import appeng.tile.crafting.TileCraftingTile;
import appeng.util.BlockUpdate;
import net.minecraft.item.Item;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import org.junit.Test;

import java.lang.reflect.Modifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AE2RewritesTest {
    @Test
    public void blockUpdatePosAndTickHandlerCallQueueArePublicFinal() throws Exception {
        Launched.run(PublicFields.class);
    }

    @Test
    public void breakClusterCancelsExtractsAndDestroys() throws Exception {
        Launched.run(BreakCluster.class);
    }

    @Test
    public void classNoRewriteNamesPassesUnchanged() throws Exception {
        // The transformer is made from the class name the loading plugin reports, so this also
        // checks that name.
        EvsanoTransformer transformer = (EvsanoTransformer) Class.forName(new EvsanoLoadingPlugin().getASMTransformerClass()[0]).newInstance();
        byte[] bytes = {1, 2, 3};
        // For a class no transform names, the very same array instance comes back, not a copy, and
        // null bytes pass through as null.
        assertTrue(bytes == transformer.transform("appeng.util.Platform", "appeng.util.Platform", bytes));
        assertEquals(null, transformer.transform("net.minecraft.world.World", "net.minecraft.world.World", null));
    }

    public static class PublicFields implements Runnable {
        @Override
        public void run() {
            try {
                // The modifiers must be exactly PUBLIC | FINAL, so the fields carry no other flag
                // such as static.
                assertEquals(Modifier.PUBLIC | Modifier.FINAL, BlockUpdate.class.getDeclaredField("pos").getModifiers());
                assertEquals(Modifier.PUBLIC | Modifier.FINAL, TickHandler.class.getDeclaredField("callQueue").getModifiers());
            } catch (NoSuchFieldException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static class BreakCluster implements Runnable {
        @Override
        public void run() {
            World world = new World(false);
            Item ingot = new Item();
            Item dust = new Item();
            Store store = new Store();
            // The cluster's store holds 100 of one item and 10 of another; after breakCluster both
            // must read 0.
            store.amounts.put(ingot, 100L);
            store.amounts.put(dust, 10L);
            CraftingCPUCluster cluster = new CraftingCPUCluster(store, new IActionSource() {
            });
            TileCraftingTile tile = new TileCraftingTile();
            // The tile is placed in the world at the origin before it joins the cluster.
            world.func_175690_a(new BlockPos(0, 0, 0), tile);
            cluster.addTile(tile);
            tile.updateStatus(cluster);
            tile.breakCluster();
            assertTrue(cluster.canceled);
            assertTrue(cluster.destroyed);
            assertEquals(Long.valueOf(0), store.amounts.get(ingot));
            assertEquals(Long.valueOf(0), store.amounts.get(dust));

            // A tile with no cluster must break without throwing.
            new TileCraftingTile().breakCluster();

            // Unlike the first tile, this one is never placed in a world; breakCluster must throw
            // IllegalStateException and leave the cluster not destroyed.
            CraftingCPUCluster nowhere = new CraftingCPUCluster(new Store(), null);
            TileCraftingTile lone = new TileCraftingTile();
            lone.updateStatus(nowhere);
            try {
                lone.breakCluster();
                fail("no free position");
            } catch (IllegalStateException expected) {
                assertFalse(nowhere.destroyed);
            }
        }
    }
}
