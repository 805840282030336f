package kaos.kpat.gui.util;

import java.awt.AlphaComposite;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AreaDialog extends JDialog
{
  /** Indicates that the dialog was canceled. */
  public static final int   CANCEL_SELECTED = 0;
  /** Indicates that the dialog was closed with the OK button. */
  public static final int   OK_SELECTED = 1;
  
  /**Time delay between each letter input in the coordinate text
   * fields after which the modification is processed.
   */
  public static final int   TEXT_INPUT_DELAY = 1000;

  /** Contains one of the result constants, returned by showDlg(). */
  private int               _selection = CANCEL_SELECTED;
  /** Canvas on which all the paintings are done. */
  private MyCanvas          _canvas;

  /** To display all numbers.*/
  private static final NumberFormat _numberFormat = NumberFormat.getNumberInstance(Locale.US);
  static {
    _numberFormat.setMaximumFractionDigits(0);
    _numberFormat.setGroupingUsed(false);
  }
  /** Collection of Point2D which make up the area. */
  private Vector<Point2D.Double> _points = new Vector<Point2D.Double>();

  //-------------------------------------------------------------------------
  /** Current position of mouse  in Euclidean coordinates. */
  private Point             _point;
  /** Current position of mouse  in Java coordinates. */
  private Point             _currentPos;
  /** Label which will display the coordinates of the mouse cursor.*/
  private JLabel            _mousePosLbl;
  /** Panel which displays and changes the coordinates of the selected point. */
  private CoordinatePanel    _selPointPanel;
  /** Text fields which display/define the visible range of the x- and y-values. */
  private JTextField        _xMaxFld, _xMinFld,
                            _yMaxFld, _yMinFld;
  /** Constant representing the X_FLD box. */
  private static final int  X_FLD = 0;
  /** Constant representing the Y_FLD box. */
  private static final int  Y_FLD = 1;
  /** Timer which executes a single-shot timer task. */
  private Timer             _timer = new Timer();
  /** Listeners for the coordinate fields which wait for the user to stop
   * typing before processing the change.
   */
  private MyDocumentListener _xDocListener,
                             _yDocListener,
                             _selPointListener;
  /** Text field for the name of the area. */
  private JTextField        _nameFld;
  /** Background image drawn on the canvas. */
  private BufferedImage      _buffImage;
  
  /////////////////////////////////////////////////////////////////////////////
  // METHODS 
  /////////////////////////////////////////////////////////////////////////////
  //-------------------------------------------------------------------------
  public AreaDialog()
  {
    setModal(true);
    buildGUI();
    setTitle("Area editor");
    // The background image is read from a fixed file path, and its pixel size sets the size of the
    // buffer.
    Image temp = new ImageIcon(System.getProperty("kaos.kpat.areaImage", "/home/user/Desktop/utah_ref_2001.jpg")).getImage();
    _buffImage = new BufferedImage(Math.max(1, temp.getWidth(null)), Math.max(1, temp.getHeight(null)),
                                   BufferedImage.TYPE_INT_ARGB);
    _buffImage.getGraphics().drawImage(temp, 0, 0, null);
  }
  //-------------------------------------------------------------------------
  /** Construct your own layout here. Make sure at the end, that the components
   * are added to the frame.
   */
  private void buildGUI()
  {
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0; c.gridy = 0;
    c.insets = new Insets(5, 5, 5, 5);  // rand drum (oben, links, unten, rechts)
    _canvas = new MyCanvas();
    _canvas.setPreferredSize(new Dimension(400, 400));
    
    // Adds the text fields for the scaling of the canvas.
    c.anchor = GridBagConstraints.NORTHEAST;
    _yMinFld = new JTextField(4); _yMaxFld = new JTextField(4);
    _yMinFld.setText("0");
    _yDocListener = new MyDocumentListener(new Runnable()
    {
      // Runs after typing in the y fields has paused, on the Swing event thread.
      public void run() { scaleChanged(Y_FLD); }
    });
    _yMinFld.getDocument().addDocumentListener(_yDocListener);
    _yMaxFld.getDocument().addDocumentListener(_yDocListener);
    getContentPane().add(_yMaxFld, c);
    c.gridy++;
    c.anchor = GridBagConstraints.SOUTHEAST;
    getContentPane().add(_yMinFld, c);
    c.gridx++; c.gridy = 0;
    
    // Adds the canvas to the screen
    c.anchor = GridBagConstraints.NORTHWEST;
    c.weightx = 1.0; c.weighty = 1.0;
    c.fill = GridBagConstraints.BOTH;
    c.gridheight = 2; c.gridwidth = 3;
    getContentPane().add(_canvas, c);
    c.weighty = 0;
    c.weightx = 0;
    
    c.gridy += c.gridheight;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.WEST;
    c.gridheight = 1;
    c.gridwidth = 1;

    // Adds the lower left text field.
    _xMinFld = new JTextField(4);
    _xMinFld.setText("0");
    getContentPane().add(_xMinFld, c);
    _xDocListener = new MyDocumentListener(new Runnable()
    {
      public void run() { scaleChanged(X_FLD);  }
    });
    _xMinFld.getDocument().addDocumentListener(_xDocListener);
    c.gridx++;

    // Adds the label which dispays the mouse coordniates.
    _mousePosLbl = new JLabel("(0,0)");
    _mousePosLbl.setHorizontalAlignment(JLabel.CENTER);
    c.anchor = GridBagConstraints.CENTER;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    getContentPane().add(_mousePosLbl, c);
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    
    // Adds the right corner text field.
    c.gridx++;
    c.anchor = GridBagConstraints.EAST;
    _xMaxFld = new JTextField(4);
    getContentPane().add(_xMaxFld, c);
    _xMaxFld.getDocument().addDocumentListener(_xDocListener);
    
    // Adds the sidepanel on the east side.
    JPanel sidePanel = createSidePanel();
    c.gridy = 0; c.gridx++;
    c.gridheight = 3;
    c.anchor = GridBagConstraints.NORTHWEST;
    getContentPane().add(sidePanel, c);

    // Adds the buttom panel.
    c.gridy = 4; c.gridx = 0;
    c.gridwidth = 5;
    JPanel buttonPanel = new JPanel();
    JButton saveButton = new JButton("Save");
    saveButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { _selection = OK_SELECTED; dispose(); }
    });
    buttonPanel.add(saveButton);
    JButton cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent e) { dispose(); }
    });
    buttonPanel.add(cancelButton);
    c.anchor = GridBagConstraints.SOUTHEAST;
    c.insets = new Insets(5, 5, 5, 5);  // rand drum (oben, links, unten, rechts)
    getContentPane().add(buttonPanel, c);

    pack();
    
    // The max fields are filled only after pack(), because the canvas size is only known once
    // layout has run. The listeners are switched off around the writes so this initial fill does
    // not schedule a rescale.
    _xDocListener.setEnabled(false);
    _yDocListener.setEnabled(false);
    // Max = visible pixels / scale, with min taken as 0 here. For example, 400 px at scale 1 gives
    // 400.
    _xMaxFld.setText(_numberFormat.format(_canvas.getSize().width/_canvas.getScale()));
    _yMaxFld.setText(_numberFormat.format(_canvas.getSize().height/_canvas.getScale()));
    _xDocListener.setEnabled(true);
    _yDocListener.setEnabled(true);
    
    addComponentListener(new ComponentAdapter()
    {
      public void componentResized(ComponentEvent e)
      {
        _xDocListener.setEnabled(false);
        _yDocListener.setEnabled(false);
        // On resize the scale is kept and the visible range grows or shrinks instead. Max = min +
        // size/scale, so with min 0, width 500 and scale 2 the field shows 250.
        _xMaxFld.setText(_numberFormat.format(Double.valueOf(_xMinFld.getText()).doubleValue() +
                         _canvas.getSize().width/_canvas.getScale()));
        _yMaxFld.setText(_numberFormat.format(Double.valueOf(_yMinFld.getText()).doubleValue() +
                         _canvas.getSize().height/_canvas.getScale()));
        _xDocListener.setEnabled(true);
        _yDocListener.setEnabled(true);
      }
    });
  }
  //-------------------------------------------------------------------------
  /** Recalculates the canvas scale from the min/max fields of the given axis
   * and adjusts the maximum field of the other axis accordingly.
   * @param field must be an X_FLD or Y_FLD.
   */
  private void scaleChanged(int field)
  {
    try {
      double scale;
      boolean adjustX = false, adjustY = false;
      if (field == X_FLD)
      {
        Double minX = Double.valueOf(_xMinFld.getText());
        Double maxX = Double.valueOf(_xMaxFld.getText());
        // The scale is pixels per world unit along the edited axis. The sign of (min - max) is
        // dropped a few lines below, so either order of min and max gives the same scale. If min
        // equals max the division yields Infinity.
        scale = _canvas.getSize().width/(minX - maxX);
        adjustY = true;
      }
      else
      {
        Double minY = Double.valueOf(_yMinFld.getText());
        Double maxY = Double.valueOf(_yMaxFld.getText());
        // Only the edited axis defines the scale. The other axis is adjusted through
        // adjustX/adjustY so that both axes share one scale.
        scale = _canvas.getSize().height/(minY - maxY);
        adjustX = true;
      }
      if (scale < 0) scale *= -1;
      // Only the max field of the opposite axis is rewritten. The edited axis keeps the values the
      // user typed.
      _canvas.setToScale(scale, adjustX, adjustY);
    } catch (NumberFormatException exc) {
      // This is reached when any of the two fields holds text that Double.valueOf cannot parse,
      // including an empty field.
      JOptionPane.showMessageDialog(this, "Please enter a number",
                                    "Problem with value", JOptionPane.INFORMATION_MESSAGE);
    }
  }
  //-------------------------------------------------------------------------
  /** Creates the side panel which is to the right of the drawing canvas.
   * @return The built panel.
   */
  private JPanel createSidePanel()
  {    
    JPanel panel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = 0; c.gridy = 0;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(5, 5, 0, 5);  // rand drum (oben, links, unten, rechts)
    panel.add(new JLabel("Area name:"), c);

    _nameFld = new JTextField();
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1.0;
    
    c.gridy++;
    panel.add(_nameFld, c);

    c.gridy++;
    c.fill = GridBagConstraints.NONE;
    c.weightx = 0.0;
    c.insets = new Insets(10, 5, 0, 5);  // rand drum (oben, links, unten, rechts)
    panel.add(new JLabel("Selected Point:"), c);
    
    _selPointPanel = new CoordinatePanel();
    _selPointListener = new MyDocumentListener(new Runnable()
    {
      public void run()
      {
        // This fires on the Swing event thread once typing has paused. It writes into the selected
        // point in place, and nothing happens if no point is selected.
        Point2D point = _selPointPanel.getPoint();
        if (point != null && _canvas._selectedPoint != null)
        {
          _canvas._selectedPoint.setLocation(point);
          _canvas.repaint();
        }
      }
    });
    _selPointPanel.addListener(_selPointListener);
    c.gridy++;
    c.insets = new Insets(5, 5, 0, 5);  // rand drum (oben, links, unten, rechts)
    panel.add(_selPointPanel, c);
    
    return panel;
  }
  //-------------------------------------------------------------------------
  /** Shows the dialog's window.
   * @return One of the result constants depending on which button was press
   * clicked.
   */
  public int showDlg()
  {
    setVisible(true);
    return _selection;
  }
  //-------------------------------------------------------------------------
  public static void main(String[] args)
  {
    new AreaDialog().showDlg();
  }
  
  /////////////////////////////////////////////////////////////////////////////
  // INNER CLASSES
  /////////////////////////////////////////////////////////////////////////////
  private class MyCanvas extends Canvas
                         implements MouseListener, MouseMotionListener,
                                    MouseWheelListener
  {
    /** True if the path is closed and the area is drawn shaded. */
    private boolean _pathClosed;
    /** The point that is pressed at the moment. Is null if none is pressed. */
    private Point2D _pressedPoint;
    /** The spacing of the grid lines in world units. */
    private int GRIDSIZE = 50;
    /** Area defined by the points. */
    private Polygon _drawnArea;
    /** True if the area itself is pressed. */
    private boolean _pressedArea;
    private Point2D _lastMousePoint;
    private java.awt.geom.AffineTransform _transform = new java.awt.geom.AffineTransform();
    private Point2D _selectedPoint;
    /** The constuctor sets the background colour to white and activates the listeners. */
    public MyCanvas()
    {
      setBackground(Color.WHITE);
      addMouseListener(this);
      addMouseMotionListener(this);
      addMouseWheelListener(this);
    }
    /** Scales the canvas by the argument value.*/
    public void scale(double scale)
    {
      double newScale = _transform.getScaleX() * scale;
      // If the product of repeated 0.8 and 1.25 zoom steps lands within about 0.001 above 1, it is
      // snapped back to exactly 1. This stops rounding drift from building up. A result slightly
      // below 1 truncates to 999 and is not snapped.
      if ((int)(1000*newScale) == 1000)
      {
        newScale = 1;
      }
      setToScale(newScale, true, true);
    }
    /** Set the canvas to the scale.*/
    public void setToScale(double scale, boolean adjustX, boolean adjustY)
    {
      _transform.setToScale(scale, scale);
      // This expression reduces to roughly the scale itself. When the scale exceeds 1, the display
      // gains one fraction digit per 10 of scale: scale 2 gives 1 digit, scale 25 gives 3.
      // Otherwise the display returns to whole numbers.
      int maxFractionDigits = (int)(getSize().width/(getSize().width/scale));
      if (maxFractionDigits > 1)
      {
        // The formatter is static and shared, so changing its digits here affects every field, the
        // mouse label and the selected-point panel.
        _numberFormat.setMaximumFractionDigits(maxFractionDigits/10+1);
        _numberFormat.setMinimumFractionDigits(maxFractionDigits/10+1);
      }
      else
      {
        // The minimum fraction digits are left at whatever the branch above last set. If that
        // minimum is higher than 0, NumberFormat raises the maximum back up to match it.
        _numberFormat.setMaximumFractionDigits(0);
      }
      updateMousePos();
      if (adjustX)
      {
        _xDocListener.setEnabled(false);
        // The x listener is disabled around this write so that the adjustment does not schedule a
        // new scaleChanged(X_FLD).
        _xMaxFld.setText(_numberFormat.format(Double.valueOf(_xMinFld.getText()).doubleValue() +
                             getSize().width/scale));
        _xDocListener.setEnabled(true);
      }
      if (adjustY)
      {
        _yDocListener.setEnabled(false);
        String num = _numberFormat.format(Double.valueOf(_yMinFld.getText()).doubleValue() +
                                          getSize().height/scale);
        System.out.println("ymax is " + num + ", height " + getSize().height+", scale "+scale);
        _yMaxFld.setText(num);
        _yDocListener.setEnabled(true);
      }
      repaint();
      System.out.println("Set scale to: "+scale);
    }
    /** Returns the scaling factor for the canvas.*/
    public double getScale()
    {
      return _transform.getScaleX();
    }
    //-----------------------------------------------------------------------
    /** Implements the painting of the canvas. */
    public void paint(Graphics g)
    {
      Graphics2D g2 = (Graphics2D)g;
      // The scale set by setToScale is kept, and the image pixel (x,y) lies at the world point
      // (x, height-y), mapped to the screen as getPoint maps it.
      double scale = getScale();
      _transform.setToTranslation(0, getSize().height*(1-scale));
      _transform.scale(scale, scale);
      _transform.translate(-Double.valueOf(_xMinFld.getText()).doubleValue(),
                           Double.valueOf(_yMinFld.getText()).doubleValue());
      g2.drawImage(_buffImage, _transform, null);
      
      // Draws grid
      int displayedGridsize = (int)(GRIDSIZE*getScale());
      if (displayedGridsize > 5)
      {
        Rectangle r = g2.getClipBounds();
        if (r != null)
        {
          g.setColor(Color.LIGHT_GRAY);
          // This offset aligns the vertical grid lines with world multiples of GRIDSIZE as the
          // view pans. The leading subtraction keeps the result positive for a positive minimum.
          // For a negative minimum, Java's % yields a negative remainder.
          int x0 = displayedGridsize-(int)(Double.valueOf(_xMinFld.getText()).doubleValue()*getScale())%displayedGridsize;
          while (x0 < r.width)
          {
            g.drawLine(x0, 0, x0, r.height);
            x0 += displayedGridsize;
          }
          int y0 = (int)(Double.valueOf(_yMinFld.getText()).doubleValue()*getScale())%displayedGridsize;
          while (y0 < r.height)
          {
            g.drawLine(0, y0, r.width, y0);
            y0 += displayedGridsize;
          }
        }
      }
      if (!_points.isEmpty())
      {
        if (_pathClosed)  // Draws the shaded area
        {
          g2.setColor(Color.LIGHT_GRAY);
          g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
          // The polygon is rebuilt on every paint in screen coordinates. mousePressed tests
          // against it, so hit testing uses the geometry of the last paint.
          _drawnArea = new Polygon();
          for (Iterator iter = AreaDialog.this._points.iterator(); iter.hasNext(); )
          {
            Point2D.Double point = (Point2D.Double)iter.next();
            Point drawPoint = getPoint(point);
            _drawnArea.addPoint(drawPoint.x, drawPoint.y);
          }
          g2.fillPolygon(_drawnArea);
        }
        else  // Draws the path
        {
          GeneralPath _path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
          // At least one point is present here, because the enclosing check guarantees _points is
          // not empty.
          Point firstPoint = getPoint(_points.firstElement());
          _path.moveTo(firstPoint.x, firstPoint.y);
          for (int i=1; i<AreaDialog.this._points.size(); i++)
          {
            Point drawPoint = getPoint(_points.elementAt(i));
            _path.lineTo(drawPoint.x, drawPoint.y);
          }
          g2.setColor(Color.BLACK);
          g2.draw(_path);
        }
        g2.setColor(Color.BLUE);
        for (Iterator iter = AreaDialog.this._points.iterator(); iter.hasNext(); )
        {
          Point2D.Double point = (Point2D.Double)iter.next();
          Point drawPoint = getPoint(point);
          // This compares by reference, because _selectedPoint is one of the elements of _points.
          if (point == _selectedPoint)
          {
            g2.setColor(Color.CYAN);
            g2.fillOval(drawPoint.x-8, drawPoint.y-8, 16, 16);
            g2.setColor(Color.BLUE);
          }
          g2.fillRect(drawPoint.x-4, drawPoint.y - 4, 8, 8);
        }
        if (!_pathClosed && _currentPos != null)  // Draws the line to the mouse if in edit-mode and there is a mousePos.
        {
          Point lastPoint = getPoint(_points.lastElement());
          g2.setColor(Color.BLACK);
          g2.drawLine(lastPoint.x, lastPoint.y, _currentPos.x, _currentPos.y);
        }
      }
    }
    //-----------------------------------------------------------------------
    /** Returns a Point for the Java2D object given. */
    public Point getPoint(Point2D point)
    {
      // World to screen: x is shifted by xMin and scaled. y is also flipped so world y grows
      // upward. For example, with min 0, scale 2, height 400, the world point (10,10) maps to
      // pixel (20,380). The int casts truncate toward zero.
      return new Point((int)((point.getX() - Double.valueOf(_xMinFld.getText()).doubleValue())*getScale()),
                       getSize().height - (int)((point.getY() - Double.valueOf(_yMinFld.getText()).doubleValue())*getScale()));
    }    
    //-----------------------------------------------------------------------
    /** Adds the point to the <code>_points</code> collection.
     * <blockquote><pre>
     *     If (<b>click count is greater than 1 and there are more than two points</b>) then
     *        mark the path as closed to show the shady are.
     *     Else
     *        add the mouse position in Euclidean coordinates.
     * </pre></blockquote>
     */
    public void mouseClicked(MouseEvent e)
    {
      if (!_pathClosed)
      {
        // A double-click closes the path only once there are at least three points. Its first
        // click has already added a point through the else branch, so closing keeps that point.
        // After closing, clicks add no more points.
        if (e.getClickCount() > 1 && AreaDialog.this._points.size() > 2)
          _pathClosed = true;
        else
        {
          _points.add(getPoint2D(e.getPoint()));
        }
      }
      repaint();
    }
    //-----------------------------------------------------------------------
    /** Marks the point at the mouse position as selected if the mouse is in the
     * vacinity of a point contained in the <code>_points</code> vector.
     */
    public void mousePressed(MouseEvent e)
    {
      Point mousePos = e.getPoint();
      for (Iterator i = AreaDialog.this._points.iterator(); i.hasNext(); )
      {
        Point2D.Double point = (Point2D.Double)i.next();
        Point drawnPoint = getPoint(point);
        // A point is hit within a 12 px square around it, slightly larger than the 8 px marker.
        // The first match in list order wins.
        Rectangle r = new Rectangle(drawnPoint.x-6, drawnPoint.y-6, 12, 12);
        if (r.contains(mousePos))
        {
          _pressedPoint = point;  
          _selectedPoint = _pressedPoint;
          // The listener is muted while the panel is filled, so displaying the point does not
          // write it back into the point after the delay.
          _selPointListener.setEnabled(false);
          _selPointPanel.setPoint(point);
          _selPointListener.setEnabled(true);
          repaint();
          return;
        }
      }
      _selectedPoint = null;
      _selPointListener.setEnabled(false);
      _selPointPanel.setPoint(null);
      _selPointListener.setEnabled(true);
      if (_drawnArea != null)
      {
        // The hand cursor is set whenever an area exists, even when the press misses it.
        if (_drawnArea.contains(mousePos)) _pressedArea = true;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      }
      // This is the reference for panning or dragging in mouseDragged. It is stored in world
      // coordinates.
      _lastMousePoint = getPoint2D(mousePos);
      repaint();
    }
    //-----------------------------------------------------------------------
    /** Resets the <code>_pressedPoint</code> to null. */
    public void mouseReleased(MouseEvent e)
    {
      setCursor(null);
      _pressedPoint = null;
      _pressedArea = false;
    }
    //-----------------------------------------------------------------------
    /** Sets the <code>_currentPos</code> to the mouse position.*/
    public void mouseEntered(MouseEvent e)
    {
      AreaDialog.this._currentPos = e.getPoint();
      repaint();
    }
    //-----------------------------------------------------------------------
    /** Sets the <code>_currentPos</code> to null.*/
    public void mouseExited(MouseEvent e)
    {
      AreaDialog.this._currentPos = null;
      repaint();
    }
    //-----------------------------------------------------------------------
    /** If the mouse is pressed on a point (ie. <code>_pressedPoint</code>
     * contains a point), then moves the point to the location of the mouse.
     */
    public void mouseDragged(MouseEvent e)
    {
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      if (_pressedPoint != null)
      {
        // The point object is moved in place. _points holds the same instance, so the list updates
        // without being replaced.
        _pressedPoint.setLocation(getPoint2D(e.getPoint()));
        repaint();
        if (_pressedPoint == _selectedPoint)
        {
          _selPointListener.setEnabled(false);
          _selPointPanel.setPoint(_selectedPoint);
          _selPointListener.setEnabled(true);
        }
      }
      else if (_pressedArea)
      {
        Point2D pos = getPoint2D(e.getPoint());
        // The area is moved by the world delta since the last drag event, and then the reference
        // is advanced so that deltas do not add up twice.
        double dX = pos.getX() - _lastMousePoint.getX();
        double dY = pos.getY() - _lastMousePoint.getY();
        for (Iterator iter = AreaDialog.this._points.iterator(); iter.hasNext(); )
        {
          Point2D.Double point = (Point2D.Double)iter.next();
          point.setLocation(point.getX()+dX, point.getY()+dY);
        }
        _lastMousePoint = pos;
        repaint();
      }
      else
      {
        Point2D pos = getPoint2D(e.getPoint());
        System.out.println("MousePoint: "+pos.getX()+","+pos.getY());
        System.out.println("LastMousePoint: "+_lastMousePoint.getX()+","+_lastMousePoint.getY());
        double dX = pos.getX() - _lastMousePoint.getX();
        double dY = pos.getY() - _lastMousePoint.getY();
        System.out.println("dx:"+dX+", dy:"+dY);
        _xDocListener.setEnabled(false);
        _yDocListener.setEnabled(false);
        // Panning shifts the min and max of both axes by the same delta, which keeps the scale.
        // With the listeners muted this does not trigger scaleChanged.
        _xMinFld.setText(_numberFormat.format(
              Double.valueOf(_xMinFld.getText()).doubleValue() - dX));
        _xMaxFld.setText(_numberFormat.format(
              Double.valueOf(_xMaxFld.getText()).doubleValue() - dX));
        _yMinFld.setText(_numberFormat.format(
              Double.valueOf(_yMinFld.getText()).doubleValue() - dY));
        _yMaxFld.setText(_numberFormat.format(
              Double.valueOf(_yMaxFld.getText()).doubleValue() - dY));
        // Once the min values move by -d, the same pixel maps to pos - d. This keeps the reference
        // on the same screen point for the next drag event.
        _lastMousePoint = new Point2D.Double(pos.getX()-dX, pos.getY()-dY);
        _xDocListener.setEnabled(true);
        _yDocListener.setEnabled(true);
        repaint();
      }
      AreaDialog.this._currentPos = e.getPoint();
      updateMousePos();
    }
    //-----------------------------------------------------------------------
    /** Converts a Java2D point into the real world Euclidean mathematical
     * coordinates.
     * @return A point which is specified in the real world.
     */
    public Point2D.Double getPoint2D(Point point)
    {
      // Screen to world, the inverse of getPoint. For example, with min 0, scale 2, height 400,
      // pixel (20,380) maps to (10.0,10.0).
      return new Point2D.Double(Double.valueOf(_xMinFld.getText()).doubleValue() + point.x/getScale(),
                    Double.valueOf(_yMinFld.getText()).doubleValue() + (getSize().height - point.y)/getScale());
    }
    //-----------------------------------------------------------------------
    /** Updates the _currentPos and repaints.*/
    public void mouseMoved(MouseEvent e)
    {
      AreaDialog.this._currentPos = e.getPoint();
      if (!_pathClosed) repaint();
      updateMousePos();
    }
    /** Shows the current mouse position in world coordinates in the label. */
    private void updateMousePos()
    {
      if (_currentPos != null)
      {
        Point2D point = getPoint2D(_currentPos);
        // The y value is computed the same way as getPoint2D does, using getHeight() instead of
        // getSize().height.
        _mousePosLbl.setText("(" + _numberFormat.format(point.getX()) + 
                              "," + _numberFormat.format(
                                      Double.valueOf(_yMinFld.getText()).doubleValue()+(getHeight()-_currentPos.y)/getScale())
                                  +")");
      }
    }
    //-----------------------------------------------------------------------
    /** Zooms the canvas in or out depending on the scroll direction. */
    public void mouseWheelMoved(MouseWheelEvent e)
    {
      // The world point under the cursor is recorded before zooming. The view is then shifted by
      // the difference so that the same world point stays under the cursor.
      Point2D oldPos = getPoint2D(e.getPoint());
      // Scrolling down zooms out by a factor of 0.8, and scrolling up zooms in by 1.25. These
      // factors are reciprocals, so one step each way returns to the same scale.
      if (e.getUnitsToScroll() > 0)
        scale(0.8);
      else
        scale(1.25);
      Point2D newPos = getPoint2D(e.getPoint());
      double dX = oldPos.getX() - newPos.getX();
      double dY = oldPos.getY() - newPos.getY();
      _xDocListener.setEnabled(false);
      _yDocListener.setEnabled(false);
      _xMinFld.setText(_numberFormat.format(Double.valueOf(_xMinFld.getText()).doubleValue()+dX));
      _yMinFld.setText(_numberFormat.format(Double.valueOf(_yMinFld.getText()).doubleValue()+dY));
      _xMaxFld.setText(_numberFormat.format(Double.valueOf(_xMaxFld.getText()).doubleValue()+dX));
      _yMaxFld.setText(_numberFormat.format(Double.valueOf(_yMaxFld.getText()).doubleValue()+dY));
      _xDocListener.setEnabled(true);
      _yDocListener.setEnabled(true);
    }
  }
  //-------------------------------------------------------------------------
  /** Class for the panel to draw and display coordinates.
   */
  private class CoordinatePanel extends JPanel
  {
    private JTextField _xFld, _yFld;
    public CoordinatePanel()
    {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      add(new JLabel("("));
      _xFld = new JTextField(3);
      _yFld = new JTextField(3);
      add(_xFld);
      add(new JLabel(","));
      add(_yFld);
      add(new JLabel(")"));
    }
    public void setPoint(Point2D point)
    {
      if (point != null)
      {  
        _xFld.setText(_numberFormat.format(point.getX()));
        _yFld.setText(_numberFormat.format(point.getY()));
      }
      else
      {
        _xFld.setText("");
        _yFld.setText("");
      }
    }
    public void addListener(DocumentListener listener)
    {
      _xFld.getDocument().addDocumentListener(listener);
      _yFld.getDocument().addDocumentListener(listener);
    }
    public Point2D getPoint()
    {
      // Returns null after showing a message when either field is not a number, including an empty
      // field. Callers must handle null.
      Point2D.Double pos = null;
      try {
        pos = new Point2D.Double(Double.valueOf(_xFld.getText()).doubleValue(),
                                 Double.valueOf(_yFld.getText()).doubleValue());
      } catch (NumberFormatException exc) {
          // This dialog is shown from the caller's thread. For the selected-point listener, that
          // is the Swing event thread.
          JOptionPane.showMessageDialog(AreaDialog.this,
                                        "Please enter a number", "Problem with value",
                                        JOptionPane.INFORMATION_MESSAGE);
      }
      return pos;
    }
  }
  //-------------------------------------------------------------------------
  /** Document listener which runs the given Runnable once no further change
   * has happened for TEXT_INPUT_DELAY milliseconds.
   */
  private class MyDocumentListener implements DocumentListener
  {
    private Runnable _runnable;
    private TimerTask _task;
    private boolean _enabled = true;
    public MyDocumentListener(Runnable runnable)
    {
      _runnable = runnable;
    }
    public void insertUpdate(DocumentEvent e) { scheduleScaleTask(); }
    public void removeUpdate(DocumentEvent e) { scheduleScaleTask(); }
    public void changedUpdate(DocumentEvent e) { scheduleScaleTask(); }
    public void setEnabled(boolean enabled)
    {
      _enabled = enabled;
    }
    /**
     * Each document change cancels the pending task and schedules a new one, so the runnable fires
     * only once typing has paused for TEXT_INPUT_DELAY ms. While disabled, changes are ignored
     * entirely, so programmatic setText calls wrapped in setEnabled(false/true) never trigger a
     * rescale. The timer task hands the runnable to the Swing event thread.
     */
    private void scheduleScaleTask()
    {
      if (!_enabled) return;
      if (_task != null) _task.cancel();
      _task = new TimerTask()
      {
        public void run()
        {
          SwingUtilities.invokeLater(_runnable);
        }
      };
      // One shared Timer serves all three listeners, and each listener cancels only its own
      // pending task. A pending x task therefore does not cancel a pending y task.
      _timer.schedule(_task, TEXT_INPUT_DELAY);
    }
  }
}
