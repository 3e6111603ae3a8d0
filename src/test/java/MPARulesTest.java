/*
 * Pins down the rules the applet's jobs rest on, with the same AppletHost set-up as the end-to-end
 * tests: column geometry derived from the font height and the 800 by 600 size, which nodes a click
 * selects from each column, which lines show while connection points are hidden, menu contents,
 * confirmation and error dialogs, parameter parsing and text fitting. Expected rectangles are
 * recomputed from font metrics rather than fixed, so they follow whatever default font the
 * platform has. Each test builds its own host, and tearDown disposes its frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;

/** The rules that the applet's jobs rest on: layout, chains, menus, dialogs and parameters. */
public class MPARulesTest
{
    /**
     * Exact colour counted in the strips just right of the policies, where their lines to printer
     * lists start.
     */
    static final Color      kMPLLine = new Color(38, 166, 32);

    protected AppletHost    fHost;

    @After
    public void tearDown()
    {
        if (fHost != null) fHost.fFrame.dispose();
    }

    /**
     * Centre of a named node, where clicks and right-clicks are aimed.
     */
    Point at(int collection, String name)
    {
        return AppletHost.center(fHost.node(collection, name));
    }

    @Test
    public void columnsAreLaidOut() throws Exception
    {
        fHost = new AppletHost();
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics();
        // Nodes start below a title line of font height plus 10; with a font height of 15, top is
        // 25 and height 575.
        int top = fm.getHeight() + 10, height = 600 - top;
        // Three groups each take a quarter of the height less 5, and what is left, less 10, is
        // split into four gaps: with height 575, groupHeight is 138 and gap is (575 - 414 - 10) /
        // 4 = 37.
        int groupHeight = height / 4 - 5, gap = (height - 3 * groupHeight - 10) / 4;
        for (int ii = 0; ii < 3; ii++) {
            MPAShapedNode group = (MPAShapedNode) fHost.fApplet.fNodeCollections[1].get(ii);
            // Group ii starts at top + gap + ii * (groupHeight + gap); x 234 and width 133 are
            // fixed.
            assertEquals(new Rectangle(234, top + gap + ii * (groupHeight + gap), 133, groupHeight), group.getShapeRect());
        }
        // Two policies each take a fifth of the height: with 575, mppHeight is 115 and mppGap is
        // (575 - 230 - 5) / 3 = 113, so the second policy starts 341 below top.
        int mppHeight = height / 5, mppGap = (height - 2 * mppHeight - 5) / 3;
        assertEquals(new Rectangle(420, top + mppGap + mppHeight + mppGap, 160, mppHeight),
                     fHost.node(2, "Colour and Large Format Printing").getShapeRect());
        // Printer lists take a quarter, written as 2/8 with integer division: 575 * 2 / 8 = 143,
        // and the gap is (575 - 286 - 5) / 3 = 94.
        int mplHeight = (height * 2) / 8, mplGap = (height - 2 * mplHeight - 5) / 3;
        assertEquals(new Rectangle(634, top + mplGap, 133, mplHeight), fHost.node(3, "Office Printers").getShapeRect());
        Rectangle support = fHost.node(1, "Support").getShapeRect();
        // Users of Support sit side by side on Support's row, 61 wide and 5 apart (x 0 and 66),
        // one font height plus 5 high.
        assertEquals(new Rectangle(0, support.y, 61, fm.getHeight() + 5), fHost.node(0, "pat").getShapeRect());
        assertEquals(new Rectangle(66, support.y, 61, fm.getHeight() + 5), fHost.node(0, "quinn").getShapeRect());
        Rectangle sales = fHost.node(1, "Sales").getShapeRect();
        // carol takes the third slot on Sales' row, 2 * 66 = 132.
        assertEquals(132, fHost.node(0, "carol").getShapeRect().x);
        assertEquals(sales.y, fHost.node(0, "carol").getShapeRect().y);
        Rectangle policy = fHost.node(2, "Standard Printing").getShapeRect();
        Rectangle user = fHost.node(0, "Default User").getShapeRect();
        // Default User is measured with the users column's own font, which can differ from the
        // default metrics used above.
        FontMetrics userFm = fHost.fFrame.getGraphics().getFontMetrics(fHost.fApplet.fNodeCollections[0].getFont());
        assertEquals(200, user.x + user.width);
        // Its right edge is fixed at 200, and it sits one line of that font below the bottom of
        // Standard Printing.
        assertEquals(policy.y + policy.height + userFm.getHeight(), user.y);
    }

