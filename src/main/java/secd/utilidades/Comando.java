/*
 * Holds 39 distinct String constants, grouped by the heading comments into project, edit,
 * simulation, circuit, preference, help, main-page and component-tree commands. As static final
 * Strings initialised with literals they are compile-time constants, which Java inlines into any
 * class that reads them. Changing a value therefore requires recompiling those classes too.
 */
package secd.utilidades;

public class Comando {
	//Comando Proyecto
	public final static String NUEVO_PROYECTO = "NuevoProyecto";
	public final static String ABRIR = "Abrir";
	public final static String GUARDAR = "Guardar";
	public final static String GUARDAR_COMO = "GuardarComo";
	public final static String COMPRIMIR = "ComprimirZIP";
	public final static String CAMBIAR_NOMBRE_PROYECTO="CambiarNombreProyecto";
	public final static String EXPORTAR_GRAFICO = "ExportarGrafico";
	public final static String IMPRIMIR = "Imprimir";
	public final static String LIMPIAR_RECIENTES = "LimpiarRecientes";
	public final static String SALIR="Salir";
	//Comando Edicion
	public final static String ALINEAR_HORIZONTALMENTE = "AlinearH";
	public final static String ALINEAR_VERTICALMENTE = "AlinearV";
	public final static String COPIAR="Copiar";
	public final static String DESHACER="Deshacer";
	public final static String REHACER="Rehacer";
	public final static String PEGAR="Pegar";
	//Comando Simulacion
	public final static String COLORES_SIMULACION= "ColoresSimulacion";
	public final static String PARAR_SIMULACION="PararSimulacion";
	/**
	 * The value is InsertarMacro, not ActivarMacro, so code comparing command strings must use the
	 * value, not the constant name.
	 */
	public final static String ACTIVAR_MACRO="InsertarMacro";
	public final static String SIMULAR = "Simular";
	public final static String SITUAR_PUNTOS="SituarPuntos";
	//Comando Circuitos
	public final static String ABRIR_CIRCUITO="AbrirCircuitoComponente";
	public final static String BORRAR = "Borrar";
	public final static String BORRAR_COMPONENTE = "BorrarComponente";
	public final static String GIRAR_DERECHA="GirarDerecha";
	public final static String GIRAR_IZQUIERDA="GirarIzquierda";
	/**
	 * The value uses the singular Nombre: MostrarNombrePatillas.
	 */
	public final static String MOSTRAR_NOMBRES_PATILLAS="MostrarNombrePatillas";
	//Comando Preferencias
	public final static String ANTIALIASING= "Antialiasing";
	public final static String IMPORTAR_ARCHIVO = "ImportarArchivo";
	/**
	 * These two values and ACERCA_DE contain a space, unlike the others.
	 */
	public final static String MOSTRAR_REJILLA = "Mostrar rejilla";
	public final static String MOSTRAR_FLECHAS = "Mostrar flechas";
	/**
	 * The Ñ in this identifier and its value compiles correctly only when javac reads the source
	 * in the encoding it was saved in.
	 */
	public final static String IDIOMA_ESPAÑOL = "IdiomaEspañol";
	public final static String IDIOMA_INGLES = "IdiomaIngles";
	//Comando Ayuda
	public final static String ACERCA_DE="Acerca de";
	//Pagina principal
	public final static String ATRAS = "Atras";
	public final static String GIRAR="Girar";
	public final static String SELECCIONAR = "Seleccionar";
	//Pagina Arbol componentes
	public final static String ZOOM_OUT ="ZoomOut";
	public final static String ZOOM_IN="ZoomIn";
}
