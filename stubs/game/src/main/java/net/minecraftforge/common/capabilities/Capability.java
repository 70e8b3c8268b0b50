/* Stand-in for Forge's Capability: a key for TileEntity.getCapability. */
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
