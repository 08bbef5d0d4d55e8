/*
 * Undoable deletion of a set of wires, identified by their positions in the circuit's wire list.
 * Redo detaches each wire from its components and removes it; undo reinserts the stored wires at
 * their recorded positions, going from last to first, and reconnects them.
 */
package secd.efectos;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;

public class EfectoBorrarCable extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	List<Cable> cablesBorrados = null;
	Circuito circuito = null;
	List<Integer> indices = null;
	
	public EfectoBorrarCable(Circuito canvas,List<Cable> cables,List<Integer> indices){
		this.indices=indices;
		cablesBorrados=cables;
		circuito=canvas;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Borrar Cable"; 
    }
    

	public void redo() throws CannotRedoException {
		
		for(int i=0;i<indices.size();i++){
			int posicion = indices.get(i);
			// Redo takes the wire at the stored index in the current list rather than the object
			// held in cablesBorrados.
			Cable c = circuito.getConexiones().get(posicion);
			try {
				c.desconectarComponentes();
			} catch (Exception e) {
				// A failed disconnect is only shown as a warning dialog; the wire is still removed
				// on the next line.
				JOptionPane.showMessageDialog(null, e.getMessage(), "Error", JOptionPane.WARNING_MESSAGE);
			}
			circuito.borrarConexion(c);
		}
		
	}

	public void undo() throws CannotUndoException {
		
		// indices and cablesBorrados are paired by position, and walking them backwards undoes the
		// deletions in the reverse of redo's order.
		for(int i=indices.size()-1;i>=0;i--){
			Cable c = cablesBorrados.get(i);
			int posicion = indices.get(i);
			circuito.insertarConexion(posicion, c); //la posicion de inserción es la misma que se borro			
			c.reconectarComponentes();
		}	
		
	}
	
}
