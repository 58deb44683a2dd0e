/*
 * The organisations a target bill's main organisation hands its business over to. The save side
 * keeps no hand-over: the main organisation found is the bill's organisation.
 */
package kd.bos.service.ctbotp.save.org;

/**
 * 委托组织管理
 */
class CtSaveHandoverOrgManager {
}
