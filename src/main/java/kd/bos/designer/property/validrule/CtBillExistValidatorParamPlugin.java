/*
 * A designer plugin that moves two boolean flags between a CtBillExistValidation and the designer
 * form's model. showValidation writes the validation's flags into the fields "checkctsbill" and
 * "checkcttbill", and returnValidation reads them back into the validation. getNewValidation
 * supplies a blank validation, and checkValidation accepts any input.
 */
package kd.bos.designer.property.validrule;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityType;
import kd.bos.metadata.entity.validation.AbstractValidationParamPlugin;
import kd.bos.metadata.entity.validation.CtBillExistValidation;

public class CtBillExistValidatorParamPlugin extends AbstractValidationParamPlugin<CtBillExistValidation>{


	/**
	 * The designer form's field keys for the two flags.
	 */
	final static String KEY_CHECK_CT_TBILL = "checkcttbill";
	final static String KEY_CHECK_CT_SBILL = "checkctsbill";
	
	public boolean checkValidation(StringBuilder msgBuilder) {
		return true;
	}

	@Override
	protected void returnValidation(CtBillExistValidation validation) {
		// The Boolean is unboxed for the setter, so a null model value throws
		// NullPointerException.
		validation.setCheckCtSBill((Boolean)this.getModel().getValue(KEY_CHECK_CT_SBILL));
		validation.setCheckCtTBill((Boolean)this.getModel().getValue(KEY_CHECK_CT_TBILL));
	}

	@Override
	protected void showValidation(CtBillExistValidation validation) {
		this.getView().getModel().setValue(KEY_CHECK_CT_SBILL, validation.isCheckCtSBill());
		this.getView().getModel().setValue(KEY_CHECK_CT_TBILL, validation.isCheckCtTBill());
	}

	@Override
	protected CtBillExistValidation getNewValidation() {
		return new CtBillExistValidation();
	}

	/**
	 * Gives the base class the validation's metadata type so it can work with the annotated
	 * properties.
	 */
	protected IDataEntityType getValidateElementType() {
		return DataEntityType.getDataEntityType(CtBillExistValidation.class);
	}
}
