package belravik.mapEditor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;

/* ----------------------------------
MapImageEditor

The map picture of the editor: the trace image, with the territories' areas, verts, centers and links drawn over it.

update() draws it anew from the EditorWindow after every change.

---------------------------------- */



public class MapImageEditor extends MapImage
{
	private static final int GRID = 16; // the grid EditorWindow.gridSnap snaps to
	private static final int VERT_SIZE = 4;
	private static final int CENTER_SIZE = 4;
	private static final int CENTER_RADIUS = 12; // the room a center's marker needs

	private static final int AREA_COLOR = 0x3060E0;
	private static final Color SELECTED_COLOR = Color.RED;
	private static final Color BORDER_LINK_COLOR = new Color(0x808080);
	private static final Color LINK_COLOR = new Color(0x00A000);
	private static final Color MOUNTAIN_COLOR = new Color(0x8B4513);

	private final Image trace;
	private int linkCount;
	

	public MapImageEditor(int width, int height, int imageType, Image trace, EditorWindow editorWindow)
	{
		super(width, height, imageType, editorWindow);
		this.trace = trace;
	}

	/*
	update
	
	Redraws the whole picture: trace, grid, areas, border links, manual links, verts, centers and their spacing.
	*/
	public void update()
	{
		Graphics2D g = createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.drawImage(trace, 0, 0, null);

		if(mEditorWindow.isGridMode())
		{
			g.setColor(new Color(0, 0, 0, 64));
			for(int x = 0; x < getWidth(); x += GRID)
				g.drawLine(x, 0, x, getHeight());
			for(int y = 0; y < getHeight(); y += GRID)
				g.drawLine(0, y, getWidth(), y);
		}

		ArrayList<Territory> territories = mEditorWindow.getTerritories();
		Territory selected = mEditorWindow.getSelectedTerritory();

		for(Territory t : territories)
			drawAreas(g, t, t == selected);

		// Border links: every pair of territories that share an edge
		linkCount = 0;
		for(int i = 0; i < territories.size(); i++)
		{
			for(int j = i + 1; j < territories.size(); j++)
			{
				if(!territories.get(i).borders(territories.get(j)))
					continue;

				linkCount++;
				drawLink(g, new Link(territories.get(i), territories.get(j), null), BORDER_LINK_COLOR);
			}
		}

		for(Link link : mEditorWindow.getLinks())
			drawLink(g, link, link.isSelected() ? SELECTED_COLOR : LINK_COLOR);

		for(Territory t : territories)
			drawVerts(g, t);

		for(Territory t : territories)
			drawCenter(g, t, t == selected, territories);

		g.dispose();
	}

	public int getLinkCount()
	{
		return linkCount;
	}

	// The areas as closed polygons; the selected territory and its work area stand apart
	private void drawAreas(Graphics2D g, Territory t, boolean isSelected)
	{
		int color = AREA_COLOR;
		if(isSelected)
			color = SELECTED_COLOR.getRGB();
		else if(t.getContinent() != mEditorWindow.getSelectedContinent())
			color = DrawingUtil.colorBlend(AREA_COLOR, 0xFFFFFF, .6f);

		for(Area area : t.getAreaList())
		{
			Polygon polygon = new Polygon();
			for(AreaPoint vert : area.getVertList())
				polygon.addPoint(vert.x, vert.y);

			g.setColor(new Color((color & 0xFFFFFF) | 0x40000000, true));
			g.fillPolygon(polygon);
			g.setColor(new Color(color));
			g.setStroke(new BasicStroke((isSelected && area == mEditorWindow.getWorkArea()) ? 3 : 1));
			g.drawPolygon(polygon);
		}
		g.setStroke(new BasicStroke(1));
	}

