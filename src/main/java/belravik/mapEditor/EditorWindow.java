/*
 * Builds and runs a Swing editor window for a map of continents, territories, areas of vertices,
 * and links between territories, drawn over a trace image. The continent, territory and area combo
 * boxes form a selection chain: the chosen continent decides which territories are listed, and the
 * chosen territory decides which areas are listed. The mouse listeners on the canvas call
 * pressedAt, mouseDragged and releasedAt in that order, and these edit the selected territory's
 * work area, its center, or the selected link. Almost every edit ends in updateMap, which asks the
 * MapImage to update and then repaints the frame. Saving writes all lists through MapEditor.XML
 * and then reloads the trace image for the saved name.
 */
package belravik.mapEditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class EditorWindow extends JFrame
{
    private static final long serialVersionUID = 4165318605563845516L;
    
    private static final boolean HEIGHTMAP = false;
    /**
     * Pixel radius passed to the hit tests that snap a point onto another territory's center or
     * vertex.
     */
    private static final int SNAP_RADIUS = 6;
    /**
     * Pixel radius used by pressedAt to decide whether a press grabs a vertex or a link control
     * point.
     */
    private static final int DRAG_RADIUS = 6;
    
    /**
     * Each scale step multiplies coordinates by 1.02 or 0.98.
     */
    private static final float SCALE_STEP = .02f;
    
    
    private Map map;
    /**
     * Image the editor draws into; it is shown on the canvas label and stays null until initMap
     * runs.
     */
    private MapImage mi;
    /**
     * Kept in the same order as the items of cSelect, because remContinent removes from this list
     * by the combo's selected index.
     */
    private ArrayList<Continent> continents;
    private ArrayList<Territory> territories;
    private ArrayList<Link> links;
    
    private JLabel canvas;
    private JComboBox<Continent> cSelect;
    private JComboBox<Territory> tSelect;
    private JComboBox<Area> aSelect;
    private JComboBox<String> mSelect;
    
    private JCheckBox landscape, mountainMode, gridMode, snapMode, proximityDraw;
    
    /**
     * Point grabbed by pressedAt and moved by mouseDragged; it is null whenever no drag is in
     * progress, and releasedAt sets it back to null.
     */
    private Point dragging;
    /**
     * Link picked with Ctrl+click; while it is set, presses grab its control point instead of
     * vertices and plain clicks add no vertex.
     */
    private Link selectedLink;
    
    /**
     * Builds three strips: a top menu of continent, territory and area selectors, the scrollable
     * canvas in the center, and a bottom bar of tools, mode checkboxes and file buttons. initMap
     * must run before the canvas lines because it is the method that creates the canvas label. The
     * checkboxes are created after initMap, which is why the is*Mode getters tolerate nulls. The
     * key listener is attached to both the canvas and the frame so shortcuts work whichever one
     * has focus.
     */
    public EditorWindow(String title, String map)
    {
        super(title);
        setIcon(this);
        
        this.map = new Map(map);
        
        this.selectedLink = null;
        
        this.continents = new ArrayList<Continent>();
        this.territories = new ArrayList<Territory>();
        this.links = new ArrayList<Link>();
        
        
        this.setDefaultCloseOperation(EXIT_ON_CLOSE);
        this.setLayout(new BorderLayout());
        
        
        JPanel menu = new JPanel();
        menu.setPreferredSize(new Dimension(1000, 40));
        
        JPanel cPanel = new JPanel();
        this.cSelect = new JComboBox<>(new Continent[0]);
        this.cSelect.addActionListener(new EditorListener(this, EditorListener.SELECT_CONTINENT));
        cPanel.add(this.cSelect);
        JButton button = new JButton("+");
        button.addActionListener(new EditorListener(this, EditorListener.ADD_CONTINENT));
        cPanel.add(button);
        button = new JButton("-");
        button.addActionListener(new EditorListener(this, EditorListener.DELETE_CONTINENT));
        cPanel.add(button);
        button = new JButton("*");
        button.addActionListener(new EditorListener(this, EditorListener.EDIT_CONTINENT));
        cPanel.add(button);
        menu.add(cPanel);
        
        JPanel tPanel = new JPanel();
        tPanel.setBorder(BorderFactory.createEmptyBorder(0, 30, 0, 30));
        this.tSelect = new JComboBox<>(new Territory[0]);
        this.tSelect.addActionListener(new EditorListener(this, EditorListener.SELECT_TERRITORY));
        tPanel.add(this.tSelect);
        button = new JButton("-");
        button.addActionListener(new EditorListener(this, EditorListener.DELETE_TERRITORY));
        tPanel.add(button);
        button = new JButton("*");
        button.addActionListener(new EditorListener(this, EditorListener.EDIT_TERRITORY));
        tPanel.add(button);
        menu.add(tPanel);
        
        JPanel aPanel = new JPanel();
        this.aSelect = new JComboBox<>(new Area[0]);
        // Area selection is handled here directly, not through EditorListener, so the chosen area
        // is stored on the territory right away.
        this.aSelect.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e) { areaSelected(); } });
        aPanel.add(this.aSelect);
        button = new JButton("+");
        button.addActionListener(new EditorListener(this, EditorListener.ADD_AREA));
        aPanel.add(button);
        button = new JButton("-");
        button.addActionListener(new EditorListener(this, EditorListener.DELETE_AREA));
        aPanel.add(button);
        menu.add(aPanel);
        
        this.add(menu, BorderLayout.NORTH);
        
        
        this.initMap(map);
        
        this.canvas.setBorder(BorderFactory.createLineBorder(Color.BLUE));
        
        this.canvas.addMouseListener(new MapClickListener(this));
        this.canvas.addMouseMotionListener(new MapMotionListener(this));
        MapKeyListener keyListener = new MapKeyListener();
        this.canvas.addKeyListener(keyListener);
        this.addKeyListener(keyListener);
        
        JPanel imagePanel = new JPanel();
        imagePanel.add(this.canvas);
        JScrollPane scrollPane = new JScrollPane(imagePanel);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        
        this.add(scrollPane, BorderLayout.CENTER);
        
        menu = new JPanel(new BorderLayout());
        JPanel bottomPanel = new JPanel();
        button = new JButton("Info");
        button.addActionListener(new EditorListener(this, EditorListener.INFO));
        bottomPanel.add(button);
        button = new JButton("Keys");
        button.addActionListener(new EditorListener(this, EditorListener.KEYS));
        bottomPanel.add(button);
        button = new JButton("Space");
        button.addActionListener(new EditorListener(this, EditorListener.SPACE));
        bottomPanel.add(button);
        JPanel spacer = new JPanel();
        spacer.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));
        bottomPanel.add(spacer);
        // The index of this combo picks the target of moveSelected and scaleSelected: 0 Center, 1
        // Territory, 2 Continent, 3 Map.
        this.mSelect = new JComboBox<String>(new String[] { "Center", "Territory", "Continent", "Map" });
        bottomPanel.add(this.mSelect);
        button = new JButton("Focus");
        // Gives keyboard focus back to the canvas so the arrow, R, M, G and Delete shortcuts reach
        // the key listener.
        button.addActionListener(new ActionListener()
            { public void actionPerformed(ActionEvent e) { canvas.requestFocus(); } });
        bottomPanel.add(button);
        button = new JButton("+");
        button.addActionListener(new EditorListener(this, EditorListener.SCALE_UP));
        bottomPanel.add(button);
        button = new JButton("-");
        button.addActionListener(new EditorListener(this, EditorListener.SCALE_DOWN));
        bottomPanel.add(button);
        menu.add(bottomPanel, BorderLayout.WEST);
        bottomPanel = new JPanel();
        this.landscape = new JCheckBox("Landscape");
        this.landscape.setSelected(true);
        bottomPanel.add(this.landscape);
        this.mountainMode = new JCheckBox("Mountain");
        bottomPanel.add(this.mountainMode);
        this.gridMode = new JCheckBox("Grid");
        // Toggling grid display redraws right away; the Landscape, Mountain and Snap boxes are
        // only read when they are used.
        this.gridMode.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e)
            { updateMap(); } });
        bottomPanel.add(this.gridMode);
        this.snapMode = new JCheckBox("Snap");
        this.snapMode.setSelected(true);
        bottomPanel.add(this.snapMode);
        this.proximityDraw = new JCheckBox("Proximity");
        this.proximityDraw.addItemListener(new ItemListener() { public void itemStateChanged(ItemEvent e)
            { updateMap(); } });
        bottomPanel.add(this.proximityDraw);
        menu.add(bottomPanel, BorderLayout.CENTER);
        bottomPanel = new JPanel();
        button = new JButton("Open");
        button.addActionListener(new EditorListener(this, EditorListener.OPEN));
        bottomPanel.add(button);
        button = new JButton("Save");
        button.addActionListener(new EditorListener(this, EditorListener.SAVE));
        bottomPanel.add(button);
        menu.add(bottomPanel, BorderLayout.EAST);
        this.add(menu, BorderLayout.SOUTH);
        
        
        this.pack();
        this.setVisible(true);
    }
    
    
    /**
     * Loads four icon sizes from the classpath next to the frame's class. A missing resource
     * throws inside the loop, so on any failure the stack trace is printed and the frame keeps its
     * default icon.
     */
    public static void setIcon(JFrame frame)
    {
        try
        {
            String[] icons = { "/icon16.png", "/icon32.png", "/icon64.png", "/icon128.png" };
            ArrayList<Image> iconImages = new ArrayList<>();
            for (String img : icons)
            {
                ImageIcon icon = new ImageIcon(frame.getClass().getResource(img));
                iconImages.add(icon.getImage());
            }
            frame.setIconImages(iconImages);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    
    public Map getMap() { return this.map; }
    
    public void setLandscape(boolean landscape) { this.landscape.setSelected(landscape); }
    /**
     * Requires at least one continent; setSelectedIndex(0) on an empty combo throws.
     */
    public void doneLoading() { this.cSelect.setSelectedIndex(0); }
    
    /**
     * These three getters return defaults while the checkboxes do not yet exist, since initMap can
     * trigger a redraw during construction before they are built.
     */
    public boolean isGridMode() { return gridMode == null ? false : gridMode.isSelected(); }
    public boolean isSnapMode() { return snapMode == null ? true : snapMode.isSelected(); }
    public boolean isProximityMode() { return proximityDraw == null ? false : proximityDraw.isSelected(); }
    
    /**
     * Stores the newly chosen area as the selected territory's work area before the redraw, so
     * later vertex edits go to that area.
     */
    protected void areaSelected()
    {
        // save previous
        if (this.getSelectedTerritory() != null)
            this.getSelectedTerritory().setWorkArea(this.getWorkArea());
        
        this.updateMap();
    }
    
    public Area getWorkArea() { return (Area)this.aSelect.getSelectedItem(); }
    public ArrayList<Territory> getTerritories() { return this.territories; }
    public ArrayList<Link> getLinks() { return this.links; }
    public Continent getSelectedContinent() { return (Continent)this.cSelect.getSelectedItem(); }
    public Territory getSelectedTerritory() { return (Territory)this.tSelect.getSelectedItem(); }
    
    /**
     * Linear search by id. It returns the first match, or null when no territory has that id.
     */
    public Territory getTerritory(int id)
    {
        for (int i=0; i < this.territories.size(); i++)
            if (this.territories.get(i).getId() == id)
                return this.territories.get(i);
        
        return null;
    }
    
    /**
     * Appends the continent to both the list and the combo so their indices stay aligned, then
     * selects it. With createTerritory set, the new continent also gets a first territory with the
     * next free id.
     */
    public Continent newContinent(String name, int bonus, boolean createTerritory)
    {
        Continent c = new Continent(name, bonus);
        this.continents.add(c);
        this.cSelect.addItem(c);
        this.cSelect.setSelectedItem(c);
        
        if (createTerritory) this.newTerritory(this.nextTerritoryID());
        
        return c;
    }
    
    public void editContinent(String name, int bonus)
    {   this.getSelectedContinent().setName(name);
        this.getSelectedContinent().setBonus(bonus);
        
        this.repaint();
    }
    
    /**
     * Deletes the selected continent and every territory in it. The territories are removed from
     * the back of the list so that removals do not shift the indices still to be visited. The list
     * entry is removed by the combo index before the combo item itself is removed, so both still
     * refer to the same continent.
     */
    public void remContinent()
    {   if (this.continents.size() == 0) return;
        
        Continent c = (Continent)this.cSelect.getSelectedItem();
        
        for (int i=this.territories.size() - 1; i >= 0; i--)
            if (this.territories.get(i).getContinent() == c)
                this.remTerritory(this.territories.get(i));
        
        this.continents.remove(this.cSelect.getSelectedIndex());
        this.cSelect.removeItem(this.cSelect.getSelectedItem());
        
        this.updateMap();
    }
    
    /**
     * Refills the territory combo with the territories of the chosen continent, in list order.
     * When the continent has none, the area combo is cleared too, so it shows no areas of a
     * territory that is no longer listed.
     */
    public void selectContinent()
    {   Continent c = (Continent)this.cSelect.getSelectedItem();
        if (c == null || this.tSelect == null) return;
        
        this.tSelect.removeAllItems();
        
        for (int i=0; i < this.territories.size(); i++)
        {
            if (this.territories.get(i).getContinent() == c)
            {   this.tSelect.addItem(this.territories.get(i)); }
        }
        
        if (this.tSelect.getItemCount() == 0) this.aSelect.removeAllItems();
    }
    
    /**
     * Rejects a duplicate id with an error dialog and returns null. Otherwise it creates the
     * territory under the selected continent, lists and selects it, and gives it a first area. The
     * aSelect check guards calls made before the area combo exists.
     */
    public Territory newTerritory(int id)
    {
        
        if (this.getTerritory(id) != null)
        {
            JOptionPane.showMessageDialog(null, "ID must be unique", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        
        Territory t = new Territory(id, (Continent)this.cSelect.getSelectedItem());
        this.territories.add(t);
        this.tSelect.addItem(t);
        this.tSelect.setSelectedItem(t);
        
        if (this.aSelect != null)
            this.newArea();
        
        return t;
    }

    /**
     * Adds the territory only to the list; the combo boxes are not updated here.
     */
    public void addTerritory(Territory territory)
    {
    	this.territories.add(territory);
    }
    
    /**
     * Uses Link.equals through contains, so a link already present is not added again.
     */
    public void addLink(Link link)
    {
    	if(this.links.contains(link))
    		return;
    	this.links.add(link);
    }

    /**
     * An id is accepted when no territory has it or when only the selected territory itself has
     * it, so saving an unchanged id is allowed.
     */
    public void editTerritory(int id)
    {
        Territory check = this.getTerritory(id);
        
        if (check != null && check != this.getSelectedTerritory())
        {
            JOptionPane.showMessageDialog(null, "ID must be unique", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        this.getSelectedTerritory().setId(id);
        this.repaint();
    }
    
    public void remCurrentTerritory()
    {   if (this.tSelect.getItemCount() == 0) return;
        
        this.remTerritory((Territory)this.tSelect.getSelectedItem());
        this.updateMap();
    }

    /**
     * Drops every link that touches the territory before removing it. The area combo is emptied
     * because the areas it showed may belong to the removed territory.
     */
    public void remTerritory(Territory t)
    {
        this.remLinksContaining(t);
        this.territories.remove(t);
        this.tSelect.removeItem(t);
        this.aSelect.removeAllItems();
    }
    
    public void remLinksContaining(Territory t)
    {
        // Iterates over an array copy so links can be removed from the list during the loop
        // without a ConcurrentModificationException.
        Link[] scan = this.links.toArray(new Link[this.links.size()]);
        
        for (Link link : scan)
            if (link.contains(t))
                this.links.remove(link);
    }
    
    public void deselectLink()
    {   if (this.selectedLink != null)
        {   this.selectedLink.setSelected(false);
            this.selectedLink = null;
        }
    }

    /**
     * Any link selection is dropped first, so a territory change always returns the mouse to
     * vertex editing. The area combo is then refilled with the chosen territory's areas.
     */
    public void selectTerritory()
    {
        this.deselectLink();
        
        if (this.tSelect.getItemCount() == 0) return;
        
        Territory t = (Territory)this.tSelect.getSelectedItem();

        if (this.aSelect != null && t != null)
        {
            this.aSelect.removeAllItems();
            
            Area[] areas = t.getAreas();
            for (int i=0; i < areas.length; i++)
                this.aSelect.addItem(areas[i]);
        }

        this.updateMap();
    }


    /**
     * Needs a selected territory. The new area is added to the combo and to the territory and
     * becomes the selected area.
     */
    public void newArea()
    {   if (this.tSelect.getItemCount() == 0) return;
    
        Territory t = (Territory)this.tSelect.getSelectedItem();
        Area a = new Area(t);
        this.aSelect.addItem(a);
        this.aSelect.setSelectedItem(a);
        t.addArea(a);
        
        this.updateMap();
    }
    
    /**
     * Does nothing when fewer than two areas are listed, so a territory always keeps at least one
     * area.
     */
    public void deleteArea()
    {   if (this.aSelect.getItemCount() < 2) return;
    
        Area a = (Area)this.aSelect.getSelectedItem();
        Territory t = (Territory)this.tSelect.getSelectedItem();
        t.removeArea(a);
        this.aSelect.removeItem(a);
    
        this.updateMap();
    }
    
    /**
     * Stepping past either end moves to the neighbouring continent. For example, with three
     * territories listed and index 2 selected, a forward step gives 3, which equals the count, so
     * the next continent is chosen.
     */
    public void selectNextTerritory(boolean forward)
    {
        int tIndex = this.tSelect.getSelectedIndex();

        tIndex += (forward) ? 1 : -1;

        if (tIndex == -1)          this.selectNextContinent(false);
        else if (tIndex == this.tSelect.getItemCount()) this.selectNextContinent(true);
        else                       this.tSelect.setSelectedIndex(tIndex);
    }
    
    /**
     * At the first or last continent the call returns without changing anything. Otherwise it
     * selects the neighbouring continent and then the first territory when moving forward or the
     * last when moving back, so Ctrl+arrow walks through every territory in order.
     */
    public void selectNextContinent(boolean forward)
    {
        int cIndex = this.cSelect.getSelectedIndex();

        cIndex += (forward) ? 1 : -1;

        if (cIndex == -1) return;
        else if (cIndex == this.cSelect.getItemCount()) return;
        else this.cSelect.setSelectedIndex(cIndex);

        this.tSelect.setSelectedIndex((forward) ? 0 : this.tSelect.getItemCount() - 1);
    }
    
    public void openButton() { MapEditor.getMapList(); new MapSelector("Border Siege Map Editor", this); }
    
    /**
     * Offers the current file name as the default. Cancel returns null and does nothing. After a
     * successful write, the name is stored as the map's file and the trace image for that name is
     * reloaded.
     */
    public void XMLButton()
    {   String str = (String)JOptionPane.showInputDialog
                    (this, "Save file: ", "Export XML", JOptionPane.QUESTION_MESSAGE, null, null, this.map.getFile());
        
        if (str != null)
        {
            if (!this.XMLWrite(str))
            {   JOptionPane.showMessageDialog(this, "Could not save " + str, "Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
            this.map.setFile(str);
            this.initMap(str);
        }
    }
    
    /**
     * Writes to ./xml/<name>.xml relative to the working directory. It passes the landscape flag
     * and the image size along with the model arrays, and records the name as the last map. It
     * returns false only when the file cannot be opened.
     */
    public boolean XMLWrite(String save)
    {
        PrintStream out;
        try
        {
            out = new PrintStream("./xml/" + save + ".xml");

            MapEditor.XML(out, map,
                continents.toArray(new Continent[continents.size()]),
                territories.toArray(new Territory[territories.size()]),
                links.toArray(new Link[links.size()]), landscape.isSelected(),
                mi.getWidth(), mi.getHeight());
            
            MapEditor.writeLastMap(save);
            
            out.close();
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * ImageIcon reports a width of -1 when the image could not be loaded, so a missing trace falls
     * back to blank_map.png. The canvas label is created the first time and only gets a new icon
     * afterwards, so its listeners and border survive a reload.
     */
    public void initMap(String map)
    {
        ImageIcon ii = new ImageIcon("traces/" + map + ".png");
        if (ii.getIconWidth() == -1) ii = new ImageIcon("blank_map.png");
        
        mi = new MapImageEditor(
                ii.getIconWidth(), ii.getIconHeight(), BufferedImage.TYPE_INT_ARGB, ii.getImage(), this);
        this.updateMap();
        ImageIcon mii = new ImageIcon(mi);
        if (canvas == null) canvas = new JLabel(mii);
        else canvas.setIcon(mii);
        this.updateTitle();
    }
    
    private void updateTitle() { this.setTitle("Border Siege Map Editor // " + this.getMapTitle()); }
    /**
     * An empty file name means the map has never been saved, and the title shows "** new **"
     * instead.
     */
    private String getMapTitle() { return (this.map.getFile().equals("")) ? "** new **" : this.map.getFile(); }
    
    /**
     * Skips the redraw while the image does not exist yet.
     */
    private void updateMap()
    {   if (this.mi == null) return;
    
        this.mi.update();
        this.repaint();
    }
    
    /**
     * Handles a mouse release in one of three modes. Shift sets the territory's center, snapped to
     * the grid when grid mode is on. A pending drag is finished, with Alt deleting the dragged
     * vertex and Ctrl flipping its mountain flag. Anything else is a click, which snaps and then
     * either links territories (Ctrl) or adds a vertex. If no territory is selected but some
     * exist, one is created with the next free id first.
     */
    public void releasedAt(Point point, int modifiers)
    {   if (this.territories.size() == 0) return;
        
        Territory t = (Territory)this.tSelect.getSelectedItem();
        if (t == null) t = this.newTerritory(this.nextTerritoryID());

        if ((modifiers & InputEvent.SHIFT_MASK) != 0)
        {
            if (this.isGridMode()) EditorWindow.gridSnap(point);
            t.setCenter(point);
            
            this.updateMap();
        }
        
        else if (this.dragging != null)
        {
            // alt
            if ((modifiers & InputEvent.ALT_MASK) != 0 && this.dragging != null)
            {
                // Alt removes the vertex just dragged from the work area; this happens before the
                // Ctrl check, so Alt+Ctrl both removes and toggles the point.
                t.getWorkArea().removeVertex(this.dragging);
            }
            
            // ctrl
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && this.dragging != null)
            {
                if (this.dragging instanceof AreaPoint)
                {
                    AreaPoint aPoint = (AreaPoint)this.dragging;
                    aPoint.setMountain(!aPoint.isMountain());
                }
            }
            
            this.dragging = null;
            this.updateMap();
        }
        
        // click - select or create link
        else
        {   Territory snapped = this.snapVertex(point, SNAP_RADIUS, t, true);
            if (snapped == null) snapped = this.snapVertex(point, SNAP_RADIUS, t, false);
            
            // Ctrl+click on another territory's center or vertex toggles that link's selection if
            // the link exists, and creates it if not. Ctrl+click with nothing snapped falls
            // through to vertex creation below.
            if ((modifiers & InputEvent.CTRL_MASK) != 0 && snapped != null)
            {   Link newLink = new Link(t, snapped, null);
                Link existingLink = this.findLink(newLink);
                
                // existing link selected - deselect
                if (existingLink != null)
                {
                    if (this.selectedLink == existingLink)
                         this.deselectLink();
                    else
                    {
                        // other link
                        if (this.selectedLink != null) this.selectedLink.setSelected(false);
                        
                        this.selectedLink = existingLink;
                        existingLink.setSelected(true);
                    }
                }
                
                // no existing, add new
                else
                {   this.links.add(newLink);
                }
            }
                
            // click - create vert
            else if (this.selectedLink == null)
                t.getWorkArea().addVertex(new AreaPoint(point.x, point.y, this.mountainMode.isSelected()));
            
            this.updateMap();
        }
        
    }
    
    /**
     * With a link selected, a press on another territory's center is ignored so the link's end
     * stays attached. Any other press tries to grab the link's control point. Without a link, the
     * press tries to grab a vertex of the selected territory. Either way, dragging is null when
     * nothing was hit.
     */
    public void pressedAt(Point point)
    {   if (this.territories.size() == 0) return;
    
        Territory t = (Territory)this.tSelect.getSelectedItem();
        if (t == null) return;
        
        if (this.selectedLink != null)
        {   Territory snapped = this.snapVertex(point, SNAP_RADIUS, t, true);

            // territory can't be detached
            if (snapped != null) return;
            
            this.dragging = this.selectedLink.hitControl(point, DRAG_RADIUS);
        }
        else this.dragging = t.hitVert(point, DRAG_RADIUS, false);
    }
    
    /**
     * Writes the cursor position into the grabbed point. A link control point is grid-snapped and
     * handed to dragControl. A vertex is snapped onto other territories' vertices, or onto the
     * grid when nothing is in range.
     */
    public void mouseDragged(Point point)
    {   if (this.dragging != null)
        {
            this.dragging.x = point.x;
            this.dragging.y = point.y;
            
            // link drag
            if (this.selectedLink != null)
            {
                if (this.isGridMode()) EditorWindow.gridSnap(this.dragging);
                this.selectedLink.dragControl(this.dragging);
            }
            
            // vert drag
            else
            {   this.snapVertex(this.dragging, SNAP_RADIUS, (Territory)this.tSelect.getSelectedItem(), false);
            }
            
            this.updateMap();
        }
    }
    
    /**
     * Returns null at once when snap mode is off, so grid snapping here also depends on the Snap
     * box. On a hit it copies the hit's coordinates into point and returns the territory that owns
     * it. The skip territory, normally the one being edited, is never snapped to.
     */
    private Territory snapVertex(Point point, int range, Territory skip, boolean useCenter)
    {
        if (!this.isSnapMode()) return null;
    
        // return value is collision point and territory
        Object[] collision = this.vertexCollision(point, range, skip, useCenter);
        
        // snap to collision point
        if (collision != null)
        {
            point.x = ((Point)collision[0]).x;
            point.y = ((Point)collision[0]).y;
            
            return (Territory)collision[1];
        }
        
        // snap to grid
        else if (this.isGridMode()) EditorWindow.gridSnap(point);
        
        return null;
    }
    
    // rounds the point to the nearest 16 pixel grid line
    public static void gridSnap(Point point)
    {
        int r;
        r = point.x % 16;
        if (r < 8) point.x -= r;
        else point.x += 16 - r;
        r = point.y % 16;
        if (r < 8) point.y -= r;
        else point.y += 16 - r;
    }
    
    /**
     * Returns the first hit in list order, not the nearest one, as an array holding the hit Point
     * and its Territory, or null when nothing is within range.
     */
    private Object[] vertexCollision(Point point, int range, Territory skip, boolean useCenter)
    {
        Territory[] ts = new Territory[this.territories.size()];
        this.territories.toArray(ts);
        
        for (int i=0; i < ts.length; i++)
        {   if (ts[i] != skip)
            {
                Point check = (useCenter) ? ts[i].hitCenter(point, range) :
                    ts[i].hitVert(point, range, false);
                
                if (check != null) return new Object[] { check, ts[i] };
            }
        }
        
        return null;
    }
    
    // calculates next territory id to use when one is created
    public int nextTerritoryID()
    {   if (this.territories.size() == 0) return 0;
    
        int max = 0;
        for (Territory t : this.territories)
            if (t.getId() > max)
                max = t.getId();
        
        return max + 1;
    }

    /**
     * Matching uses Link.equals, and the stored instance is returned so its selection state can be
     * changed.
     */
    public Link findLink(Link linkNeedle)
    {
        for (Link link : this.links)
            if (link.equals(linkNeedle))
                return link;
        
        return null;
    }

    /**
     * Delete acts only on a selected link; vertices are removed with Alt+drag instead.
     */
    public void deleteKey()
    {   if (this.selectedLink != null)
        {   this.links.remove(this.selectedLink);
            this.selectedLink = null;
            this.updateMap();
        }
    }

    public void toggleMountain()
    {   this.mountainMode.setSelected(!this.mountainMode.isSelected());
    }

    /**
     * Arrow keys are handled on press so holding them repeats the movement, and Ctrl with Left or
     * Right switches territory instead of moving anything. Delete, M and G fire once on release; G
     * goes through doClick so the grid checkbox's listener redraws the map.
     */
    private class MapKeyListener implements KeyListener
    {
        // used for keys that autorepeat
        public void keyPressed(KeyEvent e)
        {
            // deal with ctrl + arrowkey
            boolean ctrl = (e.getModifiers() & InputEvent.CTRL_MASK) != 0;

            if (e.getKeyCode() == KeyEvent.VK_LEFT)
            {
                if (ctrl) { selectNextTerritory(false); return; }
                else moveSelected(-1, 0);
            }
            if (e.getKeyCode() == KeyEvent.VK_RIGHT)
            {
                if (ctrl) { selectNextTerritory(true); return; }
                else moveSelected(1, 0);
            }
            if (e.getKeyCode() == KeyEvent.VK_UP)
                moveSelected(0, -1);
            if (e.getKeyCode() == KeyEvent.VK_DOWN)
                moveSelected(0, 1);
            
            
            if (e.getKeyCode() == KeyEvent.VK_R) rotateMap();
        }

        public void keyReleased(KeyEvent e)
        {
            if (e.getKeyCode() == KeyEvent.VK_DELETE) { deleteKey(); return; }
            if (e.getKeyCode() == KeyEvent.VK_M) { toggleMountain(); return; }
            if (e.getKeyCode() == KeyEvent.VK_G) { gridMode.doClick(); return; }
        }

        public void keyTyped(KeyEvent e) {  }
    }

    public void canvasClick() { this.canvas.requestFocus(); }

    /**
     * Rotates every territory and every link control point using the image's width and height.
     * Links without a control point are skipped.
     */
    public void rotateMap()
    {
        for (Territory territory : territories)
            territory.rotate(this.mi.getWidth(), this.mi.getHeight());

        for (Link link : links)
        {
            if (!link.hasControl()) continue;
            MapImageEditor.rotate(link.getControl(),
                this.mi.getWidth(), this.mi.getHeight());
        }

        this.updateMap();
    }

    /**
     * The mode combo picks the target: the selected center, the selected territory's vertices, the
     * selected continent, or the whole map. A null territory or continent is skipped, except that
     * the continent mode passes it on, where null means every territory.
     */
    public void moveSelected(int xAdjust, int yAdjust)
    {
        int targetIndex = this.mSelect.getSelectedIndex();

        if      (targetIndex == 0) this.moveCenter(this.getSelectedTerritory(), xAdjust, yAdjust);
        else if (targetIndex == 1 && this.getSelectedTerritory() != null) this.getSelectedTerritory().adjustVerts(xAdjust, yAdjust);
        else if (targetIndex == 2) this.moveContinent(this.getSelectedContinent(), xAdjust, yAdjust);
        else if (targetIndex == 3) this.moveMap(xAdjust, yAdjust);

        this.updateMap();
    }
    
    private void moveCenter(Territory territory, int xAdjust, int yAdjust)
    {   if (territory == null || territory.getCenter() == null) return;
    
        territory.getCenter().x += xAdjust;
        territory.getCenter().y += yAdjust;
    }
    
    /**
     * A null continent moves every territory. A link control point moves only when both ends of
     * the link belong to the continent, so a link between two continents keeps its curve point.
     */
    private void moveContinent(Continent continent, int xAdjust, int yAdjust)
    {
        for (Territory territory : territories)
        {
            if (!(continent == null ||
                (territory.getContinent() == continent))) continue;
            
            moveCenter(territory, xAdjust, yAdjust);
            territory.adjustVerts(xAdjust, yAdjust);
        }
        
        for (Link link : links)
        {
            if (!(link.hasControl() && (continent == null ||
                (link.t1.getContinent() == continent &&
                 link.t2.getContinent() == continent)))) continue;
            
            link.getControl().x += xAdjust;
            link.getControl().y += yAdjust;
        }
    }
    
    private void moveMap(int xAdjust, int yAdjust)
    {
        this.moveContinent(null, xAdjust, yAdjust);
    }

    /**
     * JOptionPane splits the message at each newline into separate labels. That is why later
     * segments start a new "<html>" to render their font tags. The territory count turns red above
     * 99.
     */
    public void showInfo()
    {
        String content =
            "<html>" +
            "territories: " +
            ((this.territories.size() > 99) ? "<font color=red>" : "") +
            this.territories.size() +
            ((this.territories.size() > 99) ? "</font>" : "") +

            "\nareas: " + this.getAreaCount() +
            "\nborder links: " + this.mi.getLinkCount() +
            "\nmanual links: " + this.links.size() +
            "\nverts: " + this.getVertCount() + "\n\n" +

            "<html>0 vert areas: " +
            "[ <font color=red>" + this.get0VertAreas() + "</font> ]\n\n" +

            "<html>0 link territories: " +
            "[ <font color=red>" + this.get0LinkTerritories() + "</font> ]";

            JOptionPane.showMessageDialog
                (this, content, "Info // " + this.getMapTitle(), JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Parallel to SHORTCUT_ACTIONS; showKeys pairs the two arrays by index, so both must keep the
     * same length and order.
     */
    private static final String[] SHORTCUT_KEYS = new String[]
        { "CLICK", "SHIFT + CLICK", "RIGHT CLICK", "SHIFT + RIGHT CLICK", "ALT + CLICK VERTEX",
          "CTRL + CLICK ACTIVE VERTEX", "CTRL + CLICK INACTIVE VERTEX", "CTRL + CLICK INACTIVE CENTER",
          "DELETE", "ARROW KEYS", "R" };

    private static final String[] SHORTCUT_ACTIONS = new String[]
        { "create vertex", "set center", "new territory", "new area", "delete vertex", "toggle mountain vertex",
          "create/select link", "create/select link", "delete selected link", "move current center", "rotate map" };

    /**
     * Range, in pixels, of the random push spaceFrom applies to a neighbour's center.
     */
    private static final float SPACE_OUT_STEP_MIN = 4;
    private static final float SPACE_OUT_STEP_MAX = 8;

    public void showKeys()
    {
        StringBuffer sBuffer = new StringBuffer();

        for (int i=0; i < EditorWindow.SHORTCUT_KEYS.length; i++)
        {
            sBuffer.append("<html><b>" + SHORTCUT_KEYS[i] + "</b> // " + SHORTCUT_ACTIONS[i] + "</html>\n");
        }

        JOptionPane.showMessageDialog(this, sBuffer.toString(), "Shortcut Keys", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Lists each continent:id pair once for every empty area, so a territory with two empty areas
     * appears twice. The final two characters are the trailing ", ", which is trimmed.
     */
    public String get0VertAreas()
    {
        StringBuffer label = new StringBuffer();

        for (Territory territory : territories)
            for (Area area : territory.getAreaList())
                if (area.getVertList().size() > 0) continue;
                else label.append(territory.getContinent().getName() + ":" + territory.getId() + ", ");

        if (label.length() > 0) label.setLength(label.length() - 2);

        return label.toString();
    }

    public String get0LinkTerritories()
    {
        StringBuffer label = new StringBuffer();

        for (Territory territory : territories)
            if (this.hasLink(territory)) continue;
            else label.append(territory.getContinent().getName() + ":" + territory.getId() + ", ");

        if (label.length() > 0) label.setLength(label.length() - 2);

        return label.toString();
    }

    /**
     * Either a manual link or a shared border with any other territory counts as a link.
     */
    public boolean hasLink(Territory territory)
    {
        for (Link link : links)
            if (link.contains(territory)) return true;

        for (Territory territory2 : territories)
            if (territory.equals(territory2)) continue;
            else if (territory.borders(territory2)) return true;

        return false;
    }

    public int getAreaCount()
    {
        int count = 0;

        for (Territory territory : territories)
            count += territory.getAreaList().size();

        return count;
    }

    public int getVertCount()
    {
        int count = 0;

        for (Territory territory : territories)
            for (Area area : territory.getAreaList())
                count += area.getVertList().size();

        return count;
    }

    /**
     * Center mode (index 0) cannot be scaled and returns at once. Scaling multiplies coordinates
     * from the image origin. Integer fields truncate the float product, so steps do not undo each
     * other exactly: x = 100 becomes 102 after one step up, then 102 * 0.98 = 99.96, which
     * truncates to 99.
     */
    public void scaleSelected(boolean increase)
    {
        int index = this.mSelect.getSelectedIndex();

        if (index == 0) return;

        float amount = 1 + SCALE_STEP * ((increase) ? 1 : -1);

        if      (index == 1) this.scaleTerritory(this.getSelectedTerritory(), amount);
        else if (index == 2) this.scaleContinent(this.getSelectedContinent(), amount);
        else if (index == 3) this.scaleContinent(null, amount);

        this.updateMap();
    }

    private void scaleTerritory(Territory territory, float amount)
    {   if (territory == null) return;
    
        if (territory.getCenter() != null)
        {   territory.getCenter().x *= amount;
            territory.getCenter().y *= amount;
        }

        territory.scaleVerts(amount);
    }

    /**
     * Uses the same selection rule as moveContinent: null scales everything, and a control point
     * scales only when both ends of its link belong to the continent.
     */
    private void scaleContinent(Continent continent, float amount)
    {
        for (Territory territory : territories)
        {
            if (!(continent == null ||
                (territory.getContinent() == continent))) continue;

            scaleTerritory(territory, amount);
        }

        for (Link link : links)
        {
            if (!(link.hasControl() && (continent == null ||
                (link.t1.getContinent() == continent &&
                 link.t2.getContinent() == continent)))) continue;

            link.getControl().x *= amount;
            link.getControl().y *= amount;
        }
    }

    /**
     * Repeatedly picks a random territory that touches another. It pulls that territory toward its
     * calculated center and pushes touching neighbours away, stopping when all are spaced or after
     * 10000 iterations. With no territories the map already counts as well spaced, so nextInt is
     * never called with 0.
     */
    public void autoSpace()
    {
        Random random = new Random();
        int t, tCount = this.territories.size(), iterationCount = 0;
        int iterationCap = 10000;

        while(!this.isWellSpaced() && iterationCount < iterationCap)
        {
            iterationCount++;

            t = random.nextInt(tCount);
            Territory target = this.territories.get(t);

            if (isWellSpaced(target)) continue;

            this.spaceIn(target);
            this.spaceOut(target);
        }

        this.updateMap();
    }

    @SuppressWarnings("unused")
    private void spaceIn()
    {
        for (Territory territory : territories)
            this.spaceIn(territory);
    }

    private void spaceIn(Territory target)
    {
        this.moveTowards(target, target.getCalculatedCenter());
    }

    /**
     * Any neighbour whose distance from the target is zero or less gets pushed; only positive
     * distances are left alone.
     */
    private void spaceOut(Territory target)
    {
        for (Territory territory : territories)
        {   if (territory.equals(target)) continue;
            float amount = MapImageEditor.calculateDistance(target, territory);
            if (amount > 0) continue;
            this.spaceFrom(target, territory);
        }
    }

    /**
     * Only the other territory's center moves, by a random 4 to 8 pixels along the angle from the
     * target's center, turned a quarter turn back. Its vertices stay where they are.
     */
    private void spaceFrom(Territory target, Territory other)
    {
        float angle = DrawingUtil.angle(target.getCenter(), other.getCenter());
        float spaceStep = SPACE_OUT_STEP_MIN + (float)Math.random() * (SPACE_OUT_STEP_MAX - SPACE_OUT_STEP_MIN);

        float moveX = (float)Math.cos(angle - (float)Math.PI / 2) * spaceStep;
        float moveY = (float)Math.sin(angle - (float)Math.PI / 2) * spaceStep;

        other.getCenter().x += moveX;
        other.getCenter().y += moveY;
    }

    /**
     * Moves the center a fixed 2 pixels, using the same quarter-turn offset on the DrawingUtil
     * angle as spaceFrom.
     */
    private void moveTowards(Territory territory, Point target)
    {
        float angle = DrawingUtil.angle(territory.getCenter(), target);
        float spaceStep = 2;

        float moveX = (float)Math.cos(angle - (float)Math.PI / 2) * spaceStep;
        float moveY = (float)Math.sin(angle - (float)Math.PI / 2) * spaceStep;

        territory.getCenter().x += moveX;
        territory.getCenter().y += moveY;
    }

    private boolean isWellSpaced()
    {
        for (Territory territory : territories)
            if (!this.isWellSpaced(territory)) return false;

        return true;
    }

    /**
     * A distance of exactly zero to any other territory marks the target as not well spaced.
     */
    private boolean isWellSpaced(Territory target)
    {
        for (Territory territory : territories)
        {   if (territory.equals(target)) continue;
            float amount = MapImageEditor.calculateDistance(target, territory);
            if (amount == 0) return false;
        }

        return true;
    }

    /**
     * Resets the header and empties all three lists and combos. The trace image is left as it is.
     */
    public void clearMap(String map)
    {
        this.map.setFile(map);
        this.map.setHeader(false, "", "", "");

        this.updateTitle();

        this.continents.clear();
        this.territories.clear();
        this.links.clear();

        this.cSelect.removeAllItems();
        this.tSelect.removeAllItems();
        this.aSelect.removeAllItems();
    }
}
