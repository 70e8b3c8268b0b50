/* Stand-in for AE2's IGridProxyable. */
package appeng.me.helpers;

public interface IGridProxyable {
    AENetworkProxy getProxy();
}
