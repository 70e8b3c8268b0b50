/* Stand-in for AE2's IItemList. */
package appeng.api.storage.data;

public interface IItemList<T extends IAEStack<T>> extends Iterable<T> {
    void add(T option);
}
