/*
 * Mouse listener for a KPATApplet that reacts only to double clicks by calling
 * doPolicyTableDoubleClick; single and triple clicks are ignored because the count must equal 2.
 */
package kaos.core.kpat.applet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class KPATAppletClosure12 extends MouseAdapter 
{

  public void mouseClicked(MouseEvent e) 
  {
    if (e.getClickCount() == 2)
      applet.doPolicyTableDoubleClick();
  }

    KPATAppletClosure12(KPATApplet applet)
    {
        this.applet = applet;

        init(applet);
    }
    
     private final void init(KPATApplet applet)
    {
    }
    private final KPATApplet applet;

 }
