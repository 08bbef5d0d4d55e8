package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Componente;
import secd.efectos.EfectoGirarComponente;

/** 
 * Esta clase se encarga de realizar la accion de girar los componentes
 * seleccionados.
 * 
 */
public class AccionGirarComponenteSeleccionado extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	//Acceso a la aplicacion.
	AplicacionInterface aplicacion=null;
	
	//Acceso al circuito
	Circuito circuito=null;
	
	/** Constructor */
	public AccionGirarComponenteSeleccionado(Circuito canvas) {
		circuito=canvas;
		aplicacion=circuito.getAplicacion();	
	}

	/** Invocado cuando el usuario ejecuta la accion de girar componente */
	public void actionPerformed(ActionEvent e) {
		
		//Lista para guardar todas las componentes giradas.
		List<Componente> componentesGirados=new ArrayList<Componente>();
		
		//Boolean para el sistema de undoable, determina si se debe
		//deshacer la accion o no.
		boolean deshacer=false;
		
		//Recorre la lista de componentes del circuito rotando los marcados
		for (int i=0;i<circuito.getComponentes().size();i++) {
			//Obtener componente
			Componente c=circuito.getComponentes().get(i);
			//Marcado para girar ?
			if (c.isSeleccionado()) {
				// Any command other than "Normal" or "Inverso" still repositions pins and records
				// the component as turned, without rotating it. If any cable cannot be rerouted,
				// the edit is posted and then undone at once through the undo manager. That turns
				// back every component in the batch, not only the failing one.
				if (e.getActionCommand().equals("Normal")) {
					//Girar el componente en el sentido de las agujas del reloj
					c.girarComponente();
				} else if (e.getActionCommand().equals("Inverso")) {
					//O en sentido contrario.
					c.girarComponenteSentidoInverso();
				}
				//Posicionar las patillas en consecuencia.
				c.posicionarPatillas(c.getCentro());
				//Registrar el componente girado.
				componentesGirados.add(c);
				//Actualizar el recorrido de los cables para que siga siendo
				//"ortogonal"
				if (c.redibujarConexiones()) {
					//Si no se puede recalcular la lista de puntos del cable para
					//hacerlo ortogonal hay que deshacer esta accion.
					deshacer=true;
				}
			}
		}	
				
		//Objeto para registrar la accion realizada y poder deshacerla.
		UndoableEdit efectoDeLaAccion = new EfectoGirarComponente(circuito,componentesGirados,e.getActionCommand());
		
		//Log de cada componente girado
		for (Componente c:componentesGirados)
				((Aplicacion)aplicacion).añadirAlLogInfo("Se gira el componente "+c.getName()+"["+c.getCentro().x+","+c.getCentro().y+"] en sentido "+e.getActionCommand());
		
		//Añadir la accion al sistema de undo/redo.
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		
		//Prohibida la accion, se deshace.
		if (deshacer)
			aplicacion.getUndoManager().undo();
		
		//Redibujar el circuito
		circuito.repaint();
	}
	
}
