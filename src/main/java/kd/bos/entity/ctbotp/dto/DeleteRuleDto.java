/*
 * Request of deleteRules: the ids of the convert rules to delete.
 */
package kd.bos.entity.ctbotp.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除跨租户转换规则参数
 */
public class DeleteRuleDto {

    private List<String> delRuleIds = new ArrayList<>();

    public List<String> getDelRuleIds() {
        return delRuleIds;
    }

    public void setDelRuleIds(List<String> delRuleIds) {
        this.delRuleIds = delRuleIds;
    }
}
