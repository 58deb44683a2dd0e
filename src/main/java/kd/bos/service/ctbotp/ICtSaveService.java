/*
 * The target-side save service: takes a save request as JSON and answers the result as JSON.
 */
package kd.bos.service.ctbotp;

/**
 * 保存目标单服务
 */
public interface ICtSaveService {

    String ctSave(String args);
}
