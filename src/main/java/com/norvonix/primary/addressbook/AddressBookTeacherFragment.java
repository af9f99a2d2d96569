/*
 * Shows an address book built from a JSON string passed in the fragment arguments. initData parses
 * it into GroupData and gathers each member of every group into one list without repeats for
 * searching. It then posts a message whose handler binds the top-level group list to an expandable
 * list view. initView wires a search box: any non-empty text swaps the grouped list for a flat
 * list of members whose name contains that text. Result rows show picture, name and phone, plus
 * position and course for teacher entries. Buttons on each row open a one-to-one chat, place a
 * call or dial a short number.
 */
package com.norvonix.primary.addressbook;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.R;
import com.norvonix.primary.activity.imactivity.ActivityChatConversation;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.group.GroupData;
import com.norvonix.primary.model.group.GroupItem;
import com.tencent.TIMConversationType;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBookTeacherFragment extends Fragment {

    /**
     * Root view inflated in onCreateView; initView finds every widget through it, so it must be
     * set before initView runs.
     */
    private
    @Nullable
    View view;
    /**
     * Parsed group data; filled in initData and read again later by the handler when it builds the
     * expandable list adapter.
     */
    private GroupData mData;

    /**
     * Every member across all groups, each kept once; read only by the search watcher as the
     * source to filter.
     */
    private ArrayList<AddressItem> mAllAddressList;
    private RelativeLayout mContainer;
    private TreeNode mRoot;
    private AndroidTreeView mTreeView;
    private EditText mEditSearch;
    private SearchAdapter mAdapter;
    /**
     * Shared by reference with mAdapter: the watcher clears and refills this same list and then
     * notifies the adapter, so replacing the list object would leave the adapter showing a stale
     * one.
     */
    private ArrayList<AddressItem> mSearchResult = new ArrayList<>();
    private ListView mSearchList;
    private ExpandableListView expandlist;

    /**
     * Stores the raw JSON in the arguments bundle under "json", where initData reads it back;
     * arguments are kept when the system re-creates the fragment, unlike constructor parameters.
     */
    public static AddressBookTeacherFragment create(String json) {
        AddressBookTeacherFragment fragment = new AddressBookTeacherFragment();
        Bundle b = new Bundle();
        b.putString("json", json);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Runs on the thread that created the fragment once its current work ends, so the message
     * posted in initData is handled after initView has assigned expandlist, which is still null
     * when the message is sent.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ArrayList<GroupItem> list = mData.getList();
            AddressExpandableListAdapter addressExpandableListAdapter = new AddressExpandableListAdapter(list, getActivity());
            expandlist.setAdapter(addressExpandableListAdapter);

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_address_book, null);

        // The order matters: initView builds the tree view on mRoot, which initData creates, and
        // initView also sets expandlist before the handler posted by initData runs.
        initData();
        initView();
        return view;
    }

    private void initData() {
        mData = new GroupData();
        JSONObject temp = null;
        String json = getArguments().getString("json");
        // On malformed JSON the exception is only printed, and temp stays null when it is passed
        // to parseAddressGroup.
        try {
            temp = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mData.parseAddressGroup(temp);
        mAllAddressList = new ArrayList<>();
        ArrayList<GroupItem> allGroup = mData.getAllGroup();
        // contains compares through AddressItem.equals. A member entry equal to one already
        // gathered from another group is skipped. For example, an entry listed in two groups is
        // added once when both entries are equal.
        for(GroupItem g:allGroup) {
            ArrayList<AddressItem> members = g.getMembers();
            for(AddressItem member:members){
                if(!mAllAddressList.contains(member)){
                    mAllAddressList.add(member);
                }
            }
        }
        mRoot = TreeNode.root();

        handler.sendEmptyMessage(0);
    }

    private void initView() {
        mContainer = (RelativeLayout)view.findViewById(R.id.container);
        mTreeView = new AndroidTreeView(getActivity(), mRoot);
        mTreeView.setDefaultAnimation(true);
        mTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        mContainer.addView(mTreeView.getView());


        mEditSearch = (EditText)view.findViewById(R.id.search_edit_text);
        mSearchList = (ListView)view.findViewById(R.id.search_listView);

        expandlist = (ExpandableListView) view.findViewById(R.id.expandlistview);
        // Passing null removes the default expand and collapse arrow drawn beside group rows.
        expandlist.setGroupIndicator(null);

        mEditSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Results are cleared on every edit, including when the box is emptied, before
                // either branch below runs.
                mSearchResult.clear();
                String string = s.toString();
                // Empty text brings back the grouped list and hides the results with GONE.
                // Non-empty text shows the results and hides the grouped list with INVISIBLE.
                if( string.length() == 0){
                    mSearchList.setVisibility(View.GONE);
                    expandlist.setVisibility(View.VISIBLE);
                }else {
                    mSearchList.setVisibility(View.VISIBLE);
                    expandlist.setVisibility(View.INVISIBLE);
                    for(AddressItem item:mAllAddressList){
                        // Case-sensitive substring match on the name field. For example, typing
                        // "an" matches any name containing "an" anywhere, but not one containing
                        // only "AN".
                        if (item.name.contains(string)){
                            mSearchResult.add(item);
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // The adapter is created after the watcher is registered, but the watcher only fires on
        // later edits, so mAdapter is already set when it calls notifyDataSetChanged.
        mAdapter = new SearchAdapter(mSearchResult,getContext());
        mSearchList.setAdapter(mAdapter);
    }

    private void initNode(){
        ArrayList<GroupItem> list = mData.getList();
        for (int i = 0; i < list.size(); ++i) {
            GroupItem item = list.get(i);
            TreeNode f = new TreeNode(item).setViewHolder(new AddressGroupHolder(getActivity()));
            initNode(item, f);
            mRoot.addChild(f);
        }
    }

    private void initNode(GroupItem item, TreeNode parent) {
        ArrayList<AddressItem> members = item.getMembers();
        ArrayList<GroupItem> children = item.getChildren();
        for (int j = 0; j < members.size(); ++j) {
            TreeNode t = new TreeNode(members.get(j)).setViewHolder(new AddressItemHolder(getActivity()));
            parent.addChild(t);
        }
        for (int k = 0; k < children.size(); ++k) {
            GroupItem childItem = children.get(k);
            TreeNode c = new TreeNode(childItem).setViewHolder(new AddressGroupHolder(getActivity()));
            initNode(childItem,c);
            parent.addChild(c);
        }
    }


    /**
     * Static, so it keeps no reference to the fragment. It reads the list it was given live, so
     * refills by the fragment show after notifyDataSetChanged.
     */
    static class SearchAdapter extends BaseAdapter{

        public SearchAdapter(ArrayList<AddressItem> list,Context context){
            this.list = list;
            this.context = context;
        }
        private Context context;
        private ArrayList<AddressItem> list;
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public AddressItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row gets a holder built from the inflated view and stored in its tag; a
            // recycled row reads that holder back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_address_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            final AddressItem value = getItem(position);
            GlideUtil.showImage(context,value.getPicUrl(),holder.head);
            holder.name.setText(value.getName());
            holder.phone.setText(value.getPhone());
            // Only teacher entries show the position line: "position course" when a course is
            // present, otherwise just the position. Other entries hide it with GONE, so a recycled
            // row keeps no teacher's text.
            if (value instanceof TeacherAddressItem) {
                holder.position.setVisibility(View.VISIBLE);
                String course = ((TeacherAddressItem) value).getCourse();
                String pos = ((TeacherAddressItem) value).getPosition();

                if (!TextUtils.isEmpty(course)) {
                    holder.position.setText(pos + " " + course);
                } else {
                    holder.position.setText(pos);
                }

            } else {
                holder.position.setVisibility(View.GONE);
            }

            // Listeners are set again on every bind so a recycled row's buttons act on the current
            // value, not on the item the row first showed; value is final so the anonymous
            // listeners can capture it.
            holder.btnMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String identify=value.getIm_id();
                    String name=value.getName();
                    // Opens a one-to-one conversation keyed by the member's IM id and titled with
                    // the member's name.
                    TIMConversationType type=TIMConversationType.C2C;
                    ActivityChatConversation.navToChat(context,identify,type,name);
                }
            });

            holder.btnPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Util.callPhone(value.getPhone(), context);
                }
            });
            // Visibility is reset first because the final branch may have hidden this field on a
            // recycled row. App type 1 shows the phone, type 2 shows it except in the case noted
            // below, and any other app type hides the field.
            holder.phoneNumber.setVisibility(View.VISIBLE);
            if (UserDataManager.getInstance().getAppType() == 1) {
                holder.phoneNumber.setText(value.getPhone());
            } else if (UserDataManager.getInstance().getAppType() == 2) {
                // 不显示校长的电话号码
                if (((TeacherAddressItem) value).getPosition().contains("校长")) {
                    holder.phoneNumber.setText("");
                } else {
                    holder.phoneNumber.setText(value.getPhone());
                }
            } else {
                holder.phoneNumber.setVisibility(View.GONE);
            }
            // The short-number button shows only when a cornet value is present; a null or empty
            // value hides it, and its listener is set only when it is shown.
            final String cornet = value.getCornet();
            if (TextUtils.isEmpty(cornet)){
                holder.btnPhoneShort.setVisibility(View.GONE);
            }else {
                holder.btnPhoneShort.setVisibility(View.VISIBLE);
                holder.btnPhoneShort.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From API 23 the call permission is checked at run time, and when it is
                        // not granted the tap starts nothing. Below 23 the intent is sent
                        // directly. FLAG_ACTIVITY_NEW_TASK lets startActivity be called from a
                        // context that is not an activity.
                        if (Build.VERSION.SDK_INT >= 23){
                            if (context.checkSelfPermission(Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED){
                                Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+cornet));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }
                        }else {
                            Intent intent=new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+cornet));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            return convertView;


        }

        /**
         * Looks up each sub-view once per inflated row; static, so it holds no reference to the
         * adapter.
         */
        static class ViewHolder {
            ImageView head;
            TextView name, position, phone;
            ImageView btnMsg, btnPhone,btnPhoneShort;
            TextView phoneNumber;

            public ViewHolder(View view) {
                head = (ImageView) view.findViewById(R.id.item_image_head);
                name = (TextView) view.findViewById(R.id.item_tv_name);
                position = (TextView) view.findViewById(R.id.item_tv_position);
                phone = (TextView) view.findViewById(R.id.item_tv_phone);
                btnMsg = (ImageView) view.findViewById(R.id.item_btn_message);
                btnPhone = (ImageView) view.findViewById(R.id.item_btn_phone);
                btnPhoneShort = (ImageView)view.findViewById(R.id.item_btn_phone_short);
                phoneNumber = (TextView) view.findViewById(R.id.text_phone);
            }
        }


    }
}
