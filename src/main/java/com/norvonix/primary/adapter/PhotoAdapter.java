/*
 * Shows image file paths in a RecyclerView, followed by one extra trailing cell that shows an add
 * icon. getItemCount is the number of paths plus one, so the last position never maps to a path.
 * onBindViewHolder loads each photo cell from disk with Glide and shows a delete marker on it.
 * Taps go to the OnItemClickListener by position: delete taps only from photo cells, image taps
 * from every cell including the add cell. The path list is the caller's own, so the caller must
 * notify the adapter after changing it.
 */
package com.norvonix.primary.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.norvonix.primary.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with its argument; a null argument would make
     * getItemCount throw.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();
    private LayoutInflater inflater;
    private OnItemClickListener mOnItemClickListener = null;

    public PhotoAdapter(Context context, ArrayList<String> paths, OnItemClickListener onItemClickListener) {
        this.photoPaths = paths;
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.photo_list_chseoo, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {
        // The last position is the add cell. Any pending Glide load on this recycled view is
        // cleared first, so a late photo load cannot overwrite the add icon. Example: with 3
        // paths, getItemCount is 4 and position 3 is the add cell.
        if (position == getItemCount() - 1) {
            Glide.clear(holder.ivPhoto);
            holder.ivPhoto.setImageResource(R.drawable.add_huise);
            holder.vSelected.setVisibility(View.GONE);
        } else {
            // Each path is read as a local file and turned into a file URI. Glide shows a 0.1
            // thumbnail while the full image loads, a placeholder during the wait and an error
            // drawable on failure.
            Uri uri = Uri.fromFile(new File(photoPaths.get(position)));
            holder.vSelected.setVisibility(View.VISIBLE);
            Glide.with(mContext)
                    .load(uri)
                    .centerCrop()
                    .thumbnail(0.1f)
                    .placeholder(R.drawable.__picker_ic_photo_black_48dp)
                    .error(R.drawable.__picker_ic_broken_image_black_48dp)
                    .into(holder.ivPhoto);
        }
        // The position is captured at bind time, so a cell that moves without being rebound
        // reports its old position to the listener.
        final int finalPosition = position;
        holder.vSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add-cell check is repeated against the current count, so a delete tap is
                // dropped whenever the captured position now equals the last position.
                if (finalPosition != getItemCount() - 1) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onDeleteClickListener(finalPosition);
                    }
                }
            }
        });
        // Image taps are forwarded for every position, so the listener must treat a position equal
        // to the path count as the add cell.
        holder.ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClickListener(finalPosition);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return photoPaths.size() + 1;
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivPhoto;
        private View vSelected;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            ivPhoto = (ImageView) itemView.findViewById(R.id.iv_photo);
            vSelected = itemView.findViewById(R.id.v_selected);
            // The delete marker starts hidden; onBindViewHolder sets its visibility again on every
            // bind.
            vSelected.setVisibility(View.GONE);
        }
    }

    /**
     * Callbacks for taps; both methods receive the position captured when the cell was bound.
     */
    public interface OnItemClickListener {
        void onDeleteClickListener(int position);

        void onItemClickListener(int position);
    }
}