    /**
     * Each click replaces the selection with a chain that runs both ways: a group adds its users,
     * policy and lists; a policy adds all users of its groups plus Default User; a printer list
     * follows the chain back to users; Default User adds only its policy and that policy's list.
     */
    @Test
    public void chainIsSelectedFromEachColumn() throws Exception
    {
        fHost = new AppletHost();
        fHost.click(at(1, "Engineering"));
        assertEquals("[12-Users..., Engineering, Colour and Large Format Printing, Office Printers, Lab Printers]",
                     fHost.selected());
        fHost.click(at(2, "Standard Printing"));
        assertEquals("[alice, bob, carol, pat, quinn, Default User, Sales, Support, Standard Printing, Office Printers]",
                     fHost.selected());
        fHost.click(at(3, "Lab Printers"));
        assertEquals("[12-Users..., Engineering, Colour and Large Format Printing, Lab Printers]", fHost.selected());
        fHost.click(at(0, "Default User"));
        assertEquals("[Default User, Standard Printing, Office Printers]", fHost.selected());
    }

    @Test
    public void hiddenConnectionPointsShowOnlyLinesToSelectedNodes() throws Exception
    {
        fHost = new AppletHost("showcp", "0");
        Rectangle standard = fHost.node(2, "Standard Printing").getShapeRect();
        Rectangle colour = fHost.node(2, "Colour and Large Format Printing").getShapeRect();
        // 15-pixel strips beside each policy, as high as the policy.
        Rectangle toStandard = new Rectangle(standard.x + standard.width, standard.y, 15, standard.height);
        Rectangle toColour = new Rectangle(colour.x + colour.width, colour.y, 15, colour.height);
        // With showcp "0" no such line is drawn while nothing is selected.
        assertEquals(0, AppletHost.count(fHost.paint(), kMPLLine, new Rectangle(0, 0, 800, 600)));
        fHost.click(at(1, "Engineering"));
        // Painted twice, so the result must hold on later repaints too, not only on the first one
        // after the click.
        for (int ii = 0; ii < 2; ii++) {
            BufferedImage img = fHost.paint();
            assertEquals(0, AppletHost.count(img, kMPLLine, toStandard));
            assertTrue(AppletHost.count(img, kMPLLine, toColour) > 0);
        }
    }

    @Test
    public void summaryUserNodeHasNoMenu() throws Exception
    {
        fHost = new AppletHost();
        assertEquals("0", fHost.node(0, "12-Users...").getId());
        // Right-clicking the summary node, id "0", shows no popup, so menu() returns null.
        assertNull(fHost.menu(at(0, "12-Users...")));
    }

    @Test
    public void submenusOfferOnlyUnlinkedNodesAndAll() throws Exception
    {
        fHost = new AppletHost();
        // Removal submenus list the linked nodes and end with All, even when only one node is
        // linked; association submenus list only nodes not yet linked, with no All.
        assertEquals("[Remove printer list Office Printers, Edit printer list Office Printers, Rename Office Printers..., " +
                     "Show XML of Office Printers, Manage the view of Office Printers, Manage virtual printers of Office Printers, " +
                     "Preview Office Printers, Export Office Printers as XML, " +
                     "Remove from policy[Standard Printing, Colour and Large Format Printing, All], New printer list...]",
                     AppletHost.texts(fHost.menu(at(3, "Office Printers"))).toString());
        assertEquals("[Remove policy Standard Printing, Edit policy Standard Printing, Rename Standard Printing..., " +
                     "Show XML of Standard Printing, Export Standard Printing as XML, Add group[Engineering], " +
                     "Edit groups of Standard Printing, Add printer list[Lab Printers], Edit printer lists of Standard Printing, " +
                     "Remove group[Sales, Support, All], Remove printer list[Office Printers, All], New policy...]",
                     AppletHost.texts(fHost.menu(at(2, "Standard Printing"))).toString());
        // Default User's menu offers only Show XML and Add to.
        assertEquals("[Show XML of Default User, Add to[Colour and Large Format Printing]]",
                     AppletHost.texts(fHost.menu(at(0, "Default User"))).toString());
        // A submenu item is chosen by its bare text; the request names alice by id and the group
        // by name.
        AppletHost.choose(fHost.menu(at(0, "alice")), "Support");
        assertEquals("[http://localhost:8080/hpmpa/graph/assoc?type=usr&id=101&to=Support null]", fHost.fShown.toString());
    }

