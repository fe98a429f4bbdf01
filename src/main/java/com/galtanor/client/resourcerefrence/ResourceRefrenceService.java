/*
 * Finds which catalog resources refer to a given resource, so a caller can see what depends on it.
 * findRefrenceResourcesIntern picks a search by the resource's catalog type. Each search asks one
 * or more repository DAOs for objects whose definition contains the id, or that use a given
 * datasource, table or jump rule, and every hit becomes a ResourceRefrence through the catalog
 * tree module. The walk then repeats for every child of the resource in the catalog tree and sorts
 * the merged list by type. findRefrenceReportsIntern builds on that walk, following references
 * transitively until it reaches SIMPLE_REPORT entries, and all lookups go through the shared
 * catalogTreeModule field, which must be set before the searches run.
 */
package com.galtanor.client.resourcerefrence;

import bof.catalogtree.ICatalogElement;
import bof.catalogtree.ICatalogTreeModule;
import bof.framework.IModule;

import com.galtanor.catalogtree.ResourceRefrence;
import com.galtanor.jump.JumpRuleBo;
import com.galtanor.jump.JumpRuleMatcher;
import com.galtanor.repository.BusinessAttribute;
import com.galtanor.repository.BusinessTheme;
import com.galtanor.repository.BusinessView;
import com.galtanor.repository.CalcField;
import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.JumpRule;
import com.galtanor.repository.Parameter;
import com.galtanor.repository.Report;
import com.galtanor.repository.RowPermission;
import com.galtanor.repository.TableLinkView;
import com.galtanor.repository.TransformRule;
import com.galtanor.repository.UserProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Lazily created singleton registered as a module; besides the static instance it holds only the
 * catalog tree module, so results depend on that module and on the repository data.
 */
