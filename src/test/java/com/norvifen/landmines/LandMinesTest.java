/*
 * Drives the game end to end. Each test opens a board, either through main or through init() with
 * a proxy acting as the applet host, then presses cells on the event thread and reads private
 * state by reflection to check icons, status, mines, saved images and the status thread. Every
 * action goes through invokeAndWait, so an assertion runs only after the event thread has handled
 * the click. Dialogs and threads are found by polling the global window and thread lists. The
 * status field reads 1 while play goes on, 2 after a mine and 3 once every safe cell is open.
 */
package com.norvifen.landmines;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Tests of the game's jobs, through the frame that LandMines.main opens or through
 * init() as an applet host calls it. Swing needs a display, so they run under Xvfb.
 */
public class LandMinesTest
{
	/**
	 * Side of the square board. A flat index k maps to row k / N and column k % N; for example, 23
	 * gives row 2, column 3.
	 */
	private static final int N = 10;

	// A status thread or event thread caught in a loop fails its test instead of hanging the run.
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	/**
	 * Looks only in the owner's own class, since getDeclaredField does not search superclasses.
	 * The unchecked cast means a wrong T fails at the caller with a ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	private static int status(LandMines game) throws Exception
	{
		// Reads in two steps: first the panel held by the game, then the int status kept inside
		// that panel.
		return field(field(game, "statusPanel"), "status");
	}

	/** Runs the README's start, LandMines.main, and returns the board of the frame it opened. */
	private static LandMines openBoard() throws Exception
	{
		// Frames left open by earlier tests in the same JVM are recorded here, so the loop below
		// can pick out only the frame that main adds.
		List<Frame> before = Arrays.asList(Frame.getFrames());
		LandMines.main(new String[0]);
		// An empty task queued and waited on lets anything main placed on the event thread run
		// before the frames are inspected.
		SwingUtilities.invokeAndWait(() -> {});
		for (Frame frame : Frame.getFrames())
			if (!before.contains(frame))
			{
				assertEquals("Landmines", frame.getTitle());
				assertEquals(new Dimension(322, 360), frame.getSize());
				// The board is expected as the first child of the frame's content pane.
				return (LandMines) ((JFrame) frame).getContentPane().getComponent(0);
			}
		throw new AssertionError("LandMines.main opened no frame");
	}

	private static void press(JButton button) throws Exception
	{
		// doClick(0) presses with no hold delay, and invokeAndWait returns only after the button's
		// listeners have run.
		SwingUtilities.invokeAndWait(() -> button.doClick(0));
	}

	/** The board that init() builds: 100 cells with their mine labels, the reset button, every image, status 1. */
	private static void assertBoard(LandMines game) throws Exception
	{
		JButton[][] buttons = field(game, "m_button");
		// The grid's container should hold 2 * 10 * 10 = 200 children: one button and one mine
		// label per cell.
		assertEquals(2 * N * N, buttons[N - 1][N - 1].getParent().getComponentCount());
		assertTrue(SwingUtilities.isDescendingFrom(field(game, "resetButton"), game));
		List<ImageIcon> icons = new ArrayList<>(Arrays.asList((ImageIcon[]) field(game, "buttonNumbersIcons")));
		for (String name : new String[] { "resetButtonUpIcon", "resetButtonDownIcon", "mineIcon" })
			icons.add(field(game, name));
		for (ImageIcon icon : icons)
			assertEquals(MediaTracker.COMPLETE, icon.getImageLoadStatus());
		assertEquals(1, status(game));
	}

	@Test
	public void mainOpensTheBoard() throws Exception
	{
		LandMines game = openBoard();
		assertBoard(game);
		assertTrue(game.isShowing());
	}

