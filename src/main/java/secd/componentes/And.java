package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Puerta AND de dos entradas. Las entradas 0 y 1 y la salida 0 se leen por indice; una patilla sin
 * conectar devuelve null.
 */
public class And extends Componente {
	// Constructor
	public And(Point pt, int size) {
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
		Cable conexionS = conexionesSalientes.get(0);	// Salida
		// Si no hay nada conectado a la salida, no ejecutar la tabla de verdad
		if (conexionS == null)
			return;
		// Obtener el valor de las entradas (una entrada sin conectar vale U)
		ValorLogico valorEntrada0;
		ValorLogico valorEntrada1;
		if (conexionE0 != null)
			valorEntrada0 = conexionE0.getValor();
		else
			valorEntrada0 = ValorLogico.U;
		if (conexionE1 != null)
			valorEntrada1 = conexionE1.getValor();
		else
			valorEntrada1 = ValorLogico.U;
		// Comprobar si hay alguna indefinida (antes que el cero, para que U con CERO de U)
		if ((valorEntrada0 == ValorLogico.U) || (valorEntrada1 == ValorLogico.U)) {
			conexionS.setValor(ValorLogico.U);
			return;
		}
		// Comprobar si hay algun cero
		if ((valorEntrada0 == ValorLogico.CERO) || (valorEntrada1 == ValorLogico.CERO)) {
			conexionS.setValor(ValorLogico.CERO);
			return;
		}
		// Aplicar funcion
		if ((valorEntrada0 == ValorLogico.UNO) && (valorEntrada1 == ValorLogico.UNO))
			conexionS.setValor(ValorLogico.UNO);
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
		Cable conexionE1 = conexionesEntrantes.get(1);
		// ****************************************************************
		// ***** PASO 1. Llamar a los componentes que le hacen entrada
		if (conexionE0 != null)
			conexionE0.getComponenteOrigen().ejecutarLogicaInterna();
		if (conexionE1 != null)
			conexionE1.getComponenteOrigen().ejecutarLogicaInterna();
		// ****************************************************************
		// ***** PASO 2. Cambiar el valor de la salida (solo si todos los valores de las entradas han sido
		// actualizados)
		this.setEjecutandose(false); // Aviso al resto de componentes para que me llamen para actualizar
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
		And nuevaAnd = new And(this.centro, this.grados);
		nuevaAnd.orientacionEntrada = this.orientacionEntrada;
		nuevaAnd.lado = this.lado;
		nuevaAnd.grados = this.grados;
		nuevaAnd.posicionarPatillas(nuevaAnd.centro);
		return nuevaAnd;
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
		return "And";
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
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Debe coincidir con separacionPatillas de posicionarPatillas
		int separacionPatillas = this.lado / 6;
		// Pintar etiqueta si es seleccionada
		if (this.isSeleccionado())
			g.drawString("AND", this.getCentro().x - 12, this.getCentro().y + 5);
		// Pintar una puerta AND mirando a la izquierda (entradas a la izquierda, salida a la derecha)
		if (this.grados == 0) {
			// Parte trasera recta y lados hasta el centro
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro - 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro, yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro, yCentro + 2 * unidaddibujo);
			// Semicirculo delantero, con la punta en x+2u
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 90,
					-180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - 3 * unidaddibujo, yCentro - separacionPatillas, xCentro - 2 * unidaddibujo,
					yCentro - separacionPatillas); // Entrada superior
			g.drawLine(xCentro - 3 * unidaddibujo, yCentro + separacionPatillas, xCentro - 2 * unidaddibujo,
					yCentro + separacionPatillas); // Entrada inferior
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro, xCentro + 3 * unidaddibujo, yCentro); // Salida
		}
		// Pintar una puerta AND mirando hacia abajo
		else if (this.grados == 90) {
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro - 2 * unidaddibujo, yCentro);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo, yCentro);
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 0,
					-180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - separacionPatillas, yCentro - 3 * unidaddibujo, xCentro - separacionPatillas,
					yCentro - 2 * unidaddibujo); // Entrada izquierda
			g.drawLine(xCentro + separacionPatillas, yCentro - 3 * unidaddibujo, xCentro + separacionPatillas,
					yCentro - 2 * unidaddibujo); // Entrada derecha
			g.drawLine(xCentro, yCentro + 2 * unidaddibujo, xCentro, yCentro + 3 * unidaddibujo); // Salida
		}
		// Pintar una puerta AND mirando a la derecha
		else if (this.grados == 180) {
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro, yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro, yCentro + 2 * unidaddibujo);
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 90,
					180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro - separacionPatillas, xCentro + 2 * unidaddibujo,
					yCentro - separacionPatillas); // Entrada superior
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro + separacionPatillas, xCentro + 2 * unidaddibujo,
					yCentro + separacionPatillas); // Entrada inferior
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro, xCentro - 3 * unidaddibujo, yCentro); // Salida
		}
		// Pintar una puerta AND mirando hacia arriba
		else {
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro - 2 * unidaddibujo, yCentro);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro + 2 * unidaddibujo, yCentro);
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 0,
					180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - separacionPatillas, yCentro + 3 * unidaddibujo, xCentro - separacionPatillas,
					yCentro + 2 * unidaddibujo); // Entrada izquierda
			g.drawLine(xCentro + separacionPatillas, yCentro + 3 * unidaddibujo, xCentro + separacionPatillas,
					yCentro + 2 * unidaddibujo); // Entrada derecha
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
		int unidaddibujo = this.lado / 6;
		int separacionPatillas = this.lado / 6;
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Limpio los posibles puntos anteriores
		this.entradas.clear();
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
