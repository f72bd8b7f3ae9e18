/*
 * Shows sales-volume detail rows, each with a product name and a quantity split into two packaging
 * units, and in state 1 lets the user edit item quantities with a number picker. Rows whose
 * product is 0 are headers with blue text and no quantity. The picked number is stored as the
 * total quantity and also split into the two unit counts on the row object itself, after which the
 * list redraws.
 */
package com.telvolia.ylcrmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolia.ylcrmapp.component.NumberPickerDialog;
import com.telvolia.ylcrmapp.model.SalesVolumeDetail;
import com.telvolia.ylpmapp.R;

import java.util.ArrayList;

public class SalesVolumeDetailAdapter extends AdapterBase<SalesVolumeDetail> {

	private Context context;
	/**
	 * Set once by the constructor; only the value 1 makes item rows editable.
	 */
	private int State = 0;

	/**
	 * 
	 * @description 构造函数
	 * 
	 * @param context
	 * @param listProduct
	 * @param _state  
	 */
	public SalesVolumeDetailAdapter(Context context, ArrayList<SalesVolumeDetail> listProduct, int _state) {
		super();
		this.context = context;
		setList(listProduct);
		State = _state;
	}

	@Override
	protected View getExView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.cm_salevolumeproduct_item, null);
			holder.txt_product = ((TextView) view.findViewById(R.id.txt_product));
			holder.et_quantity = ((TextView) view.findViewById(R.id.et_quantity));

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.txt_product.setText(getList().get(position).getProductName());

		// When both unit counts are zero or below, the row shows a plain 0. Otherwise counts of 2
		// and 1 appear as 2, the name from getPackingName_T, 1, then the name from
		// getPackingName_P.
		if (getList().get(position).getQuantity_T() <= 0 && getList().get(position).getQuantity_P() <= 0) {
			holder.et_quantity.setText("0");
		} else {
			holder.et_quantity.setText(getList().get(position).getQuantity_T() + getList().get(position).getPackingName_T()
					+ getList().get(position).getQuantity_P() + getList().get(position).getPackingName_P());
		}

		if (getList().get(position).getProduct() == 0) {
			holder.txt_product.setTextColor(Color.BLUE);
			holder.et_quantity.setVisibility(View.GONE);
			view.setBackgroundColor(Color.rgb(219, 238, 244));
		} else {
			holder.txt_product.setText("    " + holder.txt_product.getText().toString());
			holder.txt_product.setTextColor(Color.BLACK);
			holder.et_quantity.setVisibility(View.VISIBLE);
			view.setBackgroundColor(android.R.color.white);
		}

		if (State == 1 && getList().get(position).getProduct() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					NumberPickerDialog dialog = new NumberPickerDialog(context, new NumberPickerDialog.OnMyNumberSetListener() {
						public void onNumberSet(String number, int mode) {
							// With 25 picked and a convert factor of 12, Quantity becomes 25,
							// Quantity_T 2 and Quantity_P 1.
							getList().get(position).setQuantity(Integer.parseInt(number));
							getList().get(position).setQuantity_T(Integer.parseInt(number) / getList().get(position).getConvertFactor());
							getList().get(position).setQuantity_P(Integer.parseInt(number) % getList().get(position).getConvertFactor());
							SalesVolumeDetailAdapter.this.notifyDataSetChanged();
						}
					}, "0", 0, getList().get(position).getProductName() + "(单位:"
							+ getList().get(position).getPackingName_P() + ")销量录入");
					// The picker accepts whole numbers up to 2000 and starts at "0".
					dialog.setMax(2000);
					dialog.SetIsDecimal(false);
					dialog.show();
				}
			});
		}

		// This runs after the header/item branch, so the alternating colour is the final
		// background of every row, headers included: white at even positions, light blue at odd
		// ones.
		int[] colors = new int[] { Color.WHITE, Color.rgb(219, 238, 244) };
		view.setBackgroundColor(colors[position % 2]);// 奇偶行交替背景色

		return view;

	}

	static class ViewHolder {
		public TextView txt_product;
		public TextView et_quantity;
	}

	@Override
	protected void onReachBottom() {

	}
}
