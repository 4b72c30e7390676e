/*
 * Lets the user type an address, shows matching suggestions, and opens a MapOptionDialog for the
 * chosen address. Each edit of the text box starts a worker thread that calls
 * Topology.find_addresses, stores the list in addressItems and posts an empty message. The
 * main-thread handler then rebuilds galleryView with one row per suggestion. Tapping a row copies
 * its text into the box. The go button resolves the box text with find_address and shows a
 * MapOptionDialog for it. This dialog closes itself when that dialog is dismissed with result 0.
 */
package com.dordanor.mapapi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordanor.mapapi.MapCanvasView;
import com.dordanor.mapapi.R;
import com.dordanor.mapapi.data.Topology;
import com.dordanor.util.LonLat;
import com.dordanor.util.Marker;

import java.util.ArrayList;
import java.util.List;

public class AddressDialog extends Dialog {
	
	/* Buttons in dialog */
	private Button goToButton;
	private Button cancelButton;
    private EditText findTextB;
    private List<String> addressItems = new ArrayList<String>();
    private LinearLayout galleryView;
    /**
     * Bound to the main looper so the view rebuild runs on the UI thread even though the lookup
     * finishes on a worker thread; the message carries nothing and only triggers a rebuild from
     * the field.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
    	
    	public void handleMessage(Message inputMessage) {
    		galleryView.removeAllViews();
    		// read once: a lookup may replace the list while the rows are built
    		List<String> items = addressItems;
    		for (int i=0; i< items.size(); i++) {
    			galleryView.addView(getView(items.get(i), i));
    		}
    	}
    };
    
	private MapCanvasView mpCv;

	public AddressDialog(Context context, MapCanvasView mpCv) {
		super(context);
		
		init(mpCv);
	}
	
	public AddressDialog(Context context, MapCanvasView mpCv, LonLat position) {
		super(context);
		init(mpCv);
	}

	public void init(MapCanvasView mpCv) {
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		setContentView(R.layout.find_adress_dialog);
        this.mpCv = mpCv;
        findTextB = (EditText) findViewById(R.id.findAddressBox);
        galleryView = (LinearLayout) findViewById(R.id.galleryView);
        goToButton = (Button) findViewById(R.id.selectButton);
    	cancelButton = (Button) findViewById(R.id.closeButton);
        
        findTextB.addTextChangedListener(watcherListener);
        goToButton.setOnClickListener(gotoListener);
    	cancelButton.setOnClickListener(cancelButtonListener);
	}
	
	private View.OnClickListener gotoListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Unlike the suggestion lookup, this resolution runs on the UI thread inside the
			// click.
			LonLat result = Topology.getInstance().find_address(findTextB.getText().toString());
			Marker marker = new Marker(result);
			MapOptionDialog mop = new MapOptionDialog(v.getContext(), mpCv, marker);
			// The window width is set after construction and before show, so the option dialog
			// spans the screen width.
			mop.getWindow().setLayout(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			mop.setOnDismissListener(dismissListener);
	        mop.show();
	    }
	};
	
	DialogInterface.OnDismissListener dismissListener= new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			MapOptionDialog mop = (MapOptionDialog)dialog;
			// MapOptionDialog sets result to 1 only from its cancel button, so 0 means show-on-map
			// or route was chosen and the address dialog closes too; after cancel the user stays
			// here to edit the text.
			if (mop.getResult() == 0) {
				dismiss();
			}
		}
	};  
    
	private View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dismiss();
		}
	}; 

    private TextWatcher watcherListener = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        // Each edit starts its own thread so the database query stays off the UI thread; the
        // thread replaces addressItems before posting, and the handler reads the list after that.
        public void afterTextChanged(final Editable s) {
        	
        	Thread t = new Thread(new Runnable(){
                public void run(){
                	addressItems = Topology.getInstance().find_addresses(s.toString());
        			Message msg  = handler.obtainMessage();
        			handler.sendMessage(msg);
                }
        	});
            t.start(); 
        }
    }; 

    /**
     * Builds one suggestion row; position only controls striping, so rows 0, 2 and 4 get a gray
     * background and rows 1 and 3 do not.
     */
    private View getView(String addrItem, int position) {
		LinearLayout layout = new LinearLayout(this.getContext());
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.setGravity(Gravity.CENTER);
		
		TextView adressText = new TextView(this.getContext());
		adressText.setTextSize(40);
		adressText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adressText.setPadding(10, 1, 10, 1);
		if (position % 2 == 0)
			adressText.setBackgroundColor(Color.GRAY);
		adressText.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				TextView tv = (TextView)v;
				// Both the clear and the append fire afterTextChanged, and each starts a lookup
				// whose result later rebuilds the rows cleared just below.
				findTextB.setText("");
				findTextB.append(tv.getText());
				galleryView.removeAllViews();
			}
		});
		adressText.setText(addrItem);
		
		layout.addView(adressText);
		return layout;
	}
}
