/* Stand-in for Minecraft's StatBase. */
package net.minecraft.stats;

public class StatBase {
}
