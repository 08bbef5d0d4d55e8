/*
 * Undoable rotation of a group of components in one direction, named by the string "Normal" or
 * "Inverso". Redo turns each component that way and undo turns it the opposite way. After each
 * turn the pins are rebuilt around the unchanged centre and the connections are redrawn. The
 * canvas given to the constructor is not stored, and no repaint happens here.
 */
package secd.efectos;

import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import secd.Circuito;
import secd.componentes.Componente;

public class EfectoGirarComponente extends AbstractUndoableEdit {
	
	private static final long serialVersionUID = 1L;
	List<Componente> componentesGirados = null;
	/**
	 * Any other value makes redo and undo skip the turn while still rebuilding the pins and
	 * connections.
	 */
	String sentidoGiro = "";
	
	public EfectoGirarComponente(Circuito canvas,List<Componente> componentes,String sentido){
		componentesGirados=componentes;
		sentidoGiro=sentido;
	}
	
    public boolean canRedo() {
        return true;
    }

    public boolean canUndo() {
        return true;
    }
    
    public String getPresentationName(){
        return "Girar"; 
    }
    

	public void redo() throws CannotRedoException {
		
		for(int i=0;i<componentesGirados.size();i++){
		
			Componente c = componentesGirados.get(i);
			if(sentidoGiro.equals("Normal")){
				c.girarComponente();
			} else if(sentidoGiro.equals("Inverso")){
				c.girarComponenteSentidoInverso();
			}
			
			// Pins depend on the orientation, so they must be placed again after every turn.
			c.posicionarPatillas(c.getCentro()); //Preparar las patillas de los componentes al nuevo centro
    		c.redibujarConexiones();			
		}
		
	}

	public void undo() throws CannotUndoException {
		
		for(int i=0;i<componentesGirados.size();i++){
			
			Componente c = componentesGirados.get(i);
			if(sentidoGiro.equals("Normal")){
				c.girarComponenteSentidoInverso();
			} else if (sentidoGiro.equals("Inverso")){
				c.girarComponente();
			}
			
			c.posicionarPatillas(c.getCentro());  //Preparar las patillas de los componentes al nuevo centro
    		c.redibujarConexiones();
		}
		
	}
	
}
