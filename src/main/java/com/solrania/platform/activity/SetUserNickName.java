/*
 * Single-line text editor that SetUserInfo starts for the nickname and, in non-Chinese locales,
 * for the region, with the screen title passed in the "title" extra. init fills the title and text
 * from the intent and opens the keyboard. mTextWatcher keeps the delete button and the length
 * counter in step with the text. Confirming returns the trimmed text under "nickname" with
 * RESULT_OK; back finishes without setting a result, and SetUserInfo ignores that.
 */
package com.solrania.platform.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.util.UiCommon;

/**
 * 设置/编辑用户昵称
 *
 */
public class SetUserNickName  extends BaseActivity implements View.OnClickListener {
	private RelativeLayout set_user_nickname_layout_back;
	private TextView set_user_nickname_title, set_user_nickname_title_right;
	private EditText set_user_nickname_edittext;
	private Button set_user_nickname_edittext_del;
	private TextView set_user_nickname_edittext_lenght;	//编辑框字数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_nickname);
		init();
	}
	/**
	 * 初始化
	 */
	public void init(){
		set_user_nickname_edittext = (EditText) findViewById(R.id.set_user_nickname_edittext);
		set_user_nickname_edittext.addTextChangedListener(mTextWatcher);
		set_user_nickname_layout_back = (RelativeLayout) findViewById(R.id.set_user_nickname_layout_back);
		set_user_nickname_layout_back.setOnClickListener(this);
		set_user_nickname_title = (TextView) findViewById(R.id.set_user_nickname_title);
		set_user_nickname_title_right = (TextView) findViewById(R.id.set_user_nickname_title_right);
		set_user_nickname_title_right.setOnClickListener(this);
		set_user_nickname_edittext_lenght = (TextView) findViewById(R.id.set_user_nickname_edittext_lenght);
		set_user_nickname_edittext_del = (Button) findViewById(R.id.set_user_nickname_edittext_del);
		set_user_nickname_edittext_del.setOnClickListener(this);
		//接口
		Intent i = getIntent();
		String title = i.getStringExtra("title");
		// A missing extra shows the text "null", because null + "" gives that string; the same
		// applies to the nickname.
		set_user_nickname_title.setText(title+"");
		
		String nickname = i.getStringExtra("nickname");		//接口。
		// setText runs after the watcher is attached, so the counter and delete button already
		// match the initial text.
		set_user_nickname_edittext.setText(nickname+"");
		UiCommon.openKeyboard(this, set_user_nickname_edittext);	//打开键盘
	}
	//编辑框输入检测
	TextWatcher mTextWatcher = new TextWatcher() {
	    // Set in onTextChanged, which runs before afterTextChanged, so it holds the current text
	    // when it is read there.
	    private CharSequence temp;
	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	            int count) {
	        temp = s;
	    }
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	            int after) {
	    }
	    @Override
	    public void afterTextChanged(Editable s) {
	    	// The delete button is hidden only when the field is empty; the "/15" counter just
	    	// displays the length, and this watcher does not cut longer input.
	    	if(temp.length() == 0)
	    		set_user_nickname_edittext_del.setVisibility(View.GONE);
	    	else
	    		set_user_nickname_edittext_del.setVisibility(View.VISIBLE);
	    	set_user_nickname_edittext_lenght.setText(temp.length()+"/15");
	    }
	};
	
	/**
	 * 保存用户昵称，返回至上一层
	 */
	public void returnName(){
		// Closes the keyboard before finishing, as the back button does, so it does not stay open
		// over the previous screen.
		UiCommon.closeKeyboard(this);
		Intent intent = new Intent();
		intent.putExtra("nickname", set_user_nickname_edittext.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_user_nickname_layout_back:
			UiCommon.closeKeyboard(this);
			finish();
			break;
		case R.id.set_user_nickname_title_right: 
			returnName();
			break;
		case R.id.set_user_nickname_edittext_del: 
			set_user_nickname_edittext.setText("");
			break;
		}
	}
	
}
