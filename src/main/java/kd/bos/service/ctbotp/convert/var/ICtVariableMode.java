/*
 * A variable an expression or a mapping reads from the source rows.
 */
package kd.bos.service.ctbotp.convert.var;

/**
 * 变量
 */
public interface ICtVariableMode {

    /**
     * 变量名：源单字段为其完整属性路径，如 entryentity.qty
     */
    String getVar();
}
