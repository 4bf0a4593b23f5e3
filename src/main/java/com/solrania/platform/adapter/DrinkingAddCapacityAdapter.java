/*
 * Shows a capacity choice list from a list of maps supplied by the caller. Positions 0 and 9 are
 * heading rows with fixed strings. Every other position shows a background image from the "img"
 * entry and a number from the "text" entry, followed by the unit label. The caller's list object
 * is kept, so changes the caller makes appear after a notify.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DrinkingAddCapacityAdapter extends BaseAdapter {

    private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    private LayoutInflater inflater;
    /**
     * View-type ids 0 and 1 match getViewTypeCount's 2.
     */
    public static final int FOLLOW_CONTENT = 0;
    public static final int NOMAL_CONTENT = 1;
    private Context c;


    public DrinkingAddCapacityAdapter(Context context,
                                      ArrayList<HashMap<String, Object>> list) {
        // Stores the caller's reference, not a copy, replacing the empty list created at
        // declaration.
        this.list = list;
        inflater = LayoutInflater.from(context);
        c = context;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public TextView list_item_drink_capacity_img;
        public TextView list_item_drink_capacity_text;
    }

    private class ViewHolder1 {
        public TextView list_item_drink_capacity_text;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headings sit at positions 0 and 9 whatever the list holds. The list still needs entries
        // there for getCount to reach them, but those maps are never read.
        if (position == 0 || position == 9) {
            return FOLLOW_CONTENT;
        }
        return NOMAL_CONTENT;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The holders are locals here, so each bind touches only the holder for its own type.
        ViewHolder1 holder1 = null;
        ViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case FOLLOW_CONTENT:
                    holder1 = new ViewHolder1();
                    convertView = inflater.inflate(
                            R.layout.list_item_drink_capacity_head, null);
                    holder1.list_item_drink_capacity_text = (TextView) convertView
                            .findViewById(R.id.list_item_drink_capacity_text);
                    convertView.setTag(holder1);
                    break;
                case NOMAL_CONTENT:
                    holder = new ViewHolder();
                    convertView = inflater.inflate(R.layout.list_item_drink_capacity,
                            null);
                    holder.list_item_drink_capacity_img = (TextView) convertView
                            .findViewById(R.id.list_item_drink_capacity_img);
                    holder.list_item_drink_capacity_text = (TextView) convertView
                            .findViewById(R.id.list_item_drink_capacity_text);

                    // The typeface is looked up each time a normal row is inflated, not on reuse.
                    holder.list_item_drink_capacity_text.setTypeface(CtUtils.getTypeFace(c, "DINCOND-MEDIUM.OTF"));
                    convertView.setTag(holder);
                    break;
            }
        } else {
            switch (type) {
                case FOLLOW_CONTENT:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case NOMAL_CONTENT:
                    holder = (ViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (type) {
            case FOLLOW_CONTENT:
                // Position 0 gets the first heading string and position 9 the second.
                if (position == 0) {
                    holder1.list_item_drink_capacity_text.setText(c.getString(R.string.Capacity_listtext_1));
                } else {
                    holder1.list_item_drink_capacity_text.setText(c.getString(R.string.Capacity_listtext_2));
                }
                break;
            case NOMAL_CONTENT:
                // "img" must be an Integer drawable id, used as the background. "text" must be an
                // Integer shown unconverted, for example 250 gives "250 " plus the unit label.
                int img = (Integer) list.get(position).get("img");
                holder.list_item_drink_capacity_img.setBackgroundResource(img);
                String text = (Integer) list.get(position).get("text")+" "+CtUtils.mlToOZUnit(c);
                holder.list_item_drink_capacity_text.setText(text);
                break;
        }
        return convertView;
    }
}
