package fr.evnodor.calculsoldes;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases added while the app runs, shared by MainActivity and ListeActivity.
 */
public class ItemRegistry {
	static final List<SaleItem> items = new ArrayList<SaleItem>();
}
