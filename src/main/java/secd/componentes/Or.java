package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Two-input OR gate. Input slots 0 and 1 and output slot 0 are read by index, so they must exist
 * even when unconnected. An open pin is a null entry.
 */
public class Or extends Componente {
	// Constructor
	public Or(Point pt, int size) {
		this.setCentro(pt);
		this.setLado(size);
		// Posicionar patillas
		this.posicionarPatillas(pt);
	}

	//
	// **********************************************************************
	//
	// Metodo privado encargado de aplicar la tabla de verdad
	private void aplicarTablaVerdad() {
		// Variables destacables
		Cable conexionE0 = conexionesEntrantes.get(0);	// Entrada 0
		Cable conexionE1 = conexionesEntrantes.get(1);	// Entrada 1
		// No output cable means nothing to write, so the inputs are not read.
		Cable conexionS = conexionesSalientes.get(0);	// Salida
		// Si no hay nada conectado a la salida, no ejecutar la tabla de verdad
		if (conexionS == null)
			return;
		// Obtener el valor de las entradas
		ValorLogico valorEntrada0;
		ValorLogico valorEntrada1;
		// An open input counts as U, so the output stays U until both pins are wired.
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
			// Must run before the UNO check, so that U with UNO gives U, not UNO.
			conexionS.setValor(ValorLogico.U);
			return;
		}
		// Comprobar si hay algun uno
		if ((valorEntrada0 == ValorLogico.UNO) || (valorEntrada1 == ValorLogico.UNO)) {
			// Identity comparison works because ValorLogico has only four instances. Z with UNO
			// still gives UNO here, while Z with CERO reaches the last branch and gives U.
			conexionS.setValor(ValorLogico.UNO);
			return;
		}
		// Aplicar funcion
		if ((valorEntrada0 == ValorLogico.CERO) && (valorEntrada1 == ValorLogico.CERO))
			conexionS.setValor(ValorLogico.CERO);
		else
			conexionS.setValor(ValorLogico.U);
	}
	//
	// **********************************************************************
	//
	/**
	 * Funcion llamada para cambiar de valor la salida. Es una funcion recursiva que ejecuta primero los
	 * componentes de sus entradas. Cada componente lo que hace es: 1. Mirar las entradas y ejecutar los
	 * componentes a la entrada 2. Aplicar la tabla de verdad
	 * 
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
		// The executing flag is already set, so valorEntradasCambiado ignores notifications that
		// arrive while the inputs are evaluated depth first.
		Cable conexionE1 = conexionesEntrantes.get(1);
		// ****************************************************************
		// ***** PASO 1. Llamar a los componentes que le hacen entrada
		if (conexionE0 != null)
			conexionE0.getComponenteOrigen().ejecutarLogicaInterna();
		if (conexionE1 != null)
			conexionE1.getComponenteOrigen().ejecutarLogicaInterna();
		// ****************************************************************
		// ***** PASO 2. Cambiar el valor de la salida (solo si todos los valores de las entradas han sido
		// actualizadoa)
		this.setEjecutandose(false); // Aviso al resto de componentes para que me llamen para actualizar
		// Cleared before the output is written so that later input changes propagate again.
		this.aplicarTablaVerdad();
	}

	//
	// **********************************************************************
	//
	/**
	 * Devuelve una copia íntegra del componente. Sin embargo las coneciones se quitan para que sea un componente
	 * nuevo.
	 * 
	 * @return una copia del componente
	 */
	@Override
	public Componente getCopiaComponente() {
		// The size argument receives grados. lado is replaced right after and the pins are
		// recomputed, since their offsets depend on lado.
		Or nuevaOr = new Or(this.centro, this.grados);
		nuevaOr.orientacionEntrada = this.orientacionEntrada;
		nuevaOr.lado = this.lado;
		nuevaOr.grados = this.grados;
		nuevaOr.posicionarPatillas(nuevaOr.centro);
		return nuevaOr;
	}

	//
	// **********************************************************************
	//
	/**
	 * Devuelve el nombre del componente
	 * 
	 * @return el nombre
	 */
	@Override
	public String getName() {
		return "Or";
	}

	//
	// **********************************************************************
	//
	/**
	 * Metodo que dibuja el componente
	 * 
	 * @param g
	 *            Contexto del entorno grafico del componente
	 */
	@Override
	public void paint(Graphics g) {
		// Llamar al metodo padre
		super.paint(g);
		// Variables destacables
		int unidaddibujo = this.lado / 6;
		// Sizes derive from lado by integer division. lado 60 gives a unit of 10, inputs 10 px off
		// the axis and pins 30 px from the centre.
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Must equal separacionPatillas in posicionarPatillas so that the drawn stubs meet the pin
		// points.
		int separacionPatillas = this.lado / 6;
		// Pintar etiqueta si es seleccionada
		if (this.isSeleccionado())
			g.drawString("OR", this.getCentro().x - 8, this.getCentro().y + 5);
		// Pintar una puerta OR mirando a la izquierda
		if (this.grados == 0) {
			// grados 0 puts the inputs on the left and the output on the right. The back arc spans
			// x-2.5u to x-1.5u, and the input stubs stop at 1.55u to reach it.
			g.drawArc((int) (xCentro - 5.0 * unidaddibujo / 2), yCentro - 2 * unidaddibujo,
					unidaddibujo, 4 * unidaddibujo, 90, -180);
			// Right half of an ellipse from x-6u to x+2u. The output stub starts at the body tip,
			// x+2u, since there is no bubble.
			g.drawArc(xCentro - 6 * unidaddibujo, yCentro - 2 * unidaddibujo, 8 * unidaddibujo, 4 * unidaddibujo, 90,
					-180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - 3 * unidaddibujo, yCentro - separacionPatillas,
					(int) (xCentro - 1.55 * unidaddibujo), yCentro - separacionPatillas); // Entrada superior
			g.drawLine(xCentro - 3 * unidaddibujo, yCentro + separacionPatillas,
					(int) (xCentro - 1.55 * unidaddibujo), yCentro + separacionPatillas); // Entrada inferior
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro, xCentro + 3 * unidaddibujo, yCentro); // Salida
		}
		// Pintar una puerta OR mirando hacia abajo
		else if (this.grados == 90) {
			g.drawArc(xCentro - 2 * unidaddibujo, (int) (yCentro - 5.0 * unidaddibujo / 2),
					4 * unidaddibujo, unidaddibujo, 0, -180);
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 6 * unidaddibujo, 4 * unidaddibujo, 8 * unidaddibujo, 0,
					-180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - separacionPatillas, yCentro - 3 * unidaddibujo, xCentro - separacionPatillas,
					(int) (yCentro - 1.55 * unidaddibujo)); // Entrada izquierda
			g.drawLine(xCentro + separacionPatillas, yCentro - 3 * unidaddibujo, xCentro + separacionPatillas,
					(int) (yCentro - 1.55 * unidaddibujo)); // Entrada derecha
			g.drawLine(xCentro, yCentro + 2 * unidaddibujo, xCentro, yCentro + 3 * unidaddibujo); // Salida
		}
		// Pintar una puerta OR mirando a la derecha
		else if (this.grados == 180) {
			g.drawArc((int) (xCentro + 3.0 * unidaddibujo / 2), yCentro - 2 * unidaddibujo,
					unidaddibujo, 4 * unidaddibujo, 90, 180);
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 8 * unidaddibujo, 4 * unidaddibujo, 90,
					180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro - separacionPatillas,
					(int) (xCentro + 1.6 * unidaddibujo), yCentro - separacionPatillas); // Entrada superior
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro + separacionPatillas,
					(int) (xCentro + 1.6 * unidaddibujo), yCentro + separacionPatillas); // Entrada inferior
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro, xCentro - 3 * unidaddibujo, yCentro); // Salida
		}
		// Pintar una puerta OR mirando hacia arriba
		else {
			// Any grados other than 0, 90 or 180 draws this upward form, matching the fallback in
			// posicionarPatillas.
			g.drawArc(xCentro - 2 * unidaddibujo, (int) (yCentro + 3.0 * unidaddibujo / 2),
					4 * unidaddibujo, unidaddibujo, 0, 180);
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 8 * unidaddibujo, -180,
					-180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - separacionPatillas, yCentro + 3 * unidaddibujo, xCentro - separacionPatillas,
					(int) (yCentro + 1.6 * unidaddibujo)); // Entrada izquierda
			g.drawLine(xCentro + separacionPatillas, yCentro + 3 * unidaddibujo, xCentro + separacionPatillas,
					(int) (yCentro + 1.6 * unidaddibujo)); // Entrada derecha
			g.drawLine(xCentro, yCentro - 2 * unidaddibujo, xCentro, yCentro - 3 * unidaddibujo); // Salida
		}
	}

	//
	// **********************************************************************
	//
	/*
	 * Posiciona las patillas alrededor del centro del componente
	 * 
	 * @ param centroComponente
	 */
	@Override
	public void posicionarPatillas(Point centroComponente) {
		// Pins sit 3 units from the stored centre, where paint ends the stubs. centroComponente is
		// not read.
		int unidaddibujo = this.lado / 6;
		int separacionPatillas = this.lado / 6;
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Limpio los posibles puntos anteriores
		this.entradas.clear();
		// Cleared first so that repeated calls do not accumulate old pins. The order of the add
		// calls fixes each pin's index.
		this.salidas.clear();
		// Rellenar los puntos de las patillas (sin orientacion)
		if (this.grados == 0) {
			// Componente mirando a la izquierda
			this.entradas.add(new Point(xCentro - 3 * unidaddibujo, yCentro - separacionPatillas)); // superior
			this.entradas.add(new Point(xCentro - 3 * unidaddibujo, yCentro + separacionPatillas)); // inferior
			this.salidas.add(new Point(xCentro + 3 * unidaddibujo, yCentro)); // unica salida
		} else if (this.grados == 90) {
			// Componente mirando hacia abajo
			this.entradas.add(new Point(xCentro - separacionPatillas, yCentro - 3 * unidaddibujo)); // izquierda
			this.entradas.add(new Point(xCentro + separacionPatillas, yCentro - 3 * unidaddibujo)); // derecha
			this.salidas.add(new Point(xCentro, yCentro + 3 * unidaddibujo)); // unica salida
		} else if (this.grados == 180) {
			// Componente mirando a la derecha
			this.entradas.add(new Point(xCentro + 3 * unidaddibujo, yCentro - separacionPatillas)); // superior
			this.entradas.add(new Point(xCentro + 3 * unidaddibujo, yCentro + separacionPatillas)); // inferior
			this.salidas.add(new Point(xCentro - 3 * unidaddibujo, yCentro)); // unica salida
		} else {
			// Componente mirando hacia arriba
			this.entradas.add(new Point(xCentro - separacionPatillas, yCentro + 3 * unidaddibujo)); // izquierda
			this.entradas.add(new Point(xCentro + separacionPatillas, yCentro + 3 * unidaddibujo)); // derecha
			this.salidas.add(new Point(xCentro, yCentro - 3 * unidaddibujo)); // unica salida
		}
	}

	//
	// **********************************************************************
	//
	/**
	 * Funcion llamada cuando cambia el valor de su entrada
	 * 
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
