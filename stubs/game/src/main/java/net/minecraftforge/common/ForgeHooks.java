/* Stand-in for Forge's ForgeHooks: the item-placement hook, without capture. */
package net.minecraftforge.common;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class ForgeHooks {
    public static EnumActionResult onPlaceItemIntoWorld(ItemStack itemstack, EntityPlayer player, World world, BlockPos pos, EnumFacing side, float hitX, float hitY, float hitZ, EnumHand hand) {
        // Forge also captures snapshots here, posts place events and undoes cancelled placements.
        return itemstack.func_77973_b().func_180614_a(player, world, pos, hand, side, hitX, hitY, hitZ);
    }
}
