/*
 * Shows Room names in a single-TextView list and filters them by a case-insensitive substring of
 * their names. Two lists are kept: items is what the list shows, and allItems is a copy made at
 * construction that every filter pass searches. Each pass builds a new list from allItems and
 * swaps it into items, so narrowing or widening the query never loses rooms.
 */
package pl.solsano.cepe.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.solsano.cepe.R;
import pl.solsano.cepe.objects.Room;

public class RoomsListAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private ArrayList<Room> items;
    private ArrayList<Room> allItems;

    public RoomsListAdapter(Context _context, ArrayList<Room> _items) {
        this.context = _context;
        this.items = _items;
        // A shallow copy: the rooms are shared, but later replacement of items does not touch this
        // list.
        this.allItems = (ArrayList<Room>) items.clone();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Room getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;
        if(result == null)
            result = LayoutInflater.from(context).inflate(R.layout.simple_list_item, null);

        Room item = getItem(position);
        if(item != null) {
            TextView textView = (TextView) result.findViewById(R.id.listItemTextView);
            if(textView != null)
                textView.setText(item.getName());
        }
        return result;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The shown list becomes the filter result. An empty result calls
                // notifyDataSetInvalidated instead of notifyDataSetChanged.
                items = (ArrayList<Room>) results.values;
                if(results.count > 0)
                    notifyDataSetChanged();
                else
                    notifyDataSetInvalidated();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Room> filteredResults = getFilteredResults(constraint);
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredResults;
                filterResults.count = filteredResults.size();
                return filterResults;
            }
        };
    }

    private List<Room> getFilteredResults(CharSequence constraint) {
        List<Room> results = new ArrayList<>();
        for(Room item:allItems) {
            // An empty constraint keeps every room. Otherwise the names are compared lower-cased,
            // so "a1" matches "Room A12".
            if(item.getName().toLowerCase().contains(constraint.toString().toLowerCase()) || constraint.toString().isEmpty()) {
                results.add(item);
            }
        }
        return results;
    }

}
