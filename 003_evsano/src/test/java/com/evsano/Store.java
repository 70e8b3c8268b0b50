/*
 * Keeps an unbounded amount for each item and answers inventory calls from it. Every call,
 * simulated or not, is counted in calls, so tests can tell whether anything reached it. Injection
 * always accepts everything, and extraction gives at most what is held.
 */
package com.evsano;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.storage.IMEMonitor;
import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IItemList;
import appeng.util.item.AEItemStack;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ME inventory that holds any amount of any item; counts the calls it gets. */
class Store implements IMEMonitor<IAEItemStack> {
    final Map<Item, Long> amounts = new LinkedHashMap<>();
    int calls;

    @Override
    public IAEItemStack injectItems(IAEItemStack input, Actionable type, IActionSource src) {
        calls++;
        // Only a real injection is recorded. A simulated one changes nothing but still claims full
        // acceptance by returning null.
        if (type == Actionable.MODULATE) {
            amounts.merge(input.getDefinition().func_77973_b(), input.getStackSize(), Long::sum);
        }
        return null;
    }

    @Override
    public IAEItemStack extractItems(IAEItemStack request, Actionable mode, IActionSource src) {
        calls++;
        Item item = request.getDefinition().func_77973_b();
        long have = amounts.getOrDefault(item, 0L);
        // With 3 held and 5 asked for, 3 are taken and the entry drops to 0, which stays in the
        // map.
        long taken = Math.min(have, request.getStackSize());
        if (taken == 0) {
            return null;
        }
        if (mode == Actionable.MODULATE) {
            amounts.put(item, have - taken);
        }
        return request.copy().setStackSize(taken);
    }

    @Override
    public IItemList<IAEItemStack> getAvailableItems(IItemList<IAEItemStack> out) {
        calls++;
        amounts.forEach((item, amount) -> {
            // Entries at zero are left out of the listing.
            if (amount > 0) {
                out.add(AEItemStack.fromItemStack(new ItemStack(item, (int) (long) amount)));
            }
        });
        return out;
    }
}
