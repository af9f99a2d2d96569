/*
 * Builds the list header from the components that ComponentManager reports for the school
 * fragment, filling up to four fixed icon slots in the order of that list. initView loads the
 * component list before filling the slots, since setView reads it, then attaches the inflated
 * layout. setOpenRod and setCloseRod map component identifiers back to slot indexes to show or
 * hide the dot in that slot.
 */
package com.norvonix.primary.school;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.BbcApplication;
import com.norvonix.primary.R;
import com.norvonix.primary.component.ComponentManager;
import com.norvonix.primary.component.ComponentParent;

import java.util.ArrayList;

public class MainSchoolListViewHeader extends RelativeLayout {

    private RelativeLayout mContainer;
    /**
     * Order defines slot position: element i drives slot i for i from 0 to 3, and later elements
     * have no slot.
     */
    private ArrayList<ComponentParent> componentParents;
    public MainSchoolListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public MainSchoolListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // FILL_PARENT is the older name of MATCH_PARENT, so the inflated layout fills this view.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Inflated with no parent, so the root's own layout parameters are dropped and lp is used
        // when it is added.
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mainschool_listview_header, null);
        // Must come before setView, which reads componentParents.
        setModule();
        setView();
        addView(mContainer, lp);
        setGravity(Gravity.BOTTOM);
        mContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Each check is cumulative. With three components, slots 0, 1 and 2 each get an icon, a name
     * and a visible layout, while slot 3 keeps the visibility the layout file gives it.
     */
    public void setView() {
        if (componentParents.size() >= 1) {
            ImageView icon = (ImageView) mContainer.findViewById(R.id.circle_teachers_layout);
            icon.setImageResource(componentParents.get(0).geticonID());
            TextView label = (TextView) mContainer.findViewById(R.id.textf02888);
            label.setText(componentParents.get(0).getName());
            mContainer.findViewById(R.id.school_teachers_layout).setVisibility(VISIBLE);
        }
        if (componentParents.size() >= 2) {
            ImageView icon = (ImageView) mContainer.findViewById(R.id.circle_news_layout);
            icon.setImageResource(componentParents.get(1).geticonID());
            TextView label = (TextView) mContainer.findViewById(R.id.textf0288);
            label.setText(componentParents.get(1).getName());
            mContainer.findViewById(R.id.school_news_layout).setVisibility(VISIBLE);
        }
        if (componentParents.size() >= 3) {
            ImageView icon = (ImageView) mContainer.findViewById(R.id.circle_school_works);
            icon.setImageResource(componentParents.get(2).geticonID());
            TextView label = (TextView) mContainer.findViewById(R.id.textf028889);
            label.setText(componentParents.get(2).getName());
            mContainer.findViewById(R.id.school_pic_layout).setVisibility(VISIBLE);
        }
        if (componentParents.size() >= 4) {
            ImageView icon = (ImageView) mContainer.findViewById(R.id.circle_school_cook);
            icon.setImageResource(componentParents.get(3).geticonID());
            TextView label = (TextView) mContainer.findViewById(R.id.textf0288890);
            label.setText(componentParents.get(3).getName());
            mContainer.findViewById(R.id.school_cook_layout).setVisibility(VISIBLE);
        }
    }

    /**
     * Asks ComponentManager for the components attached to the school fragment's class name and
     * stores the returned list as is.
     */
    public void setModule() {
        ComponentManager componentManager = new ComponentManager(BbcApplication.context);
        componentParents = componentManager.sycToParent("com.norvonix.primary.school.MainPubSchoolFragment");
        if (componentParents.size() == 0) {

        }
    }

    public ArrayList<ComponentParent> getComponentParents() {
        return componentParents;
    }

    /**
     * Walks the components in order and, for each one, the given identifiers. At the first match
     * it shows that slot's dot and returns, so one call changes at most one dot. For components
     * [A, B] and openRods [B, A], only slot 0 is shown. An empty array changes nothing.
     */
    public void setOpenRod(String[] openRods) {
        for (int i = 0; i < componentParents.size(); i++) {
            for (String str : openRods) {
                if (componentParents.get(i).getIdentify().equals(str)) {
                    setRodView(i, true);
                    return;
                }
            }
        }
    }

    /**
     * Uses the same scan as setOpenRod, hiding the dot of the first matching component only.
     */
    public void setCloseRod(String[] closeRods) {
        for (int i = 0; i < componentParents.size(); i++) {
            for (String str : closeRods) {
                if (componentParents.get(i).getIdentify().equals(str)) {
                    setRodView(i, false);
                    return;
                }
            }
        }
    }

    /**
     * index maps to the dot of slot 0 to 3. INVISIBLE keeps the dot's space in the layout, and any
     * other index does nothing.
     */
    private void setRodView(int index, boolean visibility) {
        switch (index) {
            case 0:
                if (visibility) {
                    mContainer.findViewById(R.id.dot_school_guanwang).setVisibility(VISIBLE);
                } else {
                    mContainer.findViewById(R.id.dot_school_guanwang).setVisibility(INVISIBLE);
                }
                break;
            case 1:
                if (visibility) {
                    mContainer.findViewById(R.id.dot_school_news).setVisibility(VISIBLE);
                } else {
                    mContainer.findViewById(R.id.dot_school_news).setVisibility(INVISIBLE);
                }
                break;
            case 2:
                if (visibility) {
                    mContainer.findViewById(R.id.dot_school_works).setVisibility(VISIBLE);
                } else {
                    mContainer.findViewById(R.id.dot_school_works).setVisibility(INVISIBLE);
                }
                break;
            case 3:
                if (visibility) {
                    mContainer.findViewById(R.id.dot_school_cook).setVisibility(VISIBLE);
                } else {
                    mContainer.findViewById(R.id.dot_school_cook).setVisibility(INVISIBLE);
                }
                break;
            default:
                break;
        }

    }
}
