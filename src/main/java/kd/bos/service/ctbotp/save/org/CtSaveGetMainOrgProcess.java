/*
 * One way of finding a target bill's main organisation: get proposes an organisation, check
 * accepts or rejects it, or gives null when this way has nothing to say.
 */
package kd.bos.service.ctbotp.save.org;

/**
 * 主组织取值过程
 */
abstract class CtSaveGetMainOrgProcess {

    protected CtSaveMainOrgContext context;
    protected CtSavePermOrgManager permOrgManager;
    protected CtSaveHandoverOrgManager handoverOrgManager;

    public CtSaveGetMainOrgProcess(CtSaveMainOrgContext context, CtSavePermOrgManager permOrgManager,
            CtSaveHandoverOrgManager handoverOrgManager) {
        this.context = context;
        this.permOrgManager = permOrgManager;
        this.handoverOrgManager = handoverOrgManager;
    }

    protected abstract Long get();

    protected abstract CtSaveMainOrgResult check(Long orgId);
}
