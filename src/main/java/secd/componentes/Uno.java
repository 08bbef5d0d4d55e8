package secd.componentes;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;

import secd.Circuito;

/**
 * Constant-one source with no inputs and a single output.
 */
public class Uno extends Componente {
    Circuito circuito;
    // Constructor
    public Uno(Point centro, int lado, Circuito circuito) {
        this.setCentro(centro);
        this.setLado(lado);
        this.circuito = circuito;
        // Posicionar patillas
        this.posicionarPatillas(centro);
    }
    // Metodo que se encarga de poner a uno la salida
    @Override
    public void ejecutarLogicaInterna() {
        // Variables destacables
        Cable conexionS = conexionesSalientes.get(0);		// Salida 
        // Actualizar valor de la salida
        conexionS.setValor(ValorLogico.UNO);
    }
    //
    // **********************************************************************
    //
    /**
     * Devuelve una copia íntegra del componente.
     * Sin embargo las coneciones se quitan para que sea un componente nuevo.
     * @return una copia del componente
     */
    @Override
    public Componente getCopiaComponente() {
    	// The size argument receives grados and lado is replaced right after. The copy shares the
    	// same Circuito.
    	Uno nuevoUno = new Uno(this.centro, this.grados, this.circuito);
        nuevoUno.orientacionEntrada = this.orientacionEntrada;
        nuevoUno.lado = this.lado;
        nuevoUno.grados = this.grados;
        nuevoUno.posicionarPatillas(nuevoUno.centro);
		return nuevoUno;
	}
    //
    // **********************************************************************
    //
    /**
     * Devuelve el nombre del componente
     * @return el nombre
     */
    @Override
    public String getName() {
        return "Uno";
    }
    //
    // **********************************************************************
    //
    /**
     * Método que dibuja el componente
     * @param  g		Contexto del entorno grafico del componente
     */
    @Override
    public void paint(Graphics g) {
    	// Llamar al metodo de escribir informacion de depuracion
    	this.escribirInfoDepuracion(g);
    	// Variables destacables
    	int unidaddibujo = (int)((double)this.lado / 8);
        // lado 40 gives a unit of 5, a circle of diameter 20 on the centre, and an output pin 20
        // px out at the end of the stub.
        int xCentro = (int)this.centro.getX();
        // Only grados 0, 90, 180 and 270 draw an output stub. posicionarPatillas places the pin as
        // if 270 for any other value.
        int yCentro = (int)this.centro.getY();
        // Cambiar el grosor
        ((Graphics2D)g).setStroke(slimStroke);
        // Elegir color del nodo (seleccionado o normal)
        if (this.seleccionado)
        	g.setColor((Color.red));
        else 
        	g.setColor(Color.black);
        // Dibujar una caja depende del estado del raton y el componente
        if (this.tieneRatonEncima) {
        	((Graphics2D)g).setStroke(wideStroke);
            this.dibujarSeleccionable(g);
        }
        // The active pin is marked with a filled dot two units across, centred on it.
        if (patillaActiva != null) {
	        int unidaddibujoSeleccionado = 2 * unidaddibujo;
	        g.fillOval((int)patillaActiva.getX() - unidaddibujoSeleccionado / 2,
	        		(int)patillaActiva.getY() - unidaddibujoSeleccionado / 2,
	        		unidaddibujoSeleccionado,
	        		unidaddibujoSeleccionado);
        }
        // Dibujar el componente
        g.drawOval(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo);
        
        // Escribir la etiqueta "+V" junto al componente
    	Font tipoLetra = new Font(g.getFont().getName() , Font.PLAIN, 10);
    	// The 10-point font stays set on g after this call.
    	g.setFont(tipoLetra);
    	FontMetrics fm = g.getFontMetrics();
    	int sw = fm.stringWidth("+V");
    	int sh = fm.getAscent();
    	// "+V" is centred horizontally 3 units left of the centre, near the top of the circle.
    	g.drawString("+V", xCentro - 3*unidaddibujo - sw / 2, yCentro - 2*unidaddibujo + sh / 4);
    	// Dibujar la salida segun el grado
        if (this.grados == 0)
        	g.drawLine(xCentro + 2 * unidaddibujo, yCentro, xCentro + 4 * unidaddibujo, yCentro);			// Salida
        else if (this.grados == 90)
        	g.drawLine(xCentro, yCentro + 2 * unidaddibujo, xCentro, yCentro + 4 * unidaddibujo);			// Salida
        else if (this.grados == 180)
        	g.drawLine(xCentro - 2 * unidaddibujo, yCentro, xCentro - 4 * unidaddibujo, yCentro);			// Salida
        else if (this.grados == 270)
        	g.drawLine(xCentro, yCentro - 2 * unidaddibujo, xCentro, yCentro - 4 * unidaddibujo);			// Salida
    }
    //
    // **********************************************************************
    //
    /**
     * Posiciona las patillas alrededor del centro del componente
     * @param  centroComponente	el centro
     */
    @Override
    public void posicionarPatillas(Point centroComponente) {
        // Must use the same unit as paint, lado/8, so that the pin lands on the drawn stub end 4
        // units out.
        int unidaddibujo = (int)((double)this.lado / 8);
        int xCentro = (int)this.centro.getX();
        int yCentro = (int)this.centro.getY();
        // Limpio los posibles puntos anteriores
        this.entradas.clear();
        // entradas is cleared and left empty, since this component has no inputs.
        this.salidas.clear();
        // Rellenar los puntos de las patillas (sin orientacion)
        if (this.grados == 0)
	        this.salidas.add(new Point(xCentro + 4 * unidaddibujo, yCentro)); 				// unica salida
        else if (this.grados == 90)
	        this.salidas.add(new Point(xCentro, yCentro + 4 * unidaddibujo)); 				// unica salida
        else if (this.grados == 180)
	        this.salidas.add(new Point(xCentro - 4 * unidaddibujo, yCentro)); 				// unica salida
        else
	        this.salidas.add(new Point(xCentro, yCentro - 4 * unidaddibujo)); 				// unica salida
    }
}
