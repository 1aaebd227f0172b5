/*
 * Runs Line3D in this JVM on a daemon thread, waits until it sets segmentArray, then checks its
 * static fields and the pixels a Robot captures from its canvas. Each test starts from the same
 * view because backToStart resets the turn count and offsets and recalculates. Keys reach the
 * canvas directly as typed events. Bar heights and colours are sampled at the centre of
 * 40-pixel-wide columns. Closing the window is checked in a separate child JVM, whose exit code
 * and error output are inspected.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the real window, as Line3D.main opens it, and reads what it draws from the screen.
 */
class Line3DTest{

	/**
	 * Packed ARGB ints from getRGB, so they compare directly with BufferedImage.getRGB results.
	 */
	static final int GREY = Color.GRAY.getRGB(), RED = Color.RED.getRGB(), GREEN = Color.GREEN.getRGB();

	static Robot robot;

	@BeforeAll
	static void start() throws Exception{
		Thread program = new Thread(() -> Line3D.main(new String[0]));
		// A daemon thread does not keep the JVM alive, so the test run can end while Line3D.main
		// is still running.
		program.setDaemon(true);
		program.start();
		waitForFrames();
		robot = new Robot();
	}

	static void waitForFrames(){
		try{
			// Polls every 50 ms with no time limit; the later 500 ms pause gives the program time
			// to draw before anything is read.
			while(Line3D.segmentArray == null){
				Thread.sleep(50);
			}
			Thread.sleep(500);
		}catch(InterruptedException e){
			throw new RuntimeException(e);
		}
	}

	@BeforeEach
	void backToStart(){
		Line3D.thetaCount = 0;
		Line3D.moveX = 0;
		Line3D.moveY = 0;
		// Recomputes the derived state from the reset fields; tests that set moveX directly call
		// it in the same way.
		Line3D.reCalcRotation();
	}

