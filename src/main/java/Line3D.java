/*
 * Builds a small 2D scene of six polygon vertices plus one extra point (the "duck"), moves and
 * turns it around a viewer at the origin, and samples it into 21 columns for a flat pseudo-3D
 * view. main opens the window, fills the vertex arrays, calls reCalcRotation once, then redraws
 * every 10 ms through Renderer.trialDraw. reCalcRotation rotates every point by the current
 * heading, then walks the polygon from its leftmost vertex and stores, per column, the vertex
 * index and interpolated depth that trialDraw reads. It must run before the first draw, because
 * segmentArray stays null until then. Both methods lock Line3D.class, so key input and drawing
 * never interleave.
 */
import static java.lang.Math.PI;
import static java.lang.Math.abs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JFrame;

public class Line3D extends JFrame{

	/**
	 * Pixel size of both the window and Renderer's offscreen image.
	 */
	public static Point size = new Point(1624, 768);
	public static Renderer ren = new Renderer();

	public static int[] lines = new int[20];
		public static int[] deltas = new int[6];
		public static double[] cordX = new double[4];
		public static double[] cordY = new double[4];
		public static double[] rotateX = new double[4];
		public static double[] rotateY = new double[4];

	/**
	 * Indexed by vertex number, both for map edges and, through drawWalls, for column bars; the
	 * six entries match the six vertices.
	 */
	public static Color[] colors = {Color.RED, Color.green, Color.DARK_GRAY, Color.green, Color.BLUE, Color.yellow};
	/**
	 * Replaced by reCalcRotation with one depth per column; the single starting entry is only a
	 * placeholder until then.
	 */
	public static double[] distances = {.2};
	public static int[] drawWalls = new int[1];

	public static int[] segmentArray;


	
	public static void main(String args[]) {


	
		Line3D window = new Line3D();
			window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		cordX = new double[]{-23, 13, 13, 13, 13, -23};
		cordY = new double[] {13,13,1,-6,-13,-13};


		rotateX = new double[cordX.length];
		rotateY = new double[cordY.length];

		lines = new int[]{6,5,4,3,2,1};
		int[] targetLines =  {5,4,4,4,1,0};
			// With these arrays deltas ends as {-1,-1,0,1,-1,-1}; deltas has exactly six slots, so
			// longer arrays would overflow it.
			for(int i = 0;i< targetLines.length; i++){
				deltas[i] = targetLines[i] - lines[i];
			}
			reCalcRotation();
	
		
			while(true){
				try{Thread.sleep(10);} catch(Exception e){}
				doPhysicsUpdate();
				// Shares the lock of reCalcRotation, so a key typed meanwhile waits for the frame.
				synchronized(Line3D.class){ren.trialDraw();}
			}
	
	}

	
		public static int thetaCount = 0;
		public static double moveX = 0;
		public static double moveY = 0;
		public static double duckX = 2;
		public static double duckY = 4;
		public static double duckRotateX = 0;
		public static double duckRotateY = 0;


