/*
 * Shows filter usage history. setList stores the given filters in reverse order and refreshes the
 * view. Each row shows a name built from the type derived from max plus the order number, the
 * begin and end dates, usage as a percentage of max, usage in liters or ounces, and a progress
 * bar. The progress and tips bitmaps given to the constructor are passed to every row's progress
 * view.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.tita.TitaUtil;
import com.solrania.platform.entity.drink.TitaFilter;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.view.TitaProgressView;

import java.util.ArrayList;
import java.util.List;

public class DrinkTitaListAdapter extends BaseAdapter {
    private List<TitaFilter> list = new ArrayList<TitaFilter>();
    private LayoutInflater inflater;
    ViewHolder holder = null;
    Context context;
    float tb;
    private Typeface typeface;
    private Bitmap progress;
    private Bitmap tips;

    public DrinkTitaListAdapter(Context context, Bitmap progress, Bitmap tips) {
        this.typeface = CtUtils.getTypeFace(context, "DINCOND-MEDIUM.OTF");
        this.context = context;
        tb = context.getResources().getDimension(R.dimen.historyscore_tb);
        inflater = LayoutInflater.from(context);
        this.progress = progress;
        this.tips = tips;
    }

    /**
     * Clears first, so repeated calls replace the rows rather than append them. Items are copied
     * in reverse, so [A, B, C] shows as C, B, A. Later changes to value do not appear until
     * setList is called again.
     */
    public void setList(List<TitaFilter> value) {
        list.clear();
        for (int i = value.size() - 1; i >= 0; i--) {
            list.add(value.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_tita_history, null);
            holder.tita_text_name = (TextView) convertView
                    .findViewById(R.id.tita_text_name);
            holder.tita_text_date = (TextView) convertView
                    .findViewById(R.id.tita_text_date);
            holder.tita_text_usage = (TextView) convertView.findViewById(R.id.tita_text_usage);
            holder.tita_text_usage_length = (TitaProgressView) convertView.findViewById(R.id.tita_text_usage_length);
            holder.tita_useage = (TextView) convertView.findViewById(R.id.tita_useage);
            setType(holder.tita_text_name);
            setType(holder.tita_text_date);
            setType(holder.tita_text_usage);
            setType(holder.tita_useage);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TitaFilter mTitaFilter = list.get(position);
        // The begin and end values are turned into strings and formatted as epoch seconds to
        // year.month.day.
        String begin = (mTitaFilter.bt + "");
        String beginTime = CtUtils.getDateforSeconds(begin, "yyyy.MM.dd");

        String end = (mTitaFilter.et + "");
        String endTime = CtUtils.getDateforSeconds(end, "yyyy.MM.dd");

        String titaType = TitaUtil.getTitaType(mTitaFilter.max);
        int number = mTitaFilter.max;

        // The type string and order are joined with no separator.
        holder.tita_text_name.setText(titaType+""+mTitaFilter.order);
        holder.tita_text_date.setText(beginTime + "  -  " + endTime);
        float usage = mTitaFilter.useage;
        /**计算百分比*/
        float ss = usage / number;
        // The ratio is float division turned into a percentage: usage 150 with max 600 gives 0.25,
        // then 25. A max of 0 yields Infinity or NaN rather than throwing.
        ss = ss * 100;
        // The percentage passes through CtUtils.bigDecimals with scale 0 and is cast to int for
        // display.
        holder.tita_text_usage.setText((int) CtUtils.bigDecimals(ss, 0) + "");
        /**用量按升或盎司显示*/
        holder.tita_useage.setText(CtUtils.mlToLOrOZShow(context, mTitaFilter.useage));
        // The bitmaps are set on every bind, before the progress is given as the unscaled
        // fraction, which lies in 0..1 when usage does not exceed max.
        holder.tita_text_usage_length.setBackground(progress,tips);
        holder.tita_text_usage_length.setProgress(usage / number);

        return convertView;
    }

    private void setType(TextView text) {
        text.setTypeface(typeface);
    }

    private class ViewHolder {
        public TextView tita_text_name;
        public TextView tita_text_date;
        public TextView tita_text_usage;
        public TitaProgressView tita_text_usage_length;
        public TextView tita_useage;
    }

}
