/*
 * Screen with one switch that turns the band's bong feature on or off over Bluetooth. The starting
 * state comes from the bongSwitch intent extra: 0, which is also the default when the extra is
 * absent, means off, and any other value means on. Each toggle sends a HERE_BLE_BONG_SET packet
 * carrying 1 or 0.
 */
package com.solrania.platform.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.view.ShSwitchView;

import java.util.HashMap;

public class HereHardWare extends BaseActivity implements View.OnClickListener,ShSwitchView.OnSwitchStateChangeListener{

	private RelativeLayout back;
	private ShSwitchView bong_switch;
	private int bongSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_here_hardware);
		bongSwitch=getIntent().getIntExtra("bongSwitch",0);
		//返回
		back=(RelativeLayout) findViewById(R.id.here_set_layout_back);
		back.setOnClickListener(this);

		//邦防丢功能switch
		bong_switch=(ShSwitchView) findViewById(R.id.bong_switch);
		bong_switch.setOnSwitchStateChangeListener(this);
		if(bongSwitch==0){
			//设置false
			bong_switch.setChecked(false);
		}else{
			//设置true
			bong_switch.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.here_set_layout_back:
			// Reports RESULT_OK so the caller can tell that the screen closed through this button.
			this.setResult(RESULT_OK);
			finish();
			break;
		}
	}
	
	
	/**
	 * Builds the packet from ObtainPacket, puts the flag under the bongSwitch key and hands it to
	 * SetTaskStatus with task code 18, the same code HereSet uses.
	 */
	public void bong(int bong) {
		Packet packet = ObtainPacket();   
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("bongSwitch", bong);
		packet.setCommandtype(BluetoothCmd.HERE_BLE_BONG_SET.getValue());
		packet.setMap(map);
		SetTaskStatus(18, packet);
	}

		
	//Switch开关事件
	@Override
	public void onSwitchStateChange(int id, boolean isOn) {
		// A switch turned on sends 1 and a switch turned off sends 0, matching the values read
		// from the extra.
		if(isOn){
			bong(1);
		}else{
			bong(0);
		}
	}
	
	
	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);
		
	}

}
