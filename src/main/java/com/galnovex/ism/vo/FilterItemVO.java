package com.galnovex.ism.vo;

/**
 * One choice of a list filter popup: the name shown, the value sent, and whether it is the
 * current choice.
 */
public class FilterItemVO {
	private String name;
	private String value;
	private boolean selected;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
