/*
 * Paints a fixed-size round Swing icon, a filled circle in a chosen colour with one bold
 * monospaced letter drawn over it. The constructors chain down to the three-argument one,
 * defaulting to "?" on red with no horizontal shift.
 */
package kaos.kpat.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

public class TreeIcon implements Icon {
    public static final int ICON_SIZE = 18;
    public static final int FONT_SIZE = 21;
    public static final int START_X = 3;
    private String iconLetter_;
    private Color backgroundColor_;
    /**
     * This shift is added to START_X for the letter's x position; for example, a shift of 2 draws
     * the letter at x = 5.
     */
    private int iconHorizFudge_ = 0;

    public int getIconHeight() {
        return ICON_SIZE;
    }

    public int getIconWidth() {
        return ICON_SIZE;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The caller's colour and font are saved here and restored at the end, so painting leaves
        // the Graphics state unchanged.
        Color origColor = g.getColor();
        Font origFont = g.getFont();

        g.setColor(backgroundColor_);
        // The circle and letter are drawn at the graphics origin rather than at the x and y passed
        // in.
        g.fillOval(0, 0, ICON_SIZE, ICON_SIZE);

        g.setColor(Color.black);
        g.setFont(new Font("Monospaced", Font.BOLD, FONT_SIZE));
        // The baseline is fixed at 15 inside the 18-pixel box, and the letter's x is START_X plus
        // the per-icon shift.
        g.drawString(iconLetter_, START_X + iconHorizFudge_, 15);

        g.setFont(origFont);
        g.setColor(origColor);
    }

    public TreeIcon() {
        this("?");
    }

    public TreeIcon(String letter) {
        this(letter, Color.red);
    }

    public TreeIcon(String letter, Color color) {
        this(letter, color, 0);
    }

    public TreeIcon(String letter, Color color, int horizFudge) {
        iconLetter_ = letter;
        backgroundColor_ = color;
        iconHorizFudge_ = horizFudge;
    }

}
