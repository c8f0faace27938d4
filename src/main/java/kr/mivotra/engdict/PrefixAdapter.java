/*
 * Suggests up to six words from a fixed list that start with the typed text, each shown as a
 * padded TextView. The filter matches on Android's worker thread and returns a new list;
 * publishResults swaps it in and notifies the list. Until the first filter run the adapter shows
 * nothing.
 */
package kr.mivotra.engdict;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class PrefixAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    /**
     * Kept as given; words are compared as stored against a lower-cased prefix, so "Apple" never
     * matches "ap".
     */
    private final List<String> all;
    private List<String> shown = new ArrayList<>();

    public PrefixAdapter(Context context, List<String> all) {
        this.context = context;
        this.all = all;
    }

    @Override public int getCount() { return shown.size(); }
    @Override public String getItem(int position) { return shown.get(position); }
    @Override public long getItemId(int position) { return position; }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled TextView is reused when offered; size and padding are set again either way.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        view.setText(getItem(position));
        view.setTextSize(18);
        view.setPadding(32, 24, 32, 24);
        return view;
    }

    @Override public Filter getFilter() {
        return new Filter() {
            @Override protected FilterResults performFiltering(CharSequence input) {
                // Null becomes empty, and lower-casing comes before trimming, so " Ca" becomes
                // "ca".
                String prefix = input == null ? "" : input.toString().toLowerCase(Locale.ROOT).trim();
                ArrayList<String> matches = new ArrayList<>();
                // An empty prefix gives no suggestions rather than the whole list.
                if (!prefix.isEmpty()) {
                    for (String word : all) if (word.startsWith(prefix)) matches.add(word);
                    // Shortest words first, then alphabetical; keep at most six
                    matches.sort(Comparator.comparingInt(String::length).thenComparing(String::compareTo));
                    // Clearing the tail view trims the list in place to its first six entries.
                    if (matches.size() > 6) matches.subList(6, matches.size()).clear();
                }
                FilterResults result = new FilterResults();
                result.values = matches;
                result.count = matches.size();
                return result;
            }
            @SuppressWarnings("unchecked")
            @Override protected void publishResults(CharSequence input, FilterResults result) {
                // A null values field leaves the adapter empty instead of failing the cast.
                shown = result.values == null ? new ArrayList<>() : (List<String>) result.values;
                notifyDataSetChanged();
            }
        };
    }
}
