/*
 * Handles double left-clicks on the project tree by opening the circuit the selected node stands
 * for. A non-root node holds a defined component: it is pushed onto the stack of upper circuits
 * and opened, unless a simulation is running, in which case a non-modal error is shown instead.
 * The root opens the main project after clearing the visited history, except during simulation,
 * where it steps back instead. An opening failure is shown in a dialog and then rethrown, and
 * going back is disabled again when the held circuit reports itself as the main one.
 */
package secd.listeners;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.tree.DefaultMutableTreeNode;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.componentes.ComponenteDefinido;
import secd.utilidades.Dialogo;
import secd.utilidades.Idioma;

/**
 * Gestiona los eventos de ratón que se dan sobre el arbol de proyectos
 *
 */
public class ArbolMouseListener extends MouseAdapter implements MouseWheelListener {

    private final Aplicacion aplicacion;
    private final Circuito circuito;

    /**
     * Constructor de la clase
     *
     * @param aplicacion Interfaz de la aplicación principal
     * @param circuito Circuito actual
     */
    public ArbolMouseListener(AplicacionInterface aplicacion, Circuito circuito) {
        // The cast means only the concrete Aplicacion can be passed; any other AplicacionInterface
        // implementation throws ClassCastException here.
        this.aplicacion = (Aplicacion) aplicacion;
        this.circuito = circuito;
    }

    /**
     *
     * @param e Click de ratón sobre el arbol de proyectos
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        boolean esPrincipal = false;
        // Single clicks and other buttons fall through without doing anything.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {

            // Clicks the application does not attribute to the tree itself are ignored.
            if (this.aplicacion.isEventoDesdeArbol(e)) {

                DefaultMutableTreeNode nodo
                        = this.aplicacion.getNodoSeleccionadoArbol();

                if (nodo == null) {
                    return;
                }

                String circuitoAAbrir;
                // Non-root nodes are expected to carry a ComponenteDefinido as user object; the
                // cast below throws for anything else.
                if (!this.aplicacion.isNodoSeleccionadoLaRaiz()) {
                    esPrincipal = false;
                    if (aplicacion.isSimulando()) {
                        Dialogo.
                                mostrarMensajeErrorSinModal(
                                        this.aplicacion,
                                        Idioma.getString("MasDeUnComponente"),
                                        Idioma.getString("Error"));
                        return;
                    }

                    ComponenteDefinido c
                            = (ComponenteDefinido) nodo.getUserObject();
                    circuitoAAbrir = c.getNombreEspecifico();
                    // Going back is enabled and the component is queued before opening, so the
                    // back action can return to the circuit that contained it.
                    this.aplicacion.getGestorInterfaz().permitirIrAtras(true);
                    this.aplicacion.encolarCircuitoSuperior(c);
                } else {
                    esPrincipal = true;

                    circuitoAAbrir = this.aplicacion.getNombreProyecto();
                    // Returning to the root starts a fresh navigation history.
                    this.aplicacion.resetearCircuitosVisitados();
                    this.aplicacion.getGestorInterfaz().permitirIrAtras(true);

                    // While simulating, a root double-click steps back through accionAtras rather
                    // than reopening the project, and skips the repaint below.
                    if (aplicacion.isSimulando()) {
                        this.aplicacion.accionAtras();
			            return;
                    }
                }

                // esPrincipal tells the opener whether the name is the project itself (true) or a
                // defined component (false).
                try {
                    this.aplicacion.
                            abrirComponenteDefinido(circuitoAAbrir, esPrincipal);
                }
                catch (Exception excepcion) {
                    Dialogo.
                            mostrarMensajeError(
                                    this.aplicacion,
                                    Idioma.getString("ErrorAbrirCircuito") + " "
                                            + circuitoAAbrir,
                                    Idioma.getString("ErrorAbrirComponente"));
                    excepcion.printStackTrace();
                    // Rethrowing after the dialog lets the failure propagate out of the mouse
                    // event handler.
                    throw new RuntimeException(excepcion.toString(), excepcion);
                }

                // This checks the circuit given at construction, not the one just opened; when it
                // is the main circuit, the back permission set above is withdrawn.
                if (circuito.esPrincipal()) {
                    this.aplicacion.getGestorInterfaz().permitirIrAtras(false);
                }

                circuito.repaint();
            }
        }
    }
}
