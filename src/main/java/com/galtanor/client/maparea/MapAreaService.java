/*
 * Manages map areas through the map-area DAO: create, update, lookup, tree listing, recursive
 * deletion and each area's list of extra child areas. Areas form a tree through parentId.
 * getChildMapAreas returns the direct children, and deleteMapArea uses it to remove a whole
 * subtree. Width and height arrive as strings and are parsed to doubles before saving.
 */
package com.galtanor.client.maparea;

import bof.framework.IModule;

import com.galtanor.repository.GaltaNorDAOFactory;
import com.galtanor.repository.MapArea;

import java.util.ArrayList;
import java.util.List;

public class MapAreaService implements IModule{

	private static MapAreaService instance=null;
	
	public static MapAreaService getInstance(){
		if(instance==null){
			instance = new MapAreaService();
		}
		return instance;
	}

	protected MapAreaService(){
		
	}
	
	public void activate() {

	}

	
	/**
	 * Width and height must parse as doubles, e.g. "120.5". A non-numeric string throws
	 * NumberFormatException and null throws NullPointerException, in both cases before anything is
	 * saved.
	 */
	public void createMapArea(String id, String title,String parentId,String swf,String width,String height,String refId){
		MapArea mapArea = new MapArea();
		mapArea.setId(id);
		mapArea.setTitle(title);
		mapArea.setParentId(parentId);
		mapArea.setSwf(swf);
		mapArea.setWidth(Double.parseDouble(width));
		mapArea.setHeight(Double.parseDouble(height));
		mapArea.setRefId(refId);
		GaltaNorDAOFactory.getMapAreaDAO().save(mapArea);
	}

	public void updateMapArea(String id, String title,String parentId,String swf,String width,String height,String refId){
		// The id must name an existing area, because the loaded object is used without a null
		// check. Only the fields set below change; the id stays as loaded.
		MapArea mapArea = (MapArea) GaltaNorDAOFactory.getMapAreaDAO().load(id);
		mapArea.setTitle(title);
		mapArea.setParentId(parentId);
		mapArea.setSwf(swf);
		mapArea.setWidth(Double.parseDouble(width));
		mapArea.setHeight(Double.parseDouble(height));
		mapArea.setRefId(refId);
		GaltaNorDAOFactory.getMapAreaDAO().update(mapArea);
	}
	
	public List<MapArea> getRoots(){
		return GaltaNorDAOFactory.getMapAreaDAO().getRoots();
	}

	public List<MapArea> getHasMapMapAreas(){
		return GaltaNorDAOFactory.getMapAreaDAO().getHasMapMapAreas();
	}
	
	public List<MapArea> getAllMapAreas(){
		return GaltaNorDAOFactory.getMapAreaDAO().findAll();
	}
	
	public List<MapArea> getChildMapAreas(String parentId) {
		return GaltaNorDAOFactory.getMapAreaDAO().getChildMapAreas(parentId);
	}
	
	/**
	 * Returns null, not an empty list, when parentId names no area.
	 */
	public List<MapArea> getExChildMapAreas(String parentId){
		MapArea area = (MapArea) GaltaNorDAOFactory.getMapAreaDAO().load(parentId);
		if(area!=null){
			return area.getExChildAreas();
		}
		return null;
	}
	
	public MapArea getMapAreaById(String id) {
		return (MapArea) GaltaNorDAOFactory.getMapAreaDAO().load(id);
	}
	
	
	/**
	 * Deletes depth first: each child's subtree is removed before the area itself. An unknown id
	 * deletes nothing.
	 */
	public void deleteMapArea(String id) {
		MapArea mapArea = this.getMapAreaById(id);
		if (mapArea != null) {
			List<MapArea> mapAreas = this.getChildMapAreas(id);
			for (MapArea ma : mapAreas) {
				this.deleteMapArea(ma.getId());
			}
		}
		if (mapArea != null) GaltaNorDAOFactory.getMapAreaDAO().delete(mapArea);
	}
	
	public void setExChildAreas(String areaId,String[] exChiledAreas){
		// Replaces the area's whole extra-child list with only those areas that load; ids that
		// load nothing are skipped, so ["a","gone"] stores just area a. An unknown areaId changes
		// nothing.
		MapArea area = (MapArea) GaltaNorDAOFactory.getMapAreaDAO().load(areaId);
		if(area!=null){
			List<MapArea> ecareas = new ArrayList<MapArea>();
			for(String ecid:exChiledAreas){
				MapArea ecarea = (MapArea) GaltaNorDAOFactory.getMapAreaDAO().load(ecid);
				if(ecarea!=null){
					ecareas.add(ecarea);
				}
			}
			area.setExChildAreas(ecareas);
			GaltaNorDAOFactory.getMapAreaDAO().update(area);
		}
	}
}
