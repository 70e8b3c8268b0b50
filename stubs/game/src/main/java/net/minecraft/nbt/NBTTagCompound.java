/* Stand-in for Minecraft's NBTTagCompound: an item's tag, with no entries here. */
package net.minecraft.nbt;

public class NBTTagCompound {
    /** copy */
    public NBTTagCompound func_74737_b() {
        return new NBTTagCompound();
    }
}
