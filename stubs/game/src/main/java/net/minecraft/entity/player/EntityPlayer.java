/* Stand-in for Minecraft's EntityPlayer: counts the stats it is given. */
package net.minecraft.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.stats.StatBase;

import java.util.ArrayList;
import java.util.List;

public class EntityPlayer extends Entity {
    public final List<StatBase> stats = new ArrayList<>();

    /** addStat */
    public void func_71029_a(StatBase stat) {
        stats.add(stat);
    }
}