public class ResourceRefrenceService
  implements IModule
{
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  private static ResourceRefrenceService instance = null;

  /**
   * Source of catalog elements, full paths and child lists for the searches; null until
   * setCatalogTreeModule is called.
   */
  private ICatalogTreeModule catalogTreeModule = null;

  /**
   * Returns the one shared instance, constructing it on first use; the catalog tree module still
   * has to be injected separately.
   */
  public static ResourceRefrenceService getInstance()
  {
    if (instance == null)
      instance = new ResourceRefrenceService();

    return instance;
  }

  /**
   * Protected so that instances come from getInstance or a subclass.
   */
  protected ResourceRefrenceService() {
  }

  /**
   * Module activation hook; no setup is needed here because the tree module arrives through the
   * setter.
   */
  public void activate() {
  }

  public ICatalogTreeModule getCatalogTreeModule() {
    return this.catalogTreeModule;
  }

  public void setCatalogTreeModule(ICatalogTreeModule catalogTreeModule) {
    this.catalogTreeModule = catalogTreeModule;
  }

  /**
   * Entry point for one resource: a fresh visited list means each call walks the resource and its
   * catalog descendants from scratch. resType is only a fallback used when the id is not in the
   * catalog.
   */
  public List<ResourceRefrence> findRefrenceResources(String resID, String resType)
  {
    List refseds = new ArrayList();
    return findRefrenceResourcesIntern(resID, resType, refseds);
  }

  /**
   * Recursive worker. refseds is shared by the whole walk and records every id already handled, so
   * a resource reached twice contributes nothing the second time and cycles end. Returns a new
   * empty list for a visited id; otherwise it returns this resource's references plus those of its
   * descendants, de-duplicated and sorted by type.
   */
  public List<ResourceRefrence> findRefrenceResourcesIntern(String resID, String resType, List<String> refseds)
  {
    List resfs = null;
    // skip resources that were already visited
    for (String ref : refseds) {
      if (resID.equals(ref)) {
        return new ArrayList();
      }
    }
    // Marked before recursing into children, so a child chain leading back here stops at the check
    // above.
    refseds.add(resID);
    // The catalog's own type wins over the caller's resType; for example, an id the catalog lists
    // as CALC_FIELD is searched as a calc field whatever was passed.
    ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(resID);
    if (cat != null) {
      resType = cat.getType();
    }
    // Dispatch by type; a type matching no branch leaves resfs null, which becomes an empty list
    // below, so only the children are searched.
    if (("FIELD".equals(resType)) || ("PROC_FIELD".equals(resType)))
      resfs = findRefrenceResourceOfField(resID);
    else if ("TRANSFORMRULE".equals(resType))
      resfs = findRefrenceResourceOfTransForRule(resID);
    else if ("CALC_FIELD".equals(resType))
      resfs = findRefrenceResourceOfCalcField(resID);
    else if ("BUSINESS_ATTRIBUTE".equals(resType))
      resfs = findRefrenceResourceOfBusinessAttribute(resID);
    else if ("PARAM".equals(resType))
      resfs = findRefrenceResourceOfParameter(resID);
    else if (("BUSINESS_VIEW".equals(resType)) || ("TEXT_BUSINESS_VIEW".equals(resType)) || ("RAWSQL_BUSINESS_VIEW".equals(resType)) || ("PROC_BUSINESS_VIEW".equals(resType)))
    {
      resfs = findRefrenceResourceOfBusinessView(resID);
    }
    else if ("DATASOURCE".equals(resType))
      resfs = findRefrenceResourceOfDatasource(resID);
    else if ("USER_PROPERTY".equals(resType))
      resfs = findRefrenceResourceOfUserProperty(resID);
    else if (("JUMPRULE".equals(resType)) || ("MACRO".equals(resType)))
      resfs = findRefrenceResourceOfJumpRule(resID);
    else if (("BASETABLE".equals(resType)) || ("BASEPROCEDURE".equals(resType)) || ("BASEVIEW".equals(resType)))
      resfs = findRefrenceResourceOfTable(resID);
    else if ("DATAFORMAT".equals(resType)) {
      resfs = findRefrenceResourceOfDataFormat(resID);
    }
    // Datasources and data formats are returned as found: their children are not walked and the
    // list is not sorted.
    if (("DATASOURCE".equals(resType)) || ("DATAFORMAT".equals(resType))) {
      return resfs;
    }
    if (resfs == null) {
      resfs = new ArrayList();
    }
    // Each child is searched with its own id and type and the shared visited list; its results are
    // added only when no equal entry is present.
    List<ICatalogElement> childElements = this.catalogTreeModule.getAllChildren(resID);
    for (ICatalogElement child : childElements) {
      List<ResourceRefrence> temp = findRefrenceResourcesIntern(child.getId(), child.getType(), refseds);
      for (ResourceRefrence r : temp) {
        if (!resfs.contains(r)) {
          resfs.add(r);
        }
      }
    }
    // Sort by type name in natural String order, e.g. BUSINESS_VIEW before ROW_PERMISSION before
    // SIMPLE_REPORT; Collections.sort is stable, so entries of one type keep their discovery
    // order.
    Comparator comp = new Mycomparator();
    Collections.sort(resfs, comp);

    return resfs;
  }

  /**
   * Datasource references are matched by exact datasource id rather than a text pattern, across
   * business views, themes, user properties, row permissions, parameters and transform rules. Each
   * source list is de-duplicated on its own and the lists are then concatenated in this order.
   */
  public List<ResourceRefrence> findRefrenceResourceOfDatasource(String id)
  {
    List refResources = new ArrayList();

    List resfs1 = findResfsFromBusinessViewByDsID(id);
    List resfs2 = findResfsFromBusinessThemeByDsID(id);
    List resfs3 = findResfsFromUserPropertyByDsID(id);
    List resfs4 = findResfsFromRowPermissionByDsID(id);
    List resfs5 = findResfsFromParameterByDsID(id);
    List resfs6 = findResfsFromTransformRuleDsID(id);

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);

    refResources.addAll(resfs5);

    refResources.addAll(resfs6);

    return refResources;
  }

  /**
   * A field id is searched as a substring of stored definitions: it is escaped for SQL quotes and
   * wrapped in % wildcards, so id abc becomes %abc% and o'k becomes %o''k%. Seven sources are
   * queried and concatenated.
   */
  public List<ResourceRefrence> findRefrenceResourceOfField(String id) {
    List refResources = new ArrayList();

    List resfs1 = findResfsFromBusinessViewByKey("%" + escapeSql(id) + "%");
    List resfs2 = findResfsFromBusinessAttributeByKey("%" + escapeSql(id) + "%");
    List resfs3 = findResfsFromCalcFieldByKey("%" + escapeSql(id) + "%");
    List resfs4 = findResfsFromUserPropertyByKey("%" + escapeSql(id) + "%");
    List resfs5 = findResfsFromRowPermissionByKey("%" + escapeSql(id) + "%");
    List resfs6 = findResfsFromParameterByKey("%" + escapeSql(id) + "%");
    List resfs7 = findResfsFromTransformRuleByKey("%" + escapeSql(id) + "%");

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);
    refResources.addAll(resfs5);
    refResources.addAll(resfs6);
    refResources.addAll(resfs7);

    return refResources;
  }

  /**
   * Tables are matched partly by id pattern and partly by dedicated lookups: table link views
   * through their own pattern search, row permissions by exact table id.
   */
  public List<ResourceRefrence> findRefrenceResourceOfTable(String id) {
    List refResources = new ArrayList();

    List resfs1 = findTablesFromTableLinkViewByTabID(id);
    List resfs2 = findResfsFromUserPropertyByKey("%" + escapeSql(id) + "%");
    List resfs3 = findResfsFromParameterByKey("%" + escapeSql(id) + "%");
    List resfs4 = findTablesFromRowPermissionByTableID(id);
    List resfs5 = findResfsFromTransformRuleByKey("%" + escapeSql(id) + "%");
    List resfs6 = findResfsFromBusinessViewByKey("%" + escapeSql(id) + "%");

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);
    refResources.addAll(resfs5);
    refResources.addAll(resfs6);

    return refResources;
  }

  /**
   * Only business view definitions are searched for a transform rule id.
   */
  public List<ResourceRefrence> findRefrenceResourceOfTransForRule(String id)
  {
    List refResources = new ArrayList();

    refResources = findResfsFromBusinessViewByKey("%" + escapeSql(id) + "%");

    return refResources;
  }

  /**
   * Only reports are searched for a business view id; this is the only search in the class that
   * queries reports.
   */
  public List<ResourceRefrence> findRefrenceResourceOfBusinessView(String id) {
    List refResources = new ArrayList();

    refResources = findResfsFromReportByKey("%" + escapeSql(id) + "%");

    return refResources;
  }

  /**
   * Calc field ids are searched in six sources, including other calc fields, so a calc field built
   * on another one is found.
   */
  public List<ResourceRefrence> findRefrenceResourceOfCalcField(String id) {
    List refResources = new ArrayList();

    List resfs1 = findResfsFromBusinessViewByKey("%" + escapeSql(id) + "%");
    List resfs2 = findResfsFromCalcFieldByKey("%" + escapeSql(id) + "%");
    List resfs3 = findResfsFromBusinessAttributeByKey("%" + escapeSql(id) + "%");
    List resfs4 = findResfsFromParameterByKey("%" + escapeSql(id) + "%");
    List resfs5 = findResfsFromRowPermissionByKey("%" + escapeSql(id) + "%");
    List resfs6 = findResfsFromTransformRuleByKey("%" + escapeSql(id) + "%");

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);
    refResources.addAll(resfs5);
    refResources.addAll(resfs6);

    return refResources;
  }

  /**
   * Same six sources as for a calc field, queried in a different order; the order only affects
   * discovery order before sorting.
   */
  public List<ResourceRefrence> findRefrenceResourceOfBusinessAttribute(String id) {
    List refResources = new ArrayList();

    List resfs1 = findResfsFromCalcFieldByKey("%" + escapeSql(id) + "%");
    List resfs2 = findResfsFromBusinessViewByKey("%" + escapeSql(id) + "%");
    List resfs3 = findResfsFromParameterByKey("%" + escapeSql(id) + "%");
    List resfs4 = findResfsFromUserPropertyByKey("%" + escapeSql(id) + "%");
    List resfs5 = findResfsFromRowPermissionByKey("%" + escapeSql(id) + "%");
    List resfs6 = findResfsFromTransformRuleByKey("%" + escapeSql(id) + "%");

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);
    refResources.addAll(resfs5);
    refResources.addAll(resfs6);

    return refResources;
  }

  /**
   * Matches only business views whose definition XML holds the id as a data-format attribute
   * value, e.g. id f1 gives the pattern %data-format="f1"%; the closing quote keeps f1 from
   * matching f10.
   */
  public List<ResourceRefrence> findRefrenceResourceOfDataFormat(String id) {
    List refResources = new ArrayList();

    refResources = findResfsFromBusinessViewByKey("%data-format=\"" + escapeSql(id) + "\"%");

    return refResources;
  }

  /**
   * Parameters are searched in six sources, including other parameters that mention this id.
   */
  public List<ResourceRefrence> findRefrenceResourceOfParameter(String id) {
    List refResources = new ArrayList();

    List resfs1 = findResfsFromBusinessViewByKey("%" + escapeSql(id) + "%");
    List resfs2 = findResfsFromBusinessAttributeByKey("%" + escapeSql(id) + "%");
    List resfs3 = findResfsFromParameterByKey("%" + escapeSql(id) + "%");
    List resfs4 = findResfsFromRowPermissionByKey("%" + escapeSql(id) + "%");
    List resfs5 = findResfsFromCalcFieldByKey("%" + escapeSql(id) + "%");
    List resfs6 = findResfsFromTransformRuleByKey("%" + escapeSql(id) + "%");

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);
    refResources.addAll(resfs5);
    refResources.addAll(resfs6);

    return refResources;
  }

  /**
   * The id must load an existing user property, since its name is read without a null check.
   * Definitions refer to it by name with an A_ prefix, so a property named dept is searched as
   * %A_dept%.
   */
  public List<ResourceRefrence> findRefrenceResourceOfUserProperty(String id)
  {
    UserProperty up = (UserProperty)GaltaNorDAOFactory.getUserPropertyDAO().load(id);
    List refResources = new ArrayList();

    String key = "A_" + up.getName();

    List resfs1 = findResfsFromBusinessViewByKey("%" + escapeSql(key) + "%");

    List resfs2 = findResfsFromRowPermissionByKey("%" + escapeSql(key) + "%");

    List resfs3 = findResfsFromParameterByKey("%" + escapeSql(key) + "%");

    List resfs4 = findResfsFromCalcFieldByKey("%" + escapeSql(key) + "%");
    List resfs5 = findResfsFromTransformRuleByKey("%" + escapeSql(key) + "%");

    refResources.addAll(resfs1);
    refResources.addAll(resfs2);
    refResources.addAll(resfs3);
    refResources.addAll(resfs4);
    refResources.addAll(resfs5);

    return refResources;
  }

  /**
   * Jump rules and macros are not searched by text; the result comes from the ids listed in the
   * rule's matcher.
   */
  public List<ResourceRefrence> findRefrenceResourceOfJumpRule(String id) {
    List refResources = null;
    refResources = findResfsFromJumpRuleByJumpID(id);
    return refResources;
  }

  /**
   * Pattern shared by the findResfsFrom methods: run one DAO query, resolve each hit's id in the
   * catalog tree, skip hits missing from the catalog, convert the element and add it unless an
   * equal entry is already in the list. Here the key is matched against business view definition
   * XML.
   */
  public List<ResourceRefrence> findResfsFromBusinessViewByKey(String key)
  {
    List refResources = new ArrayList();
    List<BusinessView> objs = GaltaNorDAOFactory.getBusinessViewDAO().findBusinessViewsByDefineXmlKey(key);
    for (BusinessView obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }
  /**
   * Same pattern, selecting business views bound to the datasource id.
   */
  public List<ResourceRefrence> findResfsFromBusinessViewByDsID(String dsid) {
    List refResources = new ArrayList();
    List<BusinessView> objs = GaltaNorDAOFactory.getBusinessViewDAO().findBusinessViewsByDsID(dsid);
    for (BusinessView obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Builds the reference from the catalog element's id, name, alias and type, plus the full path
   * the tree module computes for that id.
   */
  public ResourceRefrence createResfFromCatalogElement(ICatalogElement cat) {
    ResourceRefrence resf = new ResourceRefrence();
    resf.setId(cat.getId());
    resf.setName(cat.getName());
    resf.setAlias(cat.getAlias());
    resf.setFullPath(this.catalogTreeModule.getCatalogElementFullPath(cat.getId()));
    resf.setType(cat.getType());
    return resf;
  }

  /**
   * Business attributes whose expression matches the key pattern.
   */
  public List<ResourceRefrence> findResfsFromBusinessAttributeByKey(String key)
  {
    List refResources = new ArrayList();
    List<BusinessAttribute> objs = 
      GaltaNorDAOFactory.getBusinessAttributeDAO().findObjectsByExpressionKey(key);
    for (BusinessAttribute obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Business attributes linked to the datasource id, with the same resolution and de-duplication
   * as the key searches.
   */
  public List<ResourceRefrence> findResfsFromBusinessAttributeByDsID(String dsid) {
    List refResources = new ArrayList();
    List<BusinessAttribute> objs = 
      GaltaNorDAOFactory.getBusinessAttributeDAO().findObjectsByDsID(dsid);
    for (BusinessAttribute obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Calc fields whose expression matches the key pattern.
   */
  public List<ResourceRefrence> findResfsFromCalcFieldByKey(String key)
  {
    List refResources = new ArrayList();
    List<CalcField> objs = 
      GaltaNorDAOFactory.getCalcFieldDAO().findObjectsByExpressionKey(key);
    for (CalcField obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Calc fields linked to the datasource id.
   */
  public List<ResourceRefrence> findResfsFromCalcFieldByDsID(String dsid) {
    List refResources = new ArrayList();
    List<CalcField> objs = 
      GaltaNorDAOFactory.getCalcFieldDAO().findObjectsByDsID(dsid);
    for (CalcField obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * User properties whose expression matches the key pattern.
   */
  public List<ResourceRefrence> findResfsFromUserPropertyByKey(String key)
  {
    List refResources = new ArrayList();
    List<UserProperty> objs = 
      GaltaNorDAOFactory.getUserPropertyDAO().findObjectsByExpressionKey(key);
    for (UserProperty obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * User properties linked to the datasource id.
   */
  public List<ResourceRefrence> findResfsFromUserPropertyByDsID(String dsid) {
    List refResources = new ArrayList();
    List<UserProperty> objs = 
      GaltaNorDAOFactory.getUserPropertyDAO().findObjectsByDsID(dsid);
    for (UserProperty obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Row permissions whose expression matches the key pattern.
   */
  public List<ResourceRefrence> findResfsFromRowPermissionByKey(String key)
  {
    List refResources = new ArrayList();
    List<RowPermission> objs = 
      GaltaNorDAOFactory.getRowPermissionDAO().findObjectsByExpressionKey(key);
    for (RowPermission obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        // The catalog type is replaced with ROW_PERMISSION before the duplicate check, so entries
        // are compared and later sorted under that type.
        rf.setType("ROW_PERMISSION");

        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Row permissions selected by exact table id rather than by pattern, retyped as ROW_PERMISSION
   * like the other row permission searches.
   */
  public List<ResourceRefrence> findTablesFromRowPermissionByTableID(String tableID)
  {
    List refResources = new ArrayList();
    List<RowPermission> objs = 
      GaltaNorDAOFactory.getRowPermissionDAO().findObjectsByTableID(tableID);
    for (RowPermission obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        rf.setType("ROW_PERMISSION");

        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Row permissions linked to the datasource id, retyped as ROW_PERMISSION.
   */
  public List<ResourceRefrence> findResfsFromRowPermissionByDsID(String dsid) {
    List refResources = new ArrayList();
    List<RowPermission> objs = 
      GaltaNorDAOFactory.getRowPermissionDAO().findObjectsByDsID(dsid);
    for (RowPermission obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        rf.setType("ROW_PERMISSION");

        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Parameters whose stored definition matches the key pattern.
   */
  public List<ResourceRefrence> findResfsFromParameterByKey(String key)
  {
    List refResources = new ArrayList();
    List<Parameter> objs = 
      GaltaNorDAOFactory.getParameterDAO().findObjectsByKey(key);
    for (Parameter obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Parameters linked to the datasource id.
   */
  public List<ResourceRefrence> findResfsFromParameterByDsID(String dsid) {
    List refResources = new ArrayList();
    List<Parameter> objs = 
      GaltaNorDAOFactory.getParameterDAO().findObjectsByDsID(dsid);
    for (Parameter obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Reports whose stored definition matches the key pattern; their catalog type, such as
   * SIMPLE_REPORT, is what findRefrenceReportsIntern checks.
   */
  public List<ResourceRefrence> findResfsFromReportByKey(String key)
  {
    List refResources = new ArrayList();
    List<Report> objs = 
      GaltaNorDAOFactory.getReportDAO().findObjectsByKey(key);
    for (Report obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Business themes linked to the datasource id.
   */
  public List<ResourceRefrence> findResfsFromBusinessThemeByDsID(String dsid) {
    List refResources = new ArrayList();
    List<BusinessTheme> objs = 
      GaltaNorDAOFactory.getBusinessThemeDAO().findObjectsByDsID(dsid);
    for (BusinessTheme obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Unlike the other key searches, this one builds its own pattern, so callers pass the bare table
   * id: tab id t1 becomes %t1%.
   */
  public List<ResourceRefrence> findTablesFromTableLinkViewByTabID(String tabId)
  {
    List refResources = new ArrayList();
    List<TableLinkView> objs = 
      GaltaNorDAOFactory.getTableLinkViewDAO().findRefrenceTablesByTabID("%" + escapeSql(tabId) + "%");
    for (TableLinkView obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Collects the datasources, simple reports and business views that the jump rule's matcher
   * lists, in that order. A missing rule or matcher leaves the result empty, a missing id list is
   * skipped, and ids not found in the catalog are dropped.
   */
  public List<ResourceRefrence> findResfsFromJumpRuleByJumpID(String jumpID)
  {
    List refResources = new ArrayList();
    JumpRuleBo jrb = new JumpRuleBo(jumpID);

    if (jrb != null) {
      JumpRule jr = jrb.getJumpRule();
      if (jr != null) {
        JumpRuleMatcher mch = jr.getMatcher();
        if (mch != null) {
          List<String> ids = mch.getDatasourceIDList();

          if (ids != null) {
            for (String id : ids) {
              ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(id);
              if (cat != null) {
                ResourceRefrence rf = createResfFromCatalogElement(cat);
                if (!refResources.contains(rf))
                  refResources.add(rf);
              }
            }
          }
          // The same variable is reused for each id list, and each list is checked for null on its
          // own.
          ids = mch.getSimpleReportIDList();
          if (ids != null) {
            for (String id : ids) {
              ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(id);
              if (cat != null) {
                ResourceRefrence rf = createResfFromCatalogElement(cat);
                if (!refResources.contains(rf))
                  refResources.add(rf);
              }
            }
          }
          ids = mch.getBusinessViewIDList();
          if (ids != null) {
            for (String id : ids) {
              ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(id);
              if (cat != null) {
                ResourceRefrence rf = createResfFromCatalogElement(cat);
                if (!refResources.contains(rf))
                  refResources.add(rf);
              }
            }
          }
        }
      }
    }
    return refResources;
  }

  /**
   * Transform rules whose stored definition matches the key pattern.
   */
  public List<ResourceRefrence> findResfsFromTransformRuleByKey(String key) {
    List refResources = new ArrayList();
    List<TransformRule> objs = 
      GaltaNorDAOFactory.getTransformRuleDAO().findObjectsByKey(key);
    for (TransformRule obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Transform rules linked to the datasource id.
   */
  public List<ResourceRefrence> findResfsFromTransformRuleDsID(String dsid)
  {
    List refResources = new ArrayList();
    List<TransformRule> objs = 
      GaltaNorDAOFactory.getTransformRuleDAO().findObjectsByDsID(dsid);
    for (TransformRule obj : objs) {
      ICatalogElement cat = this.catalogTreeModule.getCatalogElementById(obj.getId());
      if (cat != null) {
        ResourceRefrence rf = createResfFromCatalogElement(cat);
        if (!refResources.contains(rf))
          refResources.add(rf);
      }
    }
    return refResources;
  }

  /**
   * Finds the reports that depend on a resource directly or through any chain of references,
   * starting with an empty searched list.
   */
  public List<ResourceRefrence> findRefrenceReports(String resID, String resType)
  {
    List searheds = new ArrayList();
    return findRefrenceReportsIntern(resID, resType, searheds);
  }

  /**
   * For each reference of the resource, a SIMPLE_REPORT is kept as a result and anything else is
   * searched again recursively; searheds is shared by the whole walk, so each resource is expanded
   * once and cycles end. Example: field F appears in business view V's definition and V's id
   * appears in report R of type SIMPLE_REPORT; F yields V, V yields R, and the result is [R].
   */
  public List<ResourceRefrence> findRefrenceReportsIntern(String resID, String resType, List<String> searheds)
  {
    List reports = new ArrayList();

    for (String ref : searheds) {
      if (resID.equals(ref)) {
        return reports;
      }
    }
    searheds.add(resID);
    List<ResourceRefrence> resfs = new ArrayList();
    // Each step runs a full findRefrenceResources walk with its own visited list, so catalog
    // children are included at every level; only the outer expansion uses searheds.
    resfs = findRefrenceResources(resID, resType);
    for (ResourceRefrence resf : resfs) {
      if ("SIMPLE_REPORT".equals(resf.getType())) {
        if (!reports.contains(resf))
          reports.add(resf);
      }
      else {
        List<ResourceRefrence> temp = findRefrenceReportsIntern(resf.getId(), resf.getType(), searheds);
        for (ResourceRefrence tempResf : temp) {
          if (!reports.contains(tempResf))
            reports.add(tempResf);
        }
      }
    }
    return reports;
  }

  /**
   * Appends to resfs1, in place, every entry of resfs2 it does not already contain; nothing
   * happens when both are null.
   */
  public void containRefResources(List<ResourceRefrence> resfs1, List<ResourceRefrence> resfs2)
  {
    if ((resfs1 == null) && (resfs2 == null))
      return;
    // A null first list is replaced by a local empty list so the loop below can run; the caller's
    // reference is not changed by this.
    if ((resfs1 == null) && (resfs2 != null)) {
      resfs1 = new ArrayList();
    }

    if (resfs2 != null) {
      for (ResourceRefrence resf : resfs2)
        if (!resfs1.contains(resf))
          resfs1.add(resf);
    }
  }

  /**
   * Delegates to Commons Lang, which doubles single quotes, e.g. o'k becomes o''k; the % wildcards
   * are added by the callers after escaping.
   */
  public String escapeSql(String str)
  {
    return StringEscapeUtils.escapeSql(str);
  }

  /**
   * Inner comparator used by findRefrenceResourcesIntern to order references by type.
   */
  public class Mycomparator
    implements Comparator
  {
    public Mycomparator()
    {
    }

    /**
     * Compares only the type strings, so references of the same type compare as equal.
     */
    public int compare(Object o1, Object o2)
    {
      int flag = 0;
      ResourceRefrence p1 = (ResourceRefrence)o1;
      ResourceRefrence p2 = (ResourceRefrence)o2;
      // Example: BUSINESS_VIEW against SIMPLE_REPORT gives a negative result, so the business view
      // sorts first.
      flag = p1.getType().compareTo(p2.getType());
      return flag;
    }
  }
}
