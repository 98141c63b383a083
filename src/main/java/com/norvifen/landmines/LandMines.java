/*
 * Runs a 10 by 10 mine-clearing game, either as an applet or, through main, inside a frame after
 * the static isApplet flag is cleared. init loads images and sounds, draws a random backdrop into
 * one buffered image, cuts it into a tile icon for each grid button, and puts a mine label under
 * each button, turning some labels on at random. A press goes from actionPerformed to
 * updateMineField, which hides the button, finds its cell, and then either uncovers every mine on
 * a hit or shows the neighbour count through placeMineText. The game is won when the press count
 * equals the cell count minus mineNumber; the reset button redraws the backdrop and places new
 * mines, and a popup menu saves the backdrop as a PNG.
 */
package com.norvifen.landmines;

import java.applet.AudioClip;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 *  <b>LandMines</b> - <i>Java Applet/Application Landmines game.</i>
 *  The goal of the game is to clear the mines without encountering
 *  one.
 */
public class LandMines extends JApplet implements ActionListener
{
	 private static final long serialVersionUID = 4407365477280739715L;
	 
	 /**
	  * Number of visible mine labels placed in the current round. Placement adds to it, so it must
	  * be zeroed before reset_ButtonsMines runs again.
	  */
	 private int mineNumber = 0;
	 /**
	  * Presses counted this round and compared with the safe-cell count to detect a win. After a
	  * hit it is set to a large negative value.
	  */
	 private int buttonsPushed = 0;
	 /**
	  * Side length of the square grid, so the board has 100 cells. The 31 by 28 pixel cells give a
	  * 310 by 280 area, which fits inside the 320 by 290 backdrop image.
	  */
	 private static final int buttonNumber = 10;
	 
	 private JPopupMenu panelPopupMenu;
	 /**
	  * Backdrop image that the button tiles are cut from. It is also the image written out by
	  * "Save as Image".
	  */
	 private BufferedImage buttonsBufferedImage;
	 
	 private ImageIcon resetButtonUpIcon;
     private ImageIcon resetButtonDownIcon;
     private ImageIcon mineIcon;
     /**
      * Number icons for neighbour counts 0 to 8. The index is the count that placeMineText finds.
      */
     private ImageIcon[] buttonNumbersIcons = new ImageIcon[9];
     
     /**
      * Applet sounds, filled in only when isApplet is true.
      */
     private AudioClip bombSound, winSound;
     /**
      * Application sounds, filled in only when isApplet is false. Either may be null if loading
      * failed, and callers check for that before playing.
      */
     private Clip bombClip, winClip;
     
     private JButton resetButton;
     /**
      * m_button, m_buttonIcon and mine are parallel arrays indexed [row][column]. Cell (i, j) sits
      * at x = 31*j, y = 28*i.
      */
     private JButton[][] m_button = new JButton[buttonNumber][buttonNumber];
     private ImageIcon[][] m_buttonIcon = new ImageIcon[buttonNumber][buttonNumber];
     private JLabel[][] mine = new JLabel[buttonNumber][buttonNumber];
     
     private StatusPanel statusPanel;
     
