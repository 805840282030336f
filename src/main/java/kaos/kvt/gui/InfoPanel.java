/*
 * Shows statistics for a set of policies: a list of policy names, a pie chart counting policies
 * per modality type, and a list of distinct control action names. setPolicies stores the full set
 * and fills the filtered list, then _update rebuilds all three views from that filtered list.
 * Choosing an action in the action list rebuilds the filtered list from the full set with one rule
 * matching that action, and the three views are rebuilt the same way.
 */
package kaos.kvt.gui;

import Pixies.Filtering.FilterRule;
import Pixies.Filtering.FilteredList;
import Pixies.Logger.Logger;
import Pixies.Widget.chart.PieChart;
import Pixies.Widget.chart.Serie;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import kaos.kvt.core.model.Policy;
import kaos.ontology.util.ValueNotSet;

/**
 * A panel displaying information -- stats -- about the datas on
 * policy
 */
public class InfoPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /**
     * Filtered view that every update method reads through getData(); an action selection replaces
     * this object.
     */
    private FilteredList<Policy> _policies = new FilteredList<Policy>();
    /**
     * Full set from the last setPolicies call, kept so each action selection filters from all
     * policies rather than from the previous selection.
     */
    private Collection<Policy> _all_policies = new Vector<Policy>();
    private JList _policy_list = new JList();
    private JList _actions_list = new JList();
    private PieChart _modality_piechart = new PieChart();

    /**
     * build  a information panel
     */
    public InfoPanel() {
        super();
        // The listener attaches to the field-initialised action list, so it can be set up before
        // the layout is built.
        _setUpListeners();
        _buildGUI();
    }

    /**
     * set the displayed policies
     * @param policies : policies to be display
     */
    public void setPolicies(Collection<Policy> policies) {
        // Copied into a new Vector so later changes to the caller's collection do not alter the
        // set later selections filter from.
        _all_policies = new Vector<Policy>(policies);
        _policies.clear();
        _policies.addAll(policies);
        _update();
    }

    /**
     * update
     */
    private void _update() {
        _updatePolicyList();
        _updateActionsList();
        _updateModalityPieChart();
    }

    /**
     * GUI for this vizualizer
     */
    private void _buildGUI() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(BorderFactory.createLoweredBevelBorder(), "Informations"));
        //tableau + piechart
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.X_AXIS));
        top.add(new JScrollPane(_policy_list));
        top.add(_modality_piechart);
        add(top);
        JPanel bot = new JPanel();
        bot.setLayout(new BoxLayout(bot, BoxLayout.X_AXIS));
        bot.add(new JScrollPane(_actions_list));
        add(bot);
    }

    /**
     * set up required listeners
     */
    private void _setUpListeners() {
        //actions update displayed policy
        _actions_list.addListSelectionListener(new ListSelectionListener(){
          public void valueChanged(ListSelectionEvent lse) {
              final  String action = (String) _actions_list.getSelectedValue();
              // _updateActionsList calls setListData, which clears the selection and fires this
              // listener again with no selected value; returning here stops that from recursing
              // into another filter and update.
              if (action == null)
                  return;
              // Each selection starts from all policies with a single rule; the rule
              // keeps only policies whose main action superclass equals the chosen action.
              _policies = new FilteredList<Policy>();
              _policies.addAll(_all_policies);
              _policies.addRule(new FilterRule<Policy>() {
                public boolean isFilterApply(Policy object) {
                    try {
                    // The selection is never null here, as a cleared selection is ignored above.
                    return object.getModel().getControlActionClass().getMainSuperClass().equals(action);
                    } catch (ValueNotSet ex) {
                        Logger.logout(ex.getMessage());
                        return  false;
                    }

                }
            } );
              // After this update the action list holds only the chosen action, since all
              // remaining policies share it.
              _update();
          }
        });
    }

    /**
     * update modality pie chart
     */
    private void  _updateModalityPieChart() {
        _modality_piechart.clearSeries();
        //count
        HashMap<String,Integer> data = new HashMap<String, Integer>();
        // Counts policies per modality type; policies whose modality type is not set are logged
        // and left out of the chart.
        for (Policy p : _policies.getData()) {
            try {
            String mod_type = p.getModel().getModalityType();
            if (!data.containsKey(mod_type))
                data.put(mod_type, 1);
            else {
                // Remove, increment and put again turns the count for an existing key from, say, 2
                // into 3.
                Integer i = data.remove(mod_type);
                i++;
                data.put(mod_type, i);
            }
            } catch (ValueNotSet ex) {
                Logger.logout(ex.getMessage());
            }
        }
        //add serie according to count
        for (String key : data.keySet()) {
            // Only the text after the last '#' is shown; for example, two policies of type "ns#A"
            // and one of "ns#B" give slices labelled "A : 2" and "B : 1". A key without '#' is
            // shown whole.
            String[] short_key = key.split("#");
            _modality_piechart.addSerie(new Serie(short_key[short_key.length-1]+ " : "+data.get(key), (float) data.get(key)));
        }
        this.repaint();
    }

    /**
     * update policy names list
     */
     private void _updatePolicyList() {
         Vector<String> policies_name = new Vector<String>();
         // Names follow the filtered list's order; a policy whose name is not set is logged and
         // skipped.
         for (Policy p : _policies.getData()) {
             try {
             policies_name.add(p.getModel().getPolicyName());
             } catch (ValueNotSet ex) {
                Logger.logout(ex.getMessage());
             }
         }
         _policy_list.setListData(policies_name);
     }

    /**
     * update action names list
     */
    private void _updateActionsList() {
        Vector<String> actions_name =  new Vector<String>();
        for (Policy p : _policies.getData()) {
            try {
                String action  = p.getModel().getControlActionClass().getMainSuperClass();
                // Keeps each action once, in first-seen order, so the list holds distinct action
                // names.
                if (!actions_name.contains(action))
                    actions_name.add(action);
            } catch (ValueNotSet ex) {
                Logger.logout(ex.getMessage());
            }
        }
        _actions_list.setListData(actions_name);
    }
}
