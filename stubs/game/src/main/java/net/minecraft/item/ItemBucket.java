/* Stand-in for Minecraft's ItemBucket. */
package net.minecraft.item;

public class ItemBucket extends Item {
}
