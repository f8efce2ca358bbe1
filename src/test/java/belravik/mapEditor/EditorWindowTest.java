/*
 * Drives the editor end to end through its Swing parts: each test builds an EditorWindow, picks a
 * map through a MapSelector frame, fires mouse events at the canvas label, and then checks the
 * territories, links, verts and the drawn picture. The helpers find components by walking the
 * container tree, and they take the most recently created frame of a given type, so each test
 * relies on the frame it just opened being the last of that type in Frame.getFrames(). The tests
 * write lastmap.ini and a map into the xml folder, so the class hooks save that state first and
 * put it back afterwards.
 */
package belravik.mapEditor;

import static java.awt.event.InputEvent.ALT_DOWN_MASK;
import static java.awt.event.InputEvent.CTRL_DOWN_MASK;
import static java.awt.event.InputEvent.SHIFT_DOWN_MASK;
import static java.awt.event.MouseEvent.BUTTON1;
import static java.awt.event.MouseEvent.BUTTON3;
import static java.awt.event.MouseEvent.MOUSE_CLICKED;
import static java.awt.event.MouseEvent.MOUSE_DRAGGED;
import static java.awt.event.MouseEvent.MOUSE_PRESSED;
import static java.awt.event.MouseEvent.MOUSE_RELEASED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/* ----------------------------------
EditorWindowTest

What the editor does, driven through EditorWindow as its selector, buttons, mouse and keys drive it.

---------------------------------- */



public class EditorWindowTest
{
	/**
	 * The title given to every new window; the first test expects it in front of " // sample".
	 */
	private static final String TITLE = "Border Siege Map Editor";
	/**
	 * The map aSavedMapOpensTheSame saves into the xml folder; putBackLastMap deletes it.
	 */
	private static final String SAVED = "editor-test";
	private static final File LAST_MAP = new File("lastmap.ini");
	/**
	 * The bytes of lastmap.ini before any test ran, or null when it did not exist, so
	 * putBackLastMap knows whether to restore the file or delete it.
	 */
	private static byte[] lastMap;
	

	@BeforeClass
	public static void keepLastMap() throws Exception
	{
		lastMap = LAST_MAP.exists() ? Files.readAllBytes(LAST_MAP.toPath()) : null;
		MapEditor.getMapList();
	}

	/**
	 * JUnit runs this after all tests, even failed ones; deleting a file that is not there only
	 * returns false.
	 */
	@AfterClass
	public static void putBackLastMap() throws Exception
	{
		new File("xml/" + SAVED + ".xml").delete();
		if(lastMap == null)
			LAST_MAP.delete();
		else
			Files.write(LAST_MAP.toPath(), lastMap);
	}

	@Test
	public void startListsTheMapsAndOpensTheLastOne()
	{
		// The selector is expected to preselect the map written here.
		MapEditor.writeLastMap("sample");
		MapEditor.main(new String[0]);
		assertTrue(Arrays.asList(MapEditor.MAPS).contains("sample"));

		MapSelector selector = newest(MapSelector.class);
		assertEquals("sample", find(selector, JComboBox.class, c -> true).getSelectedItem());
		button(selector, "OK").doClick();

		EditorWindow ew = newest(EditorWindow.class);
		assertEquals(TITLE + " // sample", ew.getTitle());
		assertEquals("North", ew.getSelectedContinent().getName());
		assertEquals(3, ew.getTerritories().size());
		assertEquals(1, ew.getLinks().size());

		// no xml folder: the selector opens with an empty list
		File xml = new File("xml"), away = new File("xml-away");
		// renameTo returns false when it fails, so the assert stops the test before it can wrongly
		// pass; the finally moves the folder back and lists the maps again for later tests.
		assertTrue(xml.renameTo(away));
		try
		{
			MapEditor.main(new String[0]);
			assertEquals(0, find(newest(MapSelector.class), JComboBox.class, c -> true).getItemCount());
		}
		finally
		{
			away.renameTo(xml);
			MapEditor.getMapList();
		}
	}

