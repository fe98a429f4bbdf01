package bof.catalogtree;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.sax.TransformerHandler;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

import bof.BOFException;
import bof.framework.IModule;
import bof.repository.AbstractDAO;
import bof.repository.IDAOModule;
import bof.repository.IEditableResource;
import bof.state.IStateModule;
import bof.user.IDepartment;
import bof.user.IRole;
import bof.user.IUser;
import bof.usermanager.IUserManagerModule;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;
import bof.util.XmlUtility;

/**
 * 资源树模块，节点保存在 t_restree。
 * 权限：ADMINS 角色的用户与资源的所有者可以做一切；否则看节点有效的权限项（见 ResourcePermission），
 * 针对当前用户（本人、其角色或用户组）的拒绝项优先于授予项，没有授予项时不可访问。
 */
public class CatalogTreeModule implements ICatalogTreeModule, IModule {

	private static final Logger log = Logger.getLogger(CatalogTreeModule.class);

	/** 管理员角色 */
	public static final String ADMINS = "ADMINS";

	/** 没有指定类型、上级也不是目录类型时新建目录的类型 */
	public static final String DEFAULT_FOLDER_TYPE = "DEFAULT_TREENODE";

	private static final CatalogTreeModule instance = new CatalogTreeModule();

	private IDAOModule daoModule;

	private IStateModule stateModule;

	private IUserManagerModule userManagerModule;

	private ResourceTreeNodeDAO nodeDAO;

	private final Map<String, AbstractDAO<?, ?>> daos = new HashMap<String, AbstractDAO<?, ?>>();

	private final List<Importer> importers = new ArrayList<Importer>();

	private final List<Exporter> exporters = new ArrayList<Exporter>();

	private final Set<String> nonChildTypes = new HashSet<String>();

	private final Set<String> folderTypes = new HashSet<String>();

	/** 按顺序号从大到小、再按别名排列 */
	private static final Comparator<ResourceTreeNode> NODE_ORDER = new Comparator<ResourceTreeNode>() {
		public int compare(ResourceTreeNode a, ResourceTreeNode b) {
			if (a.getOrder() != b.getOrder()) {
				return a.getOrder() > b.getOrder() ? -1 : 1;
			}
			return StringUtil.nullToEmpty(a.getAlias()).compareTo(StringUtil.nullToEmpty(b.getAlias()));
		}
	};

	protected CatalogTreeModule() {
	}

	public static CatalogTreeModule getInstance() {
		return instance;
	}

	public void setDaoModule(IDAOModule daoModule) {
		this.daoModule = daoModule;
	}

	public void setStateModule(IStateModule stateModule) {
		this.stateModule = stateModule;
	}

	public void setUserManagerModule(IUserManagerModule userManagerModule) {
		this.userManagerModule = userManagerModule;
	}

	public void activate() {
		daoModule.addPOJOClass(ResourceTreeNode.class);
		nodeDAO = new ResourceTreeNodeDAO(daoModule);
		ResourceTreeNodeDAO.setInstance(nodeDAO);
		// 其它模块在本模块之后激活时重新登记
		daos.clear();
		importers.clear();
		exporters.clear();
		nonChildTypes.clear();
		folderTypes.clear();
	}

	// ---- 注册

	public void registerDAO(String type, AbstractDAO<?, ?> dao) {
		daos.put(type, dao);
	}

	public void registerExporter(Importer importer, Exporter exporter) {
		importers.add(importer);
		exporters.add(exporter);
	}

	public void registerNonChildElementType(String type) {
		nonChildTypes.add(type);
	}

	public void registerFolderType(String type) {
		folderTypes.add(type);
	}

	/**
	 * 本模块不缓存节点（节点经当前线程的会话读取），没有要清除的。
	 */
	public void clearCache() {
	}

	boolean isChildAllowed(String type) {
		return !nonChildTypes.contains(type);
	}

	/**
	 * 在 parent 下新建目录时的默认类型：上级是目录类型时同上级，否则为 DEFAULT_TREENODE。
	 */
	String getFolderType(ICatalogElement parent) {
		return parent != null && folderTypes.contains(parent.getType()) ? parent.getType() : DEFAULT_FOLDER_TYPE;
	}

	private CatalogElement toElement(ResourceTreeNode node) {
		return node == null ? null : new CatalogElement(node, isChildAllowed(node.getType()));
	}

	private ResourceTreeNode findNode(String id) {
		return nodeDAO.load(id);
	}

	private ResourceTreeNode getNode(String id) {
		ResourceTreeNode node = nodeDAO.load(id);
		if (node == null) {
			throw new BOFException(CatalogTreeErrorCode.ELEMENT_NOT_FOUND).setDetail(id);
		}
		return node;
	}

