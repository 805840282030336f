package kaos.kpat.gui.util;

import java.awt.Component;

import kaos.kpat.policyTemplates.TemplateComponentValue;

/**
 * A TemplateComponentValue that wraps a component.
 * 
 *
 */
public class ComponentValue implements TemplateComponentValue {

	public Component _component;
		
	public ComponentValue(Component component) {
		_component = component;
	}
	
	/**
	 * Every wrapped component shows the same text.
	 */
	public String getUserFriendlyString() {
		return "Component";
	}
	
	/**
	 * Component values never compare equal.
	 */
	public boolean equals(Object other) {
		// Also never equal to itself, so lookups by equals never find a ComponentValue.
		return false;
	}

}
