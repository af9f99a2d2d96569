/*
 * Binds one post item (author avatar and name, time, text, an image grid or a video player, like
 * and reply counts, and a reply list) into a view inflated from item_babyshow, and forwards taps
 * to a BabyShowListener. An adapter is expected to call setTag with the item's Integer position
 * and setOnShowItemClick, then setData or setLeaveMessageData. Every callback reports that stored
 * position. Both bind methods also store the reply list in mReplyData, so that a tap on a reply
 * row can look up that reply's business id and sender. With no listener set, taps do nothing.
 */
package com.norvonix.primary.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.Constants;
import com.norvonix.primary.R;
import com.norvonix.primary.adapter.ReplyAdapter;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.BabyShowListener;
import com.norvonix.primary.common.util.T;
import com.norvonix.primary.common.util.Util;
import com.norvonix.primary.manager.UserDataManager;
import com.norvonix.primary.model.BaseItem;
import com.norvonix.primary.model.ReplyData;
import com.norvonix.primary.model.User;
import com.norvonix.primary.report.managermailreport.ManagerMailItem;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;

public class ShowView extends FrameLayout {

    public ImageView author;// 作者头像
	public TextView authorname;
    public TextView time;// 发布时间
    public TextView title;// 标题
    public NineGridView images;// 图片列表
    public LinearLayout mCardView;
    private ImageView good,comment;
    private TextView countgood, goodusername, countcomment;
    private RelativeLayout item_babyshow_praise_detail;
    private TextView item_reply_text_btn;
    private RelativeLayout layoutgood,layoutcollect;
    private LinearLayout layoutcomment;
	private LinearLayout layoutdelete;
    private RigidListView replys;
    private Context mContext;
    private BabyShowListener mOnShowItemClick;
    /**
     * Full reply list from the last bind, which reply-row click positions index into; both bind
     * methods replace it in every branch, so it is non-null after any bind.
     */
    private ArrayList<ReplyData> mReplyData;
    /**
     * Item position taken from the last Integer passed to setTag; it stays 0 until then and is the
     * first argument of every listener callback.
     */
    private int position;
    private LinearLayout layoutShare;
    private JCVideoPlayerStandard mVideoPlayer;
    private LinearLayout layoutDownload;

    public ShowView(Context context) {
        this(context, null);
    }

