/*
 * Static helpers for colour blending, hit tests, distances and angles between screen points.
 */
package belravik.mapEditor;

import java.awt.Point;

public abstract class DrawingUtil{


	/**
	 * Blends each 8-bit channel linearly and drops the top byte, so alpha is lost: 0xFF0000 and
	 * 0x0000FF at weight 0.5 give 0x7F007F, as 127.5 truncates to 127.
	 */
	public static int colorBlend(int color1, int color2, float weight){
		int redBase = (color1&0xFF0000) >> 16;
		int greenBase = (color1&0x00FF00) >> 8;
		int blueBase = color1&0x0000FF;

		int redAdd = (color2&0xFF0000) >> 16;
		int greenAdd = (color2&0x00FF00) >> 8;
		int blueAdd = color2&0x0000FF;

		int newColorR = (int)((redBase * (1-weight)) + (redAdd * (weight)));
		int newColorG = (int)((greenBase * (1-weight)) + (greenAdd * (weight)));
		int newColorB = (int)((blueBase * (1-weight)) + (blueAdd * (weight)));
		return (newColorR << 16) | (newColorG << 8) | newColorB;
	}

	public static boolean mapWrap(int distance, int mapWidth){
		return distance > (mapWidth/2);
	}

	public static boolean circleHit(Point p1, Point p2, int r){
		return circleHit(p1.x, p1.y, p2.x, p2.y, r);
	}

	public static boolean circleHit(int x1, int y1, int x2, int y2, int r){
		float distanceSq = distanceSquared(x1, y1, x2, y2);

		// Strict less-than, so a point exactly r away does not hit.
		return (distanceSq < (r * r));
	}

	private static float distanceSquared(int x1, int y1, int x2, int y2){
		x1 -= x2;
		// The subtraction order differs per axis, but each difference is squared, so the sign does
		// not matter.
		y1 = y2 - y1;

		return (x1 * x1) + (y1 * y1);
	}

	public static int distance(int x1, int y1, int x2, int y2){
		return (int)Math.sqrt(distanceSquared(x1, y1, x2, y2));
	}

	public static int distance(Point p1, Point p2){
		return distance(p1.x, p1.y, p2.x, p2.y);
	}

	public static int distance(int val1, int val2){
		return Math.abs(val1 - val2);
	}

	// returns the angle in radians
	public static float angle(Point p1, Point p2){
		return angle(p1.x, p1.y, p2.x, p2.y);
	}

	// returns the angle in radians
	public static float angle(float x1, float y1, float x2, float y2){
		// Angle is measured clockwise from screen up, since y grows downward: p2 straight above p1
		// gives 0, to the right gives PI/2, below gives PI.
		x1 = (x2 - x1);
		y1 -= y2;
		
		if(y1 == 0){
			if(x1 > 0)
				return (float)(Math.PI/2);
			else
				return (float)((3 * Math.PI)/2);
		}

	    x1 = (float)(Math.atan(x1/y1));

	    if ( y1 < 0 )
	    	x1 = (float)(x1 + Math.PI);
	    if ( x1 < 0 )
	    	x1 = (float)(x1+(2 * Math.PI));

		return x1;
	}
}
