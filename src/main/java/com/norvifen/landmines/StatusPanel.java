package com.norvifen.landmines;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * These graphics will be used on the LandMines status panel based on
 * what reveal matrix image has been clicked during game play.
 *
 */
class StatusPanel extends JPanel implements Runnable
{
	// Serial Version ID
	private static final long serialVersionUID = 9151952663792312773L;

	private AffineTransform offsetTranslation;                 // Off set translation
	private LinkedList<GeneralPath> parallelogramList;        // List of paralleograms
	private transient Image offScreenGraphicsImage;        			// Off screen image.
	private volatile int status = 0;                               // Status case.
	private boolean mineHitToggle;                          // Toggle display of mine hit status. 

	private volatile boolean runThread;                             // Flag for running thread.
	private volatile boolean suspendThread;                         // Suspending the thread second option.
	
	private int frameDelay = 30;                               // Amount of delay between repaint.

	private static final int parallelogramNumber = 15;              // Number of parallelograms to generate.
	private static final int parallelogramSpacing = 24;             // Amount of spacing between each parallelogram

	private int winOffSet;                                // Win formation offset.

	/**
	 * Class Constructor
	 */
	protected StatusPanel()
	{
		mineHitToggle = true;

		setBorder(BorderFactory.createEmptyBorder());

		winOffSet = 1;

		offsetTranslation = new AffineTransform();
		// Each play frame shifts every parallelogram 1 px to the right.
		offsetTranslation.setToTranslation(1.0, 0);

		// Generate a collection of parallelograms to be
		// transform for the play dynamic status background.
		parallelogramList = new LinkedList<GeneralPath>();
		for (int i = 0; i < parallelogramNumber; i++)
		{
			parallelogramList.add(i, createParallelogram(i * parallelogramSpacing));

		}

		runThread = true;
		suspendThread = false;

		// The render thread starts here, so it can run before the caller has finished adding the
		// panel. Until the panel has a graphics context and a non-zero size, render() draws
		// nothing.
		Thread t = new Thread(this, "StatusPanel");
		t.start();
	}


	/**
	 * Runs the thread and calls the render method to either
	 * update or create the win, mine hit, or play graphics
	 * to be displayed, then performs a time step between the
	 * thread delay.
	 */
	public void run()
	{
		while (runThread)
		{
			render();
			timeStep();
		}
	}

	/**
	 * Handles obtaining the component size and checking if it is
	 * non-zero before handing off the image check data.
	 */
	private void render()
	{
		Graphics panelGraphics = getGraphics();
		if (panelGraphics != null)
		{
			Dimension d = getSize();
			if (checkImage (d))
			{
				// Draw off screen, then copy the image to the panel.
				Graphics offScreenGraphics = offScreenGraphicsImage.getGraphics();
				drawPanel(offScreenGraphics);
				offScreenGraphics.dispose();
				panelGraphics.drawImage(offScreenGraphicsImage, 0, 0, null);
			}
			panelGraphics.dispose();
		}
	}

