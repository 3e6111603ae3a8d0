/*
 * Extends the graph node with a shape, a bounding rectangle and colors, so it can be painted, hit
 * tested and joined to its targets by arrowed curves. setShapeDetails has to run before painting
 * or hit testing, because both read the bounds it stores. The first paintNode call works out where
 * the name is drawn, splitting it into lines and shrinking the font when it is wider than the box;
 * setName and changeFontSize clear that layout, so the next paint does it again.
 * paintConnectionPoints draws a curve from this node to each node in its connected-to list, ending
 * in an arrowhead on the target's facing edge.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/******************************************************************************************
 *  Class: MPAShapedNode
 *
 *          creates a clickable tree type NODE for programm MPAnimator
 *
 *****************************************************************************************/

public class MPAShapedNode extends MPANode
{
    protected Shape                 fShape;
    protected Stroke                fStroke;
    protected Color                fBkColor;
    protected Color                fTextColor;
    protected Color                fConnectPointColor;
    /**
     * When true, links leave from this node's left connection point and arrive at the target's
     * right edge; otherwise they leave from the right point and arrive at the target's left edge.
     * Starts false.
     */
    protected boolean               fConnectOnLeft;
    /**
     * Anchor for a single line of text, set at first paint; null means the text layout still has
     * to be worked out.
     */
    protected Point                 fTextXY;
    protected Point                 fConnectLeft;
    protected Point                 fConnectRight;
    protected Rectangle             fShapeRect;
    /**
     * The name's lines with their drawing positions, filled by calcDrawText.
     */
    protected TextXY[]               fDrawText;
    protected boolean               fSelected;
    protected Color                 fBkSelected;
    protected Color                 fTextSelected;
    /**
     * Outline and text color used in place of the selected text color while the node is selected;
     * null means no highlight.
     */
    protected Color                 fHighlighted;

    /**
     * One line of text with the x and the baseline y where it is drawn.
     */
    class TextXY
    {
        int fX, fY;
        String fTxt;
        
        TextXY(int x, int y, String txt)
        {
            fX = x;
            fY = y;
            fTxt = txt;
        }
    }
    
    /**
     * Arrowhead length in pixels; the arrow's half height comes out as 6/2+1 = 4.
     */
    protected int                   fConnectArrowSize = 6;
    /**
     * True only while paintSelectedConnectionPoints runs, where it limits drawing to links whose
     * target is selected.
     */
    protected boolean               fPaintSelectedCPsOnly;
    /**
     * Smaller font chosen by calcDrawText when the name does not fit; null means the Graphics font
     * is used as is.
     */
    protected Font                  fFont;

    MPAShapedNode(String name, String id)
    {
        super(name, id);

        fTextXY = null;
        fConnectLeft  = new Point(0,0);
        fConnectRight = new Point(0,0);

        fSelected = false;
        fHighlighted = null;
        fConnectOnLeft = false;
        fPaintSelectedCPsOnly = false;
        fFont = null;
    }

    public void setName(String name)
    {
        super.setName(name);
        // Clearing the anchor and the fitted font makes the next paintNode lay out the new name.
        fTextXY = null;
        fFont = null;
    }
    
    public void changeFontSize(int delta)
    {
        fTextXY = null;
        // The fitted font was shrunk from the old size, so it is dropped and paintNode fits the
        // name again from the new collection font.
        fFont = null;
    }
    
    public void setHighLighted(Color color)
    {
        fHighlighted = color;
    }

    
    public void setSelected(boolean flag)
    {
        fSelected = flag;
        // Deselecting also drops the highlight, so the next selection starts with the plain
        // selected colors.
        if (!flag) fHighlighted = null;
    }
    
    public boolean getSelected()
    {
        return fSelected;
    }

    
    public void setSelectionColors(Color bkSelected, Color textSelected)
    {
        fBkSelected = bkSelected;
        fTextSelected = textSelected;
    }

    public Rectangle getShapeRect()
    {
        // A copy, so a caller cannot move the node's bounds through it.
        return new Rectangle(fShapeRect);
    }
    
    
    public void setConnectOnLeft()
    {
        fConnectOnLeft = true;
    }

    public void setConnectOnRight()
    {
        fConnectOnLeft = false;
    }
    
    
    public Point getTopLeft()
    {
        // Null until the first paint, and null again after a rename or a font change.
        return fTextXY;
    }


    public Point getConnectionPointLeft()
    {
        // Returns the stored Point itself; paintConnectionPoints copies it before using it.
        return fConnectLeft;
    }


    public Point getConnectionPointRight()
    {
        return fConnectRight;
    }
    

