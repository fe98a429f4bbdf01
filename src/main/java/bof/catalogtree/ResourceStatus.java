/*
 * The fixed set of review states for a resource tree node's c_status column.
 */
package bof.catalogtree;

/**
 * 资源树节点的审核状态（t_restree.c_status）；没有状态时为 NULL。
 */
public enum ResourceStatus {

	NULL, BLANK, TEMPORARY, WAITING, PASSED, NOPASS, IMPORTWAITING
}
