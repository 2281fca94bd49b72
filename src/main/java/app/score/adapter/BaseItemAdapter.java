package app.score.adapter;

import android.content.Context;
import android.view.View;

import com.jalroLia.serveros.core.adapter.BaseQuickAdapter;

import java.util.List;

/**
 * A list of one row layout with an optional header and footer. Written in Java so that subclasses
 * may override convert with nullable or non-null parameter types alike.
 */
public abstract class BaseItemAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {

    public BaseItemAdapter(Context context, int layoutId, List<T> data) {
        this(context, layoutId, data, null, null);
    }

    public BaseItemAdapter(Context context, int layoutId, List<T> data, View headView) {
        this(context, layoutId, data, headView, null);
    }

    public BaseItemAdapter(Context context, int layoutId, List<T> data, View headView, View footView) {
        super(context, layoutId, data, headView, footView);
    }

    /** Binds one data row; SimpleScoreAdapter overrides convertItem instead. */
    @Override
    public void convert(BaseViewHolder holder, T item) {
        convertItem(holder, item);
    }

    public void convertItem(BaseViewHolder holder, T item) {
    }
}