	/**
	 * Determines if the Dimension d is non-zero.  If so, check to see
	 * if the Image is null or not, and whether it is the same size of
	 * the Dimension d.  If so we are good to go, otherwise we need to
	 * call the createImage method with the non-zero dimensions.
	 * 
	 * @param d a dimension representing the component size.
	 * @return a boolean flag indicating whether the image is good or not.
	 */
	private boolean checkImage (Dimension d)
	{
		if (d.width > 0 && d.height > 0)
		{
			// The off-screen image is rebuilt whenever the panel size changes, or when it is null,
			// as after deserialization, since it is transient.
			if (offScreenGraphicsImage == null ||
					offScreenGraphicsImage.getWidth(null) != d.width ||
					offScreenGraphicsImage.getHeight(null) != d.height)
			{
				offScreenGraphicsImage = createImage (d.width, d.height);
			}

			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Creates a delay between the time steps for the thread.
	 */
	private void timeStep()
	{
		try
		{
			Thread.sleep(frameDelay);
			synchronized (this)
			{
				while (suspendThread && runThread) wait();
			}
		}
		catch (InterruptedException e)
		{
			// An interrupt only ends the current delay. The run loop keeps going while runThread
			// is true.
			System.out.println ("Process Interrupted.");
		}
	}

	/**
	 * Overriding the paintComponent method shows the last frame
	 * that the thread drew, or, before it has drawn one, draws the
	 * graphics for the current status directly on the panel.
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		if (offScreenGraphicsImage != null)
		{
			g.drawImage(offScreenGraphicsImage, 0, 0, null);
		}
		else if (getSize().width != 0 || 
				getSize().height != 0)
		{
			drawPanel(g);
		}
	}

	/**
	 * Determines the case to be used and then calls the appropriate draw method to 
	 * display the graphics for the status.  Synchronized because both the thread
	 * and paintComponent draw, and a parallelogram list changed by one while the
	 * other iterates it would fail on every next().
	 * 
	 * @param g a static reference to the Graphics.
	 */
	private synchronized void drawPanel(Graphics g)
	{ 
		// frameDelay is set on every frame from the current status: 30 ms for play, 100 ms for
		// mine hit and 5 ms for winner. Status 0 and unknown values draw nothing and keep the last
		// delay.
		switch (status)
		{
		case 0: // Initial

			break;
		case 1: // Playing

			frameDelay = 30;
			drawPlayGraphics(g);

			break;
		case 2: // Mine Hit

			frameDelay = 100;
			drawMineHitGraphics(g);
			// The colors flip on every frame, so at 100 ms per frame they swap roughly ten times a
			// second.
			mineHitToggle = !mineHitToggle;	// Toggle flag.			

			break;
		case 3: // Winner

			frameDelay = 5;
			drawWinnerGraphics(g);

			break;
		default:

		}

	}

	/**
	 * Draws a yellow background and then transforms or draws new parallelograms
	 * to be displayed.
	 * 
	 * @param g a static reference to the Graphics.
	 */
	private void drawPlayGraphics(Graphics g)
	{
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The gradient is cyclic with a 12 px period, so it repeats in vertical bands down the
		// panel.
		Paint paintGradient = new GradientPaint(0, 0, Color.YELLOW, 0, 12, Color.BLACK, true);

		int panelWidth = getWidth();
		int panelHeight = getHeight();

		// Draw background rectangle
		g2D.setColor(Color.YELLOW);
		g2D.fillRect(0, 0, panelWidth, panelHeight);

		g2D.setColor(Color.BLACK);
		g2D.drawRect(0, 0, panelWidth, panelHeight);

		Iterator<GeneralPath> parallelogramIterator = parallelogramList.iterator();
		GeneralPath outOfBoundParallelogram = null;

		g2D.setPaint(paintGradient);
		while (parallelogramIterator.hasNext())
		{
			try
			{
				// Draw the parallelograms and transform their place.
				GeneralPath currentParallelogram = parallelogramIterator.next();

				g2D.fill(currentParallelogram);
				currentParallelogram.transform(offsetTranslation);

				// After closePath the current point is the path's first point, the top-left corner
				// at (offset, 0). A parallelogram is recycled only once that corner passes the
				// right edge.
				if (currentParallelogram.getCurrentPoint().getX() > panelWidth)
				{
					outOfBoundParallelogram = currentParallelogram;
				}
			}
			catch (ConcurrentModificationException modException)
			{
				// Nothing to report
			}

		}

		// If have a parallelogram out of bounds we need to remove it and place a new one
		// at the start of the list.
		if (outOfBoundParallelogram != null)
		{
			// Only the last out-of-bound parallelogram found in a pass is replaced, so at most one
			// is recycled per frame. Removing one and pushing one keeps the list at
			// parallelogramNumber entries.
			parallelogramList.remove(outOfBoundParallelogram);
			// At -20 the new shape's right-most point, offset + 20, sits at x = 0, so it slides in
			// from the left edge. push() puts it at the head of the list.
			parallelogramList.push(createParallelogram(-20));
		}
	}


	/**
	 * Draws a background display consisting of Red and Yellow colors changing
	 * back and forth to give the appearance of a mine hit condition.
	 * 
	 * @param g a static reference to the Graphics.
	 */
	private void drawMineHitGraphics(Graphics g)
	{
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int panelWidth = getWidth();
		int panelHeight = getHeight();
		Font boldFont;
		String fontName;
		int fontSize;
		String boomString = "B o o m !!!";

		if (getFont() != null)
		{
			fontName = getFont().getFontName();
			fontSize = getFont().getSize();

			// The font is capped at 12 points so the text fits the short status bar.
			if (fontSize > 12)
			{
				fontSize = 12;
			}
			boldFont = new Font(fontName, Font.BOLD, fontSize);
		}
		else
		{
			boldFont = new Font ("Serif", Font.BOLD, 12);		// Default Font.
		}


		g2D.setFont (boldFont);
		FontMetrics fontMetrics = g2D.getFontMetrics ();				

		int stringWidth = fontMetrics.stringWidth(boomString);
		int stringHeight = fontMetrics.getHeight();

		Paint backgroundPaintGradient;
		Color boomColor;

		if (mineHitToggle)
		{
			backgroundPaintGradient = new GradientPaint(0, 0, Color.YELLOW, 0, 12, Color.RED, true);
			boomColor = Color.YELLOW;
		}
		else
		{
			backgroundPaintGradient = new GradientPaint(0, 0, Color.RED, 0, 12, Color.YELLOW, true);
			boomColor = Color.RED;
		}

		// Draw background rectangle
		g2D.setPaint(backgroundPaintGradient);
		g2D.fillRect(0, 0, panelWidth, panelHeight);


		g2D.setColor(Color.BLACK);
		g2D.drawRect(0, 0, panelWidth, panelHeight);

		g2D.setColor(boomColor);
		// Centers the text. The y value is a baseline. For example, width 200 and a string width
		// of 60 give x = 70.
		g2D.drawString(boomString, (panelWidth - stringWidth) / 2, (panelHeight + stringHeight) / 2);

	}

	/**
	 * Draws a black background with a green border, string in a green to orange
	 * gradient, and moves two green rectangles outward from the string producing
	 * a fan like effect.
	 * 
	 * @param g a static reference to the Graphics.
	 */
	private void drawWinnerGraphics(Graphics g)
	{
		Graphics2D g2D = (Graphics2D) g;
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		int panelWidth = getWidth();
		int panelHeight = getHeight();
		Font boldFont;
		String fontName;
		int fontSize;
		String winString = "W i n n e r !";

		if (getFont() != null)
		{
			fontName = getFont().getFontName();
			fontSize = getFont().getSize();

			if (fontSize > 12)
			{
				fontSize = 12;
			}
			boldFont = new Font(fontName, Font.BOLD, fontSize);
		}
		else
		{
			boldFont = new Font ("Serif", Font.BOLD, 12);		// Default Font.
		}			

		g2D.setFont (boldFont);
		FontMetrics fontMetrics = g2D.getFontMetrics ();				

		int stringWidth = fontMetrics.stringWidth(winString);
		int stringHeight = fontMetrics.getHeight();

		Paint paintGradient = new GradientPaint(0, 2, 
				Color.GREEN, 0, stringHeight / 2.0f, 
				Color.ORANGE, true);

		// Draw background rectangle
		g2D.setPaint(Color.BLACK);
		g2D.fillRect(0, 0, panelWidth, panelHeight);

		g2D.setColor(Color.GREEN);
		g2D.drawRect(0, 0, panelWidth, panelHeight);

		g2D.setPaint(paintGradient);
		g2D.drawString(winString, (panelWidth - stringWidth) / 2, (panelHeight + stringHeight) / 2);

		// Positions of the side bars, moving outward from the string.
		int rectX1Position = (panelWidth - stringWidth) / 2 - winOffSet;
		int rectX2Position = (panelWidth + stringWidth) / 2 + winOffSet;

		// Restart the bars next to the string once the left one passes the panel edge.
		if (rectX1Position < 0)
		{
			winOffSet = 1;
			rectX1Position = (panelWidth - stringWidth) / 2 - winOffSet;
			rectX2Position = (panelWidth + stringWidth) / 2 + winOffSet;
		}

		g2D.setPaint(Color.GREEN);
		// The left bar is drawn 15 px left of rectX1Position and is 10 wide, so it ends 5 px short
		// of that position. Both bars start at y = 1, inside the border.
		g2D.fill3DRect(rectX1Position - 15, 1, 10, panelHeight - 1, true);
		g2D.fill3DRect(rectX2Position, 1, 10, panelHeight - 1, true);

		winOffSet++;
	}


	/**
	 * Creates a parallelogram path, staring at at an offset from the left.
	 * 
	 * @param offset an integer offset from the left to create the parallelogram.
	 * @return a general path use for repainting or creating parallelograms.
	 */
	private GeneralPath createParallelogram(int offset)
	{

		GeneralPath path = new GeneralPath();
		// The points are (o,0), (o+10,0), (o+20,21) and (o+10,21), giving a 10 px wide, 21 px tall
		// slanted band. For example, i = 2 gives o = 48.
		path.moveTo(offset, 0);
		path.lineTo(offset + 10, 0);
		path.lineTo(offset + 20, 21);
		path.lineTo(offset + 10, 21);
		path.closePath();

		return path;

	}


	/**
	 * Sets the status to be displayed.  This method must be synchronized to protect variables
	 * from being shared by the thread running these graphics or other thread accessing.
	 * 
	 * @param statusCase a variable indicating the status graphics to be drawn:
	 * 0: Initial
	 * 1: Playing
	 * 2: Mine hit
	 * 3: Game winner. 
	 */
	public synchronized void setStatus(int statusCase)
	{
		status = statusCase;
	}


	/**
	 * Sets the suspendThread boolean to either initiate or discontinue 
	 * the thread.  This method must be synchronized to protect variables
	 * from being shared by the thread running these graphics or other thread accessing.
	 * 
	 * @param action a boolean indicating that the thread should be disabled or not.
	 */
	public synchronized void setThreadAction(boolean action)
	{
		suspendThread = action;
		if (!suspendThread) notify();
	}


	/**
	 * Stops or allows the panel thread's run loop, waking the
	 * thread if it is suspended.
	 * 
	 * @param action a boolean indicating that the thread should be disabled or not.
	 */
	public synchronized void suspendPanel (boolean action)
	{
		// Once the run loop has seen false and returned, passing false again does not restart it,
		// because no new thread is created.
		runThread = !action;
		notify();
	}
	

}
