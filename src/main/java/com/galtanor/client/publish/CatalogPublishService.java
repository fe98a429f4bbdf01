/*
 * Serves publish themes, each a stored group of references to query or report catalog nodes.
 * Stored PublishTheme records are loaded through the DAO factory, and convert turns them into
 * PublishThemeData by looking up each referenced catalog id in the injected catalog tree module.
 * Because convert calls catalogTreeModule directly, setCatalogTreeModule must run before
 * getAllPublishThemes, getPublishThemeById or getPublishCatalogsOfCurrentUser. The current-user
 * lookups get the user's default department from the user manager, then take the theme of that
 * group or of its nearest ancestor group that has one.
 */
package com.galtanor.client.publish;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.catalogtree.PurviewType;
import bof.framework.IModule;
import bof.oltp.GaltaNorModule;
import bof.user.IDepartment;
import bof.user.IUser;
import bof.usermanager.IUserManagerModule;
import bof.util.StringUtil;
import bof.util.UUIDGenerator;

import com.galtanor.publish.PublishCatalog;
import com.galtanor.publish.PublishCatalogData;
import com.galtanor.publish.PublishTheme;
import com.galtanor.publish.PublishThemeData;
import com.galtanor.repository.GaltaNorDAOFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询、报表目录发布 
 * 
 */
public class CatalogPublishService implements IModule { 

	protected CatalogPublishService() {		 
	}
	
	/**
	 * Created eagerly, so getInstance always returns this one object and a catalog tree module set
	 * on it is seen by every caller.
	 */
	private static CatalogPublishService instance = new CatalogPublishService();
	
	public static CatalogPublishService getInstance(){
		return instance;
	}
	
	public void activate() {
	}
	
	// ========================================================================
	//  ICatalogTreeModule
	// ========================================================================
	private ICatalogTreeModule catalogTreeModule = null;
	
	public ICatalogTreeModule getCatalogTreeModule() {
		return catalogTreeModule;
	}

