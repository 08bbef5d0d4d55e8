package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Two-input NOR gate. Slots 0 and 1 of conexionesEntrantes and slot 0 of conexionesSalientes are
 * read by index, so those slots must exist even when nothing is connected. An open pin is a null
 * entry.
 */
public class Nor extends Componente {
    // Constructor
    public Nor(Point pt, int size) {
        this.setCentro(pt);
        this.setLado(size);
        // Posicionar patillas
        this.posicionarPatillas(pt);
    }
    //
	// **********************************************************************
    //
    // Método que aplica la tabla de verdad
    private void aplicarTablaVerdad() {
        // Variables destacables
        Cable conexionE0 = conexionesEntrantes.get(0);			// Entrada 0
        Cable conexionE1 = conexionesEntrantes.get(1);			// Entrada 1
        // With no output cable there is nothing to write, so the inputs are not read at all.
        Cable conexionS = conexionesSalientes.get(0);			// Salida 
        // Si no hay nada conectado a la salida, no ejecutar la tabla de verdad
        if (conexionS == null)
            return;
        // Obtener el valor de las entradas
        ValorLogico valorEntrada0;
        ValorLogico valorEntrada1;
        // An open input counts as U, so while either pin is unconnected the output is always U.
        if (conexionE0 != null)
            valorEntrada0 = conexionE0.getValor();
        else
            valorEntrada0 = ValorLogico.U;
        if (conexionE1 != null)
            valorEntrada1 = conexionE1.getValor();
        else
            valorEntrada1 = ValorLogico.U;
		// Comprobar si hay alguna indefinida
        if ((valorEntrada0 == ValorLogico.U) || (valorEntrada1 == ValorLogico.U)) {
            // This check must stay ahead of the UNO check, so that U with UNO gives U here, not
            // CERO.
            conexionS.setValor(ValorLogico.U);
			return;
        }
        // Comprobar si hay algun uno
        if ((valorEntrada0 == ValorLogico.UNO) || (valorEntrada1 == ValorLogico.UNO)) {
            // Values are compared by identity, which holds because ValorLogico has only its four
            // constants. Z is neither U nor UNO, so Z with UNO gives CERO, while Z with CERO
            // reaches the last branch and gives U.
            conexionS.setValor(ValorLogico.CERO);
            return;
        }
        // Aplicar funcion
        if ((valorEntrada0 == ValorLogico.CERO) && (valorEntrada1 == ValorLogico.CERO))
            conexionS.setValor(ValorLogico.UNO);
        else
            conexionS.setValor(ValorLogico.U);
    }
    //
    // **********************************************************************
    //
    /**
     * Método que es llamado para cambiar de valor la salida
     * Es una funcion recursiva que ejecuta primero los componentes de sus entradas
     * Cada componente lo que hace es:
     * 		1.	Mirar las entradas y ejecutar los componentes a la entrada
     * 		2.	Aplicar la tabla de verdad
     * @throws Exception
     */
    @Override
    public void ejecutarLogicaInterna() throws Exception {
        // Si ya se esta ejecutando (lazo de realimentacion), no se vuelve a entrar
        if (this.isEjecutandose())
            return;
        // Colocar el flag de ejecucion
        this.setEjecutandose(true);       
        // Variables destacables
        Cable conexionE0 = conexionesEntrantes.get(0);
        // The executing flag is already set. Change notifications that reach this gate while its
        // inputs are evaluated depth first return early instead of applying the table on
        // half-updated inputs.
        Cable conexionE1 = conexionesEntrantes.get(1);
        // ****************************************************************
		// ***** PASO 1. Llamar a los componentes que le hacen entrada
        if (conexionE0 != null)
        	conexionE0.getComponenteOrigen().ejecutarLogicaInterna();
        if (conexionE1 != null)
        	conexionE1.getComponenteOrigen().ejecutarLogicaInterna();
        // ****************************************************************
        // ***** PASO 2. Cambiar el valor de la salida (solo si todos los valores de las entradas han sido actualizadoa)
		this.setEjecutandose(false);	// Aviso al resto de componentes para que me llamen para actualizar
		// The flag is cleared before the output is written, so from here on input changes
		// propagate through valorEntradasCambiado again.
		this.aplicarTablaVerdad();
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
    	// The constructor's size argument receives grados. lado is then replaced with this gate's
    	// side and the pins are recomputed, since pin offsets depend on lado.
    	Nor nuevoNor = new Nor(this.centro, this.grados);
        nuevoNor.orientacionEntrada = this.orientacionEntrada;
        nuevoNor.lado = this.lado;
        nuevoNor.grados = this.grados;
        nuevoNor.posicionarPatillas(nuevoNor.centro);
		return nuevoNor;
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
        return "Nor";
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
    	// Llamar al metodo padre
        super.paint(g);
        // Variables destacables
        int unidaddibujo = this.lado / 6;
        // All sizes come from lado by integer division. With lado 60 the unit is 10, the bubble 5
        // and the pin spacing 10, so inputs sit 10 px off the axis and pins end 30 px from the
        // centre. A lado under 6 makes the unit 0.
        int unidadBola = this.lado / 12;
        int xCentro = (int)this.centro.getX();
        int yCentro = (int)this.centro.getY();
        // Must equal separacionPatillas in posicionarPatillas, or the drawn stubs will not meet
        // the pin points.
        int separacionPatillas = this.lado / 6;
        // Pintar etiqueta si es seleccionada
        if (this.isSeleccionado())
        	g.drawString("NOR", this.getCentro().x - 12, this.getCentro().y + 5);
        // Pintar una puerta NOR mirando a la izquierda
        if (this.grados == 0){
	        // grados 0 puts the inputs on the left at x-3u and the output on the right at x+3u.
	        // This arc is the curved back, u wide, spanning x-2.5u to x-1.5u. The input stubs stop
	        // at 1.55u to reach it.
	        g.drawArc((int)(xCentro - 5.0*unidaddibujo/2), 
	        	yCentro - 2 * unidaddibujo, unidaddibujo, 4 * unidaddibujo, 90, -180); 
	        // Right half of an ellipse spanning x-6u to x+2u, so the body tip lies at x+2u, where
	        // the bubble begins.
	        g.drawArc(xCentro - 6*unidaddibujo, yCentro - 2 * unidaddibujo, 8 * unidaddibujo, 4 * unidaddibujo, 90, -180);
	        // Dibujar patillas de entrada y la salida
	        g.drawLine(xCentro-3*unidaddibujo, yCentro-separacionPatillas, (int)(xCentro-1.55*unidaddibujo), yCentro-separacionPatillas);			// Entrada superior
	        g.drawLine(xCentro-3*unidaddibujo, yCentro+separacionPatillas, (int)(xCentro-1.55*unidaddibujo), yCentro+separacionPatillas);			// Entrada inferior
	        // The stub starts past the bubble's diameter and ends at x+3u, the output pin set in
	        // posicionarPatillas.
	        g.drawLine(xCentro+2*unidaddibujo+unidadBola, yCentro, xCentro+3*unidaddibujo, yCentro);			// Salida
	        // Dibujar la bola de salida
	        g.drawOval(xCentro+2*unidaddibujo, yCentro-unidadBola/2, unidadBola, unidadBola); 
        }
        // Pintar una puerta NOR mirando hacia abajo
        else if (this.grados == 90){
	        g.drawArc(xCentro - 2*unidaddibujo, (int)(yCentro - 5.0*unidaddibujo/2), 
	        	4 * unidaddibujo, unidaddibujo, 0, -180); 
	        g.drawArc(xCentro - 2*unidaddibujo, yCentro - 6 * unidaddibujo, 4 * unidaddibujo, 8 * unidaddibujo, 0, -180);
	        // Dibujar patillas de entrada y la salida
	        g.drawLine(xCentro-separacionPatillas, yCentro-3*unidaddibujo, xCentro-separacionPatillas, (int)(yCentro-1.55*unidaddibujo));			// Entrada izquierda
	        g.drawLine(xCentro+separacionPatillas, yCentro-3*unidaddibujo, xCentro+separacionPatillas, (int)(yCentro-1.55*unidaddibujo));			// Entrada derecha
	        g.drawLine(xCentro, yCentro+2*unidaddibujo+unidadBola, xCentro, yCentro+3*unidaddibujo);			// Salida
	        // Dibujar la bola de salida
	        g.drawOval(xCentro-unidadBola/2, yCentro+2*unidaddibujo, unidadBola, unidadBola); 
         }
        // Pintar una puerta NOR mirando a la derecha
        else if (this.grados == 180){
	        // grados 180 mirrors grados 0, with the inputs on the right and the output with its
	        // bubble on the left.
	        g.drawArc((int)(xCentro + 3.0*unidaddibujo/2), yCentro - 2 * unidaddibujo, unidaddibujo, 4 * unidaddibujo, 90, 180); 
	        g.drawArc(xCentro - 2*unidaddibujo, yCentro - 2 * unidaddibujo, 8 * unidaddibujo, 4 * unidaddibujo, 90, 180);
	        // Dibujar patillas de entrada y la salida
	        g.drawLine(xCentro+3*unidaddibujo, yCentro-separacionPatillas, (int)(xCentro+1.6*unidaddibujo), yCentro-separacionPatillas);			// Entrada superior
	        g.drawLine(xCentro+3*unidaddibujo, yCentro+separacionPatillas, (int)(xCentro+1.6*unidaddibujo), yCentro+separacionPatillas);			// Entrada inferior
	        g.drawLine(xCentro-2*unidaddibujo-unidadBola, yCentro, xCentro-3*unidaddibujo, yCentro);			// Salida
	        // Dibujar la bola de salida
	        g.drawOval(xCentro-2*unidaddibujo-unidadBola, yCentro-unidadBola/2, unidadBola, unidadBola); 
        }
        // Pintar una puerta NOR mirando hacia arriba
        else {
	        // Any other grados value, not only 270, draws this upward form. posicionarPatillas
	        // uses the same fallback, so pins and outline agree.
	        g.drawArc(xCentro - 2 * unidaddibujo, (int)(yCentro + 3.0*unidaddibujo/2), 
	        	4 * unidaddibujo, unidaddibujo, 0, 180); 
	        g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 8 * unidaddibujo, -180, -180);
	        // Dibujar patillas de entrada y la salida
	        g.drawLine(xCentro-separacionPatillas, yCentro+3*unidaddibujo, xCentro-separacionPatillas, (int)(yCentro+1.6*unidaddibujo));		// Entrada izquierda
	        g.drawLine(xCentro+separacionPatillas, yCentro+3*unidaddibujo, xCentro+separacionPatillas, (int)(yCentro+1.6*unidaddibujo));		// Entrada derecha
	        g.drawLine(xCentro, yCentro-2*unidaddibujo-unidadBola, xCentro, yCentro-3*unidaddibujo);			// Salida
	        // Dibujar la bola de salida
	        g.drawOval(xCentro-unidadBola/2, yCentro-2*unidaddibujo-unidadBola, unidadBola, unidadBola); 
       }
    }
    //
    // **********************************************************************
    //
    /*
     * Posiciona las patillas alrededor del centro del componente
     * @param  centroComponente
     */
    @Override
    public void posicionarPatillas(Point centroComponente) {
        // Pin points must equal the stub ends drawn in paint, 3 units from the centre, because
        // cables attach here. The stored centre is used, not centroComponente.
        int unidaddibujo = this.lado / 6;
        int separacionPatillas = this.lado / 6;
        int xCentro = (int)this.centro.getX();
        int yCentro = (int)this.centro.getY();
        // Limpio los posibles puntos anteriores
        this.entradas.clear();
        // Cleared first so that repeated calls after a move or turn do not pile up old pins. The
        // order of the add calls fixes each pin's index.
        this.salidas.clear();
        // Rellenar los puntos de las patillas (sin orientacion)
        // Componente mirando a la izquierda
        if (this.grados == 0) {
            this.entradas.add(new Point(xCentro - 3*unidaddibujo, yCentro - separacionPatillas));	// superior
            this.entradas.add(new Point(xCentro - 3*unidaddibujo, yCentro + separacionPatillas));	// inferior
            this.salidas.add(new Point(xCentro + 3*unidaddibujo, yCentro)); 							// unica salida
        }
        // Componente mirando hacia abajo
        else if (this.grados == 90) {
            this.entradas.add(new Point(xCentro-separacionPatillas, yCentro - 3*unidaddibujo)); 	// izquierda
            this.entradas.add(new Point(xCentro+separacionPatillas, yCentro - 3*unidaddibujo)); 	// derecha
            this.salidas.add(new Point(xCentro, yCentro + 3*unidaddibujo)); 							// unica salida
        }
        // Componente mirando a la derecha
        else if (this.grados == 180) {
            this.entradas.add(new Point(xCentro + 3*unidaddibujo, yCentro - separacionPatillas)); // superior
            this.entradas.add(new Point(xCentro + 3*unidaddibujo, yCentro + separacionPatillas));	// inferior
            this.salidas.add(new Point(xCentro - 3*unidaddibujo, yCentro)); 							// unica salida
        }
        // Componente mirando hacia arriba
        else  {
            this.entradas.add(new Point(xCentro-separacionPatillas, yCentro + 3*unidaddibujo)); 	// izquierda
            this.entradas.add(new Point(xCentro+separacionPatillas, yCentro + 3*unidaddibujo)); 	// derecha
            this.salidas.add(new Point(xCentro, yCentro - 3*unidaddibujo)); 							// unica salida
        }
    }
    //
    // **********************************************************************
    //
    /**
     * Funcion llamada cuando cambia el valor de su entrada
     * @throws Exception 
     */
	@Override
	public void valorEntradasCambiado() throws Exception {
        // Testeo el flag
        if (this.isEjecutandose()) 
        	return; 
        // Variables destacables
        Cable conexionS = conexionesSalientes.get(0);
        // Sin salida conectada no hay nada que propagar
        if (conexionS == null)
        	return;
        // Valor anterior de la salida
        ValorLogico viejoValorSalida = conexionS.getValor();
    	// Actualizar el valor de la salida
    	this.aplicarTablaVerdad();
        // Compararlo con el nuevo
        if (viejoValorSalida != conexionS.getValor())
        	// Llamar al siguiente nodo
        	conexionS.getComponenteDestino().valorEntradasCambiado();
	}
}
