/* Stand-in for AE2's IAppEngApi. */
package appeng.api;

import appeng.api.storage.IStorageHelper;

public interface IAppEngApi {
    IStorageHelper storage();
}
