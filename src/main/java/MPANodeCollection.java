/*
 * Holds the shaped nodes of one rectangular screen area and paints them with shared drawing
 * settings. add registers each node, sets its parent to this collection and hands it the selection
 * colors held at that moment, so setSelectionColors must run before the adds it should affect. Hit
 * testing checks the area first, then the nodes in list order. Painting either draws every node
 * and link, or works from a queue of nodes waiting for repaint: their links to selected nodes are
 * drawn first, then the queue is drained and those nodes are painted over the curve ends.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

/******************************************************************************************
 *  Class: MPANodeCollection
 *
 *          creates collection of MPAShapedNodes a subclass
 *          of Arraylist.  Main Object controlling Graphics
 *          painting of all objects in MPAnimator
 *
 *****************************************************************************************/

public class MPANodeCollection extends ArrayList
{
    protected Stroke                fStroke;
    protected Paint                 fBkColor;
    protected Color                 fTextColor;
    protected Rectangle             fCollectionArea;
    protected String                fName;
    /**
     * Font set on the Graphics while nodes are painted; when it is null the Graphics font is left
     * as it is.
     */
    protected Font                  fFont;
    protected Color                 fBkSelected;
    protected Color                 fTextSelected;
    /**
     * Queue of nodes waiting to be painted again, filled by addRepaintNode and emptied by
     * repaintNodes or clearRepaintNodes; a node queued twice is painted twice.
     */
    protected ArrayList             fRepaintNodes;
    /**
     * Starts true; this class only stores and returns it, and none of its paint methods read it.
     */
    protected boolean               fShowConnections;

    MPANodeCollection(String name, int x, int y, int width, int height)
    {
        fCollectionArea = new Rectangle(x, y, width, height);
        fName = name;
        fRepaintNodes = new ArrayList();
        fShowConnections = true;
    }

    public String getName()
    {
        return fName;
    }
    
    public Font getFont()
    {
        return fFont;
    }
    
    /**
     * Builds the new font from the current one, so setDrawingDetails must have supplied a font
     * first; size 12 with delta -2 gives 10. Each node then drops its cached text layout, which it
     * rebuilds at its next paint.
     */
    public void changeFontSize(int delta)
    {
        fFont = new Font(fFont.getName(), fFont.getStyle(), fFont.getSize()+delta);

        for (int i = 0; i < size(); i++)
            ((MPAShapedNode)get(i)).changeFontSize(delta);
    }

    public void showConnections(boolean value)
    {
        fShowConnections = value;
    }

    public boolean getShowConnections()
    {
        return fShowConnections;
    }
    
    public void addRepaintNode(MPAShapedNode node)
    {
        fRepaintNodes.add(node);
    }
    
    public void clearRepaintNodes()
    {
        fRepaintNodes.clear();
    }
    
    
    public void setDrawingDetails(Stroke stroke, Paint color, Color textColor, Font fnt)
    {
        fStroke = stroke;
        fBkColor = color;
        fTextColor = textColor;
        fFont = fnt;
    }
    
    
    
    /*****************  add  **************************************************
     *
     *         wrap ArrayList add() method so that we can
     *                    set some basic vars that will
     *                    affect the drawing of the
     *                    MPAShapedNode
     */
    
    public void add(MPAShapedNode node)
    {
        // The node goes to the end of the list, so hit testing checks it after every earlier node.
        super.add(node);
        node.setParent(this);
        // The colors are copied into the node here; a later setSelectionColors call does not reach
        // nodes that were already added.
        node.setSelectionColors(fBkSelected, fTextSelected);
    }

    /******************************  setSelectionColors  ************************
     *
     *          set the color pattern for the framework box that is selected
     *
     */
    
    public void setSelectionColors(Color bkSelected, Color textSelected)
    {
        fBkSelected = bkSelected;
        fTextSelected = textSelected;
    }

    /********************************  getCollectionArea  ***************************
     *
     *          Get a copy of this collection area's rectangle
     *
     */
    
    public Rectangle getCollectionArea()
    {
        // A copy, so a caller cannot move or resize the area through it.
        return new Rectangle(fCollectionArea);
    }
    
    /****************************  findNode  *****************************************
     *
     *        find a MPAShapedNode given the name of the node
     *
     */

    public MPAShapedNode findNode(String findName)
    {
        MPAShapedNode ret = null;

        for (int i = 0; i < size(); i++)
        {
            MPAShapedNode node = (MPAShapedNode)get(i);
            
            // Names must match exactly, case included; the first match in list order is returned,
            // and null when no node has the name.
            if (findName.compareTo(node.getName()) == 0)
            {
                ret = node;
                break;
            }
        }
        
        return ret;
    }
    
