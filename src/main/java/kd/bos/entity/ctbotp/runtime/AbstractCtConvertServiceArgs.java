/*
 * The input of a convert run: the source bills selected for it. Push requests extend it.
 */
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * 转换服务参数
 */
public abstract class AbstractCtConvertServiceArgs {

    private List<ListSelectedRow> selectedRows = new ArrayList<>();

    /**
     * 选中的源单
     */
    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }
}
