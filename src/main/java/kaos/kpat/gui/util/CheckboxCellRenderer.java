/*
 * Draws Boolean table cells with this single checkbox, placed at the top of a panel, while null
 * cells get a separate empty panel. Both panels are reused for every cell, so each call resets the
 * tick and the colours from the table's selection state.
 */
package kaos.kpat.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/** Renders a Boolean table cell as a checkbox; null values are 
 *  rendered as an empty panel */
public class CheckboxCellRenderer extends JCheckBox 
			implements TableCellRenderer {
	
	// JPanel containing the JCheckBox
	private JPanel _panel;	
	
	private JPanel _emptyPanel = new JPanel();
    
	public CheckboxCellRenderer() {
		super();
		this.setOpaque(true);
		_panel = new JPanel(new BorderLayout());
		// In the NORTH slot the checkbox keeps its preferred height while the panel fills the
		// cell.
		_panel.add(this, BorderLayout.NORTH);
	}
	
	public Component getTableCellRendererComponent( 
		JTable table, 
		Object value, 
	 	boolean isSelected, 
	 	boolean hasFocus, 
		int row,
    	int column ) {
    	
    	// A null cell shows no checkbox, only a background matching the row's selection.
    	if( value == null )
    	{
    		if( isSelected )
    			_emptyPanel.setBackground( table.getSelectionBackground() );
    		else
    			_emptyPanel.setBackground( table.getBackground() );

    		return _emptyPanel;
		}
				
        this.setSelected( 
        	((Boolean) value).booleanValue() );
	
        if( isSelected ) {   
            this.setBackground( 
            	table.getSelectionBackground() );
            this.setForeground(table.getSelectionForeground() );
        	
            _panel.setBackground( 
            	table.getSelectionBackground() );          	
        } else {
            this.setBackground( 
            	table.getBackground() );
            this.setForeground( table.getForeground() );
        	
            _panel.setBackground( 
            	table.getBackground() );
        }        
        // The panel, not the checkbox itself, is returned, so both get the same background.
        return _panel;
    }
}
