/*
 * Lists the attendance cards of one owner and lets the user add a card, edit one or toggle its
 * state. The owner is the selected student for app type 3, sent as request type 2, and the
 * logged-in account otherwise, sent as type 1. onCreate builds the views and adapter before
 * initData, which clears cardData and fetches the list from the server. Every later change, either
 * a confirmed state toggle or a RESULT_OK from NewCardActivity, reloads the whole list the same
 * way. Row actions arrive through mListener, which finds the CardItem by position and opens either
 * the confirm dialog or the edit screen. Page views are reported to MobclickAgent in onResume and
 * onPause.
 */
package com.norvonix.primary.card;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.norvonix.primary.R;
import com.norvonix.primary.common.base.BasicAppCompatActivity;
import com.norvonix.primary.common.network.MyAsyncHttpClient;
import com.norvonix.primary.common.network.MyJsonResponse;
import com.norvonix.primary.common.util.CardSetListener;
import com.norvonix.primary.common.util.Macro;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

   /**
    * 绑定卡
    */
	public class ListCardActivity extends BasicAppCompatActivity{

		private ImageView mBtnBack;
		private TextView mBtnPublish;
		/**
		 * These are request codes passed to startActivityForResult; onActivityResult checks only
		 * the result code, not these.
		 */
		private static final int ADD_CARD=1;
		private static final int REQUEST_EDIT=2;
        private static final int PUBLISH=1;
        /**
         * The adapter reads this same instance directly, so clearing or parsing here changes what
         * the list shows once notifyDataSetChanged is called.
         */
        private CardData cardData = new CardData();
        private ListView listView = null;
        private CardsAdapter cardsdapter;
 

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
           setContentView(R.layout.list_card);
            // initView has to run first, because initData calls notifyDataSetChanged on the
            // adapter that initView creates.
            initView();
            initData();
        }

        public void initView(){
            super.initLayout(pageTitle, true, true, "绑定卡");

            mBtnBack = (ImageView) findViewById(R.id.public_head_back);
            mBtnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            mBtnPublish = (TextView) findViewById(R.id.public_head_in);
            // For app type 3, only a user whose isfirst flag is set may add cards. CardsAdapter
            // applies the same rule to hide each row's modify controls.
            boolean isFirst = UserDataManager.getInstance().getUser().isfirst;
                if(UserDataManager.getInstance().getAppType() == 3 && !isFirst){
                    mBtnPublish.setVisibility(View.GONE);
                }
            mBtnPublish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(ListCardActivity.this,NewCardActivity.class);
                    startActivityForResult(intent, PUBLISH);
                }
            });

            listView = (ListView) findViewById(R.id.teacher_xlist);

            // mListener is set by a field initializer, so it already exists by the time onCreate
            // reaches this line.
            cardsdapter = new CardsAdapter(cardData,this,mListener);
            listView.setAdapter(cardsdapter);

        }

        public void initData(){
            // The list must be cleared first because parseCardsList appends to whatever the list
            // already holds.
            cardData.deleteCards();
            cardsdapter.notifyDataSetChanged();
            requestStudentCards();
        }
        public void edit(CardItem item, int pos){
            Intent intent = new Intent();
            intent.setClass(ListCardActivity.this, NewCardActivity.class);
            // CardItem is Serializable, so the whole item travels to the edit screen as one extra.
            intent.putExtra("item",item);
            startActivityForResult(intent, REQUEST_EDIT);
        }

        public void confirm(final CardItem item, int pos){
            new AlertDialog.Builder(ListCardActivity.this).setMessage("设置后将影响在学校能否刷卡，确定设置卡状态吗？").setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int id){
                    // State 1 becomes 2 and state 2 becomes 1; any other state sends 0.
                    int toSetState = 0;
                    if(item.card_state == 1){
                        toSetState = 2;
                    }else if(item.card_state == 2){
                        toSetState = 1;//gua shi / cancel gua shi
                    }
                    long relation_id ;
                    int type ;
                    // Uses the same owner choice as requestStudentCards: the student for app type
                    // 3, otherwise the account.
                    if(UserDataManager.getInstance().getAppType() == 3){
                        relation_id = UserDataManager.getInstance().getStudentiterm().student_id;
                        type = 2;
                    }else{
                        relation_id = UserDataManager.getInstance().getUser().getAccount_id();
                        type = 1;
                    }
                    String[] key = { "relation_id","card_number","card_state","type"};
                    Object[] value = { relation_id,item.card_number,toSetState,type};

                    RequestParams params = Util.buildPostParams(key, value);

                    MyAsyncHttpClient.post(getApplicationContext(), Macro.enable_or_disable, params, new MyJsonResponse() {
                        @Override
                        public void onMySuccess(JSONObject response) {
                            super.onMySuccess(response);

                            // Reloads the full list from the server instead of patching the item,
                            // so the rows show the state the server stored.
                            initData();
                            Toast.makeText(ListCardActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onMyFailure(JSONObject response) {
                            super.onMyFailure(response);
                            Toast.makeText(ListCardActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface dialog,int id){
                    dialog.cancel();
                }
            }).show();
        }
        private CardSetListener mListener = new CardSetListener() {
            @Override
            public void onConfirmClik(int pos,View view) {
                // pos is used as a direct index into the same list the adapter displays.
                CardItem item = (CardItem)cardData.getCards().get(pos);
                confirm(item,pos);
            }
            
            @Override
            public void onEditClick(int pos,View view) {
                CardItem item = (CardItem)cardData.getCards().get(pos);
                edit(item,pos);
            }
        };
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only resultCode is checked, so a successful add and a successful edit both lead to
            // the same full reload.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    initData();
                    break;
                default:
                    break;
            }
        }

        public void requestStudentCards(){
            long relation_id ;
            int type ;
            if(UserDataManager.getInstance().getAppType() == 3){
                relation_id = UserDataManager.getInstance().getStudentiterm().student_id;
                type = 2;
            }else{
                relation_id = UserDataManager.getInstance().getUser().account_id;
                type = 1;
            }

            String[] key = { "relation_id", "type" };
            Object[] val = { relation_id, type };
            // Util.buildGetParams turns the key/value pairs into a query string, which is appended
            // to Macro.getCradList.
            String s = Util.buildGetParams(2, key, val);

            MyAsyncHttpClient.get(this,Macro.getCradList+s,new MyJsonResponse(){
                @Override
                public void onMySuccess(JSONObject response) {
                    super.onMySuccess(response);
                    // Parsed cards are appended to the list that initData has just cleared, and
                    // then the adapter redraws.
                    cardData.parseCardsList(response);
                    cardsdapter.notifyDataSetChanged();
                }
                @Override
                public void onMyFailure(JSONObject response) {
                    super.onMyFailure(response);
                    Toast.makeText(ListCardActivity.this.getApplicationContext(), R.string.net_error, Toast.LENGTH_SHORT).show();
                }
            });
        }
        @Override
        public void onResume() {
            super.onResume();
            // The page is started here and ended in onPause under the same label, so each visit is
            // reported as a start and end pair.
            MobclickAgent.onPageStart("考勤卡");
            MobclickAgent.onResume(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            MobclickAgent.onPageEnd("考勤卡");
            MobclickAgent.onPause(this);
        }
	}
