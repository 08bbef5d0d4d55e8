package secd.componentes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import secd.Aplicacion;
import secd.Circuito;
import secd.utilidades.Idioma;

/**
 * En esta clase se representan los cables.
 */
public class Cable extends Componente {
    private Point origen;
    private Point destino;
    private Componente componenteOrigen;
    private Componente componenteDestino;
    /**
     * Holds the points after origen, ending with destino. It is null until a path is computed or
     * set.
     */
    private List<Point> camino;
    /**
     * Rebuilt from camino by calcularCaminoParaDibujar. It holds the first point, the corners and
     * the last point.
     */
    private final List<Point> caminoSoloEsquinas = new ArrayList<Point>();
    /**
     * Starts as U, and paint resets it to U while inputs are generated without simulating.
     */
    private ValorLogico valor = ValorLogico.U; // Valor del cable en la
                                               // simulación
    private double offset = 5;
    private boolean borrado = false;
    public Circuito circuito;

    /**
     * Crea un nuevo cable que pertenece al circuito c
     * 
     * @param c
     */
    public Cable(Circuito c) {
        circuito = c;
    }

    /**
     * Ajusta el offset del cable en función de la escala
     */
    private void ajustarOffset() {
        int escala = circuito.getEscala();
        double factor = 1;
        // offset is reset to 5 on every call before scaling, so repeated calls do not compound.
        offset = 5;
        if (escala < 1) {
            for (int i = 1; i > escala; i--) {
                offset /= factor;

            }
        } else if (escala > 1) {
            for (int i = 1; i < escala; i++) {
                offset *= factor;
            }
        }

    }

    /**
     * Si puntoMedio es una esquina, añade puntoMedio al {@link #caminoSoloEsquinas}
     * 
     * @param puntoAnterior
     *            El punto anterior a puntoMedio
     * @param puntoMedio
     * @param puntoPosterior
     *            El punto posterior a puntoMedio
     */
    private void añadirPuntosEnEsquinas(Point puntoAnterior, Point puntoMedio, Point puntoPosterior) {
        // Matches four turn shapes with strict orthogonal steps. Collinear points and diagonal
        // steps never match.
        if ((puntoAnterior.x < puntoMedio.x && puntoAnterior.y == puntoMedio.y && puntoMedio.x == puntoPosterior.x && puntoMedio.y < puntoPosterior.y)
                || (puntoAnterior.x == puntoMedio.x && puntoAnterior.y < puntoMedio.y && puntoMedio.x < puntoPosterior.x && puntoMedio.y == puntoPosterior.y)
                || (puntoAnterior.x == puntoMedio.x && puntoAnterior.y > puntoMedio.y && puntoMedio.x < puntoPosterior.x && puntoMedio.y == puntoPosterior.y)
                || (puntoAnterior.x < puntoMedio.x && puntoAnterior.y == puntoMedio.y && puntoMedio.x == puntoPosterior.x && puntoMedio.y > puntoPosterior.y)) {
            caminoSoloEsquinas.add(puntoMedio);
        }
    }

