/*
 * Backs a grid of main-screen buttons described by MainButtonEntity. Each cell shows an icon, a
 * name in the entity's text color, and an optional dot. The icon comes from a local drawable for
 * the NATIVE type or is loaded from a URL through GlideUtil for the WEB type. Holders are created
 * through ButterKnife and stored in each cell's tag for reuse.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.norvonix.primary.R;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.component.AppJsonFileReader;
import com.norvonix.primary.model.MainButtonEntity;

import java.util.ArrayList;

public class CommonButtonGridViewAdapter extends BaseAdapter {
    private ArrayList<MainButtonEntity> buttonEntities;
    private Context context;

    public CommonButtonGridViewAdapter(Context context, ArrayList<MainButtonEntity> buttonEntities) {
        this.context = context;
        this.buttonEntities = buttonEntities;
    }

    @Override
    public int getCount() {
        return buttonEntities.size();
    }

    /**
     * The narrowed return type lets getView use the entity without a cast.
     */
    @Override
    public MainButtonEntity getItem(int position) {
        return buttonEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_button, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MainButtonEntity entity = getItem(position);

        if (entity != null) {
            // An entity with an empty or null TAG first has its text, dot and image blanked, so
            // nothing from a recycled cell remains. Either way, the extra view is hidden.
            if (entity.getTAG() != null && entity.getTAG().length() != 0) {
                holder.view.setVisibility(View.GONE);
            } else {
                holder.itemStudentButtonText.setText("");
                holder.itemStudentButtonDot.setVisibility(View.GONE);
                holder.itemStudentButtonImage.setImageDrawable(null);
                holder.view.setVisibility(View.GONE);
            }
            // Types other than NATIVE and WEB leave the icon untouched here. After an empty TAG,
            // that means the icon stays blank.
            if (AppJsonFileReader.NATIVE.equals(entity.getType())) {
                holder.itemStudentButtonImage.setImageDrawable(entity.getImage());
            } else if (AppJsonFileReader.WEB.equals(entity.getType())) {
                GlideUtil.showAngleImage(context, entity.getHttpImage(), holder.itemStudentButtonImage);
            }
            holder.itemStudentButtonText.setText(entity.getName());
            holder.itemStudentButtonText.setTextColor(entity.getTextColor());
            holder.itemStudentButtonDot.setVisibility(entity.isShowDot() ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        @BindView(R.id.item_student_button_image)
        public ImageView itemStudentButtonImage;
        @BindView(R.id.item_student_button_dot)
        public ImageView itemStudentButtonDot;
        @BindView(R.id.item_student_button_text)
        public TextView itemStudentButtonText;
        @BindView(R.id.view)
        public View view;
        @BindView(R.id.divider_slender)
        public View dividerSlender;
        @BindView(R.id.divider_thick)
        public View dividerThick;

        ViewHolder(View view) {
            ButterKnife.bind(this,view);
        }

    }

}
