/*
 * Draws a 32 by 32 pixel toolbar button for the spatial editor and connects a subclass's input
 * listeners to the editor while the button is selected. The constructor loads the icon, builds the
 * option panel and asks the subclass for its listeners, then installs hover and press feedback. A
 * press sets a flag that paint turns into a darker square, and release clears it a quarter second
 * later on the event thread. select hooks the subclass's non-null mouse, motion and key listeners
 * to the editor's input handler and deselect removes them, so the two calls are meant to
 * alternate.
 */
package kaos.spatial.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

public abstract class Tool extends JPanel
{
    protected final static String PRESSED_SUFFIX = "pressed";
    protected final static String EXTENSION = ".png";

    /**
     * Hover background, a brighter shade of the tools pane color; mouseExited restores the plain
     * color.
     */
    protected final static Color HIGHLIGHT = SpatialEditorToolsPane.DEFAULT_COLOR.brighter();

    private boolean _pressed = false;
    private boolean _selected = false;
    
    private final Image _icon;
    private Image _pressed_icon = null;
    private JPanel _opt_gui = null;

    /**
     * Filled in by subclasses from initListeners; a listener left null is simply not attached to
     * the editor.
     */
    protected MouseMotionListener _mouse_motion_listener = null;
    protected MouseListener _mouse_listener = null;
    protected KeyListener _key_listener = null;

    public Tool(String iconPath, String toolTip) throws IOException
    {
        // This sets the shared ToolTipManager, so every tooltip in the application appears without
        // delay, not only this one's.
        ToolTipManager.sharedInstance().setInitialDelay(0);
        setToolTipText(toolTip);
        setPreferredSize(new Dimension(32,32));
        setBackground(SpatialEditorToolsPane.DEFAULT_COLOR);
        // getResource yields null for a missing path, and ImageIO.read then throws
        // IllegalArgumentException rather than IOException.
        _icon = ImageIO.read(Tool.class.getResource(iconPath));
        
        // Both hooks run from this superclass constructor, so subclass overrides see their own
        // fields still uninitialized.
        _opt_gui = buildOptionGUI();
        initListeners();

        this.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseExited(MouseEvent e)
            { 
                // A selected tool keeps its etched border after the pointer leaves; only the hover
                // background is undone.
                if (!_selected)
                    setBorder(null); 
                
                setBackground(SpatialEditorToolsPane.DEFAULT_COLOR);
            }

            @Override
            public void mouseEntered(MouseEvent e)
            { 
                setBorder(BorderFactory.createEtchedBorder());
                setBackground(HIGHLIGHT);
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                _pressed = true;
                Tool.this.repaint();
            }

            @Override
            public void mouseReleased(MouseEvent e)
            {
                // The reset is queued on the event thread and waits 250 ms there, so the pressed
                // look stays visible briefly even after a quick click; the finally block clears
                // the flag even if the wait is interrupted.
                SwingUtilities.invokeLater(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(250);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        finally
                        {
                            _pressed = false;
                            Tool.this.repaint();
                        }
                    }
                });
            }
        });
    }

    /**
     * Optional alternate icon drawn while pressed; without it paint falls back to the normal icon.
     */
    public void setPressedIcon(String iconPath) throws IOException
    {
        _pressed_icon = ImageIO.read(Tool.class.getResource(iconPath));
    }

    @Override
    public void paint(Graphics g)
    {
        super.paint(g);
        Graphics2D g2 = (Graphics2D) g;

        // Pressed outranks selected; either fill covers pixels 2 to 28 on each axis, inset inside
        // the 32 pixel panel, and the icon is drawn on top at 4,4.
        if (_pressed)
        {
            g2.setPaint(Color.lightGray.darker());
            Rectangle rect = new Rectangle(2,2,27,27);
            g2.fill(rect);
        }
        else if (_selected)
        {
            g2.setPaint(Color.lightGray);
            Rectangle rect = new Rectangle(2,2,27,27);
            g2.fill(rect);
        }

        g2.drawImage(_pressed && _pressed_icon != null ? _pressed_icon : _icon, 4, 4, null);
    }

    /**
     * The tool itself is the widget placed in the toolbar.
     */
    public JPanel getGUI()
    { return this; }

    public JPanel getOptionGUI()
    { return _opt_gui; }

    /**
     * Adds the listeners to the editor's input handler; pair every call with deselect on the same
     * editor so they are removed again.
     */
    public void select(SpatialEditor editor, MouseEvent e)
    { 
        _selected = true; 
        setBorder(BorderFactory.createEtchedBorder());
        _attachListeners(editor);
    }

    /**
     * Removes the same listener objects select added, then clears the border and repaints to drop
     * the selected fill.
     */
    public void deselect(SpatialEditor editor, MouseEvent e)
    { 
        _selected = false;
        _detachListeners(editor);
        setBorder(null);
        repaint();
    }

    public abstract String getHelp();

    /**
     * Default option panel: a 36 pixel tall, left-aligned strip with no gaps, for subclasses to
     * override or fill.
     */
    protected JPanel buildOptionGUI()
    {
        JPanel pane = new JPanel();
        pane.setBackground(SpatialEditorToolsPane.DEFAULT_COLOR);
        pane.setPreferredSize(new Dimension(0,36));
        FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
        flowLayout.setHgap(0);
        flowLayout.setVgap(0);
        pane.setLayout(flowLayout);
        return pane;
    }

    /**
     * Subclasses assign _mouse_listener, _mouse_motion_listener and _key_listener here.
     */
    protected abstract void initListeners();

    private void _attachListeners(SpatialEditor editor)
    {
        if (this._mouse_listener != null)
            editor.getInputHandler().addMouseListener(this._mouse_listener);

        if (this._mouse_motion_listener != null)
            editor.getInputHandler().addMouseMotionListener(this._mouse_motion_listener);

        if (this._key_listener != null)
            editor.getInputHandler().addKeyListener(this._key_listener);
    }

    private void _detachListeners(SpatialEditor editor)
    {
        if (_mouse_listener != null)
            editor.getInputHandler().removeMouseListener(this._mouse_listener);

        if (this._mouse_motion_listener != null) 
            editor.getInputHandler().removeMouseMotionListener(this._mouse_motion_listener);

        if (this._key_listener != null)
            editor.getInputHandler().removeKeyListener(this._key_listener);
    }
}
