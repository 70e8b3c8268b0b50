/* Stand-in for AE2's AEApi: the API entry point, serving the item storage channel. */
package appeng.api;

import appeng.api.storage.IStorageChannel;
import appeng.api.storage.IStorageHelper;
import appeng.api.storage.channels.IItemStorageChannel;
import appeng.api.storage.data.IAEStack;
import appeng.util.item.ItemList;

public class AEApi {
    private static final IItemStorageChannel ITEMS = ItemList::new;

    private static final IStorageHelper STORAGE = new IStorageHelper() {
        @Override
        public <T extends IAEStack<T>, C extends IStorageChannel<T>> C getStorageChannel(Class<C> channel) {
            // Only the item channel is served; AE2 also registers a fluid channel.
            if (channel != IItemStorageChannel.class) {
                throw new IllegalArgumentException("No storage channel " + channel);
            }
            return channel.cast(ITEMS);
        }
    };

    private static final IAppEngApi API = () -> STORAGE;

    public static IAppEngApi instance() {
        return API;
    }
}
