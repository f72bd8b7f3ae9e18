/*
 * A modal list picker: the constructor stores the title, item list, a property name and a click
 * listener; onCreate builds the views and an adapter; each row's text is read from the item by
 * reflection through its public no-argument getter named "get" plus TextData. setData and
 * setTextData change only fields, so the list shows them once notifyDataChanged runs, and that
 * requires onCreate to have created the adapter.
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

import java.lang.reflect.Method;
import java.util.ArrayList;

public class DropDownDialog<T> extends Dialog {
    private String title;
    private ListView listView;
    private TextView txtTitle;// 标题
    private ImageButton btnCancel;
    private String TextData;
    ItemAddAdapter adapter;
    private ArrayList<T> mList = null;
    private AdapterView.OnItemClickListener onItemClickListener;
    private Context mContext;

    public DropDownDialog(Context context, String title, String dTextData, ArrayList<T> list, AdapterView.OnItemClickListener onItemClickListener) {
        super(context);
        mContext = context;
        this.title = title;
        mList = list;
        this.TextData = dTextData;
        this.onItemClickListener = onItemClickListener;
    }


    public void setData(ArrayList<T> list) {
        mList = list;
    }


    public void setTextData(String value) {
        TextData = value;
    }

    @Override
    public void setTitle(CharSequence title) {
        // txtTitle is assigned only in onCreate, so this override works only after the dialog has
        // been created.
        txtTitle.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.choiceitem_dialog);


        txtTitle = ((TextView) findViewById(R.id.txtTitle));

        setTitle(title);
        btnCancel = ((ImageButton) findViewById(R.id.btnCancel));

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        listView = (ListView) findViewById(R.id.lst);
        adapter = new ItemAddAdapter();
        listView.setAdapter(adapter);
        // Clicks report position and an id equal to position, so the listener can map a row back
        // to the same index in the list.
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so a reopened dialog scrolls back to the first row.
        listView.setSelection(0);
    }

    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    public class ItemAddAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list gives zero rows, so getView is never called for it.
            return mList != null ? mList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mList != null ? mList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;

            // Display text comes from the item's getter named "get" + TextData
            String item = "";
            // This sits outside the try, so a null element throws here.
            Class<? extends Object> objClazz = mList.get(position).getClass();
            try {
                // With TextData "Name" this calls getName(); if no such public method exists or it
                // throws, the exception is caught and the row stays blank.
                Method fieldGetMet = objClazz.getMethod("get" + TextData);
                Object fieldVal = fieldGetMet.invoke(mList.get(position));
                if (fieldVal != null)
                    item = String.valueOf(fieldVal);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A recycled row is reused and only its text is replaced.
            if (convertView == null) {
                view = View.inflate(mContext, R.layout.choiceitem_dialog_list_tem, null);
            } else {
                view = convertView;
            }


            TextView value = (TextView) view.findViewById(R.id.value);

            value.setText(item);
            return view;
        }
    }

}
