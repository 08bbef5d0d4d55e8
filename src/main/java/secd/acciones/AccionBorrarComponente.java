package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.efectos.EfectoBorrarComponente;

/** 
 * Esta clase se encarga de realizar la accion de borrar uno o varios
 * componentes.
 * 
 */
public class AccionBorrarComponente extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	//Acceso a la aplicacion
	AplicacionInterface aplicacion=null;
	
	//Acceso al circuito
	Circuito circuito=null;
	
	/** Constructor */
	public AccionBorrarComponente(Circuito canvas) {
		circuito=canvas;
		aplicacion=circuito.getAplicacion();
	}
	
	/** Invocado cuando el usuario ejecuta la accion de borrar componente. */
	public void actionPerformed(ActionEvent e) {
		int i=0;
		boolean hayAlgunoBorrado=false;
		List<Integer> posiciones=new ArrayList<Integer>();
		List<Componente> componentesBorrados=new ArrayList<Componente>();
		List<Cable> conexionesBorradas=new ArrayList<Cable>();
	
		/* De atras a adelante mientras queden componentes */
		i=circuito.getComponentes().size()-1;
		// The list is walked backwards so that remove(i) keeps the remaining indices valid.
		// Positions are stored in descending order.
		while (i>=0) {
			// Leer componente
			Componente c=circuito.getComponentes().get(i);
			
			/* En caso de ser el elemento seleccionado borrarlo */
			if (c.isSeleccionado()) {
				// The pass below removes only cables flagged by estaBorrado, so this call must
				// have flagged the cables attached to each deleted component.
				posiciones.add(i);
				componentesBorrados.add(c);
				//Borrar las conexiones de este componente
				c.borrarConexiones();
				//Borrar componente
				circuito.getComponentes().remove(i);
				//Marcar que se ha borrado uno o mas componentes.
				hayAlgunoBorrado=true;
			}
			i--;
		}
		
		//No se ha borrado nada.
		if (!hayAlgunoBorrado)
			return;
		
		//El borrado de los componentes significa tambien el borrado de los
		//cables que estaban conectados. Aquí se ajustan.
		List<Cable> conexiones=circuito.getConexiones();
		// This pass is reached only when at least one component was deleted. If nothing was
		// selected, no edit is posted.
		i=conexiones.size()-1;
		// The list is walked backwards for safe removal. Each flag is reset to false, so later
		// deletions do not pick these cables up again and undo gets them back unflagged.
		while (i>=0) {
			//Obtener cable
			Cable cable=conexiones.get(i);
			//Marcado para este borrado ?
			if (cable.estaBorrado()) {
				//Borrarlo
				conexiones.remove(i);
				//Marcarlo como que no ha sido borrado
				cable.setBorrado(false);
				//Registrarlo para poder Undo
				conexionesBorradas.add(cable);
			}
			i--;
		}
		
		/* Objeto para registrar la accion realizada y poder deshacerla. */
		UndoableEdit efectoDeLaAccion = new EfectoBorrarComponente(circuito,componentesBorrados,posiciones,conexionesBorradas);
		
		//Se registra en el log cada componente borrado.
		for (Componente c:componentesBorrados) {
			((Aplicacion)aplicacion).añadirAlLogInfo("Se borra el componente "+c.getName()+" del punto ["+c.getCentro().x+","+c.getCentro().y+"]");	
		}
		
		//Con el comando SinEfecto la accion no se registra para deshacer.
		if (!e.getActionCommand().equals("SinEfecto"))
			aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		
		//Desactivar opciones no disponibles.
		((Aplicacion)aplicacion).getGestorInterfaz().desactivarOpcionesMenu();
		
		//Redibujar circuito
		circuito.repaint();
	}
}
