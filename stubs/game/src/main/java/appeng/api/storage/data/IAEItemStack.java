/* Stand-in for AE2's IAEItemStack. */
package appeng.api.storage.data;

import net.minecraft.item.ItemStack;

public interface IAEItemStack extends IAEStack<IAEItemStack> {
    ItemStack createItemStack();

    ItemStack getDefinition();

    @Override
    IAEItemStack copy();
}