     /**
      * Static, so main must set it before calling init, because loadResources and the sound code
      * use it to choose between applet and file loading.
      */
     private static boolean isApplet = true;
     
     
     /**
      * Initializes the applet.
     */
     public void init()
     {
         try
         {
              // A failure here is only logged, and the game goes on with the default look and
              // feel.
              UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         }
         catch (Exception e)
         {
             System.err.println("Can't set look and feel.");
         }
         
         JPanel mainPanel = new JPanel();
         mainPanel.setLayout(new BorderLayout());
         mainPanel.setBorder(BorderFactory.createEtchedBorder());
         
         // All components below use the loaded icons, so they are built only when loading
         // succeeds.
         if ( loadResources() )
         {
        	 panelPopupMenu = new JPopupMenu();
        	 
        	 JMenuItem item = new JMenuItem("Save as Image");
        	 item.addActionListener(this);
        	 item.setActionCommand("Save Image");
        	 panelPopupMenu.add(item);
        	 
        	 mainPanel.addMouseListener(new MouseAdapter()
        	 {
        		public void mousePressed(MouseEvent e) 
        		{
		    	 	// The popup trigger is checked on press, which is where some platforms report
		    	 	// it.
		    	 	if (e.isPopupTrigger())
		    	 	{
		                panelPopupMenu.show(e.getComponent(), e.getX(), e.getY() );
		            }
        		}
        	 });
        	 
             // Create & Set-Up Reset Button
             resetButton = new JButton(resetButtonUpIcon);
             // Margins, focus painting and rollover are turned off so that only the icons show on
             // the reset button.
             resetButton.setPressedIcon(resetButtonDownIcon);
             resetButton.setMargin(new Insets(0, 0, 0, 0));
             resetButton.setFocusPainted(false);
             resetButton.setRolloverEnabled(false);
             resetButton.addActionListener(this);
             
             mainPanel.add(resetButton, BorderLayout.NORTH);
             
             JPanel centerPanel = new JPanel();
             // With no layout manager, each button and mine label is placed by its own setBounds
             // call.
             centerPanel.setLayout(null);
             
             buttonsBufferedImage = new BufferedImage(320, 290, BufferedImage.TYPE_INT_RGB);
             createCanvasGraphic();

             // Create & Set-Up the Buttons / Mines
             for (int i = 0; i < buttonNumber; i++)
             {
                 for (int j = 0; j < buttonNumber; j++)
                 {
               	     // getSubimage shares pixel data with the backdrop, so when reset redraws
               	     // buttonsBufferedImage, the new backdrop shows through these tiles. Tile (2,
               	     // 3) covers x 93 to 123 and y 56 to 83.
               	     m_buttonIcon[i][j] = new ImageIcon(buttonsBufferedImage.
               	    		                            getSubimage(31*j, 28*i, 31, 28));
               	     
               	     m_button[i][j] = new JButton(m_buttonIcon[i][j]);
                     m_button[i][j].setMargin( new Insets(0, 0, 0, 0) );
                     m_button[i][j].setBounds(31*j, 28*i, 31, 28);
                     m_button[i][j].setFocusPainted(false);
                     m_button[i][j].setRolloverEnabled(false);
                     // A single space marks an unpressed cell. updateMineField only acts on
                     // buttons carrying this command.
                     m_button[i][j].setActionCommand(" ");
                     m_button[i][j].addActionListener(this);
                     
                     centerPanel.add(m_button[i][j], BorderLayout.CENTER);
                     
                     // The label is added after its button at the same bounds, so the button
                     // covers it until it is hidden.
                     mine[i][j] = new JLabel(mineIcon);
                     mine[i][j].setBounds(31*j, 28*i, 31, 28);
                     mine[i][j].setVisible(false);
                     centerPanel.add(mine[i][j], BorderLayout.CENTER);
                     
                     // Create random bombs per row / column
                     double randomNumber = buttonNumber * Math.random();
                     // Math.rint gives a value from 0 to 10. Cell (3, 5) gets a mine when the
                     // value is 3 or 5, about a 0.2 chance; a cell with i equal to j can match
                     // only one value.
                     int randomInt = (int) Math.rint(randomNumber);
                     
                     // Place the bombs
                     if ( (randomInt == i) | (randomInt == j) )
                     {
                    	 mine[i][j].setVisible(true);
                    	 mineNumber++;
                     }
                 }
             }
             
             mainPanel.add(centerPanel, BorderLayout.CENTER);
                          
             // Set-Up Status Bar
             statusPanel = new StatusPanel();
             statusPanel.setPreferredSize( new Dimension(310, 21) );
             mainPanel.add(statusPanel, BorderLayout.SOUTH);
         }
         else
             System.out.println("Failed to Load Resources!");
         
         // statusPanel.setStatus(1) is called on start-up and again after each reset.
         getContentPane().add(mainPanel);
         statusPanel.setStatus(1);
     } // End init().
     
     
     /**
      * Resumes the status panel's thread when the host starts
      * the applet.
     */
     public void start()
     {
         // setThreadAction(false) on start and setThreadAction(true) on stop mirror each other.
         statusPanel.setThreadAction(false);
     } // End start().
     
     
     /**
      * Suspends the status panel's thread when the host stops
      * the applet.
     */
     public void stop()
     {
         statusPanel.setThreadAction(true);
     } // End stop().
     
     
     /**
      * Ends the status panel's thread when the host destroys
      * the applet.
     */
     public void destroy()
     {
         // destroy calls suspendPanel rather than setThreadAction.
         statusPanel.suspendPanel(true);
     } // End destroy().
     
     
     /**
      * Grabs an action event and handles the calling of
      * the proper methods for the mine field, reset or saving
      * the image.
      * 
      * @param evt - Event, the occurrence of an AWT event.
     */
     public void actionPerformed(ActionEvent evt)
     {              
         Object source = evt.getSource();
         
         if (source instanceof JButton)
         {  
        	 // Every JButton goes through updateMineField, the reset button included. Its action
        	 // command is never set to a single space, so the mine-field logic skips it.
        	 updateMineField( (JButton) source );
        	 
             if (source == resetButton)
             {
            	 // Both counters are zeroed before reset_ButtonsMines, because that method adds
            	 // each new mine to mineNumber.
            	 mineNumber = 0;
            	 buttonsPushed = 0;
                 reset_ButtonsMines();
                 // Redrawing the shared backdrop gives every tile new artwork without rebuilding
                 // the buttons.
                 createCanvasGraphic();    
                 statusPanel.setStatus(1);
             }  
         } // End of if (source instanceof JButton)
         
         // The menu item is a JMenuItem, not a JButton, so only this command test handles it.
         if (evt.getActionCommand().equals("Save Image"))
		 {
        	 saveImage("png");
        	 return;
		 }
         
     } // End actionPerformed(ActionEvent).
     
     
    /**
     * Loads the javax.swing.ImageIcon resources that are used 
     * with the Swing objects.
     * 
     * @return true if it is a success, otherwise false.
    */
    private boolean loadResources()
    {    	
    	// The separator is used only for file paths when running as an application. Applet loading
    	// always uses "/" with URLs.
    	String fileSeparator = System.getProperty("file.separator");
    	
        if ( (fileSeparator == null) || (fileSeparator.equals("")) )
        	fileSeparator = "/";
        
        String imagesDirectory = "images" + fileSeparator;
        // Order matters: index 0 is the reset up icon, 1 is reset down, 2 is the mine, and 3
        // onward are the digit tiles in ascending order.
        String[] imageStrings = { "resetButton_up.jpg",
                                  "resetButton_down.jpg",
                                  "landmine_24x20.jpg",
                                  "button0_24x20.jpg", "button1_24x20.jpg",
                                  "button2_24x20.jpg", "button3_24x20.jpg",
                                  "button4_24x20.jpg", "button5_24x20.jpg",
                                  "button6_24x20.jpg", "button7_24x20.jpg",
                                  "button8_24x20.jpg", "button9_24x20.jpg",
                                };
        
        Image[] images = new Image[imageStrings.length];
        MediaTracker mediaImageTracker = new MediaTracker(this);
        
        for (int i = 0; i < imageStrings.length; i++)
        {
        	// Applets load relative to the code base URL. The application loads from an "images"
        	// directory resolved against the working directory.
        	if (isApplet)
        		images[i] = getImage(getCodeBase(), "images/" + imageStrings[i]);
        	else
        		images[i] = Toolkit.getDefaultToolkit().getImage(imagesDirectory + imageStrings[i]);
        	
             mediaImageTracker.addImage(images[i], i);
        }
        
        try
        {
            // Blocks until every image is loaded or has failed, so the icons below wrap complete
            // images. A null entry or an interrupt reports failure to init.
            mediaImageTracker.waitForAll();
            
            for (int i = 0; i < images.length; i++)
            {
                if (images[i] == null)
                    return(false);
            }   
        }
        catch (InterruptedException e)
        {
            return(false);
        }
        
        // Create the Resources ImageIcons
        resetButtonUpIcon = new ImageIcon(images[0]);
        resetButtonDownIcon = new ImageIcon(images[1]);
        mineIcon = new ImageIcon(images[2]);
        
        // Entries 3 to 11 fill digit icons 0 to 8; the loop bound is set by the icon array's
        // length.
        for ( int i = 3; i < (buttonNumbersIcons.length + 3); i++)
            buttonNumbersIcons[i - 3] = new ImageIcon(images[i]);
        
        // Load the audio resources
        if (isApplet)
        {
            bombSound = getAudioClip(getCodeBase(), "sounds/smallexplosion.au");
        	winSound = getAudioClip(getCodeBase(), "sounds/win.au");
        } 
        else
        {
            // Calls the private String overload below, which returns a Clip or null. This differs
            // from the applet's URL-based getAudioClip used above.
            bombClip = getAudioClip("sounds" + fileSeparator + "smallexplosion.wav");
        	winClip = getAudioClip("sounds" + fileSeparator + "win.wav");
        }
            
        
        return(true);
        
    } // End loadResources().
    
    
    /**
     * Gets a Clip data line object and instantiates a new
     * sound clip based on the provided audio file.
     * 
     * @param fileName - the Path of the audio sound file.
     * @return Clip object if successful, otherwise null.
    */
    private Clip getAudioClip(String fileName)
    {
    	// The relative path is resolved against the working directory.
    	File audioFile = new File(fileName);
    	
    	
    	try
    	{	
	    	AudioInputStream audioInputStream;
	    	try 
	    	{
	    		// An unreadable format returns null before any stream is opened. Read failures at
	    		// any step fall to the outer IOException handler.
	    		audioInputStream = AudioSystem.getAudioInputStream(audioFile);
			} 
	    	catch (UnsupportedAudioFileException e)
			{
	    		System.out.println("Unsupported Audio File Format.\n" + e);
	    		return(null);
			}
	    	
	    	AudioFormat audioFormat = audioInputStream.getFormat();
	        // Asks for a Clip line that matches the file's format. A mixer that cannot provide one
	        // gives null rather than an exception.
	        DataLine.Info dataLineInfo = new DataLine.Info(Clip.class, audioFormat);
	        
	        if (!AudioSystem.isLineSupported(dataLineInfo))
	        {
	            System.out.println("Line NOT Supported");
	            audioInputStream.close();
	            return(null);
	        }
	        
	        try 
	        {
	            Clip clip = (Clip) AudioSystem.getLine(dataLineInfo);
	            // open reads the audio data into the clip, so the stream can be closed right
	            // after.
	            clip.open(audioInputStream);
	            audioInputStream.close();
	            
	            return(clip);
	        }
	        catch (LineUnavailableException e)
	        {
	        	System.out.println("Line Unavailable.\n" + e);
	        	audioInputStream.close();
	        	return(null);
	        }
    	} // End try
    	catch (IOException e)
    	{
    		System.out.println("Audio File Read Error.\n" + e);
    		return(null);
    	}    	
    	
    } // End getAudioClip(String).
    
    
    /** 
     * Creates a graphic for the canvas used to initiate the
     * reset buttons, used to create a random back drop
     * for the game.
    */
    private void createCanvasGraphic()
    {   
        // Number of random shapes drawn over the background fill.
        int objectNumber = 100;
        
        Graphics2D g2D = buttonsBufferedImage.createGraphics();        
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                             RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Draw into the buffered image
        BasicStroke pen_solid = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND);
        g2D.setStroke(pen_solid);
        // The backdrop starts as the component's background colour so that areas left undrawn
        // match the panel.
        g2D.setPaint(getBackground());
     
