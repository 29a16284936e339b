package de.calrimex.leena;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Array adapter similar to Android's ArrayAdapter whose filter matches the beginning of the
 * whole text or of any of its words.
 *
 */
@SuppressWarnings("unchecked")
public class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
	
	private Context context;
	private ItemFilter filter;
	private int resource;
	private int dropDownResource;
	private int fieldId = 0;
	/**
	 * Stays null until the first filter pass. While null, edits go straight to items. After that
	 * they go to this unfiltered copy and appear only after the next filter pass.
	 */
	private ArrayList<T> originalItems;
	private List<T> items;
	private final Object lock = new Object();
	private boolean notifyOnChange = true;
	private LayoutInflater inflater;

	/**
	 * Constructor
	 *
	 * @param context The current context.
	 * @param resource The resource ID for a layout file containing a TextView to use when
	 * instantiating views.
	 * @param items The items
	 */
	public FilterableArrayAdapter(Context context, int resource, List<T> items) {
		// A fieldId of 0 means the inflated root view must itself be the TextView. List and
		// drop-down views use the same layout.
		init(context, resource, 0, items);
	}

	/**
	 * Once a filter has run, this empties only the unfiltered copy. The shown list keeps its items
	 * until the filter runs again.
	 */
	public void clear() {
		if (originalItems != null)
			synchronized (lock) {
				originalItems.clear();
			}
		else
			items.clear();
		if (notifyOnChange)
			notifyDataSetChanged();
	}

	public void add(T object) {
		if (originalItems != null) {
			synchronized (lock) {
				originalItems.add(object);
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		} else {
			items.add(object);
			if (notifyOnChange)
				notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the item at the given position, in the unfiltered list if a filter has been used.
	 * @param object
	 */
	@SuppressWarnings("unused")
	public void set(T object, int pos) {
		if (originalItems != null) {
			synchronized (lock) {
				originalItems.set(pos, object);
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		} else {
			items.set(pos, object);
			if (notifyOnChange)
				notifyDataSetChanged();
		}
	}

	public void addAll(List<T> collection) {
		if (originalItems != null) {
			synchronized (lock) {
				originalItems.addAll(collection);
				if (notifyOnChange)
					notifyDataSetChanged();
			}
		} else {
			items.addAll(collection);
			if (notifyOnChange)
				notifyDataSetChanged();
		}
	}

	public Context getContext() {
		return context;
	}

	public void remove(T object) {
		if (originalItems != null) {
			synchronized (lock) {
				originalItems.remove(object);
			}
		} else {
			items.remove(object);
		}
		if (notifyOnChange)
			notifyDataSetChanged();
	}
	
	/**
	 * Searches the shown, possibly filtered, list, so an item that is filtered out gives -1.
	 */
	public int getPosition(T item) {
		return items.indexOf(item);
	}
	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, dropDownResource);
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ItemFilter();
		}
		return filter;
	}
	@Override
	public T getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change whenever the list is filtered or edited.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, resource);
	}

	/**
	 * Notifies any registered observers that the data set has changed and re-enables
	 * automatic notification.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		notifyOnChange = true;
	}

	private void init(final Context context, final int resource, final int fieldId, final List<T> items) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dropDownResource = resource;
		this.resource = resource;
		this.items = items;
		this.fieldId = fieldId;
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		View view;
		TextView text;

		if (convertView == null) {
			view = inflater.inflate(resource, parent, false);
		} else {
			view = convertView;
		}
		try {
			if (fieldId == 0) {
				//  If no custom field is assigned, assume the whole resource is a TextView
				text = (TextView) view;
			} else {
				//  Otherwise, find the TextView field within the layout
				text = (TextView) view.findViewById(fieldId);
			}
		} catch (ClassCastException e) {
			Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
			throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
		}

		final T item = getItem(position);
		// CharSequence items keep their styling. Any other item is shown through toString().
		if (item instanceof CharSequence) {
			text.setText((CharSequence)item);
		} else {
			text.setText(item.toString());
		}
		return view;
	}
	
	private class ItemFilter extends Filter {
		
		@Override
		protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
			// Replaces the shown list with the filter's own copy. After the first filter, the list
			// passed to the constructor is no longer shown.
			items = (List<T>)results.values;
			// Zero matches invalidates the data set instead of only signalling a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			final FilterResults results = new FilterResults();
			
			// keep a copy of the unfiltered list on first use
			if (originalItems == null) {
				synchronized (lock) {	
					originalItems = new ArrayList<T>(items);
				}    
			}
			// An empty or null prefix returns a fresh copy of the full list, so later edits to
			// originalItems do not change the shown list.
			if (prefix == null || prefix.length() == 0) { // reset filter
				synchronized (lock) {
					final ArrayList<T> list = new ArrayList<T>(originalItems);
					results.values = list;
					results.count = list.size();
				}
			} else { // apply filter to list
				// Matching lower-cases with the default locale. For example, "Media Player"
				// matches "me" by its start and "pl" through the word "player".
				final String prefixString = prefix.toString().toLowerCase();
				
				final ArrayList<T> values;
				synchronized (lock) {
					values = new ArrayList<T>(originalItems);
				}
				final int count = values.size();
				
				final ArrayList<T> newValues = new ArrayList<T>(count);
				
				for (int i = 0; i < count; i++) {
					final T value = values.get(i);
					final String valueText = value.toString().toLowerCase();
					
					if ( !valueText.startsWith(prefixString) ) {   // match the beginning of any word
						// Words are split on single spaces only, so "x-ray" is not matched by
						// "ray".
						String[] words = valueText.split(" ");
						for (String word : words) {
							if (word.startsWith(prefixString)) {
								// The break adds an item only once, even when several of its words
								// match.
								newValues.add(value);
								break;
							}
						}
					} else {
						newValues.add(value);
					}
				}
				results.values = newValues;
				results.count = newValues.size();
			}
			return results;
		}
	}
}
