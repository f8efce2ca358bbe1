/*
 * A link holding a list of control points in place of the single control of Link, which stays
 * null.
 */
package belravik.mapEditor;

import java.awt.Point;
import java.util.ArrayList;

public class AxisLink extends Link{


	private ArrayList<Point> controlPoints;

	public AxisLink(Territory t1, Territory t2, ArrayList<Point> controlPoints){
		super(t1, t2, null);

		this.controlPoints = controlPoints;
	}

	/**
	 * @see belravik.mapEditor.Link#hasControl()
	 */
	@Override
	public boolean hasControl(){
		return controlPoints.size() > 0;
	}

	public ArrayList<Point> getControlPoints(){
		return controlPoints;
	}

	/**
	 * @see belravik.mapEditor.Link#hitControl(java.awt.Point, int)
	 */
	@Override
	public Point hitControl(Point point, int dragRadius) {
		// A point within dragRadius of an existing control returns that control; a miss appends
		// the query point as a new control and returns it.
		for(Point aPoint : controlPoints)
			if(aPoint.distance(point) <= dragRadius)
				return aPoint;

		controlPoints.add(point);
		return point;
	}

	/**
	 * @see belravik.mapEditor.Link#dragControl(java.awt.Point)
	 */
	@Override
	public void dragControl(Point dragging){
	}
}