        // Sets the background color of the canvas
        int widthBound = buttonsBufferedImage.getWidth();
        int heightBound = buttonsBufferedImage.getHeight();
        
        g2D.fillRect(0, 0, widthBound, heightBound);
        
        // Create the random drawing object
        for (int i = 0; i < objectNumber; i++)
        {
            double randomNumber = widthBound * Math.random();
            // Subtracting 50 lets shapes start up to 50 pixels off the top or left edge. With
            // width 320, x falls between -50 and 270.
            int positionX = (int) Math.rint(randomNumber) - 50;
            
            randomNumber = heightBound * Math.random();
            int positionY = (int) Math.rint(randomNumber) - 50;
            
            // Each side is 10 to 210 pixels.
            randomNumber = 10 + ( 200 * Math.random() );
            int shapeWidth = (int) Math.rint(randomNumber);
            randomNumber = 10 + ( 200 * Math.random() );
            int shapeHeight = (int) Math.rint(randomNumber);
            
            // Each colour channel falls between 15 and 255, inside Color's 0 to 255 range.
            randomNumber = 15 + ( 240 * Math.random() );
            int rgb_Red1 = (int) Math.rint(randomNumber);
            randomNumber = 15 + ( 240 * Math.random() );
            int rgb_Green1 = (int) Math.rint(randomNumber);
            randomNumber = 15 + ( 240 * Math.random() );
            int rgb_Blue1 = (int) Math.rint(randomNumber);
            Color baseColor1 = new Color(rgb_Red1, rgb_Green1, rgb_Blue1);
            
            randomNumber = 15 + ( 240 * Math.random() );
            int rgb_Red2 = (int) Math.rint(randomNumber);
            randomNumber = 15 + ( 240 * Math.random() );
            int rgb_Green2 = (int) Math.rint(randomNumber);
            randomNumber = 15 + ( 240 * Math.random() );
            int rgb_Blue2 = (int) Math.rint(randomNumber);
            Color baseColor2 = new Color(rgb_Red2, rgb_Green2, rgb_Blue2);
            
            // A cyclic vertical gradient fixed to the image, not to the shape: it runs from colour
            // 1 at y = 0 to colour 2 at y = shapeHeight/2 and then repeats.
            Paint paintGradient = new GradientPaint(0.0f, 0.0f,
                                                    baseColor1, 0.0f, shapeHeight / 2.0f,
                                                    baseColor2, true);           
            g2D.setPaint(paintGradient);
            
            randomNumber = 2 * Math.random();
            
            // rint of a value from 0 to 2 gives 0, 1 or 2: 0 and 2 each take about a quarter of
            // draws and 1 takes half. For example, 0.4 gives an oval, 1.3 a gradient rectangle,
            // and 1.7 a raised 3D rectangle in solid colour 2.
            if ( (int) Math.rint(randomNumber) == 0)
                g2D.fillOval(positionX, positionY, shapeWidth, shapeHeight);
            else if ( (int) Math.rint(randomNumber) == 1)
                g2D.fillRect(positionX, positionY, shapeWidth, shapeHeight);
            else
            {
                // fill3DRect shades its edges from the current colour, so a plain colour is set in
                // place of the gradient.
                g2D.setPaint(baseColor2);
                g2D.fill3DRect(positionX, positionY, shapeWidth, shapeHeight, true);
            }
        } // End for (int i = 0; i < objectNumber; i++)
        