    /*********************  setShapeDetails  ********************************
     *
     *             set the shape, bounds and drawing colors
     *                                for this shaped Node
     *
     */
    
    public void setShapeDetails(Rectangle bounds, Shape shape, Stroke stroke, Color bkColor, Color textColor, Color connectPointColor)
    {
        fShape = shape;

        // The bounds are copied, so later changes to the caller's rectangle do not move the node;
        // the shape is kept as given.
        fShapeRect = new Rectangle(bounds);
        
        fStroke        = stroke;
        fBkColor       = bkColor;
        fTextColor     = textColor;

        // Connection points sit 10 pixels inside the left and right edges at half height: bounds
        // 100, 50, 80, 40 give (110, 70) and (170, 70).
        fConnectLeft   = new Point(bounds.x + 10, bounds.y + bounds.height/2);
        fConnectRight  = new Point(bounds.x + bounds.width -10, bounds.y + bounds.height/2);
        fConnectPointColor = connectPointColor;
    }


    /**
     * Splits the name into lines that fit the box. It tries the current font size first, then one
     * point smaller at a time down to 6, and stores a font only when it has shrunk one.
     */
    protected void calcDrawText(FontMetrics fm, Graphics2D g)
    {
        int txtW = fm.stringWidth(fName);
        
        // A name that fits takes the else branch and becomes one line at the anchor worked out by
        // paintNode.
        if (fShapeRect.width < txtW)
        {
            boolean done = false;
            Font orgFont = g.getFont();
            int fontSize = orgFont.getSize();
            ArrayList txt = new ArrayList();
            int y1_dy = fm.getHeight();
            int dx = 1;
            String remainder = new String(fName);
             
            while (!done && fontSize >= 6)
            {
                // Each pass may cut one line off the front of the remainder. There are at most one
                // fewer passes than the lines the box height holds, which leaves a line for the
                // remainder added after the loop.
                for (int lines = fShapeRect.height/y1_dy; lines > 1 && remainder.length()> 0; lines--)
                {
                    int rx; 
                    int x = -1;
                    String substr = null;
                    
                    x = fm.stringWidth( remainder );
    
                    // Once what is left fits, the lines cut so far plus this remainder make up the
                    // layout.
                    if (x <= fShapeRect.width)
                    {
                        done = true;
                        break;
                    }
    
                    x = remainder.indexOf(' ');
    
                    if (x == -1)
                    {
                        if (remainder.length() <= 1)
                        {
                            done = true;
                            break;
                        }

                        // Without a space, characters are dropped from the end until the piece
                        // fits, but the piece never gets shorter than two characters.
                        for(int strSize = remainder.length(); ; )
                        {
                            substr = remainder.substring(0, strSize);
                            rx = fm.stringWidth(substr);
                            strSize--;
                            if (rx > fShapeRect.width && strSize > 1) continue;
                            break;
                        }
                    }
                    else
                    {
                        for(int strSize = remainder.length(); ; )
                        {
                            // With spaces, the cut moves left one space at a time until the text
                            // before it fits; a space at index 0 is stripped from the remainder
                            // instead.
                            strSize = remainder.lastIndexOf(' ', strSize-1);
    
                            if (strSize > 0)
                            {
                                substr = remainder.substring(0, strSize);
                                rx = fm.stringWidth(substr);
                            }
                            else if (strSize == 0)
                            {
                                remainder = remainder.substring(1);
                                rx = 0;
                            }
                            else break;
    
                            if (rx > fShapeRect.width && remainder.length()>0) continue;
                            break;
                        }
                    }
    
                    if(substr != null && substr.length() > 0)
                    {
                        txt.add(substr);
                        // The piece is taken off the front of the remainder, which then begins
                        // with the space where the cut stopped.
                        if (substr.length() < remainder.length())
                             remainder = remainder.substring(substr.length());
                        else
                             remainder = "";
                    }
                }
    
                // When the lines ran out before the name fitted, the font drops one point. The
                // Graphics holds the new font only long enough to read its metrics, and the layout
                // starts again from the whole name.
                if (!done && fontSize > 6)
                {
                    fontSize--;
                    fFont = new Font(orgFont.getName(), orgFont.getStyle(), fontSize);
                    g.setFont(fFont);
                    fm = g.getFontMetrics();
                    g.setFont(orgFont);
                    remainder = new String(fName);
                    y1_dy = fm.getHeight();
                    txt = new ArrayList();
    
                    int x = fm.stringWidth( fName );
                    // If the whole name fits on one line at the smaller size, no more splitting is
                    // needed.
                    if (fShapeRect.width >= x)
                    {
                        done = true;
                        remainder = fName;
                    }
                }
                else break;
            }

            // Whatever is still left, possibly the whole name, becomes the last line.
            if (remainder.length() > 0) txt.add(remainder);
 
            fDrawText = new TextXY[txt.size()];
            
            Rectangle rect = new Rectangle(fShapeRect);
            
            // When the box holds more than the lines need, the block height is taken as one line;
            // otherwise it is taken as all the lines.
            if (rect.height/txt.size() > y1_dy)
                rect.height = y1_dy;
            else
                rect.height = txt.size() * y1_dy;
            
            if (txt.size() > 1)
            {                
                int extraSpace = fShapeRect.height - rect.height;
                if (extraSpace > 0)
                    rect.y += rect.height/4 + extraSpace/txt.size();
            }
            else
                rect.y = (int)fTextXY.getY();

            int rx = rect.x + rect.width/2;
            
            // Each line is centered on the box's middle using the metrics of the chosen font, and
            // lines are spaced one line height plus 1 pixel apart.
            for (int i = 0; i < txt.size(); i++, rect.y += y1_dy+dx)
            {
                String str = (String)txt.get(i);
                int x = rx - (fm.stringWidth(str)/2);
                fDrawText[i] = new TextXY(x, rect.y, str);
            }
        }
        else
        {
            fDrawText = new TextXY[1];
            fDrawText[0] = new TextXY(fTextXY.x, fTextXY.y, fName);
        }
    }
    
