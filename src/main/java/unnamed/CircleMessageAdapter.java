package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.ui.circle.CircleManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * List adapter for circle messages. When the CircleManager has a message type set, the list keeps
 * only messages of that type. Mutations lock on the list, and none of them notifies observers, so
 * callers must notify the view.
 */
public class CircleMessageAdapter extends BaseAdapter {
    private Context context;
    private boolean editable = false;
    private MessageActionListener listener;
    private List<MessagePO> messages = new ArrayList();

    public CircleMessageAdapter(Context context, MessageActionListener messageActionListener) {
        this.context = context;
        this.listener = messageActionListener;
    }

    /**
     * Builds the label for the timing log only. Third-party messages are labelled as text.
     */
    private String getItemText(int i, MessageType messageType) {
        String str;
        switch (messageType) {
            case MESSAGE_TYPE_TASK:
                str = " task ";
                break;
            case MESSAGE_TYPE_ACTIVITY:
                str = " action ";
                break;
            case MESSAGE_TYPE_POLL:
                str = " poll ";
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                str = " announce ";
                break;
            default:
                str = " text ";
                break;
        }
        return i + " , itemType:" + str;
    }

    /**
     * Keeps only messages whose type equals the manager's type. Without a manager or a type, the
     * list is left untouched.
     */
    private void checkFilter() {
        CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
        if (!(circleManager == null || circleManager.getMessageType() == null)) {
            ArrayList arrayList = new ArrayList();
            for (MessagePO messagePO : this.messages) {
                if (messagePO.getType().equals(circleManager.getMessageType())) {
                    arrayList.add(messagePO);
                }
            }
            this.messages.clear();
            this.messages.addAll(arrayList);
        }
    }

    /**
     * A message already present, by equals, is moved to the end instead of being added twice.
     */
    public void addMessage(MessagePO messagePO) {
        synchronized (this.messages) {
            if (this.messages.contains(messagePO)) {
                this.messages.remove(messagePO);
                this.messages.add(messagePO);
            } else {
                this.messages.add(messagePO);
            }
            checkFilter();
        }
    }

    /**
     * Inserts at i, which must be in 0..size, then removes duplicates. The first position wins and
     * the later instance is kept. Example: [A,B] with [B',C] at 0 gives [B',C,A,B], then [B,C,A].
     */
    public void addMessages(int i, ArrayList<MessagePO> arrayList) {
        ArrayList<MessagePO> arrayList2 = new ArrayList<>();
        synchronized (this.messages) {
            this.messages.addAll(i, arrayList);
            for (MessagePO messagePO : this.messages) {
                if (!arrayList2.contains(messagePO)) {
                    arrayList2.add(messagePO);
                } else {
                    int indexOf = arrayList2.indexOf(messagePO);
                    arrayList2.remove(indexOf);
                    arrayList2.add(indexOf, messagePO);
                }
            }
            // The field keeps the same list, so a list taken earlier from getMessages still
            // tracks the adapter.
            this.messages.clear();
            this.messages.addAll(arrayList2);
            checkFilter();
        }
    }

    public void clearMessages() {
        synchronized (this.messages) {
            this.messages.clear();
        }
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int i) {
        return this.messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change whenever the list is reordered or
        // filtered.
        return (long) i;
    }

