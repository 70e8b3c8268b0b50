/* Stand-in for AE2's ItemList: stacks of the same item are added together. */
package appeng.util.item;

import appeng.api.storage.data.IAEItemStack;
import appeng.api.storage.data.IItemList;
import appeng.util.Platform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ItemList implements IItemList<IAEItemStack> {
    private final List<IAEItemStack> stacks = new ArrayList<>();

    @Override
    public void add(IAEItemStack option) {
        for (IAEItemStack stack : stacks) {
            // Tags are not compared, so stacks that differ only in their tag merge here, while
            // AE2's list keeps them apart.
            if (Platform.itemComparisons().isSameItem(stack.getDefinition(), option.getDefinition())) {
                stack.setStackSize(stack.getStackSize() + option.getStackSize());
                return;
            }
        }
        stacks.add(option.copy());
    }

    @Override
    public Iterator<IAEItemStack> iterator() {
        return stacks.iterator();
    }
}
