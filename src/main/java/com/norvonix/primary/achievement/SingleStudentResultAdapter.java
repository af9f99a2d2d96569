/*
 * Shows a ranked list of students, each row holding a rank, avatar, name and score from a
 * SingleStudentResultItem. Ranks 1 to 3 appear as gold, silver and bronze medal backgrounds with
 * no text, and other ranks appear as plain text. The last row shows a foot line instead of a
 * divider. Row views are reused through a ViewHolder kept in the tag.
 */
package com.norvonix.primary.achievement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;

import java.util.ArrayList;
import java.util.List;

public class SingleStudentResultAdapter extends BaseAdapter {
    private List<SingleStudentResultItem> dataList = new ArrayList<>();
    private Context mContext;
    private ViewHolder mViewHolder;
    class ViewHolder {
        TextView rank;
        ImageView avatar;
        TextView name;
        TextView score;
        View foot;
        View divider;
    }

    public SingleStudentResultAdapter(Context context, List<SingleStudentResultItem> result) {
        mContext = context;
        // The list is held by reference, not copied, so getCount and getItem always follow the
        // caller's list.
        dataList = result;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public SingleStudentResultItem getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row has its child views looked up once. A recycled row gets them back from the
        // tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_student_result, viewGroup, false);
            mViewHolder = new ViewHolder();
            mViewHolder.rank = (TextView) view.findViewById(R.id.rank_txt);
            mViewHolder.name = (TextView) view.findViewById(R.id.name_txt);
            mViewHolder.score = (TextView) view.findViewById(R.id.score_txt);
            mViewHolder.divider = view.findViewById(R.id.divider);
            mViewHolder.foot = view.findViewById(R.id.foot_line);
            mViewHolder.avatar = (ImageView) view.findViewById(R.id.head_img);
            view.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) view.getTag();
        }
        // Reset first, because a recycled row may still carry a medal or a rank number from an
        // earlier position.
        mViewHolder.rank.setText("");
        mViewHolder.rank.setBackground(null);
        SingleStudentResultItem item = getItem(i);
        // The rank string must parse as an integer, or parseInt throws. For example, "2" gets the
        // silver medal and "7" is shown as the text "7".
        switch (Integer.parseInt(item.getRank())) {
            case 1:
                mViewHolder.rank.setBackgroundResource(R.drawable.icon_gold_medal);
                break;
            case 2:
                mViewHolder.rank.setBackgroundResource(R.drawable.icon_silver_medal);
                break;
            case 3:
                mViewHolder.rank.setBackgroundResource(R.drawable.icon_bronze_medal);
                break;
            default:
                mViewHolder.rank.setText(dataList.get(i).getRank());
                break;
        }
        mViewHolder.name.setText(dataList.get(i).getName());
        mViewHolder.score.setText(dataList.get(i).getScore());
        // Each bind loads the avatar into the ImageView again, so a recycled row gets the current
        // student's image.
        GlideUtil.showImage(mContext, dataList.get(i).getAvatar(), mViewHolder.avatar);
        // With 5 items, index 4 shows the foot line, and indexes 0 through 3 show the divider.
        if (i == getCount() - 1) {
            mViewHolder.foot.setVisibility(View.VISIBLE);
            mViewHolder.divider.setVisibility(View.GONE);
        } else {
            mViewHolder.foot.setVisibility(View.GONE);
            mViewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }
}
