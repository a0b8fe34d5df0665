/*
 * Pairs a flag for use of a price list matrix with a list of PriceItemList rows. The list is
 * stored and returned as the same reference, so changes made through the getter's result show up
 * in this object, and it is null until set.
 */
package com.alrelix.enquest.models;

import java.util.List;

public class PriceListSummaryDetail {
	private boolean IsUsePriceListMatrix;
	private List<PriceItemList> PriceListSummaryDetailList;

	public boolean isUsePriceListMatrix() {
		return IsUsePriceListMatrix;
	}

	public void setUsePriceListMatrix(boolean usePriceListMatrix) {
		IsUsePriceListMatrix = usePriceListMatrix;
	}


	public List<PriceItemList> getPriceListSummaryDetailList() {
		return PriceListSummaryDetailList;
	}

	public void setPriceListSummaryDetailList(List<PriceItemList> priceListSummaryDetailList) {
		PriceListSummaryDetailList = priceListSummaryDetailList;
	}

	@Override
	public String toString() {
		return "PriceListSummaryDetail{" +
				"IsUsePriceListMatrix=" + IsUsePriceListMatrix +
				", PriceListSummaryDetailList=" + PriceListSummaryDetailList +
				'}';
	}
}
