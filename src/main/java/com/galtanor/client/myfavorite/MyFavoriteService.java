/*
 * Manages each user's favorites tree, stored as MyfavoriteNode records through the DAO from
 * GaltaNorDAOFactory. getUserFavorite finds or creates the user's root folder, createFolder and
 * addToFolder add children under a loaded parent, and addToFolder links each new child to a
 * catalog element looked up by id. delNode removes a whole subtree. Each folder stores a sort code
 * (0 alias, 1 type, 2 creation date) set by the changeOrderBy methods, and getChildElements
 * applies it when it wraps the children as MyFavoriteElement. Callers reach the service through
 * the lazily created instance from getInstance.
 */
package com.galtanor.client.myfavorite;

import bof.BOFException;
import bof.catalogtree.CatalogElement;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.util.UUIDGenerator;

import com.galtanor.GaltaNorErrorCode;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.MyfavoriteNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 我的收藏夹
 */
public class MyFavoriteService
        implements IModule
{
    /**
     * Created on the first getInstance call and reused afterwards; the protected constructor keeps
     * callers going through getInstance.
     */
    private static MyFavoriteService instance = null;

    /**
     * Sort codes stored in a folder's order field; getChildElements maps each one to a comparator.
     */
    private static final int ORDER_BY_ALIAS = 0;

    private static final int ORDER_BY_TYPE = 1;

    private static final int ORDER_BY_CREATE_DATE = 2;

    /**
     * Compares case-insensitively on alias and falls back to name when the alias is null; for
     * example "beta" sorts after "Alpha" because "BETA" is greater than "ALPHA".
     */
    private Comparator<MyFavoriteElement> orderByAliasCompartor = new Comparator<MyFavoriteElement>() {

        public int compare(MyFavoriteElement o1, MyFavoriteElement o2)
        {
            String alias1 = o1.getAlias();
            if (alias1 == null)
            {
                alias1 = o1.getName();
            }
            String alias2 = o2.getAlias();
            if (alias2 == null)
            {
                alias2 = o2.getName();
            }

            return alias1.toUpperCase().compareTo(alias2.toUpperCase());
        }
    };

    /**
     * Uses plain String order on the type, so the comparison is case-sensitive.
     */
    private Comparator<MyFavoriteElement> orderByTypeCompartor = new Comparator<MyFavoriteElement>() {

        public int compare(MyFavoriteElement o1, MyFavoriteElement o2)
        {
            return o1.getType().compareTo(o2.getType());
        }
    };

    /**
     * Sorts oldest first by creation date.
     */
    private Comparator<MyFavoriteElement> orderByCreateDateCompartor = new Comparator<MyFavoriteElement>() {

        public int compare(MyFavoriteElement o1, MyFavoriteElement o2)
        {
            return o1.getCreatedDate().compareTo(o2.getCreatedDate());
        }
    };

    public static MyFavoriteService getInstance()
    {
        if (instance == null)
        {
            instance = new MyFavoriteService();
        }
        return instance;
    }

    protected MyFavoriteService()
    {

    }

    public void activate()
    {

    }

    public MyfavoriteNode getNodeById(String id)
    {
        MyfavoriteNode temp = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(id);
        // For a node linked to a catalog node, reading the linked node's name serves as a probe,
        // and any exception from it becomes CATALOG_ELEMENT_NOT_FOUND, so a favorite whose target
        // fails to load is reported here.
        if (temp.getRealNode() != null)
        {
            try
            {
                temp.getRealNode().getName();
            }
            catch (Exception e)
            {
                throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
            }
        }
        return temp;
    }

    /**
     * Returns an empty list when the parent id loads nothing or the parent has no child list.
     */
    public List<MyFavoriteElement> getChildElements(String parentid)
    {
        List<MyFavoriteElement> lst = new ArrayList<MyFavoriteElement>();
        MyfavoriteNode parent = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(parentid);
        if (parent != null)
        {
            List<MyfavoriteNode> childs = parent.getChildNodes();
            if (childs != null)
            {
                for (MyfavoriteNode child : childs)
                {
                    lst.add(new MyFavoriteElement(child));

                }
                // The sort code comes from the parent folder, and Collections.sort is stable, so
                // children with equal keys keep their loaded order.
                switch (parent.getOrder())
                {
                    case ORDER_BY_ALIAS:
                        Collections.sort(lst, orderByAliasCompartor);
                        break;
                    case ORDER_BY_TYPE:
                        Collections.sort(lst, orderByTypeCompartor);
                        break;
                    case ORDER_BY_CREATE_DATE:
                        Collections.sort(lst, orderByCreateDateCompartor);
                        break;
                    // Any other code leaves the children in the order the parent returned them.
                    default:
                }
            }
        }
        return lst;
    }

    /**
     * Returns the id of the user's root folder, and on the first call builds and saves one. The
     * new root has no parent node, and it holds the user id that child nodes later copy.
     */
    public String getUserFavorite(String userid)
    {

        MyfavoriteNode root = GaltaNorDAOFactory.getMyfavoriteNodeDAO().getRootNode(userid);
        if (root == null)
        {

            root = new MyfavoriteNode();

            root.setId(UUIDGenerator.generate());
            root.setName("我的收藏夹");
            root.setType("FAVORITE_TREENODE");
            root.setDesc("用户：" + userid + "的收藏夹根目录");
            root.setCreatedDate(new Date(System.currentTimeMillis()));
            root.setLastModifiedDate(new Date(System.currentTimeMillis()));
            root.setUserid(userid);
            GaltaNorDAOFactory.getMyfavoriteNodeDAO().save(root);

        }

        return root.getId();

    }

    /**
     * Checks alias uniqueness only among siblings: another node with the same type, the same alias
     * and the same parent raises CATALOG_DUPLICATE_FOLDER. Renaming a report to "Sales" fails if a
     * report in the same folder already has that alias, but a folder with that alias, or a
     * same-alias report in another folder, does not block it.
     */
    public void updateMyFavoriteElement(String id, String alias, String desc)
    {

        MyfavoriteNode node = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(id);
        if (node == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }

        List<MyfavoriteNode> nodes = GaltaNorDAOFactory.getMyfavoriteNodeDAO().getSameAliasNodes(node.getType(), alias);
        // 命名重复
        for (int i = 0; i < nodes.size(); i++)
        {
            // Skips the node itself, so saving it again with its current alias succeeds.
            if (!nodes.get(i).equals(node))
            {
                if (nodes.get(i).getParentNode().equals(node.getParentNode()))
                {
                    throw new BOFException(GaltaNorErrorCode.CATALOG_DUPLICATE_FOLDER);
                }
            }
        }
        node.setAlias(alias);
        node.setDesc(desc);
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().update(node);
    }

    /**
     * Links a catalog element into a favorites folder and returns the new node's id. The checks
     * run in order: the source exists, the folder exists, no child of the folder has a name or
     * alias equal to the new name, and the same source is not already linked in this folder. Any
     * failed check throws before anything is saved.
     */
    public String addToFolder(String sourceid, String folderid, String name)
    {

        CatalogElement sourceelem = (CatalogElement) GaltaNorModule.getInstance().getCatalogTreeModule().getCatalogElementById(sourceid);
        if (sourceelem == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }

        MyfavoriteNode parent = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(folderid);
        if (parent == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }

        List<MyfavoriteNode> nodes = parent.getChildNodes();
        for (MyfavoriteNode node : nodes)
        {
            if (node.getName().equals(name))
            {
                throw new BOFException(GaltaNorErrorCode.CATALOG_DUPLICATE_FOLDER).setDetail(name);
            }
            if (node.getAlias().equals(name))
            {
                throw new BOFException(GaltaNorErrorCode.CATALOG_DUPLICATE_FOLDER).setDetail(name);
            }

        }

        // A source may be linked from several folders; a second link in the same folder is
        // refused, with the existing link's alias given as the detail.
        nodes = GaltaNorDAOFactory.getMyfavoriteNodeDAO().getNodeByRealID(sourceid);
        for (MyfavoriteNode node : nodes)
        {
            if (node.getParentNode().equals(parent))
            {
                throw new BOFException(GaltaNorErrorCode.CATALOG_ALREADY_EXISTS).setDetail(node.getAlias());
            }
        }

        MyfavoriteNode node = new MyfavoriteNode();
        node.setId(UUIDGenerator.generate());
        node.setName(name);
        node.setAlias(name);
        // Type, description and real node are copied from the source element, and the user id
        // comes from the parent, as in createFolder.
        node.setType(sourceelem.getType());
        node.setDesc(sourceelem.getDesc());
        node.setParentNode(parent);
        node.setRealNode(sourceelem.getNode());
        node.setCreatedDate(new Date(System.currentTimeMillis()));
        node.setLastModifiedDate(new Date(System.currentTimeMillis()));
        node.setUserid(parent.getUserid());
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().save(node);

        return node.getId();
    }

    /**
     * Creates a folder under parentid and returns it wrapped; the FAVORITE_TREENODE type makes the
     * wrapper report isFolder true.
     */
    public MyFavoriteElement createFolder(String parentid, String foldername)
    {
        MyfavoriteNode parent = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(parentid);
        if (parent == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }

        MyfavoriteNode node = new MyfavoriteNode();
        node.setId(UUIDGenerator.generate());
        node.setName(foldername);
        node.setAlias(foldername);
        node.setType("FAVORITE_TREENODE");
        node.setParentNode(parent);
        node.setCreatedDate(new Date(System.currentTimeMillis()));
        node.setLastModifiedDate(new Date(System.currentTimeMillis()));
        node.setUserid(parent.getUserid());
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().save(node);

        return new MyFavoriteElement(node);

    }

    public void delNode(String id)
    {
        MyfavoriteNode node = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(id);
        if (node == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }
        else
        {
            killAll(node);
        }
    }

    /**
     * Deletes depth-first, each node's children before the node itself, so a parent is deleted
     * only after all of its descendants.
     */
    private void killAll(MyfavoriteNode node)
    {

        List<MyfavoriteNode> childs = node.getChildNodes();
        for (MyfavoriteNode child : childs)
        {
            killAll(child);
        }
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().delete(node);
    }

    /**
     * Stores the alias sort code on the folder, and the next getChildElements call on it sorts by
     * alias.
     */
    public void changeOrderByName(String fid)
    {
        MyfavoriteNode parent = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(fid);
        if (parent == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }
        parent.setOrder(ORDER_BY_ALIAS);
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().update(parent);
    }

    /**
     * Stores the type sort code, as changeOrderByName does for alias.
     */
    public void changeOrderByType(String fid)
    {
        MyfavoriteNode parent = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(fid);
        if (parent == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }
        parent.setOrder(ORDER_BY_TYPE);
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().update(parent);
    }

    /**
     * Stores the creation-date sort code, so children are listed oldest first.
     */
    public void changeOrderByTime(String fid)
    {
        MyfavoriteNode parent = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(fid);
        if (parent == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }
        parent.setOrder(ORDER_BY_CREATE_DATE);
        GaltaNorDAOFactory.getMyfavoriteNodeDAO().update(parent);
    }

    /**
     * Returns the folder's stored sort code: 0, 1 or 2 when it was set through a changeOrderBy
     * method.
     */
    public int getOrderByStatus(String id)
    {
        MyfavoriteNode node = (MyfavoriteNode) GaltaNorDAOFactory.getMyfavoriteNodeDAO().load(id);
        if (node == null)
        {
            throw new BOFException(GaltaNorErrorCode.CATALOG_ELEMENT_NOT_FOUND);
        }
        else
        {
            return node.getOrder();
        }
    }

}