    @Test
    public void removalAsksOnlyForConnectedNodes() throws Exception
    {
        fHost = new AppletHost();
        AppletHost.choose(fHost.menu(at(2, "Standard Printing")), "Remove policy Standard Printing");
        // Removing the linked policy asks first, and "No" sends nothing.
        AppletHost.answer(null, "No");
        // Removing alice sends its request without any dialog being answered.
        AppletHost.choose(fHost.menu(at(0, "alice")), "Remove user alice");
        assertEquals("[http://localhost:8080/hpmpa/graph/remove?type=usr&id=101 null]", fHost.fShown.toString());
    }

    @Test
    public void dialogsRefuseNamesInUseAndCancel() throws Exception
    {
        fHost = new AppletHost();
        Point[] where = { at(3, "Lab Printers"), at(1, "Sales"), new Point(300, 590), new Point(500, 590),
                          new Point(700, 590) };
        // Each name already in use is refused: the first answer submits it, then an error dialog
        // with this title appears and is closed with OK; "pat" is refused even when added to
        // Sales, though pat is in Support.
        String[][] tries = { { "Rename Lab Printers...", "Office Printers", "Error renaming object" },
                             { "Add user...", "pat", "Error creating new user" },
                             { "New group...", "Support", "Error creating new user group" },
                             { "New policy...", "Standard Printing", "Error creating new MPP" },
                             { "New printer list...", "Lab Printers", "Error creating new MPL" } };
        for (int ii = 0; ii < where.length; ii++) {
            AppletHost.choose(fHost.menu(where[ii]), tries[ii][0]);
            AppletHost.answer(tries[ii][1], "OK");
            assertEquals(tries[ii][2], AppletHost.answer(null, "OK"));
        }
        AppletHost.choose(fHost.menu(at(0, "bob")), "Rename bob...");
        // Cancel on a rename sends nothing, so after all six attempts no document has been shown.
        AppletHost.answer("robert", "Cancel");
        assertEquals("[]", fHost.fShown.toString());
    }

    @Test
    public void pathPicksTheWindowAndDefaultUserIsMarked() throws Exception
    {
        fHost = new AppletHost();
        String[] items = { "Edit printer list Lab Printers", "Manage the view of Lab Printers",
                           "Show XML of Lab Printers", "Colour and Large Format Printing" };
        for (int ii = 0; ii < items.length; ii++) {
            AppletHost.choose(fHost.menu(at(3, "Lab Printers")), items[ii]);
        }
        AppletHost.choose(fHost.menu(at(0, "Default User")), "Show XML of Default User");
        // Edit goes to the main target, view configuration and XML to their own windows, unlinking
        // from a policy to no target, and Default User's XML carries a defUsr flag.
        assertEquals("[http://localhost:8080/hpmpa/mpl/edit?id=32 hpmpaMain, " +
                     "http://localhost:8080/hpmpa/mpl/view?id=32 _hpmpa_mpl_view_config, " +
                     "http://localhost:8080/helper/showxml?type=mpl&id=32 _hpmpa_graph_helper, " +
                     "http://localhost:8080/hpmpa/graph/unassoc?type=mpl&id=32&mpp=Colour+and+Large+Format+Printing null, " +
                     "http://localhost:8080/helper/showxml?type=usr&id=0&defUsr=true _hpmpa_graph_helper]",
                     fHost.fShown.toString());
    }

