/*
 * Binds five parallel string lists, one entry per order line, to rows of a ListView. The row count
 * comes from productNums, so the other four lists need at least as many entries. Rows are recycled
 * through a ViewHolder stored in the row's tag, and every field is reset on each bind.
 */
package com.tellerio.yizhengtong.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellerio.yizhengtong.R;

import java.util.List;

/**
 * 交易信息详情列表适配器
 */

public class DrugListViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Entries at the same index in these five lists describe the same row.
	 */
	private List<String> productNums;
	private List<String> commodityInfos;
	private List<String> unitPrices;
	private List<String> commodityImages;
	private List<String> totalPrices;

	public DrugListViewAdapter(Context context, List<String> productNums,
			List<String> commodityInfos, List<String> unitPrices,
			List<String> commodityImages, List<String> totalPrices) {
		this.mInflater = LayoutInflater.from(context);
		this.context = context;
		this.productNums = productNums;
		this.commodityInfos = commodityInfos;
		this.unitPrices = unitPrices;
		this.commodityImages = commodityImages;
		this.totalPrices = totalPrices;
	}

	@Override
	public int getCount() {
		return productNums.size();
	}

	@Override
	public Object getItem(int position) {
		// The item for a row is its product number string.
		return productNums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once; later binds reuse the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.drug_order_list_item, null);
			holder.productNum = (TextView) convertView.findViewById(R.id.list_drug_number);
			holder.commodityInfo = (TextView) convertView.findViewById(R.id.list_drug_name);
			holder.totalPrice = (TextView) convertView.findViewById(R.id.list_drug_amount);
			holder.unitPrice = (TextView) convertView.findViewById(R.id.list_drug_price);
			holder.commodityImage = (ImageView) convertView.findViewById(R.id.drug_list_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.productNum.setText(productNums.get(position).toString());
		holder.commodityInfo.setText(commodityInfos.get(position).toString());
		holder.unitPrice.setText(unitPrices.get(position).toString());
		holder.totalPrice.setText(totalPrices.get(position).toString());
		
		// The image code "1" or "2" picks one of two drug images, and any other value shows the
		// default order image.
		if(commodityImages.get(position).equals("1")){
			holder.commodityImage.setImageResource(R.drawable.drugone);
		}else if(commodityImages.get(position).equals("2")){
			holder.commodityImage.setImageResource(R.drawable.drugtwo);
		}else{
			holder.commodityImage.setImageResource(R.drawable.drug_order_img);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById is not repeated on each bind.
	 */
	static class ViewHolder {
		public TextView productNum;
		public TextView commodityInfo;
		public TextView unitPrice;
		public TextView totalPrice;
		public ImageView commodityImage;
	}

}
