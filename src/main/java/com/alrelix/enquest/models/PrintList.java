/*
 * Holds one piece of text with an integer size and an integer alignment, read and written through
 * getters and setters; both ints start at 0 until set.
 */
package com.alrelix.enquest.models;

public class PrintList {
	private String PrintText;
	private int PrintSize;
	private int PrintAlign;

	public String getPrintText() {
		return PrintText;
	}

	public void setPrintText(String printText) {
		PrintText = printText;
	}

	public int getPrintSize() {
		return PrintSize;
	}

	public void setPrintSize(int printSize) {
		PrintSize = printSize;
	}

	public int getPrintAlign() {
		return PrintAlign;
	}

	public void setPrintAlign(int printAlign) {
		PrintAlign = printAlign;
	}

	@Override
	public String toString() {
		return "PrintList{" +
				"PrintText='" + PrintText + '\'' +
				", PrintSize=" + PrintSize +
				", PrintAlign=" + PrintAlign +
				'}';
	}
}
