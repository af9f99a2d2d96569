/*
 * Shows a list of image paths as a grid of square cells inside this frame, at most PIC_MAX_SIZE of
 * them, with a "+N" label on the last cell when more paths exist. setAdapter copies the paths,
 * picks one, two or three columns from their count, works out the cell width from the screen width
 * and sets this view's height to fit the rows. notifyDataSetChanged swaps the contents but keeps
 * the column and width choice. GridAdapter and the height helper read the outer width, spacing and
 * column fields, so those are set before the grid draws. Tapping a cell opens ImagePagerActivity
 * with all paths and the tapped index.
 */
package com.norvonix.primary.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.primary.AppConfig;
import com.norvonix.primary.R;
import com.norvonix.primary.activity.ImagePagerActivity;
import com.norvonix.primary.common.image.GlideUtil;
import com.norvonix.primary.common.util.Util;

import java.util.ArrayList;

public class NineGridView extends FrameLayout {

    /**
     * Extra names under which the click handler puts the path list, the tapped index and the
     * download flag into the pager intent.
     */
    public static final String KEY_IMAGE_LIST="images";
    public static final String KEY_IMAGE_INDEX="index";
    public static final String KEY_SELECT_IMAGE_LIST="select_images";
    public static final String KEY_NEED_DOWNLOAD="need_download";
    private CommonGridView mGridView;
    private Context mContext;
    private GridAdapter mAdapter;
    private int column;
    private int width;
    private int spacing;
    /**
     * Static and not final, so a change here alters the cap for every instance at once.
     */
    public static int PIC_MAX_SIZE=9;
    /**
     * When true, the adapter and the height helper cap the shown cells at PIC_MAX_SIZE; setAdapter
     * sets it back to true each time.
     */
    private boolean add = true;
    private boolean need_download=false;
    private int deletePos;
    private OnDeleteListener mDeleteListener;
    public interface OnDeleteListener{
        void delete(int pos);
    }

    public NineGridView(Context context) {
        this(context,null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    /**
     * The built-in click and long-click listeners are attached before any data exists; mPaths
     * stays null until setAdapter runs, so setAdapter must come before notifyDataSetChanged.
     */
    public NineGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.nine_grid_view,this,true);
        mContext=context;
        mGridView= (CommonGridView) findViewById(R.id.nine_gridview);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mGridView.setOnItemLongClickListener(mOnItemLongClickListener);
        init(3,10);
    }


