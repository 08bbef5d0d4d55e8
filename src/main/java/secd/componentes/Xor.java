package secd.componentes;

import java.awt.Graphics;
import java.awt.Point;

/**
 * Two-input XOR gate. Drawing and pin positions both derive from centro, lado and grados, with one
 * unit equal to lado/6.
 */
public class Xor extends Componente {

	/**
	 * centro and lado must be set before posicionarPatillas, which reads both; grados is not set
	 * here.
	 */
	public Xor(Point point, int lado) {
		this.setCentro(point);
		this.setLado(lado);
		this.posicionarPatillas(point);
	}
	
	/******************************************************
	 * Metodos de interes general
	 ******************************************************/

	/** Implementa la tabla logica de la puerta XOR, asignando el valor correspondiente a su conexion de salida.
	 */
	private void aplicarTablaVerdad() {
        // Slots 0 and 1 are the inputs and slot 0 of conexionesSalientes the output; an
        // unconnected input reads as U.
        Cable e0 = conexionesEntrantes.get(0);
        Cable e1 = conexionesEntrantes.get(1);
        Cable s0=conexionesSalientes.get(0);
        ValorLogico valorE0,valorE1,valorS0;

        if(s0 == null) return;
		//Obtener el valor:
	    if(e0!=null) valorE0=e0.getValor();
	    else valorE0=ValorLogico.U;
	  
	    if(e1!=null) valorE1=e1.getValor();
	    else valorE1=ValorLogico.U;
	    
	    // U on either input gives U; the last else gives U for any value outside the ones handled.
	    if(valorE0==ValorLogico.U||valorE1==ValorLogico.U)
	    	valorS0=ValorLogico.U;
	    else if(valorE0==ValorLogico.CERO&&valorE1==ValorLogico.UNO)
	    	valorS0=ValorLogico.UNO;
	    else if(valorE0==ValorLogico.UNO&&valorE1==ValorLogico.CERO)
	    	valorS0=ValorLogico.UNO;
	    else if(valorE0==ValorLogico.UNO&&valorE1==ValorLogico.UNO)
	    	valorS0=ValorLogico.CERO;
	    else if(valorE0==ValorLogico.CERO&&valorE1==ValorLogico.CERO)
	    	valorS0=ValorLogico.CERO;
	    else
	    	valorS0=ValorLogico.U;
	    
	    s0.setValor(valorS0);

	}
	
	/** Ejecuta la logica interna del componente. En este caso propaga la logica de los componentes anteriores y aplica la tabla de verdad de la puerta XOR.	 
	 */	
	public void ejecutarLogicaInterna() throws Exception {
		
		// Si ya se esta ejecutando (lazo de realimentacion), no se vuelve a entrar
		if (this.isEjecutandose())
			return;
		setEjecutandose(true); // Esta linea es para evitar bucles infinitos por culpa de terminales de un componente conectados a si mismos.
		
        Cable e0 = conexionesEntrantes.get(0);
        Cable e1 = conexionesEntrantes.get(1);
        
        // Evaluate upstream components first so both input cables hold current values before the
        // table is applied.
        if (e0 != null) e0.getComponenteOrigen().ejecutarLogicaInterna();
        if (e1 != null) e1.getComponenteOrigen().ejecutarLogicaInterna();

		// The flag only covers the upstream recursion; while it is set, valorEntradasCambiado does
		// nothing.
		setEjecutandose(false);
        aplicarTablaVerdad();
			    
	}

    public Componente getCopiaComponente(){

        // Crea una nueva instancia
        Xor copia = new Xor(centro, grados);
        // Copia lo valores en los mismos atributos
        copia.orientacionEntrada = orientacionEntrada;
        // The second constructor argument is overwritten here, and the pins are placed again from
        // the copied size.
        copia.lado = lado;
        copia.grados = grados;
        copia.posicionarPatillas(copia.centro);
        return copia;
    }	
	
	/******************************************************
	 * Metodos de generacion del componente
	 ******************************************************/
	
	public String getName(){
		return "Xor";
	}
	
