/*
 * Adapter for a RecyclerView that turns adapter positions into data indexes by subtracting the
 * header count, choosing header, item, footer or load-more view types from where a position falls.
 * onCreateViewHolder reuses the given header, footer and load-more views and inflates layoutResId
 * for data rows, attaching click handlers that look up the row's index when clicked. A subclass
 * fills each data row in convert. setLoadMoreView installs a scroll listener that, at the end of
 * the list, raises the loading flag and posts onLoadMore. setLoadState clears that flag and
 * notifies the RecyclerView when the load-more row appears or disappears.
 */
package com.jalroLia.serveros.core.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.score.adapter.BaseViewHolder;

/**
 * RecyclerView adapter over a list of T: an optional header at position 0, the data rows, an
 * optional footer, and last the load-more footer while the load state is READY. Each data row's
 * itemView.tag holds its index in the data list, and the click listeners get that index.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<BaseViewHolder> {

    /** READY: more pages may follow (load-more footer shown); the others: no loading. */
    public enum ELoadState { READY, EMPTY, NULLDATA, GONE }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int TYPE_ITEM = 0;
    /**
     * Each special type must differ from the others and from TYPE_ITEM, since onCreateViewHolder
     * and isFullSpan tell rows apart by them.
     */
    private static final int TYPE_HEADER = 0x10000111;
    private static final int TYPE_FOOTER = 0x10000222;
    private static final int TYPE_LOAD_MORE = 0x10000333;

    protected Context context;
    protected int layoutResId;
    protected List<T> data;
    /**
     * A single header View serves every header holder, so it is detached from any earlier parent
     * before reuse.
     */
    private final View headView;
    private final View footView;
    private View loadMoreView;
    private ELoadState loadState = ELoadState.GONE;
    /**
     * Set when a page is requested and cleared only in setLoadState, so further scrolling does not
     * request the same page again.
     */
    private boolean loading;

    private OnItemClickListener itemClickListener;
    private OnItemClickListener itemChildClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnLoadMoreListener loadMoreListener;

    public BaseQuickAdapter(Context context, int layoutResId, List<T> data, View header, View footer) {
        this.context = context;
        this.layoutResId = layoutResId;
        // A null list becomes an empty one so size checks never throw; a given list is stored as
        // is, not copied, so caller changes show after a notify.
        this.data = data == null ? new ArrayList<T>() : data;
        this.headView = header;
        this.footView = footer;
    }

    public abstract void convert(VH holder, T item);

    /** Item at an index of the data list; null when out of range. */
    public T getItem(int index) {
        // With three items, getItem(3) and getItem(-1) both return null.
        return index >= 0 && index < data.size() ? data.get(index) : null;
    }

    private int headCount() {
        return headView == null ? 0 : 1;
    }

    private int getFootCount() {
        return footView == null ? 0 : 1;
    }

    private boolean showsLoadMore() {
        return loadMoreView != null && loadState == ELoadState.READY;
    }

    public boolean isHeaderPosition(int position) {
        return headView != null && position == 0;
    }

    /** Header, footer and load-more rows take the whole width of a grid. */
    public boolean isFullSpan(int position) {
        return getItemViewType(position) != TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example: header, three items, footer and a shown load-more row give 1 + 3 + 1 + 1 = 6.
        return headCount() + data.size() + getFootCount() + (showsLoadMore() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) return TYPE_HEADER;
        // Example with a header and three items: position 4 gives index 3, equal to data.size(),
        // so it is the footer if one exists, otherwise the load-more row.
        int index = position - headCount();
        if (index < data.size()) return TYPE_ITEM;
        if (footView != null && index == data.size()) return TYPE_FOOTER;
        // Positions past the footer only exist while the load-more row is counted in getItemCount.
        return TYPE_LOAD_MORE;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Adding a View that still has a parent throws, so detach removes it from its previous
        // holder first.
        if (viewType == TYPE_HEADER) return new BaseViewHolder(detach(headView));
        if (viewType == TYPE_FOOTER) return new BaseViewHolder(detach(footView));
        if (viewType == TYPE_LOAD_MORE) return new BaseViewHolder(detach(loadMoreView));
        final BaseViewHolder holder = new BaseViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The index is looked up at click time, not at bind time, so inserts or removes since
            // binding do not give a stale index; a holder with no position gives a negative result
            // and the click is ignored.
            int index = indexOf(holder);
            if (index < 0) return;
            if (itemClickListener != null) itemClickListener.onItemClick(v, index);
            // Both listeners receive the same index for a tap on the whole row.
            if (itemChildClickListener != null) itemChildClickListener.onItemClick(v, index);
        });
        holder.itemView.setOnLongClickListener(v -> {
            int index = indexOf(holder);
            if (index < 0 || itemLongClickListener == null) return false;
            itemLongClickListener.onItemLongClick(v, index);
            // Returning true consumes the long press, so the plain click handler does not also
            // fire.
            return true;
        });
        return holder;
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    private int indexOf(BaseViewHolder holder) {
        int index = holder.getAdapterPosition() - headCount();
        return index >= 0 && index < data.size() ? index : -1;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Header, footer and load-more rows are ready-made views and need no binding.
        if (getItemViewType(position) != TYPE_ITEM) return;
        int index = position - headCount();
        // The tag lets code holding only the View recover the data index.
        holder.itemView.setTag(index);
        convert((VH) holder, data.get(index));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemClickListener listener) {
        this.itemChildClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /**
     * Shows loadMoreView after the rows while the state is READY, and asks the load-more listener
     * for the next page once the list is scrolled to its end.
     */
    public void setLoadMoreView(RecyclerView recyclerView, final RecyclerView.LayoutManager layoutManager, View loadMoreView) {
        this.loadMoreView = loadMoreView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                // Nothing happens while a page is pending, loading is not READY, or no listener is
                // set.
                if (loading || loadState != ELoadState.READY || loadMoreListener == null) return;
                boolean atEnd;
                if (layoutManager instanceof LinearLayoutManager) {
                    // Example: with getItemCount 6, a last visible position of 5 counts as the
                    // end.
                    atEnd = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition() >= getItemCount() - 1;
                } else {
                    // Other layout managers count as at the end when the list can no longer scroll
                    // down.
                    atEnd = !rv.canScrollVertically(1);
                }
                if (atEnd) {
                    // Set before posting so scroll events arriving before the listener runs do not
                    // queue a second call.
                    loading = true;
                    // Posting runs onLoadMore after the current scroll callback, so the listener
                    // can change the adapter outside it.
                    rv.post(loadMoreListener::onLoadMore);
                }
            }
        });
        // The load-more row may now be counted, so all positions are refreshed.
        notifyDataSetChanged();
    }

    public void setLoadState(ELoadState state) {
        // Visibility is compared before and after, so the list is refreshed only when the
        // load-more row is added or removed.
        boolean shown = showsLoadMore();
        this.loadState = state;
        // Every state change ends the pending request, so returning to READY after a page allows
        // the next one.
        this.loading = false;
        if (shown != showsLoadMore()) notifyDataSetChanged();
    }

    public ELoadState getLoadState() {
        return loadState;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        // Disabling sets GONE, which hides the load-more row and stops further requests.
        setLoadState(enabled ? ELoadState.READY : ELoadState.GONE);
    }
}
