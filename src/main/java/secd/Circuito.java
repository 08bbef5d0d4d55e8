package secd;

import java.awt.*;
import java.util.List;
import java.util.Map;
import javax.swing.JPanel;
import secd.componentes.*;
import secd.utilidades.Distancia;

public class Circuito extends JPanel {
	public enum Direccion { DireccionArriba, DireccionAbajo, DireccionIzquierda, DireccionDerecha }
	public Circuito(AplicacionInterface aplicacion) { }
	public Aplicacion getAplicacion() { throw new UnsupportedOperationException(); }
	public List<Componente> getComponentes() { throw new UnsupportedOperationException(); }
	public List<Cable> getConexiones() { throw new UnsupportedOperationException(); }
	public int getNumeroElementos() { throw new UnsupportedOperationException(); }
	public int getNumeroConexiones() { throw new UnsupportedOperationException(); }
	public void añadirComponente(Componente c) { throw new UnsupportedOperationException(); }
	public void añadirComponentes(List<Componente> l) { throw new UnsupportedOperationException(); }
	public void insertarComponente(int posicion, Componente c) { throw new UnsupportedOperationException(); }
	public void borrarComponente(int posicion) { throw new UnsupportedOperationException(); }
	public void borrarComponentes(List<Componente> l) { throw new UnsupportedOperationException(); }
	public void añadirConexion(Cable c) { throw new UnsupportedOperationException(); }
	public void insertarConexion(int posicion, Cable c) { throw new UnsupportedOperationException(); }
	public void borrarConexion(Cable c) { throw new UnsupportedOperationException(); }
	public void borrarConexiones(List<Cable> l) { throw new UnsupportedOperationException(); }
	public void deseleccionarTodosLosComponentes() { throw new UnsupportedOperationException(); }
	public List<Componente> getComponentesSeleccionados() { throw new UnsupportedOperationException(); }
	public List<Cable> getConexionesSeleccionadas() { throw new UnsupportedOperationException(); }
	public boolean hayComponenteSeleccionado() { throw new UnsupportedOperationException(); }
	public boolean hayVariosComponentesSeleccionados() { throw new UnsupportedOperationException(); }
	public boolean hayComponentesQuePuedenGirar() { throw new UnsupportedOperationException(); }
	public Rectangle getRectanguloSeleccionAnterior() { throw new UnsupportedOperationException(); }
	public void setRectanguloSeleccionAnterior(Rectangle r) { throw new UnsupportedOperationException(); }
	public void setAcaboDePegar(boolean b) { throw new UnsupportedOperationException(); }
	public Componente getComponenteEn(Point p) { throw new UnsupportedOperationException(); }
	public boolean hayComponenteEn(Point p) { throw new UnsupportedOperationException(); }
	public boolean caeFuera(Componente c) { throw new UnsupportedOperationException(); }
	public boolean caeFuera(Point p) { throw new UnsupportedOperationException(); }
	public boolean hayColisionComponentes(Componente c, int margen) { throw new UnsupportedOperationException(); }
	public Point redondearPunto(Point p) { throw new UnsupportedOperationException(); }
	public int getMaxX() { throw new UnsupportedOperationException(); }
	public int getMaxY() { throw new UnsupportedOperationException(); }
	public Point getPosicionActualRaton() { throw new UnsupportedOperationException(); }
	public void recalcularCablesAfectados(Componente c) { throw new UnsupportedOperationException(); }
	public Componente crearNuevoComponente(String tipo, Point punto) { throw new UnsupportedOperationException(); }
	public Cable crearNuevoCable(Componente origen, Componente destino, Point pOrigen, Point pDestino) { throw new UnsupportedOperationException(); }
	public void dobleClicSobrePunto(Point punto, Componente c) { throw new UnsupportedOperationException(); }
	public void mostrarRejilla(boolean b) { throw new UnsupportedOperationException(); }
	public void mostrarFlechas(boolean b) { throw new UnsupportedOperationException(); }
	public boolean getMostrarFlechas() { throw new UnsupportedOperationException(); }
	public void setAntialiasing(boolean b) { throw new UnsupportedOperationException(); }
	public void dibujarFlecha(Graphics g, Point p, Direccion d, int desplazamiento) { throw new UnsupportedOperationException(); }
	public Color obtenerColor(ValorLogico v) { throw new UnsupportedOperationException(); }
	public void setColor(ValorLogico v, Color c) { throw new UnsupportedOperationException(); }
	public void setCursorActual(int tipoCursor) { throw new UnsupportedOperationException(); }
	public void setTirandoCable(boolean b) { throw new UnsupportedOperationException(); }
	public int getEscala() { throw new UnsupportedOperationException(); }
	public void setEscala(int escala) { throw new UnsupportedOperationException(); }
	public void zoomIn() { throw new UnsupportedOperationException(); }
	public void zoomOut() { throw new UnsupportedOperationException(); }
	public String getNombre() { throw new UnsupportedOperationException(); }
	public void setNombre(String nombre) { throw new UnsupportedOperationException(); }
	public String getNombreConExtension() { throw new UnsupportedOperationException(); }
	public boolean esPrincipal() { throw new UnsupportedOperationException(); }
	public void setEsPrincipal(boolean b) { throw new UnsupportedOperationException(); }
	public List<PuntoInterconexion> getEntradas() { throw new UnsupportedOperationException(); }
	public int getNumeroEntradas() { throw new UnsupportedOperationException(); }
	public boolean todasEntradasNombradas() { throw new UnsupportedOperationException(); }
	public int getNumEntradasSalidas() { throw new UnsupportedOperationException(); }
	public boolean todasEntradasSalidasNombradasCorrectamente() { throw new UnsupportedOperationException(); }
	public void guardarEntradasYSalidasIniciales() { throw new UnsupportedOperationException(); }
	public boolean interfazCambiada() { throw new UnsupportedOperationException(); }
	public void simular(Map<String,String> valoresEntradas) throws Exception { throw new UnsupportedOperationException(); }
	public void actualizarValoresComponentesMacro(String idComponenteDefinido) { throw new UnsupportedOperationException(); }
	public void abrirComponenteDefinido(ComponenteDefinido c, Point punto, boolean registrarNavegacion) { throw new UnsupportedOperationException(); }
	public void añadirComponenteDefinido(String nombre, int anchoDibujo, int altoDibujo, List<Distancia> offsetsEntradas, List<Distancia> offsetsSalidas, Map<String,Integer> mapeoEntradas, Map<String,Integer> mapeoSalidas) { throw new UnsupportedOperationException(); }
	public boolean seUsaComponente(String nombre) throws Exception { throw new UnsupportedOperationException(); }
}
