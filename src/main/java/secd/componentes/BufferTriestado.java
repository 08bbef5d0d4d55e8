/*
 * Models a tri-state buffer with a data input, an enable input and one output. Values are pulled
 * through ejecutarLogicaInterna, which first evaluates the upstream components and then applies
 * the truth table. Changes are pushed through valorEntradasCambiado, which forwards them only when
 * the output actually changes. A shared ejecutandose flag keeps feedback loops from recursing
 * endlessly. Pin positions and the drawing both follow grados (0, 90, 180 or 270), so
 * posicionarPatillas must run after centro, lado and grados change.
 */
package secd.componentes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

public class BufferTriestado extends Componente {

    public BufferTriestado(Point centro, int lado) {
        this.setCentro(centro);
        this.setLado(lado);
        posicionarPatillas(centro);
    }

    /**
     * With enable CERO the output is Z, with enable UNO it copies the data value, and with
     * anything else it is U. A missing input cable counts as U, so enable UNO with no data cable
     * gives U. Nothing happens if there is no output cable.
     */
    private void aplicarTablaVerdad() {

        Cable e0 = conexionesEntrantes.get(0);
        Cable entradaHabilitacion = conexionesEntrantes.get(1);

        Cable s0 = conexionesSalientes.get(0);
        if (s0 == null) {
            return;
        }

        ValorLogico valorE0, valorEntradaHabilitacion;

        if (e0 != null) {
            valorE0 = e0.getValor();
        } else {
            valorE0 = ValorLogico.U;
        }
        if (entradaHabilitacion != null) {
            valorEntradaHabilitacion = entradaHabilitacion.getValor();
        } else {
            valorEntradaHabilitacion = ValorLogico.U;
        }

        if (valorEntradaHabilitacion == ValorLogico.CERO) {
            s0.setValor(ValorLogico.Z);

        } else if (valorEntradaHabilitacion == ValorLogico.UNO) {
            s0.setValor(valorE0);

        } else {
            s0.setValor(ValorLogico.U);
        }

    }

    @Override
    public TipoConexion conectarExtremoCable(Cable cable, Point punto, TipoConexion tipoOtroExtremo) throws Exception {
        // The superclass classifies the pin, and a two-state output is reported as tri-state so
        // that connecting code treats this output as able to float.
        TipoConexion tc = super.conectarExtremoCable(cable, punto, tipoOtroExtremo);
        if (tc == TipoConexion.SALIDA_BIESTADO) {
            tc = TipoConexion.SALIDA_TRIESTADO;
        }

        return tc;
    }

    /**
     * Pull-based evaluation: upstream sources are computed recursively before this component's own
     * output is written.
     */
    public void ejecutarLogicaInterna() throws Exception {
        // Si ya se esta ejecutando (lazo de realimentacion), no se vuelve a entrar
        if (this.isEjecutandose())
            return;
        setEjecutandose(true);

        Cable e0 = conexionesEntrantes.get(0);
        Cable entradaHabilitacion = conexionesEntrantes.get(1);

        if (entradaHabilitacion != null) {
            entradaHabilitacion.getComponenteOrigen().ejecutarLogicaInterna();
            // The data source is evaluated only when the enable is not CERO, because with enable
            // CERO the output is Z whatever the data is.
            if (entradaHabilitacion.getValor() != ValorLogico.CERO) {
                if (e0 != null) {
                    e0.getComponenteOrigen().ejecutarLogicaInterna();
                }
            }
        }

        // The flag is cleared before the truth table is applied, so a later push through
        // valorEntradasCambiado is no longer blocked.
        setEjecutandose(false);

        aplicarTablaVerdad();
    }

    @Override
    public Componente getCopiaComponente() {
        // Builds a fresh buffer, copies the geometry and orientation fields, then recomputes the
        // pins from the copied values.
        BufferTriestado b = new BufferTriestado(centro, grados);
        b.orientacionEntrada = this.orientacionEntrada;
        b.lado = lado;
        b.grados = grados;
        b.posicionarPatillas(b.centro);
        return b;
    }

    @Override
    public String getName() {
        return "BufferTriestado";
    }

    @Override
    public TipoConexion getTipoConexion(Point punto) throws Exception {
        TipoConexion tc = super.getTipoConexion(punto);
        if (tc == TipoConexion.SALIDA_BIESTADO) {
            tc = TipoConexion.SALIDA_TRIESTADO;
        }
        return tc;
    }

