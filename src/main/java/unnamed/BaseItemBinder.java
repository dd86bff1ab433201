/*
 * Binds one kind of list data to a RecyclerView holder: subclasses supply the layout id, the
 * holder and onBind, and the base class handles inflation, grid span width, click wiring and
 * visibility. Inflation goes through a swappable Inflater2 strategy, which is plain LayoutInflater
 * by default or data binding after useDataBinding. bind runs three steps in a fixed order: click
 * listeners, then visibility for VisibilityAware data, then onBind. resolveSpan turns the enabled
 * flag and defaultSpan into a column count for a grid.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.welbefen.kit.internal.common.view.recycle.adapter.holder.BaseViewHolder;

public abstract class BaseItemBinder<T, V extends BaseViewHolder> {

    /**
     * 为true时占满一行的所有列
     */
    private boolean enabled;

    /**
     * 当前绑定的item的默认的宽度--不包括间距
     */
    private int defaultSpan;

    /**
     * Strategy used by createItemView. useDataBinding replaces it, so that call must come before
     * any item view is created to take effect.
     */
    protected Inflater2 inflater;

    public BaseItemBinder() {
        inflater = new DefaultInflater();
    }

    /**
     * 默认不占满在网格中的单元格
     *
     * @param spanCount 一行多少个
     * @return 应该占多少个宽度
     */
    public int resolveSpan(int spanCount) {
        // Example with spanCount 4: defaultSpan 2 gives 2 whatever enabled is; defaultSpan 0 gives
        // 4 when enabled and 1 when not.
        if (defaultSpan > 0) {
            return defaultSpan;
        } else {
            return isEnabled() ? spanCount : 1;
        }
    }

    /**
     * 获取当前的holder在Adapter中的位置
     */
    public final int getPosition(@NonNull RecyclerView.ViewHolder holder) {
        // May be RecyclerView.NO_POSITION (-1) while the holder is not laid out yet or has been
        // removed.
        return holder.getAdapterPosition();
    }

    /**
     * 快速获取子View，而不判断是否为空
     *
     * @param parent 当前的父容器
     * @param id     子View的id
     * @param <T>    根据xml的布局对应确定
     * @return 子孙View
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewById(View parent, int id) {
        // Unchecked cast: a wrong expected type fails with ClassCastException where the result is
        // used, and an id not in the tree yields null.
        return (T) parent.findViewById(id);
    }

    protected View createItemView(ViewGroup parent) {
        return inflater.inflate(parent, getLayoutId());
    }


    /**
     * 通过holder快速找控件
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T findViewInHolder(RecyclerView.ViewHolder holder, int id) {
        return findViewById(holder.itemView, id);
    }

    /**
     * 使用DataBinding库创建item的布局
     */
    protected void useDataBinding() {
        inflater = new DataBindingInflater();
    }

    /**
     * 创建带数据的ViewHolder
     *
     * @param parent 当前的父容器
     * @return 根据定义的Holder创建，默认的为{@link BaseViewHolder}
     */
    @NonNull
    public abstract V onCreateViewHolder(@NonNull ViewGroup parent);

    /**
     * 当前Item的布局id
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 当View的状态信息改变的时候刷新
     * 调用顺序：{@link #bind(BaseViewHolder, Object, SendOptions)}->{@link #bindViewState(BaseViewHolder, VisibilityAware)}
     * -> {@link #onBind(BaseViewHolder, Object)}
     *
     * @param holder holder 当前Item的view holder
     * @param state  当前数据的状态信息
     */
    protected void bindViewState(V holder, VisibilityAware state) {
        // Only the root item view changes, routed through setViewVisibility so subclasses can
        // animate it.
        setViewVisibility(holder.itemView, state.getVisibility());
    }

    /**
     * @return 当前的Item是否允许被点击
     */
    public boolean isClickEnabled() {
        return true;
    }

    /**
     * @return 当前的Item是否占满一行
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled 当前的Item是否占满一行
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 填充数据
     *
     * @param holder 某一个Item--注意理解Item的通俗概念，一个item可能包含多个子View，而且也可能只是一个简单的View
     * @param data   原始数据
     */
    public abstract void onBind(V holder, T data);

    /**
     * 为当前的Item跨多少列即占用多少宽度
     *
     * @param span      自定义占用的宽度
     */
    public void setDefaultSpan(int span) {
        defaultSpan = span;
    }


    public void bind(@NonNull V holder, @NonNull T data, @NonNull SendOptions callback) {
        // Listeners are installed only when clicks are enabled; nothing is removed otherwise.
        if (isClickEnabled()) {
            View itemView = holder.itemView;
            // The callback's getAttachment result serves as the click listener and its getSender
            // result as the long-click listener.
            itemView.setOnClickListener(callback.getAttachment());
            itemView.setOnLongClickListener(callback.getSender());
        }
        // Visibility is applied before onBind, so a subclass can still override it inside onBind.
        if (data instanceof VisibilityAware) {
            VisibilityAware visibilityState = (VisibilityAware) data;
            bindViewState(holder, visibilityState);
        }
        onBind(holder, data);
    }

    /**
     * 设置包裹当前布局的View的显示与隐藏状态，默认调用{@link View#setVisibility(int)}方法，并且如果想有一些动画
     * 实现，则可以重写该方法来完成自定义的刷新
     *
     * @param view       当前的根布局控件
     * @param visibility 根据{@link View#VISIBLE},{@link View#GONE},{@link View#INVISIBLE}来处理
     */
    protected void setViewVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    static class DefaultInflater implements Inflater2 {

        @Override
        public View inflate(ViewGroup parent, @LayoutRes
                int layoutId) {
            // attachToRoot is false: the parent supplies the layout params, while the RecyclerView
            // attaches the view itself.
            return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
    }

    static class DataBindingInflater implements Inflater2 {

        @Override
        public View inflate(ViewGroup parent, @LayoutRes
                int layoutId) {
            // Only the root view is kept; the binding object is dropped.
            return DataBindingUtil
                    .inflate(LayoutInflater.from(parent.getContext()), layoutId, parent, false)
                    .getRoot();
        }
    }

    interface Inflater2 {
        View inflate(ViewGroup parent, @LayoutRes
                int layoutId);
    }
}
