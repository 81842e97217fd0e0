/*
 * Keeps two lists of the same row maps: allItems holds every app in sort order, and shownItems is
 * rebuilt from it by filter. sort and removePackage change allItems and then call filter with the
 * saved text, so the shown rows keep both the current filter and the current order. Rows read the
 * keys AppIcon, AppName and AppSize, sorting reads AppSizeValue and AppName, and removal matches
 * AppPackageName.
 */
package com.ixvavio.clean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * List adapter over the app maps that SizeStatsObserver builds, with a name filter and sorting.
 */
class AppListAdapter extends BaseAdapter {

	private final Context context;
	private final int layout;
	/** every app of the scan, in sort order */
	private final List<Map> allItems;
	/** the apps that match the filter, as shown */
	private final List<Map> shownItems = new ArrayList<Map>();
	/**
	 * Kept lowercase. It starts empty, which every name contains, so at first all rows show.
	 */
	private String filterText = "";
	/**
	 * -1 until sort is first called.
	 */
	private int sortType = -1;

	AppListAdapter(Context context, List items, int layout) {
		this.context = context;
		this.layout = layout;
		// Copies the list, so later sorting and removal neither reorder nor shrink the caller's
		// list. The maps themselves are shared.
		this.allItems = new ArrayList<Map>(items);
		shownItems.addAll(allItems);
	}

	@Override
	public int getCount() {
		return shownItems.size();
	}

	@Override
	public Object getItem(int position) {
		return shownItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position in the filtered list, so it changes whenever the filter does.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list hands one in, and inflates a new one otherwise.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		Map item = shownItems.get(position);
		((ImageView) row.findViewById(R.id.app_icon)).setImageDrawable((Drawable) item.get("AppIcon"));
		((TextView) row.findViewById(R.id.app_name)).setText((String) item.get("AppName"));
		((TextView) row.findViewById(R.id.app_size)).setText((String) item.get("AppSize"));
		return row;
	}

	/**
	 * Shows the apps whose name contains the text, ignoring case. "" shows all.
	 */
	void filter(String text) {
		// text must not be null, and every AppName must be a String, because toLowerCase is called
		// on both.
		filterText = text.toLowerCase();
		shownItems.clear();
		for (Map item : allItems) {
			if (((String) item.get("AppName")).toLowerCase().contains(filterText)) {
				shownItems.add(item);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Orders by the index of R.array.sort_list: 0 by cache size, largest first; 1 by name.
	 */
	void sort(int type) {
		sortType = type;
		Comparator<Map> order;
		if (type == 0) {
			order = new Comparator<Map>() {
				public int compare(Map a, Map b) {
					// Comparing b to a makes the order descending, e.g. Browser at 384MB comes
					// before Maps at 128MB.
					return ((Long) b.get("AppSizeValue")).compareTo((Long) a.get("AppSizeValue"));
				}
			};
		} else {
			order = new Comparator<Map>() {
				public int compare(Map a, Map b) {
					return ((String) a.get("AppName")).compareToIgnoreCase((String) b.get("AppName"));
				}
			};
		}
		Collections.sort(allItems, order);
		// Rebuilds shownItems from the newly ordered list while keeping the current filter.
		filter(filterText);
	}

	int getSortType() {
		return sortType;
	}

	void removePackage(String packageName) {
		// Walks backwards so that removing index i does not shift entries still to be checked.
		// Every entry with the package is removed, duplicates included.
		for (int i = allItems.size() - 1; i >= 0; i--) {
			if (packageName.equals(allItems.get(i).get("AppPackageName"))) {
				allItems.remove(i);
			}
		}
		filter(filterText);
	}

	void refresh() {
		// Only redraws, without rebuilding either list. This suits row maps that were changed in
		// place.
		notifyDataSetChanged();
	}

	void clearItems() {
		allItems.clear();
		shownItems.clear();
		notifyDataSetChanged();
	}
}