    @Override
    public void paint(Graphics g) {
        // unidad is a quarter of lado, truncated. For example, lado 40 gives unidad 10: the pins
        // sit 20 from the centre and the triangle spans 10 either side.
        int unidad = (int) (lado / 4.0);
        int x = (int) centro.getX();
        int y = (int) centro.getY();

        ((Graphics2D)g).setStroke(slimStroke);

        if (seleccionado) {
            g.setColor(Color.red);
        } else {
            g.setColor(Color.black);
        }

        if (tieneRatonEncima) {
            ((Graphics2D)g).setStroke(wideStroke);
            dibujarSeleccionable(g);
        }

        if (patillaActiva != null) {
            g.fillRect((int) patillaActiva.getX() - unidad / 2,
                    (int) patillaActiva.getY() - unidad / 2,
                    unidad, unidad);
        }

        if (grados == 0) {
            g.drawLine(x - 2*unidad, y, x - unidad, y);
            // The enable line stops half a unit off centre, where it meets the triangle's slanted
            // edge.
            g.drawLine(x, y + 2*unidad, x, (int) (y + unidad / 2.0));
            g.drawLine(x + unidad, y, x + 2*unidad, y);
            g.drawLine(x - unidad, y - unidad, x - unidad, y + unidad);
            g.drawLine(x - unidad, y - unidad, x + unidad, y);
            g.drawLine(x - unidad, y + unidad, x + unidad, y);
        } else if (grados == 90) {
            g.drawLine(x, y - 2*unidad, x, y - unidad);
            g.drawLine(x - 2*unidad, y, (int) (x - unidad / 2.0), y);
            g.drawLine(x, y + unidad, x, y + 2*unidad);
            g.drawLine(x - unidad, y - unidad, x + unidad, y - unidad);
            g.drawLine(x - unidad, y - unidad, x, y + unidad);
            g.drawLine(x + unidad, y - unidad, x, y + unidad);
        } else if (grados == 180) {
            g.drawLine(x + 2*unidad, y, x + unidad, y);
            g.drawLine(x, y - 2*unidad, x, (int) (y - unidad / 2.0));
            g.drawLine(x - unidad, y, x - 2*unidad, y);
            g.drawLine(x + unidad, y - unidad, x + unidad, y + unidad);
            g.drawLine(x + unidad, y - unidad, x - unidad, y);
            g.drawLine(x + unidad, y + unidad, x - unidad, y);
        } else if (grados == 270) {
            g.drawLine(x, y + 2*unidad, x, y + unidad);
            g.drawLine(x + 2*unidad, y, (int) (x + unidad / 2.0), y);
            g.drawLine(x, y - unidad, x, y - 2*unidad);
            g.drawLine(x - unidad, y + unidad, x + unidad, y + unidad);
            g.drawLine(x - unidad, y + unidad, x, y - unidad);
            g.drawLine(x + unidad, y + unidad, x, y - unidad);
        }
    }

    @Override
    public void posicionarPatillas(Point centroComponente) {
        int unidad = (int) (lado / 4.0);
        int x = (int) centro.getX();
        int y = (int) centro.getY();
        entradas.clear();
        salidas.clear();

        // The data pin is added first and the enable pin second; setOrientacionEntrada relies on
        // index 0 being the data pin.
        if (grados == 0) {
            entradas.add(new Point(x - 2 * unidad, y));
            entradas.add(new Point(x, y + 2 * unidad));
            salidas.add(new Point(x + 2 * unidad, y));
        } else if (grados == 90) {
            entradas.add(new Point(x, y - 2 * unidad));
            entradas.add(new Point(x - 2 * unidad, y));
            salidas.add(new Point(x, y + 2 * unidad));
        } else if (grados == 180) {
            entradas.add(new Point(x + 2 * unidad, y));
            entradas.add(new Point(x, y - 2 * unidad));
            salidas.add(new Point(x - 2 * unidad, y));
        } else {
            entradas.add(new Point(x, y + 2 * unidad));
            entradas.add(new Point(x + 2 * unidad, y));
            salidas.add(new Point(x, y - 2 * unidad));
        }
    }

    @Override
    public void setOrientacionEntrada(Point puntoEntrada) {
        // Any point that does not equal pin 0 is treated as the enable pin.
        int nPatilla = 0;
        if (entradas.get(0).equals(puntoEntrada)) {
            nPatilla = 0;
        } else {
            nPatilla = 1;
        }

        if (nPatilla == 0) {
            orientacionEntrada = this.getGrados();
        } else {
            // The enable pin faces 90 degrees before the body, so grados 0 gives 270 and grados 90
            // gives 0. An angle outside the four cases leaves orientacionEntrada unchanged.
            switch (this.getGrados()) {
                case 0:
                    orientacionEntrada = 270;
                    break;
                case 90:
                    orientacionEntrada = 0;
                    break;
                case 180:
                    orientacionEntrada = 90;
                    break;
                case 270:
                    orientacionEntrada = 180;
                    break;
            }
        }

    }

    /**
     * Push propagation is skipped while a pull evaluation is running. It forwards to the
     * destination only when the output value differs, so once values settle the recursion stops.
     */
    public void valorEntradasCambiado() throws Exception {
        if (!this.isEjecutandose()) {
            Cable s0 = conexionesSalientes.get(0);
            if (s0 != null) {
                ValorLogico valorAnterior = s0.getValor();
                aplicarTablaVerdad();
                if (valorAnterior != s0.getValor()) {
                    s0.getComponenteDestino().valorEntradasCambiado();
                }
            }
        }
    }
}
