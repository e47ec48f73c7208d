package com.valnonor.sdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnonor.sdk.util.MResource;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a list of T, with rows inflated from a layout name and bound in convert.
 * It also gives rows and their child views click listeners, an empty-list text, and load-more
 * paging.
 */
public abstract class BaseListViewAdapter<T> extends BaseAdapter {

    protected Context mContext;
    private final String layout;
    private List<T> data;
    private final List<String> childClickViewIds = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemChildClickListener onItemChildClickListener;
    /** Load-more may fire; cleared while a page loads and after the last page. */
    private boolean loadMoreEnabled = true;

    public BaseListViewAdapter(String layout) {
        this(new ArrayList<T>(), layout);
    }

    public BaseListViewAdapter(List<T> data, String layout) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.layout = layout;
    }

    protected abstract void convert(BaseViewHolder helper, T item);

    public List<T> getData() {
        return data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /** Null for a position outside the list, such as the first row of an empty one. */
    @Override
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        mContext = parent.getContext();
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(MResource.getLayoutId(mContext, layout), parent, false);
            holder = new BaseViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        if (onItemClickListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClickListener.onItemClick(BaseListViewAdapter.this, v, position);
                }
            });
        }
        if (onItemChildClickListener != null) {
            for (String id : childClickViewIds) {
                holder.getView(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemChildClickListener.onItemChildClick(BaseListViewAdapter.this, v, position);
                    }
                });
            }
        }
        return convertView;
    }

    public void setNewInstance(List<T> list) {
        data = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void addChildClickViewIds(String... ids) {
        for (String id : ids) {
            childClickViewIds.add(id);
        }
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        onItemChildClickListener = listener;
    }

    /**
     * Shows "暂无数据" in the list's place while the list is empty. The list is wrapped in a frame
     * that also holds the text, so any parent layout keeps its shape.
     */
    public void setEmptyView(ListView listView) {
        Context context = listView.getContext();
        TextView empty = new TextView(context);
        empty.setText("暂无数据");
        empty.setGravity(Gravity.CENTER);
        ViewGroup parent = (ViewGroup) listView.getParent();
        int index = parent.indexOfChild(listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frame.addView(empty, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(frame, index, params);
        listView.setEmptyView(empty);
    }

    /**
     * Asks for the next page once the last row scrolls into view; it asks again only after
     * loadMoreComplete or loadMoreFail, and never after loadMoreEnd.
     */
    public void setOnLoadMoreListener(ListView listView, final RequestLoadMoreListener listener) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (loadMoreEnabled && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMoreEnabled = false;
                    listener.onLoadMoreRequested();
                }
            }
        });
    }

    public void loadMoreComplete() {
        loadMoreEnabled = true;
    }

    public void loadMoreFail() {
        loadMoreEnabled = true;
    }

    public void loadMoreEnd() {
        loadMoreEnabled = false;
    }

    public interface OnItemClickListener {
        void onItemClick(BaseListViewAdapter adapter, View v, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseListViewAdapter adapter, View v, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }
}
