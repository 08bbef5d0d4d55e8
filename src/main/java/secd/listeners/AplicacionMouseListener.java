package secd.listeners;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;

import secd.Aplicacion;
import secd.AplicacionInterface;
import secd.Circuito;
import secd.acciones.AccionInsertarComponente;
import secd.acciones.AccionInsertarPuntoSobreCable;
import secd.acciones.AccionSeleccionarComponente;
import secd.componentes.Cable;
import secd.componentes.Componente;
import secd.componentes.PuntoInterconexion;
import secd.utilidades.Dialogo;
import secd.utilidades.Idioma;

/**
 * Gestiona los eventos de ratón que se producen sobre el area de trabajo del
 * simulador
 */
public class AplicacionMouseListener extends MouseAdapter implements MouseWheelListener {

    private final Aplicacion aplicacion;
    private final Circuito circuito;
    private static final int INDICE_AUMENTO_SCROLL = 10;

    /**
     * Constructor de la clase
     *
     * @param aplicacion Interfaz de aplicación principal
     * @param circuito   Circuito sobre el que trabaja el listener
     */
    public AplicacionMouseListener(AplicacionInterface aplicacion, Circuito circuito) {
        // The interface is cast to Aplicacion here, so any other implementation fails at
        // construction with a ClassCastException.
        this.aplicacion = (Aplicacion) aplicacion;
        this.circuito = circuito;
    }

    private void canvasMouseClicked(MouseEvent e) {
        if (e.getButton() != MouseEvent.BUTTON1) {
            return;
        }

        // The second click of a double click is ignored, so a double click acts only once, like a
        // single click.
        if (e.getClickCount() > 1) {
            return;
        }

        // Screen coordinates are divided by the scale to get circuit coordinates. This is integer
        // division, so x = 25 at scale 2 gives 12.
        Point point = new Point(e.getPoint().x / circuito.getEscala(),
                e.getPoint().y / circuito.getEscala());

        String componenteActual = this.aplicacion.getComponenteActual();

        // Clicks do nothing while a circuit or macro is loading.
        if (componenteActual.equals("CargandoCircuito") || componenteActual.equals("CargandoMacro")) {
            return;
        }

        if (componenteActual.equals("Seleccionar")) {

            AbstractAction accion = new AccionSeleccionarComponente(circuito, point);
            accion.actionPerformed(new ActionEvent(this, 1, ""));
            return;
        }

        // Only insertion uses the rounded point. Selection and the cable hit test below use the
        // unrounded point as clicked.
        Point puntoRejilla = circuito.redondearPunto(point);
        //no se permite insertar circuito dentro de si mismo (generaría recursividad infinita)
        if (!circuito.esPrincipal() && (componenteActual.equals("ComponenteDefinido"))
                && (this.aplicacion.getNombreComponenteDefinido().equals(circuito.getNombre()))) {
            Dialogo.mostrarMensajeAviso(
                    this.aplicacion,
                    Idioma.getString("InserccionRecursiva"),
                    Idioma.getString("ErrorInserccionRecusiva"));
            return;
        }

        // A null c means the current tool name creates no component.
        Componente c = circuito.crearNuevoComponente(componenteActual, puntoRejilla);

        //no se permite insertar componente si se está simulando
        if (c == null || aplicacion.isSimulando()) {
            return;
        }

        //se comprueba si se pretende insertar un punto sobre un cable
        Componente componenteEnPunto = circuito.getComponenteEn(point);

        // A connection point dropped onto a cable goes through the split action instead of a plain
        // insertion.
        if (c instanceof PuntoInterconexion && componenteEnPunto != null
                && componenteEnPunto instanceof Cable) {

            AbstractAction accion = new AccionInsertarPuntoSobreCable(
                    circuito, (PuntoInterconexion) c, (Cable) componenteEnPunto);

            accion.actionPerformed(new ActionEvent(this, 1, ""));
        } else {
            AbstractAction accion = new AccionInsertarComponente(circuito, c);
            accion.actionPerformed(new ActionEvent(this, 1, ""));
        }

        // se comprueba si el punto insertado ha de ser etiquetado
        if (aplicacion.isPuntoConEtiqueta() && c instanceof PuntoInterconexion
                && !aplicacion.hayErrorAlColocarPunto()) {
            circuito.dobleClicSobrePunto(puntoRejilla, c);
        }

        // Both flags are cleared after every insertion that reaches this point, so they apply to a
        // single click only.
        aplicacion.setEsPuntoConEtiqueta(false);
        aplicacion.setErrorAlColocarPunto(false);

        circuito.repaint();
    }

    /**
     *
     * @param e Evento de ratón sobre el canvas
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        canvasMouseClicked(e);
        // Menu options are refreshed after every click, including clicks that were ignored.
        this.aplicacion.getGestorInterfaz().activarOpcionesMenu();
    }

    /**
     *
     * @param e Evento de scroll sobre el canvas
     */
    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Without Ctrl the wheel scrolls vertically by ten times the units, so 3 units move 30.
        // With Ctrl, only a rotation of exactly -1 or 1 zooms, and larger rotations in one event
        // are ignored.
        if (!e.isControlDown()) {
            this.aplicacion.getVerticalScrollBar().setValue(
                    this.aplicacion.getVerticalScrollBar().getValue() + e.getUnitsToScroll() * AplicacionMouseListener.INDICE_AUMENTO_SCROLL);
        } else if (e.getWheelRotation() == -1
                && this.aplicacion.getGestorInterfaz().isPermitidoZoomIn()) {
            this.aplicacion.accionZoomIn();
        } else if (e.getWheelRotation() == 1
                && this.aplicacion.getGestorInterfaz().isPermitidoZoomOut()) {
            this.aplicacion.accionZoomOut();
        }
    }
}
