package secd.componentes;

/**
 * Clase que modela el tipo de conexiones de un componente.
 */
public final class TipoConexiones {
    /**
     * These carry no data; only identity tells the two constants apart.
     */
    public static final TipoConexiones ENTRADAS = new TipoConexiones();
    public static final TipoConexiones ENTRADAS_Y_SALIDAS = new TipoConexiones();
}