	@Test
	public void appletInitReadsTheBoardFromTheCodeBase() throws Exception
	{
		// The field is static, as set(null, ...) shows, so the flag stays true for any later test
		// in the same JVM.
		Field isApplet = LandMines.class.getDeclaredField("isApplet");
		isApplet.setAccessible(true);
		isApplet.set(null, true);
		// The working directory as a file URL, so image paths resolve from the project root.
		URL codeBase = new File("").getAbsoluteFile().toURI().toURL();
		// The host's part: its stub and context, which hand out the code base and its images.
		InvocationHandler host = (Object proxy, Method method, Object[] args) ->
		{
			switch (method.getName())
			{
			case "getCodeBase": return codeBase;
			// The proxy implements both interfaces, so the stub can return itself as the context
			// and one handler answers both.
			case "getAppletContext": return proxy;
			case "getImage": return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
			default: return null;
			}
		};
		LandMines applet = new LandMines();
		applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { AppletStub.class, AppletContext.class }, host));
		// init runs on the event thread, where Swing expects components to be built.
		SwingUtilities.invokeAndWait(applet::init);
		assertBoard(applet);
	}

	@Test
	public void safeCellsShowTheirCountAndTheLastOneWins() throws Exception
	{
		LandMines game = openBoard();
		JButton[][] buttons = field(game, "m_button");
		JLabel[][] mines = field(game, "mine");
		ImageIcon[] numbers = field(game, "buttonNumbersIcons");
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
			{
				// A visible label marks a mine; only safe cells are pressed.
				if (mines[i][j].isVisible())
					continue;
				int count = 0;
				// The neighbour box is clamped at the edges; for example, cell 0,0 scans rows 0 to
				// 1 and columns 0 to 1, four cells. The cell itself is included but adds nothing,
				// since it is safe.
				for (int x = Math.max(0, i - 1); x <= Math.min(N - 1, i + 1); x++)
					for (int y = Math.max(0, j - 1); y <= Math.min(N - 1, j + 1); y++)
						if (mines[x][y].isVisible())
							count++;
				// Checked before each press, so the game must stay in play until the very last
				// safe cell.
				assertEquals(1, status(game));
				press(buttons[i][j]);
				assertSame("cell " + i + "," + j, numbers[count], buttons[i][j].getIcon());
				// A second press on an open cell must leave its count icon unchanged.
				press(buttons[i][j]);
				assertSame(numbers[count], buttons[i][j].getIcon());
			}
		assertEquals(3, status(game));
		// After the win, safe cells keep their buttons, and buttons over mines are hidden so the
		// mine labels show.
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
				assertEquals(!mines[i][j].isVisible(), buttons[i][j].isVisible());
	}

	@Test
	public void pressedMineUncoversEveryMine() throws Exception
	{
		LandMines game = openBoard();
		JButton[][] buttons = field(game, "m_button");
		JLabel[][] mines = field(game, "mine");
		// The scan relies on the board holding at least one mine; with none it would run past
		// index 99.
		int first = 0;
		while (!mines[first / N][first % N].isVisible())
			first++;
		press(buttons[first / N][first % N]);
		assertEquals(2, status(game));
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
				if (mines[i][j].isVisible())
				{
					assertFalse(buttons[i][j].isVisible());
					// Hidden mine buttons carry the command "f" rather than the " " that fresh
					// cells have.
					assertEquals("f", buttons[i][j].getActionCommand());
				}
		// The safe cells stay open after a loss, but pressing them all is no win.
		for (int i = 0; i < N * N; i++)
			press(buttons[i / N][i % N]);
		// Status stays 2, so opening every safe cell after a loss does not turn it into a win.
		assertEquals(2, status(game));
	}

	@Test
	public void resetLaysANewField() throws Exception
	{
		LandMines game = openBoard();
		JButton[][] buttons = field(game, "m_button");
		JLabel[][] mines = field(game, "mine");
		ImageIcon[][] backdrop = field(game, "m_buttonIcon");
		BufferedImage canvas = field(game, "buttonsBufferedImage");
		// The 320 by 290 canvas pixels are copied before play, so the last assertion can see that
		// a reset redraws them.
		int[] oldCanvas = canvas.getRGB(0, 0, 320, 290, null, 0, 320);
		// Presses at most all 100 cells, stopping as soon as a mine or the last safe cell ends the
		// game.
		for (int i = 0; i < N * N && status(game) == 1; i++)
			press(buttons[i / N][i % N]);
		press(field(game, "resetButton"));
		int visibleMines = 0;
		for (int i = 0; i < N; i++)
			for (int j = 0; j < N; j++)
			{
				// After reset, every cell is back to its backdrop icon, visible, with command " ".
				assertSame(backdrop[i][j], buttons[i][j].getIcon());
				assertTrue(buttons[i][j].isVisible());
				assertEquals(" ", buttons[i][j].getActionCommand());
				visibleMines += mines[i][j].isVisible() ? 1 : 0;
			}
		// The mine count must match the mines laid, counted through their visible labels.
		assertEquals(visibleMines, (int) field(game, "mineNumber"));
		assertEquals(0, (int) field(game, "buttonsPushed"));
		assertEquals(1, status(game));
		assertFalse(Arrays.equals(oldCanvas, canvas.getRGB(0, 0, 320, 290, null, 0, 320)));
	}

	private static Window showing(String title) throws Exception
	{
		// The sleep sits in the update clause, so the first check runs at once; 200 tries at 50 ms
		// gives about ten seconds.
		for (int tries = 0; tries < 200; tries++, Thread.sleep(50))
			for (Window window : Window.getWindows())
				if (window.isShowing() && window instanceof Dialog && title.equals(((Dialog) window).getTitle()))
					return window;
		throw new AssertionError("no dialog " + title);
	}

	/** Clicks "Save as Image", then names the file in the chooser, or cancels it for null. */
	private static void save(JMenuItem item, File file) throws Exception
	{
		SwingUtilities.invokeLater(item::doClick);   // the modal chooser blocks the click
		// The chooser is expected as the first child of the dialog's content pane.
		JFileChooser chooser = (JFileChooser) ((JDialog) showing("Save PNG Image File")).getContentPane().getComponent(0);
		SwingUtilities.invokeAndWait(() ->
		{
			if (file == null)
				chooser.cancelSelection();
			else
			{
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		// One more empty task lets the work queued by closing the chooser run before the caller
		// checks the disk.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void saveAsImageWritesTheBackdrop() throws Exception
	{
		LandMines game = openBoard();
		JMenuItem item = (JMenuItem) ((JPopupMenu) field(game, "panelPopupMenu")).getComponent(0);
		assertEquals("Save as Image", item.getText());
		File dir = Files.createTempDirectory("landmines").toFile();
		// A name with no extension is expected to gain ".png".
		save(item, new File(dir, "board"));
		BufferedImage saved = ImageIO.read(new File(dir, "board.png"));
		assertEquals(320, saved.getWidth());
		assertEquals(290, saved.getHeight());
		// An upper-case ".PNG" is kept as given, with no second extension added; the cancel below
		// must write nothing.
		save(item, new File(dir, "map.PNG"));
		save(item, null);
		assertEquals(Set.of("board.png", "map.PNG"), Set.of(dir.list()));
		// A missing subdirectory makes the write fail, and the game must answer with an error
		// dialog.
		save(item, new File(dir, "missing/board.png"));
		Window error = showing("Image Save Error.");
		SwingUtilities.invokeAndWait(error::dispose);
	}

	@Test
	public void getAudioClipGivesNullForWhatItCannotPlay() throws Exception
	{
		// Private, so reached by reflection. A file that is not audio and a path that does not
		// exist must both give null, not throw.
		Method getAudioClip = LandMines.class.getDeclaredMethod("getAudioClip", String.class);
		getAudioClip.setAccessible(true);
		assertNull(getAudioClip.invoke(new LandMines(), "pom.xml"));
		assertNull(getAudioClip.invoke(new LandMines(), "sounds/missing.wav"));
	}

	private static Thread newStatusThread(Set<Thread> before)
	{
		// Matches by name and skips threads that existed before the board opened, so only this
		// board's thread is found.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getName().equals("StatusPanel") && !before.contains(thread))
				return thread;
		throw new AssertionError("no new StatusPanel thread");
	}

	/** Waits until the thread sleeps between frames (TIMED_WAITING) or is suspended in wait() (WAITING). */
	private static void await(Thread thread, Thread.State state) throws Exception
	{
		// Polls with no limit of its own; the 30-second rule ends a wait that never arrives.
		while (thread.getState() != state)
			Thread.sleep(5);
	}

	@Test
	public void statusThreadFollowsTheAppletLife() throws Exception
	{
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		LandMines game = openBoard();
		Thread panelThread = newStatusThread(before);
		game.stop();
		await(panelThread, Thread.State.WAITING);
		// A second look after the pause shows the thread stays parked, rather than passing through
		// WAITING on its way elsewhere.
		Thread.sleep(200);
		assertEquals(Thread.State.WAITING, panelThread.getState());
		game.start();
		await(panelThread, Thread.State.TIMED_WAITING);
		// A host stops the applet before it destroys it.
		game.stop();
		await(panelThread, Thread.State.WAITING);
		// A repaint while stopped shows the last frame and does not move the bar on.
		StatusPanel panel = field(game, "statusPanel");
		// Two paints in a row must give identical pixels, so a paint while stopped does not
		// advance the bar.
		int[][] frames = new int[2][];
		for (int k = 0; k < 2; k++)
		{
			BufferedImage frame = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
			SwingUtilities.invokeAndWait(() -> panel.paint(frame.getGraphics()));
			frames[k] = frame.getRGB(0, 0, frame.getWidth(), frame.getHeight(), null, 0, frame.getWidth());
		}
		assertTrue(Arrays.equals(frames[0], frames[1]));
		// join returns only once destroy has ended the thread; a thread left running would hit the
		// timeout.
		game.destroy();
		panelThread.join();
	}

	@Test
	public void statusBarAnimatesWhileSwingPaintsIt() throws Exception
	{
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		LandMines game = openBoard();
		Thread panelThread = newStatusThread(before);
		StatusPanel panel = field(game, "statusPanel");
		// Narrowed so that nearly every frame recycles a parallelogram, changing the list.
		SwingUtilities.invokeAndWait(() -> panel.setSize(24, panel.getHeight()));
		// 2000 paints on the event thread run while the status thread updates the same list,
		// giving a clash many chances to happen.
		for (int i = 0; i < 2000; i++)
			SwingUtilities.invokeAndWait(() -> panel.paintImmediately(0, 0, panel.getWidth(), panel.getHeight()));
		// A thread caught on a list that the painting changed spins and never sleeps again.
		await(panelThread, Thread.State.TIMED_WAITING);
	}
}
