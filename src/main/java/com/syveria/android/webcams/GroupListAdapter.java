package com.syveria.android.webcams;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

/**
 * Adapter of the webcams groups list.
 */
public class GroupListAdapter extends BaseAdapter implements ListAdapter {

	/**
	 * The resource name prefix of the group icons.
	 */
	private static final String GROUP_ICON_RES_NAME = "ic_group";

	/** The names of the groups to display. */
	private final String[] groupsNames;

	/** The current group selection. */
	private final int groupSelection;

	/**
	 * Constructor.
	 * @param groupsArrayId The string array of the groups names.
	 * @param resources The application resources.
	 * @param groupSelection The current group selection.
	 */
	public GroupListAdapter(int groupsArrayId, Resources resources, int groupSelection) {
		groupsNames = resources.getStringArray(groupsArrayId);
		this.groupSelection = groupSelection;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getCount() {
		return groupsNames.length;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getItem(int position) {
		return groupsNames[position];
	}

	/**
	 * {@inheritDoc}
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		Context context = parent.getContext();
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list_item, null);
		}
		TextView textView = (TextView)view.findViewById(R.id.TextView);
		textView.setText(groupsNames[position]);
		// The current group is marked in bold.
		textView.setTypeface(null, position == groupSelection ? Typeface.BOLD : Typeface.NORMAL);
		// Icons are found by name, e.g. position 2 gives drawable "ic_group2".
		ImageView imageView = (ImageView)view.findViewById(R.id.ImageView);
		int id = context.getResources().getIdentifier(GROUP_ICON_RES_NAME + position, "drawable", context.getPackageName());
		imageView.setImageResource(id);
		return view;
	}
}
