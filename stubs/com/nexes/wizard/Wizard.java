/*
 * Stand-in for com.nexes.wizard.Wizard (see WizardPanelDescriptor): a modal dialog that shows
 * registered panels one at a time with Back, Next/Finish and Cancel buttons. Next is enabled
 * while the current panel names a next panel; leaving a panel calls its
 * aboutToHidePanel(nextId).
 */
package com.nexes.wizard;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class Wizard implements PropertyChangeListener {

    public static final int FINISH_RETURN_CODE = 0;
    public static final int CANCEL_RETURN_CODE = 1;
    public static final int ERROR_RETURN_CODE = 2;

    private WizardModel _model = new WizardModel(this);
    private JDialog _dialog;
    private JPanel _cardPanel;
    private CardLayout _cardLayout;
    private JButton _backButton;
    private JButton _nextButton;
    private JButton _cancelButton;
    private int _returnCode = CANCEL_RETURN_CODE;

    public Wizard() {
        this((Frame) null);
    }

    public Wizard(Frame owner) {
        _dialog = new JDialog(owner, true);
        _cardLayout = new CardLayout();
        _cardPanel = new JPanel(_cardLayout);

        _backButton = new JButton("Back");
        _nextButton = new JButton("Next");
        _cancelButton = new JButton("Cancel");
        _backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object back = _model.getCurrentPanelDescriptor().getBackPanelDescriptor();
                _model.getCurrentPanelDescriptor().aboutToHidePanel(back);
                setCurrentPanel(back);
            }
        });
        _nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                WizardPanelDescriptor current = _model.getCurrentPanelDescriptor();
                Object next = current.getNextPanelDescriptor();
                if (next == null) {
                    return;
                }
                current.aboutToHidePanel(next);
                if (next == WizardPanelDescriptor.FINISH) {
                    close(FINISH_RETURN_CODE);
                } else {
                    setCurrentPanel(next);
                }
            }
        });
        _cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close(CANCEL_RETURN_CODE);
            }
        });
        _dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                _returnCode = CANCEL_RETURN_CODE;
            }
        });

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(_backButton);
        buttons.add(_nextButton);
        buttons.add(_cancelButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(new JSeparator(), BorderLayout.NORTH);
        south.add(buttons, BorderLayout.CENTER);

        _dialog.getContentPane().setLayout(new BorderLayout());
        _dialog.getContentPane().add(_cardPanel, BorderLayout.CENTER);
        _dialog.getContentPane().add(south, BorderLayout.SOUTH);
    }

    public WizardModel getModel() {
        return _model;
    }

    public JDialog getDialog() {
        return _dialog;
    }

    public void setTitle(String title) {
        _dialog.setTitle(title);
    }

    public String getTitle() {
        return _dialog.getTitle();
    }

    JButton getNextButton() {
        return _nextButton;
    }

    JButton getBackButton() {
        return _backButton;
    }

    public void registerWizardPanel(Object id, WizardPanelDescriptor panel) {
        _cardPanel.add(panel.getPanelComponent(), String.valueOf(id) + "@" + System.identityHashCode(panel));
        panel.setWizard(this);
        _model.registerPanel(id, panel);
    }

    public void setCurrentPanel(Object id) {
        // In this stub, a null or unregistered identifier is silently ignored. The nexes Wizard
        // closes the dialog with ERROR_RETURN_CODE when given a null identifier.
        if (id == null || !_model.setCurrentPanel(id)) {
            return;
        }
        WizardPanelDescriptor panel = _model.getCurrentPanelDescriptor();
        resetButtons();
        panel.aboutToDisplayPanel();
        _cardLayout.show(_cardPanel, String.valueOf(id) + "@" + System.identityHashCode(panel));
        panel.displayingPanel();
    }

    /** A panel tells the wizard that its next or back panel may have changed. */
    public void propertyChange(PropertyChangeEvent evt) {
        resetButtons();
    }

    private void resetButtons() {
        WizardPanelDescriptor panel = _model.getCurrentPanelDescriptor();
        if (panel == null) {
            return;
        }
        Object next = panel.getNextPanelDescriptor();
        _backButton.setEnabled(panel.getBackPanelDescriptor() != null);
        _nextButton.setEnabled(next != null);
        _nextButton.setText(next == WizardPanelDescriptor.FINISH ? "Finish" : "Next");
    }

    /** Shows the dialog and blocks until it closes; returns how it closed. */
    public int showModalDialog() {
        _dialog.pack();
        if (_dialog.getLocation().x == 0 && _dialog.getLocation().y == 0) {
            _dialog.setLocationRelativeTo(_dialog.getOwner());
        }
        _dialog.setVisible(true);
        return _returnCode;
    }

    public int getReturnCode() {
        return _returnCode;
    }

    void close(int code) {
        _returnCode = code;
        _dialog.dispose();
    }
}
