/*
 * Undoable insertion of one wire at a given index in the circuit's wire list. Redo reconnects the
 * wire to its components and inserts it at posicion; undo disconnects it and removes it from the
 * circuit.
 */
package secd.efectos;

import javax.swing.JOptionPane;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.utilidades.Idioma;

public class EfectoInsertarCable extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	Cable conexion = null;
	int posicion;
	
	public EfectoInsertarCable(Circuito canvas,Cable c,int index){
		posicion=index; 
		conexion = c;
		circuito=canvas;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Insertar Cable"; 
    }
    

	public void redo() throws CannotRedoException {
				
		// The wire is reconnected to its components before it is inserted into the list.
		conexion.reconectarComponentes();
		circuito.insertarConexion(posicion, conexion);
		
	}

	public void undo() throws CannotUndoException {
		
		try {
			conexion.desconectarComponentes();
		} catch (Exception e) {
			// A failed disconnect shows a localized warning dialog, and the wire is still removed
			// afterwards.
			JOptionPane.showMessageDialog(null, e.getMessage(), Idioma.getString("ErrorInsertarCable"), JOptionPane.WARNING_MESSAGE);
		}
		
		circuito.borrarConexion(conexion);
		
	}
	
}
