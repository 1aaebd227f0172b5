/*
 * Draws the scene into an offscreen image, then copies it to a two-buffer strategy, and turns key
 * presses into heading and position changes. The top area shows one bar per column from Line3D's
 * depth arrays, plus a cyan rectangle for the duck. Below it a top-down map shows the rotated
 * polygon and the duck around the viewer. Every typed key calls Line3D.reCalcRotation, so the next
 * frame sees the new state.
 */
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;

public class Renderer extends Canvas implements KeyListener{
	
	/**
	 * Fixed to the window size; the final copy scales it to the canvas's actual size.
	 */
	BufferedImage fullRender = new BufferedImage(Line3D.size.x, Line3D.size.y, BufferedImage.TYPE_INT_RGB);
	BufferStrategy strategy;
	
	public Renderer(){
		setBackground(Color.gray);

		addKeyListener(this);

	}
	
	public void init(){
		createBufferStrategy(2);
		strategy = getBufferStrategy();
	}
	
	public void trialDraw(){
		
		Graphics2D g = (Graphics2D) fullRender.getGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.fillRect(-1, -1, Line3D.size.x+1, Line3D.size.y+1);

		{//draw Distances
			g.setColor(Color.GRAY);
			// Grey backdrop 40 px wide per column and 400 px tall.
			g.fillRect(0, 0, Line3D.distances.length*40, 400);

			for(int i = 0; i< Line3D.distances.length; i++){
				g.setColor(Line3D.colors[Line3D.drawWalls[i]]);
				// The cast applies before the multiply, so depth 3.7 becomes 3, then 30 px.
				int distance = (int)Line3D.distances[i] *10;
				if(distance < 0){distance = 0;}
				// Bars are centered on y = 200: depth 5 gives top 50 and height 300. Depth above
				// 20 gives a negative height, which fillRect does not draw.
				g.fillRect(0 + i*40, distance,  40, 400 - distance - distance);
			}

			double duckX = Line3D.duckRotateX;
			double duckY = Line3D.duckRotateY;
			// The duck is drawn only when it is in front (y > 0), not left of the first
			// segment and left of the last.
			if(duckY > 0 && !(duckX < Line3D.segmentArray[0]) && duckX < Line3D.segmentArray[Line3D.segmentArray.length-1]){
				int duckPos = 0;
				// Finds the first segment right of the duck.
				for(int i = 0;i < Line3D.segmentArray.length;i++){
					if(duckX < Line3D.segmentArray[i]){
						duckPos = i;
						break;
					}
				}

				int duckCX = duckPos*40;
				double wallDistance = Line3D.distances[duckPos] * 10;
				

				// Example: duck y 4 and wall depth 8 give ratio 4/12 = 1/3, so with wallDistance
				// 80 the rectangle's base sits about 27 px up from 400.
				double ratio = duckY / (Line3D.distances[duckPos]+duckY);

				double newBottom = ratio*wallDistance;
			

				// Sum of absolute offsets, not Euclidean: a duck at (2, 4) gives 6, so the
				// rectangle is 50 by 66 px.
				double duckDistance = (abs(duckY) + abs(duckX));

				int duckWidth = (int)(300.0 / duckDistance);
				int duckHeight = (int)(400.0 / duckDistance);

				g.setColor(Color.cyan);
				g.fillRect( duckCX - duckWidth / 2, (int)(400 - newBottom - duckHeight / 2),
				 	duckWidth, duckHeight);
			}
		}

		// Map origin marks the viewer; one unit is 10 px and y points up.
		int offsetX = 450;
		int offsetY = 600;

		g.setColor(Color.black);
		g.fillOval(offsetX -3, offsetY -3, 6,6);

		g.setColor(Color.gray);
		for(int i = 0; i< Line3D.rotateX.length; i++){

			int next = i+1;
			if(next == Line3D.rotateX.length){ next = 0;}

			// Edge i takes the color of its start vertex.
			g.setColor(Line3D.colors[i]);

			int x1 = (int)(offsetX + Line3D.rotateX[i]*10);
			int x2 = (int)(offsetX + Line3D.rotateX[next]*10);
			int y1 = (int)(offsetY - Line3D.rotateY[i]*10);
			int y2 = (int)(offsetY - Line3D.rotateY[next]*10);

			g.fillOval(x1-3, y1-3, 6,6);

			g.drawLine(x1,y1,
			           x2,y2);
		
		}

		//draw duck
		g.setColor(Color.RED);
		int x1 = (int)(offsetX + Line3D.duckRotateX*10);
		int y1 = (int)(offsetY - Line3D.duckRotateY*10);
		g.fillOval(x1-4, y1-4, 8,8);
	
	
		g.dispose();
		
		// Copies the finished frame to the back buffer, and show flips it on screen.
		g = (Graphics2D)strategy.getDrawGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(fullRender, 0, 0, getWidth(), getHeight(),  this);
		g.dispose();
		strategy.show();
	}
	
	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
		
	}

	/**
	 * Registered on both the frame and this canvas, so typing reaches it from either.
	 */
	public void keyTyped(KeyEvent e) {
		if("d".equals(""+e.getKeyChar())){
			
			Line3D.thetaCount++;


		}else if("a".equals(""+e.getKeyChar())){
			Line3D.thetaCount--;
			
		}else if("w".equals(""+e.getKeyChar())){
			
			// The forward direction is (-sin theta, cos theta). At thetaCount 0, "w" adds 1 to
			// moveY, so every point's y drops by 1 toward the viewer.
			double theta = PI* (Line3D.thetaCount) / 20;
					
			double modX = -sin(theta)*1;
			double modY = cos(theta)*1;
			
			Line3D.moveX += modX;
			Line3D.moveY += modY;
			
		}else if("s".equals(""+e.getKeyChar())){
			
			double theta = PI* (Line3D.thetaCount) / 20;
					
			double modX = -sin(theta)*1;
			double modY = cos(theta)*1;
			
			Line3D.moveX -= modX;
			Line3D.moveY -= modY;
		}
		

		// Runs for every typed key, even unmatched ones, and waits while a frame is being drawn.
		Line3D.reCalcRotation();

		
	}

	
}
