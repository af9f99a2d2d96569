/*
 * Lists comment entries, each showing a category icon and label chosen from a numeric key, plus a
 * star rating. The list holds KeyValue pairs. Each key is parsed as an integer category from 1 to
 * 9, and each value is parsed as the number of stars. One holder field is reused across bindings
 * and is refilled from the row's tag on recycled views.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;
import com.norvonix.primary.R;
import com.norvonix.primary.model.KeyValue;

import java.util.ArrayList;

public class CommentDetailAdapter  extends BaseAdapter {
    private Context mContext;
    private ArrayList<KeyValue> mImages ;
    private ViewHolder mViewHolder;

    public CommentDetailAdapter(Context context, ArrayList<KeyValue> keyValues){
        mContext = context;
        mImages = keyValues ;
    }

    @Override
    public int getCount() {
        return mImages.size() ;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the list's layout parameters to
            // the row without adding it to the list.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_studentcomment, parent, false);

            mViewHolder = new ViewHolder() ;
            mViewHolder.mImageView = (ImageView)convertView.findViewById(R.id.image_cmment_item) ;
            mViewHolder.desc = (TextView)convertView.findViewById(R.id.text_comment_desc) ;
            mViewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.comment_ratingbar) ;

            convertView.setTag(mViewHolder) ;
        } else {
            mViewHolder = (ViewHolder) convertView.getTag() ;
        }

        // key and value must both be integer strings, or Integer.valueOf throws
        // NumberFormatException. Keys 1 to 9 map to emotion, politeness, exercise, labor, games,
        // dining, study, hygiene and sleep.
        KeyValue keyValue = mImages.get(position) ;
        // 显示相应图片
        switch (Integer.valueOf(keyValue.key)) {
            case 1:
                mViewHolder.mImageView.setImageResource(R.drawable.emotion);
                mViewHolder.desc.setText("情绪");
                break;
            case 2:
                mViewHolder.mImageView.setImageResource(R.drawable.polite);
                mViewHolder.desc.setText("礼貌");
                break;
            case 3:
                mViewHolder.mImageView.setImageResource(R.drawable.execise);
                mViewHolder.desc.setText("锻炼");
                break;
            case 4:
                mViewHolder.mImageView.setImageResource(R.drawable.labor);
                mViewHolder.desc.setText("劳动");
                break;
            case 5:
                mViewHolder.mImageView.setImageResource(R.drawable.game);
                mViewHolder.desc.setText("游戏");
                break;
            case 6:
                mViewHolder.mImageView.setImageResource(R.drawable.eat);
                mViewHolder.desc.setText("就餐");
                break;
            case 7:
                mViewHolder.mImageView.setImageResource(R.drawable.reading);
                mViewHolder.desc.setText("学习");
                break;
            case 8:
                mViewHolder.mImageView.setImageResource(R.drawable.bodyhealth);
                mViewHolder.desc.setText("卫生");
                break;
            case 9:
                mViewHolder.mImageView.setImageResource(R.drawable.sleeping);
                mViewHolder.desc.setText("睡眠");
                break;
            default:
                break;
        }
        // The parsed value is passed directly as the star count. For example, value "3" gives
        // setStar(3).
        mViewHolder.ratingBar.setStar(Integer.valueOf(keyValue.value));

        return convertView;
    }

    class ViewHolder{
        ImageView mImageView ;
        TextView desc ;
        RatingBar ratingBar ;
    }

}
