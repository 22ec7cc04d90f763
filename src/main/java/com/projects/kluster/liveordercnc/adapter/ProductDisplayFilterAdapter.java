/*
 * Keeps the full product list aside and gives the parent a copy to show. Each filter pass searches
 * the full list and swaps the parent's productData for the matches, which the inherited row views
 * then display.
 */
package com.projects.kluster.liveordercnc.adapter;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import com.projects.kluster.liveordercnc.model.ProductModel;
import com.projects.kluster.liveordercnc.util.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The downloaded products, in rows as OnlineProductDisplayFilterAdapter shows them, filtered by the typed text on the
 * field that AppConstants.searchType names: 0 name, 1 generic, 2 company, 3 supplier.
 */
public class ProductDisplayFilterAdapter extends OnlineProductDisplayFilterAdapter implements Filterable {

    private final List<ProductModel> allProducts;

    public ProductDisplayFilterAdapter(Context context, List<ProductModel> productList) {
        // The parent gets a copy, so replacing productData never touches allProducts.
        super(context, new ArrayList<>(productList));
        allProducts = productList;
    }

    @Override
    public Object getItem(int position) {
        // Reads from productData, so positions match the filtered rows on screen.
        return productData.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String typed = constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<ProductModel> matching = new ArrayList<>();
                for (ProductModel product : allProducts) {
                    // searchType is read for each product during filtering. For example, 2 matches
                    // against CM_NM, and any value other than 1, 2 or 3 falls back to the name.
                    String field = AppConstants.searchType == 1 ? product.getITEM_PMGENERIC()
                            : AppConstants.searchType == 2 ? product.getCM_NM()
                            : AppConstants.searchType == 3 ? product.getITEM_SUP() : product.getITEM_NAME();
                    // The match is a case-insensitive contains. A product whose chosen field is
                    // null never matches.
                    if (field != null && field.toLowerCase(Locale.ROOT).contains(typed)) {
                        matching.add(product);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = matching;
                results.count = matching.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The matches become the shown list, so an empty result empties it.
                productData = (ArrayList<ProductModel>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
