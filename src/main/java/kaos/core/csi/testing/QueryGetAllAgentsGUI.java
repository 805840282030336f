/*
 * Swing panel listing the registered agents, refreshed once a second by a background thread that
 * reruns the query; a status line reports when the directory can't be reached.
 */
package kaos.core.csi.testing;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class QueryGetAllAgentsGUI extends Test {

    private JList _listOfAgents;
    private JLabel _status;
    private QueryGetAllAgents _query;


    /**
     * Does nothing; getGUI creates all the components and the query, so it must run before
     * refreshListOfAgents.
     */
    public QueryGetAllAgentsGUI() {

    }


    public JPanel getGUI() {
        _query = new QueryGetAllAgents();

        JLabel label = new JLabel("  Agents: ");
        _status = new JLabel("  ");

        _listOfAgents = new JList();
        refreshListOfAgents();

        JPanel panel = new JPanel(new BorderLayout());

        panel.add(_status, "South");
        panel.add(label, "North"); // BorderLayout.NORTH
        panel.add(_listOfAgents);

        Thread refresh = new Thread() {
            public void run() {
                // Loops forever; an interrupt is ignored and the loop goes on.
                while (true) {
                    refreshListOfAgents();
                    try {
                        sleep(1000);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        };

        refresh.start();

        return panel;
    }


    public void refreshListOfAgents() {
        List agents =  _query.getAllAgents();

        if (agents == null) {
            _status.setText("  No Directory Service");
            _listOfAgents.setListData(new Object[0]);
            return;
        }

        _status.setText("  ");

        // An empty result gets a placeholder entry added to the returned list itself, so the list
        // is not left blank.
        if (agents.size() == 0)
            agents.add("No Agents Registered");

        _listOfAgents.setListData(agents.toArray());
    }


    public static void main(String[] args) {
        // getGUI returns a JPanel, so the panel overload of openInFrame is chosen.
        openInFrame(new QueryGetAllAgentsGUI().getGUI());
    }
}
