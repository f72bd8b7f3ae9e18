/*
 * Shows products with an entered sales quantity and lets the user enter quantities through a
 * number picker. Quantities are kept as strings in ht_quantity, keyed by the product ID as text
 * and counted in the smallest packaging unit, and every product starts at "0". Each row converts
 * that count into larger and smaller packaging units for display, and picking a number stores it
 * and redraws the list.
 */
package com.telvolia.ylcrmapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvolia.ylcrmapp.component.NumberPickerDialog;
import com.telvolia.ylcrmapp.model.Product;
import com.telvolia.ylpmapp.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class ProductViewAdapter extends AdapterBase<Product> {
	/**
	 * Shared with callers through getht_quantity and setht_quantity; setht_quantity swaps in the
	 * caller's map in place of the one filled by the constructor.
	 */
	private Hashtable<String, String> ht_quantity = new Hashtable<String, String>();
	private Context context;

	/**
	 * @function 构造函数
	 * @param context
	 *            上下文
	 * @param listProduct
	 *            商品列表
	 */
	public ProductViewAdapter(Context context, ArrayList<Product> listProduct) {
		super();
		this.context = context;
		setList(listProduct);
		// 初始化哈希表
		ht_quantity.clear();
		for (Product p : listProduct) {
			ht_quantity.put(String.valueOf(p.getID()), "0");
		}
	}

	public Hashtable<String, String> getht_quantity() {
		return ht_quantity;
	}

	public void setht_quantity(Hashtable<String, String> value) {
		ht_quantity = value;
	}

	/**
	 * Stays 0 unless setCurID is called; only while it is 0 do item rows open the number picker.
	 */
	private int CurID;

	public void setCurID(int value) {
		CurID = value;
	}

	@Override
	protected View getExView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.cm_salevolumeproduct_item, null);
			holder.txt_product = ((TextView) view
					.findViewById(R.id.txt_product));
			holder.et_quantity = ((TextView) view
					.findViewById(R.id.et_quantity));

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.txt_product.setText(getList().get(position).getShortName());
		String value = ht_quantity.get(String.valueOf(getList().get(position)
				.getID()));
		// Stays shown when the stored value is not digits only, or when it converts to zero in
		// both units.
		holder.et_quantity.setText("0");

		if (TextUtils.isDigitsOnly(value)) {
			int quantity = Integer.parseInt(value);
			// The count is split by the product's convert factor. With 25 stored and a factor of
			// 12, the row shows 2 of the traffic packaging and 1 of the packaging unit, each
			// number followed by its unit name.
			int Quantity_T = quantity
					/ getList().get(position).getConvertFactor();
			int Quantity_P = quantity
					% getList().get(position).getConvertFactor();
			if (Quantity_T > 0 || Quantity_P > 0) {
				holder.et_quantity.setText(Quantity_T + getList().get(position).getTrafficPackagingName()
						+ Quantity_P + getList().get(position).getPackagingName());
			}
		}

		// ID 0 marks a header row: blue text, no quantity and a light blue background.
		if (getList().get(position).getID() == 0) {
			holder.txt_product.setTextColor(Color.BLUE);
			holder.et_quantity.setVisibility(View.GONE);
			view.setBackgroundColor(Color.rgb(219, 238, 244));
		} else {
			holder.txt_product.setText("    "
					+ holder.txt_product.getText().toString());
			holder.txt_product.setTextColor(Color.BLACK);
			holder.et_quantity.setVisibility(View.VISIBLE);
			view.setBackgroundColor(Color.WHITE);
		}

		if (CurID == 0 && getList().get(position).getID() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The picker starts at "0" in mode 0 and allows whole numbers up to 2000; its
					// result replaces the stored count for this product's ID, and then the list
					// redraws.
					NumberPickerDialog dialog = new NumberPickerDialog(context,
							new NumberPickerDialog.OnMyNumberSetListener() {
								public void onNumberSet(String number, int mode) {
									ht_quantity.put(String
											.valueOf(getList().get(position)
													.getID()), number);
									ProductViewAdapter.this
											.notifyDataSetChanged();
								}
							}, "0", 0, getList().get(position).getFullName() + "(单位:"
									+ getList().get(position).getPackagingName() + ")销量录入");
					dialog.setMax(2000);
					dialog.SetIsDecimal(false);
					dialog.show();
				}
			});

		}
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
