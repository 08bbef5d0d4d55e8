/*
 * Provides a constant logic zero source with a single output pin above its centre, drawn as a
 * ground symbol. It cannot rotate, and each evaluation writes CERO onto the output cable without
 * reading any inputs.
 */
package secd.componentes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

public class Cero extends Componente {

    public Cero(Point centro, int lado) {
        // Angle is fixed at 0 because the pin position and drawing do not depend on it.
        grados = 0;
        this.setCentro(centro);
        this.setLado(lado);
        posicionarPatillas(centro);
    }

    public boolean puedeGirar() {
        return false;
    }

    public void ejecutarLogicaInterna() {
        Cable c = conexionesSalientes.get(0);
        c.setValor(ValorLogico.CERO);
    }

    public Componente getCopiaComponente() {
        // Copies the orientation and size, repositions the pin from the copied centre, then sets
        // the angle.
        Cero cero = new Cero(centro, grados);
        cero.orientacionEntrada = this.orientacionEntrada;
        cero.lado = lado;
        cero.posicionarPatillas(cero.centro);
        cero.grados = grados;
        return cero;
    }

    public String getName() {
        return "Cero";
    }

    public void paint(Graphics g) {
        this.escribirInfoDepuracion(g);
        // unidad is lado/8, truncated. For example, lado 40 gives unidad 5, so the stem runs from
        // y-20 to y-10 and the three bars are 30, 20 and 10 wide.
        int unidad = (int) (lado / 8.0);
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
            int diametro = 2*unidad;
            g.fillOval((int) patillaActiva.getX() - diametro / 2,
                    (int) patillaActiva.getY() - diametro / 2,
                    diametro, diametro);
        }

        g.drawLine(x, y - 4 * unidad, x, y - 2 * unidad);

        g.drawLine(x - 3 * unidad, y - 2 * unidad,
                x + 3 * unidad, y - 2 * unidad);

        g.drawLine(x - 2 * unidad, y - 1 * unidad,
                x + 2 * unidad, y - 1 * unidad);

        g.drawLine(x - 1 * unidad, y,
                x + 1 * unidad, y);
    }

    /**
     * The parameter is not used; the pin is placed from this.centro, four units above it, matching
     * the top of the drawn stem.
     */
    public void posicionarPatillas(Point centro) {
        int unidad = (int) (lado / 8.0);
        int x = (int) this.centro.getX();
        int y = (int) this.centro.getY();
        this.entradas.clear();
        this.salidas.clear();

        this.salidas.add(new Point(x, y - 4 * unidad));
    }
}
