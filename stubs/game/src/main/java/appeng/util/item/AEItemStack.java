/* Stand-in for AE2's AEItemStack: an item definition and a long stack size. */
package appeng.util.item;

import appeng.api.storage.data.IAEItemStack;
import net.minecraft.item.ItemStack;

/**
 * With no equals override, two stacks of the same item compare unequal here, unlike AE2's
 * AEItemStack.
 */
public final class AEItemStack implements IAEItemStack {
    private final ItemStack definition;
    private long stackSize;

    private AEItemStack(ItemStack definition, long stackSize) {
        this.definition = definition;
        this.stackSize = stackSize;
    }

    /** Null for an empty stack. */
    public static AEItemStack fromItemStack(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) {
            return null;
        }
        ItemStack definition = stack.func_77946_l();
        definition.func_190920_e(1);
        return new AEItemStack(definition, stack.func_190916_E());
    }

    @Override
    public ItemStack createItemStack() {
        ItemStack stack = definition.func_77946_l();
        stack.func_190920_e((int) Math.min(Integer.MAX_VALUE, stackSize));
        return stack;
    }

    @Override
    public ItemStack getDefinition() {
        return definition;
    }

    @Override
    public long getStackSize() {
        return stackSize;
    }

    @Override
    public IAEItemStack setStackSize(long stackSize) {
        this.stackSize = stackSize;
        return this;
    }

    @Override
    public IAEItemStack copy() {
        return new AEItemStack(definition, stackSize);
    }
}
