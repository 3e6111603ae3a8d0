/*
 * Exercises the applet end to end through AppletHost: each test builds a fresh host from the
 * shipped page parameters, then drives it with synthetic clicks, right-clicks, menu choices and
 * dialog answers. Results are read from node layout, the selection, pixels of a painted image, or
 * the host's fShown list, which records every document the applet asks for, in call order, so
 * assertions compare the whole list as one string. tearDown disposes each test's frame so windows
 * don't pile up between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** One test for each job of the applet, started from the shipped page in the test host. */
public class MPAObjectGraphTest
{
    /**
     * Exact pixel colour counted in painted images; pageScriptCallsChangeTheGraph shows none of it
     * is drawn while connection points are hidden.
     */
    static final Color      kGroupLine = new Color(255, 139, 23);
    /**
     * The full 800 by 600 image that AppletHost.paint renders, so a count over it covers every
     * pixel.
     */
    static final Rectangle  kAll       = new Rectangle(0, 0, 800, 600);

    /**
     * Stays null if the host's constructor throws, and then tearDown has nothing to dispose.
     */
    protected AppletHost    fHost;

    @After
    public void tearDown()
    {
        if (fHost != null) fHost.fFrame.dispose();
    }

    /**
     * Checks the graph built from the page: column titles, node order as the page lists it, ids,
     * links, that nodes fit inside their columns, and the fill of an unselected group.
     */
    @Test
    public void drawsTheGraphFromThePageParameters() throws Exception
    {
        fHost = new AppletHost();
        MPANodeCollection[] columns = fHost.fApplet.fNodeCollections;
        assertEquals("Users Groups Policies(MPPs) Printer Lists(MPLs)", columns[0].getName() + " " +
                     columns[1].getName() + " " + columns[2].getName() + " " + columns[3].getName());
        // The summary entry "12-Users..." sits among the users in page order, before Default User.
        assertEquals("[alice, bob, carol, 12-Users..., pat, quinn, Default User]", AppletHost.names(columns[0]));
        assertEquals("[Sales, Engineering, Support]", AppletHost.names(columns[1]));
        assertEquals("[Standard Printing, Colour and Large Format Printing]", AppletHost.names(columns[2]));
        assertEquals("[Office Printers, Lab Printers]", AppletHost.names(columns[3]));
        assertEquals("102 12 21 32", fHost.node(0, "bob").getId() + " " + fHost.node(1, "Engineering").getId() + " " +
                     fHost.node(2, "Standard Printing").getId() + " " + fHost.node(3, "Lab Printers").getId());
        assertEquals("[Engineering]", AppletHost.names(fHost.node(0, "12-Users...").getConnectedToNodes()));
        // A policy's connecting nodes mix groups, printer lists and Default User, in that order.
        assertEquals("[Sales, Support, Office Printers, Default User]",
                     AppletHost.names(fHost.node(2, "Standard Printing").getConnectingNodes()));
        assertEquals("[Engineering, Office Printers, Lab Printers]",
                     AppletHost.names(fHost.node(2, "Colour and Large Format Printing").getConnectingNodes()));
        for (int ii = 0; ii < columns.length; ii++) {
            for (Object node : columns[ii]) {
                assertTrue(columns[ii].getCollectionArea().contains(((MPAShapedNode) node).getShapeRect()));
            }
        }
        // At the default size this long policy name is split into three drawn lines.
        assertEquals(3, fHost.node(2, "Colour and Large Format Printing").fDrawText.length);
        // The frame is visible by now, so this paint runs on the event thread.
        BufferedImage img = fHost.paint();
        Rectangle sales = fHost.node(1, "Sales").getShapeRect();
        // Sampling 3 pixels inside the corner lands on the fill rather than the border.
        assertEquals(new Color(255, 196, 136).getRGB(), img.getRGB(sales.x + 3, sales.y + 3));
        assertTrue(AppletHost.count(img, kGroupLine, kAll) > 0);
    }