    /********************  paintNode  *************************************
     *
     *         paint Node
     *
     */
    
    public void paintNode(Graphics2D g)
    {
        // The layout is worked out only once, with whatever font the Graphics holds at this first
        // paint.
        if (null == fTextXY)
        {
            FontMetrics fm = g.getFontMetrics();
            // The anchor centers the name across the box and puts the baseline a quarter font
            // height below the middle: box 100, 50, 80, 40 with text 40 wide and 16 high gives
            // (120, 74).
            int x = fShapeRect.width/2;
            int y = fShapeRect.height/2;
            x -= fm.stringWidth(fName)/2;
            y += fm.getHeight()/4;
            fTextXY =  new Point(fShapeRect.x + x, fShapeRect.y + y);
            calcDrawText(fm, g);

        }
        
        // Selected nodes are filled with the selection background. Outline and text share one
        // color: the highlight if set, otherwise the selected text color; unselected nodes use
        // their own text color.
        g.setPaint(((fSelected == true)?fBkSelected:fBkColor));
        g.fill(fShape);
        g.setColor(((fSelected == true)?(fHighlighted == null)?fTextSelected:fHighlighted:fTextColor));
        g.draw(fShape);
        
        {
            // Clipping to the bounds cuts off any text that still runs past the box, such as a
            // piece that could not be made narrow enough.
            g.setClip(fShapeRect.x, fShapeRect.y,
                       fShapeRect.width, fShapeRect.height);
            
            if (fDrawText != null)
            {
                Font currentFont = g.getFont();

                if (null != fFont) g.setFont(fFont);
                                
                for (int i = 0; i < fDrawText.length; i++)
                {
                    g.drawString(fDrawText[i].fTxt, fDrawText[i].fX, fDrawText[i].fY);
                    
                }
                
                if (null != fFont) g.setFont(currentFont);
            }
        }
        
        // Setting the clip to null removes all clipping, including any clip the caller had set.
        g.setClip(null);        
    }
    
    /*****************************  mouseOn  **************************************
     * 
     *         see if mouse x,y is on coordinates of this shape
     *
     */
    
    public boolean mouseOn(int x, int y)
    {
        boolean onNode = false;
        
        // Edges count as inside, as in the collection's area test.
        if (fShapeRect.x <= x &&
            fShapeRect.x + fShapeRect.width >= x &&
            fShapeRect.y <= y &&
            fShapeRect.y + fShapeRect.height >= y)
            onNode = true;

        return onNode;
    }
    
    /********************  paintSelectedConnectionPoints  **********************
     * 
     *         paint only the connection points to selected nodes
     *
     */
    
    public void paintSelectedConnectionPoints(Graphics2D g)
    {
        // The flag is set only around one ordinary paintConnectionPoints call, so that a single
        // loop serves both kinds of painting.
        fPaintSelectedCPsOnly = true;
        paintConnectionPoints(g);
        fPaintSelectedCPsOnly = false;
    }
    
    /********************  paintConnectionPoints  **********************
     * 
     *         paint the connection points
     *
     */
    
