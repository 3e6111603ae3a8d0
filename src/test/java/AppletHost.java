import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The applet's host in the tests: serves the parameters of the shipped MPAObjectGraph.jnlp (with
 * overrides), records each document the applet asks for as "url target", and drives the applet
 * in a visible frame as a person would.
 */
class AppletHost implements AppletStub, AppletContext
{
    protected HashMap           fParams = new HashMap();
    protected ArrayList         fShown  = new ArrayList();
    protected MPAObjectGraph    fApplet = new MPAObjectGraph();
    protected JFrame            fFrame  = new JFrame("MPAObjectGraph");

    static
    {
        // MouseEvent's set-up takes the toolkit's lock; done before a window shows, it cannot
        // deadlock with the toolkit's own thread.
        MouseEvent.getMouseModifiersText(0);
    }

    /** Starts the applet from the page and paints it once, as the host does. */
    AppletHost(String... overrides) throws Exception
    {
        NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File("MPAObjectGraph.jnlp")).getElementsByTagName("param");
        for (int i = 0; i < list.getLength(); i++) {
            Element e = (Element) list.item(i);
            fParams.put(e.getAttribute("name"), e.getAttribute("value"));
        }
        for (int i = 0; i < overrides.length; i += 2) {
            fParams.put(overrides[i], overrides[i+1]);
        }
        fApplet.setStub(this);
        fApplet.init();
        fApplet.setPreferredSize(new Dimension(800, 600));
        fFrame.add(fApplet);
        fFrame.pack();
        paint();
        fFrame.setVisible(true);
        flush();
    }

    /** Paints the applet into a new image, on the event thread once the frame shows. */
    BufferedImage paint() throws Exception
    {
        final BufferedImage img = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
        if (!fFrame.isVisible()) {
            fApplet.paint(img.createGraphics());
        }
        else {
            SwingUtilities.invokeAndWait(() -> fApplet.paint(img.createGraphics()));
        }
        return img;
    }

    static void flush() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { });
    }

    MPAShapedNode node(int collection, String name)
    {
        return fApplet.fNodeCollections[collection].findNode(name);
    }

    static Point center(MPAShapedNode node)
    {
        Rectangle r = node.getShapeRect();
        return new Point(r.x + r.width/2, r.y + r.height/2);
    }

    static String names(ArrayList nodes)
    {
        ArrayList list = new ArrayList();
        for (Object node : nodes) list.add(((MPANode) node).getName());
        return list.toString();
    }

    /** The names of the selected nodes, column by column. */
    String selected()
    {
        ArrayList list = new ArrayList();
        for (MPANodeCollection collection : fApplet.fNodeCollections) {
            for (Object node : collection) {
                if (((MPAShapedNode) node).getSelected()) list.add(node);
            }
        }
        return names(list);
    }

    /** Counts the pixels of exactly this colour inside the area. */
    static int count(BufferedImage img, Color color, Rectangle area)
    {
        int n = 0;
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                if (img.getRGB(x, y) == color.getRGB()) n++;
            }
        }
        return n;
    }

    void mouse(int id, Point p, int clicks, int button) throws Exception
    {
        final MouseEvent e = new MouseEvent(fApplet, id, 0, 0, p.x, p.y, clicks,
                                            button == MouseEvent.BUTTON3, button);
        SwingUtilities.invokeAndWait(() -> fApplet.dispatchEvent(e));
    }

    void click(Point p) throws Exception
    {
        mouse(MouseEvent.MOUSE_CLICKED, p, 1, MouseEvent.BUTTON1);
    }

    /** Right-clicks and returns the popup menu that shows, or null. */
    JPopupMenu menu(Point p) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        mouse(MouseEvent.MOUSE_RELEASED, p, 1, MouseEvent.BUTTON3);
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        return (path.length > 0 ? (JPopupMenu) path[0] : null);
    }

    /** The item texts of a menu, a submenu's items in brackets behind its title. */
    static ArrayList texts(MenuElement menu)
    {
        ArrayList list = new ArrayList();
        MenuElement[] items = (menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu).getSubElements();
        for (int i = 0; i < items.length; i++) {
            JMenuItem mi = (JMenuItem) items[i];
            list.add(mi.getText() + (mi instanceof JMenu ? texts(mi).toString() : ""));
        }
        return list;
    }

    /** Chooses the item with this text, searching submenus too. */
    static void choose(MenuElement menu, String text) throws Exception
    {
        MenuElement[] items = (menu instanceof JMenu ? ((JMenu) menu).getPopupMenu() : menu).getSubElements();
        for (int i = 0; i < items.length; i++) {
            final JMenuItem mi = (JMenuItem) items[i];
            if (mi instanceof JMenu) {
                choose(mi, text);
            }
            else if (mi.getText().equals(text)) {
                SwingUtilities.invokeLater(() -> mi.doClick(0));
                flush();
            }
        }
    }

    static void components(Container c, ArrayList list)
    {
        for (Component child : c.getComponents()) {
            list.add(child);
            if (child instanceof Container) components((Container) child, list);
        }
    }

    /**
     * Answers the dialog that shows: types the text, if any, into its field and presses the
     * button with this label. Returns the dialog's title.
     */
    static String answer(final String text, String button) throws Exception
    {
        JDialog dialog = null;
        for (int i = 0; dialog == null && i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) dialog = (JDialog) w;
            }
            if (dialog == null) Thread.sleep(25);
        }
        ArrayList list = new ArrayList();
        components(dialog, list);
        JTextField field = null;
        AbstractButton press = null;
        for (Object c : list) {
            if (c instanceof JTextField) field = (JTextField) c;
            if (c instanceof AbstractButton && button.equals(((AbstractButton) c).getText())) press = (AbstractButton) c;
        }
        final JTextField f = field;
        final AbstractButton b = press;
        SwingUtilities.invokeAndWait(() -> { if (text != null) f.setText(text); b.doClick(0); });
        flush();
        return dialog.getTitle();
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return null; }
    public URL getCodeBase() { return null; }
    public String getParameter(String name) { return (String) fParams.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() { return Collections.emptyEnumeration(); }
    public void showDocument(URL url) { fShown.add(url + " null"); }
    public void showDocument(URL url, String target) { fShown.add(url + " " + target); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return Collections.emptyIterator(); }
}
