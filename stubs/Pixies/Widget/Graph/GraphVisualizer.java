/*
 * Stand-in for Pixies.Widget.Graph.GraphVisualizer (see Pixies.Logger.Logger): draws its nodes on
 * a circle with the links between them. A click selects a node; the right button shows the
 * contextual actions. displaySelectedSiblings shows only the selected node and the nodes linked
 * to it, displayAllNodes shows all again.
 */
package Pixies.Widget.Graph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public class GraphVisualizer extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final int RADIUS = 8;

    private List<Node2D> _nodes = new ArrayList<Node2D>();
    private List<Link2D> _links = new ArrayList<Link2D>();
    private Set<Node2D> _hidden = new HashSet<Node2D>();
    private Node2D _selected;
    private JPopupMenu _popup = new JPopupMenu();

    public GraphVisualizer() {
        setPreferredSize(new Dimension(600, 400));
        setOpaque(true);
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    _popup.show(GraphVisualizer.this, e.getX(), e.getY());
                } else {
                    _selected = nodeAt(e.getX(), e.getY());
                    repaint();
                }
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) {
                    _popup.show(GraphVisualizer.this, e.getX(), e.getY());
                }
            }
        });
    }

    public void add(Node2D node) {
        if (node != null && !_nodes.contains(node)) {
            _nodes.add(node);
            repaint();
        }
    }

    public void addLink(Link2D link) {
        if (link != null && link.getFrom() != null && link.getTo() != null) {
            _links.add(link);
            repaint();
        }
    }

    public void addContextualAction(Action action) {
        _popup.add(action);
    }

    public Node2D getSelectedNode() {
        return _selected;
    }

    public void setSelectedNode(Node2D node) {
        _selected = node;
        repaint();
    }

    public void displayAllNodes() {
        _hidden.clear();
        repaint();
    }

    public void displaySelectedSiblings() {
        if (_selected == null) {
            return;
        }
        Set<Node2D> shown = new HashSet<Node2D>();
        shown.add(_selected);
        for (Link2D link : _links) {
            if (link.getFrom() == _selected) shown.add(link.getTo());
            if (link.getTo() == _selected) shown.add(link.getFrom());
        }
        _hidden.clear();
        for (Node2D node : _nodes) {
            if (!shown.contains(node)) _hidden.add(node);
        }
        repaint();
    }

    private Node2D nodeAt(int x, int y) {
        for (Node2D node : _nodes) {
            if (!_hidden.contains(node) && Math.abs(node.x - x) <= RADIUS && Math.abs(node.y - y) <= RADIUS) {
                return node;
            }
        }
        return null;
    }

    private void layoutNodes() {
        int n = _nodes.size();
        double cx = getWidth() / 2.0, cy = getHeight() / 2.0;
        double r = Math.max(20, Math.min(cx, cy) - 60);
        for (int i = 0; i < n; i++) {
            double angle = 2 * Math.PI * i / Math.max(1, n);
            _nodes.get(i).x = cx + r * Math.cos(angle);
            _nodes.get(i).y = cy + r * Math.sin(angle);
        }
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        layoutNodes();
        g2.setStroke(new BasicStroke(1.2f));
        g2.setColor(Color.gray);
        for (Link2D link : _links) {
            if (_hidden.contains(link.getFrom()) || _hidden.contains(link.getTo())) continue;
            g2.drawLine((int) link.getFrom().x, (int) link.getFrom().y, (int) link.getTo().x, (int) link.getTo().y);
        }
        FontMetrics fm = g2.getFontMetrics();
        for (Node2D node : _nodes) {
            if (_hidden.contains(node)) continue;
            int x = (int) node.x, y = (int) node.y;
            g2.setColor(node == _selected ? Color.red : new Color(70, 110, 200));
            g2.fillOval(x - RADIUS, y - RADIUS, 2 * RADIUS, 2 * RADIUS);
            g2.setColor(Color.black);
            String label = node.getName();
            int hash = label.lastIndexOf('#');
            if (hash >= 0 && hash < label.length() - 1) label = label.substring(hash + 1);
            g2.drawString(label, x - fm.stringWidth(label) / 2, y - RADIUS - 3);
        }
    }
}