    public void paintConnectionPoints(Graphics2D g)
    {
        Point startPt, endPt;
         
        g.setStroke(fStroke);
        
        for (int i = 0; i < fConnectedToNodes.size(); i++)
        {
            MPAShapedNode tn = (MPAShapedNode)fConnectedToNodes.get(i);

            if (fPaintSelectedCPsOnly && tn.getSelected() == false)
                continue;

            int x1, y1 = 0, x2, y_dir = 1, x_dir = 1;
            
            // Linking from the left puts the arrow on the target's right edge, and linking from
            // the right puts it on the target's left edge. x_dir is the step along x that moves
            // from that edge into the target.
            if (fConnectOnLeft)
            {
                startPt = new Point(tn.getConnectionPointRight());
                x1 = tn.fShapeRect.x + tn.fShapeRect.width;
                endPt = fConnectLeft;
                x_dir *= -1;
                y_dir *= -1;
            }
            else
            {
                startPt = new Point(tn.getConnectionPointLeft());
                x1 = tn.fShapeRect.x;
                endPt = fConnectRight;
                y_dir *= -1;
            }
            
            g.setColor(fConnectPointColor);
            
            int dx = x_dir*(endPt.x - startPt.x);
            int dy = endPt.y - startPt.y;
            
            // The arrow may land only between 12 pixels below the target's top and 18 pixels above
            // its bottom.
            int y = tn.fShapeRect.y + fConnectArrowSize*2;
            int y_stop = y + tn.fShapeRect.height - fConnectArrowSize*3;
            
            boolean first = true;
            boolean above = false, below = false;
            int arrowHalfHeight = 0;
            int yPrev = 0;
            int yPt;
            x2 = x1;

            // walk along the connecting line until it meets the node's edge between y and y_stop
            do
            {
                // yPt is the y of the straight line from the target's connection point to this
                // node's point, taken at x2 with integer division. With target point (310, 70),
                // this node's point (170, 120) and x2 at the target edge 300, it gives 70 +
                // 50*(300-310)/(-140) = 73.
                yPt = y_dir*(x_dir*dy*(startPt.x - x2)/dx - startPt.y);
                
                if (first)
                {
                    first = false;
                    if (yPt <= y)
                        above = true;
                    else if (yPt >= y_stop)
                        below = true;
                }

                x2 += x_dir;

                // A repeated y means the line has stopped moving vertically, so the walk ends
                // there and the arrow is placed at that last y.
                if (yPrev == yPt) break;
                yPrev = yPt;
            }
            while (yPt < y || yPt > y_stop);
            
            int [] xa = new int[3];
            int [] ya = new int[3];
            
            xa[0] = x1;
            ya[0] = yPt;
            // The triangle has its tip on the target's edge at yPt and its base 6 pixels outside
            // that edge, spanning from yPt-4 to yPt+4.
            arrowHalfHeight = fConnectArrowSize/2 + 1 ;
            int x;
            Point2D.Double cpN1 = new Point2D.Double();
            Point2D.Double cpN2 = new Point2D.Double();
            Point2D.Double stN = new Point2D.Double();
            Point2D.Double edN = new Point2D.Double();
            
            // Each control point borrows one end's x and the other end's y, offset by 3 pixels, so
            // the curve leaves this node roughly level and reaches the arrow roughly level.
            if (fConnectOnLeft)
            {
                x = x1 + fConnectArrowSize;
            
                xa[1] = x;
                ya[1] = yPt - arrowHalfHeight;
                xa[2] = xa[1];
                ya[2] = yPt + arrowHalfHeight;

                cpN1.setLocation(x + 3, endPt.y + 3); // control point 1
                cpN2.setLocation(endPt.x - 3, yPt - 3); // control point 2                
            }
            else
            {
                x = x1 - fConnectArrowSize;
            
                xa[1] = x;
                ya[1] = yPt - arrowHalfHeight;
                xa[2] = xa[1];
                ya[2] = yPt + arrowHalfHeight;

                cpN1.setLocation(x - 3, endPt.y + 3); // control point 1
                cpN2.setLocation(endPt.x + 3, yPt - 3); // control point 2                
            }
            
            CubicCurve2D.Double bezier = new CubicCurve2D.Double();

            // The curve runs from this node's connection point to the arrow's base, and the filled
            // triangle carries it on to the target's edge.
            stN.setLocation(endPt.x, endPt.y); // Start Node
            edN.setLocation(x, yPt); // End Node

            bezier.setCurve(stN, cpN1, cpN2, edN);
            g.draw(bezier);
            g.fill(new Polygon(xa, ya, xa.length));
        }        
    }
}
