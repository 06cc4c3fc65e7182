/*
 * Drives a phone keypad screen. Twelve key buttons append their tag text to a digit buffer, the
 * delete key trims or clears that buffer, and a label shows its tail. Each label change runs the
 * TextWatcher callbacks, which toggle the delete key and pass the full buffer to a T9Adapter
 * filter over the contact list cached in XphoneApplication. The sim key places a call using the
 * SIM binding read in onResume, then records the number through a content provider. The buffer and
 * adapter are fields, so they persist across pause and resume while this fragment instance is
 * kept.
 */
package com.torvetra.xphonecontacts.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvetra.xphonecontacts.R;
import com.torvetra.xphonecontacts.XphoneApplication;
import com.torvetra.xphonecontacts.adapter.T9Adapter;
import com.torvetra.xphonecontacts.model.CallLogInfos;
import com.torvetra.xphonecontacts.model.ContactInfo;
import com.torvetra.xphonecontacts.service.PhoneListener;
import com.torvetra.xphonecontacts.utils.ContactsManager;
import com.torvetra.xphonecontacts.utils.DualSimUtils;
import com.torvetra.xphonecontacts.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class DialFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener, TextWatcher {
	
	private static final String TAG = "DialFragment";
    /**
     * Number of trailing characters the label shows. Longer input is shown as ".." plus the last
     * 12 characters.
     */
    private static final int T_LENGTH = 12;
    /**
     * Holds the full typed string. The label may show only a truncated tail, so calling and
     * filtering always read from this buffer, not from the label.
     */
    private StringBuilder textContext = new StringBuilder();

    private Activity context;

    private View view;
    private LinearLayout mBohaopan;
    private TextView mPhone_view;
    
    private ImageView mDelete;
    private ImageView mSim_dial; 

    private ListView mListView; 
    private ArrayList<ContactInfo> listsContact;
    private T9Adapter mT9Adapter = null;
    
    private List<CallLogInfos> mList;    
    private boolean isShowIdle = false;
    
    private PhoneListener phoneListener;
    private TelephonyManager telephonyManager;
    /**
     * Snapshot of the buffer, taken after every label change. onResume uses it to restore the
     * label once anything has been typed.
     */
    private String text_number;
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    /**
     * SIM selection read from ContactsManager on each resume. call() treats 0 as a plain dial, 1
     * as slot 0 and 2 as slot 1.
     */
    private int bindSim;

    
    public DialFragment() {    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		LogUtils.i(TAG, "----- DialFragment onCreate-------");

        // Kept as a field so the click handlers, the adapter and the content resolver all share
        // the same Activity.
        context = getActivity();                

    }

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.home_dial_page, container, false);
		initUI();
		
		return view;
	}
	
    private void initUI() {    	
    	mListView = (ListView) view.findViewById(R.id.contact_list);   	
        mBohaopan = (LinearLayout) view.findViewById(R.id.bohaopan);
        mBohaopan.setVisibility(View.VISIBLE);
        
        mPhone_view = (TextView)view.findViewById(R.id.phone_view);
        mPhone_view.addTextChangedListener(this);
        
        mSim_dial = (ImageView)view.findViewById(R.id.sim);
        mSim_dial.setOnClickListener(this);
        view.findViewById(R.id.image_back).setOnClickListener(this);
        
        mDelete = (ImageView)view.findViewById(R.id.delete);
        
        mDelete.setOnClickListener(this);

        mDelete.setOnLongClickListener(this); 
        // This loop requires the twelve key ids to be consecutive, starting at dialNum1. Each key
        // needs a tag, because onClick appends v.getTag().toString().
        for (int i = 0; i < 12; i++) {
            View dialButton = (View)view.findViewById( 
                    R.id.dialNum1 + i);
            dialButton.setOnClickListener(this);

            dialButton.setOnLongClickListener(this); 
        }    	
    }


	@Override
	public void onResume() {
		super.onResume();		
		listsContact = XphoneApplication.getInstance().getContactBeanList();
		// Uses the list cached in the application, and reloads it from ContactsManager only when
		// that list is null or empty. The reloaded list is written back so later resumes reuse it.
		if (listsContact == null ||listsContact.size()==0) {
			listsContact = ContactsManager.getInstance(context).getContactsFromInternal();
			XphoneApplication.getInstance().setContactBeanList(listsContact);
		}
		
		if(text_number != null){
			// setText fires onTextChanged, which filters the list again with the current buffer.
			// The adapter is then re-fed so that a reloaded contact list takes effect.
			mPhone_view.setText(text_number);
			if (listsContact != null) {
				if (mT9Adapter == null) {
					mT9Adapter = new T9Adapter(context);
				}
				mT9Adapter.assignment(listsContact);
				mListView.setAdapter(mT9Adapter);
			}
		}
		bindSim = ContactsManager.getInstance(context).bindSim();
	}
	
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.delete:
			textContext = new StringBuilder();
			mPhone_view.setText("");
		}		
		// Returns true for every long-pressed view, keys included. The long press is consumed, so
		// no click follows it and no digit is appended.
		return true;
	}


    private void autoChangeTextSize(String str) {
    	
        // For example, 14 typed digits "12345678901234" exceed T_LENGTH, so the label shows
        // "..345678901234" while the buffer keeps all 14.
        textContext.append(str);
        
        if(textContext.length() > T_LENGTH) {
        	mPhone_view.setText ( ".." + textContext.substring(textContext.length() - T_LENGTH));
        } else {
        	mPhone_view.setText (textContext.toString());
        }
    }

    @Override    
    public void onClick(View v) {
    	
        switch(v.getId()) {
        case R.id.image_back:
        	getActivity().finish();
            break;
        case R.id.delete:
        	delete();
        	break;
        case R.id.dialNum1:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum2:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum3:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum4:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum5:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum6:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum7:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum8:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum9:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialx:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialNum0:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.dialj:
            autoChangeTextSize(v.getTag().toString());
            break;
        case R.id.sim:
        	isShowIdle = false;
        	// Tests the label rather than the buffer. An empty label places no call and writes no
        	// record.
        	if(mPhone_view.getText().toString().length() > 0) {

	        	call(textContext.toString());	        	
        	}
        	break;
        default:
            break;
        }
    } 
    
    /**
	 * 拨打电话
	 * */
	public void callPhone(String phone){
		// Builds a tel: URI from the raw string and starts ACTION_CALL through the fragment
		// itself.
		Intent intent = new Intent(Intent.ACTION_CALL);   
		Uri data = Uri.fromParts("tel", phone, null);  
		intent.setData(data);
		startActivity(intent);		
	}
    
	private void call(String phone) {

		LogUtils.i(TAG, "---phone-----" + phone);

		// Only this branch checks the CALL_PHONE permission. If it is not granted, the method
		// returns before the call record below is written.
		if(bindSim == 0){
			Uri uri = Uri.fromParts("tel", phone, null);
			Intent it = new Intent(Intent.ACTION_CALL, uri);

			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				LogUtils.i(TAG, "checkSelfPermission error");
				return;
			}
			context.startActivity(it);
			LogUtils.i(TAG, "----bindSim ==0-------");
		}
		else if(bindSim== 1){
			DualSimUtils.CommonDirectCall(context, phone, 0);
			LogUtils.i(TAG, "----bindSim ==1-------");
		}
		else if(bindSim == 2){
			DualSimUtils.CommonDirectCall(context, phone, 1);
			LogUtils.i(TAG, "----bindSim ==2-------");

		}

		// Runs after any bindSim value, including values other than 0, 1 and 2 that dial nothing.
		// It deletes with no selection, then inserts one row whose "number" column is the dialled
		// string.
		Uri uri_outcall = Uri.parse("content://xphone_contacts" + "/" + "calls_v");
		context.getContentResolver().delete(uri_outcall, null, null);
		ContentValues values = new ContentValues();
		values.clear();
		values.put("number", phone);
		context.getContentResolver().insert(uri_outcall, values);
	}



    private void delete() {

    	//Delete the last position of zifu
        if(textContext.length() > 0) {

            // Removes one character from the full buffer, then re-renders using the same
            // truncation rule as autoChangeTextSize.
            textContext.deleteCharAt(textContext.length() -1);

            if(textContext.length() > T_LENGTH) {

                mPhone_view.setText(".." + textContext.substring(textContext.length() - T_LENGTH));

            } else {

                mPhone_view.setText(textContext.toString());
            }
        } 

    }

    //shaixuan后的电话展示
    private void setContactsAdapter(CharSequence s) {
    	
		// An empty query or a missing contact list hides the list. INVISIBLE keeps its layout
		// space, unlike GONE.
		if (listsContact == null
				|| "".equals(s.toString())) {
			mListView.setVisibility(View.INVISIBLE);
			return;
		}

		// The adapter is created and bound only once. Later calls re-assign the current contact
		// list before filtering, so a list reloaded in onResume is searched.
		if (mT9Adapter == null) {
			mT9Adapter = new T9Adapter(context);
			mT9Adapter.assignment(listsContact);
			mListView.setAdapter(mT9Adapter);
			mListView.setVisibility(View.VISIBLE);
			// Filter.filter publishes its results asynchronously, so the list may briefly show the
			// previous matches.
			mT9Adapter.getFilter().filter(s);
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						if (mBohaopan.getVisibility() == View.VISIBLE) {
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
		}
		else {
		  if (listsContact != null) {
				mT9Adapter.assignment(listsContact);
		  }
		  mListView.setVisibility(View.VISIBLE);
		  mT9Adapter.getFilter().filter(s);
		}
    }
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		//只有在文本框中的字符大于0时才让删除按钮可用
		if(mPhone_view.getText().toString().trim().length() > 0) {
			// A non-blank label enables the delete key. The touch listener below replaces any
			// earlier one and only swaps the icon on press and release.
			mDelete.setImageResource(R.mipmap.x_2);
			mDelete.setEnabled(true);
			mDelete.setClickable(true);
			mDelete.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mDelete.setImageResource(R.mipmap.shanchu1);
						break;
					case MotionEvent.ACTION_UP:
						mDelete.setImageResource(R.mipmap.shanchu);
						break;
						
					}
					// Returning false lets the delete key's click and long-click handlers still
					// receive the event.
					return false;
				}
				
			});
		}else {
			mDelete.setImageResource(R.mipmap.x_1);
			mDelete.setEnabled(false);
			mDelete.setClickable(false);
		}						
			// Passes the full buffer rather than the truncated label text s, so T9 matching sees
			// every digit.
			setContactsAdapter(textContext.toString());				
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		text_number = textContext.toString();

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
 
}
