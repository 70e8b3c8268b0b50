/* Stand-in for AE2's Capabilities. */
package appeng.capabilities;

import appeng.api.storage.IStorageMonitorableAccessor;
import net.minecraftforge.common.capabilities.Capability;

public class Capabilities {
    /**
     * Built directly here; AE2 leaves it for Forge to inject.
     */
    public static Capability<IStorageMonitorableAccessor> STORAGE_MONITORABLE_ACCESSOR = new Capability<>();
}
