/*
 * Joins two territories, optionally bent through one control point, and tracks whether the link is
 * selected.
 */
package belravik.mapEditor;

import java.awt.Point;

public class Link{


	public final Territory t1, t2;
	private Point control;
	private boolean selected;

	public Link(Territory t1, Territory t2, Point control){
		this.t1 = t1;
		this.t2 = t2;
		this.control = control;
		selected = false;
	}

	/**
	 * @see belravik.mapEditor.Link#getControl()
	 */
	public boolean hasControl(){
		return control != null;
	}

	public Point getControl(){
		return control;
	}

	/**
	 * Without a control any point counts as a hit; with one, the query point is returned if within
	 * dragRadius, else null.
	 */
	public Point hitControl(Point point, int dragRadius) {
		if(!hasControl()){
			return point;
		}

		if(control.distance(point) <= dragRadius)
			return point;
		else
			return null;
	}

	public void dragControl(Point dragging){
		// Creates the control on first drag and copies coordinates rather than keeping the dragged
		// point.
		if(!hasControl())
			control = new Point();
		control.x = dragging.x;
		control.y = dragging.y;
	}

	public boolean isSelected(){
		return selected;
	}

	public void setSelected(boolean selected){
		this.selected = selected;
	}

	public boolean contains(Territory t){
		return t1.equals(t) || t2.equals(t);
	}

	public boolean wrapped(int fullWidthValue){
		// Centres more than half the width apart mean the link crosses the map edge: width 1000
		// with centres 600 apart gives true.
		return (t1.getCenter().distance(t2.getCenter()) > fullWidthValue/2);
	}

	public Territory getOther(Territory notThis){
		if(notThis.equals(t1))
			return t2;
		else
			return t1;
	}

	public boolean equals(Object link){
		assert(link instanceof Link);

		return (t1.equals(((Link)link).t1) && t2.equals(((Link)link).t2)) || (t1.equals(((Link)link).t2) && t2.equals(((Link)link).t1));
	}

	public String toString(){
		return "Link[" + t1.getId() + " -> " + t2.getId() + ", thru: " + control + "]";
	}
}
