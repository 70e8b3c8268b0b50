/*
 * Gives tests an item handler whose slots each hold one kind of item, up to 64 of it, with support
 * for simulated moves. It exposes the slot array so tests can preset and read slot contents
 * directly.
 */
package com.evsano;

import net.minecraft.item.ItemStack;
import net.minecraftforge.items.IItemHandler;

/** An item handler of slots that hold up to 64 items each. */
class Slots implements IItemHandler {
    final ItemStack[] stacks;

    Slots(int slots) {
        stacks = new ItemStack[slots];
        java.util.Arrays.fill(stacks, ItemStack.field_190927_a);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack existing = stacks[slot];
        // A slot that holds another item refuses the whole offer and returns the input object
        // itself.
        if (!existing.func_190926_b() && existing.func_77973_b() != stack.func_77973_b()) {
            return stack;
        }
        // With 40 held and 30 offered, room is 24, so 24 move and a copy holding the other 6 comes
        // back.
        int room = 64 - existing.func_190916_E();
        int moved = Math.min(room, stack.func_190916_E());
        // A full slot, or an empty offer, returns the input unchanged.
        if (moved <= 0) {
            return stack;
        }
        // A simulated insert computes the same remainder but stores nothing.
        if (!simulate) {
            ItemStack placed = stack.func_77946_l();
            placed.func_190920_e(existing.func_190916_E() + moved);
            stacks[slot] = placed;
        }
        ItemStack rest = stack.func_77946_l();
        rest.func_190920_e(stack.func_190916_E() - moved);
        return rest.func_190926_b() ? ItemStack.field_190927_a : rest;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        int moved = Math.min(amount, existing.func_190916_E());
        if (moved <= 0) {
            return ItemStack.field_190927_a;
        }
        ItemStack taken = existing.func_77946_l();
        taken.func_190920_e(moved);
        if (!simulate) {
            // Shrinks the stored stack object in place rather than putting a new one in the slot.
            existing.func_190920_e(existing.func_190916_E() - moved);
        }
        return taken;
    }
}