    /************************************  getNodeUnderMouse  *******************************
     *
     *         get a MPAShapedNode node given the x,y screen coordinate
     *
     */
    
    public MPAShapedNode getNodeUnderMouse(int x, int y)
    {
        MPAShapedNode ret = null;

        // Points outside the area are rejected before any node is checked, so a node lying outside
        // the area can never be hit.
        if (!isMouseInArea(x, y)) return ret;

        for (int i = 0; i < size(); i++)
        {
            MPAShapedNode node = (MPAShapedNode)get(i);
            
            // Where nodes overlap, the one added earliest wins.
            if (node.mouseOn(x,y))
            {
                ret = node;
                break;
            }
        }
        
        return ret;
    }


    /******************************  isMouseInArea  **********************************
     *
     *          check if this x, y coordinate is within the bounds
     *                    of this MPANodeCollection object
     *
     */

    public boolean isMouseInArea(int x, int y)
    {
        boolean mouseOnArea = false;

        // All four edges count as inside: an area at x 10 with width 100 accepts x from 10 through
        // 110.
        if (fCollectionArea.x <= x &&
             fCollectionArea.x + fCollectionArea.width >= x &&
             fCollectionArea.y <= y &&
             fCollectionArea.y + fCollectionArea.height >= y )
        {
            mouseOnArea = true;
        }

        return mouseOnArea;
    }

    /********************************  paintArea  *****************************************
     *
     *          paint a background rectangle for this MPANodeCollection object
     *
     */

    public void paintArea(Graphics2D g)
    {
        g.setPaint(fBkColor);
        g.setStroke(fStroke);

        Rectangle rt = fCollectionArea;

        g.fill(new Rectangle2D.Double(rt.x, rt.y,
                                      rt.width, rt.height));
        g.setColor(fTextColor);

        // The title is measured with the Graphics' current font, not the collection font. With
        // area x 0, width 200 and a title 60 wide, the title starts at x 70, and its baseline is
        // one font height below the top.
        FontMetrics fm = g.getFontMetrics();
        int x = rt.x + rt.width/2 - fm.stringWidth(fName)/2;
        int y = rt.y + fm.getHeight();

        g.drawString(fName, x, y);
        // The rule under the title runs 5 pixels below the baseline, inset 5 pixels from each
        // side; the Graphics is left with black as its color and the collection stroke.
        g.setColor(Color.black);
        g.draw(new Line2D.Double(rt.x+5, y+5, rt.x+rt.width-5, y+5));
    }

    /********************************  paintNodes  *****************************************
     *
     *          paint all the nodes within this MPANodeCollection object
     *
     */

    public void paintNodes(Graphics2D g)
    {
        Font currentFont = g.getFont();

        // Nodes work out their text layout with the Graphics font at their first paint, so the
        // font set here decides their text size; the caller's font is put back afterwards.
        if (fFont != null) g.setFont(fFont);

        for (int i = 0; i < size(); i++)
        {
            MPAShapedNode node = (MPAShapedNode)get(i);

            node.paintNode(g);
        }

        g.setFont(currentFont);
    }
    
    /*******************************  repaintConnectionPointsAndNodes  ****************************
     *
     *          paint the selected connection points of the nodes waiting
     *                    for a repaint, then repaint those nodes
     *
     */

    public void repaintConnectionPointsAndNodes(Graphics2D g)
    {
        // Links are drawn first so that the node painting that follows covers the curve ends.
        for (int i = 0; i < fRepaintNodes.size(); i++)
        {
            ((MPAShapedNode)fRepaintNodes.get(i)).paintSelectedConnectionPoints(g);
        }

        repaintNodes(g);
    }
    
    public void paintSelectedConnectionPoints(Graphics2D g)
    {
        for (int j = 0; j < size(); j++)
        {
            MPAShapedNode tn = (MPAShapedNode)get(j);
            
            // Only selected nodes draw, and each of them draws only its links to other selected
            // nodes.
            if (tn.getSelected() == false) continue;
            
            tn.paintSelectedConnectionPoints(g);
        }
    }
    
        
    public void repaintNodes(Graphics2D g)
    {
        Font currentFont = g.getFont();

        if (fFont != null) g.setFont(fFont);

        while (fRepaintNodes.isEmpty() == false)
        {
            // Taking from the front paints nodes in the order they were queued and leaves the
            // queue empty.
            MPAShapedNode node = (MPAShapedNode)fRepaintNodes.remove(0);
            node.paintNode(g);
        }
        g.setFont(currentFont);
    }

    public void paintConnectionPoints(Graphics2D g)
    {
        for (int i = 0; i < size(); i++)
        {
            MPAShapedNode node = (MPAShapedNode)get(i);

            // Draws every link of every node, whether selected or not.
            node.paintConnectionPoints(g);
        }
    }    
}
