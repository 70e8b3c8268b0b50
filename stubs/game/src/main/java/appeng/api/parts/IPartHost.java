/* Stand-in for AE2's IPartHost. */
package appeng.api.parts;

import net.minecraft.tileentity.TileEntity;

public interface IPartHost {
    TileEntity getTile();
}
