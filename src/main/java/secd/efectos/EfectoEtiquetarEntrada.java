/*
 * Undoable change of an interconnection point's label, keeping both the new label and the previous
 * one. Redo applies the new label and undo applies the old one, and each repaints the canvas so
 * the drawn label follows.
 */
package secd.efectos;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.PuntoInterconexion;

 public class EfectoEtiquetarEntrada extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	Circuito circuito = null;
	PuntoInterconexion punto = null;
	/**
	 * Both strings are passed to setEtiqueta unchanged, with no null check here.
	 */
	String etiquetaNueva;
	String etiquetaVieja;
	
	public EfectoEtiquetarEntrada(Circuito canvas,PuntoInterconexion p,String eNueva, String eVieja){
		circuito=canvas;
		punto=p;
		etiquetaNueva=eNueva;
		etiquetaVieja=eVieja;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Etiquetar entrada"; 
    }
    

	public void redo() throws CannotRedoException {	
		punto.setEtiqueta(etiquetaNueva);
		circuito.repaint();		
	}

	public void undo() throws CannotUndoException {
		punto.setEtiqueta(etiquetaVieja);
		circuito.repaint();		
	}
	
}