    /**
     * Calcula el camino que seguirá el cable desde el origen hasta el destino, usando un backtracking iterativo
     * 
     * @param origen
     *            El origen del camino
     * @param destino
     *            El destino del camino
     * 
     * @param visitados
     *            Lista de puntos que ya se han visitado, usado por el backtracking. Debe inicializarse antes de llamar
     *            a la función
     * 
     * @param primeroEjeX
     *            Si es true, se intentará desplazar primero en el eje X, y si es false primero en el eje Y
     * 
     * @return null en caso de que no exista un camino válido, un
     *         List<Point> con el camino en caso de que existe
     */
    private List<Point> calcularCamino(Point origen, Point destino, List<Point> visitados, boolean primeroEjeX) {
        // Counts loop iterations, not path length. Backtracking still increments it.
        int longitudActual = 0;
        ajustarOffset();
        Point puntoActual = new Point(origen);
        List<Point> caminoResultado = new ArrayList<Point>(); // Guarda la lista
                                                              // de puntos que
                                                              // se devolverá al
                                                              // final

        if (seAlcanzoDestino(puntoActual, destino)) { // Probablemente la
                                                      // longitud inicial es muy
                                                      // corta
            caminoResultado.add(destino);
            return caminoResultado;
        }
        boolean xFirst = primeroEjeX;

        // This changes the rotation of the interconnection point itself, not just a local copy.
        // That side effect persists after the search.
        if (componenteDestino instanceof PuntoInterconexion) {
            componenteDestino.setGrados(0); // El punto de interconexión se
                                            // comporta como si mirara a la
                                            // derecha
        }

        // A destination rotated to 90 or 270 is entered vertically, so the starting axis
        // preference is inverted.
        if (componenteDestino.getGrados() == 90 || componenteDestino.getGrados() == 270) {
            // Si el destino está girado en vertical, se invierte el eje que se
            // prueba primero
            if (xFirst) {
                xFirst = false;
            } else {
                xFirst = true;
            }
        }
        // This sets the entry orientation from the cable's destino field, not from the parameter.
        // obtenerCandidatos reads that orientation to order its moves.
        componenteDestino.setOrientacionEntrada(this.destino);
        // The loop is capped at 1000 steps, so a search that never gets next to the destination
        // gives up and returns null rather than running on. Each step moves one offset.
        while (longitudActual < 1000) {

            // The distance is truncated to an int and must equal 10 * offset exactly. With offset
            // 5 this fires only at exactly 50 px, and then the preferred axis is flipped for this
            // step.
            if (getDistanciaEntrePuntos(puntoActual, destino) == 10 * offset) { // Estamos
                                                                                // muy
                                                                                // cerca,
                                                                                // intentemos
                                                                                // el
                                                                                // otro
                                                                                // eje

                if (xFirst) {
                    xFirst = false;
                } else {
                    xFirst = true;
                }
            }
            // Kept so the two-candidate case below can undo the axis flips made while trying
            // alternatives.
            boolean xFirstAnterior = xFirst; // Guarda el estado de xFirst por
                                             // si más adelante se hace
                                             // backtracking
            List<Point> candidatos = obtenerCandidatos(puntoActual, visitados, xFirst); // Recoge
                                                                                        // todos
                                                                                        // los
                                                                                        // puntos
                                                                                        // adyacentes
                                                                                        // a
                                                                                        // puntoActual
            boolean volverAtras = false; // Indica si ha sido necesario el
                                         // backtracking en medio del bucle

            if (candidatos == null) { // No queda ningún punto adyacente
                                      // factible

                return null;
            }

            // Elegimos un candidato no ocupado, cogiendo por defecto el primero
            puntoActual = candidatos.get(0);

            // If the candidate has no onward move, the fallback is (0,0). The overlap check then
            // tests that pair like any other segment.
            Point sucesorActual = obtenerSucesorCandidato(puntoActual, visitados, xFirst); // Extraemos
                                                                                           // el
                                                                                           // sucesor
                                                                                           // inicial
                                                                                           // del
                                                                                           // candidato
                                                                                           // inicial
            List<Point> temporal = new ArrayList<Point>(); // Esta lista se utiliza para hacer pruebas sin cambiar el
                                                           // estado actual
            temporal.add(puntoActual);
            temporal.add(sucesorActual); // Ahora mismo esta lista contiene dos
                                         // puntos, el candidato y su sucesor
            int i = 1;
            // Con estos bucles intentamos encontrar un camino que no pase por
            // encima de un cable ya existente
            while ((estaSuperpuestoCableExistente(temporal, circuito.getConexiones()) && !seAlcanzoDestino(puntoActual, destino))) {
                // With exactly two candidates, no alternatives are tried. The axis saved before
                // the retries is restored and backtracking is requested.
                if (candidatos.size() == 2) {
                    // Si solo hay dos candidatos, se restaura xFirst y se
                    // vuelve atrás

                    xFirst = xFirstAnterior;
                    volverAtras = true;
                    break;
                }
                // All candidates have been tried and each overlapped, so backtracking is
                // requested.
                if (candidatos.size() <= i) {
                    // Hemos terminado sin encontrar solución

                    volverAtras = true;
                    break;
                }
                if (xFirst) {
                    xFirst = false;
                } else {
                    xFirst = true;
                }
                puntoActual = candidatos.get(i);
                temporal.clear();
                sucesorActual = obtenerSucesorCandidato(puntoActual, visitados, xFirst);
                temporal.add(puntoActual);
                temporal.add(sucesorActual);
                i++;
            }

            // Backtracking happens only when the path has at least 3 points. Otherwise, or when no
            // alternative is found, the overlapping candidate chosen above is kept as it is.
            if (volverAtras) {
                if (caminoResultado.size() >= 3) {

                    // El camino tiene al menos 3 puntos, borrar el último y
                    // volver a buscar

                    candidatos = obtenerCandidatos(caminoResultado.get(caminoResultado.size() - 2), visitados, !xFirst);
                    if (candidatos != null) {
                        if (candidatos.size() >= 1) {
                            // The last point is removed from both lists together, because every
                            // step appends the same point to each of them.
                            caminoResultado.remove(caminoResultado.size() - 1);
                            visitados.remove(visitados.size() - 1);

                            puntoActual = candidatos.get(0);
                        }
                    }
                }
            }

            // Both lists grow together. visitados stops the search from stepping on its own path.
            caminoResultado.add(puntoActual);
            visitados.add(puntoActual);

            if (seAlcanzoDestino(puntoActual, destino)) {
                // The destination itself is appended after the adjacent point, so the path always
                // ends at destino. The path never starts with origen; paint draws from origen to
                // the first point.
                caminoResultado.add(destino);
                return caminoResultado;
            }
            longitudActual++;
        }

        return null;

    }

    /**
     * Crea un camino en caso de que el cálculo del camino falle completamente.
     * 
     * @return Un cable que conecta directamente el origen con el destino
     */
    private List<Point> calcularCaminoDirecto() {
        List<Point> caminoDirecto = new ArrayList<Point>();
        caminoDirecto.add(destino);
        return caminoDirecto;
    }

