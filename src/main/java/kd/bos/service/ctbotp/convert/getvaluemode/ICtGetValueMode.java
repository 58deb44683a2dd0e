/*
 * A way of reading a value from source rows during conversion.
 */
package kd.bos.service.ctbotp.convert.getvaluemode;

/**
 * 取值方式
 */
public interface ICtGetValueMode {
}
