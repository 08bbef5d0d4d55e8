package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Puerta NAND de dos entradas. Las entradas 0 y 1 y la salida 0 se leen por indice, de modo que
 * deben existir aunque no haya nada conectado. Una patilla abierta es una entrada null.
 */
public class Nand extends Componente {
	// Constructor
	public Nand(Point pt, int size) {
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
		// Obtener el valor de las entradas (una entrada abierta cuenta como indefinida)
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
		// Comprobar si hay alguna indefinida (antes que la comprobacion del cero)
		if ((valorEntrada0 == ValorLogico.U) || (valorEntrada1 == ValorLogico.U)) {
			conexionS.setValor(ValorLogico.U);
			return;
		}
		// Comprobar si hay algun cero
		if ((valorEntrada0 == ValorLogico.CERO) || (valorEntrada1 == ValorLogico.CERO)) {
			conexionS.setValor(ValorLogico.UNO);
			return;
		}
		// Aplicar funcion
		if ((valorEntrada0 == ValorLogico.UNO) && (valorEntrada1 == ValorLogico.UNO))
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
	 * Devuelve una copia íntegra del componente. Sin embargo las conexiones se quitan para que sea un componente
	 * nuevo.
	 * 
	 * @return una copia del componente
	 */
	@Override
	public Componente getCopiaComponente() {
		Nand nuevaNand = new Nand(this.centro, this.grados);
		nuevaNand.orientacionEntrada = this.orientacionEntrada;
		nuevaNand.lado = this.lado;
		nuevaNand.grados = this.grados;
		nuevaNand.posicionarPatillas(nuevaNand.centro);
		return nuevaNand;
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
		return "Nand";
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
		int unidadBola = this.lado / 12;
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Debe coincidir con separacionPatillas de posicionarPatillas
		int separacionPatillas = this.lado / 6;
		// Pintar etiqueta si es seleccionada
		if (this.isSeleccionado())
			g.drawString("NAND", this.getCentro().x - 15, this.getCentro().y + 5);
		// Pintar una puerta NAND mirando a la izquierda
		if (this.grados == 0) {
			// Parte trasera plana y lados superior e inferior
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
			g.drawLine(xCentro + 2 * unidaddibujo + unidadBola, yCentro, xCentro + 3 * unidaddibujo, yCentro); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro + 2 * unidaddibujo, yCentro - unidadBola / 2, unidadBola, unidadBola);
		}
		// Pintar una puerta NAND mirando hacia abajo
		else if (this.grados == 90) {
			// Parte trasera plana y lados izquierdo y derecho
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro - 2 * unidaddibujo, yCentro);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo, yCentro);
			// Semicirculo delantero, con la punta en y+2u
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 0,
					-180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - separacionPatillas, yCentro - 3 * unidaddibujo, xCentro - separacionPatillas,
					yCentro - 2 * unidaddibujo); // Entrada izquierda
			g.drawLine(xCentro + separacionPatillas, yCentro - 3 * unidaddibujo, xCentro + separacionPatillas,
					yCentro - 2 * unidaddibujo); // Entrada derecha
			g.drawLine(xCentro, yCentro + 2 * unidaddibujo + unidadBola, xCentro, yCentro + 3 * unidaddibujo); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro - unidadBola / 2, yCentro + 2 * unidaddibujo, unidadBola, unidadBola);
		}
		// Pintar una puerta NAND mirando a la derecha
		else if (this.grados == 180) {
			// Parte trasera plana y lados superior e inferior
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro, yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro, yCentro + 2 * unidaddibujo);
			// Semicirculo delantero, con la punta en x-2u
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 90,
					180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro - separacionPatillas, xCentro + 2 * unidaddibujo,
					yCentro - separacionPatillas); // Entrada superior
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro + separacionPatillas, xCentro + 2 * unidaddibujo,
					yCentro + separacionPatillas); // Entrada inferior
			g.drawLine(xCentro - 2 * unidaddibujo - unidadBola, yCentro, xCentro - 3 * unidaddibujo, yCentro); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro - 2 * unidaddibujo - unidadBola, yCentro - unidadBola / 2, unidadBola, unidadBola);
		}
		// Pintar una puerta NAND mirando hacia arriba
		else {
			// Parte trasera plana y lados izquierdo y derecho
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro - 2 * unidaddibujo, yCentro);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro + 2 * unidaddibujo, yCentro);
			// Semicirculo delantero, con la punta en y-2u
			g.drawArc(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, 4 * unidaddibujo, 4 * unidaddibujo, 0,
					180);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - separacionPatillas, yCentro + 3 * unidaddibujo, xCentro - separacionPatillas,
					yCentro + 2 * unidaddibujo); // Entrada izquierda
			g.drawLine(xCentro + separacionPatillas, yCentro + 3 * unidaddibujo, xCentro + separacionPatillas,
					yCentro + 2 * unidaddibujo); // Entrada derecha
			g.drawLine(xCentro, yCentro - 2 * unidaddibujo - unidadBola, xCentro, yCentro - 3 * unidaddibujo); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro - unidadBola / 2, yCentro - 2 * unidaddibujo - unidadBola, unidadBola, unidadBola);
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
		// Las patillas quedan a 3 unidades del centro guardado, donde paint termina las patillas dibujadas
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
