/*
 * Holds one reference-bill field assignment for a target row. It carries the incoming
 * CtDataRefBillValue that the batch resolver looks up, the source context and the value to write.
 * getTargetRefId and setTargetRefId read and write the inherited newValue, which setValue then
 * writes to the row.
 */
package kd.bos.service.ctbotp.save.batchrequest;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ctbotp.CtDataRefBillValue;
import kd.bos.entity.property.RefBillProp;
import kd.bos.service.ctbotp.convert.getvaluemode.ICtGetValueMode;

/**
 * 将已保存的下游单据的字段设值
 */
public class CtSaveRefBillFieldSetValueRequest extends CtSaveSetValueRequest{
	 private ICtGetValueMode srcOrg_GetHandler;
	 private Object sourceRefId;
	 //参与计算的源单据行
	 private List<DynamicObject> sourceRows = new ArrayList<>();
	 private CtDataRefBillValue ctDataRefBillValue;
	 
	 /**
	  * Narrows the inherited target property to RefBillProp. The cast throws ClassCastException if
	  * another property type was set.
	  */
	 @Override
	 public RefBillProp getTargetFieldProp() {
		 return (RefBillProp) super.getTargetFieldProp();
	 }
	 public ICtGetValueMode getSrcOrg_GetHandler() {
		 return srcOrg_GetHandler;
	 }
	 public void setSrcOrg_GetHandler(ICtGetValueMode srcOrg_GetHandler) {
		 this.srcOrg_GetHandler = srcOrg_GetHandler;
	 }
	 public Object getSourceRefId() {
		 return sourceRefId;
	 }
	 public void setSourceRefId(Object sourceRefId) {
		 this.sourceRefId = sourceRefId;
	 }
	 public List<DynamicObject> getSourceRows() {
		 return sourceRows;
	 }
	 public void setSourceRows(List<DynamicObject> sourceRows) {
		 this.sourceRows = sourceRows;
	 }
	 public Object getTargetRefId() {
		 return this.newValue;
	 }
	 public void setTargetRefId(Object targetRefId) {
		 this.newValue = targetRefId;
	 }
	 public CtDataRefBillValue getCtDataRefBillValue() {
		 return ctDataRefBillValue;
	 }
	 public void setCtDataRefBillValue(CtDataRefBillValue ctDataRefBillValue) {
		 this.ctDataRefBillValue = ctDataRefBillValue;
	 }
	 /**
	  * Writes the resolved key on activeRow both to the field's reference-id property and to the
	  * field itself, so the id and the referenced object agree. newValue must be set before this
	  * call.
	  */
	 @Override
	 public void setValue() {
		 //同时设值引用ID、引用名称
		 getTargetFieldProp().getRefIdProp().setValueFast(activeRow, newValue);
		 getTargetFieldProp().setValueFast(activeRow, newValue);
	 }
}
