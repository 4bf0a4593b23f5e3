/*
 * Backs an expandable list of body measurements. Each group row shows an icon, name, value with a
 * unit and a high/normal/low badge. A group has one child, holding the advice text and a scale,
 * only when the entry has advice text. Entries are read by position from the list given to the
 * constructor, so units and scale shapes depend on their order. Groups and children are built with
 * separate tagged holders. The three getResult* methods map the entry's type text to the badge
 * background, label and colour. All child scales share the width computed once in the constructor.
 */
package com.solrania.platform.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solrania.platform.R;
import com.solrania.platform.entity.PhysicalDetails;
import com.solrania.platform.util.CtUtils;

import java.util.ArrayList;

public class PhysicalListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<PhysicalDetails> distn = new ArrayList<PhysicalDetails>();

    private int viewWidth;

	public  PhysicalListAdapter(Context context, ArrayList<PhysicalDetails> data) {
        
        this.context = context;
        this.distn  = data;
        float tb = context.getResources().getDimension(R.dimen.historyscore_tb);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Scale width: screen width minus twice the historyscore_tb dimension, truncated to an
        // int.
        viewWidth = (int) (CtUtils.getScreenWidth(context)-2*tb);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Returns 1 when the entry has advice text and 0 when it is null or empty, so a group without
     * advice cannot be expanded.
     */
    public int getChildrenCount(int groupPosition) {
    	String results = distn.get(groupPosition).textChild;
    	if(results==null || results.equals("")){
    		return 0;
    	}else{
    		return 1;
    	}
    }

    public Object getGroup(int groupPosition) {
        return null;
    }

    public int getGroupCount() {
        return distn.size();
    }
    public long getGroupId(int groupPosition) {
    	return groupPosition;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean hasStableIds() {
        return true;
    }
    /**
     * Returns the high drawable when type equals the localized heigh string and the normal
     * drawable when it equals normal. Any other value gets the low drawable. The type must be
     * non-null.
     */
    public int getResultBg(int id){
    	String result = distn.get(id).type;
    	return result.equals(context.getString(R.string.heigh))?
    			R.drawable.icon_py_high:
    			result.equals(context.getString(R.string.normal))
    			?R.drawable.icon_py_normal:R.drawable.icon_py_low;
    }
    /**
     * Returns the matching localized label, so a type that is neither heigh nor normal is shown as
     * the low string.
     */
    public String getResultStr(int id){
    	String result = distn.get(id).type;
    	return result.equals(context.getString(R.string.heigh))?
    			context.getString(R.string.heigh):
    				result.equals(context.getString(R.string.normal))
    			?context.getString(R.string.normal):context.getString(R.string.low);
    }
    /**
     * Same three-way mapping as getResultBg, returning one of three fixed ARGB colour ints for the
     * badge text.
     */
    public int getResultColor(int id){
    	String result = distn.get(id).type;
    	return result.equals(context.getString(R.string.heigh))?
    				0xffea691b:result.equals(context.getString(R.string.normal))?0xff3dc96b:0xff1898e1;
    }
    private class ViewHolder{
    	public TextView icon;
    	public TextView text;
    	public TextView number;
    	public TextView type;
    }
    private class ViewHolderChild{
		public TextView list_item_physical_child_text_left;
		public TextView list_item_physical_child_text_right;
		public TextView list_item_physical_child_img_graline;
		public TextView list_item_physical_child_img_point;
		public TextView list_item_physical_child_text_results;
	}
    public View getGroupView(int groupPosition, boolean isExpanded, 
            View convertView, ViewGroup parent) {
    	ViewHolder holder;
    	// The group holder is created only for a freshly inflated row; recycled rows reuse the
    	// holder stored in their tag.
    	if (convertView == null) {
    		holder = new ViewHolder();
    		 convertView = mInflater.inflate(R.layout.list_item_physical, null);
    		 holder.icon = (TextView) convertView.findViewById(R.id.list_item_physical_icon);
    		 holder.text = (TextView) convertView.findViewById(R.id.list_item_physical_name);
    		 holder.number = (TextView) convertView.findViewById(R.id.list_item_physical_value);
    		 holder.type = (TextView) convertView.findViewById(R.id.list_item_physical_type);
    		 convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}
    	
	    holder.icon.setBackgroundResource(distn.get(groupPosition).icon);
        holder.text.setText(""+distn.get(groupPosition).text);
        String houzui = "";
		// The unit depends on the group position: 0 and 4 are kg, 1–3 and 5 are %, 6 is kcal, and
		// anything else has none.
		switch(groupPosition){
		case 0:
		case 4:
			houzui = "kg";
			break;
		case 1:
		case 2:
		case 3:
		case 5:
			houzui = "%";
			break;
		case 6:
			houzui = "kcal";
			break;
		}
        // A value of exactly 0 is treated as "no measurement". It shows "- -" and hides the badge,
        // and the badge is made visible again in the other branch for recycled rows.
        if(distn.get(groupPosition).number==0){
        	holder.number.setText("- -");
        	holder.type.setVisibility(TextView.GONE);
        }else{
        	holder.number.setText(distn.get(groupPosition).number+houzui);
        	holder.type.setVisibility(TextView.VISIBLE);
        	holder.type.setBackgroundResource(getResultBg(groupPosition));
        	holder.type.setText(getResultStr(groupPosition));
        	holder.type.setTextColor(getResultColor(groupPosition));
        }
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

		ViewHolderChild holderChild;
    	if (convertView == null) {
    		holderChild = new ViewHolderChild();
    		
    		 convertView = mInflater.inflate(R.layout.list_item_physical_child_one, null);
    		 holderChild.list_item_physical_child_text_left = (TextView) convertView.findViewById(R.id.list_item_physical_child_text_left);
    		 holderChild.list_item_physical_child_text_right = (TextView) convertView.findViewById(R.id.list_item_physical_child_text_right);
    		 holderChild.list_item_physical_child_img_graline = (TextView) convertView.findViewById(R.id.list_item_physical_child_img_graline);
    		 holderChild.list_item_physical_child_img_point = (TextView) convertView.findViewById(R.id.list_item_physical_child_img_point);
    		 holderChild.list_item_physical_child_text_results = (TextView) convertView.findViewById(R.id.list_item_physical_child_text_results);
    		 convertView.setTag(holderChild);
    	} else {
    		holderChild = (ViewHolderChild) convertView.getTag();
    	}
    	//数据显示
    	float valueLeft = distn.get(groupPosition).min;
		float valueRight = distn.get(groupPosition).max;
		String results = distn.get(groupPosition).textChild;
		if(results==null || results.equals("")){
			results = context.getResources().getString(R.string.physical_unknow);
		}
		//单位
		String houzui = "";
		// This switch has no cases for 5 or 6, so the child labels for those groups carry no unit,
		// unlike the group row.
		switch(groupPosition){
		case 0:
		case 4:
			houzui = "kg";
			break;
		case 1:
		case 2:
		case 3:
			houzui = "%";
			break;
		}
		
    	// Float concatenation prints the decimal form, e.g. min 18.5 with kg gives "18.5kg".
    	holderChild.list_item_physical_child_text_left.setText(valueLeft+houzui);
    	holderChild.list_item_physical_child_text_right.setText(valueRight+houzui);
		holderChild.list_item_physical_child_text_results.setText(results);
		//配置进度
		float currentValues = 0;
		float leftValues = 0;
		float rightValues = 0;
		float parts = 0;
		float percent = 0;
		currentValues = distn.get(groupPosition).number;
		// Groups 3 and 4 use a one-sided scale from 0 to three times min, with the right label
		// hidden. For example, with min 10, viewWidth 900 and value 15: parts = 30 and percent =
		// 30, so the pointer sits at x = 450. The value 0 or below pins it to 0, and 30 or above
		// pins it to 900.
		if(groupPosition==3 ||groupPosition==4){
			holderChild.list_item_physical_child_text_right.setVisibility(TextView.GONE);
			holderChild.list_item_physical_child_img_graline.setBackgroundResource(R.drawable.icon_physique_graline_1);
			leftValues = 0;
			rightValues = valueLeft * 3;
			parts = 3 * valueLeft;
			percent = viewWidth / parts;
			if (currentValues <= leftValues) {
				holderChild.list_item_physical_child_img_point.setX(0);
			} else if (currentValues >= rightValues) {
				holderChild.list_item_physical_child_img_point.setX(viewWidth);
			} else {
				holderChild.list_item_physical_child_img_point.setX((currentValues - leftValues)* percent);
			}
			// On the one-sided scale the pointer is blue below min and green otherwise.
			if(currentValues < valueLeft){
				holderChild.list_item_physical_child_img_point.setBackgroundResource(R.drawable.bg_py_blue);
			} else {
				holderChild.list_item_physical_child_img_point.setBackgroundResource(R.drawable.bg_py_green);
			}
		}else{
			// The right label and track image are reset here because a recycled child may last
			// have shown group 3 or 4.
			holderChild.list_item_physical_child_text_right.setVisibility(TextView.VISIBLE);
			holderChild.list_item_physical_child_img_graline.setBackgroundResource(R.drawable.icon_physique_graline);
			// Other groups use three equal bands from min−(max−min) to max+(max−min). For example,
			// with min 18.5, max 24, viewWidth 990 and value 22: leftValues = 13 and percent = 60,
			// so x = (22 − 13) × 60 = 540. The mapping relies on max differing from min.
			leftValues = valueLeft - (valueRight - valueLeft);
			rightValues = valueRight + (valueRight - valueLeft);
			parts = (valueRight - valueLeft);
			percent = viewWidth / (parts * 3);
			if (currentValues <= leftValues) {
				holderChild.list_item_physical_child_img_point.setX(0);
			} else if (currentValues >= rightValues) {
				holderChild.list_item_physical_child_img_point.setX(viewWidth);
			} else {
				holderChild.list_item_physical_child_img_point.setX((currentValues - leftValues)* percent);
			}
			// The pointer is blue below min, green from min to max inclusive, and yellow above
			// max. The three tests do not overlap, so exactly one background applies.
			if(currentValues < valueLeft){
				holderChild.list_item_physical_child_img_point.setBackgroundResource(R.drawable.bg_py_blue);
			}
			if (currentValues >= valueLeft &&currentValues <= valueRight) {
				holderChild.list_item_physical_child_img_point.setBackgroundResource(R.drawable.bg_py_green);
			}
			if (currentValues > valueRight){
				holderChild.list_item_physical_child_img_point.setBackgroundResource(R.drawable.bg_py_yellow);
			}
		}
        return convertView;
    }

    public static interface ViewBinder {

        boolean setViewValue(View view, Object data,
                String textRepresentation);
    }

	public long getItemId(int arg0) {
		return arg0;
	}

   
}
