/*
 * A dialog with no title bar that lists a string array under a title, with a cancel button that
 * dismisses it. The constructor only stores the title, the array and the click listener. onCreate
 * builds the views and hands that listener to the ListView, so the clicked position indexes the
 * array the adapter reads from mList. An array passed to setData appears only after
 * notifyDataChanged, which needs the adapter that onCreate creates.
 */
package com.telvolia.ylcrmapp.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.telvolia.ylpmapp.R;

public class ChoiceItemDialog extends Dialog {
	private Context mContext;
	private ListView listView;
	ItemAddAdapter adapter;
	private TextView txtTitle;
	private ImageButton btnCancel;
	private String title;
	private String[] mList = null;
	private AdapterView.OnItemClickListener onItemClickListener;

	public ChoiceItemDialog(Context context,String title,String[] list,AdapterView.OnItemClickListener onItemClickListener) {
		super(context);
		this.mContext = context;
		this.title=title;
		this.mList = list;
		this.onItemClickListener=onItemClickListener;
	}

	public void setData(String[] list) {
		this.mList = list;
	}

	/**
	 * Writes straight to txtTitle, which exists only after onCreate has set the content view;
	 * onCreate itself calls this with the constructor's title.
	 */
	public void setTitle(CharSequence title) {
		txtTitle.setText(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, because a window feature must be set before content is
		// added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choiceitem_dialog);
		this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		setTitle(title);
		this.btnCancel = (ImageButton) this.findViewById(R.id.btnCancel);
		this.btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoiceItemDialog.this.dismiss();
			}
		});
		this.listView = (ListView) this.findViewById(R.id.lst);
		adapter = new ItemAddAdapter();
		this.listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each time the dialog starts, the list scrolls back to its first row.
		listView.setSelection(0);  
	}

	public void notifyDataChanged() {
		adapter.notifyDataSetChanged();
	}

	public class ItemAddAdapter extends BaseAdapter {
		public int getCount() {
			// A null array shows as an empty list instead of failing.
			return mList != null ? mList.length : 0;
		}

		public Object getItem(int position) {
			return mList != null ? mList[position] : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			String tag = (String) getItem(position);
			// A row is inflated only when there is no recycled view to reuse; either way its text
			// is set again for the current position.
			if (convertView == null) {
				convertView = View.inflate(ChoiceItemDialog.this.mContext,
						R.layout.choiceitem_dialog_list_tem, null);
			}
			TextView value = (TextView) convertView.findViewById(R.id.value);
			value.setText(tag);
			return convertView;
		}
	}
}
