/*
 * Holds one region of a territory as an ordered ring of AreaPoint vertices that are moved, scaled
 * and rotated in place. Adjacency is found by matching this ring's vertices exactly against
 * another area's through hitVert, with mountain vertices ignored.
 */
package belravik.mapEditor;

import java.awt.Point;
import java.util.ArrayList;

public class Area{


	private Territory t;
	private ArrayList<AreaPoint> verts;

	public Area(Territory t){
		this.t = t;
		verts = new ArrayList<AreaPoint>();
	}

	public void addVertex(AreaPoint p){
		verts.add(p);
	}

	public AreaPoint[] getVerts(){
		return verts.toArray(new AreaPoint[verts.size()]);
	}
	
	public ArrayList<AreaPoint> getVertList(){
		return verts;
	}

	/**
	 * List.remove goes by Point.equals, so the first vertex with the same x and y is removed
	 * whatever its mountain flag.
	 */
	public void removeVertex(Point vert){
		verts.remove(vert);
	}

	public int numVerts(){
		return verts.size();
	}

	public Point hitVert(Point point, int range, boolean checkMountain){
		AreaPoint[] verts = getVerts();
		for(int i = 0; i < verts.length; i++){
			if(checkMountain && verts[i].isMountain())
				continue;

			double dist = verts[i].distance(point);

			if(dist <= range)
				return verts[i];
		}
		return null;
	}

	public boolean borders(Territory t){
		Area[] areas = t.getAreas();
		for(int i = 0; i < areas.length; i++)
			if(borders(areas[i]))
				return true;

		return false;
	}

	/**
	 * True when two consecutive vertices here, the last wrapping to the first, both sit exactly on
	 * non-mountain vertices of other.
	 */
	public boolean borders(Area other){
		if(verts.size() < 2)
			return false;

		AreaPoint[] verts = getVerts();
		for(int i = 0; i < verts.length; i++){
			if(verts[i].isMountain())
				continue;

			Point search = other.hitVert(verts[i], 0, true);
			if(search != null){
				// Wraps the ring: with 4 vertices, i = 3 pairs with vertex 0.
				int nextVert = (i + 1)%verts.length;
				if(verts[nextVert].isMountain())
					continue;

				search = other.hitVert(verts[nextVert], 0, true);
				if(search != null)
					return true;
			}
		}

		return false;
	}
	
	public String toString(){
		return "Area[verts:" + verts.size() + "]";
	}

	/**
	 * Returns the first vertex itself, or null when there are none.
	 */
	public Point getCenter(){
		if(verts.size() != 0)
			return verts.get(0);
		else
			return null;
	}

	public void adjustVerts(int xAdjust, int yAdjust){
		for(AreaPoint vert : verts){
			vert.x += xAdjust;
			vert.y += yAdjust;
		}
	}

	public void scaleVerts(float amount){
		for(AreaPoint vert : verts){
			vert.x = (int)(vert.x * amount);
			vert.y = (int)(vert.y * amount);
		}
	}

	public void rotate(int mapWidth, int mapHeight){
		for(AreaPoint vert : verts)
			MapImageEditor.rotate(vert, mapWidth, mapHeight);
	}
}
