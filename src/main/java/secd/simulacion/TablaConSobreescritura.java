/*
 * A JTable over the given model that gives every column class one shared text-field editor,
 * selects a cell's whole text when editing starts, and tracks column reordering. A column-model
 * listener sets a drag-move flag, which stays set until setCambioColumna(false) clears it. Each
 * mouse release on the header rebuilds nombresColumnas in the current view order.
 */
package secd.simulacion;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.JTextComponent;

import secd.Aplicacion;

public class TablaConSobreescritura extends JTable {
	private static final long serialVersionUID = 1L;
	private final DefaultCellEditor editorCeldas = new DefaultCellEditor(new JTextField());
	private boolean huboCambioColumna = false;
	private String[] nombresColumnas;
	
	private class MyTableColumnModelListener implements TableColumnModelListener {
	    public void columnAdded(TableColumnModelEvent e) {}
	    public void columnMarginChanged(ChangeEvent e) {}
	    public void columnMoved(TableColumnModelEvent e) {
	    	int fromIndex = e.getFromIndex();
	        int toIndex = e.getToIndex();
	        // Equal indexes are excluded, and any move from or to position 0 leaves the flag
	        // unchanged.
	        if ((fromIndex != toIndex)&&(fromIndex!=0)&&(toIndex!=0))
	        	huboCambioColumna=true;
	    }
	    public void columnRemoved(TableColumnModelEvent e) {}
	    public void columnSelectionChanged(ListSelectionEvent e) {}
	}
	
	TablaConSobreescritura(AbstractTableModel modelo,Aplicacion aplicacion) {
    	super(modelo);
		this.getColumnModel().addColumnModelListener(new MyTableColumnModelListener());
		this.getTableHeader().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseReleased(MouseEvent e){
				JTableHeader tableHeader= getTableHeader();
				TableColumnModel tableColumnModel= tableHeader.getColumnModel();
				nombresColumnas= new String[tableColumnModel.getColumnCount()];
				for (int i=0; i<tableColumnModel.getColumnCount(); i++){
					 TableColumn tableColumn = tableColumnModel.getColumn(i);
					 // The array stays null until the first header release. Header values must be
					 // Strings, or this cast throws ClassCastException.
					 nombresColumnas[i]=(String)tableColumn.getHeaderValue();
				}
			}
		});
    	// Editors are keyed by class, so a repeated class just registers editorCeldas again.
    	for(int i=0;i<getColumnCount(); i++)
    		this.setDefaultEditor(getColumnClass(i), editorCeldas);
    }
    
    @Override
	public boolean editCellAt(int fila, int columna, EventObject e){
    	  final boolean resultado = super.editCellAt(fila, columna, e);
    	  final Component editor = getEditorComponent();
    	  // editCellAt(row, column) passes a null event, so programmatic edits select the text at
    	  // once. Edits started by a mouse or key event select it later through invokeLater, after
    	  // that event has been handled.
    	  if (editor != null && editor instanceof JTextComponent)
    		  if (e == null)
    			  ((JTextComponent)editor).selectAll();
    		  else 
    			  SwingUtilities.invokeLater(new Runnable(){
    				  public void run() {
    					  ((JTextComponent)editor).selectAll();
    				  }
    			  });
    	  return resultado;
    }

	public boolean getCambioColumna() {
		return huboCambioColumna;
	}

	/**
	 * Overrides JTable.getCellEditor(), which returns the active editor or null. This one returns
	 * the shared editor even when no cell is being edited.
	 */
	public DefaultCellEditor getCellEditor() {
    	return editorCeldas;
    }

	public String[] getNombresColumnas() {
		return nombresColumnas;
	}

	public void setCambioColumna(boolean huboCambio) {
		huboCambioColumna = huboCambio;
	}
}
