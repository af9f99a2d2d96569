/*
 * Binds the CardData list to a ListView, one CardView per card, and reuses row views through a
 * ViewHolder. The adapter reads cardData directly on every call, so the activity only has to call
 * notifyDataSetChanged after changing it. Row actions go to the CardSetListener passed in, whose
 * methods take a row position.
 */
package com.norvonix.primary.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.norvonix.primary.R;
import com.norvonix.primary.common.util.CardSetListener;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.view.CardView;

public class CardsAdapter  extends BaseAdapter {

    private CardData cardData;
    private Context context;

    private CardSetListener cardListener;

    public CardsAdapter(CardData cardData, Context context, CardSetListener cardListener) {
        this.cardData = cardData;
        this.context = context;
        this.cardListener = cardListener;
    }

    @Override
    public int getCount() {
        return cardData.getCards().size();
    }

    @Override
    public Object getItem(int position) {
        return cardData.getCards().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a slot in the list, not a particular card.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {

        CardsAdapter.ViewHolder mViewHolder = null;
        if (view == null) {
            mViewHolder = new CardsAdapter.ViewHolder();
            view = View.inflate(context, R.layout.item_card_layout, null);
            mViewHolder.mShowView = (CardView) view.findViewById(R.id.item_card_layout);
            // The listener is attached only when the row is first inflated; recycled rows keep it.
            mViewHolder.mShowView.setOnShowItemClick(cardListener);
            view.setTag(mViewHolder);

        } else {
            mViewHolder = (CardsAdapter.ViewHolder) view.getTag();
        }

        CardItem item = (CardItem) getItem(position);

        // The tag is set again on every bind because a recycled view may last have shown a
        // different row.
        mViewHolder.mShowView.setTag(position);

        mViewHolder.mShowView.setData(item);
        // App type 3 shows the selected student's picture; any other type shows the logged-in
        // user's picture.
        if(UserDataManager.getInstance().getAppType()==3){
            mViewHolder.mShowView.setImg(UserDataManager.getInstance().getStudentiterm().picture_url);
        }else{
            mViewHolder.mShowView.setImg(UserDataManager.getInstance().getUser().picture_url);
        }

        // Modify controls are shown first and then hidden under the same rule ListCardActivity
        // uses for its add button. This way a recycled row never keeps a hidden state left over
        // from another row.
        mViewHolder.mShowView.showModify();
                    boolean isFirst = UserDataManager.getInstance().getUser().isfirst;
        if(UserDataManager.getInstance().getAppType()== 3 && !isFirst){
            mViewHolder.mShowView.hideModify();
         }

        return view;
    }

    class ViewHolder {
        CardView mShowView;
    }
}
