/*
 * Client-side proxy for the remote catalog service: each method sends a method name and an
 * argument array through the ClientConnector under the service name CatalogService and casts the
 * returned result. List results arrive as a JSON array and are turned into CatalogElement objects,
 * while folder creation returns the id read from the returned JSON object.
 */
package com.galtanor.sdk.catalog;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.InvokeResult;

import java.util.ArrayList;
import java.util.List;

public class CatalogService {

	private ClientConnector clientConnector;

	public CatalogService(ClientConnector clientConnector) {
		this.clientConnector = clientConnector;
	}

	public boolean isCatalogElementAccessible(String elementId, String type) {
		InvokeResult result = clientConnector.remoteInvoke("CatalogService", "isCatalogElementAccessible",
				new Object[] { elementId, type });
		// The result is unboxed, so a null result raises a NullPointerException instead of
		// returning false.
		return (Boolean) result.getResult();
	}

	public List getRootElements() {
		InvokeResult result = clientConnector.remoteInvoke("CatalogService", "getRootElements", new Object[] {});
		return jsonArrayToElementList((JSONArray) result.getResult());
	}

	public List getChildElements(String nodeID) {
		InvokeResult result = clientConnector.remoteInvoke("CatalogService", "getChildElements",
				new Object[] { nodeID });
		return jsonArrayToElementList((JSONArray) result.getResult());
	}

	/**
	 * parentFolderId作为第一个参数，之后的4个参数如下顺序：folderName, folderAlias, desc, type
	 * 
	 * @param parentFolderId
	 * @param folderName
	 * @param folderAlias
	 * @param desc
	 * @param type
	 * @return 新创建的Folder的id
	 */
	public String createFolder(String parentFolderId, String folderName, String folderAlias, String desc, String type) {
		InvokeResult result = clientConnector.remoteInvoke("CatalogService", "createFolder",
				new Object[] { parentFolderId, folderName, folderAlias, desc, type });
		JSONObject catalogElement = (JSONObject) result.getResult();
		// The new folder's id is taken from the "id" field of the returned element.
		return catalogElement.getString("id");
	}

	/**
	 * 将JSONArray转换成CatalogElement的LIST集合
	 * 
	 * @param jsonArray
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private List jsonArrayToElementList(JSONArray jsonArray) {
		List ret = new ArrayList();
		// Order is kept from the array, an empty array gives an empty list, and the JSON field
		// hasChild feeds mayHasChild.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			CatalogElement element = new CatalogElement();
			element.setId(jsonObject.getString("id"));
			element.setName(jsonObject.getString("name"));
			element.setAlias(jsonObject.getString("alias"));
			element.setDesc(jsonObject.getString("desc"));
			element.setType(jsonObject.getString("type"));
			element.setMayHasChild(jsonObject.getBoolean("hasChild"));
			ret.add(element);
		}
		return ret;
	}
}
