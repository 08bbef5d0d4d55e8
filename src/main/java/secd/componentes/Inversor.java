package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Puerta NOT de una entrada. Input slot 0 and output slot 0 are read by index; an open pin is a
 * null entry.
 */
public class Inversor extends Componente {
	// Constructor
	public Inversor(Point pt, int size) {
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
		Cable conexionE0 = conexionesEntrantes.get(0);	// Entrada
		Cable conexionS = conexionesSalientes.get(0);	// Salida
		// Si no hay nada conectado a la salida, no ejecutar la tabla de verdad
		if (conexionS == null)
			return;
		// Obtener el valor de la entrada
		ValorLogico valorEntrada0;
		// An open input counts as U.
		if (conexionE0 != null)
			valorEntrada0 = conexionE0.getValor();
		else
			valorEntrada0 = ValorLogico.U;
		// Aplicar funcion
		if (valorEntrada0 == ValorLogico.U)
			conexionS.setValor(ValorLogico.U);
		else if (valorEntrada0 == ValorLogico.UNO)
			conexionS.setValor(ValorLogico.CERO);
		else if (valorEntrada0 == ValorLogico.CERO)
			conexionS.setValor(ValorLogico.UNO);
		else
			// Z en la entrada
			conexionS.setValor(ValorLogico.U);
	}

	//
	// **********************************************************************
	//
	/**
	 * Funcion llamada para cambiar de valor la salida. Es una funcion recursiva que ejecuta primero el
	 * componente de su entrada. Cada componente lo que hace es: 1. Mirar la entrada y ejecutar el
	 * componente a la entrada 2. Aplicar la tabla de verdad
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
		// ****************************************************************
		// ***** PASO 1. Llamar al componente que le hace entrada
		if (conexionE0 != null)
			conexionE0.getComponenteOrigen().ejecutarLogicaInterna();
		// ****************************************************************
		// ***** PASO 2. Cambiar el valor de la salida (solo si el valor de la entrada ha sido actualizado)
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
		// As in Or: the size argument receives grados, then lado is replaced and the pins are
		// recomputed.
		Inversor nuevoInversor = new Inversor(this.centro, this.grados);
		nuevoInversor.orientacionEntrada = this.orientacionEntrada;
		nuevoInversor.lado = this.lado;
		nuevoInversor.grados = this.grados;
		nuevoInversor.posicionarPatillas(nuevoInversor.centro);
		return nuevoInversor;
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
		// Must stay "Inversor": GestorFicheros loads the component by this name.
		return "Inversor";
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
		// Triangle from 2u behind the centre to its tip 2u in front, bubble of lado/12 at the tip,
		// stubs out to the pins at 3u.
		int unidadBola = this.lado / 12;
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Pintar etiqueta si es seleccionada
		if (this.isSeleccionado())
			g.drawString("NOT", this.getCentro().x - 11, this.getCentro().y + 5);
		// Pintar un inversor con la entrada a la izquierda
		if (this.grados == 0) {
			// Triangulo
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro - 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo, yCentro);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro + 2 * unidaddibujo, yCentro);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro - 3 * unidaddibujo, yCentro, xCentro - 2 * unidaddibujo, yCentro); // Entrada
			g.drawLine(xCentro + 2 * unidaddibujo + unidadBola, yCentro, xCentro + 3 * unidaddibujo, yCentro); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro + 2 * unidaddibujo, yCentro - unidadBola / 2, unidadBola, unidadBola);
		}
		// Pintar un inversor mirando hacia abajo
		else if (this.grados == 90) {
			// Triangulo
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro, yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro, yCentro + 2 * unidaddibujo);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro, yCentro - 3 * unidaddibujo, xCentro, yCentro - 2 * unidaddibujo); // Entrada
			g.drawLine(xCentro, yCentro + 2 * unidaddibujo + unidadBola, xCentro, yCentro + 3 * unidaddibujo); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro - unidadBola / 2, yCentro + 2 * unidaddibujo, unidadBola, unidadBola);
		}
		// Pintar un inversor con la entrada a la derecha
		else if (this.grados == 180) {
			// Triangulo
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro - 2 * unidaddibujo, xCentro - 2 * unidaddibujo, yCentro);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro - 2 * unidaddibujo, yCentro);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro + 3 * unidaddibujo, yCentro, xCentro + 2 * unidaddibujo, yCentro); // Entrada
			g.drawLine(xCentro - 2 * unidaddibujo - unidadBola, yCentro, xCentro - 3 * unidaddibujo, yCentro); // Salida
			// Dibujar la bola de salida
			g.drawOval(xCentro - 2 * unidaddibujo - unidadBola, yCentro - unidadBola / 2, unidadBola, unidadBola);
		}
		// Pintar un inversor mirando hacia arriba
		else {
			// Any grados other than 0, 90 or 180 draws this upward form, matching the fallback in
			// posicionarPatillas.
			// Triangulo
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro + 2 * unidaddibujo,
					yCentro + 2 * unidaddibujo);
			g.drawLine(xCentro - 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro, yCentro - 2 * unidaddibujo);
			g.drawLine(xCentro + 2 * unidaddibujo, yCentro + 2 * unidaddibujo, xCentro, yCentro - 2 * unidaddibujo);
			// Dibujar patillas de entrada y la salida
			g.drawLine(xCentro, yCentro + 3 * unidaddibujo, xCentro, yCentro + 2 * unidaddibujo); // Entrada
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
		// Pins sit 3 units from the stored centre, where paint ends the stubs. centroComponente is
		// not read.
		int unidaddibujo = this.lado / 6;
		int xCentro = (int) this.centro.getX();
		int yCentro = (int) this.centro.getY();
		// Limpio los posibles puntos anteriores
		this.entradas.clear();
		this.salidas.clear();
		// Rellenar los puntos de las patillas (sin orientacion)
		if (this.grados == 0) {
			// Componente con la entrada a la izquierda
			this.entradas.add(new Point(xCentro - 3 * unidaddibujo, yCentro)); // unica entrada
			this.salidas.add(new Point(xCentro + 3 * unidaddibujo, yCentro)); // unica salida
		} else if (this.grados == 90) {
			// Componente mirando hacia abajo
			this.entradas.add(new Point(xCentro, yCentro - 3 * unidaddibujo)); // unica entrada
			this.salidas.add(new Point(xCentro, yCentro + 3 * unidaddibujo)); // unica salida
		} else if (this.grados == 180) {
			// Componente con la entrada a la derecha
			this.entradas.add(new Point(xCentro + 3 * unidaddibujo, yCentro)); // unica entrada
			this.salidas.add(new Point(xCentro - 3 * unidaddibujo, yCentro)); // unica salida
		} else {
			// Componente mirando hacia arriba
			this.entradas.add(new Point(xCentro, yCentro + 3 * unidaddibujo)); // unica entrada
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
