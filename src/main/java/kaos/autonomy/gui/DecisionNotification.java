package kaos.autonomy.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;

/*
 * This gui is currently used for the test run of adjustable autonomy framework.
 * This needs to be modified based on users' requirements, for instance,
 * it can be more detailed and graphical.
 *
 */

public class DecisionNotification{

    JButton okButton;
    JLabel label;


    /**
     * okButton goes to the content pane's default centre region, and the label sits below it.
     */
    private void createGUI(JFrame f, String content){
	okButton = new JButton("OK");
	label = new JLabel(content,JLabel.CENTER);

	Container c =f.getContentPane();
	c.add(okButton);
	c.add(label,BorderLayout.SOUTH);
    }


    /**
     * Must run after createGUI, which creates okButton.
     */
    private void initListeners(){
        ActionListener al = new MyActionListener();
        okButton.addActionListener(al);
    }


    private class MyActionListener implements ActionListener{
        public void actionPerformed(ActionEvent e){
            if(e.getSource() == okButton){
                okButton.setEnabled(false);

		// System is terminated for test run.
		// This can be modified based on user's requirements.
		System.exit(0);
	    }
        }
    }


    public void notifyUser(String content){
	JFrame f = new JFrame("Notification");
        // Closing the window ends the process, the same as pressing OK.
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	createGUI(f,content);
	initListeners();
	
        f.pack();
        f.setVisible(true);
    }
}
