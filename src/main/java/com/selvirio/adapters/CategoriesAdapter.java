/*
 * Shows Category rows in a RecyclerView with name, item count and a Picasso-loaded image, and
 * narrows them by name through a lazily created Filter. The adapter keeps two lists: the full list
 * and the shown list. Filtering builds a subset from the full list on a worker thread, then
 * publishResults swaps the shown list and redraws. Positions given to getCategoryId index the
 * shown list, so they stay valid after filtering.
 */
package com.selvirio.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.selvirio.hdthemes.R;
import com.selvirio.models.Category;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CategoriesAdapter extends RecyclerView.Adapter {

    /**
     * Both start as the same list passed in. Only items is ever reassigned, so allItems stays the
     * unfiltered source for every query.
     */
    private ArrayList<Category> items, allItems;
    private CategoryFilter filter;

    public CategoriesAdapter(ArrayList<Category> items) {
        super();
        this.items = items;
        this.allItems = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_categories, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
        viewHolder.title.setText(items.get(position).getName());
        // The label reads like "Items (12)" for a category with 12 items.
        viewHolder.count.setText("Items (" + items.get(position).getTotalItems() + ")");
        // Only spaces are escaped to %20 before loading, and placeholder_cat shows until the image
        // arrives.
        Picasso.get().load(items.get(position).getImage().replace(" ", "%20"))
                .placeholder(R.drawable.placeholder_cat).into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the id of the category at position in the currently shown list.
     */
    public String getCategoryId(int position) {
        return items.get(position).getId();
    }

    public Filter getFilter() {
        // Built on first use and then reused, so repeated calls share one filter.
        if (filter == null)
            filter = new CategoryFilter();
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView image;
        private TextView title, count;

        private CategoryViewHolder(final View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_cat);
            title = itemView.findViewById(R.id.tv_cat_title);
            count = itemView.findViewById(R.id.tv_cat_number);
        }
    }

    private class CategoryFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test: the query "SUN" becomes "sun" and
            // matches "Sunset". The constraint must be non-null, since toString is called on it.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // An empty query restores the full list instead of showing nothing.
            if (filterString.length() > 0) {
                final ArrayList<Category> list = new ArrayList<>();
                int count = allItems.size();
                for (int i = 0; i < count; i++) {
                    String filterableString = allItems.get(i).getName();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        list.add(allItems.get(i));
                    }
                }
                results.count = list.size();
                results.values = list;
            } else {
                synchronized (this) {
                    results.values = allItems;
                    results.count = allItems.size();
                }
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Afterwards items is either a new filtered list or allItems
            // itself.
            items = (ArrayList<Category>) results.values;
            notifyDataSetChanged();
        }
    }
}