	public static synchronized void reCalcRotation(){

		// Each thetaCount step turns by PI/20, that is 9 degrees, so 40 steps make a full turn.
		double theta = PI* (thetaCount) / 20;
		for(int i =0; i< cordX.length; i++){
			// Translates by (moveX, -moveY) first, then rotates counterclockwise by theta about
			// the viewer at the origin.
			rotateX[i] = Math.cos(theta)*(cordX[i]+moveX) - Math.sin(theta)*(cordY[i]-moveY);
			rotateY[i] = Math.sin(theta)*(cordX[i]+moveX) + Math.cos(theta)*(cordY[i]-moveY);
		}

		duckRotateX = Math.cos(theta)*(duckX+moveX) - Math.sin(theta)*(duckY-moveY);
		duckRotateY = Math.sin(theta)*(duckX+moveX) + Math.cos(theta)*(duckY-moveY);

		//do steps based on new results
		double minX = 500;
		// Starts at vertex 0 and only changes for a vertex left of x = 500, so it falls back to 0
		// when none is.
		int posOfMinX = 0;
		for(int i = 0;i<rotateX.length;i++){
			if(rotateX[i]<minX){
				posOfMinX =i;
				minX = rotateX[i];
			}
		}

		// Sample x positions from -10 to 10, one unit apart in rotated space; index i becomes
		// screen column i.
		int[] segments = new int[21];
		{
		segments[0] = -10;
		segments[1] = -9;
		segments[2] = -8;
		segments[3] = -7;
		segments[4] = -6;
		segments[5] = -5;
		segments[6] = -4;
		segments[7] = -3;
		segments[8] = -2;
		segments[9] = -1;
		segments[10] = 0;
		segments[11] = 1;
		segments[12] = 2;
		segments[13] = 3;
		segments[14] = 4;
		segments[15] = 5;
		segments[16] = 6;
		segments[17] = 7;
		segments[18] = 8;
		segments[19] = 9;
		segments[20] = 10;
		}

		segmentArray = segments;

		int[] resultArray = new int[21];
		double[] distanceArray = new double[21];
		double[] angleArray = new double[21];	

		double anglePerSegment = PI / 40;	
		{
			for(int i = 0; i<segmentArray.length;i++){
				// Column 10 (x = 0) gets -PI/2 and column 0 gets -3PI/4; the angles are only
				// printed to standard output.
				angleArray[i] = anglePerSegment*segmentArray[i] - PI/2;
			}

			for(int i = 0; i< angleArray.length; i++){
				System.out.print(angleArray[i] +"\t");
			}
			System.out.println();
		}


		//iterate over the lines, starting at the leftmost point
		int offset = posOfMinX;

		int positionInSegmentArray = 0;
		// Visits each edge once, wrapping the index past the last vertex. positionInSegmentArray
		// only moves forward, so a column takes the first rightward edge whose end lies to its
		// right. Columns never reached keep vertex 0 and depth 0.
		for(int i = 0;i<rotateX.length;i++){
			int next = offset + 1;
				if(next >= rotateX.length){
					next = 0;
				}
			
			double deltaX = rotateX[next] - rotateX[offset];
			if(deltaX < 0){
				//no work
			}else{

				double anglePoint = Math.atan2(-rotateY[offset], rotateX[offset]) - PI/2;
				System.out.println(offset + "\t" + anglePoint);

				while(positionInSegmentArray < resultArray.length && rotateX[next] > segmentArray[positionInSegmentArray]){
					resultArray[positionInSegmentArray] = offset;
				

					{
				
						double distanceP1 = abs(rotateX[offset] - segmentArray[positionInSegmentArray]);
						double distanceP2 = abs(rotateX[next] - segmentArray[positionInSegmentArray]);
						double totalDistance = distanceP1 + distanceP2;

						// Linear interpolation of y at the segment's x. Each endpoint is weighted
						// by the other's distance. With x 0..4, y 10..2 and segment 1: (1*2 +
						// 3*10)/4 = 8. distanceP2 is above zero inside this loop, so totalDistance
						// never is zero.
						double average = (distanceP1*rotateY[next] + distanceP2*rotateY[offset])/totalDistance;

						distanceArray[positionInSegmentArray] = average;
					}

					positionInSegmentArray++;
				}

				offset++;
				if(offset >= rotateX.length){
					offset = 0;
				}
			}

		}

		
		
		// Publishes the new columns that trialDraw reads under the same lock.
		distances = distanceArray;
		drawWalls = resultArray;

	}

	public static void doPhysicsUpdate(){

	}
	
	public Line3D(){  //constructor
		
		// The canvas is sized before it is added, so pack fits the frame around it.
		setPreferredSize(new Dimension(size.x, size.y));
		ren.setSize(size.x, size.y);
		add(ren);
		addKeyListener(ren);

		setVisible(true);

		// createBufferStrategy needs a displayable component, so this must follow setVisible.
		ren.init();
		pack();

		
	}

	/**
	 * Straight-line distance between two integer points, computed in double.
	 */
	public double distance(int x, int y, int x2, int y2){
		return Math.sqrt( Math.pow((double) x- x2, 2) + Math.pow((double) y-y2, 2));
	}


	
}
