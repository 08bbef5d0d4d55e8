package secd.componentes;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import secd.Circuito;

public class BiestableD extends Componente {

    Circuito circuito; //necesario para el simulador

    ValorLogico valorAnteriorControl = ValorLogico.U;
    ValorLogico valorAnteriorDatos = ValorLogico.U;

    /**
     * Pins are placed from lado, so posicionarPatillas must run after setLado.
     */
    public BiestableD(Point point, int lado, Circuito cir) {        
        grados = 0;
        setCentro(point);
        setLado(lado);
        circuito = cir;
        posicionarPatillas(point);
    }

    /**
     * @info Aplica la tabla de verdad del componente con los cables entrantes y salientes.
     * Si se activa el cable que conecta con la entrada de reloj (controlEntrada) se muestra la entrada de datos (En la salida Q). 
     * Si no hay flanco, se mantiene en la salida Q lo que hubiera en el momento
     */
    public void aplicarTablaVerdad() {
        // Input 0 is the data pin (upper, D) and input 1 is the clock pin (lower). Output 0 is Q
        // and output 1 is not-Q.
        Cable entradaDatos = conexionesEntrantes.get(0);
        Cable entradaControl = conexionesEntrantes.get(1);
        Cable salidaQ = conexionesSalientes.get(0);
        Cable salidaNoQ = conexionesSalientes.get(1);

        ValorLogico valorDatos;
        ValorLogico valorControl;
        
        // With no output connected it returns before the state update, so a clock change seen here
        // is not remembered for the next call.
        if (salidaQ == null && salidaNoQ == null) {
            return;
        }

        if (entradaDatos != null) {
            valorDatos = entradaDatos.getValor();
        } else {    
            valorDatos = ValorLogico.U;
        }

        if (entradaControl != null) {
            valorControl = entradaControl.getValor();
        } else {    
            valorControl = ValorLogico.U;
        }

        //int flanco 1: hubo flanco de subida, -1 estado indeterminado, 0 no hubo flanco
        int flanco = huboFlanco(valorControl, valorAnteriorControl);

        /*   
           1.Estado indeterminado: las salidas pasan a U
           2.Flanco de subida: Mostramos en la salida Q lo que había en la entrada Data
           3.No hay flanco: Mostramos lo que hubiera en Q antes
           4.Si alguna entrada no está conectada se considera saliente U 
         */
        switch (flanco) {
            case -1:    //estado indeterminado
                if (salidaQ != null) {
                    salidaQ.setValor(ValorLogico.U);
                }
                if (salidaNoQ != null) {
                    salidaNoQ.setValor(ValorLogico.U);
                }
                break;
            case 0:     //no hubo flanco
                if (salidaQ != null) {
                    // Writing back the current value keeps both outputs as they were.
                    salidaQ.setValor(salidaQ.getValor());
                }
                if (salidaNoQ != null) {
                    salidaNoQ.setValor(salidaNoQ.getValor());
                }
                break;

            // Q takes the data value saved on the previous call, not the current one. Example:
            // previous call D=UNO, clock=CERO; this call D=CERO, clock=UNO, so Q becomes UNO.
            case 1:     //hubo flanco de subida: representamos en la salidaQ lo que había en la entrada de datos en el momento del flanco 
                if(salidaQ != null){
                    salidaQ.setValor(valorAnteriorDatos);
                }
                if(salidaNoQ != null){
                    // Con el dato guardado indefinido, no-Q tambien pasa a U.
                    if(valorAnteriorDatos == ValorLogico.UNO){
                        salidaNoQ.setValor(ValorLogico.CERO);
                    }
                    else if(valorAnteriorDatos == ValorLogico.CERO){
                        salidaNoQ.setValor(ValorLogico.UNO);
                    }
                    else {
                        salidaNoQ.setValor(ValorLogico.U);
                    }
                }
        }
        
        // Must run after the switch so the next call can detect an edge against this call's
        // values.
        valorAnteriorControl = valorControl;
        valorAnteriorDatos = valorDatos;    //actualizo el estado para el siguiente evento

    }

    /**
     * @info Ejecuta la lógica de los componentes que llegan a las entradas y a continuación aplica la tabla de verdad de este componente
     * @throws Exception
     */
    @Override
    public void ejecutarLogicaInterna() throws Exception {
        // Guards against feedback loops: if a source leads back here, the nested call returns at
        // once.
        if (isEjecutandose()) {
            return;
        }
        setEjecutandose(true);

        Cable e0 = conexionesEntrantes.get(0);
        Cable e1 = conexionesEntrantes.get(1);
        
        // Sources are evaluated first so the cable values read by the truth table are current.
        if(e0 != null)  e0.getComponenteOrigen().ejecutarLogicaInterna();
        if(e1 != null)  e1.getComponenteOrigen().ejecutarLogicaInterna();

        // The flag is cleared before applying the table, so calls arriving while the sources are
        // evaluated are ignored.
        setEjecutandose(false);

        aplicarTablaVerdad();

    }

    @Override
    public Componente getCopiaComponente() {
        BiestableD copia = new BiestableD(centro, grados, circuito);
        copia.orientacionEntrada = this.orientacionEntrada;
        copia.lado = this.lado;
        copia.posicionarPatillas(copia.centro);
        copia.grados = this.grados;
        return copia;
    }

    @Override
    public String getName() {
        return "Biestable";
    }

