/*
 * Help screen: the back control closes it, and the other button opens SharedWeb with the
 * instructions title and a fixed help page address passed as "title" and "url" extras.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;

public class DirectionsActivity extends BaseActivity {

	private TextView     back;
	private Button       bt_here;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version2_activity_directions);

		//findViewId
		back     =(TextView)findViewById(R.id.back);
		bt_here  =(Button)findViewById(R.id.bt_here_direction);
		//监聼事件
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DirectionsActivity.this.finish();

			}
		});
		bt_here.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The title comes from the instructions string resource, so it follows the
				// device's language.
				Intent i = new Intent(DirectionsActivity.this, SharedWeb.class);
				i.putExtra("title", getString( R.string.instructions));
				i.putExtra("url",  "http://m.app-site.example/help/here/");
				startActivity(i);
			}
		});



	}


}
