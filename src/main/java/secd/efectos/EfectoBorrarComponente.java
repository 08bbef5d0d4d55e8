/*
 * Undoable deletion of components together with the wires left flagged as deleted. Redo clears
 * each listed component's connections and removes it by index, then sweeps the circuit's wire list
 * and moves every wire whose estaBorrado flag is set into conexionesBorradas with the flag reset.
 * Undo reinserts the components at their indices in reverse order, then reconnects and appends the
 * saved wires.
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

public class EfectoBorrarComponente extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	List<Componente> componentesBorrados = null;
	/**
	 * Refilled on every redo, so undo restores exactly the wires removed by the latest redo.
	 */
	List<Cable> conexionesBorradas = null;
	List<Integer> indices = null;
	
	public EfectoBorrarComponente(Circuito canvas,List<Componente> componentes,List<Integer> indices,List<Cable> conexionesBorradas){
		this.indices=indices;
		componentesBorrados=componentes;
		circuito=canvas;
		this.conexionesBorradas=conexionesBorradas;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Borrar"; 
    }
    

	public void redo() throws CannotRedoException {
		
		for(int i=0;i<indices.size();i++){
			int posicion = indices.get(i);
			// Creates the list when the caller passed null, so the sweep below can always add to
			// it.
			if(conexionesBorradas!=null)
				conexionesBorradas.clear();
			else
				conexionesBorradas=new ArrayList<Cable>();
			Componente c = circuito.getComponentes().get(posicion);
			// Connections are cleared before the component leaves the list; the sweep below then
			// collects whichever wires estaBorrado reports at that point.
			c.borrarConexiones();
			circuito.borrarComponente(posicion);
		}
		//Borrar también los cables afectados, y conservar una copia para la restauración
		List<Cable> conexiones = circuito.getConexiones();
		conexionesBorradas.clear();
		
    	// Walking backwards keeps the remaining indices valid after a removal; for example, with
    	// four wires where 1 and 3 are flagged, 3 is removed first and 1 is still found at index
    	// 1.
    	for (int j = conexiones.size()-1; j >= 0 ; j--){ //por el tema de los arrayList	mejor de atrás a adelante	    	      	
    	
    		Cable cable = conexiones.get(j);
			if(cable.estaBorrado()){ //Guardarlo para poder restaurarlo en el undo
				conexiones.remove(j);
				// The flag is reset before the wire is stored, so a restored wire is not seen as
				// deleted.
				cable.setBorrado(false);
				conexionesBorradas.add(cable);
			}
		}
		
	}

	public void undo() throws CannotUndoException {
		
		for(int i=indices.size()-1;i>=0;i--){
			Componente c = componentesBorrados.get(i);
			int posicion = indices.get(i);
			circuito.insertarComponente(posicion, c); //la posicion de insercion es la misma que se borro		
		}	
		
		//desborrar conexiones
		for(int i=0;i<conexionesBorradas.size();i++){
 	
			Cable cable = conexionesBorradas.get(i);
    		cable.reconectarComponentes();
    		cable.setBorrado(false);
    		// Restored wires are appended at the end of the list, not put back at their former
    		// positions.
    		circuito.getConexiones().add(cable);
		}		
		
	}
	
}