    @Test
    public void parametersAreRead() throws Exception
    {
        // Overrides: one colour with a leading "#" and one without, a list with an empty entry and
        // a trailing space, and an empty value.
        fHost = new AppletHost("clr:grp:area:bk", "#F0F0FF", "clr:mpp:area:bk", "F0F0FF", "list", "a,,b ", "empty", "");
        MPAObjectGraph applet = fHost.fApplet;
        // The pixel at (205, 595) shows the overridden group area background, so the "#" form is
        // parsed.
        assertEquals(new Color(240, 240, 255).getRGB(), fHost.paint().getRGB(205, 595));
        // Without "#" the value is not used and the default passed in comes back.
        assertEquals(new Color(187, 187, 255), applet.getColorParameter("clr:mpp:area:bk", new Color(187, 187, 255)));
        ArrayList list = new ArrayList();
        list.add("x");
        applet.getParamList("list", list);
        // Entries are appended to the list passed in; empty entries are skipped and the trailing
        // space is kept.
        assertEquals("[x, a, b ]", list.toString());
        // An empty value counts as missing and yields the default.
        assertEquals("5", applet.getParam("empty", "5"));
        // Only the first match is replaced; a string without a match or a null string comes back
        // unchanged.
        assertEquals("axb%N%", applet.replaceString("a%N%b%N%", "%N%", "x"));
        assertEquals("a", applet.replaceString("a", "%N%", "x"));
        assertNull(applet.replaceString(null, "%N%", "x"));
    }

    @Test
    public void textIsFittedToItsSpace() throws Exception
    {
        fHost = new AppletHost();
        Graphics2D g = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).createGraphics();
        g.setFont(new Font("Dialog", Font.PLAIN, 30));
        // pickFont shrinks the graphics' own font until the text fits the width, so the font set
        // on g is changed too.
        assertTrue(fHost.fApplet.pickFont(g, "Printer Lists MPLs", 150).stringWidth("Printer Lists MPLs") <= 150);
        assertTrue(g.getFont().getSize() < 30);
        // When the text can never fit, as with width 1, the shrinking stops at 10 points.
        assertEquals(10, fHost.fApplet.pickFont(g, "Printer Lists MPLs", 1).getFont().getSize());

        g.setFont(new Font("Dialog", Font.PLAIN, 14));
        MPAShapedNode wrapped = new MPAShapedNode("Colour and Large Format Printing", "1");
        // In a tall 100 by 80 shape the long name wraps at the graphics' font, keeps no font of
        // its own, and every line fits the width.
        wrapped.setShapeDetails(new Rectangle(0, 0, 100, 80), new Rectangle(0, 0, 100, 80), null, Color.white, Color.black, Color.black);
        wrapped.paintNode(g);
        assertEquals(null, wrapped.fFont);
        for (int ii = 0; ii < wrapped.fDrawText.length; ii++) {
            assertTrue(g.getFontMetrics().stringWidth(wrapped.fDrawText[ii].fTxt) <= 100);
        }
        assertTrue(wrapped.fDrawText.length > 1);
        MPAShapedNode shrunk = new MPAShapedNode("Colour Printing", "2");
        // The low 80 by 20 shape instead keeps the name on one line in a smaller font of its own
        // that fits the width.
        shrunk.setShapeDetails(new Rectangle(0, 0, 80, 20), new Rectangle(0, 0, 80, 20), null, Color.white, Color.black, Color.black);
        shrunk.paintNode(g);
        assertEquals(1, shrunk.fDrawText.length);
        assertTrue(shrunk.fFont.getSize() < 14);
        assertTrue(g.getFontMetrics(shrunk.fFont).stringWidth("Colour Printing") <= 80);
    }

    /**
     * Giving one printer-list id while the page names two printer lists makes the constructor's
     * first paint throw IndexOutOfBoundsException.
     */
    @Test(expected = IndexOutOfBoundsException.class)
    public void shortIdListFailsTheFirstPaint() throws Exception
    {
        fHost = new AppletHost("id_mpls", "31");
    }
}
