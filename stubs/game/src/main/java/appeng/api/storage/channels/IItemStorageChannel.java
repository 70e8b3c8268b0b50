/* Stand-in for AE2's IItemStorageChannel. */
package appeng.api.storage.channels;

import appeng.api.storage.IStorageChannel;
import appeng.api.storage.data.IAEItemStack;

public interface IItemStorageChannel extends IStorageChannel<IAEItemStack> {
}