    public ShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with this view as the attached parent makes the layout's views its children, so
     * init, which must run after inflation, can find them by id.
     */
    public ShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_babyshow, this, true);
        init();
    }

    private void init() {
        time = (TextView) findViewById(R.id.item_babyshow_time);

        good = (ImageView) findViewById(R.id.item_babyshow_good);
        comment = (ImageView) findViewById(R.id.item_babyshow_comment);

        item_babyshow_praise_detail = (RelativeLayout) findViewById(R.id.item_babyshow_praise_detail);
        countgood = (TextView) findViewById(R.id.item_babyshow_praise_count);
        goodusername = (TextView) findViewById(R.id.item_good_username);
        countcomment = (TextView) findViewById(R.id.item_babyshow_comment_count);

        layoutgood = (RelativeLayout) findViewById(R.id.item_babyshow_layout_praise);
        layoutcomment = (LinearLayout) findViewById(R.id.item_babyshow_layout_comment);
        layoutShare = (LinearLayout) findViewById(R.id.item_babyshow_layout_share);
        layoutcollect = (RelativeLayout) findViewById(R.id.item_babyshow_layout_collect);
		layoutdelete = (LinearLayout) findViewById(R.id.item_babyshow_layoutdelete);
        layoutDownload = (LinearLayout) findViewById(R.id.item_babyshow_layoutdownload);

        item_reply_text_btn = (TextView) findViewById(R.id.item_reply_text_btn);
        item_reply_text_btn.setOnClickListener(mOnClickListener);
        replys = (RigidListView) findViewById(R.id.item_babyshow_reply_list);
        replys.setDivider(0);

        layoutgood.setOnClickListener(mOnClickListener);
        layoutcomment.setOnClickListener(mOnClickListener);
        layoutcollect.setOnClickListener(mOnClickListener);
		layoutdelete.setOnClickListener(mOnClickListener);
        layoutShare.setOnClickListener(mOnClickListener);

        replys.setOnItemClickListener(mOnItemClickListener);
        replys.setOnItemLongClickListener(mOnItemLongClickListenr);

        layoutDownload.setOnClickListener(mOnClickListener);

        mCardView = (LinearLayout) findViewById(R.id.cardview_praise_reply);

		
		authorname = (TextView) findViewById(R.id.item_babyshow_name);
        author = (ImageView) findViewById(R.id.item_babyshow_author);
        time = (TextView) findViewById(R.id.item_babyshow_time);
        title = (TextView) findViewById(R.id.item_babyshow_title);
        // Long-pressing the post text copies its trimmed text; returning true consumes the event,
        // so no regular click follows.
        title.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Util.copyText(mContext, title.getText().toString().trim());
                T.showShort(mContext,"复制文本成功");
                return true;
            }
        });

        images = (NineGridView) findViewById(R.id.item_babyshow_img_grid);

        mVideoPlayer = (JCVideoPlayerStandard) findViewById(R.id.video_player);
    }


	public void setLeaveMessageData(ManagerMailItem data) {
		// The tag is set and compared right away, so the image loads only when picture_url is
		// non-null; when it is null, the default head image stays.
		author.setTag(data.picture_url);
		author.setImageResource(R.drawable.default_head);
		if (author.getTag() != null && author.getTag().equals(data.picture_url)) {
			GlideUtil.showImage(mContext, data.picture_url, author);
		}

		authorname.setText(data.account_name);
		time.setText(Util.getRightDisplayTime(data.publish_time));
		title.setText(data.content);
		// The content string is used both as the title text and, split on commas, as the grid's
		// image paths, e.g. "a.jpg,b.jpg" gives two paths; empty content gives an empty grid.
		ArrayList<String> paths = new ArrayList<String>();
		if (!TextUtils.isEmpty(data.content)) {
			String[] urls = data.content.split(",");
			if (urls.length > 0) {
				for (int i = 0; i < urls.length; i++) {
					paths.add(urls[i]);
				}
			}
			images.setAdapter(paths);
		} else {
			images.setAdapter(paths);
		}
		images.setNeedDownload(true);

		int replycount = data.getNum_of_reply();
		// The label is capped above 99, e.g. 150 shows (99+) and 7 shows (7).
		if (replycount > 99) {
			countcomment.setText("(99+)");
		} else {
			countcomment.setText("(" + replycount + ")");
		}
		// With no replies, both the adapter and mReplyData are reset to an empty list.
		if (data.getmReplys() != null) {
			mReplyData = data.getmReplys();
			ArrayList<ReplyData> reps;
			// Only the first REPLY_MAX_SIZE replies go to the adapter while mReplyData keeps the
			// full list; because the shown rows are a prefix, a row's click position still matches
			// its index in mReplyData.
			if (mReplyData.size() > Constants.REPLY_MAX_SIZE) {
				reps = new ArrayList<ReplyData>();
				for (int i = 0; i < Constants.REPLY_MAX_SIZE; i++) {
					reps.add(mReplyData.get(i));
				}
			} else {
				reps = mReplyData;
			}
			replys.setAdapter(new ReplyAdapter(mContext, reps));
		} else {
			mReplyData = new ArrayList<ReplyData>();
			replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
		}
		// The delete button shows only when the item's publisher id equals the signed-in user's
		// account id.
		if (data.publisher_id == UserDataManager.getInstance().getUser().account_id) {
			layoutdelete.setVisibility(VISIBLE);
		} else {
			layoutdelete.setVisibility(GONE);
		}
    }

    @Override
    public void setTag(Object tag) {
        // Only Integer tags update position; other tags are still stored by the superclass but
        // leave position unchanged.
        if (tag instanceof Integer) {
            this.position = (Integer) tag;
        }
        super.setTag(tag);
    }

	public void setOnShowItemClick(BabyShowListener onShowItemClick) {
		mOnShowItemClick = onShowItemClick;
	}

	private RigidListView.OnItemClickListener mOnItemClickListener = new RigidListView.OnItemClickListener() {
		@Override
		public void onItemClick(View view, ListAdapter adpater, int position) {
			if (mOnShowItemClick != null) {
				User user = UserDataManager.getInstance().getUser();
				// Tapping someone else's reply passes that sender's name and id; tapping one's own
				// reply passes an empty name and the user's own id. In both cases the business id
				// comes from mReplyData at the tapped row.
				if (user.account_id != mReplyData.get(position).getSender_id()) {
					mOnShowItemClick.onCommentClick(ShowView.this.position, mReplyData.get(position).getBusiness_id(), mReplyData.get(position).getSender_name(), mReplyData.get(position).getSender_id());
				} else {
					mOnShowItemClick.onCommentClick(ShowView.this.position, mReplyData.get(position).getBusiness_id(), "", user.account_id);
				}
			}
		}
	};

	private RigidListView.OnItemLongClickListener mOnItemLongClickListenr = new RigidListView.OnItemLongClickListener() {
		@Override
		public void onItemLongClick(View view, ListAdapter adapter, int position) {
			if (mOnShowItemClick != null) {
				// Reports the item position and the tapped row index; what a long press does is
				// left to the listener.
				mOnShowItemClick.onCommentDeleteClick(ShowView.this.position, position);
			}
		}
	};

	/**
	 * Maps null and the literal text "null" to an empty string so the title never shows the word
	 * null; any other value, including an empty one, passes through unchanged.
	 */
	private String changeNullToEmpty(String oldString) {
		String newString = "";
		if (oldString == null || oldString.equals("null")) {
			return newString;
		} else {
			return oldString;
		}
	}

	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				// The reply button and the comment area both start a comment with -1L as the
				// business id and an empty name, unlike reply-row taps, which pass a reply's
				// business id.
				case R.id.item_reply_text_btn:
					if (mOnShowItemClick != null) {
						User user = UserDataManager.getInstance().getUser();
						mOnShowItemClick.onCommentClick(ShowView.this.position, -1L, "", user.account_id);
					}
					break;

				case R.id.item_babyshow_layout_collect:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onCollectClick(ShowView.this.position);
					}
					break;

				case R.id.item_babyshow_layout_praise:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onGoodClik(ShowView.this.position);
					}
					break;

				case R.id.item_babyshow_layout_comment:
					if (mOnShowItemClick != null) {
						User user = UserDataManager.getInstance().getUser();
						mOnShowItemClick.onCommentClick(ShowView.this.position, -1L, "", user.account_id);
					}
					break;

				case R.id.item_babyshow_layout_share:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onShareClick(ShowView.this.position);
					}
					break;
				case R.id.item_babyshow_layoutdownload:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onDownLoadClick(ShowView.this.position);
					}
					break;
				case R.id.item_babyshow_layoutdelete:
					if (mOnShowItemClick != null) {
						mOnShowItemClick.onDeleteClick(ShowView.this.position);
					}
					break;
			}
		}
	};

	public void setData(BaseItem data, boolean isShare) {
		// Same tag check as in setLeaveMessageData: the avatar loads only when head_url is
		// non-null.
		author.setTag(data.head_url);
		author.setImageResource(R.drawable.default_head);
		if (author.getTag() != null && author.getTag().equals(data.head_url)) {
			GlideUtil.showImage(mContext, data.head_url, author);
		}

		authorname.setText(data.publisher_name);
		time.setText(Util.getRightDisplayTime(data.publish_time));
		title.setText(changeNullToEmpty(data.title));

		images.setTag(data.content);
		// A null or empty videoUrls selects the image grid; otherwise the video player and the
		// download button replace the grid.
		if (TextUtils.isEmpty(data.videoUrls)) {
            ArrayList<String> paths = new ArrayList<String>();
            if (!TextUtils.isEmpty(data.content)) {
                String[] urls = data.content.split(",");
                if (urls.length > 0) {
                    for (int i = 0; i < urls.length; i++) {
                        if (urls[i] != null && !urls[i].equals("")) {
                            // Every "/b/" in a non-empty URL becomes "/s/", e.g. "host/b/1.jpg"
                            // becomes "host/s/1.jpg"; empty entries are added unchanged.
                            String newurl = urls[i].replace("/b/", "/s/");
                            urls[i] = newurl;
                        }
                        paths.add(urls[i]);
                    }
                }
                images.setAdapter(paths);
            } else {
                images.setAdapter(paths);
            }
            images.setVisibility(VISIBLE);
            mVideoPlayer.setVisibility(GONE);
            layoutDownload.setVisibility(GONE);
        } else {
            mVideoPlayer.setVisibility(VISIBLE);
            layoutDownload.setVisibility(VISIBLE);
            images.setVisibility(GONE);
            String[] video_urls = data.videoUrls.split(",");
            // Only the first comma-separated video URL is played, and the first content URL is
            // used as its thumbnail.
            mVideoPlayer.setUp(video_urls[0], 1, "");
            String[] urls = data.content.split(",");
            if (urls.length > 0) {
                GlideUtil.showAngleImage(mContext, urls[0], mVideoPlayer.thumbImageView);
            }
        }
        images.setNeedDownload(true);

        if (data.getNum_of_like() > 99) {
            countgood.setText("(99+)");
        } else {
            countgood.setText("(" + data.getNum_of_like() + ")");
        }
        // With 1 to 9 likes the whole name_of_like string is shown. With 10 or more, only the
        // first nine comma-separated names appear, each followed by a comma, then the total; e.g.
        // 12 likes lists nine names and 12. That branch relies on name_of_like holding at least
        // nine names.
        if (data.getNum_of_like() > 0) {
            if (data.getNum_of_like() <= 9) {
                goodusername.setText(data.name_of_like + "," + data.getNum_of_like() + "人觉得很赞");
            } else {
                String[] split = data.getName_of_like().split(",");
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < 9; i++) {
                    buffer.append(split[i]).append(",");
                }
                goodusername.setText(buffer.toString() + "等" + data.getNum_of_like() + "人觉得很赞");
            }
			item_babyshow_praise_detail.setVisibility(VISIBLE);
		} else {
			goodusername.setText("");
			item_babyshow_praise_detail.setVisibility(GONE);
		}
		if (data.islike) {
			good.setImageResource(R.drawable.icon_praised);
		} else {
			good.setImageResource(R.drawable.icon_praise);
		}
		int replycount = data.getNum_of_reply();
		if (replycount > 99) {
			countcomment.setText("(99+)");
		} else {
			countcomment.setText("(" + replycount + ")");
		}
		// Unlike setLeaveMessageData, this passes the full reply list to the adapter with no size
		// cap.
		if (data.getmReplys() != null) {
			mReplyData = data.getmReplys();
			ArrayList<ReplyData> reps = mReplyData;
			replys.setAdapter(new ReplyAdapter(mContext, reps));
		} else {
			mReplyData = new ArrayList<ReplyData>();
			replys.setAdapter(new ReplyAdapter(mContext, mReplyData));
		}
		// The plain comment icon is set only when replycount is zero or less.
		if (replycount <= 0) {
			comment.setImageResource(R.drawable.icon_comment);
		}
		// INVISIBLE, not GONE, hides the likes-and-replies card while keeping its space, and only
		// when both counts are zero.
		if (data.getNum_of_like() == 0 && replycount == 0) {
			mCardView.setVisibility(INVISIBLE);
		} else {
			mCardView.setVisibility(VISIBLE);
		}

		// Share button visibility follows the isShare argument alone.
		if (isShare) {
			layoutShare.setVisibility(VISIBLE);
		} else {
			layoutShare.setVisibility(GONE);
		}

		if (data.publisher_id == UserDataManager.getInstance().getUser().account_id) {
			layoutdelete.setVisibility(VISIBLE);
		} else {
			layoutdelete.setVisibility(GONE);
		}
	}
}
