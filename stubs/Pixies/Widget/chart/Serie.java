/*
 * Stand-in for Pixies.Widget.chart.Serie (see Pixies.Logger.Logger): one labelled value of a
 * chart.
 */
package Pixies.Widget.chart;

public class Serie {

    private String _label;
    private float _value;

    public Serie(String label, float value) {
        _label = label;
        _value = value;
    }

    public String getLabel() {
        return _label;
    }

    public float getValue() {
        return _value;
    }
}
