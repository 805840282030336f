/*
 * Shows a window with two read-only tables and a status line, stacked top to bottom in one raised,
 * bevelled panel: sent notifications (date, time, mode, recipient, subject) and policy
 * descriptions. The constructor builds both table areas and the status label, then sizes and shows
 * the frame. After that, addSentNotification, addPolicy and setStatus append rows or change text
 * through the models and label the constructor stored in the fields. Each notification row is
 * stamped with the local date and time when it is added.
 */
package kaos.notification.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Calendar;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.BevelBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class NotifyWnd extends JFrame
{
    // Table to display processed notifications
    private JTable _messageTable = null;
    /**
     * Rows added here appear in _messageTable because the table is built on this model;
     * addSentNotification writes only to the model.
     */
    private DefaultTableModel _msgTableModel = null;
    
    
    // Table to display policies being enforced
    private JTable _policyTable = null;
    private DefaultTableModel _policyTableModel = null;
    
    // Label for the status bar
    private JLabel _statusLabel = null;
    
    /**
     * The constructor already makes the window visible, so main only has to add seven identical
     * sample rows, one policy and a status text.
     */
    public static void main( String [] args )
    {
        // Create an instance that will automatically display
        NotifyWnd wnd = new NotifyWnd();
        
        // Add some test informaiton
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addSentNotification( "Email", "Sample_Recipient", "KAoS:TestMonitorAgent's CommunicationAction Completed" );
        wnd.addPolicy( "policy description" );
        wnd.setStatus( "Test status" );
    }
    
    //==================================================================================
    // Ctor to display the window in an initialized state.
    //==================================================================================
    public NotifyWnd() 
    {
        // Closing this window ends the whole JVM, not just the frame.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setTitle("KAoS Notification Agent");
        // Style 1 is Font.BOLD, so this is a bold 12-point Dialog font.
        setFont( new Font("Dialog", 1, 12 ) );
        
        // Add the panels
        JPanel tablesPanel = new JPanel();
        getContentPane().add( tablesPanel );
        tablesPanel.setBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED ) );
        // Y_AXIS stacks children in the order they are added: message label, message table, policy
        // label, policy table, status label.
        tablesPanel.setLayout( new BoxLayout( tablesPanel, BoxLayout.Y_AXIS ) );
        
        // Add the table panels
        createMessageArea( tablesPanel );
        // The order of these two calls decides which table sits on top.
        createPolicyArea( tablesPanel );
        
        // Create and add the status bar panel
        _statusLabel = new JLabel();
        // Added last, so the status bar sits at the bottom; setStatus depends on this field being
        // set here.
        tablesPanel.add( _statusLabel );
        
        // pack sizes the frame to its components' preferred sizes before it is shown.
        this.pack();
        this.setVisible( true );
    }
    
    
    //==================================================================================
    // Creates and initializes the table
    //==================================================================================
    private void createMessageArea( JPanel tablesPanel )
    {
        // Add the label
        tablesPanel.add( new JLabel( "Sent Notifications" ) );

        // Create the table & table model
        _messageTable = new JTable();
        _msgTableModel = new DefaultTableModel();
        
        // The table created on the line above is replaced here by one bound to the model. The
        // anonymous subclass returns false from isCellEditable for every cell, so users can select
        // rows but not edit them.
        _messageTable = new JTable( _msgTableModel )
        {
             public boolean isCellEditable( int row, int column )
             { return ( false ); }
        };
        
        // With cell selection off and row selection on, a click selects a whole row, and
        // SINGLE_SELECTION limits this to one row at a time.
        _messageTable.setCellSelectionEnabled( false );
        _messageTable.setShowGrid( false );
        _messageTable.setBackground(Color.WHITE);
        _messageTable.setIntercellSpacing(new Dimension(0, 0));
        _messageTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        _messageTable.setRowSelectionAllowed( true );

        // TableColumn(modelIndex, width) maps a model column to a view column. These five give
        // widths 60, 60, 60, 180 and 300 for model columns 0 to 4.
        TableColumn col = new TableColumn(0, 60);
        _messageTable.addColumn(col);
        
        TableColumn col1 = new TableColumn(1, 60);
        _messageTable.addColumn(col1);
        
        TableColumn col2 = new TableColumn(2, 60);
        _messageTable.addColumn(col2);
        
        TableColumn col3 = new TableColumn(3, 180);
        _messageTable.addColumn(col3);
        
        TableColumn col4 = new TableColumn(4, 300);
        _messageTable.addColumn(col4);
        
        // Five columns, named in the same order as the five values addSentNotification puts in
        // each row.
        _msgTableModel.setColumnCount( 5 );
        String[] column_names = {
                "Date",
                "Time",
                "Mode",
                "Recipient",
                "Subject"
        };
        
        _msgTableModel.setColumnIdentifiers( column_names );
        
        // The scroll pane shows the column header and adds scrollbars only when rows or widths
        // overflow.
        JScrollPane typePane = new JScrollPane(_messageTable);
        
        typePane.setBackground( Color.WHITE );
        typePane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
        typePane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        
        tablesPanel.add( typePane );
    }
    
    
    //==================================================================================
    // Creates and initializes the table
    //==================================================================================
    private void createPolicyArea( JPanel tablesPanel )
    {
        // Add the panel label
        tablesPanel.add( new JLabel( "Policies in force" ) );
        
        // The constructor builds this area; addPolicy needs _policyTable and _policyTableModel.
        _policyTable = new JTable();
        
        _policyTableModel = new DefaultTableModel();
        // Same read-only pattern as the message table: the anonymous subclass refuses edits to
        // every cell.
        _policyTable = new JTable( _policyTableModel )
        {
            public boolean isCellEditable( int row, int column )
            { return ( false ); }
        };

        _policyTable.setCellSelectionEnabled( false );
        _policyTable.setShowGrid( false );
        _policyTable.setBackground(Color.WHITE);
        _policyTable.setIntercellSpacing(new Dimension(0, 0));
        _policyTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        _policyTable.setRowSelectionAllowed( true );
        // Each policy row is 100 pixels tall, leaving room for a long description.
        _policyTable.setRowHeight( 100 );
        
        // One column for model index 0, matching the single value addPolicy puts in each row.
        TableColumn col = new TableColumn(0, 60);
        _policyTable.addColumn(col);

        _policyTableModel.setColumnCount( 1 );
        String[] column_names = { "Description" };
        // A single identifier, so each row needs exactly one element.
        _policyTableModel.setColumnIdentifiers( column_names );
        
        JScrollPane typePane = new JScrollPane(_policyTable);
        
        typePane.setBackground( Color.WHITE );
        typePane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED );
        typePane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED );
        
        tablesPanel.add( typePane );
    }
    
    
    //==================================================================================
    // Returns a string with the current date in m/d/yyyy format
    //==================================================================================
    public String getCurrentDate()
    {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added; for example, month 0 and day 7 give "1/7/"
        // followed by the year. Day and month are not zero-padded.
        return ( 1 + cal.get( Calendar.MONTH ) ) + "/" + cal.get( Calendar.DAY_OF_MONTH ) + "/" + cal.get( Calendar.YEAR );
    }
    
    
    //==================================================================================
    // Returns a string with the current time of day in h:mm:ss format
    //==================================================================================
    public String getCurrentTime()
    {
        Calendar cal = Calendar.getInstance();
        // Minutes and seconds are padded to two digits, so minute 5 becomes "05".
        String min = Integer.toString( cal.get( Calendar.MINUTE ) );
        if ( min.length() < 2 ) min = "0" + min;
        String sec = Integer.toString( cal.get( Calendar.SECOND ) );
        if ( sec.length() < 2 ) sec = "0" + sec;
        // The hour is from the 24-hour clock and is not padded. For example, 9 h 5 min 3 s gives
        // "9:05:03", and 14 h 30 min 0 s gives "14:30:00".
        return cal.get( Calendar.HOUR_OF_DAY ) + ":" + min + ":" + sec;
    }
    
    
    //==================================================================================
    // Sets the text in the status bar to the given string
    //==================================================================================
    public void setStatus( String strStatus )
    {
        // The "Status: " prefix is added here, so callers pass only the message text.
        _statusLabel.setText( "Status: " + strStatus );    
    }
    
    
    //==================================================================================
    // Adds a processed notification to the message table - informaiton is:
    //   - Date
    //   - Time
    //   - Mode (email, IM, instant message)
    //   - Recipient name
    //   - Subject header (email) or filename part of the HTML page (web update)
    //==================================================================================
    public void addSentNotification( String strMode, String strRecipient, String strSubject )
    {
        // The order of the elements must match the column identifiers: date, time, mode,
        // recipient, subject.
        Vector row = new Vector(5);
        // The date and time are read now, so each row records when it was added, not when the
        // notification was sent.
        row.addElement( getCurrentDate() );
        row.addElement( getCurrentTime() );
        row.addElement( strMode );
        row.addElement( strRecipient );
        row.addElement( strSubject );
        // addRow notifies the table through the model, which makes the new row appear. invalidate
        // then marks the table's layout for recalculation.
        _msgTableModel.addRow( row );
        _messageTable.invalidate();    
    }    
    
    
    //==================================================================================
    // Adds a policy description to the policy table
    //==================================================================================
    public void addPolicy( String strPolicyDescription )
    {
        // A one-element row for the single Description column.
        Vector row = new Vector(1);
        row.addElement( strPolicyDescription );
        // As with messages, the model change updates the view, and invalidate marks the layout for
        // recalculation.
        _policyTableModel.addRow( row );
        _policyTable.invalidate();    
    }
    
    
    
}