    /**
     * Every value returned here must stay below getViewTypeCount. Type 5 has no view class of its
     * own and is drawn as text in getView.
     */
    @Override
    public int getItemViewType(int i) {
        MessagePO messagePO = this.messages.get(i);
        switch (messagePO.getType()) {
            case MESSAGE_TYPE_TASK:
                return 1;
            case MESSAGE_TYPE_ACTIVITY:
                return 2;
            case MESSAGE_TYPE_POLL:
                return 3;
            case MESSAGE_TYPE_ANNOUCEMENT:
                return 4;
            case MESSAGE_TYPE_THIRDPART:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Returns the live list. Changes made through it skip both the lock and the filter.
     */
    public List<MessagePO> getMessages() {
        return this.messages;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Times the row build for the log line below.
        long currentTimeMillis = System.currentTimeMillis();
        MessagePO messagePO = this.messages.get(i);
        TextMessageView textMessageView = null;
        TaskMessageView taskMessageView = null;
        ActivityMessageView activityMessageView = null;
        PollMessageView pollMessageView = null;
        AnnouncementMessageView announcementMessageView = null;
        int itemViewType = getItemViewType(i);
        if (view == null) {
            if (itemViewType == 1) {
                taskMessageView = new TaskMessageView(this.context, this.listener);
            } else if (itemViewType == 2) {
                activityMessageView = new ActivityMessageView(this.context, this.listener);
            } else if (itemViewType == 3) {
                pollMessageView = new PollMessageView(this.context, this.listener);
            } else if (itemViewType == 4) {
                announcementMessageView = new AnnouncementMessageView(this.context, this.listener);
            } else {
                textMessageView = new TextMessageView(this.context, this.editable, this.listener);
            }
        } else {
            // a recycled row keeps its holder in the tag; a holder of another type is replaced
            if (itemViewType == 1) {
                try {
                    taskMessageView = (TaskMessageView) view.getTag();
                } catch (Exception unused) {
                    taskMessageView = new TaskMessageView(this.context, this.listener);
                }
            } else if (itemViewType == 2) {
                try {
                    activityMessageView = (ActivityMessageView) view.getTag();
                } catch (Exception unused) {
                    activityMessageView = new ActivityMessageView(this.context, this.listener);
                }
            } else if (itemViewType == 3) {
                try {
                    pollMessageView = (PollMessageView) view.getTag();
                } catch (Exception unused) {
                    pollMessageView = new PollMessageView(this.context, this.listener);
                }
            } else if (itemViewType == 4) {
                try {
                    announcementMessageView = (AnnouncementMessageView) view.getTag();
                } catch (Exception unused) {
                    announcementMessageView = new AnnouncementMessageView(this.context, this.listener);
                }
            } else {
                try {
                    textMessageView = (TextMessageView) view.getTag();
                } catch (Exception unused) {
                    textMessageView = new TextMessageView(this.context, this.editable, this.listener);
                }
            }
        }
        View view2;
        // Each case must use the holder created above for the same view type, or that holder is
        // null. Third-party messages reach the default branch, which has a text holder.
        switch (messagePO.getType()) {
            case MESSAGE_TYPE_TEXT:
                view2 = textMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_TASK:
                view2 = taskMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_ACTIVITY:
                view2 = activityMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_POLL:
                view2 = pollMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                view2 = announcementMessageView.buildView(messagePO);
                break;
            default:
                view2 = textMessageView.buildView(messagePO);
                break;
        }
        long currentTimeMillis2 = System.currentTimeMillis() - currentTimeMillis;
        HttpLogger.logText("getView", "circle -> " + getItemText(i, messagePO.getType()) + " : " + currentTimeMillis2 + "ms");
        return view2;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the count of distinct values from getItemViewType, here 0 to 5.
        return 6;
    }

    @Override
    public boolean isEnabled(int i) {
        // No row reacts as a list item; taps are left to each row's own views.
        return false;
    }

    public void removeMessage(MessagePO messagePO) {
        synchronized (this.messages) {
            this.messages.remove(messagePO);
        }
    }

    public void removeMessages(List<MessagePO> list) {
        synchronized (this.messages) {
            this.messages.removeAll(list);
        }
    }

    /**
     * The filter is reapplied after the list is replaced.
     */
    public void replaceMessages(List<MessagePO> list) {
        synchronized (this.messages) {
            this.messages.clear();
            this.messages.addAll(list);
            checkFilter();
        }
    }

    public void setEditable(boolean z) {
        // Only text holders created after this call see the new value; recycled holders keep the
        // old one.
        this.editable = z;
    }

    /**
     * Sorting does not reapply the filter.
     */
    public void sortMessages(Comparator<MessagePO> comparator) {
        synchronized (this.messages) {
            Collections.sort(this.messages, comparator);
        }
    }

    public void sortMessagesNaturally() {
        synchronized (this.messages) {
            // Relies on MessagePO's natural ordering.
            Collections.sort(this.messages);
        }
    }
}
