/*
 * Undoable placement of a junction component on an existing wire, splitting that wire. Redo
 * disconnects and removes the original wire, inserts the component at posicion, and adds and
 * connects each new wire. Undo goes the other way: it removes every new wire, removes the
 * component by index, then re-adds and reconnects the original wire.
 */
package secd.efectos;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

public class EfectoInsertarPuntoSobreCable extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	Cable cableAfectado = null;
	/**
	 * The constructor replaces this empty list with the caller's list of wires that make up the
	 * split.
	 */
	List<Cable> cablesNuevos = new ArrayList<Cable>();
	Circuito circuito = null;
	Componente componente = null;
	int posicion;
	
	public EfectoInsertarPuntoSobreCable(Circuito canvas,Componente c, int posicion,Cable cableAfectado,List<Cable> cablesNuevos){
		this.posicion=posicion;
		componente = c;
		circuito=canvas;
		this.cableAfectado = cableAfectado;
		this.cablesNuevos=cablesNuevos;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Punto Sobre Cable"; 
    }
    

	public void redo() throws CannotRedoException {
		
		try {
		 	cableAfectado.desconectarComponentes(); //desconectar la conexión original
		 	circuito.borrarConexion(cableAfectado);
		}catch(Exception e) {
			 e.printStackTrace();
			 // A failure is rethrown unchecked with the original as its cause, so redo stops
			 // before the component is inserted.
			 throw new RuntimeException(e.toString(), e);
		}
		
		
		circuito.insertarComponente(posicion, componente);
		for(Cable cable: cablesNuevos){
			circuito.añadirConexion(cable);  //insertar las conexiones nuevas
            // Each wire is added to the circuit before it is joined to its components.
            cable.reconectarComponentesTrasPonerPuntoSobreCable();
		}
	
	}

	public void undo() throws CannotUndoException {
		
		//borrar los cables creados como consecuencia de insertar el punto sobre el cable
		for(Cable cable: cablesNuevos){
			try {
				cable.desconectarComponentes();
				circuito.borrarConexion(cable);
			}catch(Exception e) {
				e.printStackTrace();
				// A failure on one new wire stops undo, so the remaining wires, the component and
				// the original wire are left as they were.
				throw new RuntimeException(e.toString(), e);
			}
		}
		
		// The component is removed by index, so it must still be at posicion in the component
		// list.
		circuito.borrarComponente(posicion);
		
		//reconectar el cable de origen
		circuito.añadirConexion(cableAfectado);  //reinsertar la conexión 
        cableAfectado.reconectarComponentesTrasPonerPuntoSobreCable();
		
	}
	
}
