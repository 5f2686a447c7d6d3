/*
 * Feeds a grid one ImageView per drawable id: getItem gives the id and getItemId gives the
 * position, so a click's id equals its index.
 */
package com.selnonor.hdnarutowallpapers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Adapter for the thumbnail grid: one image per drawable id, in the order given.
 */
public class CustomAdapter extends BaseAdapter {
    private Context context;
    private int[] icons;

    public CustomAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast back to ImageView, which holds because every view this adapter
        // returns is one; adjusting bounds lets the image's aspect ratio set the cell height.
        ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(icons[position]);
        return imageView;
    }
}