    private AdapterView.OnItemLongClickListener mOnItemLongClickListener=new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so no item click fires after it.
            return true;
        }
    };

    private DialogInterface.OnClickListener deleteClick=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            mPaths.remove(deletePos);
            mAdapter.notifyDataSetChanged();
            setLayoutParams();
            if(mDeleteListener!=null)
                mDeleteListener.delete(deletePos);
        }
    };
    /**
     * 初始化
     */
    public void init(int colum,int spac){
        this.column=colum;
        this.spacing=spac;
        int margins= (int) mContext.getResources().getDimension(R.dimen.secure_margin);
        int textWidth= AppConfig.screenWidth;
        // Example: a 1080 px screen with 3 columns and spacing 10 gives (1080 - 20) / 3 = 353 px
        // cells.
        width=(textWidth-spacing*(column-1))/column;
        mGridView.setNumColumns(column);
        mGridView.setHorizontalSpacing(spacing);
        mGridView.setVerticalSpacing(spacing);
    }

    private AdapterView.OnItemClickListener mOnItemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Drops a second tap that comes too soon, so the pager is not opened twice.
            if(Util.isFastDoubleClick())
                return;
            // Guards against a position beyond the copied path list.
            if(position<mPaths.size()) {
                Intent intent = new Intent(mContext, ImagePagerActivity.class);
                intent.putExtra(KEY_IMAGE_LIST, mPaths);
                intent.putExtra(KEY_IMAGE_INDEX, position);
                intent.putExtra(KEY_NEED_DOWNLOAD,need_download);
                // An Activity context gets request code 11 so it can receive a result; any other
                // context can only start the pager without one.
                if (mContext instanceof Activity)
                    ((Activity) mContext).startActivityForResult(intent, 11);
                else
                    mContext.startActivity(intent);
            }
        }
    };

    /**
     * Replacing the listener drops the built-in one, so taps no longer open the pager unless the
     * new listener does it.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
        mGridView.setOnItemClickListener(onItemClickListener);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener){
        mGridView.setOnItemLongClickListener(onItemLongClickListener);
    }
    public void setListener(AdapterView.OnItemClickListener i, AdapterView.OnItemLongClickListener l){
        mGridView.setOnItemClickListener(i);
        mGridView.setOnItemLongClickListener(l);
    }
    public void setAdapter(ArrayList<String> mPaths){
        add=true;
        // The paths are copied into a new list, so later changes to the caller's list don't reach
        // the grid; null gives an empty grid.
        this.mPaths=new ArrayList<>();
        if(mPaths!=null)
            this.mPaths.addAll(mPaths);
        if(mPaths!=null) {
            // One path gets a 200 dp cell in a single grid column; the column field keeps its old
            // value, but one path always makes one row in the height sum.
            if (mPaths.size() == 1){
                width= Util.dp2px(mContext,200);
                mGridView.setNumColumns(1);
            }
            else if (mPaths.size() == 2) {
                init(2, 10);
            } else {
                init(3, 10);
            }
        }
        // The adapter holds the same list object as the outer mPaths field, which is what lets
        // notifyDataSetChanged refill it in place.
        mAdapter=new GridAdapter(this.mPaths);
        mGridView.setAdapter(mAdapter);
        setLayoutParams();
    }

    public void setAdapter(int screenWidth, ArrayList<String> mPaths){
        // setAdapter picks the columns and a screen-wide cell first; the cells then take this width.
        setAdapter(mPaths);
        float space=getResources().getDimension(R.dimen.secure_margin)*2;
        // Example: screenWidth 1080, a 16 px margin on each side, 3 columns and spacing 10 give
        // ((1080 - 32) - 20) / 3 = 342 px; this also replaces the 200 dp width set for a single
        // path.
        width=(int) (((screenWidth-space)-spacing*(column-1))/column);
        setLayoutParams();
    }
    public void notifyDataSetChanged(ArrayList<String> mPaths){
        // Clearing and refilling keeps the list object the adapter shares; columns and cell width
        // are not recomputed for the new count.
        this.mPaths.clear();
        this.mPaths.addAll(mPaths);
        mAdapter.notifyDataSetChanged();
        setLayoutParams();
    }

    private ArrayList<String> mPaths;
    public class GridAdapter extends BaseAdapter {
        private ArrayList<String> mPaths;

        public GridAdapter(ArrayList<String> mPaths){
            this.mPaths=mPaths;
        }
        @Override
        public int getCount() {
            // With add true this is the smaller of the path count and PIC_MAX_SIZE: 12 paths show
            // 9 cells.
            return add?mPaths.size()<=PIC_MAX_SIZE?mPaths.size():PIC_MAX_SIZE:mPaths.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            TextView textView;
            ImageView imageView;
            public ViewHolder(@NonNull View view) {
                textView = (TextView) view.findViewById(R.id.textView);
                imageView = (ImageView) view.findViewById(R.id.imageView);
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (null == view) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_nine_gridview,viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Sizes are set on every call because width can change between setAdapter calls while
            // recycled cells keep their old size.
            viewHolder.textView.setLayoutParams(new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width,width)));
            viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(width, width)));
            // Only the last capped cell gets the label: 12 paths with a cap of 9 put "+3" on index
            // 8, over that cell's own image.
            if(add&&mPaths.size()>PIC_MAX_SIZE&& i ==PIC_MAX_SIZE -1){
                viewHolder.textView.setText("+"+(mPaths.size()- PIC_MAX_SIZE));
                viewHolder.textView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.textView.setVisibility(View.GONE);
            }
            String mmPath=mPaths.get(i);
            GlideUtil.showAngleImage(mContext, mmPath,viewHolder.imageView);
            return view;
        }
    }

    /**
     * 重新计算和设置控件的长度
     */
    private void setLayoutParams() {
        int size=mPaths.size()<=PIC_MAX_SIZE?mPaths.size():add?PIC_MAX_SIZE:mPaths.size();
        // Rounds up to whole rows: 7 cells in 3 columns give 2 + 1 = 3 rows.
        int line= (size) / (column) + ((size) % (column) == 0 ? 0 : 1);
        // Example: 3 rows of 353 px with spacing 10 give 1059 + 20 + 15 = 1094; with no cells it
        // is 0 - 10 + 15 = 5.
        int heigth = line * width + spacing * (line - 1)+15;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heigth);
        // An empty grid gets no top margin; otherwise the margin is 12 dp turned into pixels by
        // the screen density.
        if (size == 0)
            linearParams.topMargin = 0;
        else
            linearParams.topMargin = (int) (12 * AppConfig.density);
        setLayoutParams(linearParams);
    }

    public void setNeedDownload(boolean need_download){
        this.need_download=need_download;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener){
        this.mDeleteListener=onDeleteListener;
    }
}