    /**
     * A click on a user selects it and everything it reaches: its group, that group's policy and
     * the policy's printer list, listed column by column.
     */
    @Test
    public void clickSelectsTheNodeAndItsChain() throws Exception
    {
        fHost = new AppletHost();
        fHost.click(AppletHost.center(fHost.node(0, "alice")));
        assertEquals("[alice, Sales, Standard Printing, Office Printers]", fHost.selected());
        Rectangle sales = fHost.node(1, "Sales").getShapeRect();
        // The same pixel as in the first test now shows the selected fill colour.
        assertEquals(new Color(102, 128, 232).getRGB(), fHost.paint().getRGB(sales.x + 3, sales.y + 3));
        // (300, 590) is empty space in the group column, so clicking there clears the whole
        // selection.
        fHost.click(new Point(300, 590));
        assertEquals("[]", fHost.selected());
    }

    /**
     * The first click selects; the second event carries a click count of 2, which opens the
     * printer list's page, id 31, in its own named target.
     */
    @Test
    public void doubleClickOpensThePrinterListPage() throws Exception
    {
        fHost = new AppletHost();
        Point p = AppletHost.center(fHost.node(3, "Office Printers"));
        fHost.click(p);
        fHost.mouse(MouseEvent.MOUSE_CLICKED, p, 2, MouseEvent.BUTTON1);
        assertEquals("[http://localhost:8080/hpmpa/mpl/printers?id=31 _hpmpa_mpl]", fHost.fShown.toString());
    }

    @Test
    public void rightClickShowsTheContextMenu() throws Exception
    {
        fHost = new AppletHost();
        // Submenus hold only policies not yet linked (Add to) or already linked (Remove from), and
        // New group... is offered on a node as well as on empty space.
        assertEquals("[Remove group Sales, Remove all users from Sales, Edit group Sales, Rename Sales..., " +
                     "Show XML of Sales, Add to policy[Colour and Large Format Printing], " +
                     "Remove from policy[Standard Printing], Add user..., New group...]",
                     AppletHost.texts(fHost.menu(AppletHost.center(fHost.node(1, "Sales")))).toString());
        // Empty space in the printer-list column offers only creation.
        assertEquals("[New printer list...]", AppletHost.texts(fHost.menu(new Point(700, 590))).toString());
    }

    @Test
    public void menuActionGoesToTheHost() throws Exception
    {
        fHost = new AppletHost();
        Point sales = AppletHost.center(fHost.node(1, "Sales"));
        // Edit goes straight to the host with a named target.
        AppletHost.choose(fHost.menu(sales), "Edit group Sales");
        // Removal first opens a confirmation dialog; only after "Yes" is the URL shown, with no
        // target, which the host records as null.
        AppletHost.choose(fHost.menu(sales), "Remove group Sales");
        assertEquals("Confirm Object Removal", AppletHost.answer(null, "Yes"));
        assertEquals("[http://localhost:8080/hpmpa/group/edit?id=11 hpmpaMain, " +
                     "http://localhost:8080/hpmpa/graph/remove?type=grp&id=11 null]", fHost.fShown.toString());
    }

    @Test
    public void renameSendsTheNewName() throws Exception
    {
        fHost = new AppletHost();
        AppletHost.choose(fHost.menu(AppletHost.center(fHost.node(1, "Support"))), "Rename Support...");
        assertEquals("Edit 'Groups' Name", AppletHost.answer("Help & Desk", "OK"));
        // The new name is URL-encoded, space as "+" and "&" as "%26", and sent with the old name
        // and the node id.
        assertEquals("[http://localhost:8080/hpmpa/graph/rename?type=grp&id=13&name=Support&new=Help+%26+Desk null]",
                     fHost.fShown.toString());
    }

