/*
 * Lists the ordered steps that find and delete tracker rows whose bills or entry rows no longer
 * exist.
 */
package kd.bos.service.ctbotp.facade;

public interface OperateLkDelService {
    void init();
    void queryBillData();
    void getDelBillData();
    void delUnique();
    void getLkData();
    void collectLkData();
    void collectAllEntryIds();
    void compareGetDelIds();
    void delLks();
    void execute();
}
