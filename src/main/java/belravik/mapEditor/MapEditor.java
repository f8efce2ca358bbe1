package belravik.mapEditor;

import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.UIManager;

public class MapEditor{


	public static final boolean AXIS_ALLIES = false;

	public static final String NAMESPACE = "belravik";
	public static final String PACKAGE = "com.game.belravik";
	/**
	 * Chosen by territory count in getTroopMap: up to 50 uses index 0, 51–70 index 1, above 70
	 * index 2. E.g. 60 territories give "46,36,30,28,24".
	 */
	public static final String[] TROOP_MAP = { "36,28,24,22,20", "46,36,30,28,24", "56,42,36,32,28" };
	
	public static String[] MAPS;

	public static void main(String args[]){
		//set the look and feel...
		try{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}catch(Exception e){
			e.printStackTrace();
		}

		// Set before the selector opens, so any map read afterwards uses zero shift.
		MapReader.SHIFT_X = 0;
		MapReader.SHIFT_Y = 0;
		
		//get the list of maps
		getMapList();

		//start editing
		new MapSelector("Border Siege Map Editor", null);
	}

	public static void getMapList(){
		//where we look for XML files
		File file = new File("./xml/");
		File[] files = file.listFiles();
		// listFiles gives null when ./xml/ is missing or not a directory; treat that as no maps.
		if(files == null)
			files = new File[0];

		ArrayList<String> mapFiles = new ArrayList<String>();

		//go through each file
		for(int i = 0; i < files.length; i++){
			//we only care about XML files
			int splitIndex = files[i].getName().indexOf('.');
	
			// Splits at the first dot: "world.xml" is listed as "world", while "world.v2.xml" is
			// skipped because its remainder is "v2.xml".
			if(!files[i].getName().substring(splitIndex + 1).equals("xml"))
				continue;

			//we want the map name (without the extension)
			mapFiles.add(files[i].getName().substring(0, splitIndex));
		}
		MAPS = mapFiles.toArray(new String[mapFiles.size()]);
	}