        // Frees the graphics context created above; the image keeps what was drawn.
        g2D.dispose();
    } // End createCanvasGraphic().
    
    
    /**
     * Update the button layout and mine field according to
     * the game activities.
     * 
     * @param source - JButton, a Swing button.
    */
    private void updateMineField(JButton source)
    {
        // button_x is the row and button_y the column of the pressed cell; they stay 0 if no
        // unflagged hidden button is found.
        boolean mineHit = false;
        int button_x = 0;
        int button_y = 0;
        
    	 // Press button
        if ( source.getActionCommand() == " " )
        {
            // Hiding the button marks it as pressed for the search below.
            source.setVisible(false);
            // Counts every press, the fatal one included. The mineHit test below keeps that press
            // from winning, and a hit drops the count so that later presses cannot win either.
            buttonsPushed++;
            
            // Mark hidden buttons not yet flagged, the last one found is the pressed one
            for (int i = 0; i < buttonNumber; i++)
            {
                for (int j = 0; j < buttonNumber; j++)
                {
               	    boolean button_ON = m_button[i][j].isVisible();
               	    
               	    if ( (button_ON == false) &&
               	    	 (m_button[i][j].getActionCommand() != "f")
                       )
               	    {
               	 	    // Marking the cell "f" makes each press count only once. Later clicks on
               	 	    // this button fail the single-space test at the top.
               	 	    m_button[i][j].setActionCommand("f");
               	 	    button_x = i;
               	 	    button_y = j;
               	 	    
               	 	    // The mine label under the cell decides the outcome.
               	 	    mineHit = mine[button_x][button_y].isVisible();
               	    }
                }
            }
            
            if (mineHit)
            {
            	// Applets play an AudioClip. The application rewinds its Clip with
            	// setFramePosition(0) so that it replays from the start on each hit.
            	if (isApplet)
            	{
            		if (bombSound != null)
            			bombSound.play();
            	}
            	else
            	{
            		if (bombClip != null)
            		{
            			bombClip.setFramePosition(0);
            			bombClip.start();
            		}	
            	}	
           	 
                // Hides the buttons over mines, which uncovers their labels, and flags them so
                // they ignore further presses.
                removeButtons();
                statusPanel.setStatus(2);
                // Below any count that the remaining presses can reach.
                buttonsPushed = -(buttonNumber * buttonNumber);
             }
             else
             	 placeMineText(button_x, button_y);
             
             // Win test: with 100 cells and 18 mines, the 82nd safe press wins.
             if ( ( (buttonNumber * buttonNumber) - mineNumber) == buttonsPushed)
             {
            	 // Guards the case where the press that reaches the count is itself a hit.
            	 if (mineHit == false)
            	 {
		            removeButtons();
		            statusPanel.setStatus(3);  
		            
		            if (isApplet)
		            {
		            	if (winSound != null)
		            		winSound.play();
		            	// Returning here skips the application sound path below.
		            	return;
		            }
		            
		            if (winClip != null)
		            {
		            	winClip.setFramePosition(0);
		            	winClip.start();
		            	return;
		            }	
            	 } // if
             } // if
        } // if
        
    } // End updateMineField(JButton).
    
    
    /**
     * Reset the initial layout and mine field.
    */
    private void reset_ButtonsMines()
    {       	
    	for (int i = 0; i < buttonNumber; i++)
   	    {
            for (int j = 0; j < buttonNumber; j++)
            {
           	    // Puts back the backdrop tile that may have been replaced by a number icon, and
           	    // makes the cell pressable again.
           	    m_button[i][j].setIcon(m_buttonIcon[i][j]);
           	    m_button[i][j].setVisible(true);
           	    m_button[i][j].setActionCommand(" ");
           	    
           	    // Every label is cleared first so that mines from the last round do not carry
           	    // over. The placement rule is the same as in init, with a fresh draw for each
           	    // cell.
           	    mine[i][j].setVisible(false);
           	    
           	    double randomNumber = buttonNumber * Math.random();
                int randomInt = (int) Math.rint(randomNumber);
                
                // Place the bombs
                if ( (randomInt == i) | (randomInt == j) )
                {
               	 mine[i][j].setVisible(true);
               	 mineNumber++;
                }
            }
   	    }
    } // End reset_ButtonsMines().
    
    
    /**
     * Remove the buttons from the mine field.
    */
    private void removeButtons()
    {       	
    	for (int k = 0; k < buttonNumber; k++)
   	    {
            for (int l = 0; l < buttonNumber; l++)
            {
           	    // Only buttons over mines are touched; number tiles and unpressed safe cells keep
           	    // their state.
           	    if ( mine[k][l].isVisible() )
           	    {
           	    	m_button[k][l].setVisible(false);
           	    	m_button[k][l].setActionCommand("f");
           	    }
            }
   	    }
    } // End removeButtons().
    
    
    /**
     * Place the numeral count for an adjacent mines to the
     * button passed.
     * 
     * @param pos_x - coordinate x for initial button pressed.
     * @param pos_y - coordinate y for initial button pressed.
    */
    private void placeMineText(int pos_x, int pos_y)
    {
    	// pos_x is the row and pos_y the column. The nine flags below split the grid into corners,
    	// borders and interior so that each branch reads only in-range neighbours.
    	int mineCount = 0;
    	
    	// Position of the button within the grid
    	boolean corner_TL = pos_x == 0 & pos_y == 0;
    	// With pos_x 0 and pos_y 4, only border_T is true. That branch checks (0,5), (1,5), (1,4),
    	// (1,3) and (0,3).
    	boolean border_T = pos_x == 0 & pos_y != 0 & pos_y != (buttonNumber - 1);
    	boolean corner_TR = pos_x == 0 & pos_y == (buttonNumber - 1);
    	// Left border covers rows 1 to 8 of column 0.
    	boolean border_L = pos_x != 0 & pos_x != (buttonNumber - 1) & pos_y == 0;
    	// Interior cells have all eight neighbours, so the count here can reach 8, the highest
    	// digit icon.
    	boolean center = pos_x != 0 & pos_x != (buttonNumber - 1) & pos_y != 0 & pos_y != (buttonNumber - 1);
    	boolean border_R = pos_x != 0 & pos_x != (buttonNumber - 1) & pos_y == (buttonNumber - 1);
    	boolean corner_BL = pos_x == (buttonNumber - 1) & pos_y == 0;
    	boolean border_B = pos_x == (buttonNumber - 1) & pos_y != 0 & pos_y != (buttonNumber - 1);
    	boolean corner_BR = pos_x == (buttonNumber - 1) & pos_y == (buttonNumber - 1);
    	
    	// Top left corner of grid
       	if (corner_TL)
        {
       		if ( mine[pos_x][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y + 1].isVisible() )
       			mineCount++;
        }
       	// Top border of grid
       	else if (border_T)
       	{
       		if ( mine[pos_x][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x][pos_y - 1].isVisible() )
       			mineCount++;
       	}
       	// Top right corner of grid
       	else if (corner_TR)
       	{
       		if ( mine[pos_x][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y - 1].isVisible() )
       			mineCount++;
       	}
       	// Left border of grid
       	else if (border_L)
       	{
       		if ( mine[pos_x - 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y].isVisible() )
       			mineCount++;
       	}
       	// Center grid area
       	else if (center)
       	{
       		if ( mine[pos_x][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y + 1].isVisible() )
       			mineCount++;
       	}
       	// Right border of grid
       	else if (border_R)
       	{
       		if ( mine[pos_x + 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x + 1][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y].isVisible() )
       			mineCount++;
       	}
       	// Bottom left corner of grid
       	else if (corner_BL)
       	{
       		if ( mine[pos_x - 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x][pos_y + 1].isVisible() )
       			mineCount++;
       	}
       	// Bottom border of grid
       	else if (border_B)
       	{
       		if ( mine[pos_x][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y - 1].isVisible() )
       			mineCount++;
       			
       		if ( mine[pos_x - 1][pos_y].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y + 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x][pos_y + 1].isVisible() )
       			mineCount++;
       	}
       	// Bottom right corner of grid
       	else if (corner_BR)
       	{
       		if ( mine[pos_x][pos_y - 1].isVisible() )
       			mineCount++;
       		
       		if ( mine[pos_x - 1][pos_y - 1].isVisible() )
       			mineCount++;
       			
       		if ( mine[pos_x - 1][pos_y].isVisible() )
       			mineCount++;
       	}
    	
    	// Shows the count as the button's icon. The button is made visible again but keeps its "f"
    	// command, so it no longer reacts as a cell.
    	m_button[pos_x][pos_y].setIcon(buttonNumbersIcons[mineCount]);
    	m_button[pos_x][pos_y].setVisible(true);
    	
    } // End placeMineText(int, int).
    
    
    /**
	 * Saves the buffered image as a PNG image file.
	 * 
	 * @param itype -  String representing the image type to be saved.
	*/
	private void saveImage(String itype)
	{
		// The image is null only if loading failed in init.
		if (buttonsBufferedImage == null)
			return;
		
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Save PNG Image File");
		
		// A null parent centres the dialog on the screen.
		int fileChooserResult = fileChooser.showSaveDialog(null);
		
		if (fileChooserResult != JFileChooser.APPROVE_OPTION)
			return;

		File savedFile = fileChooser.getSelectedFile();
		
		// The test ignores case, so "Board.PNG" is kept while "board" becomes "board.png".
		if ( !savedFile.getName().toLowerCase().endsWith(".png") )
		{
			try
			{
				savedFile = new File(savedFile.getAbsolutePath() + ".png");
			}
			catch (SecurityException se)
			{
				JOptionPane.showMessageDialog(null, se.getMessage(), "Image Save Error.",
			                                  JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		
		try
		{
			// Writes the whole 320 by 290 backdrop, not the board as shown on screen.
			ImageIO.write(buttonsBufferedImage, "png", savedFile);
		}
		catch (Exception exp)
		{
			// Any write failure, including an IOException from ImageIO, is reported in a dialog
			// rather than thrown.
			JOptionPane.showMessageDialog(null, exp.getMessage(), "Image Save Error.",
			                              JOptionPane.ERROR_MESSAGE);
		}
		
		return;
		
	} // End saveImage(String).
	
	
	/**
     * The main entry of the application. Creates the application
     * and invokes the init() method.
     * 
     * @param args the command line arguments.
    */
    public static void main(String[] args)
    {
    	// Builds the frame on the event dispatch thread, as Swing requires.
    	SwingUtilities.invokeLater(new Runnable()
        {
    		public void run()
    		{
	            JFrame landMineSweeperFrame = new JFrame("Landmines");
	            // The fixed size fits the 310-pixel-wide board, the reset button and the 21-pixel
	            // status bar.
	            landMineSweeperFrame.setSize( new Dimension(322, 360) );
	            landMineSweeperFrame.setResizable(false);
	            landMineSweeperFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	            
	            LandMines landminesApplet = new LandMines();
	            // Must precede init so that loadResources reads files instead of calling applet
	            // URL methods, which need an applet context.
	            isApplet = false;
	            landminesApplet.init();
	            landMineSweeperFrame.getContentPane().add(landminesApplet);
	                
	            landMineSweeperFrame.setVisible(true);
    		}
        });
    } // End main(String[]).
    
    
    /**
     * Returns information about the applet such as the
     * name, version and author.
     * 
     * @return String formatted with applet information.
    */
    public String getAppletInfo()
    {
        // Fixed text with CRLF line endings.
        return("Name: LandMines Version 1.6\r\n" +
               "Author: Jane Sample\r\n" +
               "Email: jane.sample@mail.example\r\n");
    }
    
    
    /**
     * Returns the parameter information for the applet
     * in it's current state.
     * 
     * @return String[][] of the parameter information.
    */
    public String[][] getParameterInfo()
    {
    	// A single row stating that the applet takes no parameters.
    	String[][] parameterString = { {"Parameters",  "None", "\r\n"} };
    	
    	return(parameterString);
    }
    
    
} // End LandMines.java
