/*
 * Models a lamp with a single input pin that shows the logic value arriving on its wire.
 * ejecutarLogicaInterna pulls the value by first evaluating the component feeding the input cable.
 * During simulation, paint also reads the cable directly and fills the lamp with the colour the
 * circuit assigns to that value. The pin's position depends on grados, and setOrientacionEntrada
 * maps a touched point to an orientation.
 */
package secd.componentes;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import secd.Aplicacion;
import secd.Circuito;

public class Bombilla extends Componente {

    Circuito circuito; //necesario para el simulador

    /**
     * Starts as U and stays U until a connected input cable is read.
     */
    ValorLogico valor = ValorLogico.U;

    public Bombilla(Point point, int lado, Circuito cir) {
        circuito = cir;
        setCentro(point);
        setLado(lado);
        posicionarPatillas(point);
    }

    @Override
    public void ejecutarLogicaInterna() throws Exception {
        // Slot 0 is the only input. With no cable attached, the lamp shows U instead of keeping a
        // stale value.
        Cable c = conexionesEntrantes.get(0);
        if (c == null) {
            valor = ValorLogico.U;
            return;
        }
        // The origin is evaluated first so the cable carries an up-to-date value before it is
        // copied.
        c.getComponenteOrigen().ejecutarLogicaInterna();
        valor = c.getValor();
    }

    @Override
    public Componente getCopiaComponente() {
        // The constructor receives grados in the size position, so lado and grados are copied
        // afterwards. Pins are then positioned again so they match both.
        Bombilla copia = new Bombilla(centro, grados, circuito);
        copia.orientacionEntrada = this.orientacionEntrada;
        copia.lado = this.lado;
        copia.grados = this.grados;
        copia.posicionarPatillas(copia.centro);
        return copia;
    }

    @Override
    public String getName() {
        return "Bombilla";
    }

    public ValorLogico getValor() {
        return valor;
    }

    /**
     * @info devuelve true si la aplicación está en modo simulación
     * @return boolean
     */
    private boolean isSimulando() {
        // With no circuit, paint takes the non-simulation branch and draws in black or red.
        if (circuito == null) {
            return false;
        }
        return circuito.getAplicacion().isSimulando();
    }

    @Override
    public void paint(Graphics g) {
        escribirInfoDepuracion(g);
        int unidad = (int) (lado / 4.0);

        int centroX = (int) centro.getX();
        int centroY = (int) centro.getY();

        ((Graphics2D) g).setStroke(slimStroke);

        if (tieneRatonEncima) {
            ((Graphics2D) g).setStroke(wideStroke);
            dibujarSeleccionable(g);
        }
        
        // The value is refreshed from the cable here, so the colour follows the wire even if
        // ejecutarLogicaInterna was not called. When inputs are generated without simulating, it
        // is forced to U.
        if(isSimulando()){
            Cable c = conexionesEntrantes.get(0);
            if (c != null) {
                this.valor = c.getValor();
            }
            //dibujar coloreado
            Aplicacion aplicacion = circuito.getAplicacion();
            if (aplicacion.isGeneradorEntradasSinSimular()) {
                this.valor = ValorLogico.U;
            }
            g.setColor( circuito.obtenerColor(valor));
        } else {
            if(seleccionado) g.setColor(Color.red);
            else g.setColor(Color.black);
        }

        // Selection red overrides the simulation colour set above.
        if (isSeleccionado()) {
            g.setColor(Color.RED);
        }
        
        //Aquí se pinta la bola de la patilla
        if (patillaActiva != null) {
            
            g.fillOval(
                    (int) patillaActiva.getX() - unidad / 2,
                    (int) patillaActiva.getY() - unidad / 2,
                    unidad, unidad);
        }
        if (isSimulando()) {
            g.fillOval(centroX - unidad, centroY - unidad, 2 * unidad, 2 * unidad);
        }
        
        // Draws the stub toward the input pin. Any grados other than these four draws no stub.
        if(grados == 0)   g.drawLine(centroX - 2*unidad, centroY, centroX - unidad, centroY);
        else if(grados == 90)   g.drawLine(centroX, centroY - 2*unidad, centroX, centroY - unidad);
        else if(grados == 180)  g.drawLine(centroX + 2*unidad, centroY, centroX + unidad, centroY);
        else if (grados == 270)  g.drawLine(centroX, centroY + 2*unidad, centroX, centroY + unidad);

        double relacion = 0.7;
        // The outline and cross are drawn in black during simulation so they stay visible over the
        // coloured fill.
        if(isSimulando()) g.setColor(Color.BLACK);
        g.drawOval(centroX - unidad, centroY - unidad, 2 * unidad, 2 * unidad);
        g.drawLine((int) (centroX - relacion*unidad),(int) (centroY - relacion*unidad),(int)  (centroX + relacion*unidad),(int) (centroY + relacion*unidad));
        g.drawLine((int) (centroX + relacion*unidad),(int) (centroY - relacion*unidad),(int) (centroX - relacion*unidad),(int) (centroY + relacion*unidad));
        
        
    }

    /**
     * @info determina la posicion de las patillas según el centro actual del componente y los grados (0, 90, 180, 270)
     * @param centroComponente no se usa; se toma el centro actual del componente
     */
    @Override
    public void posicionarPatillas(Point centroComponente) {
        // Uses the current centro field, not the argument. For example, lado 40 gives unidad 10,
        // so the pin sits 20 px from the centre, at the outer end of the stub paint draws.
        int unidad = (int) (lado / 4.0);
        int centroX = (int) centro.getX();
        int centroY = (int) centro.getY();

        entradas.clear();
        salidas.clear();
        
        if(grados == 0)   entradas.add(new Point(centroX - 2*unidad, centroY));
        else if(grados == 90)   entradas.add(new Point(centroX, centroY - 2*unidad));
        else if(grados == 180)  entradas.add(new Point(centroX + 2*unidad, centroY));
        else entradas.add(new Point(centroX, centroY + 2*unidad));
    }

    @Override
    public void setOrientacionEntrada(Point puntoEntrada) {
        // Any point other than the single input pin counts as entrada 1, which maps to the
        // orientation 90 degrees before grados (e.g. 90 gives 0). For any other grados,
        // orientacionEntrada is left unchanged.
        int entrada = 0;
        if(entradas.get(0).equals(puntoEntrada)){
            entrada = 0;
        }
        else{
            entrada = 1;
        }
        
        if(entrada == 0){
            orientacionEntrada = getGrados();
        }
        else{
            switch( getGrados() ){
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
     * The value is overwritten the next time ejecutarLogicaInterna runs, or by paint during
     * simulation if a cable is connected.
     */
    public void setValor(ValorLogico valor) {
        this.valor = valor;
    }

}