	public static String readLastMap(){
		// getMapList must fill MAPS first. The default is kept only when the file cannot be
		// opened; an empty file yields null from readLine.
		String map = (MAPS.length > 0) ? MAPS[0] : null;
		try{
			//reading the file
			FileReader in = new FileReader("lastmap.ini");
			BufferedReader reader = new BufferedReader(in);
			
			//read the map
			map = reader.readLine();
			
			//done reading
			reader.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return map;
	}

	public static void writeLastMap(String map){
		try{
			//writing the file
			FileWriter out = new FileWriter("lastmap.ini");
			BufferedWriter writer = new BufferedWriter(out);
			
			//write the map, or the empty string if null
			writer.write((map == null) ? "" : map);
			
			//done writing
			writer.close();
			out.close();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static boolean isMap(String map){
		// Exact, case-sensitive match against names loaded by getMapList.
		return Arrays.asList(MAPS).contains(map);
	}

	public static void XML(PrintStream out, Map map, Continent[] continents, Territory[] territories, Link[] links, boolean landscape, int width, int height){
		//header
		out.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		out.println("<map xmlns:" + NAMESPACE + "=\"" + NAMESPACE + "\" package=\"" + PACKAGE + "\"");

		//some specifics
		out.println("	" + MapEditor.NAMESPACE + ":troopMap=\"" + ((map.isHeaderLocked()) ? map.getHeaderTroopMap() : getTroopMap(territories.length)) + "\"");
		out.println("	" + MapEditor.NAMESPACE + ":width=\"" + ((map.isHeaderLocked()) ? map.getHeaderWidth() : width) + "\"");
		out.println("	" + MapEditor.NAMESPACE + ":height=\"" + ((map.isHeaderLocked()) ? map.getHeaderHeight() : height) + "\"");
		if(map.isHeaderLocked())
			out.println("	" + MapEditor.NAMESPACE + ":editor_headerLocked=\"true\"");
		out.println("	" + MapEditor.NAMESPACE + ":orientation=\"" + ((landscape) ? "landscape" : "portrait") + "\"");
		out.println(">");

		//print continent information
		out.println("	<continents>");
		// Territories are written only under their continent, so one that belongs to no listed
		// continent is omitted.
		for(int i = 0; i < continents.length; i++){

			//start with the header
			out.println("		<continent " + MapEditor.NAMESPACE + ":name=\"" + continents[i].getName() + "\" " + MapEditor.NAMESPACE + ":bonus=\"" + continents[i].getBonus() + "\">");

			//write the territories for this continent
			territoryXML(out, territories, links, continents[i]);

			//finish up the entry
			out.println("		</continent>");
		}
		out.println("	</continents>");

		//final entry
		out.print("</map>");
	}

	private static String getTroopMap(int territoryCount){
		int index = 0;

		if(territoryCount > 70)
			index = 2;
		else if(territoryCount > 50)
			index = 1;
		else
			index = 0;

		return TROOP_MAP[index];
	}

	private static void territoryXML(PrintStream out, Territory[] territories, Link[] links, Continent continent){
		//start the territories section under the continent
		out.println("			<territories>");

		//print every territory
		for(int i = 0; i < territories.length; i++){
			//only works on the territories that belong to this continent
			if(territories[i].getContinent() != continent)
				continue;

			//print the center
			Point center = territories[i].getCenter();
			// A territory without a center is written at 0,0.
			if(center == null)
				center = new Point();

			//print the territory header
			out.println("				<territory " + MapEditor.NAMESPACE + ":id=\"" + territories[i].getId() + "\" " + MapEditor.NAMESPACE + ":centerx=\"" + center.x + "\" " + MapEditor.NAMESPACE + ":centery=\"" + center.y + "\">");

			//the links section
			linkXML(out, links, territories[i]);
			
			//the areas section
			areaXML(out, territories[i].getAreas());

			//finish the territory
			out.println("				</territory>");
		}

		//finish the territories section
		out.println("			</territories>");
	}

	private static void areaXML(PrintStream out, Area[] areas){
		out.println("					<areas>");

		for(int i = 0; i < areas.length; i++)
			vertXML(out, areas[i]);

		out.println("					</areas>");
	}

	/**
	 * The mountain attribute appears only when true; when it is absent the vertex is not a
	 * mountain.
	 */
	private static void vertXML(PrintStream out, Area area){
		out.println("						<area>");
		AreaPoint[] verts = area.getVerts();
		for(int i = 0; i < verts.length; i++)
			out.println("							<vert " + NAMESPACE + ":x=\""
					+ verts[i].x + "\" " + NAMESPACE + ":y=\""
					+ verts[i].y + "\" " + ((verts[i].isMountain()) ? (NAMESPACE + ":mountain=\"true\"") : "") + " />");

		out.println("						</area>");
	}

	/**
	 * Each link is written under both of its territories, each time targeting the other end.
	 */
	private static void linkXML(PrintStream out, Link[] links, Territory t){
		//start the links section
		out.println("					<links>");

		//print every link
		for(int j = 0; j < links.length; j++){
			//only pay attention to links that contain this territory
			if(!(links[j].t1 == t || links[j].t2 == t))
				continue;

			writeLink(out, t, links[j]);
		}

		//finish the links section
		out.println("					</links>");
	}

	private static void writeLink(PrintStream out, Territory t, Link link){
		//write the link
		out.println("						<link " + NAMESPACE + ":target=\"" + ((link.t1 == t) ? link.t2.getId() : link.t1.getId()) + "\" "
														+ ((link.hasControl()) ? (NAMESPACE + ":controlx=\"" + link.getControl().x + "\" " + NAMESPACE + ":controly=\"" + link.getControl().y + "\"") : "") + " />");
	}

	private static void writeAxisLink(PrintStream out, Territory t, AxisLink link){
		//write the link
		out.println("						<link " + NAMESPACE + ":target=\"" + ((link.t1 == t) ? link.t2.getId() : link.t1.getId()) + "\">");
		for(Point control : link.getControlPoints())
			out.println("							<control " + NAMESPACE + ":x=\"" + control.x + "\" " + NAMESPACE + ":y=\"" + control.y + "\" />");
		out.println("						</link>");
	}
}
