/*
 * Stand-in for Pixies.Filtering.FilteredList (see Pixies.Logger.Logger): a list whose data are
 * the elements that every rule added keeps.
 */
package Pixies.Filtering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilteredList<T> {

    private List<T> _elements = new ArrayList<T>();
    private List<FilterRule<T>> _rules = new ArrayList<FilterRule<T>>();

    public void clear() {
        _elements.clear();
    }

    public void addAll(Collection<T> elements) {
        _elements.addAll(elements);
    }

    public void addRule(FilterRule<T> rule) {
        _rules.add(rule);
    }

    public List<T> getData() {
        List<T> data = new ArrayList<T>();
        for (T element : _elements) {
            boolean keep = true;
            for (FilterRule<T> rule : _rules) {
                keep = keep && rule.isFilterApply(element);
            }
            if (keep) {
                data.add(element);
            }
        }
        return data;
    }
}
