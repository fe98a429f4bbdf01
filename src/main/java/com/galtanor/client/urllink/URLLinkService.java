/*
 * Provides URL link creation, update, deletion and lookup through one shared instance, handing
 * each call straight to the link DAO singleton; its only logic of its own fills in a missing alias
 * before an update is written.
 */
package com.galtanor.client.urllink;

import bof.framework.IModule;
import bof.util.StringUtil;

import com.galtanor.repository.URLLink;
import com.galtanor.repository.URLLinkDAO;

public class URLLinkService implements IModule {
	protected URLLinkService() {

	}

	private static URLLinkService urlLinkService = new URLLinkService();

	public static URLLinkService getInstance() {
		return urlLinkService;
	}

	public String createURLLink(String parentFolderId, String urlName, String urlAlias, String urlDesc, String url,
			String setting) {
		return URLLinkDAO.getInstance().createURLLink(parentFolderId, urlName, urlAlias, urlDesc, url, setting);
	}

	public void updateURLLink(String urlID, String urlAlias, String urlDesc, String url, String setting) {
		// A null or empty alias is replaced by the stored link's name, so an update never clears
		// the alias; this extra read expects the link to be found.
		if (StringUtil.isNullOrEmpty(urlAlias)){
			URLLink link = getURLLink(urlID);
			urlAlias = link.getName();
		}
		URLLinkDAO.getInstance().updateURLLink(urlID, urlAlias, urlDesc, url, setting);
	}

	public void deleteURLLink(String urlID) {
		URLLinkDAO.getInstance().deleteURLLink(urlID);
	}

	public URLLink getURLLink(String urlID) {
		return URLLinkDAO.getInstance().getURLLink(urlID);
	}

	@Override
	public void activate() {
	}
}
