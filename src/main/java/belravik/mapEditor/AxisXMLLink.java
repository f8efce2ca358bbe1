/*
 * Pairs two territory ids with a list of control points; addControl appends to the list passed in,
 * which the caller shares.
 */
package belravik.mapEditor;

import java.awt.Point;
import java.util.ArrayList;

public class AxisXMLLink extends XMLLink
{
	public final ArrayList<Point> controlPoints;

	public AxisXMLLink(int territory1, int territory2, ArrayList<Point> controlPoints)
	{
		super(territory1, territory2, null);

		this.controlPoints = controlPoints;
	}

	public void addControl(Point point)
	{
		controlPoints.add(point);
	}
}
