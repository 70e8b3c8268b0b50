/* Stand-in for AE2's IStorageMonitorableAccessor. */
package appeng.api.storage;

import appeng.api.networking.security.IActionSource;

public interface IStorageMonitorableAccessor {
    IStorageMonitorable getInventory(IActionSource src);
}
