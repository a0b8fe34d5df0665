/*
 * Reports whether a dispatch note was saved and its dispatch code; under JavaBeans naming the
 * isDispatchNoteSaved and setDispatchNoteSaved pair exposes a property called dispatchNoteSaved.
 */
package com.alrelix.enquest.models;

public class SaveDispatchNote {
	private boolean IsDispatchNoteSaved;
	private int DispatchCode;

	public boolean isDispatchNoteSaved() {
		return IsDispatchNoteSaved;
	}

	public void setDispatchNoteSaved(boolean dispatchNoteSaved) {
		IsDispatchNoteSaved = dispatchNoteSaved;
	}

	public int getDispatchCode() {
		return DispatchCode;
	}

	public void setDispatchCode(int dispatchCode) {
		DispatchCode = dispatchCode;
	}

	@Override
	public String toString() {
		return "SaveDispatchNote{" +
				"IsDispatchNoteSaved=" + IsDispatchNoteSaved +
				", DispatchCode=" + DispatchCode +
				'}';
	}
}
