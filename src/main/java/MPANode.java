/*
 * Represents one named, identified node of a directed graph and keeps two lists: the nodes it
 * links to and the nodes that link to it. addConnectionToNode writes both lists together, so each
 * link shows up on both of its ends. The parent is an untyped reference, which
 * MPANodeCollection.add sets to the collection, and the deletable flag starts as true.
 */
import java.util.ArrayList;

/******************************************************************************************
 *  Class: MPANode
 *
 *          creates a tree type NODE for programm MPAnimator
 *
 *****************************************************************************************/


public class MPANode
{
    protected String        fName;
    protected String        fId;
    protected ArrayList     fConnectingNodes;
    protected ArrayList     fConnectedToNodes;
    protected Object        fParent;
    protected boolean       fCanDelete;
    
    MPANode(String name, String id)
    {
        fName = name;
        fId   = id;
        fConnectingNodes   = new ArrayList();
        fConnectedToNodes  = new ArrayList();
        fParent = null;
        fCanDelete = true;
    }

    public void setName(String name)
    {
        System.out.println("changing name("+fName+") to "+name);
        fName = name;
    }

    public void setCanDelete(boolean b)
    {
        fCanDelete = b;
    }

    public boolean canDelete()
    {
        return fCanDelete;
    }
    
    public String getName()
    {
        return fName;
    }

    public String getId()
    {
        return fId;
    }

    
    /*****************  addConnectionToNode  *****************************
     *
     *        record a connection TO a new node
     *
     */

    public void addConnectionToNode(MPANode node)
    {
        // Both lists are written in one call, so after a.addConnectionToNode(b) b is in a's
        // connected-to list and a is in b's connecting list. Linking the same pair twice records
        // the link twice.
        fConnectedToNodes.add(node);

        node.fConnectingNodes.add(this);
    }

    
    /*****************  getConnectingNodes  *******************************************
     *
     *        get arraylist of all nodes connecting to this node
     *
     */

    public ArrayList getConnectingNodes()
    {
        // Returns the list itself rather than a copy, so a caller's changes to it change this
        // node.
        return fConnectingNodes;
    }

    
    /*****************  getConnectedToNodes  *******************************************
     *
     *        get arraylist of all nodes this node connects to
     *
     */

    public ArrayList getConnectedToNodes()
    {
        return fConnectedToNodes;
    }

    public void setParent(Object parent)
    {
        fParent = parent;
    }

    public Object getParent()
    {
        return fParent;
    }
}
