/*
 * Provides an editable hypertext editor for writing template HTML, in which the user binds a link
 * to a component shown in other hypertext containers. Right-clicking a link opens a menu with one
 * item; choosing it puts an interceptor on every container the subclass returns, disables this
 * editor, sets a link-drop cursor and calls handleLinkTo. Choosing a link in a container binds
 * that container's component to this editor's link. The next mouse click anywhere then removes the
 * interceptors and cursor, re-enables the editor and calls handleLinkFinished.
 */
package kaos.kpat.policyTemplates.editor;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import kaos.kpat.gui.hypertext.HyperlinkListener;
import kaos.kpat.gui.hypertext.HypertextComponent;
import kaos.kpat.gui.hypertext.HypertextContainer;
import kaos.kpat.gui.hypertext.HypertextContainerImpl;
import kaos.kpat.gui.hypertext.HypertextEditor;

public abstract class HTTemplateEditor
    extends HypertextEditor
{
    private String _currentText;
    private Component _enclosingComponent;
    /**
     * Initial content, and the content restored by clear.
     */
    private static final String EMPTY_TEXT
        = "<html><head></head><body></body></html>";
    private Cursor _cursor;

    public HTTemplateEditor(Component enclosingComponent) {
        _enclosingComponent = enclosingComponent;
        setPreserveFormatting(true);
        setEditable(true);
        setText(EMPTY_TEXT);
        getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent de) {
                    textChanged(de);
                }
                public void removeUpdate(DocumentEvent de) {
                    textChanged(de);
                }
                public void changedUpdate(DocumentEvent de) {
                    textChanged(de);
                }
            });
        // The menu is built anew for each trigger and holds one item for the link under the
        // pointer, placed at the trigger point.
        addPopupListener(new PopupListener() {
                public void popupTriggered(String link, Point p) {
                    JPopupMenu pop = new JPopupMenu();
                    pop.add(new CreateLinkMenuItem(link));
                    pop.setInvoker(HTTemplateEditor.this);
                    pop.setLocation(p);
                    pop.setVisible(true);
                }
            });
    }
    public void clear() {
        setText(EMPTY_TEXT);
    }
    public void setDefaultCursor(Cursor c) {
        _cursor = c;
    }
    protected Cursor getDefaultCursor() {
        return _cursor;
    }

    public abstract List<HypertextContainer> getHypertextContainers();

    public abstract void handleLinkTo(String varBinding);
    public abstract void handleLinkFinished(String varBinding);

    private void textChanged() {
        textChanged((DocumentEvent) null);
    }
    private void textChanged(DocumentEvent event) {
    }
    private boolean _settingText = false;
    /**
     * Only the outermost call sets and clears _settingText, so a nested setText leaves the flag
     * for the outer call to reset.
     */
    public void setText(String text) {
        boolean tSet = false;
        if(!_settingText) {
            _settingText = true;
            tSet = true;
        }

        super.setText(text);

        if(tSet)
            _settingText = false;
        textChanged();
    }

    public class CreateLinkMenuItem
        extends JMenuItem
        implements AWTEventListener
    {
        private String _linkId;

        public CreateLinkMenuItem(String linkId) {
            super("Link to...");
            _linkId = linkId;
            addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        List<HypertextContainer> allContainers
                            = getHypertextContainers();
                        for(HypertextContainer c : allContainers) {
                            // Each container gets its own listener, so a selection is resolved
                            // within the container it came from.
                            c.setHyperlinkInterceptor
                                (new CreateLinkListener(_linkId, c));
                        }
                        // Link mode disables this editor, and the global mouse listener below
                        // watches for the click that ends the mode.
                        HTTemplateEditor.this.setEnabled(false);
                        Toolkit.getDefaultToolkit()
                            .addAWTEventListener
                            (CreateLinkMenuItem.this,
                             AWTEvent.MOUSE_EVENT_MASK);
                        _enclosingComponent.setCursor
                            (DragSource.DefaultLinkDrop);
                        handleLinkTo(_linkId);
                    }
                });
        }

        /**
         * Undoes every step of link mode in reverse and then notifies the subclass; it is reached
         * once for each click that ends the mode.
         */
        private void removeListeners() {
            List<HypertextContainer> allContainers
                = getHypertextContainers();
            for(HypertextContainer c : allContainers)
                c.setHyperlinkInterceptor(null);

            Toolkit.getDefaultToolkit().removeAWTEventListener
                (this);
            HTTemplateEditor.this.setEnabled(true);
            _enclosingComponent.setCursor(null);
            handleLinkFinished(_linkId);
        }

        /**
         * The first mouse event with a click count of at least 1 ends link mode. A click on a
         * HypertextEditor waits for that component's own mouseClicked, so the container's link
         * selection can use the interceptor before it is removed. The one-shot listener removes
         * itself before cleaning up.
         */
        public void eventDispatched(AWTEvent evt) {
            if(evt instanceof MouseEvent) {
                MouseEvent mouse = (MouseEvent) evt;
                if(mouse.getClickCount() >= 1) {
                    Object source = mouse.getSource();
                    Component component = mouse.getComponent();
                    if(component instanceof HypertextEditor) {
                        Toolkit.getDefaultToolkit().removeAWTEventListener
                            (this);
                        component.addMouseListener(new MouseAdapter() {
                                public void mouseClicked(MouseEvent mouse) {
                                    component.removeMouseListener
                                        (this);
                                    removeListeners();
                                }
                            });
                    }
                    else
                        removeListeners();
                }
            }
        }
    }

    private class CreateLinkListener
        implements HyperlinkListener
    {
        private String _linkId;
        private HypertextContainer _container;

        public CreateLinkListener(String linkId, HypertextContainer c) {
            _linkId = linkId;
            _container = c;
        }

        /**
         * Marks this editor's link as visited, then follows nested containers down to the leaf
         * component for the chosen link and binds it to this editor and link id. Containers that
         * are not HypertextContainerImpl throw ClassCastException, and an unknown link is only
         * reported.
         */
        public void hyperlinkSelected(String text, Point location) {
            System.out.println("hyperlinkSelected: " + text);
            setLinkVisited(_linkId, true);

            HypertextComponent component = ((HypertextContainerImpl)_container).getComponentForLink(text);
            while(component instanceof HypertextContainer) {
                component = ((HypertextContainerImpl)component).getComponentForLink(text);
            }

            if(component == null) {
                System.err.println("hyperlinkSelected: could not find component for link " + text);
                return;
            }
            component.setTemplateLink(HTTemplateEditor.this, _linkId);
        }
    }
}
