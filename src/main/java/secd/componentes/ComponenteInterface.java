package secd.componentes;

import java.awt.Point;

/**
 * Interface que implementan los componentes digitales. Aporta la información mínima necesaria acerca de los componentes digitales.
 */
public interface ComponenteInterface {

	/**
	 * En cada tipo de componente digital se desarrolla la lógica de funcionamiento que implementa. Este método ejecuta esa lógica, por lo que 
	 * previamente se han debido fijar los valores lógicos en las entradas asociadas al componente, y una vez ejecutado este, también la lógica,
	 * las salidas del componente quedan cargadas con los valores lógicos correspondientes calculados.
	 * 
	 * @throws Exception en caso de que se produzca algún error al ejecutar la lógica del componente
	 */
	void ejecutarLogicaInterna() throws Exception;

	/**
	 * Por cada tipo de componente existe un método que devuelve una copia del componente en cuestión. Si se aplica 
	 * a un tipo de componente este método, y al mismo tiempo se modifica el atributo de la copia, no debe influir en el componente original.
	 * 
	 * @return el componente copia
	 */
	Componente getCopiaComponente();
	
	/**
	 * Obtiene el nombre del componente con el que se ha inicializado.
	 * 
	 * @return el nombre
	 */
	String getName();

	/**
	 * Informa acerca del tipo de conexión que sale por una pin concreto.
	 * 
	 * @param i - indice en el vector de salidas donde están definidas las coordenadas de la salida
	 * @return tipo de conexión de la salida del componente elegida
	 * @throws Exception en caso de error al obtener el punto de interconexión correspondiente
	 */
	TipoConexion getTipoConexionSalida(int i) throws Exception;

	/**
	 * Calcula las coordenadas de las patillas a partir de las del centro del componente.
	 *  
	 * @param centro - Punto central del componente
	 */
	void posicionarPatillas(Point centro);

}
