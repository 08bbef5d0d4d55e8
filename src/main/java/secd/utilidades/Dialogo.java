/*
 * Static helpers that build localized messages with Idioma.getString and show them through
 * JOptionPane or JFileChooser, parented to an Aplicacion or a FormularioMacro. The list dialogs
 * join the given names one per line between fixed bundle texts. The confirm dialogs return the
 * JOptionPane option code, which is CLOSED_OPTION (-1) when the window is closed without choosing.
 * Several bundle texts are joined directly with no space between them, so their spacing must come
 * from the bundle strings.
 */
package secd.utilidades;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import secd.Aplicacion;
import secd.FormularioMacro;
import secd.Proyecto;

public class Dialogo {
	//DIALOGOS VARIOS
	public static void mostrarDialogoComponentesBorrados(Aplicacion aplicacion,Proyecto proyecto,String componenteABorrar,List<String> componentesQueLoUtilizan){
		// The message is the component name between two bundle texts, then each user name followed
		// by a newline, then the BorrarComponenteUsado text. An empty list leaves only the outer
		// texts.
		String mensaje=Idioma.getString("Componente")+ " "+componenteABorrar + " "+Idioma.getString("ComponenteUtilizado");
		StringBuffer buffer= new StringBuffer();
		for (String s: componentesQueLoUtilizan)
			buffer.append(s+"\n");
		mensaje+=buffer.toString();
		mensaje+=Idioma.getString("BorrarComponenteUsado");
		JOptionPane.showMessageDialog(aplicacion,mensaje,Idioma.getString("BorrarComponente"), JOptionPane.WARNING_MESSAGE);
	}
	
	public static int mostrarDialogoComponenteDuplicado(FormularioMacro formularioMacro) {
		return JOptionPane.showConfirmDialog(formularioMacro,Idioma.getString("ErrorComponenteDuplicado") +" "+ Idioma.getString("Sobrescribir"),Idioma.getString("ComponenteRepetido"), JOptionPane.YES_NO_OPTION);
	}
	
	public static int mostrarDialogoComponenteExistente(FormularioMacro formularioMacro) {
		return JOptionPane.showConfirmDialog(formularioMacro,Idioma.getString("ComponenteExistente"),Idioma.getString("ComponenteRepetido"), JOptionPane.YES_NO_OPTION);
	}
	
	public static void mostrarDialogoComponentesBorradosSinRestaurar(Aplicacion aplicacion,Proyecto proyecto){
		String mensaje=Idioma.getString("AnteriormenteBorrado");
		StringBuffer buffer= new StringBuffer();
		// Lists every name from proyecto.getComponentesBorrados(), one per line, in an error
		// dialog titled with the ProhibidoGuardar text.
		for (String s: proyecto.getComponentesBorrados())
			buffer.append(s+"\n");
		mensaje+=buffer.toString();
		mensaje+=Idioma.getString("AnteriormenteBorrado2");
		JOptionPane.showMessageDialog(aplicacion,mensaje, Idioma.getString("ProhibidoGuardar"), JOptionPane.ERROR_MESSAGE);
	}

	public static int mostrarDialogoGuardarCambios(Aplicacion aplicacion,boolean esPrincipal) {
		// The extra GuardarCambios3 sentence appears only while aplicacion.seVaASimular() is true
		// and the circuit is not the principal one. Either way the dialog offers Yes, No and
		// Cancel.
		if ((aplicacion.seVaASimular())&&(!esPrincipal))
			return JOptionPane.showConfirmDialog(aplicacion,Idioma.getString("GuardarCambios")+ aplicacion.getNombreCircuitoEnPantalla()+Idioma.getString("GuardarCambios2")+Idioma.getString("GuardarCambios3"),Idioma.getString("MensajeGuardar"), JOptionPane.YES_NO_CANCEL_OPTION);
		else
			return JOptionPane.showConfirmDialog(aplicacion,Idioma.getString("GuardarCambios")+ aplicacion.getNombreCircuitoEnPantalla()+Idioma.getString("GuardarCambios2"),Idioma.getString("MensajeGuardar"), JOptionPane.YES_NO_CANCEL_OPTION);
	}
	
