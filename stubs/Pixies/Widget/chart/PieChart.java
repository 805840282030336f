/*
 * Stand-in for Pixies.Widget.chart.PieChart (see Pixies.Logger.Logger): draws its series as the
 * slices of a pie, with a legend.
 */
package Pixies.Widget.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class PieChart extends JComponent {

    private static final long serialVersionUID = 1L;
    private static final Color[] COLORS = {Color.blue, Color.red, Color.green, Color.orange, Color.magenta, Color.cyan};

    private List<Serie> _series = new ArrayList<Serie>();

    public PieChart() {
        setPreferredSize(new Dimension(200, 150));
    }

    public void clearSeries() {
        _series.clear();
        repaint();
    }

    public void addSerie(Serie serie) {
        _series.add(serie);
        repaint();
    }

    protected void paintComponent(Graphics g) {
        float total = 0;
        for (Serie s : _series) total += s.getValue();
        int size = Math.min(getWidth() / 2, getHeight()) - 10;
        int start = 0;
        for (int i = 0; i < _series.size(); i++) {
            Serie s = _series.get(i);
            int arc = (i == _series.size() - 1) ? 360 - start : Math.round(360 * s.getValue() / total);
            g.setColor(COLORS[i % COLORS.length]);
            g.fillArc(5, 5, size, size, start, arc);
            g.fillRect(size + 15, 10 + i * 16, 10, 10);
            g.setColor(Color.black);
            g.drawString(s.getLabel(), size + 30, 20 + i * 16);
            start += arc;
        }
    }
}
