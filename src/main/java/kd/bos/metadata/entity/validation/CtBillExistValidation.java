/*
 * A validation holding two boolean flags. It turns them into the parameter map that configures a
 * runtime validator, building on the map the base Validation creates.
 */
package kd.bos.metadata.entity.validation;

import java.io.Serializable;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CtBillExistValidation extends Validation implements Serializable {
	private static final long serialVersionUID = 2180724388693170640L;
	
	private boolean checkCtTBill;
	private boolean checkCtSBill;

	 /**
	  * The annotation exposes the getter as the simple property "CheckCtTBill", which is the name
	  * the designer metadata uses.
	  */
	 @SimplePropertyAttribute(
	        name = "CheckCtTBill"
	    )
	public boolean isCheckCtTBill() {
		return checkCtTBill;
	}

	public void setCheckCtTBill(boolean checkCtTBill) {
		this.checkCtTBill = checkCtTBill;
	}

	@SimplePropertyAttribute(
	        name = "CheckCtSBill"
	    )
	public boolean isCheckCtSBill() {
		return checkCtSBill;
	}

	public void setCheckCtSBill(boolean checkCtSBill) {
		this.checkCtSBill = checkCtSBill;
	}
	
	public Map<String, Object> createValidate() {
        Map<String, Object> validator = super.createValidate();
        // The "class" entry names the validator implementation that this map configures.
        validator.put("class", "kd.bos.service.operation.validate.CtBillExistValidator");
        validator.put("CheckCtTBill", isCheckCtTBill());
        validator.put("CheckCtSBill", isCheckCtSBill());
        return validator;
    }

	
	
}
