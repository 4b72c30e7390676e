/*
 * Lists stored messages in a ViewSwitcher. Its first child shows the list; tapping an entry fills
 * the text view with the sender and body and switches to it. Back returns from the detail to the
 * list, or finishes when the list is already showing. The delete-all menu item clears the stored
 * messages and closes the screen.
 */
package com.quavedor.gtaxialpha.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quavedor.data.DataManager;
import com.quavedor.data.GTaxiMessage;
import com.quavedor.gtaxialpha.R;

import java.util.List;

public class MessageInboxActivity extends Activity {
	private TextView msgTextView;
	private ListView msgListView;
	private List<GTaxiMessage> msgList;
	private ViewSwitcher viewSwitcherMsg;
	private LinearLayout backButton;

	private AdapterView.OnItemClickListener itemclickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// The tapped position indexes msgList directly, because the adapter shows msgList in
			// the same order.
			GTaxiMessage msg = msgList.get(position);
			msgTextView.setText("De:\n" + msg.idAgente + "\nMensaje:\n"
					+ msg.message);
			viewSwitcherMsg.showNext();

		}
	};
	private View.OnClickListener backButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_inbox_activity);
		msgListView = (ListView) this.findViewById(R.id.msgListView);
		msgTextView = (TextView) this.findViewById(R.id.msgTextView);
		backButton = (LinearLayout)findViewById(R.id.backButton);
		viewSwitcherMsg = (ViewSwitcher) findViewById(R.id.viewSwitcherMsg);
		// Messages are loaded once here. The list is not refreshed while the activity stays open.
		msgList = DataManager.getInstance().QMsgControlCenter();
		msgListView.setAdapter(messageAdapter);
		msgListView.setOnItemClickListener(itemclickListener);
		backButton.setOnClickListener(backButtonListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_messages, menu);
		return true;
	}

	private BaseAdapter messageAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new TextView is built on every call, and convertView is not reused. Each row shows
			// only the message body, cut off with an ellipsis at the end.
			TextView tvItem = (new TextView(MessageInboxActivity.this));
			tvItem.setEllipsize(TextUtils.TruncateAt.END);
			tvItem.setTextSize(30f);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 10, 0, 10);
			tvItem.setText(msgList.get(position).message);
			return tvItem;
		}

		@Override
		public long getItemId(int position) {

			// Every row reports id 0, so the click listener relies on position, not id.
			return 0;
		}

		@Override
		public Object getItem(int position) {

			return msgList.get(position);
		}

		@Override
		public int getCount() {
			return msgList.size();

		}

	};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.delete_all:
			// The screen closes right after deleting, so the list it was showing is never redrawn
			// empty.
			DataManager.getInstance().QMsgControlCenterDelete();
			finish();
			return super.onMenuItemSelected(featureId, item);
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Child 0 is the message list. If it is current, back finishes the activity; otherwise the
		// detail is showing and the switcher goes back to the list.
		if (viewSwitcherMsg.getChildAt(0) == viewSwitcherMsg.getCurrentView())
			finish();
		else
			viewSwitcherMsg.showPrevious();

	}

}
