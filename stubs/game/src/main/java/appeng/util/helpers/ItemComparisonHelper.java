/* Stand-in for AE2's ItemComparisonHelper: the same item with the same damage value. */
package appeng.util.helpers;

import net.minecraft.item.ItemStack;

public class ItemComparisonHelper {
    public boolean isSameItem(ItemStack is, ItemStack filter) {
        return !is.func_190926_b() && !filter.func_190926_b()
                && is.func_77973_b() == filter.func_77973_b() && is.func_77952_i() == filter.func_77952_i();
    }
}
