package secd;

import java.io.File;
import java.util.List;

import secd.componentes.ComponenteDefinido;

public class Proyecto {
	public Proyecto(Aplicacion aplicacion, Circuito circuito) { }
	public void setNombre(String nombre) { throw new UnsupportedOperationException(); }
	public String getNombre() { throw new UnsupportedOperationException(); }
	public File getPath() { throw new UnsupportedOperationException(); }
	public void setPath(File path) { throw new UnsupportedOperationException(); }
	public String getNombreCompleto() { throw new UnsupportedOperationException(); }
	public String obtenerExtension(boolean esPrincipal) { throw new UnsupportedOperationException(); }
	public String ponerExtensionCir(String nombre) { throw new UnsupportedOperationException(); }
	public String extraerNombreSinExtension(File f) { throw new UnsupportedOperationException(); }
	public static boolean esUnNombreValido(String nombre) { throw new UnsupportedOperationException(); }
	public static boolean existeComponenteEnDirectorio(String nombreComponente) { throw new UnsupportedOperationException(); }
	public boolean abrirProyecto() { throw new UnsupportedOperationException(); }
	public void abrirProyecto(File directorio, String nombre) throws Exception { throw new UnsupportedOperationException(); }
	public boolean esUnaVersionCorrecta(File archivoPro) throws Exception { throw new UnsupportedOperationException(); }
	public boolean comprobarCoherenciaComponentes() { throw new UnsupportedOperationException(); }
	public List<String> getComponentesBorrados() { throw new UnsupportedOperationException(); }
	public void borrarComponenteProyecto(String nombreCircuito, boolean seEstaRehaciendo) { throw new UnsupportedOperationException(); }
	public boolean solicitarNombreProyecto(boolean b) { throw new UnsupportedOperationException(); }
	public void obtenerNombreProyecto() { throw new UnsupportedOperationException(); }
	public void guardarProyecto() { throw new UnsupportedOperationException(); }
	public boolean guardarProyectoComo() { throw new UnsupportedOperationException(); }
	public void guardarCircuitoEnPantalla(String directorio, String nombreCircuito, boolean esPrincipal) { throw new UnsupportedOperationException(); }
	public void cambiarNombreProyecto(String nombreNuevo) { throw new UnsupportedOperationException(); }
	public void importarComponente() { throw new UnsupportedOperationException(); }
	public void setPathCircuito(String nombreConExtension, File rutaRelativa) { throw new UnsupportedOperationException(); }
	public List<ComponenteDefinido> getComponentesDefinidosVisitados() { throw new UnsupportedOperationException(); }
	public void borrarComponenteDefinidoVisitado(ComponenteDefinido macro) { throw new UnsupportedOperationException(); }
}
