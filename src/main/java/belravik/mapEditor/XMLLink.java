package belravik.mapEditor;

import java.awt.Point;

/* ----------------------------------
XMLLink

link between two territories

Consists of two ints, one for each territory, and a control point for the curve

---------------------------------- */



public class XMLLink
{
	/**
	 * These are territory IDs, not Territory objects.
	 */
	public final int territory1;
	public final int territory2;

	/**
	 * The curve's control point; it may be whatever was passed in.
	 */
	public final Point control;
	

	public XMLLink( int territory1, int territory2, Point p )
	{
		this.territory1 = territory1;
		this.territory2 = territory2;
		control = p;
	}
}
