/*
 * Lets the user choose the value of the static HttpOpt.SOLRANIA_URL: -1 from the auto button, 0
 * from cn and 1 from usa. On create, the integer stored under "record" is loaded into that field,
 * with -1 as the default. changeIp then shows the matching check mark. Each click updates the
 * field, refreshes the marks and writes the field back under "record".
 */
package com.solrania.platform.activity.version3;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.httprequest.HttpOpt;
import com.solrania.platform.util.CtUtils;

public class ChangeIpActivity extends BaseActivity implements View.OnClickListener 
{
	Button cn,usa,auto;
	TextView back,title;
	ImageView cnCheck,usaCheck,autoCheck;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version3_activity_change_ip);
		// This is loaded before changeIp runs, so the first check mark reflects the saved choice,
		// or the auto mark when the -1 default applies.
		HttpOpt.SOLRANIA_URL=CtUtils.getInteger(this, "record", -1);
		
		cn =(Button) findViewById(R.id.cn);
		usa=(Button) findViewById(R.id.usa);
		auto=(Button) findViewById(R.id.auto);
		back=(TextView) findViewById(R.id.back);
		title=(TextView) findViewById(R.id.main_title);
		cnCheck=(ImageView) findViewById(R.id.cn_check);
		usaCheck=(ImageView) findViewById(R.id.usa_check);
		autoCheck=(ImageView) findViewById(R.id.auto_check);
		
		back.setOnClickListener(this);
		cn.setOnClickListener(this);
		usa.setOnClickListener(this);
		auto.setOnClickListener(this);
		
		title.setText(getString(R.string.change_ip));
		
		changeIp();
	}
	
	/**
	 * Shows exactly one check mark for the current SOLRANIA_URL. Any value other than -1, 0 or 1
	 * leaves the marks untouched.
	 */
	private void changeIp()
	{
		switch(HttpOpt.SOLRANIA_URL)
		{
			case -1:
				autoCheck.setVisibility(View.VISIBLE);
				cnCheck.setVisibility(View.GONE);
				usaCheck.setVisibility(View.GONE);
				break;
			case 0:
				autoCheck.setVisibility(View.GONE);
				cnCheck.setVisibility(View.VISIBLE);
				usaCheck.setVisibility(View.GONE);
				break;
			case 1:
				autoCheck.setVisibility(View.GONE);
				cnCheck.setVisibility(View.GONE);
				usaCheck.setVisibility(View.VISIBLE);
				break;
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.back:
				finish();
				break;
			case R.id.auto:
				HttpOpt.SOLRANIA_URL=-1;
				changeIp();
				break;
			case R.id.usa:
				HttpOpt.SOLRANIA_URL=1;
				changeIp();
				break;
			case R.id.cn:
				HttpOpt.SOLRANIA_URL=0;
				changeIp();
				break;
		}
		// This runs after every click, the back button included, so the current value is written
		// again even when only finish was called.
		CtUtils.saveInteger(this, "record", HttpOpt.SOLRANIA_URL);
	}

}
