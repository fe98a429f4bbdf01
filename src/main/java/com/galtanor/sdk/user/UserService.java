/*
 * Client-side proxy for a remote user service. Each method packs its arguments into an array and
 * sends them through the shared ClientConnector, naming the service "UserService" and one remote
 * method. Lookup methods copy the id, name, alias and desc keys of the returned JSON into User,
 * Group or Role beans. Create methods return the result as a String, and update, delete and
 * assignment methods discard it. The connector must be supplied at construction because every
 * method calls through it.
 */
package com.galtanor.sdk.user;

import bof.net.sf.json.JSONArray;
import bof.net.sf.json.JSONObject;
import bof.sdk.ClientConnector;
import bof.sdk.InvokeResult;

import java.util.ArrayList;
import java.util.List;

public class UserService {

	/**
	 * Single channel for all remote calls; it stays null until the constructor assigns it.
	 */
	private ClientConnector connect = null;

	public UserService(ClientConnector connect) {
		this.connect = connect;
	}

	public Group getGroupByName(String groupName) {
		InvokeResult iret = connect.remoteInvoke("UserService", "getGroupByName", new String[] { groupName });

		// The result is cast to JSONObject, so the remote method must return a single object; each
		// getString reads one of four fixed keys.
		JSONObject jObj = (JSONObject) iret.getResult();
		Group group = new Group();
		group.setId(jObj.getString("id"));
		group.setName(jObj.getString("name"));
		group.setAlias(jObj.getString("alias"));
		group.setDesc(jObj.getString("desc"));

		return group;
	}

	public String createUser(String name,String alias, String desc,String password, String groupId) {
		// Arguments travel positionally in the order name, alias, desc, password, groupId, so
		// reordering the array changes which remote parameter each value fills.
		InvokeResult iret = connect.remoteInvoke("UserService", "createUser", new String[] {  name, alias, desc,password, groupId });
		return (String) iret.getResult();
	}

	public void deleteUser(String userId) {
		connect.remoteInvoke("UserService", "deleteUser", new String[] { userId });
	}

	public void updateUser(String userId, String alias, String desc,String password) {
		connect.remoteInvoke("UserService", "updateUser", new String[] { userId, alias, desc, password });
	}

	public User getUserByName(String userName){
		InvokeResult iret = connect.remoteInvoke("UserService", "getUserByName", new String[] { userName });

		JSONObject jObj = (JSONObject) iret.getResult();
		User user = new User();
		user.setId(jObj.getString("id"));
		user.setName(jObj.getString("name"));
		user.setAlias(jObj.getString("alias"));
		user.setDesc(jObj.getString("desc"));

		return user;		
	}
	
	public void addRolesToUser(String userId, String[] roleIdList){
		// The role array is wrapped as one element of an Object array, so the remote side receives
		// two arguments rather than one per role.
		connect.remoteInvoke("UserService", "addRolesToUser",new Object[]{userId, roleIdList});
	}

	public List searchUserLikeName(String userName) {
		List list = new ArrayList();

		InvokeResult iret = connect.remoteInvoke("UserService", "searchUserLikeName", new String[] { userName });
		JSONArray jArray = (JSONArray) iret.getResult();
		// A null result yields null rather than an empty list, while an empty array yields an
		// empty list.
		if (jArray == null) {
			return null;
		}

		// Each element is mapped to a User the same way getUserByName maps its single object, and
		// input order is kept.
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObj = (JSONObject) jArray.get(i);
			User u = new User();
			u.setId(jObj.getString("id"));
			u.setName(jObj.getString("name"));
			u.setAlias(jObj.getString("alias"));
			u.setDesc(jObj.getString("desc"));

			list.add(u);
		}
		return list;
	}

	public String createRole(String roleName,String roleAlias, String roleDesc){
		
		InvokeResult result = connect.remoteInvoke("UserService", "createRole", new Object[]{roleName, roleAlias, roleDesc});
		return (String)result.getResult();
	}
	
	public void updateRole(String roleId, String roleAlias,String roleDesc){
		connect.remoteInvoke("UserService", "updateRole", new Object[]{roleId, roleAlias, roleDesc});
	}
	
	public void deleteRole(String roleId){
		connect.remoteInvoke("UserService", "deleteRole", new Object[]{roleId});
	}
	
	public Role getRoleById(String roleId){
		InvokeResult result = connect.remoteInvoke("UserService", "getRoleById", new Object[]{roleId});
		JSONObject jsonObject = (JSONObject) result.getResult();
		Role role = new Role();
		role.setId(jsonObject.getString("id"));
		role.setName(jsonObject.getString("name"));
		role.setAlias(jsonObject.getString("alias"));
		role.setDesc(jsonObject.getString("desc"));
		return role;
	}
	
	public String createGroup(String groupName, String groupAlias, String groupDesc, String parentGroupId)
	{
		// An empty string is appended as a fifth argument after the four parameters; updateGroup
		// likewise sends an empty string as its fourth argument.
		InvokeResult result = connect.remoteInvoke("UserService", "createGroup",new Object[]{groupName ,groupAlias ,groupDesc ,parentGroupId ,""});
				
		String ret=(String)result.getResult();
		return ret;
	}
	
	public void updateGroup(String groupId, String alias, String desc){
		connect.remoteInvoke("UserService", "updateGroup",new Object[]{groupId, alias, desc,""});
	}
	public void deleteGroup(String groupId){
		connect.remoteInvoke("UserService", "deleteGroup",new Object[]{groupId});
	}
	
	public void addRolesToGroup(String groupId, List roleList){
		// The list is sent as a single element, unlike addRolesToUser, which sends an array.
		connect.remoteInvoke("UserService", "addRolesToGroup",new Object[]{groupId, roleList});
	}

}