    /**
     * Calcula el camino del cable que se dibuja en la pantalla. TODO: Revisar si se puede fusionar con
     * {@link #recalcularCamino()}.
     */
    public void calcularCaminoParaDibujar() {
        // Cleared first, so a null path or a path shorter than 3 points leaves it empty. paint
        // then falls back to the full path.
        caminoSoloEsquinas.clear();

        if (camino == null) {
            return;
        }

        if (camino.size() >= 3) {
            caminoSoloEsquinas.add(camino.get(0));
            for (int i = 1; i < camino.size() - 1; i++) {
                Point puntoAnterior = camino.get(i - 1);
                Point puntoMedio = camino.get(i);
                Point puntoPosterior = camino.get(i + 1);
                // Called in both directions so a turn is recognised whether the path runs forward
                // or backward through it. Straight interior points are dropped; the first point,
                // the corners and the last point are kept.
                añadirPuntosEnEsquinas(puntoAnterior, puntoMedio, puntoPosterior);
                añadirPuntosEnEsquinas(puntoPosterior, puntoMedio, puntoAnterior);
            }

            caminoSoloEsquinas.add(camino.get(camino.size() - 1));
        }

    }

    /**
     * En este método se conecta componenteOrigen con componenteDestino usando este cable.
     * 
     * @param componenteOrigen
     * @param origen
     * @param componenteDestino
     * @param destino
     * @throws Exception
     */
    public void conectarComponentes(Componente componenteOrigen, Point origen, Componente componenteDestino, Point destino) throws Exception {
        TipoConexion tipoDestino = componenteDestino.getTipoConexion(destino);
        TipoConexion tipoOrigen = componenteOrigen.getTipoConexion(origen);

        // Each end is told the connection type of the opposite end. Both types are read before
        // either side is connected.
        componenteOrigen.conectarExtremoCable(this, origen, tipoDestino);
        try {
            // If the second end fails, the first end is disconnected again and the cable is
            // removed from the circuit before the exception is rethrown. That way a half-connected
            // cable is not left behind.
            componenteDestino.conectarExtremoCable(this, destino, tipoOrigen);
        } catch (Exception e) {
            componenteOrigen.desconectarExtremoCable(origen);
            quitarCableDelCircuito();
            throw e;
        }
    }

    /**
     * Quita este cable del circuito
     */
    private void quitarCableDelCircuito() {
        // Matches by identity and removes only the last occurrence found, scanning from the end.
        for (int i = circuito.getConexiones().size() - 1; i >= 0; i--) {
            Cable c = circuito.getConexiones().get(i);
            if (c == this) {
                circuito.getConexiones().remove(i);
                return;
            }
        }
    }

    /**
     * En este método se conecta componenteOrigen con componenteDestino usando este cable, suponendo que las patillas de
     * los componentes están sobre el cable.
     * 
     * @param componenteOrigen
     * @param origen
     * @param componenteDestino
     * @param destino
     * @throws Exception
     */
    public void conectarComponentesTrasPonerPuntoSobreCable(Componente componenteOrigen, Point origen, Componente componenteDestino, Point destino) throws Exception {
        TipoConexion tipoOrigen = componenteOrigen.getTipoConexion(origen);
        TipoConexion tipoDestino = componenteDestino.getTipoConexion(destino);

        // Si ambos puntos están situados encima de un cable:
        if (tipoOrigen == TipoConexion.SALIDA_BIESTADO && tipoDestino == TipoConexion.SALIDA_BIESTADO) { // Estamos en
                                                                                                        // la segunda
                                                                                                        // llamada,
                                                                                                        // intercambiamos
                                                                                                        // ambos tipos
            componenteOrigen.conectarExtremoCable(this, origen, tipoDestino);
            componenteDestino.conectarExtremoCable(this, destino, tipoOrigen);
        } else { // Puede ser la primera llamada o que exista alguna otra
                 // salida
            componenteDestino.conectarExtremoCable(this, destino, tipoOrigen);
            componenteOrigen.conectarExtremoCable(this, origen, tipoDestino);
        }

    }

    /*
     * (non-Javadoc)
     * @see secd.componentes.Componente#contains(java.awt.Point)
     */
    @Override
    public boolean contains(Point p) {
        Point p1;
        ajustarOffset();
        if (camino != null) {
            // Only every second path point is sampled. With the default step of 5, a sample lies
            // every 10 px, and a point counts if it is under offset (5 px) from any sample.
            for (int i = 0; i < camino.size(); i = i + 2) {
                p1 = camino.get(i);
                if (getDistanciaEntrePuntos(p1, p) < offset)

                    return true;

            }
            return false;
        }
        return false;
    }

    /**
     * 
     * @param puntoA
     * @param puntoB
     * @return Si el camino contiene el segmento definido por los puntos puntoA y puntoB
     */
    private boolean contienePuntos(Point puntoA, Point puntoB) {
        if (camino == null) {
            return false;
        }
        if (camino.size() < 2) {
            return false;
        } else {
            for (int i = 0; i < camino.size() - 1; i++) {
                Point puntoCamino = camino.get(i);
                Point puntoSiguienteCamino = camino.get(i + 1);
                // The segment matches in either direction, but only between consecutive path
                // points.
                if ((puntoCamino.equals(puntoA) && puntoSiguienteCamino.equals(puntoB))
                        || (puntoCamino.equals(puntoB) && puntoSiguienteCamino.equals(puntoA))) {
                    // Es parte del componente
                    return true;

                }

            }
            return false;
        }
    }

    /**
     * En este método se desconectan el componente de origen y de destino del cable
     */
    public void desconectarComponentes() throws Exception {
        // Either end may be unset. The destination is disconnected before the origin.
        if (componenteDestino != null) {
            componenteDestino.desconectarExtremoCable(destino);
        }
        if (componenteOrigen != null) {
            componenteOrigen.desconectarExtremoCable(origen);
        }
    }

