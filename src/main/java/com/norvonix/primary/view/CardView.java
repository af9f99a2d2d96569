/*
 * Inflates item_card into this frame and shows one card's number, name and state icon from a
 * CardItem. Clicks on the state icon and the edit button go through one shared listener that
 * passes the row position to a CardSetListener. The position is taken from an Integer given to
 * setTag, so tag the view before clicks are expected; until then it stays 0. hideModify and
 * showModify switch both controls between read-only and editable.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.card.CardItem;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.CardSetListener;

public class CardView extends FrameLayout {
    private CardSetListener mOnShowItemClick;
    private Context mContext;
    ImageView imgView;
    private int position;
    TextView card_number ;
    TextView card_name;
    ImageView card_button;
    Button edit_button;
    public CardView(Context context) {
        this(context, null);
    }
    public CardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * The other two constructors delegate here, so every path inflates the layout once and then
     * runs init, which needs the inflated children to exist.
     */
    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_card, this, true);
        init();
    }

    private void init() {
        imgView = (ImageView)findViewById(R.id.card_item_image);
        card_number = (TextView)findViewById(R.id.card_number);
        card_name = (TextView)findViewById(R.id.card_name);
        card_button = (ImageView)findViewById(R.id.card_button);
        card_button.setOnClickListener(mOnClickListener);
        edit_button = (Button)findViewById(R.id.edit_btn);
        edit_button.setOnClickListener(mOnClickListener);
    }

    public void setImg(String url) {
        GlideUtil.showImage(mContext, url, imgView);
    }

    /**
     * Only states 1 and 2 set an icon; any other value leaves whatever icon the view already
     * shows.
     */
    public void setData(CardItem bean) {
        card_number.setText(bean.card_number);
        card_name.setText(bean.card_name);
        if (bean.card_state == 1) {
            card_button.setImageResource(R.drawable.agree);
        } else if (bean.card_state == 2) {
            card_button.setImageResource(R.drawable.disagree);
        }
    }

    private OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener field is read at click time, so setOnShowItemClick works whether it is
            // called before or after the view is built.
            switch (v.getId()){
                case R.id.card_button:
                    if(mOnShowItemClick !=null)
                        mOnShowItemClick.onConfirmClik(position, v);
                    break;
                case R.id.edit_btn:
                    if (mOnShowItemClick !=null)
                        mOnShowItemClick.onEditClick(position,v);
                    break;
            }

        }
    };

    @Override
    public void setTag(Object tag) {

        // Non-Integer tags are still stored by the superclass but leave the position unchanged.
        if(tag instanceof Integer)
        {
            this.position = (Integer)tag;
        }
        super.setTag(tag);
    }

    public void setOnShowItemClick(CardSetListener listener)
    {
        this.mOnShowItemClick = listener;
    }

    public void hideModify() {
        // A disabled icon does not fire clicks, so in this state neither control reaches the
        // listener.
        edit_button.setVisibility(GONE);
        card_button.setEnabled(false);
    }
    public void showModify() {
        edit_button.setVisibility(VISIBLE);
        card_button.setEnabled(true);
    }
}
