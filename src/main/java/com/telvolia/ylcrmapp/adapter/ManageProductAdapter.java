/*
 * Lists products for multi-select. Rows whose ID is 0 are drawn as blue headers without a
 * checkbox; other rows are indented, white and carry a checkbox bound to the product's IsCheck
 * flag. Tapping the check area flips IsCheck and redraws the list, and getCheckList later collects
 * the checked products.
 */
package com.telvolia.ylcrmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylpmapp.R;

import java.util.ArrayList;

public class ManageProductAdapter extends AdapterBase<Product> {
	private Context context;

	public ManageProductAdapter(Context context, ArrayList<Product> _list) {
		super();
		this.context = context;
		setList(_list);
	}

	@Override
	protected View getExView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Views are recycled through the holder, so each branch below resets colour, visibility
		// and listener; otherwise a row would keep settings from the product it showed before.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.cm_publishdetailitem, null);
			holder.txt_product = ((TextView) view.findViewById(R.id.txt_product));
			holder.et_quantity = ((TextView) view.findViewById(R.id.et_quantity));
			holder.cbx_check = ((CheckBox) view.findViewById(R.id.cbx_check));
			holder.ll_check = (LinearLayout) view.findViewById(R.id.ll_check);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.txt_product.setText(getList().get(position).getShortName());
		holder.et_quantity.setVisibility(View.GONE);

		if (getList().get(position).getID() == 0) {
			holder.txt_product.setTextColor(Color.BLUE);
			holder.cbx_check.setVisibility(View.GONE);
			// Clearing the listener matters for recycled views: a listener left from an item row
			// would toggle the item at its captured position when the header is tapped.
			holder.ll_check.setOnClickListener(null);
			view.setBackgroundColor(Color.rgb(219, 238, 244));
		} else {
			// Four leading spaces indent items under their header.
			holder.txt_product.setText("    " + holder.txt_product.getText().toString());
			holder.txt_product.setTextColor(Color.BLACK);
			view.setBackgroundColor(Color.WHITE);
			holder.cbx_check.setChecked(getList().get(position).IsCheck);
			holder.cbx_check.setVisibility(View.VISIBLE);
			holder.ll_check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					getList().get(position).IsCheck = !getList().get(position).IsCheck;
					ManageProductAdapter.this.notifyDataSetChanged();
				}
			});
		}

		return view;

	}

	/**
	 * 获取选择的产品
	 * @return 产品列表
	 */
	public ArrayList<Product> getCheckList() {
		// Returns a new list in list order; headers cannot be toggled here, so it holds them only
		// if their IsCheck was set elsewhere.
		ArrayList<Product> items = new ArrayList<Product>();
		for (Product m : getList()) {
			if (m.IsCheck) {
				items.add(m);
			}
		}
		return items;
	}

	static class ViewHolder {
		public CheckBox cbx_check;
		public TextView txt_product;
		public TextView et_quantity;
		public LinearLayout ll_check;
	}

	@Override
	protected void onReachBottom() {

	}

}
