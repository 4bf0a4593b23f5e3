/*
 * Screen with a back link and two buttons, titled from login_erro_title. Back closes it, and the
 * buttons open PreForgetPassword or ChangeIpActivity. A single onClick dispatches all three by
 * view id.
 */
package com.solrania.platform.activity.version3;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.activity.PreForgetPassword;
import com.solrania.platform.common.BaseActivity;

public class LoginErroAcitivity extends BaseActivity implements View.OnClickListener{
    Button forget_password;
    Button change_ip;
    TextView back;
    TextView title;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version3_activity_login_erro);
        forget_password = (Button) findViewById(R.id.forget_password);
        change_ip = (Button) findViewById(R.id.change_ip);
        back = (TextView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.main_title);
        back.setOnClickListener(this);
        forget_password.setOnClickListener(this);
        change_ip.setOnClickListener(this);
        title.setText(getString(R.string.login_erro_title));
    }

    @Override
    public void onClick(View v) {
        // The two buttons start a new screen and leave this one in place underneath. Only back
        // finishes it.
        switch (v.getId()){
            case R.id.back:
                this.finish();
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, PreForgetPassword.class));
                break;
            case R.id.change_ip:
                startActivity(new Intent(this, ChangeIpActivity.class));
                break;
        }
    }
}
