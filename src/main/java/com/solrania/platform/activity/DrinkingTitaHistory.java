/*
 * Shows the filters of one device, chosen by the serial passed as the tita_sn extra, from the
 * filter record stored for the signed-in user. onCreate loads and scales the two bitmaps the list
 * adapter is built with, then init fetches the record through FilterDao, parses its JSON and gives
 * the adapter the filters of the device whose serial matches. A missing record or serial shows the
 * no-data layout instead of the list.
 */
package com.solrania.platform.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.adapter.DrinkTitaListAdapter;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.dao.water.FilterDao;
import com.solrania.platform.entity.User;
import com.solrania.platform.entity.drink.Tita;
import com.solrania.platform.entity.drink.TitaFilter;
import com.solrania.platform.rocket.until.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class DrinkingTitaHistory extends BaseActivity implements View.OnClickListener {
    RelativeLayout layout_back;

    ListView drink_tita_listview;
    LinearLayout titaNoData;
    TextView device_name;
    Bitmap progressBitmap;
    Bitmap overTips;
    DrinkTitaListAdapter titaAdapter;
    List<TitaFilter> list = new ArrayList<TitaFilter>();
    String sn;
    User user;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activiay_tita_history);
        user = User.getUserInfo(this, "");

        // May be null or empty, in which case init shows the no-data layout.
        sn = getIntent().getStringExtra("tita_sn");

        ImageUtil imageUtil = new ImageUtil();

        progressBitmap = imageUtil.getBitmap(getResources(), R.drawable.tita_progress);
        // Sizes are in default_dp units: the progress image becomes 258 by about 26.7 and the icon
        // 16 by 16. With a dp of 2, the progress image becomes 516 by about 53.3.
        float dp = getResources().getDimension(R.dimen.default_dp);
        float pbW = 258 * dp;
        float pbH = 40 / 1.5f * dp;
        float owH = 16 * dp;
        progressBitmap = imageUtil.zoomBitmap(progressBitmap, pbW, pbH);

        overTips = imageUtil.getBitmap(getResources(), R.drawable.water_purification_icon);
        overTips = imageUtil.zoomBitmap(overTips, owH, owH);


        // Runs after the bitmaps are scaled, because the adapter is constructed with them.
        init();
    }

    public void init() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        layout_back.setOnClickListener(this);

        drink_tita_listview = (ListView) findViewById(R.id.drink_tita_listview);

        device_name = (TextView) findViewById(R.id.device_name);

        titaNoData = (LinearLayout) findViewById(R.id.tita_no_data);

        titaAdapter = new DrinkTitaListAdapter(this, progressBitmap, overTips);

        drink_tita_listview.setAdapter(titaAdapter);


        Tita tita = FilterDao.findFilter(this, user.uid);


        if (tita == null || sn == null || sn.equals("")) {
            drink_tita_listview.setVisibility(View.GONE);
            titaNoData.setVisibility(View.VISIBLE);
            device_name.setText("");
        } else {
            drink_tita_listview.setVisibility(View.VISIBLE);
            titaNoData.setVisibility(View.GONE);
            JSONArray array;
            try {
                array = new JSONArray(tita.json);


                // An empty array leaves the adapter as first set up while the list stays visible.
                if (array.length() > 0) {
                    List<Tita> list = tita.parseFilters(array);
                    if (sn != null && !sn.equals("")) {
                        for (int i = 0; i < list.size(); i++) {
                            // Serials match without regard to case and the first match wins. If
                            // none matches, the device name keeps its layout text and the adapter
                            // is left unchanged.
                            if (list.get(i).sn.equalsIgnoreCase(sn)) {
                                device_name.setText("(" + list.get(i).deviceName + ")");
                                titaAdapter.setList(list.get(i).filters);
                                break;
                            }
                        }

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;

            default:
                break;
        }
    }
}
