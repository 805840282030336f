/*
 * Stand-in for Pixies.Filtering.FilterEngine (see Pixies.Logger.Logger): the rules of a filter;
 * keeps the objects every rule keeps.
 */
package Pixies.Filtering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FilterEngine<T> {

    private List<FilterRule<T>> _rules = new ArrayList<FilterRule<T>>();

    public void addRule(FilterRule<T> rule) {
        _rules.add(rule);
    }

    public List<T> filter(Collection<T> objects) {
        FilteredList<T> list = new FilteredList<T>();
        list.addAll(objects);
        for (FilterRule<T> rule : _rules) {
            list.addRule(rule);
        }
        return list.getData();
    }
}
