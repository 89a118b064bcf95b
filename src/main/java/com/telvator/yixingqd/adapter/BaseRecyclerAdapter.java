/*
 * Turns a list of items into RecyclerView rows and sends clicks, long presses, focus changes and
 * key presses on those rows to listeners the caller registers. A subclass supplies the layout for
 * each view type through getItemLayoutId and fills a row through convert. The base class inflates
 * the rows, hooks up the listeners and calls convert from onBindViewHolder. It also remembers
 * which row view to focus again: the first row when it is bound, or the last row that lost focus.
 * requestChildFocus moves focus back to that view.
 */
package com.telvator.yixingqd.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvator.yixingqd.model.bean.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerViewHolder> {

    protected final Context mContext;
    /**
     * The caller's list is kept as-is, not copied, so add and delete change the caller's list too;
     * a null list is replaced with an empty one.
     */
    protected final List<T> mData;
    protected LayoutInflater mInflater;
    private OnItemClickListener mClickListener;
    private OnItemLongClickListener mLongClickListener;
    private OnItemFocusChangeListener mOnFocusChangeListener;
    private OnItemKeyListener mOnKeyListener;
    /**
     * The row view that requestChildFocus will focus. It is set when row 0 is bound and again each
     * time any row loses focus.
     */
    private View focusView;
    /**
     * Row count passed to the key listener. Zero means "use mData.size()"; a non-zero value comes
     * from the two-argument notify methods.
     */
    private int mSize = 0;

    public BaseRecyclerAdapter(Context context, List<T> data){
        mData = data == null ? new ArrayList<T>() : data;
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    //item的布局
    public abstract int getItemLayoutId(int viewType);

    //执行数据的绑定
    public abstract void convert(RecyclerViewHolder holder, int position, T data);

    //重写了onCreateViewHolder和onBindViewHolder方法

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each listener is checked only here, when the holder is created, so listeners must be set
        // before the RecyclerView creates its rows; holders made earlier never get one added
        // later.
        final RecyclerViewHolder holder = new RecyclerViewHolder(mContext, mInflater.inflate(getItemLayoutId(viewType), parent, false));
        if(mClickListener != null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the holder is created,
                    // so a reused holder reports the row it shows now.
                    mClickListener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });
        }
        if(mLongClickListener != null){
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mLongClickListener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning true uses up the long press, so a normal click is not also sent
                    // for the same touch.
                    return true;
                }
            });

        }
        if(mOnFocusChangeListener != null){
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mOnFocusChangeListener.onItemFocusChange(v, holder, hasFocus);
                    // The row that just lost focus is kept so requestChildFocus can return to it
                    // later.
                    if(!hasFocus){
                        focusView = v;
                    }
                }
            });
        }
        if(mOnKeyListener != null){
            holder.itemView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If mSize is 0, the listener gets the list size instead; for example, after
                    // notifyDataSetChanged(20) it gets 20 whatever mData holds.
                    return mOnKeyListener.onItemKey(v, holder.getLayoutPosition(), event, mSize == 0 ? mData.size() : mSize);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, int position) {
        convert(holder, position, mData.get(position));
        // Binding row 0 sets the first row as the focus target, replacing any row saved earlier.
        if(position == 0){
            focusView = holder.itemView;
        }
    }

    /**
     * The list is changed before the notify call, so when the RecyclerView asks about the new row
     * it already exists.
     */
    public void add(int position, T data){
        mData.add(position, data);
        notifyItemInserted(position);
    }

    public void delete(int position){
        mData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Saves the size used for key handling, then refreshes every row.
     */
    public void notifyDataSetChanged(int size){
        mSize = size;
        notifyDataSetChanged();
    }

    public void notifyItemInserted(int position, int size){
        mSize = size;
        notifyItemInserted(position);
    }

    /**
     * Does nothing until a row has been bound or has lost focus.
     */
    public void requestChildFocus(){
        if(focusView != null){
            focusView.requestFocus();
        }
    }

    public void setOnItemClickListener(OnItemClickListener clickListener){
        mClickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener){
        mLongClickListener = longClickListener;
    }

    public void setOnFocusChangeListener(OnItemFocusChangeListener focusChangeListener){
        mOnFocusChangeListener = focusChangeListener;
    }

    public void setOnKeyListener(OnItemKeyListener keyListener){
        mOnKeyListener = keyListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View v, int position);
    }

    public interface OnItemFocusChangeListener {
        void onItemFocusChange(View v, RecyclerViewHolder holder, boolean hasFocus);
    }

    public interface OnItemKeyListener {
        boolean onItemKey(View v, int position, KeyEvent event, int size);
    }
}
