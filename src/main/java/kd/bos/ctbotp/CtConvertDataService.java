/*
 * Metadata reads of the convert and save pipelines.
 */
package kd.bos.ctbotp;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.TableDefine;

/**
 * 转换数据服务
 */
public class CtConvertDataService {

    /**
     * 表单中某个实体的表定义
     */
    public TableDefine loadTableDefine(String entityNumber, String entityKey) {
        return EntityMetadataCache.loadTableDefine(entityNumber, entityKey);
    }
}