	@Test
	public void aSavedMapOpensTheSame()
	{
		// The two squares share the edge at x = 200.
		EditorWindow ew = twoSquares(200);
		ew.editContinent("North", 2);
		ew.newContinent("South", 3, true);
		square(ew, 100, 300);
		// A ctrl-click on a vert marks it a mountain, shown by the "m" after 100,300 in the
		// expected text.
		click(ew, 100, 300, CTRL_DOWN_MASK);
		// A ctrl-click on territory 0's center while South's territory is selected links the two,
		// with no control point.
		click(ew, 150, 150, CTRL_DOWN_MASK);
		ew.selectNextTerritory(false);
		// The first ctrl-click makes the link and the second selects it, so the drag below moves
		// that link's control to 320,330.
		click(ew, 150, 350, CTRL_DOWN_MASK);
		click(ew, 150, 350, CTRL_DOWN_MASK);
		drag(ew, 300, 300, 320, 330);
		ew.getMap().setHeader(true, "30,20", "640", "480");
		ew.setLandscape(false);
		// A save into a missing folder must report false.
		assertFalse(ew.XMLWrite("no-such-folder/" + SAVED));
		assertTrue(ew.XMLWrite(SAVED));

		EditorWindow back = open(new EditorWindow(TITLE, ""), SAVED);
		// Each line shows the continent, bonus, id, center and verts; the header comes first and
		// the sorted links come last.
		assertEquals("true 30,20 640 480 false"
				+ "\nNorth 2 0 150,150: 100,100 200,100 200,200 100,200"
				+ "\nNorth 2 1 250,150: 200,100 300,100 300,200 200,200"
				+ "\nSouth 3 2 150,350: 100,300m 200,300 200,400 100,400"
				+ "\n[0-2 null, 1-2 320,330]", describe(back));
		// The editor that saved and the editor that reloaded must describe alike.
		assertEquals(describe(ew), describe(back));
	}

	@Test
	public void newReplacesTheMapWithTheTemplate()
	{
		EditorWindow ew = open(new EditorWindow(TITLE, "sample"), "sample");
		// Opening "" goes through New, which is expected to swap the map for a one-territory
		// template.
		open(ew, "");

		assertEquals("North America", ew.getSelectedContinent().getName());
		assertEquals(4, ew.getSelectedContinent().getBonus());
		assertEquals(1, ew.getTerritories().size());
		assertEquals(1, ew.getSelectedTerritory().getAreas().length);
	}

	@Test
	public void continentsAreAddedEditedAndDeletedWithTheirTerritoriesAndLinks()
	{
		EditorWindow ew = newMap();
		Territory first = ew.getSelectedTerritory();
		// With true, the new continent is expected to get a new territory with the next id, and to
		// select it.
		ew.newContinent("Europe", 5, true);
		assertEquals(1, ew.getSelectedTerritory().getId());
		assertEquals(ew.getSelectedContinent(), ew.getSelectedTerritory().getContinent());

		ew.addLink(new Link(first, ew.getSelectedTerritory(), null));
		ew.editContinent("Asia", 7);
		assertEquals("Asia", ew.getSelectedContinent().toString());
		assertEquals(7, ew.getSelectedContinent().getBonus());

		// Removing the continent is expected to take its territory and that territory's link with
		// it.
		ew.remContinent();
		assertEquals(Arrays.asList(first), ew.getTerritories());
		assertTrue(ew.getLinks().isEmpty());
		assertEquals(first, ew.getSelectedTerritory());
	}

	@Test
	public void territoriesAreAddedRenumberedSteppedThroughAndDeleted()
	{
		EditorWindow ew = newMap();
		// A right-button click adds a territory.
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, 0);
		assertEquals(1, ew.getSelectedTerritory().getId());

		ew.editTerritory(5);
		assertEquals(5, ew.getSelectedTerritory().getId());
		// The next id is one past the highest id in use, which is now 5.
		assertEquals(6, ew.nextTerritoryID());

