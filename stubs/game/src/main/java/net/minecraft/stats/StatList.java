/* Stand-in for Minecraft's StatList: one use statistic per item. */
package net.minecraft.stats;

import net.minecraft.item.Item;

import java.util.HashMap;
import java.util.Map;

public class StatList {
    private static final Map<Item, StatBase> OBJECT_USE_STATS = new HashMap<>();

    /** getObjectUseStats */
    public static StatBase func_188057_b(Item item) {
        return OBJECT_USE_STATS.computeIfAbsent(item, i -> new StatBase());
    }
}