	public static void mostrarDialogoNuevosComponentes(Aplicacion aplicacion,File archivo,List<String> subcomponentes){
		String nombreComponente=aplicacion.getNombreSinExtensionProyecto(archivo);
		String mensaje=Idioma.getString("AdemasDe")+" "+nombreComponente+" "+ Idioma.getString("SeVanImportar");
		StringBuffer buffer= new StringBuffer();
		for (String s:subcomponentes)
			buffer.append(s+"\n");
		mensaje+=buffer.toString();
		JOptionPane.showMessageDialog(aplicacion,mensaje,Idioma.getString("NuevosComponentes"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static void mostrarDialogoNuevosSubcomponentesNoImportados(Aplicacion aplicacion,File archivo,List<String> subcomponentesNoImportados){
		String nombreComponente=aplicacion.getNombreSinExtensionProyecto(archivo);
		String mensaje=Idioma.getString("AdemasDe")+" "+nombreComponente+" "+ Idioma.getString("SeVanImportar");
		StringBuffer buffer= new StringBuffer();
		for (String s:subcomponentesNoImportados)
			buffer.append(s+"\n");
		mensaje+=buffer.toString();
		// Builds the same message and title as mostrarDialogoNuevosComponentes, differing only in
		// the list passed in.
		JOptionPane.showMessageDialog(aplicacion,mensaje,Idioma.getString("NuevosComponentes"), JOptionPane.INFORMATION_MESSAGE);
	}
	
	public static File mostrarDialogoObtenerNombreZIP(Aplicacion aplicacion,Proyecto proyecto){
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(aplicacion.getUltimoDirectorioAbiertoGuardado()));	
		ExampleFileFilter filter = new ExampleFileFilter();
		filter.addExtension("zip");
		chooser.setFileFilter(filter);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setDialogTitle(Idioma.getString("SelecionarUbicacionGuardarZIP"));
		// Cancel, close or an error returns a File with an empty path rather than null.
		if (chooser.showSaveDialog(aplicacion)== JFileChooser.APPROVE_OPTION){
			String rutaConExtension=chooser.getSelectedFile().toString();		
			// The chosen name is rebuilt as the parent directory, a separator,
			// proyecto.extraerNombreSinExtension of the choice, then .zip. For example, if that
			// helper yields copia for a pick of dir/copia.zip, the result is dir/copia.zip and the
			// suffix is not doubled.
			String rutaSinExtension=chooser.getSelectedFile().getParent()+File.separator+proyecto.extraerNombreSinExtension(new File(rutaConExtension));
			return new File(rutaSinExtension+".zip");
		}else
			return new File("");
	}
	
	public static int mostrarDialogoSobreescribirFicheroProyecto(Aplicacion aplicacion) {
		return JOptionPane.showConfirmDialog(aplicacion,Idioma.getString("NombreRepetido3"),Idioma.getString("SobrescribirProyecto"), JOptionPane.YES_NO_OPTION);
	}
	
	public static int mostrarDialogoSobreescribirImportarFicherosComponentes(Aplicacion aplicacion,File archivo,List<String> subcomponentesExistentes,List<String> subcomponentes){
		String mensaje=Idioma.getString("SobrescribirComponentes");
		StringBuffer buffer= new StringBuffer();
		for (String s: subcomponentesExistentes)
			buffer.append(s+"\n");
		mensaje+=buffer.toString();
		//Nuevos subcomponentes
		buffer= new StringBuffer();
		// Only names not already in the component tree are listed as new, and if none remain the
		// YAdemasDe paragraph is omitted. Example: with existing [A] and subcomponents [A, B],
		// where only B is absent from the tree, A is listed as overwritten and B as new.
		for (String s: subcomponentes)
			if (!aplicacion.existeComponenteEnArbol(s))
				buffer.append(s+"\n");
		String componentes=buffer.toString();
		if (!componentes.isEmpty()){
			String nombreComponente=aplicacion.getNombreSinExtensionProyecto(archivo);
			mensaje+=Idioma.getString("YAdemasDe") +" "+nombreComponente+" " + Idioma.getString("SeVanImportar")+componentes+"\n";
		}
		// The run of spaces indents the closing question inside the dialog's text.
		mensaje+="                                      "+Idioma.getString("EstasSeguro");
		return JOptionPane.showConfirmDialog(aplicacion,mensaje,Idioma.getString("SobrescribirComponentes2"), JOptionPane.YES_NO_OPTION);
	}
	
	//Aviso para usuarios
	public static void mostrarMensajeAviso(Aplicacion aplicacion, String mensaje,String titulo) {
		JOptionPane.showMessageDialog(aplicacion, mensaje,titulo, JOptionPane.WARNING_MESSAGE);
	}
	
	public static void mostrarMensajeAviso(FormularioMacro formulario, String mensaje,String titulo) {
		JOptionPane.showMessageDialog(formulario, mensaje,titulo, JOptionPane.WARNING_MESSAGE);
	}
	
	//Error Grave
	public static void mostrarMensajeError(Aplicacion aplicacion, String mensaje,String titulo) {
		JOptionPane.showMessageDialog(aplicacion, mensaje,titulo, JOptionPane.ERROR_MESSAGE);
	}
	
	public static void mostrarMensajeError(FormularioMacro formularioMacro, String mensaje,String titulo) {
		JOptionPane.showMessageDialog(formularioMacro, mensaje,titulo, JOptionPane.ERROR_MESSAGE);
	}
	
	public static void mostrarMensajeErrorSinModal(Aplicacion aplicacion, String mensaje,String titulo) {
		final JOptionPane jOPane = new JOptionPane();
        jOPane.setMessage( mensaje );
        jOPane.setMessageType( JOptionPane.ERROR_MESSAGE );

        final JDialog dialog = jOPane.createDialog( aplicacion, titulo );
        // createDialog returns a modal dialog, whose setVisible(true) would block until it closes.
        // Clearing modality first lets this method return at once, and setAlwaysOnTop keeps the
        // error above other windows.
        dialog.setModal( false );
        dialog.setAlwaysOnTop( true );
        dialog.setVisible( true );
    }
}
