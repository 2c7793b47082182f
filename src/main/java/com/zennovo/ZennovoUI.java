/*
 * Builds the demo page served at the servlet root. init puts a margined vertical layout into the
 * UI, holding an HTML heading and one ZennoVoView. The view places seventeen ZennoVo fields in a
 * four-column grid, giving each one the Util.Tipos value that matches its caption, and ends the
 * grid with a button that empties every field. The fields are held as the view's own members, but
 * the button's listener finds them again by scanning the grid cells.
 */
package com.zennovo;

import com.zennovo.client.Util;
import com.vaadin.annotations.Theme;
import com.vaadin.annotations.VaadinServletConfiguration;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import javax.servlet.annotation.WebServlet;

/**
 * The widgetset named here must be compiled with ZennoVoConnector in it, or the browser has no
 * client side for ZennoVo.
 */
@Theme("zennovo")
@Widgetset("com.zennovo.ZennovoWidgetset")
public class ZennovoUI extends UI {

    /**
     * Maps this UI to every path under the web context, with production mode turned off.
     */
    @WebServlet(value = "/*", asyncSupported = true)
    @VaadinServletConfiguration(productionMode = false, ui = ZennovoUI.class)
    public static class Servlet extends VaadinServlet {
    }

    @Override
    protected void init(VaadinRequest vaadinRequest) {
        VerticalLayout layout = new VerticalLayout();
        layout.setMargin(true);
        setContent(layout);
        
        // ContentMode.HTML makes the span render as markup rather than as literal text.
        Label label = new Label("<span style=\"font-size: 2.4em;\">ZennoVo Demo View</span><br>", ContentMode.HTML);
        
        layout.addComponent(label);
        
        // ZennoVoView is an inner class, so it can only be created with a ZennovoUI instance
        // around it, as it is here.
        ZennoVoView view = new ZennoVoView();
        layout.addComponent(view);
    }
	

    /**
     * Each field member gets only its caption here, and receives its type later in the
     * constructor.
     */
    public class ZennoVoView extends VerticalLayout {
    	
    	HorizontalLayout content = new HorizontalLayout();
    	
    	ZennoVo cpf = new ZennoVo("CPF");
    	ZennoVo cnpj = new ZennoVo("CNPJ");
    	ZennoVo cpf_cnpj = new ZennoVo("CPF/CNPJ");
    	ZennoVo telefone = new ZennoVo("TELEFONE");
    	ZennoVo cep = new ZennoVo("CEP");
    	ZennoVo placa = new ZennoVo("PLACA");
    	ZennoVo cnae = new ZennoVo("CNAE");
    	ZennoVo ncm = new ZennoVo("NCM");
    	ZennoVo cfop = new ZennoVo("CFOP");
    	ZennoVo hora = new ZennoVo("HORA");
    	ZennoVo moeda = new ZennoVo("MOEDA");
    	ZennoVo decimal = new ZennoVo("DECIMAL");
    	ZennoVo porcentagem = new ZennoVo("PORCENTAGEM");
    	ZennoVo metro = new ZennoVo("METRO QUADRADO");
    	ZennoVo maiuscula = new ZennoVo("MAIÚSCULA");
    	ZennoVo minuscula = new ZennoVo("MINÚSCULA");
    	ZennoVo titulo = new ZennoVo("TÍTULO ELEITORAL");
    	
        public ZennoVoView() {
            setSizeFull();

            content.setSpacing(true);
            addComponent(content);
            // The alignment is set after addComponent because it applies to a component the layout
            // already holds.
            setComponentAlignment(content, Alignment.MIDDLE_CENTER);
            
            // Four columns by six rows give 24 cells, and addComponent fills them left to right,
            // row by row. form is final because the anonymous click listener reads it.
            final GridLayout form = new GridLayout(4,6);
            form.setSpacing(true);
            content.addComponent(form);
            
            cpf.setTipo(Util.Tipos.CPF);
            cnpj.setTipo(Util.Tipos.CNPJ);
            cpf_cnpj.setTipo(Util.Tipos.CPF_CNPJ);
            telefone.setTipo(Util.Tipos.TELEFONE);
            cep.setTipo(Util.Tipos.CEP);
            placa.setTipo(Util.Tipos.PLACA);
            cnae.setTipo(Util.Tipos.CNAE);
            ncm.setTipo(Util.Tipos.NCM);
            cfop.setTipo(Util.Tipos.CFOP);
            hora.setTipo(Util.Tipos.HORA);
            moeda.setTipo(Util.Tipos.MOEDA);
            decimal.setTipo(Util.Tipos.DECIMAL);
            porcentagem.setTipo(Util.Tipos.PORCENTAGEM);
            metro.setTipo(Util.Tipos.METRO);
            maiuscula.setTipo(Util.Tipos.MAIÚSCULO);
            minuscula.setTipo(Util.Tipos.MINÚSCULO);
            titulo.setTipo(Util.Tipos.TÍTULO_ELEITORAL);
            
            form.addComponent(cpf);
            form.addComponent(cnpj);
            form.addComponent(cpf_cnpj);
            form.addComponent(telefone);
            form.addComponent(cep);
            form.addComponent(placa);
            form.addComponent(cnae);
            form.addComponent(ncm);
            form.addComponent(cfop);
            form.addComponent(hora);
            form.addComponent(moeda);
            form.addComponent(decimal);
            form.addComponent(porcentagem);
            form.addComponent(metro);
            form.addComponent(maiuscula);
            form.addComponent(minuscula);
            form.addComponent(titulo);
            // The seventeen fields fill rows 0 to 3 and the first cell of row 4. These three empty
            // labels fill the rest of row 4, so the button added below lands alone at the start of
            // row 5.
            form.addComponent(new Label());
            form.addComponent(new Label());
            form.addComponent(new Label());
            
            content.addComponent(form);
            
            Button button = new Button("Limpar campos");
            button.addClickListener(new Button.ClickListener() {
				
				@Override
				public void buttonClick(Button.ClickEvent event) {
					// Every cell is visited, including empty ones. getComponent gives null for an
					// empty cell and instanceof is false for null, so only ZennoVo fields are
					// cleared and the labels and button are skipped.
					for (int row = 0; row < form.getRows(); row++) {
						for (int column = 0; column < form.getColumns(); column++) {
							if(form.getComponent(column, row) instanceof ZennoVo){
								((ZennoVo)form.getComponent(column, row)).setValue("");
							}
						}
					}
				}
			});
            
            form.addComponent(button);
            
        }
    }
}
