package kaos.kpat.applet;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

/** this class renders a JTabbedPane Tab with a JLabel and a JButton. Clicking the button removes the tab
 * from the pane and deselects the matching menu item. */
public class ButtonTabComponent extends JPanel {
    /**
     * The tab is located by component identity on every call, so the title and index stay correct
     * after other tabs are removed.
     */
    private final JTabbedPane pane;
    private JMenu mymenubar = null;
    private HashSet _tabs = null;


    public ButtonTabComponent(JTabbedPane pane, JMenu mymenubar, HashSet tabs) {
        //unset default FlowLayout' gaps
        super(new FlowLayout(FlowLayout.LEFT, 0, 0));
        if (pane == null) {
            throw new NullPointerException("TabbedPane is null");
        }
        this.pane = pane;
        setOpaque(false);

        //make JLabel read titles from JTabbedPane
        JLabel label = new JLabel() {
                    public String getText() {
                        // Returns null until the component is installed in a tab, which happens
                        // after construction.
                        int i = pane.indexOfTabComponent(ButtonTabComponent.this);
                        if (i != -1) {
                            return pane.getTitleAt(i);
                        }
                        return null;
                    }
                };

        add(label);
        //add more space between the label and the button
        label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        //tab button
        add(new TabButton());
        this.mymenubar = mymenubar;
        _tabs = tabs;
        //add more space to the top of the component
        setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));

    }

    /**
     * Returns the position of the first menu item whose text matches the title, ignoring case, or
     * -1 if there is none. Every component must be a JCheckBoxMenuItem, or the cast throws.
     */
    private int GetIndexMenuToDeselect(String title, Component[] m) {
        int retvalue = -1;

        for (int i = 0; i < m.length; i++) {
            if (((JCheckBoxMenuItem) m[i]).getText().equalsIgnoreCase(title)) {
                retvalue = i;
                break;
            }
        }

        return retvalue;
    }

    private class TabButton extends JButton implements ActionListener {

        public TabButton() {
            // A 17-pixel square button; with delta 6 the cross is drawn from 6 to 10 on each axis.
            int size = 17;
            this.setPreferredSize(new Dimension(size, size));
            this.setToolTipText("close this tab");
            //Make the button look the same for all Laf's
            this.setUI(new BasicButtonUI());
            //Make it transparent
            this.setContentAreaFilled(false);
            //No need to be focusable
            this.setFocusable(false);
            this.setBorder(BorderFactory.createEtchedBorder());
            this.setBorderPainted(false);
            //Making nice rollover effect
            //we use the same listener for all buttons
            this.addMouseListener(buttonMouseListener);
            this.setRolloverEnabled(true);
            //Close the proper tab by clicking the button
            this.addActionListener(this);
        }

        public void actionPerformed(ActionEvent e) {
            int i = pane.indexOfTabComponent(ButtonTabComponent.this);
            if (i != -1) {
                int selindex = pane.getSelectedIndex();
                // Both the lookup and this array come from getMenuComponents, so an index from one
                // is valid in the other only while the menu is unchanged.
                Component[] comps = mymenubar.getMenuComponents();
                int tab2deselect = GetIndexMenuToDeselect(pane.getTitleAt(i), mymenubar.getMenuComponents());
                if (tab2deselect >= 0) {
                    JCheckBoxMenuItem item = (JCheckBoxMenuItem) comps[tab2deselect];
                    item.setSelected(false);
                }

                // The matching menu item is unchecked first, so closing a tab leaves that item
                // unselected and the tab can be reopened from the menu.
                pane.remove(i);

            }


        }

        //we don't want to update UI for this button
        public void updateUI() {
        }

        //paint the cross
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Drawing is done on a copy so that the translate and stroke changes do not leak into
            // the caller's Graphics.
            Graphics2D g2 = (Graphics2D) g.create();
            //shift the image for pressed buttons
            if (getModel().isPressed()) {
                g2.translate(1, 1);
            }
            g2.setStroke(new BasicStroke(2));
            //color of the cross
            g2.setColor(Color.BLACK);
            if (getModel().isRollover()) {
                g2.setColor(Color.MAGENTA);
            }
            int delta = 6;
            // The minus one keeps the end points inside the last pixel, since the width is one
            // past the last coordinate.
            g2.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
            g2.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
            g2.dispose();
        }
    }

    /**
     * One stateless listener shared by all tab buttons; it shows the border only while the mouse
     * is over the button.
     */
    private static final MouseListener buttonMouseListener = new MouseAdapter() {
                public void mouseEntered(MouseEvent e) {
                    Component component = e.getComponent();
                    if (component instanceof AbstractButton) {
                        AbstractButton button = (AbstractButton) component;
                        button.setBorderPainted(true);
                    }
                }

                public void mouseExited(MouseEvent e) {
                    Component component = e.getComponent();
                    if (component instanceof AbstractButton) {
                        AbstractButton button = (AbstractButton) component;
                        button.setBorderPainted(false);
                    }
                }
            };
}