    /**
     * With lado 60 and grados 0, unidad is 10: inputs at y-10 and y+10 start at x-30, and the
     * output runs from x+20 to x+30, matching posicionarPatillas.
     */
    public void paint(Graphics g) {
    	
    	super.paint(g);
    	
    	// Integer division: a lado below 6 gives unidad 0 and the gate collapses onto its centre.
    	int unidad = lado/6;
        int separacionPatillas=lado/6;
    	int centroX=(int)centro.getX();
    	int centroY=(int)centro.getY();
        
        if(isSeleccionado()) 
        	g.drawString("XOR", getCentro().x-11, getCentro().y+5);
        
        // Only 0, 90 and 180 are tested; any other grados is drawn like the last orientation.
        if(grados==0){//Puerta marcada con el 0 (rotación normal)
        	g.drawArc((int)(centroX-(6.0*unidad/2.0)), centroY-2*unidad, unidad, 4*unidad, 90, -180); 
        	g.drawArc((int)(centroX-(5.0*unidad/2.0)), centroY-2*unidad, unidad, 4*unidad, 90, -180); 
        	g.drawArc(centroX-6*unidad, centroY-2*unidad, 8*unidad, 4*unidad, 90, -180); 
        	
        	// Stubs stop about 1.55 units from the centre, where the inner back curve reaches (1.5
        	// units).
        	g.drawLine(centroX-3*unidad,centroY-separacionPatillas,(int)(centroX-1.55*unidad),centroY-separacionPatillas);
        	g.drawLine(centroX-3*unidad,centroY+separacionPatillas,(int)(centroX-1.55*unidad),centroY+separacionPatillas);
        	g.drawLine(centroX+2*unidad,centroY,centroX+3*unidad,centroY);
        	
        }
        else if(grados==90){//Puerta marcada con el 1 (90 grados antihorario)
        	g.drawArc(centroX-2*unidad,(int)(centroY-(6.0*unidad/2.0)), 4*unidad, unidad, 0, -180);
        	g.drawArc(centroX-2*unidad,(int)(centroY-(5.0*unidad/2.0)), 4*unidad, unidad, 0, -180);
        	g.drawArc(centroX-2*unidad,centroY-6*unidad, 4*unidad, 8*unidad, 0, -180);
        	
        	g.drawLine(centroX-separacionPatillas,centroY-3*unidad,centroX-separacionPatillas,(int)(centroY-1.55*unidad));
        	g.drawLine(centroX+separacionPatillas,centroY-3*unidad,centroX+separacionPatillas,(int)(centroY-1.55*unidad));
        	g.drawLine(centroX,centroY+2*unidad,centroX,centroY+3*unidad);
        }
        else if(grados==180){//Puerta marcada con el 2 (180)
        	g.drawArc((int)(centroX+(3.0*unidad/2.0)), centroY-2*unidad, unidad, 4*unidad, 90, 180); 
        	g.drawArc((int)(centroX+(4.0*unidad/2.0)), centroY-2*unidad, unidad, 4*unidad, 90, 180); 
        	g.drawArc(centroX-2*unidad, centroY-2*unidad, 8*unidad, 4*unidad, 90, 180); 
        	
        	g.drawLine(centroX+3*unidad,centroY-separacionPatillas,(int)(centroX+1.60*unidad),centroY-separacionPatillas);
        	g.drawLine(centroX+3*unidad,centroY+separacionPatillas,(int)(centroX+1.60*unidad),centroY+separacionPatillas);
        	g.drawLine(centroX-2*unidad,centroY,centroX-3*unidad,centroY);
        }
        else {//Puerta marcada con el 3 (90 grados sentido horario)
        	g.drawArc(centroX-2*unidad,(int)(centroY+(4.0*unidad/2.0)), 4*unidad, unidad, 0, 180);
        	g.drawArc(centroX-2*unidad,(int)(centroY+(3.0*unidad/2.0)), 4*unidad, unidad, 0, 180);
        	g.drawArc(centroX-2*unidad,centroY-2*unidad, 4*unidad, 8*unidad, -180, -180);
        	
        	g.drawLine(centroX-separacionPatillas,centroY+3*unidad,centroX-separacionPatillas,(int)(centroY+1.6*unidad));
        	g.drawLine(centroX+separacionPatillas,centroY+3*unidad,centroX+separacionPatillas,(int)(centroY+1.6*unidad));
        	g.drawLine(centroX,centroY-2*unidad,centroX,centroY-3*unidad);
        }
    }
      
    /**
     * Pins come from the centro field. The upper or left input always goes first in entradas.
     * Example: lado 60, centro (100,100), grados 0 gives inputs (70,90) and (70,110) and output
     * (130,100).
     */
    public void posicionarPatillas(Point centroComponente){
    	int unidad = lado/6;
        int separacionPatillas=lado/6;
    	int centroX=(int)centro.getX();
    	int centroY=(int)centro.getY();
    	
    	// Cleared so repeated calls after a move or turn replace the pins instead of adding more.
    	entradas.clear();
    	salidas.clear();
    	
    	if(grados==0){//Puerta marcada con el 0 (rotación normal)	    	    	 
    	    	
    	    entradas.add(new Point(centroX-3*unidad,centroY-separacionPatillas));
    	    entradas.add(new Point(centroX-3*unidad,centroY+separacionPatillas));
    	    salidas.add(new Point(centroX+3*unidad,centroY));
    	}
        else if(grados==90){//Puerta marcada con el 1 (90 grados antihorario)
        	entradas.add(new Point(centroX-separacionPatillas,centroY-3*unidad));
        	entradas.add(new Point(centroX+separacionPatillas,centroY-3*unidad));
        	salidas.add(new Point(centroX,centroY+3*unidad));
        }
        else if(grados==180){//Puerta marcada con el 2 (180)       	    	 

    	    entradas.add(new Point(centroX+3*unidad,centroY-separacionPatillas));
    	    entradas.add(new Point(centroX+3*unidad,centroY+separacionPatillas));
    	    salidas.add(new Point(centroX-3*unidad,centroY));
    	}
        else {//Puerta marcada con el 3 (90 grados sentido horario)    	       	

    	    entradas.add(new Point(centroX-separacionPatillas,centroY+3*unidad));
    	    entradas.add(new Point(centroX+separacionPatillas,centroY+3*unidad));
    	    salidas.add(new Point(centroX,centroY-3*unidad));
    	}
    	
    }

	/******************************************************
	 * Metodos de control del funcionamiento del componente
	 ******************************************************/
	
	public void valorEntradasCambiado() throws Exception {
		
		// Ignored while this gate is evaluating its inputs, so a gate wired to itself does not
		// recurse.
		if(!isEjecutandose()){
			
			Cable s0=conexionesSalientes.get(0);
					
            if(s0 != null){   
   
        		ValorLogico valorAnterior = s0.getValor();
        		aplicarTablaVerdad();
        	
        		// Only a changed output is passed on, so propagation stops where values settle;
        		// the values are compared with !=.
        		if(valorAnterior != s0.getValor()){  		
	                s0.getComponenteDestino().valorEntradasCambiado();
        		}
        	}
			
		}
		
	}

}
