/* Stand-in for AE2's IGridHost. */
package appeng.api.networking;

public interface IGridHost {
}