    /*
     * (non-Javadoc)
     * @see secd.componentes.Componente#dibujarSeleccionable(java.awt.Graphics)
     */
    @Override
    public void dibujarSeleccionable(Graphics g) {
    }

    /**
     * @param c
     * @return Si el componente que le pasamos está conectado a este cable
     */
    public boolean esConexionDe(Componente c) {
        // Identity comparison. A null argument matches if either end is unset.
        if ((c == componenteDestino) || (c == componenteOrigen)) {
            return true;
        }
        return false;
    }

    /**
     * Escribe la información de depuración de un segmento del camino
     */
    private void escribirInfoCamino(Graphics g, Point p1, Point p2, int i) {
        if (Componente.nivelDepuracion >= Componente.nivelDepuracionAvanzado && tieneRatonEncima) {

            Font tipoLetra;
            tipoLetra = new Font(g.getFont().getName(), Font.PLAIN, 10);
            g.setFont(tipoLetra);
            String infoCentro = "i: " + i + " (" + p1.x + ", " + p1.y + ") - (" + p2.x + ", " + p2.y + ")";
            // Rows are 15 px apart. Segment 0 is drawn at y = 235, just below the origin and
            // destination lines at 200 and 210.
            g.drawString(infoCentro, 360, 220 + ((i + 1) * 15));
        }
    }

    private void escribirInformacionDepuracion(Graphics g) {
        if (Componente.nivelDepuracion >= Componente.nivelDepuracionAvanzado && tieneRatonEncima) {

            Font tipoLetra;
            tipoLetra = new Font(g.getFont().getName(), Font.PLAIN, 10);
            g.setFont(tipoLetra);
            int centroX = (int) origen.getX();
            int centroY = (int) origen.getY();
            String infoCentro = "Origen (" + centroX + ", " + centroY + ")";
            g.drawString(infoCentro, 360, 200);

            centroX = (int) destino.getX();
            centroY = (int) destino.getY();
            infoCentro = "Destino (" + centroX + ", " + centroY + ")";
            g.drawString(infoCentro, 360, 210);

        }
    }

    /**
     * Escribe el valor del componente en pantalla
     * 
     * @param g
     */
    private void escribirValor(Graphics g) {
        String valor = this.valor.toString();
        g.drawString(valor, getCentro().x + 10, getCentro().y - 5);
    }

