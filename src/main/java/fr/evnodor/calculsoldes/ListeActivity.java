/*
 * Shows each purchase in ItemRegistry as one plain text row, the text coming from
 * SaleItem.toString through the ArrayAdapter.
 */
package fr.evnodor.calculsoldes;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

/**
 * Lists the purchases of ItemRegistry, one row each.
 */
public class ListeActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<SaleItem>(this, android.R.layout.simple_list_item_1, ItemRegistry.items));
	}
}
