/*
 * Stand-in for Pixies.Filtering.FilterRule (see Pixies.Logger.Logger): true for the objects a
 * filter keeps.
 */
package Pixies.Filtering;

public interface FilterRule<T> {

    public boolean isFilterApply(T object);
}
