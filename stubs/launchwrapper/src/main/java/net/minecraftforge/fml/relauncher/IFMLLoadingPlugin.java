/*
 * Stand-in for Forge's coremod loading plugin interface, with only the member the launcher
 * stand-in calls.
 */
package net.minecraftforge.fml.relauncher;

public interface IFMLLoadingPlugin {
    String[] getASMTransformerClass();
}
