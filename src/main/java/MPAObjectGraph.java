/*
 * Draws four side-by-side columns of nodes (users, groups, MPPs and MPLs) from applet parameters,
 * links them, and turns mouse clicks and popup-menu choices into URLs opened through the applet
 * context. The first paint builds all nodes with createObjects, positions them column by column,
 * and then draws areas, connection points and nodes. A single left click selects a node and,
 * through selectConnectedNodes, the chain of nodes linked to it across the columns. It sets
 * fRepaintNodes so the next paint can redraw only what changed. A right click records fMenuNode
 * and fMenuAreaName. createMenuItem needs that prefix to build parameter keys. actionPerformed
 * then resolves the chosen item's command through applet parameters, fills in placeholders and
 * hands the result to launchURL.
 */
import java.applet.AppletContext;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

	/**
	 * Registers itself as the mouse listener and as the action listener of every popup item it
	 * creates, so all user input ends up in mouseClicked, mouseReleased and actionPerformed.
	 */
	public class MPAObjectGraph extends JApplet 
		implements MouseListener, ActionListener
	{
		/**
		 * Index constants into fNodeCollections that also fix the left-to-right column order,
		 * because createObjects places collection i at x = i * columnWidth.
		 */
		static final int     kUserCollection    = 0;
		static final int     kGroupCollection   = 1;
		static final int     kMPPCollection     = 2;
		static final int     kMPLCollection     = 3;
		
		/**
		 * Entries stay null until createObjects runs from the first paint.
		 */
		protected MPANodeCollection[]	fNodeCollections 	= new MPANodeCollection[4];
		/**
		 * Guards the one-time build and layout in paint; once set, later paints never rebuild or
		 * re-position nodes.
		 */
		protected boolean				fCreated 			= false;
		/**
		 * Node chosen by the last single left click, or null; cleared by deselectNodeUnderMouse
		 * when a later click lands off it.
		 */
		protected MPAShapedNode			fSelectedNode		= null;
		/**
		 * The node deselected by the most recent deselectNodeUnderMouse call, or null if nothing
		 * was selected then; paint uses it to choose between incremental and full redraw.
		 */
		protected MPAShapedNode			fPrevSel			= null;
		/**
		 * Set when a click changes the selection; paint reads it to decide how much to redraw and
		 * resets it at the end of every paint.
		 */
		protected boolean				fRepaintNodes		= false;
		/**
		 * Passed to the clicked node through setHighLighted on each selection.
		 */
		protected Color					fHighlighted		= Color.yellow;
		/**
		 * Read directly by paint to choose between painting all connection points or only those of
		 * the selection; the collections receive the value once, in createObjects.
		 */
		protected boolean				fShowConnections	= true;
	
		/* this is the default user : [Default User] icon */
		protected MPAShapedNode			fDefaultUser		= null;	
		/**
		 * Node under the pointer at the last right-button release (may be null); actionPerformed
		 * substitutes its name and id and clears it afterwards.
		 */
		protected MPAShapedNode			fMenuNode			= null;
		/**
		 * Parameter-key prefix of the column the popup belongs to, e.g. "menu:grp"; set in
		 * showContextPopupMenu and read by every menu-building method and by the dialog branches
		 * of actionPerformed.
		 */
		protected String				fMenuAreaName		= null;
	
		/*** init method to initialize connect point painting
		 */
		public void init()
		{
			// A "showcp" value that is not an integer makes parseInt throw NumberFormatException
			// out of init; a missing or empty value falls back to "1", which keeps connections
			// shown.
			addMouseListener(this);
			if (Integer.parseInt(getParam("showcp", "1")) == 0) {
				fShowConnections = false;
			}
		}
		
		public void showConnectionPoints(boolean show)
		{
			// Only the flag changes here; the next paint consults it, while collections keep the
			// value they were given at creation.
			fShowConnections = show;
			repaint();
		}
		
		public void changeFontSize(int fontSize)
		{
			int ii;
		
			// Zero is treated as "no change", so no collection is touched and no repaint happens.
			if (fontSize != 0) {
				for (ii=0; ii<fNodeCollections.length; ii++) {
					fNodeCollections[ii].changeFontSize(fontSize);
				}
				repaint();
			}
		}
		
		/** method to refresh the graph */
		public void refresh()
		{
			repaint();
		}	
	
		
		protected void getParamList(String paramName, ArrayList listToPopulate)
		{
			// Splits a comma-separated parameter into the list in order; StringTokenizer drops
			// empty tokens, so "a,,b" yields two entries, and spaces are kept, so "a, b" yields
			// "a" and " b".
			String value = getParameter(paramName);
			if (value != null && value.length() > 0) {
				StringTokenizer t = new StringTokenizer(value, ",");
				while (t.hasMoreTokens()) {
					listToPopulate.add(t.nextToken());
				}
			}
		}
		
		protected void addParamListToCollection(String paramName, MPANodeCollection col)
		{
			// Pairs names with ids by position: "groups"="Sales,Ops" and "id_groups"="7,9" give
			// nodes (Sales,7) and (Ops,9). The id list must have at least as many entries as the
			// name list, or remove(0) throws IndexOutOfBoundsException.
			ArrayList params      = new ArrayList();
			ArrayList idParams    = new ArrayList();
			String    name, id;
			
			getParamList(paramName, params);
			getParamList("id_" + paramName, idParams);
			while (!params.isEmpty()) {
				name = (String) params.remove(0);
				id   = (String) idParams.remove(0);
				col.add( new MPAShapedNode(name, id) );
			}
		}
		
		protected Color getColorParameter(String paramName, Color defaultColor)
		{
			// Accepts only a 7-character value whose first character is skipped and whose
			// remaining six are hex pairs, so "#FF8000" gives red 255, green 128, blue 0. Any
			// other length returns the default; non-hex digits make parseInt throw
			// NumberFormatException.
			String s     = getParameter(paramName);
			Color  color = defaultColor;
		
			if (s != null && s.length() == 7) {
				color = new Color(
						Integer.parseInt(s.substring(1, 3), 16),
						Integer.parseInt(s.substring(3, 5), 16),
						Integer.parseInt(s.substring(5, 7), 16) );
			}
			return color;
		}
		
		protected String getParam(String paramName, String defaultValue)
		{
			// An empty parameter counts as missing, so callers always get the default rather than
			// "".
			String s = getParameter(paramName);
		
			if (null == s || s.length() == 0) {
				s = defaultValue;
			}
			return s;
		}
		
		/**
		 * Builds the four collections and their nodes from parameters and links them; it is called
		 * once, from the first paint, and the font it receives is the one pickFont has just
		 * shrunk.
		 */
		protected void createObjects(Font defaultFont, Color selBkClr, Color selTxtClr)
		{
			int           			ii, height, width;
			Rectangle     			areaRect;
			final String  			areaNames[] = 
					{ "Users", "Groups", "Policies(MPPs)", "Printer Lists(MPLs)" };
			Dimension 				size   = getSize();
			MPANodeCollection 		collection;
			Font					currentFont = defaultFont;
		
			// Integer division splits the width evenly and drops the remainder: a width of 802
			// gives four columns of 200 px, leaving the last 2 px unused.
			width  = size.width / areaNames.length;
			height = size.height;
		
			for (ii=0; ii<fNodeCollections.length; ii++) {
				areaRect   = new Rectangle(ii * width, 0, width, height);
				collection = new MPANodeCollection(areaNames[ii],
						areaRect.x, areaRect.y, areaRect.width, areaRect.height);
				// Each collection takes the connection flag only at this point; later changes
				// through showConnectionPoints are seen by paint, not by the collections.
				collection.showConnections(fShowConnections);
				fNodeCollections[ii] = collection;
				collection.setSelectionColors(selBkClr, selTxtClr);
				Color bkClr   = Color.gray;
				Color lineClr = Color.blue;
				BasicStroke stroke = new BasicStroke(1.5f);
				
				switch (ii) {
					case (MPAObjectGraph.kUserCollection) :
					  bkClr   = getColorParameter("clr:usr:area:bk", new Color(240, 240, 255));
					  lineClr = getColorParameter("clr:usr:area:txt", Color.black);
					  currentFont = new Font(defaultFont.getName(), 
								defaultFont.getStyle(), Integer.parseInt(getParam("fnt:usr", "10")));
					  break;
					case (MPAObjectGraph.kGroupCollection) :
					  bkClr   = getColorParameter("clr:grp:area:bk", new Color(221, 221, 255));
					  lineClr = getColorParameter("clr:grp:area:txt", Color.black);
					  currentFont = new Font(defaultFont.getName(), defaultFont.getStyle(), 
								   Integer.parseInt(getParam("fnt:grp", "14")));
					  break;
					case (MPAObjectGraph.kMPPCollection) :
					  bkClr   = getColorParameter("clr:mpp:area:bk", new Color(187, 187, 255));
					  lineClr = getColorParameter("clr:mpp:area:txt", Color.black);
					  // Adding 1 to the style moves plain (0) to bold (1) and bold to italic (2),
					  // so the MPP column's font differs in style from the base font.
					  currentFont = new Font(defaultFont.getName(), defaultFont.getStyle()+1, 
								   Integer.parseInt(getParam("fnt:mpp", "18")));
					  break;
					case (MPAObjectGraph.kMPLCollection) :
					  bkClr   = getColorParameter("clr:mpl:area:bk", new Color(221, 221, 255));
					  lineClr = getColorParameter("clr:mpl:area:txt", Color.black);
					  currentFont = new Font(defaultFont.getName(), defaultFont.getStyle(), 
								   Integer.parseInt(getParam("fnt:mpl", "16")));
				}
				
				collection.setDrawingDetails(stroke, bkClr, lineClr, currentFont);
				
			}
		
			// Users get no list of their own; they are created only from the per-group lists
			// below, so groups must be loaded before that loop runs.
			addParamListToCollection("groups", fNodeCollections[MPAObjectGraph.kGroupCollection]);
			addParamListToCollection("mpps", fNodeCollections[MPAObjectGraph.kMPPCollection]);
			addParamListToCollection("mpls", fNodeCollections[MPAObjectGraph.kMPLCollection]);
			
			/* create user nodes and connect them to the associated group */
			MPANodeCollection groups = fNodeCollections[MPAObjectGraph.kGroupCollection];
			
			for (ii=0; ii<groups.size(); ii++) {
				MPAShapedNode node = (MPAShapedNode) groups.get(ii);
				ArrayList     list = new ArrayList();
				// A group's user names are keyed by its name ("group:<name>") while their ids are
				// keyed by its id ("id_group:<id>"), matched by position as in
				// addParamListToCollection.
				getParamList("group:" + node.getName(), list);
				ArrayList     idParams = new ArrayList();
				getParamList("id_group:" + node.getId(), idParams);
				MPANodeCollection users = fNodeCollections[MPAObjectGraph.kUserCollection];
				
				// Below ten users, each name becomes its own node connected to this group; a user
				// named under two groups therefore becomes two separate nodes.
				if (list.size() < 10) {
					while (!list.isEmpty()) {
						String userName = (String) list.remove(0);
						String userId   = (String) idParams.remove(0);
						MPAShapedNode userNode = new MPAShapedNode(userName, userId);
						users.add(userNode);
						userNode.addConnectionToNode(node);
					}
				}
				else {
					// Ten or more users collapse into one placeholder such as "12-Users..." with
					// id "0". It cannot be deleted, and showContextPopupMenu recognises the
					// "-Users" text to show no menu for it.
					MPAShapedNode userNode = new MPAShapedNode(list.size() + "-Users...", "0");
					userNode.setCanDelete(false);
					users.add(userNode);
					userNode.addConnectionToNode(node);
				}
			}
			
			/* now link up any policies(MPPs) to the associated user groups */
			MPANodeCollection policies = fNodeCollections[MPAObjectGraph.kMPPCollection];
			
			// Each "mpp:<name>" parameter lists group names; the group is connected to the policy,
			// and names not found in the group column are skipped silently.
			for (ii=0; ii<policies.size(); ii++) {
				MPAShapedNode node = (MPAShapedNode) policies.get(ii);
				ArrayList     list = new ArrayList();
				getParamList("mpp:" + node.getName(), list);
				while (!list.isEmpty()) {
					String groupName = (String) list.remove(0);
					MPAShapedNode groupNode = fNodeCollections[MPAObjectGraph.kGroupCollection]
												.findNode(groupName);
					if (groupNode != null) {
						groupNode.addConnectionToNode(node);
					}
				}
			}
			
			/* now handle the MPL collection */
			MPANodeCollection printerLists = fNodeCollections[MPAObjectGraph.kMPLCollection];
			
			// Each "mpl:<name>" parameter lists policy names that the printer list is connected
			// to. Connecting on the left suits this column, which sits to the right of the MPP
			// column.
			for (ii=0; ii<printerLists.size(); ii++) {
				MPAShapedNode node = (MPAShapedNode) printerLists.get(ii);
				node.setConnectOnLeft();
				ArrayList     list = new ArrayList();
				getParamList("mpl:" + node.getName(), list);
				while (!list.isEmpty()) {
					String policyName = (String) list.remove(0);
					MPAShapedNode policyNode = fNodeCollections[MPAObjectGraph.kMPPCollection]
												.findNode(policyName);
					if (policyNode != null) {
						node.addConnectionToNode(policyNode);
					}
				}
			}
		}
		
		/**
		 * Shrinks the graphics font one point at a time until its line height is at most 50 and
		 * longString fits within xSpace, stopping at 10 points even if it still does not fit. The
		 * chosen font is left set on g, which paint then hands to createObjects as the base font.
		 * For example, a 24-point font on which the string measures 260 px against 200 steps down
		 * until it fits.
		 */
		FontMetrics pickFont(Graphics2D g, String longString, int xSpace)
		{
			boolean fontFound = false;
			Font    font      = g.getFont();
			FontMetrics fm    = g.getFontMetrics();
			int     fontSize  = font.getSize();
			String  fontName  = font.getName();
			int     fontStyle = font.getStyle();
		
			do {
				if ( fm.getHeight() <= 50 &&
				  fm.stringWidth(longString) <= xSpace ) {
				 fontFound = true;
			  }
			  else {
				 if (fontSize <= 10)
					fontFound = true;
				 else {
					g.setFont(font = new Font(fontName,fontStyle,--fontSize));
					fm = g.getFontMetrics();
				 }
			  }
			} while (!fontFound);
		
			return(fm);
		}
		
		
		/**
		 * Does the one-time build and layout on first paint, then draws the graph either
		 * incrementally or in full depending on the selection flags.
		 */
		public void paint(Graphics g)
		{
			Graphics2D          g2d = (Graphics2D) g;
			int     ii, jj;
			Rectangle areaRect, objRect;
		
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
							   RenderingHints.VALUE_ANTIALIAS_ON);
			int     spacing      = 5;
		
			if (!fCreated) {
				Color	selectedBkClr = getColorParameter("clr:selected:bk", new Color(102, 128, 232));
				Color	selectedTxtClr = getColorParameter("clr:selected:txt", Color.black);
				// pickFont runs before createObjects so the shrunken font becomes the base for
				// every column, and its metrics set the height of the header band reserved at the
				// top of each column.
				FontMetrics fm        = pickFont(g2d, "Printer Lists MPLs", 200);
				BasicStroke selStroke = new BasicStroke(1.2f);
				createObjects(g2d.getFont(), selectedBkClr, selectedTxtClr);
				fCreated = true;
				// Lays out from the last collection to the first (MPL, MPP, group, user) because
				// user positions are taken from each group's shape rectangle, which must already
				// be set; empty collections are skipped.
				for (ii=fNodeCollections.length; ii>0; ii--) {
					MPANodeCollection collection = fNodeCollections[ii-1];
					if (collection.size() == 0) {
						continue;
					}
					Rectangle rect = new Rectangle(0, 0, 0, 0);
					Color bkClr    = Color.gray;
					Color lineClr  = Color.blue;
					// Re-read for every column because the group, MPP and MPL cases overwrite
					// spacing with their computed vertical gap.
					spacing        = Integer.parseInt(getParam("obj:spacing", "5"));
					areaRect       = collection.getCollectionArea();
					// Reserves a header band of the picked font's height plus 10 px above the
					// nodes in each column.
					int yOffset    = fm.getHeight() + 10;
					areaRect.y    += yOffset; 
					areaRect.height -= yOffset;
					rect.x         = areaRect.x;
					rect.y         = areaRect.y;
					
					switch (ii-1) {
						case (MPAObjectGraph.kUserCollection) :
						  bkClr   = getColorParameter("clr:usr:obj:bk", new Color(255, 255, 149));
						  lineClr = getColorParameter("clr:usr:obj:line", Color.black);
						  Color txtClr = getColorParameter("clr:usr:obj:txt", Color.blue);
						  MPANodeCollection groups = fNodeCollections[MPAObjectGraph.kGroupCollection];
						  int  row, col;
						  
						  // Three user cells per row: a 200 px column with spacing 5 gives cells
						  // 61 px wide.
						  rect.width = areaRect.width / 3 - spacing;
						  
						  // Users are laid out group by group, starting level with the top of
						  // their group's box, so each user sits beside the group it belongs to.
						  for (col=0; col<groups.size(); col++) {
							MPAShapedNode node = (MPAShapedNode) groups.get(col);
							ArrayList     list = node.getConnectingNodes();
							objRect = node.getShapeRect();
							rect.height = fm.getHeight() + spacing;
							rect.y = objRect.y;
							row = 1;
							
							// Each node in the group's connecting list gets the next cell, and the
							// cell then moves right by one width plus spacing.
							for (int jj2=0; jj2<list.size(); jj2++) {
								((MPAShapedNode) list.get(jj2)).setShapeDetails(rect,
										new RoundRectangle2D.Double(rect.x, rect.y, 
											rect.width, rect.height, 15, 20), selStroke,
										bkClr, txtClr, lineClr);
								rect.x += rect.width + spacing;
								// When the next cell would pass the column's right edge it wraps.
								// With a group box at y=100 of height 60, cells of height 20 and
								// spacing 5, rows start at 100, 125 and 150. At 150, 150+25
								// exceeds 160, so further cells cascade from the column's left
								// edge, shifted 5 px right and down per overflow row.
								if (rect.x + rect.width > areaRect.x + areaRect.width) {
									if (rect.y + rect.height + spacing > objRect.y + objRect.height) {
										rect.x = areaRect.x + (spacing * row);
										rect.y = objRect.y + (spacing * row);
										row++;
									}
									else {
										rect.x = areaRect.x;
										rect.y += rect.height + spacing;
									}
								}
							}
							// Each group starts again at the left edge; the next group's y comes
							// from that group's box.
							rect.x = areaRect.x;
						}
						break;
						case (MPAObjectGraph.kGroupCollection) :
						  bkClr   = getColorParameter("clr:grp:obj:bk", new Color(255, 196, 136));
						  lineClr = getColorParameter("clr:grp:obj:line", new Color(255, 139, 23));
						  txtClr  = getColorParameter("clr:grp:obj:txt", Color.black);
						  
						  // Group boxes are two thirds of the column wide and centred. Their
						  // height is the smaller of height/(n+1)-5 and a quarter of the height: a
						  // 400 px area with 3 groups gives min(95, 100) = 95.
						  rect.width = (areaRect.width * 2) / 3;
						  rect.height = Math.min((areaRect.height / (collection.size() + 1)) - 5, 
										 ((areaRect.height * 2) / 8));
						  rect.x = areaRect.x + ((areaRect.width / 2) - (rect.width / 2));
						  // Spare height is shared as n+1 equal gaps. 400 - (3*95 + 2*5) = 105
						  // gives gaps of 105/4 = 26, so boxes start 26 px down and follow every
						  // 121 px. With no spare height the boxes start at the top with the
						  // parameter spacing.
						  if (collection.size() > 1) {
							 int diff = areaRect.height - ((rect.height * collection.size()) + 
											(spacing * (collection.size()-1)));
							 if (diff > 0) {
								spacing = diff / (collection.size() + 1);
								rect.y += spacing;
							 }
						  }
						  else {
							 // A single group is centred vertically in its column.
							 rect.y += (areaRect.height / 2) - (rect.height / 2);
						  }
						  for (jj=0; jj<collection.size(); jj++) {
							((MPAShapedNode) collection.get(jj)).setShapeDetails(rect, 
																		new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height),
																		selStroke, 
																		bkClr, txtClr, lineClr);
							rect.y += rect.height + spacing;
						  }
						  break;
						case (MPAObjectGraph.kMPPCollection) :
						  bkClr   = getColorParameter("clr:mpp:obj:bk", new Color(255, 170, 170));
						  lineClr = getColorParameter("clr:mpp:obj:line", new Color(255, 139, 23));
						  txtClr  = getColorParameter("clr:mpp:obj:txt", Color.black);
						  
						  // Policy boxes are four fifths of the column wide, with height
						  // min(height/n - 5, height/5): for 400 px and 2 policies that is
						  // min(195, 80) = 80. The gap sharing below works as for groups.
						  rect.width = (areaRect.width * 4) / 5;
						  rect.height = Math.min((areaRect.height / collection.size()) - 5, 
										 (areaRect.height / 5));
						  rect.x = areaRect.x + ((areaRect.width / 2) - (rect.width / 2));
						  if (collection.size() > 1) {
							 int diff = areaRect.height - ((rect.height * collection.size()) + 
											(spacing * (collection.size()-1)));
							 if (diff > 0) {
								spacing = diff / (collection.size() + 1);
								rect.y += spacing;
							 }
						  }
						  else {
							 rect.y += (areaRect.height / 2) - (rect.height / 2);
						  }
						  for (jj=0; jj<collection.size(); jj++) {
							((MPAShapedNode) collection.get(jj)).setShapeDetails(rect, 
																		new RoundRectangle2D.Double(rect.x, rect.y, 
																			rect.width, rect.height, 45, 28),
																		selStroke,
																		bkClr, txtClr, lineClr);
							rect.y += rect.height + spacing;
						  }
						  break;
						case (MPAObjectGraph.kMPLCollection) :
						  bkClr   = getColorParameter("clr:mpl:obj:bk", new Color(117, 227, 111));
						  lineClr = getColorParameter("clr:mpl:obj:line", new Color(38, 166, 32));
						  txtClr  = getColorParameter("clr:mpl:obj:txt", Color.black);
						  
						  // Printer-list boxes use the same size and gap rules as the group column
						  // but are drawn as plain rectangles.
						  rect.width = (areaRect.width * 2) / 3;
						  rect.height = Math.min((areaRect.height / (collection.size() + 1)) - 5, 
										 ((areaRect.height * 2) / 8));
						  rect.x = areaRect.x + ((areaRect.width / 2) - (rect.width / 2));
						  if (collection.size() > 1) {
							 int diff = areaRect.height - ((rect.height * collection.size()) + 
											(spacing * (collection.size()-1)));
							 if (diff > 0) {
								spacing = diff / (collection.size() + 1);
								rect.y += spacing;
							 }
						  }
						  else {
							 rect.y += (areaRect.height / 2) - (rect.height / 2);
						  }
						  for (jj=0; jj<collection.size(); jj++) {
							((MPAShapedNode) collection.get(jj)).setShapeDetails(rect,
																		new Rectangle2D.Double(rect.x, rect.y, rect.width, rect.height),
																		selStroke,
																		bkClr, txtClr, lineClr);
							rect.y += rect.height + spacing;
						  }
						  break;
						}
				}
		
				// "defuser" names a policy. If that policy exists, an undeletable "Default User"
				// node is linked to it and placed in the user column. Otherwise the node is
				// created but never positioned or added.
				String userString = getParameter("defuser");
				if (userString != null && userString.length() > 0) {
					fDefaultUser = new MPAShapedNode("Default User", "0");
					MPAShapedNode policyNode = fNodeCollections[MPAObjectGraph.kMPPCollection].
													findNode(userString);
					areaRect = fNodeCollections[MPAObjectGraph.kUserCollection].getCollectionArea();
					fDefaultUser.setCanDelete(false);
					if (policyNode != null) {
						FontMetrics user_fm = g2d.getFontMetrics(fNodeCollections[MPAObjectGraph.kUserCollection].getFont());
						fDefaultUser.addConnectionToNode(policyNode);
						objRect = policyNode.getShapeRect();
						// The box is right-aligned in the user column, one line height below the
						// bottom of the policy box, and sized to its name plus 10 px in each
						// direction.
						objRect.x = areaRect.x + areaRect.width;
						objRect.y += objRect.height + user_fm.getHeight();
						objRect.width  = user_fm.stringWidth(fDefaultUser.getName()) + 10;
						objRect.x -= objRect.width;
						objRect.height = user_fm.getHeight() + 10;
						Color bkClr    = getColorParameter("clr:defusr:obj:bk", new Color(240, 179, 240));
						Color lineClr  = getColorParameter("clr:defusr:obj:line", new Color(207, 41, 207));
						Color txtClr   = getColorParameter("clr:defusr:obj:txt",  Color.black);
						fDefaultUser.setShapeDetails(objRect,
										new RoundRectangle2D.Double(objRect.x, objRect.y, 
											objRect.width, objRect.height, 15, 20),
										selStroke,
										bkClr, txtClr, lineClr);
						// Added only after layout, so the per-group user loop never moves it, yet
						// hit testing and painting still include it.
						fNodeCollections[MPAObjectGraph.kUserCollection].add(fDefaultUser);
					}
				}
			}
		
			// Two drawing paths: the incremental one reuses what is on screen, and the full one
			// clears each area and redraws everything.
			boolean clearAreas = true;
			
			// The incremental path is taken only after a selection change, and only when
			// connections are shown or nothing was selected before the change; otherwise the old
			// connection points must be wiped by a full redraw.
			if (fRepaintNodes && (fShowConnections || fPrevSel == null)) {
				fRepaintNodes = false;
				clearAreas = false;
				for (int ii2=0; ii2<fNodeCollections.length; ii2++) {
					if (fShowConnections) {
						fNodeCollections[ii2].repaintNodes(g2d);
					}
					else {
						fNodeCollections[ii2].repaintConnectionPointsAndNodes(g2d);
					}
				}
			}
		
			// Order matters: areas first to clear old drawing, then connection points, then nodes
			// last, so nodes are painted over the lines.
			if (clearAreas) {
				for (int ii2=0; ii2<fNodeCollections.length; ii2++) {
					fNodeCollections[ii2].paintArea(g2d);
					// A full redraw that was triggered by a selection change discards the
					// collections' queued repaint nodes, since every node is painted again anyway.
					if (fRepaintNodes) {
						fNodeCollections[ii2].clearRepaintNodes();
					}
				}
				/* make sure all 'old' connect points are cleared */
				for (int ii2=0; ii2<fNodeCollections.length; ii2++) {
					// With connections hidden, only the selection's points are drawn, and only
					// while a node is selected.
					if (!fShowConnections) {
						if (fSelectedNode != null) {
							fNodeCollections[ii2].paintSelectedConnectionPoints(g2d);
						}
					}
					else {
						fNodeCollections[ii2].paintConnectionPoints(g2d);
					}
				}
				for (int ii2=0; ii2<fNodeCollections.length; ii2++) {
					fNodeCollections[ii2].paintNodes(g2d);
				}
			}
			
			// Cleared so that a paint not caused by a click, such as a resize, always takes the
			// full path.
			fRepaintNodes = false;
		}
		
		
		protected void selectNode(MPAShapedNode node, boolean select)
		{
			// Besides flagging the node, queues it on its parent collection for the incremental
			// repaint; the parent must be an MPANodeCollection or the cast throws
			// ClassCastException.
			node.setSelected(select);
			((MPANodeCollection) node.getParent()).addRepaintNode(node);
		}
	
		protected void selectNodes(ArrayList nodes, boolean select)
		{
			for (int ii2=0; ii2<nodes.size(); ii2++) {
				selectNode( (MPAShapedNode) nodes.get(ii2), select);
			}
		}
	
		protected void selectNodesWithParent(ArrayList nodes, Object parentToMatch, boolean select)
		{
			// Matches the parent by identity, so only nodes in that exact collection are changed.
			for (int ii2=0; ii2<nodes.size(); ii2++) {
				MPAShapedNode node = (MPAShapedNode) nodes.get(ii2);
				if (node.getParent() == parentToMatch) {
					selectNode(node, select);
				}
			}
		}
	
		protected void selectConnectedNodes(MPAShapedNode node, boolean select)
		{
			// Selects or deselects everything linked to the node, walking further across columns
			// depending on which column holds it; the same call with false undoes a selection.
			MPANodeCollection parent = (MPANodeCollection) node.getParent();
			
			selectNodes(node.getConnectingNodes(), select);
	
			for (int ii=0; ii<fNodeCollections.length; ii++) {
				if (parent == fNodeCollections[ii]) {
					switch(ii) {
					case (MPAObjectGraph.kUserCollection) :
					{
						// Every user node made in createObjects has exactly one connection, to its
						// group. The default user's single connection is to a policy, which is why
						// the next test checks for the MPP column.
						MPAShapedNode parNode = (MPAShapedNode) node.getConnectedToNodes().get(0); // group node
						selectNode(parNode, select);
						// For the default user, the chain continues straight to the printer lists
						// attached to its policy.
						if (parNode.getParent() == fNodeCollections[MPAObjectGraph.kMPPCollection]) {
							selectNodesWithParent(parNode.getConnectingNodes(),
												  fNodeCollections[MPAObjectGraph.kMPLCollection], select);
						}
						else if (parNode.getConnectedToNodes().size() == 1) {
							// The chain continues past a group only when the group is linked to
							// exactly one policy; with several, it stops at the group.
							MPAShapedNode polNode = (MPAShapedNode) parNode.getConnectedToNodes().get(0);
							selectNode(polNode, select);
							selectNodesWithParent(polNode.getConnectingNodes(), 
												  fNodeCollections[MPAObjectGraph.kMPLCollection], select);
						}
					}
					break;
					case (MPAObjectGraph.kGroupCollection) :
						// Selects every node the group is connected to, then follows the policy on
						// to its printer lists only when there is exactly one.
						selectNodes(node.getConnectedToNodes(), select);
					if (node.getConnectedToNodes().size() == 1) {
						MPAShapedNode polNode = (MPAShapedNode) node.getConnectedToNodes().get(0);
						selectNode(polNode, select);
						selectNodesWithParent(polNode.getConnectingNodes(), 
											  fNodeCollections[MPAObjectGraph.kMPLCollection], select);
					}
					break;
					case (MPAObjectGraph.kMPPCollection) :
					// Selects the policy's connected nodes, then for each node in its connecting
					// list also selects that node's own connecting list, one level further out.
					selectNodes(node.getConnectedToNodes(), select);
					if (node.getConnectingNodes().size() > 0) {
						ArrayList users = node.getConnectingNodes();
						for (int ii2=0; ii2<users.size(); ii2++) {
							selectNodes( ((MPAShapedNode) users.get(ii2)).getConnectingNodes(), select);
						}
					}
					break;
					case (MPAObjectGraph.kMPLCollection) : 
					{
						ArrayList policies = node.getConnectedToNodes();
						/* go through all selected policies from this list */
						selectNodes(policies, select);
						/* and go through all users and groups connected to each policy and select them */
						for (int ii2=0; ii2<policies.size(); ii2++) {
							ArrayList users = ((MPAShapedNode) policies.get(ii2)).getConnectingNodes();
							for (int ii3=0; ii3<users.size(); ii3++) {
								MPAShapedNode userNode = (MPAShapedNode) users.get(ii3);
								if (userNode.getParent() != parent) {
									/* select node if it is not a printer list */
									selectNode(userNode, select);
									selectNodes(userNode.getConnectingNodes(), select);
								}
							}
						}
					}
					break;
					}
					// Stops scanning once the node's column has been found.
					break;
				}
			}
		}
		
		/** method to de-selected a selected node under mouse
			@param x is the x coordinate of mouse
			@param y is the y coordinate of mouse
			@return true if nodes were de-selected, else false*/
		protected boolean deselectNodeUnderMouse(int x, int y)
		{
			boolean nodesDeselected = false;
			/* see if old object still is selected */
			if (fSelectedNode != null) {
				// The selection is kept when the click lands on the selected node itself. In that
				// case false is returned and fPrevSel is left unchanged.
				if (!fSelectedNode.mouseOn(x, y)) {
					fSelectedNode.setSelected(false);
					selectConnectedNodes(fSelectedNode, false);
					((MPANodeCollection) fSelectedNode.getParent()).addRepaintNode(fSelectedNode);
					// Recorded for paint, which needs to know a selection existed so it can choose
					// the full redraw when connections are hidden.
					fPrevSel  = fSelectedNode;
					fSelectedNode = null;
					fRepaintNodes = true;
					nodesDeselected = true;
				}
			}
			else {
				// Clearing fPrevSel lets the next paint use the incremental path for a fresh
				// selection.
				fPrevSel  = null;
			}
			return (nodesDeselected);
		}
			
		protected MPAShapedNode getNodeUnderMouse(int x, int y)
		{
			MPAShapedNode    node = null;
			/* see if new node is under mouse */
			for (int ii=0; ii<fNodeCollections.length; ii++) {
				// Collections are tried in index order and the first hit wins, so where shapes
				// overlap, a node in a lower-indexed column is returned.
				node  = fNodeCollections[ii].getNodeUnderMouse(x, y);
				if (node != null) {
					break;
				}
			}
			return node;
		}
	
		/**
		 * Required by MouseListener; presses are not used.
		 */
		public void mousePressed(MouseEvent param)
		{
		}
		
		public void mouseReleased(MouseEvent param)
		{
			// The right button acts on release and never selects. It drops the current selection
			// only when the pointer is off it, then builds and shows the menu even when no node is
			// under the pointer.
			if (param.getButton() == MouseEvent.BUTTON3) { // right button
				int x = param.getX(), y = param.getY();
				fMenuNode = getNodeUnderMouse(x, y);
				if (fMenuNode != fSelectedNode) {
					deselectNodeUnderMouse(x, y);
					repaint();
				}
				showContextPopupMenu(x, y);
			}
		}
		
		public void mouseClicked(MouseEvent param)
		{
			// Single left click: clear the old selection if the click is off it, then select
			// whatever node is under the pointer along with its chain. Clicking the selected node
			// again re-selects it and still repaints.
			if (MouseEvent.BUTTON1 == param.getButton() && param.getClickCount() == 1) {
				int x = param.getX(), y = param.getY();
				
				deselectNodeUnderMouse(x, y);
				
				fSelectedNode = getNodeUnderMouse(x, y);
				if (fSelectedNode != null) {
					((MPANodeCollection) fSelectedNode.getParent()).addRepaintNode(fSelectedNode);
					fSelectedNode.setSelected(true);
					fSelectedNode.setHighLighted(fHighlighted);
					selectConnectedNodes(fSelectedNode, true);
					fRepaintNodes = true;
				}
				// Repaints when either step above changed something, including a click on empty
				// space that only cleared a selection.
				if (fRepaintNodes) {
					repaint();
				}
			}
			// A double click delivers a count-1 event first, which selects the node. The count-2
			// event then opens the page named by the "url:<name>" parameter, but only for
			// printer-list nodes.
			if (fSelectedNode != null && fSelectedNode.getParent() == 
					fNodeCollections[MPAObjectGraph.kMPLCollection]) {
				if (param.getButton() == MouseEvent.BUTTON1 && 
					param.getClickCount() >= 2) { // left mouse button
                   		
						launchURL(getParameter("url:" + fSelectedNode.getName()), "_hpmpa_mpl");					
				}
	        }
		}
	
		public void mouseExited(MouseEvent param)
		{
		}
	
		public void mouseEntered(MouseEvent param)
		{
		}
	
		/**
		 * Adds a submenu of nodes in the target column that are not yet linked to node, checked by
		 * identity against its connecting list or its connected-to list. For example, with
		 * policies A, B and C and a group already linked to A, the submenu lists B and C. Nothing
		 * is added unless the target column holds more than one node.
		 */
		protected boolean addAssociationsToMenuItems(JPopupMenu menu, String menuName, MPAShapedNode node, 
						int collection, boolean toConnectingNodes)
		{
			boolean addedItems = false;
			if (fNodeCollections[collection].size() > 1) {
				String menuPrefix = fMenuAreaName + ":" + menuName;
				String title  = getParam(menuPrefix + ":name", menuName);
				JMenu jm = new JMenu(title);
				int assoc;
				int     ii2;
				JMenuItem    jmi;
				String       alt;
				
				for (assoc=0; assoc<fNodeCollections[collection].size(); assoc++) {
					Object nodeToCheck = fNodeCollections[collection].get(assoc);
					boolean exist = false;
					ArrayList list = (toConnectingNodes ? node.getConnectingNodes() : node.getConnectedToNodes());
					for (ii2=0; ii2<list.size(); ii2++) {
						if (nodeToCheck == list.get(ii2)) {
							exist = true;
							break;
						}
					}
					if (exist == false) {
						addedItems = true;
						alt = ((MPAShapedNode) nodeToCheck).getName();
						// Each item shows the candidate's name; actionPerformed later substitutes
						// that item text for %SELECTED%.
						jmi = jm.add(createMenuItem(menuName, alt, true)); 
						alt = replaceString(jmi.getActionCommand(), "%SELECTED%", alt);
						jmi.setActionCommand(alt);
					}
				}
				// The separator and submenu are added only when at least one candidate remains.
				if (addedItems) {
				   menu.addSeparator();
				   menu.add(jm);
				}
			}
			return addedItems;
		}
	
		/**
		 * Adds a submenu with one item per listed node whose parent is typeToUse, or per every
		 * node when typeToUse is null. The item's text is the node name, the same text
		 * actionPerformed places into %SELECTED%.
		 */
		protected boolean addRemoveAssociationsMenuItems(JPopupMenu menu, String menuName, ArrayList list, Object typeToUse)
		{
			boolean addedItems = false;
			
			if (list.size() > 0) {
				String menuPrefix = fMenuAreaName + ":" + menuName;
				String title  = getParam(menuPrefix + ":name", menuName);
				JMenu jm = new JMenu(title);
				JMenuItem jmi;
				int ii;
				String  alt;
				MPAShapedNode node;
		
				for (ii=0; ii<list.size(); ii++) {
					node = (MPAShapedNode) list.get(ii);
					
					if (null == typeToUse || typeToUse == node.getParent()) {
						addedItems = true;
						jmi = jm.add(createMenuItem(menuName, node.getName(), true));
						alt = replaceString(jmi.getActionCommand(), "%SELECTED%", 
							URLEncoder.encode(node.getName()));
						jmi.setActionCommand(alt);
					}
				}
				
				// An extra "All" item follows when more than one node is listed and at least one
				// item was added.
				if (list.size() > 1 && addedItems) {
					jm.addSeparator();
					jm.add( createMenuItem(menuName, "All", true) );
				}
				
				menu.addSeparator();    
				menu.add(jm);
				addedItems = true;
			}
			
			return addedItems;
		}
	
		protected String replaceString(String source, String toReplace, String replaceWith)
		{
			// Replaces only the first occurrence: ("a%X%b%X%", "%X%", "1") gives "a1b%X%". A null
			// source returns null, and a null replacement leaves the source unchanged.
			String modified = source;
			
			if (source != null) {
				int index = source.indexOf(toReplace);
				if (index >= 0 && replaceWith != null) {
					modified = source.substring(0, index) + replaceWith + 
						   source.substring(index+toReplace.length());
				}
			}
			return (modified);
		}
		
		/**
		 * Builds an item whose command is the parameter key "<area>:<menu>:action", e.g.
		 * "menu:grp:remove:action"; actionPerformed resolves it. Unless noMPAString is set, the
		 * title comes from "<area>:<menu>:name" with %NAME% replaced by alt. fMenuAreaName must
		 * already be set.
		 */
		protected JMenuItem createMenuItem(String menuName, String alt, boolean noMPAString)
		{
			String menuPrefix = fMenuAreaName + ":" + menuName;
			String title; 
			if (!noMPAString) {
				title = getParam(menuPrefix + ":name", menuName);
				title = replaceString(title, "%NAME%", (alt == null ? "" : alt));
			}
			else {
				title = alt;
			}
			String action = menuPrefix + ":action";
			
			JMenuItem mi = new JMenuItem(title);
			mi.addActionListener(this);
			mi.setActionCommand(action);
			return mi;
		}
	
		protected void showContextPopupMenu(int x, int y)
		{    
		   JPopupMenu   menu        = new JPopupMenu();
		   String[]     areaNames   = { "menu:usr", "menu:grp", "menu:mpp", "menu:mpl" };
		   boolean      menuItems   = false;
		   int			collection 	= -1;
		   
		   // The popup gets its own native window instead of being drawn inside the applet's
		   // layered pane.
		   menu.setLightWeightPopupEnabled(false);
		   if (fMenuNode != null) {
			   /* setup the context menu items for selected node */
			   MPANodeCollection parent = (MPANodeCollection) fMenuNode.getParent();
			   for (int ii=0; ii<fNodeCollections.length; ii++) {
				   if (fNodeCollections[ii] == parent) {
					   collection = ii;
					   fMenuAreaName = areaNames[ii];
					   break;
				   }
			   }
			   
			   // Deletable nodes get remove, rename and, outside the user column, edit items.
			   // Groups with connecting nodes also get a remove-all-users item.
			   if (fMenuNode.canDelete()) {
				   menu.add(createMenuItem("remove", fMenuNode.getName(), false));
				   if (MPAObjectGraph.kGroupCollection == collection &&  
					   fMenuNode.getConnectingNodes().size() > 0) {
						   menu.add(createMenuItem("rem-allusers", fMenuNode.getName(), false));
					   }
				   if (collection != MPAObjectGraph.kUserCollection) {
					   menu.add(createMenuItem("edit", fMenuNode.getName(), false));
				   }
				   menu.add(createMenuItem("editname", fMenuNode.getName(), false));
				   menuItems = true;
			   }
			   else if (fMenuNode.getName().indexOf("-Users") > 0) {
				   /* In this case no menu options should be provided */
				   return;
			   }
			   // Reached by deletable nodes and by undeletable ones without "-Users" in the name,
			   // such as the default user node.
			   menu.add(createMenuItem("showxml", fMenuNode.getName(), false)); 
			   menuItems = true;
			   /* if this is not a user object then a "add association" may be available */
			   if (MPAObjectGraph.kUserCollection != collection) {
				   if (MPAObjectGraph.kMPLCollection == collection) {
					   menu.add(createMenuItem("mng-mpl-view", fMenuNode.getName(), false));
					   menu.add(createMenuItem("mng-vp", fMenuNode.getName(), false));
					   menu.add(createMenuItem("preview-mpl", fMenuNode.getName(), false));
					   menu.add(createMenuItem("exportxml", fMenuNode.getName(), false));
				   }
				   // Offered for group and MPL nodes while any policy exists; the helper still
				   // adds nothing unless the MPP column holds more than one node.
				   if (fNodeCollections[MPAObjectGraph.kMPPCollection].size() > 0) {
					   if (MPAObjectGraph.kMPPCollection != collection) {
						   addAssociationsToMenuItems(menu, "add-assoc", fMenuNode, 
							   MPAObjectGraph.kMPPCollection, false);
					   }
				   }
				   if (MPAObjectGraph.kMPPCollection == collection) {
					   /* We are in a MPP collection */
					   menu.add(createMenuItem("exportxml", fMenuNode.getName(), false));
					   addAssociationsToMenuItems(menu, "add-grp-assoc", fMenuNode, 
												  MPAObjectGraph.kGroupCollection, true);
					   menu.add(createMenuItem("edit-grp-assoc", fMenuNode.getName(), false));
					   addAssociationsToMenuItems(menu, "add-mpl-assoc", fMenuNode, 
												  MPAObjectGraph.kMPLCollection, true);
					   menu.add(createMenuItem("edit-mpl-assoc", fMenuNode.getName(), false));
					   /* IF connecting nodes then must be either Group or MPL */
					   if (fMenuNode.getConnectingNodes().size() > 0) {
						   // Removal submenus are filtered by column so group links and
						   // printer-list links appear under separate menus.
						   if (addRemoveAssociationsMenuItems(menu, "rem-grp-assoc", fMenuNode.getConnectingNodes(), 
															  fNodeCollections[MPAObjectGraph.kGroupCollection])) {
							   menuItems = true;
						   }
						   if (addRemoveAssociationsMenuItems(menu, "rem-mpl-assoc", fMenuNode.getConnectingNodes(), 
															  fNodeCollections[MPAObjectGraph.kMPLCollection])) {
							   menuItems = true;
						   }
					   }
				   }
				   else {
					   /* IF connect nodes THEN must be a MPP */
					   if (fMenuNode.getConnectedToNodes().size() > 0) {
						   // No filter is passed, so every node this node is connected to is
						   // offered for removal.
						   if (addRemoveAssociationsMenuItems(menu, "rem-assoc", fMenuNode.getConnectedToNodes(), null)) {
							   menuItems = true;
						   }
					   }
				   }
			   }
			   else {
				   /* We are in the user collection */
				   if (fNodeCollections[MPAObjectGraph.kGroupCollection].size() > 0) {
					   // The default user is offered policies to associate with, while other users
					   // are offered groups; either way the branch requires at least one group to
					   // exist.
					   if (addAssociationsToMenuItems(menu, "add-assoc", fMenuNode, 
						   (fMenuNode == fDefaultUser ? MPAObjectGraph.kMPPCollection : MPAObjectGraph.kGroupCollection), false)) {
							   menuItems = true;
						   }
				   }
			   }
		   }
			  // Only when no node was hit does the area under the pointer decide the column,
			  // setting the prefix the create items need.
			  if (collection < 0) {
				  /* if no node under mouse then check if mouse is in an area */
				  for (int ii=0; ii<fNodeCollections.length; ii++) {
					  if (fNodeCollections[ii].isMouseInArea(x, y)) {
						  collection = ii;
						  fMenuAreaName = areaNames[collection];
						  break;
					  }
				  }
			  }
			  /* depending on placement within area we can provide additional options */
			  String actionName = null;
			  // A "create" item is offered in the group, MPP and MPL columns, and "add-usr" only
			  // when the right click was on a group node. A pointer outside every area leaves
			  // collection at -1, so no create item is added.
			  menu.addSeparator();
			  switch (collection) {
				 case (MPAObjectGraph.kMPLCollection) :
				 case (MPAObjectGraph.kMPPCollection) : actionName = "create"; break;
				 case (MPAObjectGraph.kGroupCollection) : 
					if (fMenuNode != null) {
					   menu.add(createMenuItem("add-usr", null, false));
					}
					actionName = "create"; break;
		
			  }
			  if (actionName != null) {
				 menu.add(createMenuItem(actionName, null, false));
				 menuItems = true;
			  }
			  // The menu is shown only if something besides separators was added; a right click on
			  // empty space in the user column shows nothing.
			  if (menuItems) {
				 menu.pack();
				 menu.show(MPAObjectGraph.this, x, y);
			  }
		 }
	
	
		 public void actionPerformed(ActionEvent evt)
		 {
			// The command is a parameter key and its value is the URL template. When no such
			// parameter exists the key passes through unchanged, and since it is neither an http
			// URL nor a dialog name, nothing happens.
			String str = evt.getActionCommand(), strToUse;
			
			strToUse = null; // default
			System.out.println("menu event action performed: " + str);
			
			if (str != null) {
			  strToUse = getParam(str, str);
			  // Placeholders are filled only when the menu was opened on a node; create items from
			  // an empty area keep their template as is.
			  if (fMenuNode != null) {
				 // %NAME%, %ID% and %SELECTED%, the item text, are URL-encoded.
				 strToUse = replaceString(strToUse, "%NAME%", 
						URLEncoder.encode(fMenuNode.getName()));
				 strToUse = replaceString(strToUse, "%ID%",
						URLEncoder.encode(fMenuNode.getId()));
				 strToUse = replaceString(strToUse, "%SELECTED%", URLEncoder.encode(((JMenuItem) evt.getSource()).getText()));
				 // Removing a node that has connecting nodes needs confirmation. Any answer other
				 // than YES_OPTION cancels the action.
				 if (str.indexOf("remove:action") > 0) {
					// Confirmation is asked only when other nodes connect to this one; a node with
					// none is removed without a prompt.
					if (fMenuNode.getConnectingNodes().size() > 0) {
					   if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(MPAObjectGraph.this, 
						   "You are about to remove the object '" + fMenuNode.getName() + 
						   "'.\nAny other associations with this object will also be removed.\n" +
						   "Continue with the removal of this object?", "Confirm Object Removal",
						   JOptionPane.YES_NO_OPTION)) {
							  // A null command skips all further handling below.
							  strToUse = null;
						   }
					}
				 }
				 // Requests made from the default user node get an extra query flag appended.
				 if (fMenuNode == fDefaultUser) {
					strToUse = strToUse + "&defUsr=true"; 
				 }
			}  
		 }
		 
		 if (strToUse != null) {
			System.out.println("launch action url: " + strToUse);
			// Values starting with "http" are opened in a browser window chosen by path; anything
			// else is treated as the name of a dialog to run.
			if (strToUse.indexOf("http") == 0) {
			   /* pick the browser target window from the url */
			   String target = "hpmpaMain";
			   // A null target makes launchURL call showDocument without a window name, which
			   // replaces the page holding the applet. Other paths go to named windows.
			   if (strToUse.indexOf("/hpmpa/graph") > 0) {
				  target = null;
			   }
			   else if (strToUse.indexOf("/hpmpa/mpl/view") > 0) {
				  target = "_hpmpa_mpl_view_config";
			   }
			   else if (strToUse.indexOf("/hpmpa") == -1) {
				  target = "_hpmpa_graph_helper";
			   }
			   launchURL(strToUse, target);
			} 
			else if (strToUse.compareTo("EditNameDialog") == 0 && fMenuNode != null) {
			   /* show the input dialog - show the name of node having action performed on */
			   Object result = JOptionPane.showInputDialog(MPAObjectGraph.this, 
				  "Enter the new name for this object:", "Edit '" + 
				 ((MPANodeCollection) fMenuNode.getParent()).getName() + "' Name",
				 JOptionPane.PLAIN_MESSAGE, null, null, fMenuNode.getName());
			   
			   // Cancelling the dialog yields null, which skips both branches below, so nothing is
			   // launched.
			   System.out.println("The new name entered is:" + result);
	
			   // The new name must not already exist in the node's own collection. The template is
			   // looked up as "<area>:EditNameDialog", and every value is URL-encoded.
			   if (result != null && ((MPANodeCollection) fMenuNode.getParent()).findNode((String) result) == null) {
					String paramName = fMenuAreaName + ":" + strToUse;
					System.out.println("looking for parameter named=" + paramName);
					strToUse = getParam(paramName, strToUse);
					strToUse = replaceString(strToUse, "%NAME%", URLEncoder.encode(fMenuNode.getName()));
					strToUse = replaceString(strToUse, "%ID%", URLEncoder.encode(fMenuNode.getId()));
					strToUse = replaceString(strToUse, "%SELECTED%", URLEncoder.encode(((JMenuItem) evt.getSource()).getText()));
					strToUse = replaceString(strToUse, "%NEWNAME%", URLEncoder.encode((String) result));
					launchURL(strToUse, null);
			   }
			   else if (result != null) {
				  // Reached when the entered name already belongs to a node in the same
				  // collection. That includes the node's own unchanged name, which findNode
				  // locates in its own collection.
				  JOptionPane.showMessageDialog(MPAObjectGraph.this, 
					 "An object by the name of '" + result + "' already exits.\nChoose a different name.", "Error renaming object",
					 JOptionPane.ERROR_MESSAGE);
			   }
			}
			else if (strToUse.compareTo("AddUserDialog") == 0 && fMenuNode != null) {
			   /* show the input dialog - show the name of node having action performed on */
			   Object result = JOptionPane.showInputDialog(MPAObjectGraph.this, 
				  "Enter new user name to be added to the group '" + fMenuNode.getName() + "':",
				  "Add new user to group", JOptionPane.PLAIN_MESSAGE, null, null, "NewUser");
			   
			   // A null result here, from cancelling, also launches nothing.
			   System.out.println("The new name entered is:" + result);
	
			   // Uniqueness is checked against the whole user column, not only this group. The
			   // template comes from "<area>:AddUserDialog" and gets the group's name and id plus
			   // the new name.
			   if (result != null && fNodeCollections[MPAObjectGraph.kUserCollection].findNode((String) result) == null) {
					String paramName = fMenuAreaName + ":" + strToUse;
					System.out.println("looking for parameter named=" + paramName);
					strToUse = getParam(paramName, strToUse);
					strToUse = replaceString(strToUse, "%NAME%", URLEncoder.encode(fMenuNode.getName()));
					strToUse = replaceString(strToUse, "%ID%", URLEncoder.encode(fMenuNode.getId()));
					strToUse = replaceString(strToUse, "%NEWNAME%", URLEncoder.encode((String) result));
					launchURL(strToUse, null);
			   }
			   else if (result != null) {
				  JOptionPane.showMessageDialog(MPAObjectGraph.this, 
					 "A user by the name of '" + result + "' already exits.\nChoose a different name.", "Error creating new user",
					 JOptionPane.ERROR_MESSAGE);
			   }
			}
			else if (strToUse.compareTo("AddGroupDialog") == 0) {
			   Object result = JOptionPane.showInputDialog(MPAObjectGraph.this, "Enter the new group name:", 
			   "Add a new group", JOptionPane.PLAIN_MESSAGE, null, null, "NewGroupName");
			   
			   System.out.println("The new name entered is:" + result);
	
			   if (result != null && fNodeCollections[MPAObjectGraph.kGroupCollection].findNode((String) result) == null) {
					String paramName = fMenuAreaName + ":" + strToUse;
					System.out.println("looking for parameter named=" + paramName);
					strToUse = getParam(paramName, strToUse);
					strToUse = replaceString(strToUse, "%NEWNAME%", URLEncoder.encode((String) result));
					launchURL(strToUse, null);
			   }
			   else if (result != null) {
				  JOptionPane.showMessageDialog(MPAObjectGraph.this, 
					 "A user group by the name of '" + result + "' already exits.\nChoose a different name.", 
					 "Error creating new user group",
					 JOptionPane.ERROR_MESSAGE);
			   }
			}
			else if (strToUse.compareTo("AddPolicyDialog") == 0) {
			   Object result = JOptionPane.showInputDialog(MPAObjectGraph.this, "Enter the new policy name:", 
			   "Add a new Managed Print Policy(MPP)", JOptionPane.PLAIN_MESSAGE, null, null, "NewPolicyName");
			   
			   System.out.println("The new name entered is:" + result);
	
			   if (result != null && fNodeCollections[MPAObjectGraph.kMPPCollection].findNode((String) result) == null) {
					String paramName = fMenuAreaName + ":" + strToUse;
					System.out.println("looking for parameter named=" + paramName);
					strToUse = getParam(paramName, strToUse);
					strToUse = replaceString(strToUse, "%NEWNAME%", URLEncoder.encode((String) result));
					launchURL(strToUse, null);
			   }
			   else if (result != null) {
				  JOptionPane.showMessageDialog(MPAObjectGraph.this, 
					 "A policy by the name of '" + result + "' already exits.\nChoose a different name.", "Error creating new MPP",
					 JOptionPane.ERROR_MESSAGE);
			   }
			}
			else if (strToUse.compareTo("AddPrinterListDialog") == 0) {
			   Object result = JOptionPane.showInputDialog(MPAObjectGraph.this, "Enter the new printer list name:", 
			   "Add a new Managed Printer List(MPL)", JOptionPane.PLAIN_MESSAGE, null, null, "NewPrinterListName");
			   
			   System.out.println("The new name entered is:" + result);
	
			   if (result != null && fNodeCollections[MPAObjectGraph.kMPLCollection].findNode((String) result) == null) {
					String paramName = fMenuAreaName + ":" + strToUse;
					System.out.println("looking for parameter named=" + paramName);
					strToUse = getParam(paramName, strToUse);
					strToUse = replaceString(strToUse, "%NEWNAME%", URLEncoder.encode((String) result));
					launchURL(strToUse, null);
			   }
			   else if (result != null) {
				  JOptionPane.showMessageDialog(MPAObjectGraph.this, 
					 "A printer list by the name of '" + result + "' already exits.\nChoose a different name.", "Error creating new MPL",
					 JOptionPane.ERROR_MESSAGE);
			   }
			} 
		 }
		 
		 // Cleared after every action so a later menu opened on empty space cannot reuse this
		 // node's name or id; fMenuAreaName is kept until the next popup sets it.
		 fMenuNode = null;
	   }
	
	  protected void launchURL(String url, String target)
	  {                      
		 // Null or empty URLs are ignored, as happens when a printer list has no "url:" parameter.
		 if (url != null && url.length() > 0) {
			try {
			   AppletContext container = getAppletContext();
			   if (null == target) {
				  // With no target, showDocument replaces the page holding the applet.
				  container.showDocument(new URL(url));
			   }
			   else {
				  container.showDocument(new URL(url), target);
			   }
			   System.out.println("launching url: [" + url + "] with target=" + target);
			} 
			catch (Exception ex) {
			   ex.printStackTrace();
			}
		 }
	  }
	
	}
