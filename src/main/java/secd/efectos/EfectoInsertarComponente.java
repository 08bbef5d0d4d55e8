package secd.efectos;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;

/**
 * Inserts a component at a fixed index and reroutes the cables its placement affects.
 */
public class EfectoInsertarComponente extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	List<Cable> cablesAfectados = null;
	Circuito circuito = null;
	Componente componente = null;
	int posicion;
	
	public EfectoInsertarComponente(Circuito canvas,Componente c,int index,List<Cable> cablesAfectados){
		posicion=index;
		componente = c;
		circuito=canvas;
		this.cablesAfectados=cablesAfectados;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Insertar Componente"; 
    }
    

	public void redo() throws CannotRedoException {
		
		circuito.insertarComponente(posicion, componente);
		
		if(cablesAfectados.size()==0) return;
    	for (int i = cablesAfectados.size()-1; i >= 0 ; i--){ //por el tema de los arrayList	mejor de atrás a adelante	    	      	
    	
	    	Cable cable = cablesAfectados.get(i);

			circuito.borrarConexion(cable); //borrar la conexion en la rejilla, sin hacerlo sobre los PuntosInterconexion
		
			// Redo and undo run the same reroute, each after the component is added or removed, so
			// the path reflects the current layout.
			cable.recalcularCamino();      //actualizar las coordenadas del cable 	    	  
	        circuito.añadirConexion(cable);	//reinsertar la conexión tras el cambio de coordenadas
		}
		
	}

	public void undo() throws CannotUndoException {
		
		// Removes by the stored index, so the component must still sit at that position when undo
		// runs.
		circuito.borrarComponente(posicion);
		
		if(cablesAfectados.size()==0) return;
    	for (int i = cablesAfectados.size()-1; i >= 0 ; i--){ //por el tema de los arrayList	mejor de atrás a adelante	    	      	
    	
    		Cable cable = cablesAfectados.get(i);

			circuito.borrarConexion(cable); //borrar la conexion en la rejilla, sin hacerlo sobre los PuntosInterconexion
		
			cable.recalcularCamino();      //actualizar las coordenadas del cable 	    	  
	        circuito.añadirConexion(cable);	//reinsertar la conexión tras el cambio de coordenadas
		}	
		
	}
	
}
