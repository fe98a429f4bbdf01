/*
 * Holds one resource's analysis result. The lists are stored as passed, not copied, so later
 * changes to them show through the getters. refIds may be null, which MetadataModule checks.
 */
package bof.metadata.assist;

import java.util.List;

/**
 * 一个资源的引用分析结果：它引用的资源、受它影响的资源、内容文本与路径。
 */
public class RefResource {

	private final List<String> refIds;

	private final List<String> affectedIds;

	private final String content;

	private final String path;

	public RefResource(List<String> refIds, List<String> affectedIds, String content, String path) {
		this.refIds = refIds;
		this.affectedIds = affectedIds;
		this.content = content;
		this.path = path;
	}

	public List<String> getRefIds() {
		return refIds;
	}

	public List<String> getAffectedIds() {
		return affectedIds;
	}

	public String getContent() {
		return content;
	}

	public String getPath() {
		return path;
	}
}