	public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
		this.catalogTreeModule = catalogTreeModule;
	}	
	
	
	// ========================================================================
	//  SERVICE interfaces
	// ========================================================================
	/**
	 * 获取所有发布主题
	 * 
	 * @return 所有发布主题对应的PublishThemeData数据列表
	 */
	public List<PublishThemeData> getAllPublishThemes() {
		
		List<PublishTheme> themes = GaltaNorDAOFactory.getPublishThemeDAO().findAll();
		
		List<PublishThemeData> datas = new ArrayList<PublishThemeData>();
		for(PublishTheme theme : themes) {
			PublishThemeData data =  convert(theme);
			datas.add(data);
		}
		
		return datas;
	}

	
	/**
	 * Copies the theme's scalar fields, then builds one PublishCatalogData per stored catalog
	 * reference, in the order theme.getCatalogs() returns them.
	 */
	private PublishThemeData convert(PublishTheme theme) {
		PublishThemeData themeData = new PublishThemeData();
		themeData.setId(theme.getId());
		themeData.setGroupId(theme.getGroupId());
		themeData.setName(theme.getName());
		themeData.setDescription(theme.getDescription());
		
		for(PublishCatalog cat : theme.getCatalogs()) {
			PublishCatalogData catData = new PublishCatalogData();
			
			catData.setCatId(cat.getCatId());
			
			// get ICatalogElement by id
			ICatalogElement el = catalogTreeModule.getResourceNodeById(cat.getCatId());
			if(el != null) {
				// 判断此目录用户是否可访问
				boolean isAccessible = catalogTreeModule.isAccessible(cat.getCatId(), PurviewType.REF);
				catData.setAccessible(isAccessible);
				// A non-empty alias wins over the name. For example, alias "" and name "Sales"
				// gives "Sales", while alias "S1" gives "S1".
				catData.setCatName(StringUtil.isNullOrEmpty(el.getAlias()) ? el.getName() : el.getAlias());
				catData.setFullPath(catalogTreeModule.getCatalogElementFullPath(cat.getCatId()));
			}else{
				//这里是有引用，但是对象已经不在树上了说明已经被删除了
				catData.setCatName("已经被删除");
				catData.setFullPath("已经被删除");		
				catData.setDeleted(true);
			}
				
			themeData.getCatalogs().add(catData);
		}
		
		return themeData;
	}
	
	/**
	 * 根据Id获取发布主题
	 * 
	 * @param id 主题id
	 * @return 发布主题对应的PublishThemeData
	 */
	public PublishThemeData getPublishThemeById(String id) {
		// convert reads the loaded object's fields directly, so the id must resolve to a stored
		// theme.
		PublishTheme theme = (PublishTheme)GaltaNorDAOFactory.getPublishThemeDAO().load(id);
		return convert(theme);
	}
	
	/**
	 * 根据Id删除发布主题
	 * 
	 * @param id 主题id
	 * 
	 */
	public  void deletePublishThemeById(String id) {
		GaltaNorDAOFactory.getPublishThemeDAO().deleteById(id);
	}
	
	/**
	 * 创建发布主题
	 * 
	 * @param name 主题name
	 * @param groupId 主题groupId
	 * @param description 主题描述
	 * @param catIds 主题下目录id
	 * @return String primary key 新建主题id
	 */
	public String createPublishTheme(String name, String groupId, String description, List<String> catIds) {
		
		PublishTheme theme = new PublishTheme();
		// Theme ids use the prefix "PUBLISH.T." and catalog rows use "PUBLISH.C.", each followed
		// by a generated UUID. Every entry in catIds, duplicates included, gets its own row. A
		// null catIds saves a theme with an empty catalog list.
		theme.setId("PUBLISH.T." + UUIDGenerator.generate());
		theme.setName(name);
		theme.setGroupId(groupId);
		theme.setDescription(description);
		List<PublishCatalog> catalogs = new ArrayList<PublishCatalog>();
		
		if(catIds != null) {
			for(String catId : catIds) {
				PublishCatalog catalog = new PublishCatalog();
				catalog.setId("PUBLISH.C." + UUIDGenerator.generate());
				// Each catalog row keeps a back-reference to its owning theme.
				catalog.setTheme(theme);
				catalog.setCatId(catId);
				catalogs.add(catalog);
			}
		}
		
		theme.setCatalogs(catalogs);
		GaltaNorDAOFactory.getPublishThemeDAO().save(theme);
		
		return theme.getId();
	}
	
	/**
	 * 更新发布主题
	 * 
	 * @param id 主题id
	 * @param name 主题name
	 * @param groupId 主题groupId
	 * @param description 主题描述
	 * @param catIds 主题下目录id
	 * 
	 */
	public void updatePublishTheme(String id, String name, String groupId, String description, List<String>catIds) {
		
		PublishTheme theme = ( PublishTheme )GaltaNorDAOFactory.getPublishThemeDAO().load(id);
		theme.setName(name);
		theme.setGroupId(groupId);
		theme.setDescription(description);

		// The whole catalog set is replaced, and rows for unchanged catIds also get fresh ids. A
		// null catIds leaves the theme with no catalogs.
		List<PublishCatalog> catalogs = new ArrayList<PublishCatalog>();
		if(catIds != null) {
			for(String catId : catIds) {
				PublishCatalog catalog = new PublishCatalog();
				catalog.setId("PUBLISH.C." + UUIDGenerator.generate());
				catalog.setTheme(theme);
				catalog.setCatId(catId);
				catalogs.add(catalog);			
			
			}
		}
		
		// 删除原始的目录
		for(PublishCatalog cat : theme.getCatalogs()) {
			// This runs before setCatalogs, while theme.getCatalogs() still holds the rows loaded
			// from storage. Swapping the order would make the loop delete the new, unsaved rows
			// instead of the old ones.
			GaltaNorDAOFactory.getPublishCatalogDAO().delete(cat);
		}
		
		theme.setCatalogs(catalogs);
		GaltaNorDAOFactory.getPublishThemeDAO().update(theme);
	}
	
	/**
	 * 获取当前用户默认组下的目录
	 * 
	 * @return List<PublishCatalogData> 
	 */
	public List<PublishCatalogData>  getPublishCatalogsOfCurrentUser() {
		
		IUserManagerModule userManager = GaltaNorModule.getInstance().getUserManagerModule();
		IUser user = userManager.getCurrentUser();
		String hierId = userManager.getCurrentHierarchyId();
		
		// 获得当前用户默认组
		IDepartment dept =userManager.getDefaultDepartment(user.getId(), hierId);
		// Returns null rather than an empty list when there is no default department. The same
		// happens below when no theme is found up the group chain.
		if(dept == null)  return null;
	
		// 获得当前用户默认组下的目录
		PublishTheme theme =  getPublishCatalogsByGroup(dept);
		
		if(theme != null) {
			PublishThemeData themeData =  convert(theme);		
			return themeData.getCatalogs();
		}	
		return null;
	}
	
	
	/**
	 * 获得dept对应组下的目录，如果该组下没有，就递归查找父组
	 * 
	 * @return dept对应组下的目录 
	 */
	public PublishTheme getPublishCatalogsByGroup(IDepartment dept) {
		
		IUserManagerModule userManager = GaltaNorModule.getInstance().getUserManagerModule();
		
		// When a group has several themes, only the first one the DAO returns is used. If the
		// group has none, the search repeats on its parent until a group with a theme is found or
		// there is no parent. For example, group A with no theme whose parent B has a theme yields
		// B's theme.
		List<PublishTheme> themes = GaltaNorDAOFactory.getPublishThemeDAO().getThemesByGroupId(dept.getId());
		if(themes != null && themes.size() > 0) {
			return themes.get(0);
		}else {
			// 查找父组清单
			IDepartment parentDept = userManager.getParentDepartment(dept.getId());
			if(parentDept != null) {
				return getPublishCatalogsByGroup(parentDept);
			}
		}	
		return null;
	}
	
	/**
	 * 判断当前组下是否存在目录
	 *  groupId 主题groupId
	 * 
	 */
	public boolean isExistPublishThemeForGroup(String groupId) {
		List<PublishTheme> themes = GaltaNorDAOFactory.getPublishThemeDAO().getThemesByGroupId(groupId);
		if(themes != null && themes.size() > 0) {
			return true;
		}		
		return false;
	}
	
	/**
	 * 判断该组下是否存在除themeId以外的其他主题
	 *  groupId 主题groupId
	 * 
	 */
	public boolean isExistPublishThemeForGroupAndTheme(String themeId, String groupId) {
		
		// Returns true as soon as any theme in the group has an id different from themeId. A group
		// whose only theme is themeId, or a group with no themes, gives false.
		List<PublishTheme> themes = GaltaNorDAOFactory.getPublishThemeDAO().getThemesByGroupId(groupId);
		for(PublishTheme theme : themes) {
			if(!themeId.equals(theme.getId())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取当前用户默认组
	 * 
	 */
	public IDepartment getCurrentUserDefaultGroup() {
		
		IUserManagerModule userManager = GaltaNorModule.getInstance().getUserManagerModule();
		IUser user = userManager.getCurrentUser();
		String hierId = userManager.getCurrentHierarchyId();
		// This is the same default-department lookup that getPublishCatalogsOfCurrentUser uses,
		// and it may return null.
		IDepartment dept = userManager.getDefaultDepartment(user.getId(), hierId);
		return dept;
	}


	
}