	private List<ResourceTreeNode> getChildNodes(String parentId) {
		List<ResourceTreeNode> nodes = new ArrayList<ResourceTreeNode>(nodeDAO.getChildren(parentId));
		Collections.sort(nodes, NODE_ORDER);
		return nodes;
	}

	// ---- 查找

	public ICatalogElement getCatalogElementById(String id) {
		return toElement(findNode(id));
	}

	public ICatalogElement getResourceNodeById(String id) {
		return toElement(findNode(id));
	}

	public ICatalogElement getParentCatalogElement(String id) {
		ResourceTreeNode node = findNode(id);
		return node == null ? null : toElement(findNode(node.getParentId()));
	}

	public List<CatalogElement> getRootElements() {
		List<ResourceTreeNode> nodes = new ArrayList<ResourceTreeNode>(nodeDAO.getRoots());
		Collections.sort(nodes, NODE_ORDER);
		List<CatalogElement> result = new ArrayList<CatalogElement>();
		for (ResourceTreeNode node : nodes) {
			result.add(toElement(node));
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	public <T extends ICatalogElement> List<T> getChildElements(String parentId) {
		List<T> result = new ArrayList<T>();
		for (ResourceTreeNode node : getChildNodes(parentId)) {
			result.add((T) toElement(node));
		}
		return result;
	}

	public List<CatalogElement> getChildElementsWithPurviewType(String parentId, String purviewName) {
		PurviewType purview = PurviewType.valueOf(purviewName);
		Viewer viewer = new Viewer();
		List<CatalogElement> result = new ArrayList<CatalogElement>();
		for (ResourceTreeNode node : getChildNodes(parentId)) {
			if (viewer.mayAccess(node, purview)) {
				result.add(toElement(node));
			}
		}
		return result;
	}

	public List<ICatalogElement> getAllChildren(String id) {
		List<ICatalogElement> result = new ArrayList<ICatalogElement>();
		for (ResourceTreeNode node : getChildNodes(id)) {
			result.add(toElement(node));
			result.addAll(getAllChildren(node.getId()));
		}
		return result;
	}

	public ICatalogElement getChildElementById(String parentId, String childId) {
		ResourceTreeNode node = findNode(childId);
		return node != null && parentId.equals(node.getParentId()) ? toElement(node) : null;
	}

	public ICatalogElement getChildElementByName(String parentId, String name) {
		for (ResourceTreeNode node : getChildNodes(parentId)) {
			if (name.equals(node.getName())) {
				return toElement(node);
			}
		}
		return null;
	}

	public ICatalogElement getChildElementByType(String parentId, String type) {
		for (ResourceTreeNode node : getChildNodes(parentId)) {
			if (type.equals(node.getType())) {
				return toElement(node);
			}
		}
		return null;
	}

	public boolean hasDuplicateName(String parentId, String name, String alias) {
		for (ResourceTreeNode node : nodeDAO.getChildren(parentId)) {
			if (StringUtil.equals(name, node.getName()) || StringUtil.equals(alias, node.getAlias())) {
				return true;
			}
		}
		return false;
	}

	public String getCatalogElementFullPath(String id) {
		LinkedList<String> aliases = new LinkedList<String>();
		for (ResourceTreeNode node = findNode(id); node != null; node = findNode(node.getParentId())) {
			aliases.addFirst(StringUtil.isNullOrEmpty(node.getAlias()) ? node.getName() : node.getAlias());
		}
		StringBuilder path = new StringBuilder();
		for (String alias : aliases) {
			path.append(path.length() == 0 ? "" : "/").append(alias);
		}
		return path.toString();
	}

	public ICatalogSearchResult getSearchResultByElementId(String id) {
		ICatalogElement element = getCatalogElementById(id);
		return element == null ? null : new CatalogSearchResult(element, getCatalogElementFullPath(id));
	}

	public <T> List<T> orderResource(List<T> list) {
		final Map<Object, ResourceTreeNode> nodes = new IdentityHashMap<Object, ResourceTreeNode>();
		for (T item : list) {
			String id = item instanceof IEditableResource ? ((IEditableResource) item).getId()
					: item instanceof ICatalogElement ? ((ICatalogElement) item).getId() : null;
			nodes.put(item, findNode(id));
		}
		Collections.sort(list, new Comparator<T>() {
			public int compare(T a, T b) {
				ResourceTreeNode na = nodes.get(a);
				ResourceTreeNode nb = nodes.get(b);
				if (na == null || nb == null) {
					// 不在树上的排在后面
					return na == nb ? 0 : na == null ? 1 : -1;
				}
				return NODE_ORDER.compare(na, nb);
			}
		});
		return list;
	}

	// ---- 创建、修改、删除

	public ICatalogElement createFolder(String parentId, String name, String alias, String desc, String type,
			boolean checkPermission) {
		ICatalogElement parent = toElement(getNode(parentId));
		if (checkPermission) {
			assertAccessible(parentId, PurviewType.WRITE);
		}
		return createCatalogElement(parentId, UUIDGenerator.generate(), name, alias, desc, 0,
				StringUtil.isNullOrEmpty(type) ? getFolderType(parent) : type);
	}

	/**
	 * 新建节点：所有者为当前用户（没有当前用户时为 ADMINS 角色），继承上级的权限。
	 */
	public ICatalogElement createCatalogElement(String parentId, String id, String name, String alias, String desc,
			int order, String type) {
		if (parentId != null) {
			getNode(parentId);
		}
		IUser user = stateModule.getCurrentUser();
		IAssignee owner = user == null ? new Assignee(AssigneeType.ROLE, ADMINS) : new Assignee(AssigneeType.USER,
				user.getId());
		ResourceTreeNode node = new ResourceTreeNode();
		node.setId(id);
		node.setParentId(parentId);
		node.setName(name);
		node.setAlias(alias);
		node.setDesc(desc);
		node.setOrder(order);
		node.setType(type);
		node.setPermission(new ResourcePermission(owner, true, new ArrayList<PermissionItem>()).toXml());
		Date now = new Date();
		node.setCreatedDate(now);
		node.setLastModifiedDate(now);
		nodeDAO.save(node);
		return toElement(node);
	}

	public ICatalogElement createResourceNode(String parentId, IEditableResource resource, String type) {
		return createResourceNode(parentId, resource, type, 0);
	}

	public ICatalogElement createResourceNode(String parentId, IEditableResource resource, String type, int order) {
		return createCatalogElement(parentId, resource.getId(), resource.getName(), resource.getAlias(),
				resource.getDesc(), order, type);
	}

	public void updateCatalogElement(String id, String alias, String desc) {
		ResourceTreeNode node = getNode(id);
		node.setAlias(alias);
		node.setDesc(desc);
		node.setLastModifiedDate(new Date());
	}

	public void updateCatalogElementImage(String id, String customImage) {
		getNode(id).setExtended(StringUtil.isNullOrEmpty(customImage) ? null : customImage);
	}

	public void changeCatalogElementType(String id, String type) {
		getNode(id).setType(type);
	}

	public void changeOrder(String id, int order) {
		getNode(id).setOrder(order);
	}

	public void deleteCatalogElement(String id) {
		assertAccessible(id, PurviewType.WRITE);
		deleteCatalogElementIntern(id);
	}

	public void deleteCatalogElementIntern(String id) {
		ResourceTreeNode node = findNode(id);
		if (node != null) {
			deleteNode(node);
		}
	}

	/**
	 * 先删下级，再删节点的资源（经其类型登记的数据访问对象）与节点本身。
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void deleteNode(ResourceTreeNode node) {
		for (ResourceTreeNode child : nodeDAO.getChildren(node.getId())) {
			deleteNode(child);
		}
		AbstractDAO dao = daos.get(node.getType());
		if (dao != null) {
			Object resource = dao.load(node.getId());
			if (resource != null) {
				dao.delete(resource);
			}
		}
		nodeDAO.delete(node);
	}

	// ---- 审核状态

	public ResourceStatus getResourceTreeNodeStatus(String id) {
		ResourceTreeNode node = findNode(id);
		return node == null || StringUtil.isNullOrEmpty(node.getStatus()) ? ResourceStatus.NULL : ResourceStatus
				.valueOf(node.getStatus());
	}

	public void updateResourceTreeNodeStatus(String id, ResourceStatus status) {
		getNode(id).setStatus(status == null || status == ResourceStatus.NULL ? null : status.name());
	}

	// ---- 权限

	public boolean isAccessible(String id, PurviewType purview) {
		ResourceTreeNode node = findNode(id);
		return node != null && new Viewer().mayAccess(node, purview);
	}

	public boolean isCatalogElementAccessible(String id, String purviewName) {
		return isAccessible(id, PurviewType.valueOf(purviewName));
	}

	public void assertAccessible(String id, PurviewType purview) {
		ResourceTreeNode node = findNode(id);
		if (node != null && !new Viewer().mayAccess(node, purview)) {
			throw new BOFException(CatalogTreeErrorCode.NO_PERMISSION).setDetail(id + ": " + purview.getName());
		}
	}

	public IResourcePermission getAssignedPermissions(String id) {
		return getEffectivePermission(getNode(id));
	}

	public void setAssignedPermissions(String id, boolean inherited, List<PermissionItem> items) {
		ResourceTreeNode node = getNode(id);
		IAssignee owner = getEffectivePermission(node).getOwner();
		node.setPermission(new ResourcePermission(owner, inherited, new ArrayList<PermissionItem>(items)).toXml());
		node.setLastModifiedDate(new Date());
	}

	/**
	 * 节点有效的权限：自己的权限项，继承时加上上级（逐级向上）的权限项；所有者为最近定义的所有者。
	 */
	private ResourcePermission getEffectivePermission(ResourceTreeNode node) {
		ResourcePermission own = ResourcePermission.parse(node.getPermission());
		IAssignee owner = own.getOwner();
		List<PermissionItem> items = new ArrayList<PermissionItem>(own.getPermissionItems());
		ResourcePermission current = own;
		for (ResourceTreeNode parent = findNode(node.getParentId()); current.isInherited() && parent != null; parent = findNode(parent
				.getParentId())) {
			current = ResourcePermission.parse(parent.getPermission());
			if (owner == null) {
				owner = current.getOwner();
			}
			items.addAll(current.getPermissionItems());
		}
		return new ResourcePermission(owner, own.isInherited(), items);
	}

	/**
	 * 当前用户与其角色、用户组，一次判断中只取一次。
	 */
	private class Viewer {

		private final String userId;

		private final Set<String> roleIds = new HashSet<String>();

		private final Set<String> groupIds = new HashSet<String>();

		Viewer() {
			IUser user = stateModule.getCurrentUser();
			userId = user == null ? null : user.getId();
			if (userId != null) {
				for (IRole role : userManagerModule.getAllRolesOfUser(userId)) {
					roleIds.add(role.getId());
				}
				for (IDepartment group : userManagerModule.getAllDepartmentsOfUser(userId)) {
					groupIds.add(group.getId());
					for (IRole role : userManagerModule.getAllRolesOfGroup(group.getId())) {
						roleIds.add(role.getId());
					}
				}
			}
		}

		boolean mayAccess(ResourceTreeNode node, PurviewType purview) {
			if (userId == null) {
				return false;
			}
			if (roleIds.contains(ADMINS)) {
				return true;
			}
			ResourcePermission permission = getEffectivePermission(node);
			IAssignee owner = permission.getOwner();
			if (owner != null && PermissionItem.matches(owner, userId, roleIds, groupIds)) {
				return true;
			}
			boolean granted = false;
			for (PermissionItem item : permission.getPermissionItems()) {
				if (item.appliesTo(userId, roleIds, groupIds) && item.concerns(purview)) {
					if (item.isDeny()) {
						return false;
					}
					granted = true;
				}
			}
			return granted;
		}
	}

	// ---- 导出、导入

	public void exportResources(List<String> ids, OutputStream out) {
		TransformerHandler handler = XmlUtility.newTransformerHandler(out, "UTF-8");
		try {
			handler.startDocument();
			handler.startElement("", "", "resources", new AttributesImpl());
			for (String id : ids) {
				assertAccessible(id, PurviewType.READ);
				exportElement(toElement(getNode(id)), handler);
			}
			handler.endElement("", "", "resources");
			handler.endDocument();
		} catch (SAXException e) {
			throw new BOFException(CatalogTreeErrorCode.EXPORT_ERROR, e);
		}
	}

	/**
	 * 有导出器接受的元素交给它，否则导出可浏览的下级元素。
	 */
	private void exportElement(CatalogElement element, TransformerHandler handler) throws SAXException {
		for (Exporter exporter : exporters) {
			if (exporter.accept(element)) {
				exporter.export(element, handler);
				return;
			}
		}
		for (ResourceTreeNode child : getChildNodes(element.getId())) {
			if (isAccessible(child.getId(), PurviewType.READ)) {
				exportElement(toElement(child), handler);
			}
		}
	}

	public void importResources(InputStream in) {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			root = factory.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (Exception e) {
			throw new BOFException(CatalogTreeErrorCode.IMPORT_ERROR, e);
		}
		for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element element = (Element) node;
			ImportResourceItem item = new ImportResourceItem(element.getAttribute("id"), element.getNodeName(),
					element.getAttribute("path"), element.getAttribute("path2"), element.getAttribute("name"),
					element.getAttribute("alias"), element.getAttribute("customImage"));
			item.setElement(element);
			Importer importer = null;
			for (Importer candidate : importers) {
				if (candidate.accept(item)) {
					importer = candidate;
					break;
				}
			}
			if (importer == null) {
				log.warn("No importer for " + item.getType() + " " + item.getId());
				continue;
			}
			importer.importResource(item, importer.mkdirs(item));
		}
	}

	/**
	 * 把上传的内容交给登记的导入器，各自按 type 导入。
	 */
	public void importByType(String type, Object[] params) {
		for (Importer importer : importers) {
			importer.importByType(type, params);
		}
	}
}
