/*
 * Event before the incoming data of a save request is mapped onto target bills.
 */
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;

import kd.bos.entity.ctbotp.CtDataEntity;

/**
 * 字段映射前事件参数
 */
public class BeforeFieldMappingEventArgs {

    private final List<CtDataEntity> ctDataEntities;

    public BeforeFieldMappingEventArgs(List<CtDataEntity> ctDataEntities) {
        this.ctDataEntities = ctDataEntities;
    }
}
