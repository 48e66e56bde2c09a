/*
 * Adapts nine fixed icons for a list or grid. Each icon is an ImageView of full width and the
 * given height, tagged with the tree node at the same position among the children of
 * SystemHUB.m_colTree's root, so the node can be read back from the view.
 */
package com.lorvoza.android.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talvirex.enotree.ENOTreeNode;
import com.lorvoza.android.R;
import com.lorvoza.android.system.SystemHUB;

public class ImageAdapter extends BaseAdapter {
	
	public Context mContext;
	public int height;
	/**
	 * height stays 0 with this constructor, and that 0 becomes the row height of new views.
	 */
	public ImageAdapter(Context c) {
		this.mContext = c;
	}	

	public ImageAdapter(Context c, int nHeight) {
		this.mContext = c;
		this.height = nHeight;
	}

	public int getCount() {
	    return mThumbIds.length;
	}
	
	/**
	 * Items are not exposed here; the matching tree node is carried as the view's tag.
	 */
	public Object getItem(int position) {
		return null;
	}
	
	public long getItemId(int position) {
	    return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
	    ImageView imageView;
	    if (convertView == null) {  // if it's not recycled, initialize some attributes
	        imageView = new ImageView(mContext);
	        imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
	        imageView.setScaleType(ImageView.ScaleType.CENTER);
	        imageView.setClickable(false);
	        imageView.setFocusable(false);
	    } else {
	        imageView = (ImageView) convertView;
	    }

	    // A recycled view keeps the layout it was given when created and only gets a new image and
	    // tag.
	    imageView.setImageResource(mThumbIds[position]);
	    // Follows bortherNode links position times, so position 2 yields the root's third child;
	    // if the chain is shorter, the tag is null.
	    ENOTreeNode nextNode = SystemHUB.m_colTree.getRootNode().childNode;
        if (nextNode != null) {
			for (int i = 0; i < position && nextNode != null; i++)
				nextNode = nextNode.bortherNode;
		}
		imageView.setTag(nextNode);
	    return imageView;
	}
	
	// references to our images
	public Integer[] mThumbIds = {
	    R.drawable.i_mobile_stock,R.drawable.i_mobile_exchange,R.drawable.i_mobile_m_trade,
	    R.drawable.i_mobile_cfe,R.drawable.i_mobile_fund,R.drawable.i_mobile_deposit,
	    R.drawable.i_mobile_wealth,R.drawable.i_mobile_service,R.drawable.i_mobile_setting
	};

}
