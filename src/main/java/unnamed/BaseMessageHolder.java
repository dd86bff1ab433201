package unnamed;

import android.view.View;
import android.widget.RelativeLayout;

import com.welbefen.kit.internal.common.bean.circle.MessagePO;

/**
 * Renders the type-specific part of a work circle message: initView adds the views into the
 * message's container once, and bindData fills them from a message.
 */
public abstract class BaseMessageHolder {

    public abstract void initView(View contentView, RelativeLayout container);

    public abstract void bindData(MessagePO message, boolean flag);
}
