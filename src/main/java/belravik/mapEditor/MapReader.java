package belravik.mapEditor;

import java.awt.Point;
import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/* ----------------------------------
MapReader

Reads a map's XML file, as MapEditor.XML writes it, into the EditorWindow.

SHIFT_X and SHIFT_Y are added to every point read in.

---------------------------------- */



public class MapReader
{
	public static int SHIFT_X;
	public static int SHIFT_Y;
	

	/*
	XMLRead
	
	Reads ./xml/MAP.xml: the header, then each continent with its territories, their areas and links.
	The links are added once every territory is known.
	*/
	public static void XMLRead(EditorWindow editor, String map)
	{
		try
		{
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new File("./xml/" + map + ".xml")).getDocumentElement();

			// The header
			if(attribute(root, "editor_headerLocked").equals("true"))
				editor.getMap().setHeader(true, attribute(root, "troopMap"), attribute(root, "width"), attribute(root, "height"));
			editor.setLandscape(attribute(root, "orientation").equals("landscape"));

			ArrayList<XMLLink> xmlLinks = new ArrayList<XMLLink>();

			NodeList continents = root.getElementsByTagName("continent");
			for(int i = 0; i < continents.getLength(); i++)
			{
				Element c = (Element) continents.item(i);
				Continent continent = editor.newContinent(attribute(c, "name"), number(c, "bonus"), false);

				NodeList territories = c.getElementsByTagName("territory");
				for(int j = 0; j < territories.getLength(); j++)
				{
					Element t = (Element) territories.item(j);
					Territory territory = new Territory(number(t, "id"), continent);
					territory.setCenter(point(t, "centerx", "centery"));

					// Links, joined up once all territories are read
					NodeList links = t.getElementsByTagName("link");
					for(int k = 0; k < links.getLength(); k++)
					{
						Element l = (Element) links.item(k);
						Point control = attribute(l, "controlx").isEmpty() ? null : point(l, "controlx", "controly");
						xmlLinks.add(new XMLLink(territory.getId(), number(l, "target"), control));
					}

					// Areas and their vertices
					NodeList areas = t.getElementsByTagName("area");
					for(int k = 0; k < areas.getLength(); k++)
					{
						Area area = new Area(territory);
						NodeList verts = ((Element) areas.item(k)).getElementsByTagName("vert");
						for(int v = 0; v < verts.getLength(); v++)
						{
							Element vert = (Element) verts.item(v);
							Point p = point(vert, "x", "y");
							area.addVertex(new AreaPoint(p.x, p.y, attribute(vert, "mountain").equals("true")));
						}
						territory.addArea(area);
					}

					editor.addTerritory(territory);
				}
			}

			// Every link is written under both its territories, addLink keeps one
			for(XMLLink link : xmlLinks)
				editor.addLink(new Link(editor.getTerritory(link.territory1), editor.getTerritory(link.territory2), link.control));

			editor.doneLoading();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	// An attribute in the map's namespace, "" when it's not there
	private static String attribute(Element element, String name)
	{
		return element.getAttribute(MapEditor.NAMESPACE + ":" + name);
	}

	private static int number(Element element, String name)
	{
		return Integer.parseInt(attribute(element, name));
	}

	// A point read in, shifted by SHIFT_X and SHIFT_Y
	private static Point point(Element element, String x, String y)
	{
		return new Point(number(element, x) + SHIFT_X, number(element, y) + SHIFT_Y);
	}
}
