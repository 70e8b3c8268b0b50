/* Stand-in for AE2's IStorageMonitorable. */
package appeng.api.storage;

import appeng.api.storage.data.IAEStack;

public interface IStorageMonitorable {
    <T extends IAEStack<T>> IMEMonitor<T> getInventory(IStorageChannel<T> channel);
}
