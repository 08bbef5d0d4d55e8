package secd.acciones;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.undo.UndoableEdit;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.PuntoInterconexion;
import secd.efectos.EfectoEtiquetarEntrada;

/** 
 * Esta clase se encarga de realizar la accion de asociar una etiqueta
 * descriptiva a un componente PuntoInterconexion
 * 
 */
public class AccionEtiquetarEntrada extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	//Acceso a la aplicacion
	AplicacionInterface aplicacion;
	
	//Acceso al circuito
	Circuito circuito;
	
	// Etiqueta nueva con la que se desea etiquetar.
	String etiquetaNueva=null;
	
	// Etiqueta antigua con el punto esta etiquetado.
	String etiquetaVieja=null;
	
	// Punto que vamos a etiquetar.
	PuntoInterconexion punto=null;
	
	/** Constructor */
	public AccionEtiquetarEntrada(Circuito cir, PuntoInterconexion p , String vieja, String nueva) {
		circuito=cir;
		aplicacion=circuito.getAplicacion();
		
		punto=p;
		// The old label comes from the caller, not from the point. It must be the label the point
		// had before this action, or undo restores the wrong text.
		etiquetaVieja=vieja;
		// Nueva etiqueta a añadir
		etiquetaNueva=nueva;
	}
	
	/** Invocado cuando el usuario ejecuta la accion de etiquetar */
	@Override
	public void actionPerformed(ActionEvent e) {
	
		// Al punto de interconexion se le asigna la etiqueta descriptiva.
		punto.setEtiqueta(etiquetaNueva);
		
		//Objeto para registrar la accion realizada y poder deshacerla.
		UndoableEdit efectoDeLaAccion = new EfectoEtiquetarEntrada(circuito,punto, etiquetaNueva, etiquetaVieja);
		
		((Aplicacion)aplicacion).añadirAlLogInfo("Se etiqueta el punto ["+punto.getCentro().x+","+punto.getCentro().y+"]"+" con la etiqueta \""+etiquetaNueva+"\"");
		
		// The edit is always posted, even when the old and new labels are equal.
		aplicacion.getUndoableSupport().postEdit(efectoDeLaAccion);
		
		circuito.repaint();
	}
}
