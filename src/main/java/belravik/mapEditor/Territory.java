package belravik.mapEditor;

import java.awt.Point;
import java.util.ArrayList;

/* ----------------------------------
Territory

Represents a territory

A territory is comprised of areas, which each associated with a polygon.  This allows for islands/not-fully-connected territories.

---------------------------------- */



public class Territory
{
	private int id;
	private ArrayList<Area> areas;

	private Area aWork; // Current area being edited with the 'work' vertices
	private Point center; // The center that was set, e.g. read in from XML
	private Point calculatedCenter; // A calculated center based on the areas' vertices
	private final Continent continent; // The continent the territory belongs to


	
	/*
	Territory
	
	id - territory ID
	continent - associated continent
	*/
	public Territory( int id, Continent continent )
	{
		this.id = id;
		areas = new ArrayList<Area>();
		this.continent = continent;
	}

	public void removeArea( Area area )
	{
		areas.remove( area );
		// The work area falls back to the first remaining area, or to null once none are left.
		setWorkArea( areas.isEmpty() ? null : areas.get( 0 ) );
	}

	public void addArea( Area area )
	{
		areas.add( area );
		// A newly added area always becomes the one being edited.
		setWorkArea( area );
	}
	
	public void setWorkArea( Area aWork )
	{
		this.aWork = aWork;
	}
	
	public Area getWorkArea()
	{
		return aWork;
	}
	
	public String toString()
	{
		return "Territory[id:" + id +
				",areas:" + areas.size() +
				"]";
	}

	/*
	getCenter
	
	Get the Territory's center from its associated areas, or the center that was hopefully loaded in from XML.
	   */
	public Point getCenter() 
	{	
		// An explicit center wins. Without one, the first area's center is used, and null is
		// returned when there are no areas.
		if( center == null && areas.size() > 0 )
		{
			return areas.get( 0 ).getCenter();
		}
		
		return center;
	}
	

	
	/*
	getCalculatedCenter
	
	Get the calculated center.  Checks verts to find center.
	   */
	public Point getCalculatedCenter() 
	{	
		// The same Point object is reused and overwritten on each call, so a reference kept by a
		// caller changes on the next call.
		if( calculatedCenter == null )
		{
			calculatedCenter = new Point( 0, 0 );
		}

		// Calculate the center
		int minX = 100000, maxX = 0, minY = 100000, maxY = 0;

		for( Area area: areas )
		{
			for( AreaPoint vert: area.getVertList() )
			{
				if( vert.x < minX )
					minX = vert.x;
				if( vert.x > maxX )
					maxX = vert.x;
				if( vert.y < minY )
					minY = vert.y;
				if( vert.y > maxY )
					maxY = vert.y;
			}
		}
		
		calculatedCenter.x = ( minX + maxX ) / 2;
		calculatedCenter.y = ( minY + maxY ) / 2;		

		return calculatedCenter;
	}	
	
	
	/*
	setCenter
	
	Set the center.
	*/
	public void setCenter( Point p ) 
	{	
		center = p;
	}
	
	
	
	// Provide access to the continent
	public Continent getContinent()
	{
		return continent;
	}
	
	
	
	// getId
	// Returns the territory ID
	public int getId()
	{
		return id;
	}
	
	
	
	// setId
	// Sets the territory ID
	public void setId( int id )
	{
		this.id = id;
	}


	
	/* A copied array of the areas, and the live list */
	public Area[] getAreas()
	{	
		return areas.toArray( new Area[areas.size()] );
	}
	
	public ArrayList<Area> getAreaList()
	{
		return areas;
	}	
	
	
	
	// Loops through all internal polygons in order to see if any of this territory's vertices lie near point
	public Point hitVert( Point point, int range, boolean checkMountain ) 
	{
		// Returns the match from the first area that hits, in list order.
		for( Area a: getAreas() )
		{
			Point check = a.hitVert( point, range, checkMountain );
			if( check != null )
			{
				return check;
			}
		}

		return null;
	}
	
	
	
	// Select the center
	public Point hitCenter( Point point, int range ) 
	{
		if( getCenter() == null )
			return null;
			
		if( getCenter().distance (point ) <= range )
		{
			// This returns the query point, not the center itself.
			return point;
		}

		return null;
	}	



	// Simply loops through the areas and asks if any of them border territory t2
	public boolean borders( Territory t2 )
	{
		if( this.areas.size() == 0 )
			return false;

		for( Area a: getAreas() )
		{
			if( a.borders( t2 ) )
				return true;
		}

		return false;
	}
	
	
	
	// Uses the territory's ID to see if two territories are the same.
	public boolean equals( Object t2 )
	{
		if( t2 == null )
			return false;
		
		// The assert runs only with assertions enabled; otherwise a non-Territory argument fails
		// at the cast. Only IDs are compared.
		assert t2 instanceof Territory;
		
		return id == ((Territory)t2).getId();
	}
	


	// Adjust all the areas' vertices.
	public void adjustVerts(int xAdjust, int yAdjust)
	{
		for( Area a: areas)
		{
			a.adjustVerts( xAdjust, yAdjust );
		}
	}
	
	
	
	public void scaleVerts( float amount )
	{
		for( Area a: areas)
		{
			a.scaleVerts( amount );
		}
	}
	

	
	// Rotate the center, and the vertices of all the areas.
	public void rotate( int mapWidth, int mapHeight )
	{
		for( Area a: areas)
		{
			a.rotate( mapWidth, mapHeight );
		}
	
		// The stored center is rotated along with the vertices; calculatedCenter is not.
		MapImageEditor.rotate( center, mapWidth, mapHeight );
	}
}
