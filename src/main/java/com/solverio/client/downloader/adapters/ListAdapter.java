/*
 * Shows File items in a one-line list, with only their names.
 */
package com.solverio.client.downloader.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class ListAdapter extends ArrayAdapter<File> {

    public ListAdapter(Context context, List<File> files) {
        super(context, android.R.layout.simple_list_item_1, files);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // simple_list_item_1 yields a TextView, so the cast holds. Its default toString() text,
        // the full path, is replaced by the bare name, such as clip.mp4.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
