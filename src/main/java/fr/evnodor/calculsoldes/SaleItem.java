package fr.evnodor.calculsoldes;

/**
 * One purchase added from the menu: the amounts shown on the calculator when it was added.
 */
public class SaleItem {
	final String label;
	final float initialPrice;
	final float discount1;
	final float discount2;
	final float tax;
	final float finalPrice;

	public SaleItem(String label, float initialPrice, float discount1, float discount2, float tax, float finalPrice) {
		this.label = label;
		this.initialPrice = initialPrice;
		this.discount1 = discount1;
		this.discount2 = discount2;
		this.tax = tax;
		this.finalPrice = finalPrice;
	}

	/**
	 * The row shown in ListeActivity.
	 */
	@Override
	public String toString() {
		return String.format("%s : %.2f - %.2f - %.2f + %.2f = %.2f", label, initialPrice, discount1, discount2, tax,
				finalPrice);
	}
}
