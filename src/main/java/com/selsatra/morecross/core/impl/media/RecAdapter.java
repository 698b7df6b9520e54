/*
 * Binds media entries to a three-column grid of square cells, each with an image and a checkbox,
 * and passes taps, checkbox clicks and long presses to a caller-supplied onItemClickListener. An
 * entry whose id is "cameraItem" is drawn from a drawable with no checkbox, and tapping it calls
 * onClickCamera. Otherwise the image is loaded from its file path with Glide. Checked state on
 * each bind comes from the caller's checkList, which the adapter reads but never changes.
 * setOnItemClickListener must be called before any cell is tapped, because each click handler
 * calls the listener directly.
 */
package com.selsatra.morecross.core.impl.media;

import android.content.Context;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.entity.media.MediaInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RecAdapter extends RecyclerView.Adapter<RecAdapter.MyViewHolder> {

    private Context context;
    private List<MediaInfo> list = new ArrayList<>();
    /**
     * The caller's list is held by reference, so changes the caller makes show up on the next
     * bind.
     */
    private List<String> checkList = new ArrayList<>();
    //设置 CheckBox的状态
    private SparseBooleanArray mCheckStates = new SparseBooleanArray();
    private int screenWidth;
    private RecAdapter.onItemClickListener onItemClickListener;
    private boolean showCheckBox;//是否显示复选框
    private GridLayoutManager.LayoutParams params;

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public RecAdapter(Context context, List<MediaInfo> list, List<String> checkList, int screenWidth) {
        this.context = context;
        this.list = list;
        this.checkList = checkList;
        this.screenWidth = screenWidth;
    }

    @NonNull
    @Override
    public RecAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecAdapter.MyViewHolder holder = new RecAdapter.MyViewHolder(LayoutInflater.from(context).inflate(R.layout.chooseimage_image, parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecAdapter.MyViewHolder holder, int position) {
        // The tag is set before setChecked below, so a listener left on a recycled holder reads
        // this new position.
        holder.mCbItem.setTag(position);
        //每张图片都按照屏宽的1/3设置宽高，包括拍照那一张


        params = (GridLayoutManager.LayoutParams)holder.mRlItem.getLayoutParams();
        // Cells are square at a third of the screen width, e.g. 1080 px wide gives 360 x 360.
        params.width=screenWidth/3;
        params.height=screenWidth / 3;

        // Recycled holders keep the previous row's state, so checked and visible are reset on
        // every bind.
        holder.mCbItem.setChecked(checkList.contains(list.get(position).getPath()));

        holder.mCbItem.setVisibility(View.VISIBLE);

        if ("cameraItem".equals(list.get(position).getId())) { // 如果是拍照
            holder.mCbItem.setVisibility(View.GONE);
        }

        holder.mImgvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("cameraItem".equals(list.get(position).getId())) {
                    // The camera tile never reports a position or checkbox state.
                    onItemClickListener.onClickCamera(v);
                } else {
                    boolean checkBoxState = holder.mCbItem.isChecked();
                    onItemClickListener.onClickItem(v, position, checkBoxState);
                }


            }
        });

        holder.mCbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android toggles the CheckBox before onClick, so this is the state after the
                // click.
                boolean checkBoxState = holder.mCbItem.isChecked();
                onItemClickListener.onClickCheckBox(v, position, checkBoxState);
            }
        });
        holder.mRlItem.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                boolean checkBoxState = holder.mCbItem.isChecked();
                // The return value tells Android whether the long press was consumed.
                return onItemClickListener.onLongClick(v, position, checkBoxState);
            }
        });

        //设置状态改变的监听
        holder.mCbItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Reads the tag, not the bound position, so the entry matches whatever row the box
                // currently shows.
                int index = (Integer) buttonView.getTag();
                if (isChecked) {
                    mCheckStates.put(index, true);
                } else {
                    mCheckStates.delete(index);
                }

            }
        });

        if ("cameraItem".equals(list.get(position).getId())) {

            // centerInside keeps the whole camera icon visible, while photos below are cropped to
            // fill the square.
            RequestOptions requestOptions = new RequestOptions().centerInside();
            Glide.with(context)
                    .load(R.drawable.takephoto)
                    .apply(requestOptions)
                    .into(holder.mImgvItem);

        } else {

            RequestOptions requestOptions = new RequestOptions().centerCrop();
            Glide.with(context)
                    .load(Uri.fromFile(new File(list.get(position).getPath())))
                    .apply(requestOptions)
                    .into(holder.mImgvItem);

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public void setOnItemClickListener(RecAdapter.onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the three views of a cell so binding needs no further lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout mRlItem;
        private ImageView mImgvItem;
        private CheckBox mCbItem;

        public MyViewHolder(View itemView) {
            super(itemView);
            mRlItem = (RelativeLayout) itemView.findViewById(R.id.rl_item);
            mImgvItem = (ImageView) itemView.findViewById(R.id.imgv_item);
            mCbItem = (CheckBox) itemView.findViewById(R.id.cb_item);
        }
    }

    /**
     * Callbacks get the bound position and the checkbox state at the time of the event.
     */
    public interface onItemClickListener{
        void onClickCamera(View v);
        void onClickCheckBox(View v,int position,boolean checkBoxState);
        void onClickItem(View v, int position, boolean checkBoxState);
        boolean onLongClick(View v, int position, boolean checkBoxState);
    }



}
