/*
 * Backs a list view of circle messages: it keeps an ordered list of MessagePO, maps each message
 * type to one of six row view types, and builds rows through per-type message view holders.
 * Mutators lock the message list itself. Add, bulk-add and replace then reapply the circle
 * manager's current type filter, while remove, sort and clear do not. getView picks a new or
 * recycled holder by view type, lets it build the row, and logs how long that took. No method here
 * calls notifyDataSetChanged.
 */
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

public class CircleMessageAdapter extends BaseAdapter {
    private Context context;
    /**
     * Only read when a text holder is created, so changing it does not affect holders already
     * attached to recycled rows.
     */
    private boolean editable = false;
    private MessageActionListener listener;
    /**
     * Shared list and lock object: each mutator synchronizes on it, and getMessages hands out this
     * same instance.
     */
    private List<MessagePO> messages = new ArrayList();

    public CircleMessageAdapter(Context context, MessageActionListener messageActionListener) {
        this.context = context;
        this.listener = messageActionListener;
    }

    /**
     * Builds the label for the getView log line; types without a case here, such as third-party,
     * print as text. Example: position 3 holding a poll gives "3 , itemType: poll ".
     */
    private String getItemText(int position, MessageType messageType) {
        String typeLabel;
        switch (messageType) {
            case MESSAGE_TYPE_TASK:
                typeLabel = " task ";
                break;
            case MESSAGE_TYPE_ACTIVITY:
                typeLabel = " action ";
                break;
            case MESSAGE_TYPE_POLL:
                typeLabel = " poll ";
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                typeLabel = " announce ";
                break;
            default:
                typeLabel = " text ";
                break;
        }
        return position + " , itemType:" + typeLabel;
    }

    /**
     * Keeps only messages whose type equals the manager's selected type; with no manager or no
     * selected type the list is left unchanged. It filters in place so the list object stays the
     * same, and every caller here already holds the list lock.
     */
    private void checkFilter() {
        CircleManager circleManager = MXUIEngine.getInstance().getCircleManager();
        if (!(circleManager == null || circleManager.getMessageType() == null)) {
            ArrayList filtered = new ArrayList();
            for (MessagePO messagePO : this.messages) {
                if (messagePO.getType().equals(circleManager.getMessageType())) {
                    filtered.add(messagePO);
                }
            }
            this.messages.clear();
            this.messages.addAll(filtered);
        }
    }

    public void addMessage(MessagePO messagePO) {
        synchronized (this.messages) {
            // contains uses equals, so an equal message already present is dropped and the new
            // instance is appended, which moves it to the end. Example: [A,B,C] plus B' gives
            // [A,C,B'].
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
     * Inserts at index, which must be in 0..size, then removes duplicates. The first position wins and
     * the later instance is kept. Example: [A,B] with [B',C] at 0 gives [B',C,A,B], then [B,C,A].
     */
    public void addMessages(int index, ArrayList<MessagePO> newMessages) {
        ArrayList<MessagePO> uniqueMessages = new ArrayList<>();
        synchronized (this.messages) {
            this.messages.addAll(index, newMessages);
            for (MessagePO messagePO : this.messages) {
                if (!uniqueMessages.contains(messagePO)) {
                    uniqueMessages.add(messagePO);
                } else {
                    int existingIndex = uniqueMessages.indexOf(messagePO);
                    uniqueMessages.remove(existingIndex);
                    uniqueMessages.add(existingIndex, messagePO);
                }
            }
            // The field keeps the same list, so a list taken earlier from getMessages still
            // tracks the adapter.
            this.messages.clear();
            this.messages.addAll(uniqueMessages);
            checkFilter();
        }
    }

    /**
     * Clears without filtering; an empty list gives a count of zero.
     */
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
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    /**
     * Ids are positions, so they change whenever the list is sorted, filtered or reordered.
     */
    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    /**
     * Returned values 0 to 5 must stay below getViewTypeCount (6); text and any unlisted type
     * share 0.
     */
    @Override
    public int getItemViewType(int position) {
        MessagePO messagePO = this.messages.get(position);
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
     * Returns the live list, not a copy; changes made through it skip the lock and the filter.
     */
    public List<MessagePO> getMessages() {
        return this.messages;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        long startMillis = System.currentTimeMillis();
        MessagePO messagePO = this.messages.get(position);
        TextMessageView textMessageView = null;
        TaskMessageView taskMessageView = null;
        ActivityMessageView activityMessageView = null;
        PollMessageView pollMessageView = null;
        AnnouncementMessageView announcementMessageView = null;
        int itemViewType = getItemViewType(position);
        // A fresh row creates the holder for its view type; types 0 and 5 both get a text holder,
        // which matches the text and default branches of the switch below.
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
        View rowView;
        // Dispatches on the message type, which agrees with the holder chosen from
        // getItemViewType; third-party messages fall to default and use the text holder.
        switch (messagePO.getType()) {
            case MESSAGE_TYPE_TEXT:
                rowView = textMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_TASK:
                rowView = taskMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_ACTIVITY:
                rowView = activityMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_POLL:
                rowView = pollMessageView.buildView(messagePO);
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                rowView = announcementMessageView.buildView(messagePO);
                break;
            default:
                rowView = textMessageView.buildView(messagePO);
                break;
        }
        // Elapsed time covers holder lookup or creation plus the row build.
        long elapsedMillis = System.currentTimeMillis() - startMillis;
        HttpLogger.logText("getView", "circle -> " + getItemText(position, messagePO.getType()) + " : " + elapsedMillis + "ms");
        return rowView;
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so the list view treats no row as selectable or clickable.
        return false;
    }

    /**
     * Removes the first equal message only; no filter is reapplied.
     */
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
     * Replaces the content and then filters, so the result can hold fewer messages than the given
     * list.
     */
    public void replaceMessages(List<MessagePO> list) {
        synchronized (this.messages) {
            this.messages.clear();
            this.messages.addAll(list);
            checkFilter();
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Sorts in place under the lock; the filter is not reapplied.
     */
    public void sortMessages(Comparator<MessagePO> comparator) {
        synchronized (this.messages) {
            Collections.sort(this.messages, comparator);
        }
    }

    /**
     * Requires MessagePO to be Comparable, otherwise Collections.sort throws ClassCastException.
     */
    public void sortMessagesNaturally() {
        synchronized (this.messages) {
            Collections.sort(this.messages);
        }
    }
}