    @Test
    public void createSendsTheNewObject() throws Exception
    {
        fHost = new AppletHost();
        // Adding a user names the group both by name and by id.
        AppletHost.choose(fHost.menu(AppletHost.center(fHost.node(1, "Sales"))), "Add user...");
        AppletHost.answer("zoe", "OK");
        // Empty space in the group, policy and printer-list columns, at x 300, 500 and 700,
        // creates objects of type grp, mpp and mpl.
        AppletHost.choose(fHost.menu(new Point(300, 590)), "New group...");
        AppletHost.answer("Marketing", "OK");
        AppletHost.choose(fHost.menu(new Point(500, 590)), "New policy...");
        AppletHost.answer("Duplex", "OK");
        AppletHost.choose(fHost.menu(new Point(700, 590)), "New printer list...");
        AppletHost.answer("Floor 2", "OK");
        assertEquals("[http://localhost:8080/hpmpa/graph/adduser?grp=Sales&id=11&user=zoe null, " +
                     "http://localhost:8080/hpmpa/graph/create?type=grp&name=Marketing null, " +
                     "http://localhost:8080/hpmpa/graph/create?type=mpp&name=Duplex null, " +
                     "http://localhost:8080/hpmpa/graph/create?type=mpl&name=Floor+2 null]", fHost.fShown.toString());
    }

    /**
     * Calls a page script would make: toggling connection points turns line pixels off and on,
     * font size steps change the column fonts, and a per-node size change clears that node's
     * layout until it is laid out again.
     */
    @Test
    public void pageScriptCallsChangeTheGraph() throws Exception
    {
        fHost = new AppletHost();
        final MPAObjectGraph applet = fHost.fApplet;
        applet.showConnectionPoints(false);
        assertEquals(0, AppletHost.count(fHost.paint(), kGroupLine, kAll));
        applet.showConnectionPoints(true);
        assertTrue(AppletHost.count(fHost.paint(), kGroupLine, kAll) > 0);
        applet.changeFontSize(2);
        applet.changeFontSize(0);
        // After step 2 and then step 0 the four columns use different sizes: 12, 16, 20 and 18
        // points.
        assertEquals("12 16 20 18", applet.fNodeCollections[0].getFont().getSize() + " " +
                     applet.fNodeCollections[1].getFont().getSize() + " " + applet.fNodeCollections[2].getFont().getSize() +
                     " " + applet.fNodeCollections[3].getFont().getSize());
        // Lets event-thread work queued by the font changes finish before the node is changed.
        AppletHost.flush();
        final MPAShapedNode sales = fHost.node(1, "Sales");
        // Both calls run in one event-thread task; right after it the node has no top-left,
        // because its layout is only redone later.
        SwingUtilities.invokeAndWait(() -> { sales.changeFontSize(1); applet.refresh(); });
        assertNull(sales.getTopLeft());
        // Polls up to 100 times 20 ms, two seconds in all, for the layout to come back.
        for (int i = 0; i < 100 && sales.getTopLeft() == null; i++) Thread.sleep(20);
        assertTrue(sales.getTopLeft() != null);
        // A name shrunk at 9 points that wraps without shrinking at 10 is drawn at 10.
        Graphics2D g = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB).createGraphics();
        MPAShapedNode policy = new MPAShapedNode("Standard Printing", "21");
        policy.setShapeDetails(new Rectangle(0, 0, 37, 52), new Rectangle(0, 0, 37, 52), null, Color.white, Color.black, Color.black);
        g.setFont(new Font("Dialog", Font.PLAIN, 9));
        policy.paintNode(g);
        // Shrinking at 9 points leaves the node holding its own smaller font.
        assertTrue(policy.fFont.getSize() < 9);
        // Clears the fitted text, so the next paint fits the name again using the graphics'
        // 10-point font.
        policy.changeFontSize(1);
        g.setFont(new Font("Dialog", Font.PLAIN, 10));
        policy.paintNode(g);
        assertNull(policy.fFont);
    }
}