	// Verts as squares, mountains as triangles
	private void drawVerts(Graphics2D g, Territory t)
	{
		for(Area area : t.getAreaList())
		{
			for(AreaPoint vert : area.getVertList())
			{
				if(vert.isMountain())
				{
					g.setColor(MOUNTAIN_COLOR);
					g.fillPolygon(new int[] { vert.x - VERT_SIZE - 1, vert.x, vert.x + VERT_SIZE + 1 },
							new int[] { vert.y + VERT_SIZE, vert.y - VERT_SIZE - 2, vert.y + VERT_SIZE }, 3);
				}
				else
				{
					g.setColor(Color.BLACK);
					g.fillRect(vert.x - VERT_SIZE / 2, vert.y - VERT_SIZE / 2, VERT_SIZE, VERT_SIZE);
				}
			}
		}
	}

	// The center with the territory's id, and in proximity mode the room it needs
	private void drawCenter(Graphics2D g, Territory t, boolean isSelected, ArrayList<Territory> territories)
	{
		Point center = t.getCenter();
		if(center == null)
			return;

		if(mEditorWindow.isProximityMode())
		{
			boolean tooClose = false;
			for(Territory other : territories)
				if(other != t && calculateDistance(t, other) == 0)
					tooClose = true;

			g.setColor(tooClose ? new Color(255, 0, 0, 96) : new Color(0, 160, 0, 48));
			g.fillOval(center.x - CENTER_RADIUS, center.y - CENTER_RADIUS, 2 * CENTER_RADIUS, 2 * CENTER_RADIUS);
		}

		g.setColor(isSelected ? SELECTED_COLOR : Color.BLACK);
		g.fillOval(center.x - CENTER_SIZE, center.y - CENTER_SIZE, 2 * CENTER_SIZE, 2 * CENTER_SIZE);
		g.drawString(String.valueOf(t.getId()), center.x + CENTER_SIZE + 2, center.y - CENTER_SIZE);
	}

	/*
	drawLink
	
	A line between the two centers, or a curve bent by the link's control point.
	A wrapped link is drawn to the other center's copy past the map's side, and again from the other side.
	*/
	private void drawLink(Graphics2D g, Link link, Color color)
	{
		Point from = link.t1.getCenter();
		Point to = link.t2.getCenter();
		if(from == null || to == null)
			return;

		int shift = 0;
		if(link.wrapped(getWidth()))
			shift = (from.x < to.x) ? -getWidth() : getWidth();

		Shape shape = new Line2D.Float(from.x, from.y, to.x + shift, to.y);
		Point control = link.getControl();
		if(link.hasControl())
		{
			// A control on the other center's side goes past the map's side with it
			int controlShift = DrawingUtil.mapWrap(DrawingUtil.distance(control.x, from.x), getWidth()) ? shift : 0;
			shape = new QuadCurve2D.Float(from.x, from.y, control.x + controlShift, control.y, to.x + shift, to.y);
		}

		g.setColor(color);
		g.setStroke(new BasicStroke(link.isSelected() ? 2 : 1));
		g.draw(shape);
		if(shift != 0)
		{
			g.translate(-shift, 0);
			g.draw(shape);
			g.translate(shift, 0);
		}
		g.setStroke(new BasicStroke(1));

		if(link.isSelected() && link.hasControl())
			g.drawOval(control.x - CENTER_SIZE, control.y - CENTER_SIZE, 2 * CENTER_SIZE, 2 * CENTER_SIZE);
	}

	// Turns the point a quarter turn clockwise, in place
	public static void rotate(Point p, int mapWidth, int mapHeight)
	{
		if(p == null)
			return;

		int x = p.x;
		p.x = mapHeight - p.y;
		p.y = x;
	}

	/*
	calculateDistance
	
	The room left between the markers of two centers, 0 when they are too close.
	A territory with no center yet is not measured.
	*/
	public static float calculateDistance(Territory a, Territory b)
	{
		if(a.getCenter() == null || b.getCenter() == null)
			return Float.MAX_VALUE;

		float room = (float) a.getCenter().distance(b.getCenter()) - 2 * CENTER_RADIUS;
		return (room > 0) ? room : 0;
	}
}
