/* Stand-in for AE2's IActionSource. */
package appeng.api.networking.security;

public interface IActionSource {
}