	/** Types each key as the window gets it. */
	static void type(String keys){
		for(char c : keys.toCharArray()){
			// Component.dispatchEvent handles the event on the calling thread, so fields such as
			// drawWalls can be checked right after type returns, with no wait.
			Line3D.ren.dispatchEvent(new KeyEvent(Line3D.ren, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		}
	}

	/** The canvas as it stands on the screen a few frames from now. */
	static BufferedImage screen() throws Exception{
		Thread.sleep(200);
		// The capture rectangle is in screen coordinates: the canvas's on-screen origin plus its
		// size.
		return robot.createScreenCapture(new Rectangle(Line3D.ren.getLocationOnScreen(), Line3D.ren.getSize()));
	}

	/** The top of the bar in a column: ten times its distance, 200 where no bar is drawn. */
	static int barTop(BufferedImage image, int column){
		int y = 0;
		// Samples the column's centre, for example column 5 at x 220, and stops at the first
		// non-grey pixel or at 200.
		while(y < 200 && image.getRGB(column*40 + 20, y) == GREY){
			y++;
		}
		return y;
	}

	static void assertBar(BufferedImage image, int column, int rgb, int top){
		assertEquals(top, barTop(image, column), "top of column " + column);
		// The colour is read at y 200, below any bar top found by barTop; wrapping in Color makes
		// a failure show the colour components.
		assertEquals(new Color(rgb), new Color(image.getRGB(column*40 + 20, 200)), "colour of column " + column);
	}

	static boolean duckDrawn(BufferedImage image){
		for(int x = 0; x < image.getWidth(); x++){
			for(int y = 0; y < image.getHeight(); y++){
				// Any exact cyan pixel anywhere in the capture counts.
				if(image.getRGB(x, y) == Color.CYAN.getRGB()){
					return true;
				}
			}
		}
		return false;
	}

	@Test
	void startShowsTheFrontWallInEveryColumn() throws Exception{
		BufferedImage image = screen();
		for(int i = 0; i < 21; i++){
			assertBar(image, i, RED, 130);
		}
		assertEquals(GREY, image.getRGB(20, 271));
	}

	@Test
	void duckIsDrawnInFrontAndNotBehind() throws Exception{
		BufferedImage image = screen();
		assertEquals(Color.CYAN.getRGB(), image.getRGB(520, 337));
		assertEquals(Color.CYAN.getRGB(), image.getRGB(520, 401));
		// Grey at y 334, just above the cyan at 337, fixes where the duck's drawing begins.
		assertEquals(GREY, image.getRGB(520, 334));
		type("w".repeat(8));
		assertFalse(duckDrawn(screen()));
	}

	@Test
	void mapShowsViewerWallsAndDuck() throws Exception{
		BufferedImage image = screen();
		assertEquals(Color.BLACK.getRGB(), image.getRGB(450, 600));
		assertEquals(RED, image.getRGB(400, 470));
		assertEquals(Color.YELLOW.getRGB(), image.getRGB(220, 600));
		assertEquals(RED, image.getRGB(470, 560));
	}

	@Test
	void dAndATurnNineDegreesEach() throws Exception{
		type("d".repeat(10));
		BufferedImage image = screen();
		assertBar(image, 0, GREEN, 130);
		assertBar(image, 12, Color.DARK_GRAY.getRGB(), 130);
		assertBar(image, 20, GREEN, 130);
		type("a".repeat(10));
		image = screen();
		assertBar(image, 0, RED, 130);
		assertBar(image, 20, RED, 130);
	}

	@Test
	void wAndSStepAlongTheHeading() throws Exception{
		type("w");
		assertBar(screen(), 5, RED, 120);
		type("s");
		assertBar(screen(), 5, RED, 130);
		type("d".repeat(10) + "w");
		assertBar(screen(), 0, GREEN, 120);
	}

	@Test
	void otherKeysLeaveTheView() throws Exception{
		type("w");
		type("x");
		assertBar(screen(), 5, RED, 120);
	}

	@Test
	void wallsSeenAtAnAngleAreInterpolated(){
		type("d".repeat(5));
		assertArrayEquals(new int[]{0, 1, 2}, new int[]{Line3D.drawWalls[0], Line3D.drawWalls[11], Line3D.drawWalls[20]});
		assertEquals(8.38, Line3D.distances[0], 0.01);
		assertEquals(17.38, Line3D.distances[11], 0.01);
		assertEquals(8.38, Line3D.distances[20], 0.01);
		// Further round, the edges start at a leftmost point other than point 0.
		type("d".repeat(10));
		assertArrayEquals(new int[]{1, 4}, new int[]{Line3D.drawWalls[0], Line3D.drawWalls[20]});
		assertEquals(8.38, Line3D.distances[20], 0.01);
	}

	@Test
	void farWallsDrawNoBarAndPassedWallsAFullOne() throws Exception{
		// Twelve steps back must leave column 5 with no bar, so its top stays at 200.
		type("s".repeat(12));
		assertBar(screen(), 5, GREY, 200);
		backToStart();
		type("w".repeat(14));
		// After fourteen steps forward, the bar starts at row 0.
		assertBar(screen(), 5, RED, 0);
	}

	@Test
	void duckOutsideTheColumnsIsNotDrawn() throws Exception{
		// The view is shifted directly, without keys, to two offsets where no cyan pixel may
		// appear.
		Line3D.moveX = -13;
		Line3D.reCalcRotation();
		assertFalse(duckDrawn(screen()));
		Line3D.moveX = 9;
		Line3D.reCalcRotation();
		assertFalse(duckDrawn(screen()));
	}

	@Test
	void unreachedColumnsKeepWallZeroAndDistanceZero(){
		Line3D.moveX = -4;
		Line3D.reCalcRotation();
		assertEquals(13, Line3D.distances[18], 0.01);
		// With moveX at -4, columns 19 and 20 keep wall 0 and distance 0.
		assertArrayEquals(new int[]{0, 0}, new int[]{Line3D.drawWalls[19], Line3D.drawWalls[20]});
		assertArrayEquals(new double[]{0, 0}, new double[]{Line3D.distances[19], Line3D.distances[20]});
	}

	@Test
	void closingTheWindowEndsTheProgram() throws Exception{
		File errors = File.createTempFile("line3d", ".err");
		errors.deleteOnExit();
		// Starts the same java executable with the same classpath, runs Closer, discards standard
		// output and sends standard error to the temp file.
		Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), Closer.class.getName())
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(errors).start();
		// waitFor returns false if the child is still running after 60 seconds.
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, child.exitValue());
		String errorOutput = Files.readString(errors.toPath());
		assertFalse(errorOutput.contains("Exception"), errorOutput);
	}

	/** Run in a child JVM: starts the program and closes its window as a window manager does. */
	static class Closer{
		public static void main(String[] args){
			new Thread(() -> {
				waitForFrames();
				// Posts the same WINDOW_CLOSING event a window manager would send, to the first
				// frame, once the frames have drawn; Line3D.main meanwhile runs on the child's
				// main thread.
				Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(
						new WindowEvent(Frame.getFrames()[0], WindowEvent.WINDOW_CLOSING));
			}).start();
			Line3D.main(args);
		}
	}
}