    /**
     * Comprueba si se puede añadir un punto al camino en base a los componentes ya existentes en el grid
     * 
     * @param punto
     *            El punto que se quiere comprobar
     * @param visitados
     *            Una lista con los puntos del camino que ya existen y no se pueden volver a visitar
     * @return Si es factible añadir el punto dado visitados
     */
    public boolean esFactible(Point punto, List<Point> visitados) {

        // Points on the border (x or y equal to 0, width or height) are rejected, as well as
        // points outside. Each call scans every visited point and every component, so the cost
        // grows with path length.
        if (punto.getX() <= 0) {
            return false;
        }
        if (punto.getY() <= 0) {
            return false;
        }
        if (punto.getX() >= circuito.getWidth()) {
            return false;
        }
        if (punto.getY() >= circuito.getHeight()) {
            return false;
        }
        for (int i = 0; i < visitados.size(); i++) {
            Point p = visitados.get(i);
            if (p.equals(punto)) {
                return false;
            }

        }

        for (int i = 0; i < circuito.getComponentes().size(); i++) {
            Componente c = circuito.getComponentes().get(i);
            if (c.impidePasoCable(punto)) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return El valor de {@link #borrado}
     */
    public boolean estaBorrado() {
        return borrado;
    }

    /**
     * @param c
     * @param conexiones
     * @return Si el camino c se superpone a algún cable existente
     */
    private boolean estaSuperpuestoCableExistente(List<Point> c, List<Cable> conexiones) {

        Cable cable;
        Point p1;
        Point p2;
        if (c == null) {
            return false;
        }
        if (c.size() <= 1) {
            return false;
        } else {
            p1 = c.get(c.size() - 1);
            p2 = c.get(c.size() - 2);

            for (int i = 0; i < conexiones.size(); i++) {
                cable = conexiones.get(i);
                if (cable.contienePuntos(p1, p2)) {
                    return true;
                }

            }
            return false;
        }
    }

    /**
     * @return Devuelve {@link #camino}
     */
    public List<Point> getCamino() {
        return camino;
    }

    /*
     * (non-Javadoc)
     * @see secd.componentes.Componente#getCentro()
     */
    @Override
    public Point getCentro() {
        // The cable's centre is its origin point. escribirValor places the value 10 px right of
        // and 5 px above it.
        return origen;
    }

    /**
     * @return Devuelve {@link #componenteDestino}
     */
    public Componente getComponenteDestino() {
        return componenteDestino;
    }

    /**
     * @return Devuelve {@link #componenteOrigen}
     */
    public Componente getComponenteOrigen() {
        return componenteOrigen;

    }

    /**
     * @return Devuelve {@link #destino}
     */
    public Point getCoordenadaDestino() {
        return destino;
    }

    /**
     * @return Devuelve {@link #origen}
     */
    public Point getCoordenadaOrigen() {
        return origen;
    }

    /*
     * (non-Javadoc)
     * @see secd.componentes.Componente#getCopiaComponente()
     */
    @Override
    public Componente getCopiaComponente() {
        // The copy shares only the circuit. Endpoints, path and value start unset.
        return new Cable(circuito);
    }

    /**
     * @param p1
     * @param p2
     * @return La distancia entre p1 y p2
     */
    private int getDistanciaEntrePuntos(Point p1, Point p2) {
        // Each squared term is truncated to an int, and so is the square root. For example, (0,0)
        // to (3,4) gives 5, while (0,0) to (1,1) gives 1.
        return (int) (Math.sqrt((int) Math.pow((p1.getX() - p2.getX()), 2) + (int) Math.pow((p1.getY() - p2.getY()), 2)));
    }

    /**
     * Devuelve el nombre del componente cable, "Cable"
     */
    @Override
    public String getName() {
        return "Cable";
    }

    /**
     * @param unExtremo
     * @return El otro extremo del cable (el que no es unExtremo), o null en caso de error
     */
    public Componente getOtroExtremo(Componente unExtremo) {
        // If both ends are the same component, componenteDestino is returned. A component that is
        // not an end gives null.
        if (componenteOrigen == unExtremo) {
            return componenteDestino;
        } else if (componenteDestino == unExtremo) {
            return componenteOrigen;
        } else {
            return null;
        }
    }

    /**
     * @return El valor de {@link #valor}
     */
    public ValorLogico getValor() {
        return valor;
    }

    /**
     * Obtiene la lista de candidatos que deben ser evaluados para continuar con el camino de este componente cable.
     * Realmente obtiene TODOS los candidatos que no se han evaluado todavía, pero es esencial tomar la lista tal y como
     * viene en el orden impuesto. Estos candidatos se ordenan en base a la posición del punto actual respecto al
     * destino.
     * 
     * @param origen
     * @param visitados
     *            Una lista con los puntos del camino que ya existen y no se pueden volver a visitar
     * @param primeroEjeX
     *            Si es true se prioriza el movimiento en el eje X, y si es false en el eje Y
     * 
     * @return Una lista de los puntos por los que puede pasar el cable, o null si no hay ninguno
     */
    private List<Point> obtenerCandidatos(Point origen, List<Point> visitados, boolean primeroEjeX) {
        // The order of the returned list matters: callers take element 0 as the preferred move and
        // fall back to later ones in order. s1..s4 are one offset step left, up, right and down.
        if (primeroEjeX) {
            return obtenerCandidatosXFirst(origen, visitados);
        }
        int origenX = (int) origen.getX();
        int origenY = (int) origen.getY();
        int destinoX = (int) destino.getX();
        int destinoY = (int) destino.getY();
        Point s1 = new Point((int) (origenX - offset), origenY); // Izquierda
        Point s2 = new Point(origenX, (int) (origenY - offset)); // Arriba
        Point s3 = new Point((int) (origenX + offset), origenY); // Derecha
        Point s4 = new Point(origenX, (int) (origenY + offset)); // Abajo

        List<Point> sucesores = new ArrayList<Point>();
        // With offset 5 and entry orientation 90, the destination must be more than 5 px below to
        // count as below. With 270 it needs only to be more than 5 px above the point one step
        // higher.
        double ajuste;

        // El ajuste desplaza la comparación vertical según la orientación de
        // entrada del destino
        if (componenteDestino.getOrientacionEntrada() == 90) {
            ajuste = offset;
        } else if (componenteDestino.getOrientacionEntrada() == 270) {
            ajuste = -offset;
        } else {
            ajuste = 0;
        }

        // TODO posible error aquí
        // El punto del final del cable destino está abajo
        if (destinoY > origenY + ajuste) {
            if (esFactible(s4, visitados)) {
                sucesores.add(s4);
            }
            if (destinoX > origenX) { // Prioridad a la derecha
                if (esFactible(s3, visitados)) {
                    sucesores.add(s3);

                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                } else if (vieneDeDerecha(visitados)) { // Se ha llegado a un
                                                        // punto sin salida
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1); // TODO arreglar efecto ¨c¨
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                } else {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }

                }
            }

            else if (destinoX < origenX) { // Prioridad a la izquierda
                if (esFactible(s1, visitados)) {
                    sucesores.add(s1);
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);

                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                } else if (vieneDeIzquierda(visitados)) { // Se ha llegado a un
                                                          // punto sin salida
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3); // TODO arreglar efecto ¨c¨
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }

                } else { // Ir por arriba
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);

                    }
                }
            } else { // En la misma vertical
                // The destination lies straight below. The side tried first depends on whether the
                // destination is entered at 0 degrees.
                if (componenteDestino.getOrientacionEntrada() == 0) {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }

                } else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }

                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }

            }

            // An empty result is returned as null, never as an empty list. calcularCamino relies
            // on this when it calls candidates.get(0) after a null check.
            if (sucesores.size() == 0) {
                return null;
            }
            return sucesores;
        }
        // El punto del final del cable destino está arriba
        if (destinoY < origenY + ajuste) {
            if (esFactible(s2, visitados)) {
                sucesores.add(s2);
            }
            if (destinoX > origenX) { // Prioridad a la derecha
                if (esFactible(s3, visitados)) {
                    sucesores.add(s3);

                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                } else if (vieneDeDerecha(visitados)) { // Se ha llegado a un
                                                        // punto sin salida
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1); // TODO arreglar efecto ¨c¨
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                } else { // Ir por abajo
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }

                }
            }

            else if (destinoX < origenX) { // Prioridad a la izquierda
                if (esFactible(s1, visitados)) {
                    sucesores.add(s1);
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);

                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                } else if (vieneDeIzquierda(visitados)) { // Se ha llegado a un
                                                          // punto sin salida
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3); // TODO arreglar efecto ¨c¨
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }

                } else { // Ir por abajo
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);

                    }
                }
            } else { // En la misma vertical
                if (componenteDestino.getOrientacionEntrada() == 180) {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                } else {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                }

                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }

            }

            if (sucesores.size() == 0) {
                return null;
            }
            return sucesores;
        }
        // A la misma altura
        if (destinoX > origenX) { // Prioridad a la derecha
            if (esFactible(s3, visitados)) {
                sucesores.add(s3);

            }
            if (componenteDestino.getOrientacionEntrada() == 270) {
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }
            } else {
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }

                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
            }

            if (esFactible(s1, visitados)) {
                sucesores.add(s1);
            }
        } else { // Prioridad a la izquierda
            if (esFactible(s1, visitados)) {
                sucesores.add(s1);
            }
            if (componenteDestino.getOrientacionEntrada() == 270) {
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }
            } else if (componenteDestino.encimaCentro(origen)) { // El componente
                                                                 // origen está
                                                                 // arriba del
                                                                 // componente
                                                                 // destino
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }

                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
            } else { // El componente origen está abajo del componente destino
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }
            }

            if (esFactible(s3, visitados)) {
                sucesores.add(s3);
            }
        }

        if (sucesores.size() == 0) {
            return null;
        }
        return sucesores;
    }

    /**
     * Algoritmo usado cuando se busca un camino comprobando el eje X primero.
     * 
     * @param origen
     * @param visitados
     *            Una lista con los puntos del camino que ya existen y no se pueden volver a visitar
     * @return Una lista de los puntos por los que puede pasar el cable, o null si no hay ninguno
     * 
     * @see #obtenerCandidatos(Point, List, boolean)
     */
    private List<Point> obtenerCandidatosXFirst(Point origen, List<Point> visitados) {
        int origenX = (int) origen.getX();
        int origenY = (int) origen.getY();
        int destinoX = (int) destino.getX();
        int destinoY = (int) destino.getY();
        Point s1 = new Point((int) (origenX - offset), origenY); // Izquierda
        Point s2 = new Point(origenX, (int) (origenY - offset)); // Arriba
        Point s3 = new Point((int) (origenX + offset), origenY); // Derecha
        Point s4 = new Point(origenX, (int) (origenY + offset)); // Abajo

        // ajuste is always 0 here, so the comparisons below are plain X and Y comparisons.
        double ajuste = 0;
        // TODO revisar ajuste

        List<Point> sucesores = new ArrayList<Point>();

        // El punto del final del cable destino está hacia el lado derecho
        if (destinoX - ajuste > origenX) {
            if (esFactible(s3, visitados)) {
                sucesores.add(s3);
            }
            if (destinoY > origenY) { // Prioridad a abajo
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                } else if (vieneDeAbajo(visitados)) { // Se ha llegado a un
                                                      // punto sin salida
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2); // TODO arreglar efecto ¨c¨ (cable
                                           // aleatorio)
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }

                } else {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
            } else if (destinoY < origenY) { // Prioridad a arriba
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }

                } else if (vieneDeArriba(visitados)) { // Se ha llegado a un
                                                       // punto sin salida
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4); // TODO arreglar efecto ¨c¨ (cable
                                           // aleatorio)
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }

                } else {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
            } else { // A la misma altura
                if (componenteDestino.encimaCentro(origen)) { // El componente
                                                              // origen está
                                                              // arriba del
                                                              // componente
                                                              // destino
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }

                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                } else { // El componente origen está abajo del componente
                         // destino
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                if (esFactible(s1, visitados)) {
                    sucesores.add(s1);
                }
            }

            if (sucesores.size() == 0) {
                return null;
            }
            return sucesores;
        }

        // El punto final del cable destino está a la izquierda
        else if (destinoX - ajuste < origenX) {
            if (esFactible(s1, visitados)) {
                sucesores.add(s1);
            }
            if (destinoY > origenY) { // Prioridad a abajo
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                } else if (vieneDeAbajo(visitados)) { // Se ha llegado a un
                                                      // punto sin salida
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2); // TODO arreglar efecto ¨c¨ (cable
                                           // aleatorio)
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }

                } else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
            } else if (destinoY < origenY) { // Prioridad a arriba
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }

                } else if (vieneDeArriba(visitados)) { // Se ha llegado a un
                                                       // punto sin salida
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4); // TODO arreglar efecto ¨c¨ (cable
                                           // aleatorio)
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }

                } else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                }
            } else { // A la misma altura
                if (componenteDestino.encimaCentro(origen)) { // El componente
                                                              // origen está
                                                              // arriba del
                                                              // componente
                                                              // destino
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                } else { // El componente origen está abajo del componente
                         // destino
                    if (esFactible(s4, visitados)) {
                        sucesores.add(s4);
                    }
                    if (esFactible(s2, visitados)) {
                        sucesores.add(s2);
                    }
                }
                if (esFactible(s3, visitados)) {
                    sucesores.add(s3);
                }
            }

            if (sucesores.size() == 0) {
                return null;
            }
            return sucesores;
        }

        else { // El punto final del cable destino está en la misma vertical
            if (destinoY > origenY) { // Abajo
                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);

                }
                if (componenteDestino.getOrientacionEntrada() == 0) {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                } else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }

                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);
                }

            } else { // Arriba
                if (esFactible(s2, visitados)) {
                    sucesores.add(s2);

                }
                if (componenteDestino.getOrientacionEntrada() == 0) {
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                } else {
                    if (esFactible(s3, visitados)) {
                        sucesores.add(s3);
                    }
                    if (esFactible(s1, visitados)) {
                        sucesores.add(s1);
                    }
                }

                if (esFactible(s4, visitados)) {
                    sucesores.add(s4);
                }
            }

            if (sucesores.size() == 0) {
                return null;
            }
            return sucesores;
        }
    }

    /**
     * Obtiene el primer candidato al que se podría avanzar desde el candidato dado
     * 
     * @param candidato
     * @param visitados
     * @param xFirst
     * @return Un Point que es el sucesor del candidato que se le da de parámetro. Si no existen candidatos, devolverá
     *         un punto (0,0) TODO: revisar esto
     */
    private Point obtenerSucesorCandidato(Point candidato, List<Point> visitados, boolean xFirst) {

        // Reuses the full candidate ordering and keeps only its first element.
        List<Point> sucesores = obtenerCandidatos(candidato, visitados, xFirst);

        if (sucesores != null) {
            return sucesores.get(0);
        }
        // No onward move gives (0,0). That point is rejected by esFactible (x <= 0), so it can
        // never be a real path point.
        return new Point(0, 0);
    }

    /*
     * (non-Javadoc)
     * @see secd.componentes.Componente#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        if (camino == null) {
            return;
        }
        super.paint(g);
        Point p1 = origen;
        Point p2;

        Aplicacion aplicacion = circuito.getAplicacion();

        if (aplicacion.isSimulando()) {
            ((Graphics2D) g).setStroke(wideStroke);
            g.setColor(circuito.obtenerColor(valor));
            // The color was already taken from the current value, so this frame still shows it.
            // The reset to U takes effect from the next paint.
            if (aplicacion.isGeneradorEntradasSinSimular()) {
                valor = ValorLogico.U;
            }
            if (tieneRatonEncima) {
                escribirValor(g);
            }

        } else if (!isSeleccionado()) {
            g.setColor(Color.BLACK);
        } else {
            g.setColor(Color.RED);
        }

        // Selection overrides the simulation color, so a selected cable is always drawn red.
        if (isSeleccionado()) {
            g.setColor(Color.RED);
        }

        if (aplicacion.isSimulando() && tieneRatonEncima) {
            ((Graphics2D) g).setStroke(Componente.ultraWideStroke);

        }

        // caminoSoloEsquinas is final and never null. In practice the path size alone picks the
        // branch.
        if (caminoSoloEsquinas == null || camino.size() < 3) {
            for (int i = 0; i < camino.size(); i++) {
                p2 = camino.get(i);
                g.drawLine(p1.x, p1.y, p2.x, p2.y);
                escribirInfoCamino(g, p1, p2, i);
                p1 = p2;
            }
        } else {
            for (int i = 0; i < caminoSoloEsquinas.size(); i++) {
                p2 = caminoSoloEsquinas.get(i);
                // Drawing starts at origen, which is not stored in the path, so the first segment
                // joins origen to the first point.
                g.drawLine(p1.x, p1.y, p2.x, p2.y);
                escribirInfoCamino(g, p1, p2, i);
                p1 = p2;
            }
        }

        ajustarOffset();

        escribirInformacionDepuracion(g);

    }

    /*
     * (non-Javadoc)
     * @see secd.componentes.Componente#posicionarPatillas(java.awt.Point)
     */
    @Override
    public void posicionarPatillas(Point centroComponente) {

    }

    /**
     * Los cables no pueden girar
     */
    @Override
    public boolean puedeGirar() {
        return false;
    }

    /**
     * Recalcula el camino del cable, eligiendo el más corto de los dos posibles, y actualiza el camino para dibujar
     * 
     * @return Siempre false
     */
    public boolean recalcularCamino() {
        // Nothing sets this to true, so the method always returns false.
        boolean error = false;

        List<Point> visitados = new ArrayList<Point>();
        // Las dos busquedas empiezan con origen marcado como visitado.
        visitados.add(origen);

        List<Point> camino1 = calcularCamino(origen, destino, visitados, true);
        visitados.clear();
        visitados.add(origen);
        List<Point> camino2 = calcularCamino(origen, destino, visitados, false);

        if ((camino1 == null) && (camino2 == null)) {
            // With both searches failing, the path is just destino, and paint draws a single
            // straight (possibly diagonal) line from origen.
            camino = calcularCaminoDirecto();
        } else if ((camino1 == null) && (camino2 != null)) {
            camino = camino2;
        } else if ((camino1 != null) && (camino2 == null)) {
            camino = camino1;
        } else if ((camino1 != null) && (camino2 != null)) {
            // The shorter path by point count wins. Ties go to the X-first path.
            if (camino1.size() <= camino2.size()) {
                camino = camino1;
            } else {
                camino = camino2;
            }
        }
        // The corner list must be rebuilt after every path change, because paint draws from it
        // whenever the path has at least 3 points.
        calcularCaminoParaDibujar();
        return error;
    }

    /**
     * Reconecta los componentes del cable
     */
    public void reconectarComponentes() {
        try {
            conectarComponentes(componenteOrigen, origen, componenteDestino, destino);
        } catch (Exception e) {
            // Connection errors are shown to the user as a warning dialog and are not propagated
            // to the caller.
            JOptionPane.showMessageDialog(null, e.getMessage(), Idioma.getString("ErrorConectarComponentes"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Reconecta los componentes del cable, asumiendo que las patillas están sobre el cable
     */
    public void reconectarComponentesTrasPonerPuntoSobreCable() {
        try {
            conectarComponentesTrasPonerPuntoSobreCable(componenteOrigen, origen, componenteDestino, destino);
        } catch (Exception e) {
            // Connection errors are shown as a warning dialog and are not propagated.
            JOptionPane.showMessageDialog(null, e.getMessage(), Idioma.getString("ErrorConectarComponentes"),
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Comprueba si estamos en una casilla adyacente al destino
     * 
     * @param puntoActual
     * @param puntoDestino
     * @return Un boolean indicando si se alcanzó el punto final
     */
    private boolean seAlcanzoDestino(Point puntoActual, Point puntoDestino) {
        int origenX = (int) puntoActual.getX();
        int origenY = (int) puntoActual.getY();
        int destinoX = (int) puntoDestino.getX();
        int destinoY = (int) puntoDestino.getY();
        // Adjacent means exactly one offset step away on one axis. Standing on the destination
        // itself does not count. With offset 5, (100,105) is adjacent to (100,100).
        if (((origenX == destinoX) && (origenY == destinoY + offset)) || ((origenX == destinoX) && (origenY == destinoY - offset))
                || ((origenX == destinoX + offset) && (origenY == destinoY)) || ((origenX == destinoX - offset) && (origenY == destinoY))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @param t
     *            el nuevo valor de {@link #borrado}
     */
    public void setBorrado(boolean t) {
        borrado = t;
    }

    /**
     * @param argumento
     *            el nuevo valor de {@link #camino}
     */
    public void setCamino(List<Point> argumento) {
        camino = argumento;
    }

    /**
     * @param destino
     *            el nuevo valor de {@link #componenteDestino}
     */
    public void setComponenteDestino(Componente destino) {
        this.componenteDestino = destino;
    }

    /**
     * @param origen
     *            el nuevo valor de {@link #componenteOrigen}
     */
    public void setComponenteOrigen(Componente origen) {
        this.componenteOrigen = origen;
    }

    /**
     * @param p
     *            el nuevo valor de {@link #destino}
     */
    public void setDestino(Point p) {
        this.destino = p;
    }

    /**
     * @param p
     *            el nuevo valor de {@link #origen}
     */
    public void setOrigen(Point p) {
        this.origen = p;
    }

    /**
     * @param v
     *            el nuevo valor de {@link #valor}
     */
    public void setValor(ValorLogico v) {
        this.valor = v;
    }

    /**
     * @param visitados
     * @return Si hemos llegado a la casilla actual desde abajo
     */
    private boolean vieneDeAbajo(List<Point> visitados) {
        if (visitados.size() < 2) {

            return false;
        } else {
            Point p1 = visitados.get(visitados.size() - 1);
            Point p2 = visitados.get(visitados.size() - 2);
            // Relies on visitados being in visit order. Here the previous point was one offset
            // below the current one.
            if ((p1.y + offset) == (p2.y)) { // Venir desde abajo
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * @param visitados
     * @return Si hemos llegado a la casilla actual por arriba
     */
    private boolean vieneDeArriba(List<Point> visitados) {
        if (visitados.size() < 2) {

            return false;
        } else {
            Point p1 = visitados.get(visitados.size() - 1);
            Point p2 = visitados.get(visitados.size() - 2);
            // The previous point was one offset above the current one.
            if ((p1.y - offset) == p2.y) { // Venir desde arriba
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * @param visitados
     * @return Si hemos llegado a la casilla actual desde la derecha
     */
    private boolean vieneDeDerecha(List<Point> visitados) {
        if (visitados.size() < 2) {

            return false;
        } else {
            Point p1 = visitados.get(visitados.size() - 1);
            Point p2 = visitados.get(visitados.size() - 2);
            // The previous point was one offset to the right of the current one.
            if ((p1.x + offset) == p2.x) { // Venir desde la derecha
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * @param visitados
     * @return Si hemos llegado a la casilla actual por la izquierda
     */
    private boolean vieneDeIzquierda(List<Point> visitados) {

        if (visitados.size() < 2) {

            return false;
        } else {
            Point p1 = visitados.get(visitados.size() - 1);
            Point p2 = visitados.get(visitados.size() - 2);
            // The previous point was one offset to the left of the current one.
            if ((p1.x - offset) == p2.x) { // Venir desde la izquierda
                return true;
            } else {
                return false;
            }
        }

    }

}
