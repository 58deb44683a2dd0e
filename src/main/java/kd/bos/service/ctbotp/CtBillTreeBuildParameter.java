/*
 * Carries the options for building a field tree over one bill's main entity type. These cover the
 * selected entities, a property or class type to match, the field types to forbid or show, and
 * flags for physical-only fields, dynamic text and the primary key. The only logic is
 * isFormDisVisitField. It loads the product's list of hidden fields for the main type on first use
 * and caches that list for the life of the object.
 */
package kd.bos.service.ctbotp;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

@ApiModel
public class CtBillTreeBuildParameter implements Serializable {
	private static final long serialVersionUID = -745897207085834902L;
	private MainEntityType mainType = null;
	/**
	 * The constructors copy the given set into this one, and the getter returns this live set.
	 */
	private HashSet<String> selectedEntity = new HashSet();
	private IDataEntityProperty matchedProperty = null;
	private Class<?> matchedClassType = null;
	/**
	 * Empty by default; the setter replaces it by reference.
	 */
	private Set<Class<?>> forbidFieldTypes = new HashSet();
	/**
	 * Only the single-argument constructor adds AttachmentProp here; the other constructors leave
	 * this set empty.
	 */
	private Set<Class<?>> forbidRefPropFieldTypes = new HashSet();
	private boolean onlyPhysicsField = true;
	private boolean dynamicText = false;
	private boolean includePKField = false;
	/**
	 * Stays null until the first isFormDisVisitField call in compatible mode fills it. A later
	 * setMainType does not refresh it.
	 */
	private Set<String> disVisitFields = null;
	private boolean compatibleProductMode = true;
	/**
	 * Stays null until setEntityNumbers is called.
	 */
	private Set<String> entityNumbers;
	private Set<Class<?>> visibleFieldTypes = new HashSet(); 

	public CtBillTreeBuildParameter(MainEntityType mainType) {
		this.mainType = mainType;
		this.forbidRefPropFieldTypes.add(AttachmentProp.class);
	}

	public CtBillTreeBuildParameter(MainEntityType mainType, HashSet<String> selectedEntity,
			IDataEntityProperty matchedProperty) {
		this.mainType = mainType;
		// A null set leaves selectedEntity empty instead of failing.
		if (selectedEntity != null) {
			this.selectedEntity.addAll(selectedEntity);
		}

		this.matchedProperty = matchedProperty;
	}

	public CtBillTreeBuildParameter(MainEntityType mainType, HashSet<String> selectedEntity,
			Class<?> matchedClassType) {
		this.mainType = mainType;
		if (selectedEntity != null) {
			this.selectedEntity.addAll(selectedEntity);
		}

		this.matchedClassType = matchedClassType;
	}

	public MainEntityType getMainType() {
		return this.mainType;
	}

	public void setMainType(MainEntityType mainType) {
		this.mainType = mainType;
	}

	public HashSet<String> getSelectedEntity() {
		return this.selectedEntity;
	}

	public IDataEntityProperty getMatchedProperty() {
		return this.matchedProperty;
	}

	public void setMatchedProperty(IDataEntityProperty matchedProperty) {
		this.matchedProperty = matchedProperty;
	}

	public Class<?> getMatchedClassType() {
		return this.matchedClassType;
	}

	public void setMatchedClassType(Class<?> matchedClassType) {
		this.matchedClassType = matchedClassType;
	}

	public boolean isOnlyPhysicsField() {
		return this.onlyPhysicsField;
	}

	public void setOnlyPhysicsField(boolean onlyPhysicsField) {
		this.onlyPhysicsField = onlyPhysicsField;
	}

	public boolean isDynamicText() {
		return this.dynamicText;
	}

	public void setDynamicText(boolean dynamicText) {
		this.dynamicText = dynamicText;
	}

	public boolean isIncludePKField() {
		return this.includePKField;
	}

	public void setIncludePKField(boolean includePKField) {
		this.includePKField = includePKField;
	}

	public boolean isCompatibleProductMode() {
		return this.compatibleProductMode;
	}

	public void setCompatibleProductMode(boolean compatibleProductMode) {
		this.compatibleProductMode = compatibleProductMode;
	}

	public boolean isFormDisVisitField(IDataEntityProperty prop) {
		// With compatible mode off, no field is treated as hidden and nothing is loaded.
		if (!this.compatibleProductMode) {
			return false;
		} else {
			if (this.disVisitFields == null) {
				if (this.mainType == null) {
					// Without a main type the cached set is empty, so only the single-org check
					// below can hide a field.
					this.disVisitFields = new HashSet(0);
				} else {
					// This uses the kd.bos.service factory imported above, not the ctbotp
					// ServiceFactory.
					ProductSettingService pService = ServiceFactory
							.getService(ProductSettingService.class);
					List<String> list = pService.getFormDisVisitField(this.mainType.getName());
					if (list == null) {
						this.disVisitFields = new HashSet(0);
					} else {
						this.disVisitFields = new HashSet(list);
					}
				}
			}

			// A field is hidden if the product setting lists its name or the single-org helper
			// says to hide it.
			return disVisitFields.contains(prop.getName()) || SingleOrgContextHelper.isFieldNeedHide(prop);
		}
	}

	/**
	 * Stores the caller's set by reference; getForbidClassTypes returns the same set.
	 */
	public void setForbidClassType(Set<Class<?>> forbidFieldTypes) {
		this.forbidFieldTypes = forbidFieldTypes;
	}

	public Set<Class<?>> getForbidClassTypes() {
		return this.forbidFieldTypes;
	}

	public Set<Class<?>> getForbidRefPropFieldTypes() {
		return this.forbidRefPropFieldTypes;
	}

	public void setForbidRefPropFieldTypes(Set<Class<?>> forbidRefPropFieldTypes) {
		this.forbidRefPropFieldTypes = forbidRefPropFieldTypes;
	}

	public Set<String> getEntityNumbers() {
		return this.entityNumbers;
	}

	public void setEntityNumbers(Set<String> entityNumbers) {
		this.entityNumbers = entityNumbers;
	}

	public Set<Class<?>> getVisibleFieldTypes() {
		return visibleFieldTypes;
	}

	public void setVisibleFieldTypes(Set<Class<?>> visibleFieldTypes) {
		this.visibleFieldTypes = visibleFieldTypes;
	}

	
}
