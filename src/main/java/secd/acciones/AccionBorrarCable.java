package secd.acciones;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.efectos.EfectoBorrarCable;
import secd.utilidades.Idioma;

/** 
 * Esta clase se encarga de realizar la accion de borrar uno o varios cables.
 * 
 */
public class AccionBorrarCable extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	//Acceso a la aplicacion
	AplicacionInterface aplicacion=null;
	
	//Cable a borrar si se borra solo un cable.
	Cable cableABorrar=null;
	
	//Acceso al circuito
	Circuito circuito=null;
	
	/** Constructor */
	public AccionBorrarCable(Circuito canvas) {
		circuito=canvas;
		aplicacion=circuito.getAplicacion();
	}
	
	/** Constructor */
	public AccionBorrarCable(Circuito canvas,Cable cable) {
		circuito=canvas;
		aplicacion=circuito.getAplicacion();
		cableABorrar=cable;
	}
	
	/** Invocado cuando el usuario ejecuta la accion de borrar cable */
	public void actionPerformed(ActionEvent e) {
		int i=0;
		boolean hayAlgunoBorrado=false;
		List<Integer> posiciones=new ArrayList<Integer>();
		List<Cable> cablesBorrados=new ArrayList<Cable>();
	
		/* Iterar sobre la lista de conexiones del circuito */
		i=circuito.getConexiones().size()-1;
		// The list is walked backwards so that remove(i) does not shift entries still to be
		// visited. Positions are therefore recorded from highest to lowest.
		while (i>=0) {
			// Obtener el cable
			Cable c=circuito.getConexiones().get(i);
			
			/* Es el cable marcado para borrar? Si se indico uno al construir la accion, solo ese. */
			if (cableABorrar==null ? c.isSeleccionado() : c==cableABorrar) {
				posiciones.add(i);
				cablesBorrados.add(c);
				// The cable leaves the list before it is disconnected. If disconnecting throws,
				// the user is warned, but the cable stays removed and is still recorded for undo.
				circuito.getConexiones().remove(i);
				
				try {
					//Desconectar el cable de los componentes.
					c.desconectarComponentes();
				} catch (Exception error) {
					// The cast requires the application to be an Aplicacion.
					JOptionPane.showMessageDialog(((Aplicacion)aplicacion), error.getMessage(), Idioma.getString("ErrorAlBorrar"), JOptionPane.WARNING_MESSAGE);	
				}
				
				hayAlgunoBorrado=true;
			}
			
			i--;
		}
		
		//No se ha hecho nada.
		if (!hayAlgunoBorrado&&cableABorrar==null) {
			// With no selected cable and no cable given at construction, this returns without
			// posting an edit, touching menus or repainting.
			return;
		}
		
		//Objeto para registrar la accion realizada y poder deshacerla.
		UndoableEdit efectoDeLaAccion = new EfectoBorrarCable(circuito,cablesBorrados,posiciones);			
				
		//Conexion que se ha borrado.
		for (Cable c:cablesBorrados) {
			//Obtener componentes.
			Componente componenteOrigen=c.getComponenteOrigen();
			// Both ends of every recorded cable must be non-null for the log line.
			Componente componenteDestino=c.getComponenteDestino();
			((Aplicacion)aplicacion).añadirAlLogInfo("Se borra el cable que une los componentes "+"Origen-"+componenteOrigen.getName()+"["+componenteOrigen.getCentro().x+","+componenteOrigen.getCentro().y+"]"+" Destino-"+componenteDestino.getName()+"["+componenteDestino.getCentro().x+","+componenteDestino.getCentro().y+"]");
		}
		
		//Con el comando SinEfecto la accion no se registra para deshacer.
		if (!e.getActionCommand().equals("SinEfecto"))
			aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		
		//Desactivar opciones no disponibles. 
		((Aplicacion)aplicacion).getGestorInterfaz().desactivarOpcionesMenu();
		//Marcar que no se esta simulando.
		circuito.getAplicacion().setSimulando(false);
		//Redibujar circuito
		circuito.repaint();
	}
	
}
