/*
 * Shows one day's weight card. A gauge circle shows that date's stored weight, and a horizontally
 * scrolling polyline of stored weights drives the weight, BMI and date labels for whichever point
 * sits under the screen centre. onCreate builds the views, loads the day's Physical record and the
 * weight and date lists from PhysicalDao, and WeightLine then reports its point x-coordinates
 * before drawing; onListPre and the pre-draw listeners use them to position the scroll. When a
 * touch ends, the handler polls the scroll offset until it stops and then snaps to the nearest
 * point. New readings come from the manual entry screen or from Bluetooth scale packets in
 * onReceive, and every one goes through updateWeightLine.
 */
package com.solrania.platform.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.bluetooth.BluetoothCmd;
import com.solrania.platform.bluetooth.BluetoothCmdRed;
import com.solrania.platform.common.BaseActivity;
import com.solrania.platform.common.Packet;
import com.solrania.platform.dao.hardware.HardwareDao;
import com.solrania.platform.dao.physical.PhysicalDao;
import com.solrania.platform.entity.Hardware;
import com.solrania.platform.entity.Lm2Weight;
import com.solrania.platform.entity.Physical;
import com.solrania.platform.entity.User;
import com.solrania.platform.util.CtUtils;
import com.solrania.platform.util.JsonGenerator;
import com.solrania.platform.util.UiCommon;
import com.solrania.platform.view.MyHorizontalScrollView;
import com.solrania.platform.view.MyScrollListener;
import com.solrania.platform.view.Rotateanin;
import com.solrania.platform.view.WeightCircle;
import com.solrania.platform.view.WeightLine;
import com.solrania.platform.view.WeightXuXian;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CardWeight extends BaseActivity implements MyScrollListener, WeightLine.OnPreListener, View.OnTouchListener, View.OnClickListener {

	private WeightLine weightLine;
	private WeightCircle weightCircle;
	private LinearLayout linearLayout;
	private List<Float> weights;
	private List<String>dateList;
	private TextView weightText;
	private TextView bmiText;
	private TextView weightCursor;
	private WeightXuXian xuXian;
	/**
	 * Last scroll offset seen by onMyScorllChange; updateWeightLine compares it with its computed
	 * target so it does not re-highlight and scroll when the view is already there.
	 */
	private int recordX;
	/** 折线上相邻两点的间距，单位px*/
	private float interval_left_right;
	private RelativeLayout relativeLayout; 
	private MyHorizontalScrollView scroll;
	private int pwidth;
	private int pHeight;
	private TextView weight_date;
	TextView weight_text_title;
	TextView weight_text_record;
	private Button weight_bt_back;
	User user;
	List<Hardware>hardware;
	/**
	 * Content x under the screen centre, that is the scroll offset plus half the screen width;
	 * onMoveToPoint snaps from its last value.
	 */
	private int myX;
	/**
	 * Set true while the polling handler still sees the offset changing; cleared on touch and when
	 * snapping starts.
	 */
	private boolean isScoll;
	/**
	 * Makes onListPre act only on the first qualifying call, so later redraws do not pull the
	 * scroll back.
	 */
	private boolean isLockPre;
	
	/**
	 * True while the circle animation runs for temporary lemon2 readings, so startAnima is called
	 * once per weighing.
	 */
	private boolean isLockTemp;
	RelativeLayout circle_content;
	//	display
	TextView weight_view_rotating;
	Button weight_circle_bt_weight;
	private TextView weight_circle_text_weight;
	/**
	 * Previous displayWeight, kept so onReceive can count consecutive equal lemon1 readings.
	 */
	float weightTemp;
	float displayWeight;
	float circleWeight;
	/**
	 * Reference weight for the gauge: a weight equal to target gives a 180 degree arc.
	 */
	float target;

	
	//	anin
	Rotateanin rn;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_weight);
		pwidth = CtUtils.getScreenWidth(this);
		pHeight= CtUtils.getScreenHeight(this);
		user=User.getUserInfo(this);
		
		initView();
		initData();
		
		
		
		// Target comes from height in cm: for uheight 170, usex "0" gives (170-100)*0.9 = 63, any
		// other value gives 63-2.5 = 60.5.
		if(user.usex.equals("0")){//男
			target = (user.uheight-100.0F)*0.9F;
		}else{
			target = (user.uheight-100.0F)*0.9F-2.5F;
		}
		
		// The address is taken only when exactly one "lemon2" device is bound; otherwise it stays
		// empty and getLemonData scans instead of connecting directly.
		hardware = HardwareDao.queryHardwareInfo(CardWeight.this, user.uid,"lemon2");
		if(hardware!=null&&hardware.size()==1){
			address=hardware.get(0).address;
		}
		
		
	}
	
	
	
	

	public void updateCircleText(){
		weight_circle_text_weight.setText(CtUtils.formatFloatByOne(displayWeight));
	}
	
	

	
	/**
	 * The arc is the weight's fraction of target times 180, truncated to int. With target 63, a
	 * weight of 63 gives 180 and 31.5 gives 90; weights above target give more than 180.
	 */
	public void changeWeightCircle(float currweight,boolean isUp)
	{
		float percent = currweight/target;
		int angle = (int) (percent*180);
		weightCircle.setAngle(angle,isUp);
	}
	
	
	
	
	public void initView() {
		// Starts true so the first stable lemon1 reading can be saved.
		weightBool=true;
		rn = new Rotateanin();
		weight_text_title=(TextView)findViewById(R.id.weight_text_title);
		weight_bt_back=(Button)findViewById(R.id.weight_bt_back);
		weightCircle = (WeightCircle) findViewById(R.id.weight_circle);
		weight_circle_text_weight = (TextView) findViewById(R.id.weight_circle_text_weight);
		weight_date=(TextView)findViewById(R.id.weight_date);
		circle_content=(RelativeLayout)findViewById(R.id.circle_content);
		weight_view_rotating=(TextView)findViewById(R.id.weight_view_rotating);
		scroll = (MyHorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		weightText = (TextView) findViewById(R.id.weight);
		bmiText =(TextView)findViewById(R.id.bmi);
		linearLayout = (LinearLayout) findViewById(R.id.linear);
		weightCursor=(TextView)findViewById(R.id.weight_cursor);
		xuXian=(WeightXuXian)findViewById(R.id.xuxian);
		weight_bt_back.setOnClickListener(this);
		weight_text_record=(TextView)findViewById(R.id.weight_text_record);
		weight_text_record.setOnClickListener(this);
		relativeLayout=(RelativeLayout)findViewById(R.id.relativeLayout1);
	}


	String currentDate="";
	public void initData()
	{
		Packet packet = new Packet();
		SetTaskStatus(16, packet);
		Intent intent=getIntent();
		String dateText=intent.getStringExtra("dateText");
	 	String date=intent.getStringExtra("date");
	 	
	 	// The "date" extra may hold the localized today label; it is replaced by today's date
	 	// string before it is used as a query key.
	 	if(date.equals(getString(R.string.card_today)))
	 		date=CtUtils.getToday(System.currentTimeMillis());
	 	
	 	// Both list queries, here and in updateWeightLine, use today's date rather than the card's
	 	// date.
	 	currentDate=CtUtils.getToday(System.currentTimeMillis());
	 	
	 	
	 	
	 	String  title=getString(R.string.card_text_weight);
	 	weight_text_title.setText(dateText+" "+title);
        // The record link and the tap-to-weigh circle are only enabled when the card shows today.
        if(dateText.equals(getString(R.string.card_today))){
        	 weight_text_record.setVisibility(View.VISIBLE);
        	 circle_content.setOnClickListener(this);
        }
        
        Physical physical=PhysicalDao.queryPhysical(CardWeight.this, date,user.uid);
        setArcWeightAndBmi(physical.weight+"");
        
		// tb is the historyscore_tb dimension in pixels, from which the point spacing is derived.
		float tb = setViewHeight();
		weights=PhysicalDao.queryWeightList(this,user.uid,currentDate);
	    dateList=PhysicalDao.queryDataList(CardWeight.this, user.uid,currentDate);
		initWeightLine(tb);
		setListener();
	}
	
	
	public void setArcWeightAndBmi(String weight) {
		weight_circle_text_weight.setText(weight);
		CtUtils.calculateBmi(Float.parseFloat(weight),user.uheight);
		
	}
	
	/**
	 * The BMI label is rounded to one decimal through bigDecimals.
	 */
	public void setScollWeightAndBmi(String weight) {
		weightText=(TextView) findViewById(R.id.weight);
		bmiText=(TextView) findViewById(R.id.bmi);
		weightText.setText(weight);
		float bmiF = CtUtils.calculateBmi(Float.parseFloat(weight),user.uheight);
		bmiText.setText(CtUtils.bigDecimals(bmiF, 1)+"");
	}
	
	
	private void setListener() {
		scroll.setOnTouchListener(this);
		scroll.setMyScrollListener(this);
	}
	
	/**
	 * Points are 6*tb apart, and the line spans count*spacing (at least one screen width) plus one
	 * more screen width. With pwidth 1080 and tb 20, spacing is 120; 5 weights give 600, which is
	 * raised to 1080, so the view is 2160 wide.
	 */
	public void initWeightLine(float tb) {
		interval_left_right = (float)(6*tb);
		int lineLength = (int) (weights.size() * interval_left_right);
		
		if(pwidth > lineLength){
			lineLength = pwidth;
		}
		weightLine = new WeightLine(this, pwidth+lineLength,interval_left_right);
		weightLine.setPwidth(pwidth);
		weightLine.addWeight(weights);
		linearLayout.addView(weightLine);
		// One-shot listener: once WeightLine is laid out it reads the point x-list, sizes the
		// cursor to default_dp wide by the line height centred in its parent, then removes itself.
		// Returning false cancels that draw pass, so the next frame uses the new layout.
		weightLine.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				xList = weightLine.getXList();
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.default_dp),weightLine.getHeight());
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				weightCursor.setLayoutParams(layoutParams);
				weightLine.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		weightLine.setOnPreListener(this);
	}
	
	
	public float setViewHeight() {
		float tb = getResources().getDimension(R.dimen.historyscore_tb);
		return tb;
	}

	@Override
	public void onMyScorllChange(int x, int y, int oldx, int oldy) {
		//中心线正好落在某个点上时显示该点的数据；落在两点之间时改变线段和游标的颜色
		if(xList!=null&&xList.size()>0){
			recordX = x;
			myX = x + pwidth/2;
			int j=0;
				for (Integer pointXY : xList) {
					if(myX == pointXY){
						float bmiF = CtUtils.calculateBmi(weights.get(j),user.uheight);
						String weightStr=CtUtils.formatFloatByOne(weights.get(j));
						String bmi=CtUtils.formatFloatByOne(bmiF);
						weightText.setText(weightStr);
						bmiText.setText(bmi);
						String oldData=dateList.get(j);
						// Keeps the text after the first '-'; with no '-', indexOf gives -1 and
						// the whole string is kept.
						String dataText=oldData.substring(oldData.indexOf("-")+1, oldData.length());
						weight_date.setText(dataText);
						// A zero line x with a point x set highlights the point; the
						// between-points branch below does the reverse.
						weightLine.changeLineColorX = 0;
						weightLine.changePointColorX = pointXY;
						weightLine.setPointColor(weights.get(j), user);
						weightCursor.setBackgroundColor(weightLine.getPointColor());
						break;
					}
					j++;
				}
				for (int i = 0; i < xList.size()-1 ; i++) {
					int lineX = xList.get(i);
					int nextLineX = xList.get(i+1);
					if(myX > lineX && myX < nextLineX){
						//更改颜色
						weightLine.changePointColorX = 0;
						weightLine.changeLineColorX = xList.get(i);
						weightLine.setPointColor(weights.get(i), user);
						weightCursor.setBackgroundColor(weightLine.getPointColor());
						break;
					}
				}
		}
	}
	
	private List<Integer> list = new ArrayList<Integer>();
	private int lastX = 0;
	/**
	 * Message code shared by onTouch and the handler's own reposts, so only polling messages are
	 * handled.
	 */
	private int touchEventId =  -9983761;
	/* 折线上各点的x坐标，由weightLine在绘制前提供 */
	private List<Integer> xList;
	/**
	 * After a finger lift, each message compares scrollX with lastX. While it differs, the handler
	 * stores it and reposts 1 ms later; when two reads match, the fling has stopped and
	 * onMoveToPoint snaps.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			View scroller = (View) msg.obj;
			if(msg.what == touchEventId){
				if(lastX == scroller.getScrollX()){
					onMoveToPoint();
				}else{
					isScoll  = true;
					handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 1);
					lastX = scroller.getScrollX();
					
				}
			}
		}
		// Adding half the spacing to myX and finding the segment that holds the result rounds to
		// the nearest point. With spacing 120 and points at 480 and 600, myX 530 gives 590, which
		// snaps to 480; myX 545 gives 605, which lands in the next segment and snaps to 600. A
		// value past the last point snaps to the last point.
		public void onMoveToPoint() {
			//滚动停止后吸附到离中心线最近的点
			if(xList.size()!=0){
				isScoll  = false;
				for (int i = 0; i < xList.size() - 1; i++) {
					int lineX = xList.get(i);
					int nextLineX = xList.get(i + 1);
					if (myX + interval_left_right/2 >= lineX && myX + interval_left_right/2 < nextLineX) {
						scroll.smoothScrollTo(lineX - pwidth / 2, 0);
						break;

					}
				}
				float f=myX + interval_left_right/2;
				if (f >= xList.get(xList.size()-1)) {
					scroll.smoothScrollTo(xList.get(xList.size()-1) - pwidth / 2, 0);
				}
			}
			
		}
	};

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the scroll view still handle the touch itself.
		isScoll  = false;
		int eventAction = event.getAction();
		switch (eventAction) {
		case MotionEvent.ACTION_UP:
			handler.sendMessageDelayed(handler.obtainMessage(touchEventId, v), 5);
			break;
		}
		return false;
	}
	@Override
	public void onListPre(List<Integer> xList) {
		if(xList != null && xList.size() > 0 && scroll.getScrollX() == 0 && !isLockPre){
			isLockPre = true;
			if(xList.size() == 1){//如果只有一个数据的话 直接显示该数据的值以及颜色
				float bmiF = CtUtils.calculateBmi(weights.get(0),user.uheight);
				
				
				String weightStr=CtUtils.formatFloatByOne(weights.get(0));
				String bmi=CtUtils.formatFloatByOne(bmiF);
				weightText.setText(weightStr);
				bmiText.setText(bmi);
				String oldData=dateList.get(0);
				String dataText=oldData.substring(oldData.indexOf("-")+1, oldData.length());
				weight_date.setText(dataText);
				
				
				
				weightLine.changeLineColorX = 0;
				weightLine.changePointColorX = xList.get(0);
				weightLine.setPointColor(weights.get(0), user);
				weightCursor.setBackgroundColor(weightLine.getPointColor());
			}else{
				int smoothX = (int) (xList.get(xList.size() - 2) - pwidth/2 + interval_left_right);
				scroll.scrollTo(smoothX, 0);
			}
		}
	}



	/**
	 * Re-enables saving of lemon1 readings; onReceive posts it 10 seconds after each save.
	 */
	@SuppressLint("HandlerLeak")
	Handler WeightHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			weightBool=true;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				String weight = data.getStringExtra("weight");
				Physical physical=new Physical();
				physical.weight=Float.parseFloat(weight);
				physical.bmi=CtUtils.calculateBmi(physical.weight, user.uheight);
				physical.date=CtUtils.getDateToday();
				physical.isUpdate=1;
				physical.time=CtUtils.getTodayTime(System.currentTimeMillis());
				//本地化数据
				updateWeightLine(weight, physical, true);
				
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Inserts first so the reload includes the new record, then refreshes the circle, both lists,
	 * the line data and the scroll labels. The pre-draw listener waits for the redraw before
	 * centring the newest point.
	 */
	public void updateWeightLine(String weight,Physical physical,boolean isUpdate) {
		PhysicalDao.insert(CardWeight.this, physical, user);
		setArcWeightAndBmi(weight);
		weights.clear();
		weights=PhysicalDao.queryWeightList(this,user.uid,currentDate);
	    dateList=PhysicalDao.queryDataList(CardWeight.this, user.uid,currentDate);
		weightLine.addWeight(weights);
		weightLine.invalidate();
		setScollWeightAndBmi(weight);
		
		weightLine.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				xList = weightLine.getXList();
				if(xList != null && xList.size() > 0){
					int smoothX;
					// If the counts match, the last point is centred; otherwise the scroll goes
					// one spacing past the last drawn point.
					if(weights.size()==xList.size()){
						smoothX=(int)xList.get(xList.size() - 1)- pwidth / 2;
					}else{
						smoothX=(int) ((xList.get(xList.size() - 1)- pwidth / 2 + (interval_left_right)));
					}
					
					if (recordX != smoothX) {
						//如果有新的记录添加  点位为新的记录点 且UI改变
						weightLine.changeLineColorX = 0;
						weightLine.changePointColorX = smoothX;
						weightLine.setPointColor(weights.get(weights.size() - 1), user);
						scroll.smoothScrollTo(smoothX, 0);
					}
				}
				weightLine.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		// Bulk imports pass false so updateWeightDate is not called once per record; its JSON
		// errors are only printed.
		if(isUpdate){
			try {
				PhysicalDao.updateWeightDate(getApplicationContext(),  user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	

	@Override
	public void onClick(View v) {
		// The back button closes the screen. The record link opens SetUserWeight with the circle's
		// current text. The circle starts a scale reading.
		switch (v.getId()) {
		case R.id.weight_bt_back:
			CardWeight.this.finish();
			break;
		case  R.id.weight_text_record:
			
			String weight=weight_circle_text_weight.getText().toString().trim();
			Intent intent=new Intent();
			intent.setClass(CardWeight.this, SetUserWeight.class);
			intent.putExtra("weight", weight);
			startActivityForResult(intent, 0);
			break;
		case  R.id.circle_content:
			getLemonData();
			break;

		}
		
	}
	
	
	
	String address="";
	//连接lemon
	public void getLemonData() {
		//没有绑定的Lemon设备时给出提示
		if (hardware != null && hardware.size() == 0) {
			UiCommon.theToast(this, getString(R.string.you_don_it_have_any_lemon_binding));
				return;
		}
		// 点击后开启动画
		if (rn.getAnimationState() == -1){
			rn.rotating(weight_view_rotating);
		}
		else {
			return;
		}
		//没有已知地址时先扫描，否则直接连接指定的Lemon设备
		if(address.equals("")){
			bluetoothScan(true);
		}else{
			bleConnection(address, "lemon2");
		}
	}
	
	
	//判断是否为锁定数据的对手
	boolean lemon2Lock = false;
	
	/**
	 * Gate for saving lemon1 readings; it stays false for 10 seconds after each save.
	 */
	boolean weightBool;
	
	/**
	 * Count of consecutive lemon1 packets whose weight equals the one before.
	 */
	int w_count;
	
	
	
	@Override
	public void onReceive(int what, Packet packet) {
		super.onReceive(what, packet);
	
		if(packet !=null){
			if(what==BluetoothCmdRed.MSG_LM1_WEIGHT_DATA.getValue()){
					// ln1_weight arrives in tenths: 655 becomes 65.5.
					int weightLn1 = Integer.parseInt(packet.getMap().get("ln1_weight")+"");
					float weightF1 = weightLn1/10.0F;
					updateCircleText();
					weightTemp = displayWeight;
					displayWeight = weightF1;
					// Four equal readings in a row such as 65.5, 65.5, 65.5, 65.5 give three equal
					// comparisons, so w_count reaches 3 and the weight is saved. Any change resets
					// the count.
					if(weightTemp == displayWeight) {
						if(weightBool){
							w_count++;
							if(w_count>=3){
								Message message=new Message();
								message.what =1;
								WeightHandler.sendMessageDelayed(message, 10*1000);
								weightBool=false;
								w_count=0;
								Physical physical=new Physical();
								physical.weight=displayWeight;
								physical.bmi=CtUtils.calculateBmi(physical.weight, user.uheight);
								physical.date=CtUtils.getToday(System.currentTimeMillis());
								physical.time=CtUtils.getTodayTime(System.currentTimeMillis());
								physical.isUpdate=1;
								updateWeightLine(CtUtils.formatFloatByOne(displayWeight),physical,true);
							}
						}
					}else{
						w_count=0;
					}
			}
			if(what == BluetoothCmdRed.MSG_LM2_TEMP_WEIGHT.getValue()){
				// A temporary lemon2 reading is only displayed. The first one starts the circle
				// animation, and a zero reading stops it.
				float tempWeight = Float.parseFloat((packet.getMap().get("ln2_resultTemp")+""));
				lemon2Lock = false;
				displayWeight = tempWeight;
				updateCircleText();
				
				if(!isLockTemp){
					isLockTemp = true;
					weightCircle.startAnima();
				}
				if(displayWeight == 0 && isLockTemp){
					isLockTemp = false;
					weightCircle.endAnima();
				}
			}
			if(what == BluetoothCmdRed.MSG_LM2_LOCK_WEIGHT.getValue()){
				// Only the first lock packet after a temporary reading or device discovery is
				// saved.
				if(!lemon2Lock){
					isLockTemp = false;
					lemon2Lock =true;
					weightCircle.endAnima();
					float lockWeight = Float.parseFloat((packet.getMap().get("ln2_resultLock")+""));
					displayWeight = lockWeight;
					updateCircleText();
					circleWeight = 0;
					
					Physical physical=new Physical();
					physical.weight=displayWeight;
					physical.bmi=CtUtils.calculateBmi(physical.weight, user.uheight);
					physical.date=CtUtils.getToday(System.currentTimeMillis());
					physical.time=CtUtils.getTodayTime(System.currentTimeMillis());
					physical.isUpdate=1;
					updateWeightLine(CtUtils.formatFloatByOne(displayWeight),physical,true);
				}
			}
			if(what == BluetoothCmdRed.MSG_DEVICE_FOUND.getValue()){
				if(packet.getDeviceType().equals("lemon2")){
					lemon2Lock = false;
					isLockTemp = false;
					weightCircle.endAnima();
				}
			}
			// Once connected, it asks the scale for all stored records through task 18.
			if(what==BluetoothCmdRed.MSG_CONNECT_SUCCAAD.getValue()){
				Packet sendpacket=ObtainPacket();
				sendpacket.setCommandtype(BluetoothCmd.COMM_GET_ALL_RECORD.getValue());
				SetTaskStatus(18, sendpacket);
			}
		   // Each device record is inserted with its own date and time, with isUpdate false. The
		   // labels and circle show the current displayWeight, while each inserted record carries
		   // the device's weight.
		   if(what==BluetoothCmdRed.MSG_LM2_GET_ALL_RECORD_FINISH.getValue()){
			   String weightList=packet.getMap().get("lm2_weightArray").toString();
			   List<Lm2Weight>list=JsonGenerator.jsonToWeight(weightList);
			    for (int i = 0; i < list.size(); i++) {
			    	Physical physical=new Physical();
			    	float temp=Float.parseFloat(list.get(i).resultWeightStr);
			    	String date=list.get(i).dateStr;
			    	String time=list.get(i).hmsTime;
			    	
			    	physical.weight=temp;
					physical.bmi=CtUtils.calculateBmi(physical.weight, user.uheight);
					physical.date=date;
					physical.time=time;
					physical.isUpdate=1;
					updateWeightLine(CtUtils.formatFloatByOne(displayWeight),physical,false);
				   
			    	
			    	
				}
			   
			   
			   
			  
		   }
		}
	}
	
	
	
	
	
	
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bluetooth is closed after the base class teardown.
		bluetoothClose();
	}

}
