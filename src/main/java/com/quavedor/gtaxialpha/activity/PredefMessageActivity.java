/*
 * Lists the predefined messages, broadcasts the one the user taps to all agents and then closes.
 * The list comes from the first PredefMessages record in DataManager, split into GTaxiMessage
 * entries on comma and semicolon separators. The adapter and the tap handler both index the same
 * messages array, so each list position maps directly onto one entry.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quavedor.communication.Protocol;
import com.quavedor.data.DataManager;
import com.quavedor.data.GTaxiMessage;
import com.quavedor.data.PredefMessages;
import com.quavedor.gtaxialpha.GTaxiApp;
import com.quavedor.gtaxialpha.R;

import java.util.List;

public class PredefMessageActivity extends Activity {
	
	private LinearLayout backButton;
	private List<PredefMessages> predefMsgList;	
	private ListView msgListView;
	
	/**
	 * Starts empty, so with no stored record the adapter reports zero rows and no tap can index
	 * the array.
	 */
	private GTaxiMessage[] messages = new GTaxiMessage[0];
		
	private AdapterView.OnItemClickListener itemclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
		{
			// The position indexes messages directly because the adapter shows one row per array
			// entry in the same order.
			GTaxiMessage pre=messages[position];
			
			GTaxiApp._instance.getCommMgr().write(
					Protocol.message_gprs(Protocol.ALL_AGENTS, pre.message));
			
			// The screen finishes first and the confirmation text is then shown through the
			// application object rather than through this screen.
			finish();			
			GTaxiApp._instance.showMessage("!Mensaje enviado!");
		}
	};
	
	private View.OnClickListener backButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};
	
	private BaseAdapter messageAdapter= new BaseAdapter() {
		
		@Override
		public View getView(int location, View convertView, ViewGroup parent) {
			// A new TextView is built for every row, ignoring convertView, and filled from the
			// entry at the same position.
			TextView tvItem = new TextView(PredefMessageActivity.this);
			tvItem.setEllipsize(TextUtils.TruncateAt.END);
			tvItem.setTextSize(30);
			LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
			para.setMargins(0, 10, 0, 10);
			
			tvItem.setText(messages[location].message);
			
			return tvItem;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int location) {
			return messages[location];
		}
		
		@Override
		public int getCount() {
			return messages.length;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.predef_message_activity);
		
		msgListView = (ListView)findViewById(R.id.msgListView);
		backButton  = (LinearLayout)findViewById(R.id.backButton);
		backButton.setOnClickListener(backButtonListener);
		
		getIntent().getStringExtra("serviceId");
		predefMsgList = DataManager.getInstance().QPredef_Messages();
				
		// Only the first stored record is used; any further records are ignored.
		if(predefMsgList.size()>0)
		{
			messages=predefMsgList.get(0).getMessages((char) Protocol.COMMA_ASCII,(char) Protocol.SEMICOLON_ASCII);	
		}
		
		msgListView.setAdapter(messageAdapter);
		msgListView.setOnItemClickListener(itemclickListener);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