		// Stepping on from id 5 is expected to wrap round to id 0.
		ew.selectNextTerritory(false);
		assertEquals(0, ew.getSelectedTerritory().getId());
		ew.remCurrentTerritory();
		assertEquals(Arrays.asList(5), Arrays.asList(ew.getTerritories().get(0).getId()));
	}

	@Test
	public void areasAreAddedSelectedAndDeletedButTheLastStays()
	{
		EditorWindow ew = newMap();
		Territory t = ew.getSelectedTerritory();
		Area first = ew.getWorkArea();
		// A shift right-click adds a second area to the same territory and makes it the work area.
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, SHIFT_DOWN_MASK);
		Area second = ew.getWorkArea();
		click(ew, 50, 50, 0);
		assertEquals(Arrays.asList(0, 1), Arrays.asList(first.numVerts(), second.numVerts()));

		// The area combo is the one that shows the current work area; choosing first switches new
		// verts back to it.
		find(ew, JComboBox.class, c -> c.getSelectedItem() == second).setSelectedItem(first);
		click(ew, 60, 60, 0);
		assertEquals(1, first.numVerts());

		ew.deleteArea();
		// The second delete is expected to leave the last area in place.
		ew.deleteArea();
		assertEquals(Arrays.asList(second), t.getAreaList());
	}

	@Test
	public void verticesAreAddedDraggedSnappedToggledAndDeleted()
	{
		EditorWindow ew = newMap();
		square(ew, 100, 100);
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, 0);
		click(ew, 300, 300, 0);
		AreaPoint vert = ew.getWorkArea().getVerts()[0];

		// Dropped a few pixels off the first square's corner, the vert is expected to land exactly
		// on 200,200.
		drag(ew, 300, 300, 203, 197);
		assertEquals(new Point(200, 200), vert);
		button(ew, "Grid").doClick();
		// With the 16-pixel grid, 250 snaps to 256 (16 × 16) and 245 to 240 (15 × 16), each to its
		// nearest grid line.
		drag(ew, 200, 200, 250, 245);
		assertEquals(new Point(256, 240), vert);

		click(ew, 256, 240, CTRL_DOWN_MASK);
		assertTrue(vert.isMountain());
		// After the toggle, new verts are expected to start as mountains.
		ew.toggleMountain();
		click(ew, 400, 400, 0);
		assertTrue(ew.getWorkArea().getVerts()[1].isMountain());

		// An alt-click deletes the vert under the mouse.
		click(ew, 256, 240, ALT_DOWN_MASK);
		assertEquals(1, ew.getWorkArea().numVerts());
	}

	@Test
	public void centersAreSetAndMovedWithTheMap()
	{
		EditorWindow ew = newMap();
		square(ew, 100, 100);
		Territory t = ew.getSelectedTerritory();
		// The default focus moves the center only, so 150,150 becomes 151,150.
		ew.moveSelected(1, 0);
		assertEquals(new Point(151, 150), t.getCenter());

		// Map focus moves centers and verts together: the corner at 100,100 goes to 100,99.
		focus(ew).setSelectedItem("Map");
		ew.moveSelected(0, -1);
		assertEquals(new Point(151, 149), t.getCenter());
		assertEquals(new Point(100, 99), t.getAreas()[0].getVerts()[0]);

		// a territory with no center yet, then none selected
		ew.newContinent("South", 1, true);
		ew.moveSelected(0, -1);
		assertEquals(new Point(151, 148), t.getCenter());
		ew.remCurrentTerritory();
		// With no territory selected, these moves must not throw.
		for(String what : new String[] { "Center", "Territory" })
		{
			focus(ew).setSelectedItem(what);
			ew.moveSelected(1, 0);
		}
	}

	@Test
	public void linksAreMadeSelectedCurvedAndDeleted()
	{
		// These squares don't touch, so every link here comes from ctrl-clicks.
		EditorWindow ew = twoSquares(400);
		click(ew, 150, 150, CTRL_DOWN_MASK);
		Link link = ew.getLinks().get(0);
		assertFalse(link.isSelected());

		click(ew, 150, 150, CTRL_DOWN_MASK);
		assertTrue(link.isSelected());
		click(ew, 150, 150, CTRL_DOWN_MASK);
		assertFalse(link.isSelected());
		click(ew, 150, 150, CTRL_DOWN_MASK);
		// Dragging while the link is selected sets its control point.
		drag(ew, 300, 300, 300, 320);
		assertEquals(new Point(300, 320), link.getControl());

		ew.deleteKey();
		assertTrue(ew.getLinks().isEmpty());
	}

	@Test
	public void thePictureShowsVertsTheGridAndLinksAcrossTheSide()
	{
		EditorWindow ew = newMap();
		int white = picture(ew).getRGB(50, 50);
		click(ew, 50, 50, 0);
		assertNotEquals(white, picture(ew).getRGB(50, 50));
		// 16,5 lies on a grid line, so it changes only while the grid is shown.
		assertEquals(white, picture(ew).getRGB(16, 5));
		button(ew, "Grid").doClick();
		assertNotEquals(white, picture(ew).getRGB(16, 5));
		button(ew, "Grid").doClick();

		// The centers are set close to the left and right edges, and the ctrl-click links them.
		click(ew, 20, 300, SHIFT_DOWN_MASK);
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, 0);
		click(ew, 780, 300, SHIFT_DOWN_MASK);
		click(ew, 20, 300, CTRL_DOWN_MASK);
		assertNotEquals(white, picture(ew).getRGB(5, 300));
		assertNotEquals(white, picture(ew).getRGB(795, 300));
		// The middle of the row stays white, so the link goes out past each side and does not
		// cross the map.
		assertEquals(white, picture(ew).getRGB(400, 300));
	}

	@Test
	public void infoCountsBorderLinksButNotAcrossAMountain()
	{
		EditorWindow ew = twoSquares(200);
		assertEquals(1, picture(ew).getLinkCount());
		assertEquals("", ew.get0LinkTerritories());
		assertEquals(8, ew.getVertCount());

		// Marking the shared corner a mountain is expected to cut the border link, so both
		// territories are listed as having no links.
		click(ew, 200, 100, CTRL_DOWN_MASK);
		assertEquals(0, picture(ew).getLinkCount());
		assertEquals("North America:0, North America:1", ew.get0LinkTerritories());
	}

	@Test
	public void spaceMovesCentersApartUntilNoneAreTooClose()
	{
		// The centers at 150,150 and 160,150 are 10 apart, less than the 24 two markers need, so
		// the room between them is 0.
		EditorWindow ew = twoSquares(110);
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, 0);
		assertEquals(0, MapImageEditor.calculateDistance(ew.getTerritory(0), ew.getTerritory(1)), 0);

		ew.autoSpace();
		assertTrue(MapImageEditor.calculateDistance(ew.getTerritory(0), ew.getTerritory(1)) > 0);
	}

	@Test
	public void scaleGrowsTheTerritoryByTwoPercent()
	{
		EditorWindow ew = newMap();
		square(ew, 100, 100);
		focus(ew).setSelectedItem("Territory");
		ew.scaleSelected(true);

		int grown = (int) (100 * 1.02f);
		assertEquals(new Point(grown, grown), ew.getWorkArea().getVerts()[0]);

		// a territory with no center yet, then none selected
		ew.newContinent("South", 1, true);
		focus(ew).setSelectedItem("Map");
		ew.scaleSelected(true);
		// 156 fits the center 150,150 grown by 2% twice, to 153 and then to 156: once for the
		// territory and once for the map.
		assertEquals(new Point(156, 156), ew.getTerritory(0).getCenter());
		ew.remCurrentTerritory();
		focus(ew).setSelectedItem("Territory");
		// With no territory selected, scaling must not throw.
		ew.scaleSelected(true);
	}

	@Test
	public void rotateTurnsVertsCentersAndControlsAQuarterTurn()
	{
		EditorWindow ew = newMap();
		square(ew, 100, 100);
		Territory t = ew.getSelectedTerritory();
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, 0);
		Territory empty = ew.getSelectedTerritory();
		Link link = new Link(t, empty, new Point(10, 20));
		ew.addLink(link);

		ew.rotateMap();
		// The results fit x becoming 600 minus y and y becoming the old x: 100,100 goes to
		// 500,100, and the control 10,20 goes to 580,10.
		assertEquals(new Point(500, 100), t.getAreas()[0].getVerts()[0]);
		assertEquals(new Point(450, 150), t.getCenter());
		assertEquals(new Point(580, 10), link.getControl());
		assertNull(empty.getCenter());
	}

	@Test
	public void aMapThatCannotBeReadLeavesTheEditorAsItWas()
	{
		EditorWindow ew = newMap();
		// XMLRead catches the read error, so the editor keeps its one territory.
		MapReader.XMLRead(ew, "no-such-map");
		assertEquals(1, ew.getTerritories().size());
	}

	// The Open button: the selector's OK for the map, or New for ""
	private static EditorWindow open(EditorWindow ew, String map)
	{
		ew.openButton();
		MapSelector selector = newest(MapSelector.class);
		find(selector, JComboBox.class, c -> true).setSelectedItem(map);
		button(selector, map.isEmpty() ? "New" : "OK").doClick();
		return ew;
	}

	private static EditorWindow newMap()
	{
		return open(new EditorWindow(TITLE, ""), "");
	}

	private static <T> T newest(Class<T> type)
	{
		Frame[] frames = Frame.getFrames();
		// The loop has no lower bound, so the caller must already have opened a frame of this
		// type.
		for(int i = frames.length - 1; ; i--)
			if(type.isInstance(frames[i]))
				return type.cast(frames[i]);
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Container container, Class<T> type, Predicate<T> test)
	{
		// Depth first, in component order, returning the first match or null.
		for(Component c : container.getComponents())
		{
			if(type.isInstance(c) && test.test((T) c))
				return (T) c;
			T found = (c instanceof Container) ? find((Container) c, type, test) : null;
			if(found != null)
				return found;
		}
		return null;
	}

	private static AbstractButton button(Container container, String text)
	{
		return find(container, AbstractButton.class, b -> text.equals(b.getText()));
	}

	// Center, Territory, Continent or Map: what the arrow keys and scale work on
	@SuppressWarnings("unchecked")
	private static JComboBox<String> focus(EditorWindow ew)
	{
		// The focus combo is told apart from the others by its first item being "Center".
		return find(ew, JComboBox.class, c -> "Center".equals(c.getItemAt(0)));
	}

	private static MapImage picture(EditorWindow ew)
	{
		JLabel canvas = find(ew, JLabel.class, l -> l.getIcon() != null);
		// The canvas label's icon holds the picture the editor draws into.
		return (MapImage) ((ImageIcon) canvas.getIcon()).getImage();
	}

	private static void mouse(EditorWindow ew, int id, int button, int x, int y, int modifiers)
	{
		JLabel canvas = find(ew, JLabel.class, l -> l.getIcon() != null);
		// Events go straight to the label with a click count of 1 and the given modifiers.
		canvas.dispatchEvent(new MouseEvent(canvas, id, 0, modifiers, x, y, 1, false, button));
	}

	private static void click(EditorWindow ew, int x, int y, int modifiers)
	{
		// Left-button edits here are a press and a release, while right-button ones are sent as a
		// single clicked event.
		mouse(ew, MOUSE_PRESSED, BUTTON1, x, y, modifiers);
		mouse(ew, MOUSE_RELEASED, BUTTON1, x, y, modifiers);
	}

	private static void drag(EditorWindow ew, int x, int y, int toX, int toY)
	{
		// The drag is one step and has no modifiers.
		mouse(ew, MOUSE_PRESSED, BUTTON1, x, y, 0);
		mouse(ew, MOUSE_DRAGGED, BUTTON1, toX, toY, 0);
		mouse(ew, MOUSE_RELEASED, BUTTON1, toX, toY, 0);
	}

	// A new map with two squares: territory 0 at (100, 100), territory 1 at (x, 100)
	private static EditorWindow twoSquares(int x)
	{
		EditorWindow ew = newMap();
		square(ew, 100, 100);
		mouse(ew, MOUSE_CLICKED, BUTTON3, 0, 0, 0);
		square(ew, x, 100);
		return ew;
	}

	// A 100 pixel square in the work area, its center in the middle
	private static void square(EditorWindow ew, int x, int y)
	{
		// Four corners go clockwise from x,y; the shift-click sets the center in the middle.
		click(ew, x, y, 0);
		click(ew, x + 100, y, 0);
		click(ew, x + 100, y + 100, 0);
		click(ew, x, y + 100, 0);
		click(ew, x + 50, y + 50, SHIFT_DOWN_MASK);
	}

	// Header, orientation, each territory with its continent, center and verts, and the links
	private static String describe(EditorWindow ew)
	{
		Map map = ew.getMap();
		String s = map.isHeaderLocked() + " " + map.getHeaderTroopMap() + " " + map.getHeaderWidth() + " "
				+ map.getHeaderHeight() + " " + button(ew, "Landscape").isSelected();
		for(Territory t : ew.getTerritories())
		{
			// Continent's toString gives its name, and only the first area's verts are listed.
			s += "\n" + t.getContinent() + " " + t.getContinent().getBonus() + " " + t.getId() + " " + xy(t.getCenter()) + ":";
			for(AreaPoint vert : t.getAreas()[0].getVerts())
				s += " " + xy(vert) + (vert.isMountain() ? "m" : "");
		}
		// The set sorts the links and puts the smaller id first, so neither the order links were
		// added in nor their direction changes the text.
		TreeSet<String> links = new TreeSet<String>();
		for(Link link : ew.getLinks())
			links.add(Math.min(link.t1.getId(), link.t2.getId()) + "-" + Math.max(link.t1.getId(), link.t2.getId())
					+ " " + (link.hasControl() ? xy(link.getControl()) : "null"));
		return s + "\n" + links;
	}

	private static String xy(Point p)
	{
		return p.x + "," + p.y;
	}
}