    /**                                                                                                                             
     * @info indica si se ha producido flanco de subida. Retorna 1 si hubo flanco de subida, 0 si el valor es CERO o el anterior era UNO (no hay flanco) y -1 en otro caso (estado indeterminado)
     * @param valor
     * @param valorAnterior
     * @return int
     */
    int huboFlanco(ValorLogico valor, ValorLogico valorAnterior) {
        if (valor == ValorLogico.UNO && valorAnterior == ValorLogico.CERO) {
            return 1;   //Hubo flanco de subida
        }
        
        if (valor == ValorLogico.CERO || valorAnterior == ValorLogico.UNO) {
            return 0;   //No hay flanco
        }
        
        return -1;      //Estado indeterminado
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        // Example: lado 60 gives unidad 10, so the body spans ±20 and the pin stubs run from ±20
        // to ±30.
        int unidad = (int) (lado / 6.0);
        int separacionPatillas = lado / 6;

        int centroX = (int) centro.getX();
        int centroY = (int) centro.getY();
        
        g.drawLine(centroX - 3*unidad, centroY - separacionPatillas, centroX - 2*unidad, centroY - separacionPatillas);
        g.drawLine(centroX - 3*unidad, centroY + separacionPatillas, centroX - 2*unidad, centroY + separacionPatillas);

        g.drawLine(centroX + 2*unidad, centroY - separacionPatillas, centroX + 3*unidad, centroY - separacionPatillas);
        g.drawLine(centroX + 2*unidad, centroY + separacionPatillas, centroX + 3*unidad, centroY + separacionPatillas);

        g.drawLine(centroX - 2*unidad, centroY - 2*unidad, centroX + 2*unidad, centroY - 2*unidad);     //superior
        g.drawLine(centroX - 2*unidad, centroY + 2*unidad, centroX + 2*unidad, centroY + 2*unidad);     //inferior
        g.drawLine(centroX - 2*unidad, centroY - 2*unidad, centroX - 2*unidad, centroY + 2*unidad);  //izdo
        g.drawLine(centroX + 2*unidad, centroY - 2*unidad, centroX + 2*unidad, centroY + 2*unidad);  //drcho
                        
        Font tipoLetra = new Font( g.getFont().getName(), Font.PLAIN, 10);
        g.setFont(tipoLetra);
        FontMetrics fontMetrics = g.getFontMetrics();
        
        int width = fontMetrics.stringWidth("D");
        int height = fontMetrics.getAscent();
        
        // Half the ascent is added to roughly centre the letter on the pin line.
        g.drawString("D", centroX - unidad - width , centroY - separacionPatillas + height / 2);
        g.drawString("Q", centroX + unidad, centroY - separacionPatillas + height / 2);
        // The second Q is not-Q. The line that follows draws its overbar.
        g.drawString("Q", centroX + unidad, centroY + separacionPatillas + height / 2);
        
        
        //dibujo el chichete

        g.drawLine(centroX + unidad, centroY + separacionPatillas - height/2, centroX + unidad + width, centroY + separacionPatillas - height/2);        
        // These two lines draw the clock triangle on the lower input.
        g.drawLine(centroX - 2*unidad, centroY + separacionPatillas - unidad/2, centroX - 3*unidad/2, centroY + separacionPatillas);
        g.drawLine(centroX - 2*unidad, centroY + separacionPatillas + unidad/2, centroX - 3*unidad/2, centroY + separacionPatillas);
        
    }

    /**
     * @info determina la posicion de las patillas según el centro del componente
     * @param centro El centro del componente
     */
    @Override
    public void posicionarPatillas(Point centro) {

        int unidad = (int) (lado / 6.0);

        int centroX = centro.x;
        int centroY = centro.y;

        entradas.clear();
        salidas.clear();

        // Example: lado 60 gives the inputs at (cx-30, cy-10) and (cx-30, cy+10). These must match
        // the pin lines drawn in paint.
        entradas.add(new Point(centroX - 3*unidad, centroY - unidad));
        entradas.add(new Point(centroX - 3*unidad, centroY + unidad));

        salidas.add(new Point(centroX + 3*unidad, centroY - unidad));
        salidas.add(new Point(centroX + 3*unidad, centroY + unidad));
    }

    @Override
    public boolean puedeGirar() {
        // The component cannot rotate, so the pin layout always assumes grados 0 and
        // orientacionEntrada stays 0.
        return false;
    }

    @Override
    public void setOrientacionEntrada(Point puntoEntrada) {
        this.orientacionEntrada = 0;
    }

    @Override
    public void valorEntradasCambiado() throws Exception {
        // Ignored while a pull evaluation is in progress.
        if(isEjecutandose()) return;
        Cable s0 = conexionesSalientes.get(0);
        Cable s1 = conexionesSalientes.get(1);
        ValorLogico valorAnterior = s0 != null ? s0.getValor() : null;
        ValorLogico valorAnteriorNoQ = s1 != null ? s1.getValor() : null;
        aplicarTablaVerdad();
        // Propaga cada salida (Q y no-Q) que haya cambiado al componente de su cable.
        if(s0 != null && valorAnterior != s0.getValor()){
            s0.getComponenteDestino().valorEntradasCambiado();
        }
        if(s1 != null && valorAnteriorNoQ != s1.getValor()){
            s1.getComponenteDestino().valorEntradasCambiado();
        }
        
    }

}
