/*
 * Mutable pair of one TimelineField and a hideDuplicate flag; both come from the constructor and
 * can be replaced by the setters without any checks, so the field may be null.
 */
package com.sellelor.app.adapter;

public class TimelineFieldConfig {
	private TimelineField field;
	private boolean hideDuplicate;

	public TimelineFieldConfig(TimelineField field, boolean hideDuplicate) {
		this.field = field;
		this.hideDuplicate = hideDuplicate;
	}

	public TimelineField getField() {
		return field;
	}

	public void setField(TimelineField field) {
		this.field = field;
	}

	public boolean isHideDuplicate() {
		return hideDuplicate;
	}

	public void setHideDuplicate(boolean hideDuplicate) {
		this.hideDuplicate = hideDuplicate;
	}

}
