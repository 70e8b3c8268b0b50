/* Stand-in for AE2's ItemHandlerAdapter: an item handler seen as an ME inventory. */
package appeng.parts.misc;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEInventory;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IItemList;
import appeng.me.helpers.IGridProxyable;
import appeng.util.item.AEItemStack;
import net.minecraft.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

import java.util.HashMap;
import java.util.Map;

class ItemHandlerAdapter implements IMEInventory<IAEItemStack> {
    private final Map<Object, Object> listeners = new HashMap<>();
    private final IItemHandler itemHandler;
    private final IGridProxyable proxyable;
    private final InventoryCache cache;

    ItemHandlerAdapter(IItemHandler itemHandler, IGridProxyable proxy) {
        this.itemHandler = itemHandler;
        this.proxyable = proxy;
        this.cache = new InventoryCache(this.itemHandler);
    }

    @Override
    public IAEItemStack injectItems(IAEItemStack iox, Actionable type, IActionSource src) {
        // Inserts nothing and hands the whole stack back as left over, while AE2 inserts into the
        // item handler.
        return iox;
    }

    @Override
    public IAEItemStack extractItems(IAEItemStack request, Actionable mode, IActionSource src) {
        // Extracts nothing here, while AE2 takes the items out of the handler.
        return null;
    }

    @Override
    public IItemList<IAEItemStack> getAvailableItems(IItemList<IAEItemStack> out) {
        return cache.getAvailableItems(out);
    }

    static class InventoryCache {
        private final IItemHandler itemHandler;

        InventoryCache(IItemHandler itemHandler) {
            this.itemHandler = itemHandler;
        }

        IItemList<IAEItemStack> getAvailableItems(IItemList<IAEItemStack> out) {
            for (int i = 0; i < itemHandler.getSlots(); i++) {
                ItemStack stack = itemHandler.getStackInSlot(i);
                if (!stack.func_190926_b()) {
                    out.add(AEItemStack.fromItemStack(stack));
                }
            }
            return out;
        }
    }
}
