/*
 * Runs a dictation exercise as an applet: a clip is played for each of up to four configured
 * texts, and the learner types each one into a styled text pane that is checked letter by letter.
 * init reads parametros.cfg into fields for the texts, colours, sizes, messages, links and timer
 * settings, then builds the panel and text pane from those values. start launches a thread that
 * repaints about every delay milliseconds. Each repaint redraws an off-screen image through
 * paintFrame, which checks the typed text, counts the timer down and steps through the screen
 * modes in modoPantalla. Mouse handlers on the play square change the cursor and play the clip for
 * the current text.
 */
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class ArdoraDictados extends JApplet implements Runnable {
	
	Math m;
	int delay;
	int frame=0;
	Image offImage;
	Graphics offGraphics;
	String Etempo,Eintentos,Eacertos,Emensaxe,Eaceptar,Epuntos,Ecorrecto;
	int intentos=0;
	int acertos=0;
	
	int profundidade;
	
	/**
	 * Countdown value, reduced by one on every painted frame in mode 0 while the timer is on;
	 * pintaTempo also uses it as the arc extent in degrees.
	 */
	int tempo;
	
	int modoTempo=1;
	int modoIntentos=1;
	int modoPantalla=0; //0 normal  1 despois de acertar  2, 3 , 4 despois de esgotar o tempo
	int anchoAT=200;
	
	
	AudioClip sons[];
	
	/**
	 * When true, paintFrame counts the timer down, draws it, and proba adds the bonus after each
	 * completed text.
	 */
	boolean controloTempo;
	
	/**
	 * Set to 1 while the pointer is over the play square, which makes pintaBotons draw the
	 * triangle without its offset shadow.
	 */
	int encimaPlay=0;
	
	/**
	 * Index of the text being typed, from 0 to 4; a value of 4 means every non-empty text is done,
	 * so it is also the bound checked before a clip is played.
	 */
	int indicePalabra=0;
	int correcto=0;
	
	int modoMensaxe=0;
	
	/**
	 * The four dictation texts, parallel to sons; an empty string marks an unused slot that proba
	 * skips.
	 */
	String Dictado[];
	
	JTextPane areaTexto;
	StyledDocument doc;
	/**
	 * Despite its name, this set is coloured with colorSeleccion and marks mismatched letters;
	 * keyNegro uses colorFonte for matching ones.
	 */
	MutableAttributeSet keyWordRed;
	MutableAttributeSet keyNegro;
	
	int fondoR,fondoG,fondoB;
	int seleccionR,seleccionG,seleccionB;
	int botonR,botonG,botonB;
	int fonteR,fonteG,fonteB;
    Color colorFondo, colorSeleccion, colorBoton, colorFonte;
    int tamaFonteAct,tamaFonteMen;
	String EtempoKO,EintentosMen,Merro1,urlFelicitacion,urlTempo;
	String urlErro,urlIntentos;
	int destinoFelicitacion,destinoTempo,destinoErro,destinoIntentos;
	String Epalabras,Edefinicions, Eresumo;
	int tipoXogo=0,rematarIntentos,tempoInicial,bonificacion;
	boolean porResumo=false;
	int ModoSolucion;
	int maxIntentos;
	int sistemaSolucion=0;

	/**
	 * retardo counts down the frames an end message stays on screen; espera is the number of
	 * frames it starts from, so 30 frames at a delay of 100 ms give about three seconds.
	 */
	int retardo=0,espera=30;
	
	/**
	 * X position of the timer box; configuring TamaAreaT resets it to 150 plus the text area
	 * width, e.g. 200 gives 350.
	 */
	int marxeD=630;
	
	
   /**
    * Holds the start time in milliseconds until all texts are done, when it is replaced by the
    * elapsed time for the summary.
    */
   double tempoInicio = System.currentTimeMillis();
	
	/**
	 * Static defaults for the drawing area, overwritten by the PantaX and PantaY entries of the
	 * configuration.
	 */
	static int anchoPantalla=700;
	static int altoPantalla=350;
	
	/**
	 * The animation thread; run keeps looping only while this field still refers to the running
	 * thread.
	 */
	Thread animator;
	private JPanel Base;
	
	public ArdoraDictados() {
	}

	/**
	 * The order matters: the arrays must exist before cargaParametros fills them, and the panel
	 * bounds, off-screen image and text colours all use values that cargaParametros sets.
	 */
	public void init() { // normalmente no lugar do constructor temos que comezar con 
		//a parte grafica
		System.gc();
		/* Inicializar */
		tempo=360;
		Base = new JPanel();
		Base.setLayout(null);
		Base.setBackground(new Color(255,255,255));
		Base.setBorder(new EmptyBorder(new Insets(1, 1, 1, 1)));
		Base.setForeground(new Color(0,0,0));
		Base.setFont(new Font("Arial", 0, 10));
		Base.setOpaque(false);

		Base.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent e) {
					pulsaRato(e);
				}
			}
		);
	      Base.addMouseMotionListener(
	         new MouseMotionAdapter() {
	            public void mouseMoved(MouseEvent e) {
	            	moveRato(e);
	            }
	         }
	      );
		
		// Every slot starts as an empty string, so a text missing from the configuration is
		// treated as unused.
		Dictado=new String[4];
		sons=new AudioClip[4];
		Dictado[0]="";
		
		Dictado[1]="";
		
		Dictado[2]="";
		
		Dictado[3]="";
		

		Etempo="ff";
		Eintentos="ee";
		Eacertos="rrr";

		getContentPane().add(Base);
		getContentPane().setLayout(null);
		
		// This has to run before createImage and the attribute colours below, because both depend
		// on the configured size and colours.
		cargaParametros();
		
		Base.setBounds(0, 0, anchoPantalla, altoPantalla);

      offImage=this.createImage(anchoPantalla,altoPantalla);
      
      areaTexto=new JTextPane();
        doc=areaTexto.getStyledDocument();
        
        keyWordRed = new SimpleAttributeSet();
        keyNegro = new SimpleAttributeSet();
        
        areaTexto.setEditable(true);
        areaTexto.setText("");
		Base.add(areaTexto);

		// These bounds match the spot where pintaTexto copies the pane's image into the off-screen
		// buffer.
		areaTexto.setBounds(110,20,anchoAT,50);

		getContentPane().setLayout(null);
					
        StyleConstants.setForeground(keyWordRed, colorSeleccion);
        
        StyleConstants.setForeground(keyNegro, colorFonte);
        
        
	   resize(anchoPantalla,altoPantalla);
	   NovoXogo();
    }

	/**
	 * Called on every frame in mode 0. It colours each typed letter by comparing it with the
	 * letter at the same place in the current text. For example, with target "casa" and input
	 * "cosa", only index 1 is marked. Extra input is cut to the target length, and a trimmed exact
	 * match moves on to the next text.
	 */
	public void proba(){
		
		Font fonte;
        fonte=new Font("Arial", Font.PLAIN, 16);

		int j;
		
        areaTexto.setFont(fonte);
 		areaTexto.getCaretPosition();
		
		
		// Letters past the end of the target are not coloured here; the truncation below removes
		// them.
		for(j=0;j<areaTexto.getDocument().getLength();j++){						        	
			char c = areaTexto.getText().charAt(j);
			if (j<Dictado[indicePalabra].length()){
				if (Dictado[indicePalabra].charAt(j)!=c) 
	        		doc.setCharacterAttributes(j, 1, keyWordRed, false);    	         	
				else doc.setCharacterAttributes(j, 1, keyNegro, false);    	         	
			}
		}
        

		// getText is read again after this cut, so input "casas" against "casa" becomes "casa" and
		// counts as a match in the same call.
		if (areaTexto.getText().length()>Dictado[indicePalabra].length()){
			areaTexto.setText(areaTexto.getText().substring(0,Dictado[indicePalabra].length()));
		}


		if (areaTexto.getText().trim().compareTo(Dictado[indicePalabra].trim())==0){
			indicePalabra++;
        	
			
        	// Skips empty slots so that their play button and number never appear.
        	while((indicePalabra<4)&&(Dictado[indicePalabra].length()==0)){
        		indicePalabra++;
        	}

        	
        	// With no text left, the end-message countdown starts and mode 1 shows the
        	// congratulation.
        	if (indicePalabra==4){
				retardo=espera;
				modoPantalla=1;
			}
        	else {
        		areaTexto.setText("");
     			areaTexto.transferFocus();
     			areaTexto.show(true);
        	}
			// Each completed text adds the configured bonus to the remaining time.
			if (controloTempo){
				tempo=tempo+bonificacion;
			}
		}
		
	}
	
    /**
     * Sets the frame period in milliseconds used by run.
     */
    public void NovoXogo(){
		   delay=100;
	}
	
	
	/**
	 * Clearing the field makes the loop in run fail its thread check and end after the current
	 * frame.
	 */
	public void stop() {
         animator = null;
         }
	
	
	    // arranca o fío da animación
	    public void start() {
        // Each start creates a new thread; the previous one, if any, stops because animator no
        // longer refers to it.
        animator = new Thread(this, "Ardora");
        animator.start();
    	}
 
    // aquí está o ciclo de vida
    public void run() {
        // tm is the planned time of the next frame. It advances by delay each time, so a late
        // frame is followed by a shorter sleep, and Math.max keeps the sleep from going negative.
        long tm = System.currentTimeMillis();
        while (Thread.currentThread() == animator) {
			repaint();
			// agardamos ata o seguinte cadro
            try {
				tm+=delay;
                Thread.sleep(Math.max(0, tm -System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }

            frame++;
        }
    }

	// Chamada polo pintar
	public void update(Graphics g){
	  	// Double buffering: the whole frame is painted on offImage and copied in one call.
	  	// Overriding update also skips the default clearing, which would otherwise flicker.
	  	offGraphics = offImage.getGraphics();
		offGraphics.setColor(colorFondo);
        offGraphics.fillRect(0, 0, anchoPantalla, altoPantalla);
        paintFrame(offGraphics);
		g.drawImage(offImage, 0, 0, null);
		offGraphics.dispose();
	}

	public void paint(Graphics g) {
            update(g);
    }
    
    
    /**
     * Reads parametros.cfg from the class path one line at a time. Every line is tested against
     * every key and is not stopped at the first match. The value always starts at column 26, and
     * for most keys the last character of the line is left out. For example, a line of length 30
     * yields columns 26 to 28. A value that is not a number throws NumberFormatException out of
     * this method.
     */
    public void cargaParametros(){
    	String linha="";
		try{
			
            InputStream parametros;

            String fich="parametros.cfg";

            parametros=ArdoraDictados.class.getResourceAsStream(fich);
            BufferedReader in = new BufferedReader(new InputStreamReader(parametros));

			//cargamos os parámetros
			while((linha=in.readLine())!=null){
				linha.trim();
		        // Each key includes its trailing space, so "PanelTempo " does not match a
		        // "PanelTempo2 " line, and "PanelIntentos " does not match "PanelIntentosRematar
		        // ".
		        if (linha.startsWith("Texto1 ")){
		           Dictado[0]=linha.substring(26,linha.length()-1);
		           if (Dictado[0].compareToIgnoreCase("")!=0) 
					   sons[0]=getAudioClip(getCodeBase(),"Son1.au");
		        }
		        if (linha.startsWith("Texto2 ")){
		           Dictado[1]=linha.substring(26,linha.length()-1);
		           if (Dictado[1].compareToIgnoreCase("")!=0) 
					   sons[1]=getAudioClip(getCodeBase(),"Son2.au");
		        }
		        if (linha.startsWith("Texto3 ")){
		           Dictado[2]=linha.substring(26,linha.length()-1);
		           if (Dictado[2].compareToIgnoreCase("")!=0) 
					   sons[2]=getAudioClip(getCodeBase(),"Son3.au");
		        }
		        if (linha.startsWith("Texto4 ")){
		           Dictado[3]=linha.substring(26,linha.length()-1);
		           if (Dictado[3].compareToIgnoreCase("")!=0) 
					   sons[3]=getAudioClip(getCodeBase(),"Son4.au");
				}
				if (linha.startsWith("FondoR ")) {
		           	fondoR=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("FondoG ")) {
		           	fondoG=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("FondoB ")) {
		           	fondoB=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("SeleccionR ")) {
		           	seleccionR=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("SeleccionG ")) {
		           	seleccionG=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("SeleccionB ")) {
		           	seleccionB=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("BotonR ")) {
		           	botonR=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("BotonG ")) {
		           	botonG=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("BotonB ")) {
		           	botonB=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("FonteR ")) {
		           	fonteR=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("FonteG ")) {
		           	fonteG=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }
				if (linha.startsWith("FonteB ")) {
		           	fonteB=Integer.parseInt(linha.substring(26,linha.length()-1));
			    }

				    
				// Only the single digit at column 26 is read, and the size is 10 plus twice that
				// digit, e.g. 3 gives 16 points.
				if (linha.startsWith("tamaAct ")) {
		           	tamaFonteAct=10+2*Integer.parseInt(linha.substring(26,27));
			    }
			    
				if (linha.startsWith("tamaMensaxe ")) {
		           	tamaFonteMen=10+2*Integer.parseInt(linha.substring(26,27));
			    }
			    
				if (linha.startsWith("MensaxeFelicitacion ")) {
			    	Ecorrecto=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("MensaxeTempo ")) {
			    	EtempoKO=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("MensaxeIntentos ")) {
			    	EintentosMen=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("MErro_1 ")) {
			    	Merro1=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("URLFelicitacion ")) {
			    	urlFelicitacion=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("URLTempo ")) {
			    	urlTempo=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("URLErro ")) {
			    	urlErro=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("URLIntentos ")) {
			    	urlIntentos=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("ComboFelicitacion ")) {
					/* Carga elección radio destinoFelicitacion */
			    	destinoFelicitacion=0;
			    	// Any character other than 1 or 2 leaves the link target at 0, which lanzaURL
			    	// opens in a new window.
			    	if (linha.charAt(26)=='1') destinoFelicitacion=1;
			    	if (linha.charAt(26)=='2') destinoFelicitacion=2;
				}
				if (linha.startsWith("ComboTempo ")) {
			    	destinoTempo=0;
			    	if (linha.charAt(26)=='1') destinoTempo=1;
			    	if (linha.charAt(26)=='2') destinoTempo=2;
				}
				if (linha.startsWith("ComboErro ")) {
			    	destinoErro=0;
			    	if (linha.charAt(26)=='1') destinoErro=1;
			    	if (linha.charAt(26)=='2') destinoErro=2;
				}
				if (linha.startsWith("ComboIntentos ")) {
			    	destinoIntentos=0;
			    	if (linha.charAt(26)=='1') destinoIntentos=1;
			    	if (linha.charAt(26)=='2') destinoIntentos=2;
				}
				if (linha.startsWith("Epalabras ")) {
			    	Epalabras=linha.substring(26,linha.length()-1);
				}
				if (linha.startsWith("Edefinicions ")) {
			    	Edefinicions=linha.substring(26,linha.length()-1);
				}
			    if (linha.startsWith("Etempo ")) {
		           	Etempo=linha.substring(26,linha.length()-1);
			    }			    
				if (linha.startsWith("Eacertos ")) {
		           	Eacertos=linha.substring(26,linha.length()-1);
			    }
				// PanelTempo2 and PanelOpcionTempo both set modoTempo, so whichever comes later in
				// the file wins; other characters leave the earlier value unchanged.
				if (linha.startsWith("PanelTempo2 ")) {
			    	if (linha.charAt(26)=='0') modoTempo=0;
			    	if (linha.charAt(26)=='1') modoTempo=1;
				}
				if (linha.startsWith("PanelTempo ")) {
			    	if (linha.charAt(26)=='1') controloTempo=true;
			    	if (linha.charAt(26)=='0') controloTempo=false;
				}
				if (linha.startsWith("SopaMetodo ")) {
			    	if (linha.charAt(26)=='0') tipoXogo=0;
			    	if (linha.charAt(26)=='1') tipoXogo=1;
			    	if (linha.charAt(26)=='2') tipoXogo=2;
				}
				
			    if (linha.startsWith("Resumo ")) {
		           	// Unlike the other text keys, the summary keeps the line up to its last
		           	// character.
		           	Eresumo=linha.substring(26,linha.length());
			    }			    
				if (linha.startsWith("PanelIntentosRematar ")) {
			    	if (linha.charAt(26)=='1') rematarIntentos=1;
			    	if (linha.charAt(26)=='0') rematarIntentos=0;
				}
				// The initial time is also saved so that mode 3 can restart the countdown from it.
				if (linha.startsWith("TempoInicial ")) {
					tempo=Integer.parseInt(linha.substring(26,linha.length()-1));
					tempoInicial=tempo;
				}
				if (linha.startsWith("TempoBonificacion ")) {
					bonificacion=Integer.parseInt(linha.substring(26,linha.length()-1));
				}
				
				if (linha.startsWith("PanelIntentos ")) {
			    	if (linha.charAt(26)=='1') modoIntentos=1;
			    	if (linha.charAt(26)=='0') modoIntentos=0;
				}
				if (linha.startsWith("PanelResumo ")) {
			    	if (linha.charAt(26)=='1') porResumo=true;
			    	if (linha.charAt(26)=='0') porResumo=false;
				}
				if (linha.startsWith("Eintentos ")) {
		           	Eintentos=linha.substring(26,linha.length()-1);
			    }			    
				if (linha.startsWith("PanelOpcionTempo ")) {
			    	if (linha.charAt(26)=='0') modoTempo=0;
			    	if (linha.charAt(26)=='1') modoTempo=1;
			    	if (linha.charAt(26)=='2') modoTempo=2;
				}				
				
				if (linha.startsWith("Completa1Metodo ")) {
			    	if (linha.charAt(26)=='0') ModoSolucion=0;
			    	if (linha.charAt(26)=='1') ModoSolucion=1;
				}
			    
				if (linha.startsWith("SimeSol ")) {
			    	if (linha.charAt(26)=='0') sistemaSolucion=0;
			    	if (linha.charAt(26)=='1') sistemaSolucion=1;
				}
				
				/* Carga máximo de intentos */
				if (linha.startsWith("maxIntentos ")) {
			    	maxIntentos=Integer.parseInt(linha.substring(26,linha.length()-1));
				}
				
				if (linha.startsWith("PantaX ")) {
					anchoPantalla=Integer.parseInt(linha.substring(26,linha.length()-1));
				}
				if (linha.startsWith("PantaY ")) {
					altoPantalla=Integer.parseInt(linha.substring(26,linha.length()-1));
				}
				if (linha.startsWith("TamaAreaT ")) {
					anchoAT=Integer.parseInt(linha.substring(26,linha.length()-1));
			        marxeD=150+anchoAT;
				}
				
			}// while de leitura do ficheiro
			in.close();
		 }catch(IOException e) { 
		 	System.out.print(e+"Erro en carga de parámetros");
		 }
		// The colours are built outside the try, so they exist even if reading failed; unset
		// components stay 0, and a component outside 0 to 255 makes the Color constructor throw.
		colorFondo=new Color(fondoR,fondoG,fondoB);



        colorSeleccion=new Color(seleccionR,seleccionG,seleccionB);

        colorBoton=new Color(botonR,botonG,botonB);

        colorFonte=new Color(fonteR,fonteG,fonteB);
        
	}
		
    /**
     * A state machine run once per painted frame. Mode 0 is play: the play button and text area
     * are drawn, and when the timer is on it counts down. Reaching exactly zero chooses a mode
     * from modoTempo. Modes 1 to 4 show a message for retardo frames, or skip it when the message
     * is empty, and then open the configured link. Mode 10 has no branch, so later frames show
     * only the background.
     */
    public void paintFrame(Graphics g) {
        	profundidade=0;
			g.drawString("ee",25,25);
			if (modoPantalla==0){
				pintaBotons(g);
				pintaTexto(g);
				if (controloTempo){
					tempo--;
					pintaTempo(g);
					// modoTempo 0 hides the pane and ends the game, 1 shows the message and then
					// restarts the countdown, and 2 appends all four texts to the message as the
					// solution before ending.
					if (tempo==0){
						if (modoTempo==0){
							retardo=espera;
							areaTexto.setVisible(false);
							modoPantalla=2;
						}
						if (modoTempo==1){
							retardo=espera;
							modoPantalla=3;
						}
						if (modoTempo==2){
							retardo=espera;
							// With texts A, B, C and an empty fourth slot, the message gets " A /
							// B / C / " added.
							EtempoKO=EtempoKO+" "+Dictado[0]+" / "+Dictado[1]+" / "+Dictado[2]+" / "+Dictado[3];
							modoPantalla=4;
						}
						
					}
				}
			}
		    else if(modoPantalla==1){ // acertou todo
		    	// Hiding the pane keeps it from being painted over the message.
		    	areaTexto.setVisible(false);
				
				if (Ecorrecto.length()>0) {
    				pintaMensaxe(offGraphics,Ecorrecto, colorBoton);
					retardo--;
				}
				else retardo=0;
				if (retardo==0){
					lanzaURL(urlFelicitacion,destinoFelicitacion);
					if (porResumo){
						/* Solicita, para medir tempo dende inicio */
						tempoInicio=System.currentTimeMillis() - tempoInicio;
						pintaResumen(g);
					}
					modoPantalla=10;
    	         	animator.stop();
				}
			}
	
			else if(modoPantalla==2){ //  esgotou o tempo e remata
				if (EtempoKO.length()>0){
    				pintaMensaxe(offGraphics,EtempoKO, colorSeleccion);
					retardo--;
				}
				else retardo=0;
				if (retardo==0){
					lanzaURL(urlTempo,destinoTempo);
					modoPantalla=10;
		         	animator.stop();
				}
			}					
	
			else if(modoPantalla==3){ // esgotou o tempo e continua
				if (EtempoKO.length()>0){
    				pintaMensaxe(offGraphics,EtempoKO, colorSeleccion);
					retardo--;
				}
				else retardo=0;
				if (retardo==0){
					lanzaURL(urlTempo,destinoTempo);
					// The pane is still visible in this mode, so play resumes with the same text
					// and a full timer.
					modoPantalla=0;
					tempo=tempoInicial;
				}
			}
	
			else if(modoPantalla==4){ // esgotou o tempo, amosa a solución e remata
		    	areaTexto.setVisible(false);
				if (EtempoKO.length()>0){
    				pintaMensaxe(offGraphics,EtempoKO, colorSeleccion);
					retardo--;
				}
				else retardo=0;
				if (retardo==0){
					lanzaURL(urlTempo,destinoTempo);
					modoPantalla=10;
	         		animator.stop();
				}
			}
	}

	    /** 
	     *  Cambiar o cursor segundo a zona onde estamos */
	    protected static final Cursor CURSOR_HAND = new Cursor(Cursor.HAND_CURSOR);
	    protected static final Cursor CURSOR_DEFAULT = new Cursor(Cursor.DEFAULT_CURSOR);
	    /**
	     * The hot zone is the square from 10 to 70 on both axes with the edges excluded, which
	     * lies inside the 70-pixel button drawn by pintaBotons.
	     */
	    final void moveRato(MouseEvent e) {
	    	/* Detectamos a acción */
	    	int x=e.getX();
	    	int y=e.getY();
	    	if ((x>10)&&(x<70)&&(y>10)&&(y<70)){
		        setCursor(CURSOR_HAND);
		        encimaPlay=1;
	    	}
	    	else{
		        setCursor(CURSOR_DEFAULT);
		        encimaPlay=0;
	    	}
	    }
	    	    
	    /**
	     * Plays the clip of the current text. Clips are loaded only for non-empty texts, and
	     * indicePalabra only ever rests on such texts or on 4.
	     */
	    private void pulsaRato(MouseEvent e) {
	    /* Detectamos a pulsación */
	    	int x=e.getX();
	    	int y=e.getY();
	    	if ((x>10)&&(x<70)&&(y>10)&&(y<70)){
		        setCursor(CURSOR_HAND);
		        if (indicePalabra<4) sons[indicePalabra].play();
	    	}
	    	else{
		        setCursor(CURSOR_DEFAULT);
	    	}
	    }   
 
	    /**
	     * The pane is painted into an off-screen image of its own size, and that image is drawn at
	     * the pane's bounds. This is needed because update covers the whole applet area with the
	     * buffer. The two dark lines give the field an inset edge on the top and left.
	     */
	    public void pintaTexto(Graphics offGraphics){
		    if (modoPantalla==0) proba();
			    Image cc;
		
        		 cc=createImage(anchoAT,50);
			

			offGraphics.setColor(colorBoton);
			offGraphics.fill3DRect(100,10,anchoAT+20,70,true);
        areaTexto.paint(cc.getGraphics());

        offGraphics.drawImage(cc,110,20,this);
 			offGraphics.setColor(Color.black);
			offGraphics.drawLine(109,19,109+anchoAT,19);
			offGraphics.drawLine(109,19,109,69);
	    }
  
        
        	
         
	    /**
	     * Draws the audio button. It is numbered with indicePalabra plus one and carries a play
	     * triangle. When the pointer is elsewhere, a copy of the triangle shifted by 2 pixels in
	     * colorSeleccion sits behind it as a shadow; on hover only the shifted triangle is filled,
	     * in colorFonte.
	     */
	    public void pintaBotons(Graphics offGraphics){
	    	/* carga e pinta as partes comúns a todos os xogos */
	  	    Font fonte;
	        fonte=new Font("Arial", Font.PLAIN, 18);
	       
	        Polygon tri=new Polygon();
	        Polygon triS=new Polygon();
	       
	        tri.addPoint(32,32);
	        tri.addPoint(32,62);
	        tri.addPoint(62,47);
	        triS.addPoint(30,30);
	        triS.addPoint(30,60);
	        triS.addPoint(60,45);
	       
	  	    // Botón de audio
			offGraphics.setColor(colorBoton);
			offGraphics.fill3DRect(10,10,70,70,true);
			offGraphics.setColor(colorSeleccion);
			offGraphics.draw3DRect(15,15,60,60,true);
	        offGraphics.setFont(fonte);
			offGraphics.setColor(colorFonte);
			offGraphics.drawString(String.valueOf(indicePalabra+1),60,35);
			
			if (encimaPlay==0){
		        offGraphics.setColor(colorSeleccion);
		        offGraphics.fillPolygon(tri);
		        offGraphics.setColor(colorFonte);
		       	offGraphics.fillPolygon(triS);
			}
			else {
		        offGraphics.setColor(colorFonte);
		       	offGraphics.fillPolygon(tri);
			}
	    }          
	    /* Pinta a mensaxe nun marco */
	    public void pintaMensaxe(Graphics g, String mensaxe, Color cor){

			// The whole area is cleared first, so the message replaces the game screen. It also
			// sets tamaFonteAct to the message size, which is used for every line height below.
			g.setColor(colorFondo);
			g.fillRect(0,0,2000,3000);
	        g.setFont(new Font("Arial", Font.PLAIN, tamaFonteMen));
	        
	        int esqErro=1000,larErro=0,xErro,yErro;
	        int i,xc,yc,espazo;
	        
	        i=0;
	        espazo=32; // caracter con código 32 é espacio en branco
	        yc=altoPantalla/2-50;
	        String n="",ni="";
	        tamaFonteAct=tamaFonteMen;
	        // A message narrower than the width minus 50 gets a single centred double frame. For
	        // example, with a width of 700 and text 400 pixels wide, the frame starts at
	        // 350-200-10=140 and is 420 wide.
	        if (g.getFontMetrics().stringWidth(mensaxe)<(anchoPantalla-50)){
				    g.setColor(cor);
				
				    xErro=anchoPantalla/2-g.getFontMetrics().stringWidth(mensaxe)/2-10;
				    
				    g.fillRect(xErro,altoPantalla/2-50,g.getFontMetrics().stringWidth(mensaxe)+20,tamaFonteAct+20);
			        g.setColor(colorFonte);
			        g.drawRect(xErro,altoPantalla/2-50,g.getFontMetrics().stringWidth(mensaxe)+20,tamaFonteAct+20);
		
				    g.setColor(colorFondo);
				    
				    g.fillRect(xErro+5,altoPantalla/2-50+5,g.getFontMetrics().stringWidth(mensaxe)+10,tamaFonteAct+10);
			        g.setColor(colorFonte);
			        g.drawRect(xErro+5,altoPantalla/2-50+5,g.getFontMetrics().stringWidth(mensaxe)+10,tamaFonteAct+10);			        
		
				    g.drawString(mensaxe,xErro+13,altoPantalla/2-50+tamaFonteAct+10);
		
			}
	        else {
	        /* escribimos o texto */
				g.setColor(colorFonte);
				// This first pass only measures. It wraps words into lines no wider than the width
				// minus 70, and records the leftmost centred start in esqErro and the widest line
				// plus 20 in larErro, so that all lines can share one frame.
				for(i=0;i<mensaxe.length();i++){
					n="";
					// Words are split on single spaces; each line after a break is built as the
					// previous text plus a space plus the word, so wrapped lines carry a leading
					// space.
					while((i<mensaxe.length())&&(mensaxe.charAt(i)!=espazo)){
						n=n+mensaxe.charAt(i);
						i++;
					}
					if (g.getFontMetrics().stringWidth(ni)+
						g.getFontMetrics().stringWidth(" ")+
						g.getFontMetrics().stringWidth(n)>
						(anchoPantalla-70)){
						xc=anchoPantalla/2-g.getFontMetrics().stringWidth(ni)/2-10;
						if (xc<esqErro) esqErro=xc;
						if (g.getFontMetrics().stringWidth(ni)+10+10>larErro)
							larErro=g.getFontMetrics().stringWidth(ni)+10+10;
						ni=n;
					}
					else ni=ni+" "+n;
				}
				xc=anchoPantalla/2-g.getFontMetrics().stringWidth(ni)/2-10;
				if (xc<esqErro) esqErro=xc;
				if (g.getFontMetrics().stringWidth(ni)+10+10>larErro)
					larErro=g.getFontMetrics().stringWidth(ni)+10+10;
				
				ni="";
				g.setColor(colorFonte);
				// The second pass repeats the same wrapping and draws each line. Each line moves
				// down by the font size plus 10, starting from the frame's top at half the height
				// minus 50.
				for(i=0;i<mensaxe.length();i++){
					n="";
					while((i<mensaxe.length())&&(mensaxe.charAt(i)!=espazo)){
						n=n+mensaxe.charAt(i);
						i++;
					}
					if (g.getFontMetrics().stringWidth(ni)+g.getFontMetrics().stringWidth(" ")+g.getFontMetrics().stringWidth(n)>(anchoPantalla-70)){
						yc=yc+tamaFonteAct+10;
						g.drawString(ni,esqErro+10,yc);
						/* punzamos para o seguinte */
						ni=n;
					}
					else ni=ni+" "+n;
				}
				yc=yc+tamaFonteAct+10;
				
	
				g.drawString(ni,esqErro+10,yc);
				yErro=yc+10;
	
				/* debuxamos o rectangulo */
				
				/* sombrado */
			    g.setColor(Color.LIGHT_GRAY);
					
			    // The grey strips are offset by 2 pixels to the lower right and form a shadow
			    // under the coloured border drawn next.
			    g.fillRect(esqErro+2,yErro-5+2,larErro,5);
			    g.fillRect(esqErro+larErro-5+2,altoPantalla/2-50+2,5,yErro-(altoPantalla/2-50));
		
			    /* Parte perta */
			    g.setColor(cor);
			    g.fillRect(esqErro,altoPantalla/2-50,larErro,5);
			    g.fillRect(esqErro,altoPantalla/2-50,5,yErro-(altoPantalla/2-50));
			    g.fillRect(esqErro,yErro-5,larErro,5);
			    g.fillRect(esqErro+larErro-5,altoPantalla/2-50,5,yErro-(altoPantalla/2-50));
		
		        g.setColor(colorFonte);
		        
			    g.drawRect(esqErro,altoPantalla/2-50,larErro,yErro-(altoPantalla/2-50));
			    g.drawRect(esqErro+5,altoPantalla/2-50+5,larErro-10,yErro-(altoPantalla/2-50)-10);
	        }

	    }
	    
    /* Lanza unha url */
   
    public void lanzaURL(String MAURL,int destinoAhi) {
    
	     // An empty address does nothing. An address without an http or https prefix is resolved
	     // against the applet's code base. Target 0 opens a new window, 1 the same frame and 2 the
	     // parent frame. A malformed address only shows a status message.
	     URL miURL = null;
	     AppletContext contexto=getAppletContext();
		 
		 if (MAURL.length()>0){
	         try {
	          if (!MAURL.startsWith("http://")&&!MAURL.startsWith("https://"))
				  miURL = new URL(getCodeBase() + MAURL);
	          else
				  miURL = new URL(MAURL);
	        } catch (MalformedURLException e) {
	            showStatus("URL error: " + MAURL);
	        }
	
	        if (miURL != null) {
	         if (destinoAhi==0) contexto.showDocument(miURL, "_blank");
	         if (destinoAhi==1)
			 	contexto.showDocument(miURL, "_self");
			 if (destinoAhi==2)
			 	contexto.showDocument(miURL, "_parent");
	        }
		 }
    }
    
    /* mostra o tempo empregado */

   public void pintaResumen(Graphics g){
	   // Draws the summary title and the elapsed time in seconds, e.g. 45230 ms is shown as 45.23.
	   // It then stops the animation thread so that this screen stays.
	   Font fonte,ffrm;
			
			g.setColor(colorFondo);
			g.fillRect(0,0,700,300);
			
		   fonte=new Font("Arial", Font.PLAIN,24);
		   ffrm=new Font("Arial", Font.PLAIN,16);
		   g.setColor(colorFonte);
		   g.setFont(fonte);
		   g.setColor(colorSeleccion);
		   g.drawString(Eresumo,20,30);
		   g.setFont(ffrm);
		   g.setColor(colorFonte);
		   g.drawString(Etempo+" "+String.valueOf(tempoInicio/1000.0)+" seg.",20,70);
   			animator.stop();
   }
    
	   
   /**
    * Draws the timer box at marxeD. The filled arc spans tempo degrees, so 360 gives a full disc
    * and 180 half of one, and tempo values above 360 still show a full disc. The gradient runs
    * from white at the bottom to colorSeleccion at the top. The final offset of 95 moves
    * profundidade below the box.
    */
   public void pintaTempo(Graphics g){
   	   Font fonte,ffrm;
	   profundidade=0;	   
       Graphics2D g2d = (Graphics2D)g;
       GradientPaint redtowhite = new GradientPaint(marxeD+40, 70, Color.white,
                marxeD +40, 0, colorSeleccion);
			   	
	   fonte=new Font("Arial", Font.PLAIN, 10);
	   ffrm=new Font("Helvetica", Font.PLAIN, 12);
	   g.setColor(Color.black);
	   g.drawRect(marxeD,profundidade,80,90);

	   g.setColor(colorBoton);
	   g.fill3DRect(marxeD+2,profundidade+2,76,86,true);
       g.setColor(Color.black);
	   g.fillOval(marxeD+10,profundidade+19,60,60);

		    /*** Tempo */

			g2d.setColor(Color.white);
			g2d.drawArc(marxeD+10,profundidade+19,60,60,0,360);
            g2d.setPaint(redtowhite);
			g2d.fillArc(marxeD+14,profundidade+19+4,52,52,0,(tempo));
			
	   g.setColor(colorFonte);
	   g.setFont(fonte);
	   g.drawString(Etempo,marxeD+4,profundidade+10+4);
	   
       g.setFont(ffrm);
	   
	   profundidade+=95;	   
   }
    
}
