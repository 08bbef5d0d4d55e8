/*
 * Records an alignment of several components as an undoable edit, keeping each component's centre
 * before and after the move. Undo and redo walk the same list, place each component at its stored
 * centre after rounding it through the canvas, rebuild its pins and its wire connections,
 * recompute the routes of the wires touching it, and then repaint the canvas once.
 */
package secd.efectos;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Componente;

public class EfectoAlinear extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	/**
	 * The three lists are parallel: entry i of centrosAntiguos and of centrosNuevos belongs to
	 * entry i of componentesAfectados, so all three must have the same length; the constructor
	 * replaces these initial empty lists with the caller's lists.
	 */
	List<Point> centrosAntiguos = new ArrayList<Point>();
	List<Point> centrosNuevos = new ArrayList<Point>();
	Circuito circuito = null;
	List<Componente> componentesAfectados = new ArrayList<Componente>();
	
	public EfectoAlinear(Circuito canvas,List<Componente> componentesAfectados,List<Point> centrosComponentesAntiguos,List<Point> centrosComponentesNuevos){
		circuito=canvas;
		this.componentesAfectados=componentesAfectados;
		centrosAntiguos=centrosComponentesAntiguos;
		centrosNuevos=centrosComponentesNuevos;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Alinear Componente"; 
    }
    

	public void redo() throws CannotRedoException {
		
		for(int i=0;i<componentesAfectados.size();i++){
			componentesAfectados.get(i).setCentro(circuito.redondearPunto(centrosNuevos.get(i)));
			// Pins are placed from the new centre before the connections are redrawn and the wires
			// rerouted, so those later steps work from the moved pins.
			componentesAfectados.get(i).posicionarPatillas(componentesAfectados.get(i).getCentro()); //Preparar las patillas de los componentes al nuevo centro
			componentesAfectados.get(i).redibujarConexiones();
			circuito.recalcularCablesAfectados(componentesAfectados.get(i));  //Recalcular los caminos de los cables afectados			
		}

		// One repaint after the loop covers every moved component.
		circuito.repaint();
		
	}

	public void undo() throws CannotUndoException {
		
		for(int i=0;i<componentesAfectados.size();i++){
			// Same steps as redo, but taking each centre from the old positions.
			componentesAfectados.get(i).setCentro(circuito.redondearPunto(centrosAntiguos.get(i)));
			componentesAfectados.get(i).posicionarPatillas(componentesAfectados.get(i).getCentro()); //Preparar las patillas de los componentes al nuevo centro
			componentesAfectados.get(i).redibujarConexiones();
			circuito.recalcularCablesAfectados(componentesAfectados.get(i));  //Recalcular los caminos de los cables afectados
		}

		circuito.repaint();
	}
	
}
