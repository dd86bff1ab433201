/*
 * Renders a date or date-time picker card node and submits the chosen value as a card action.
 * createView builds the row, shows the placeholder or the formatted value, and attaches a click
 * listener. dispatchPick is a static entry point into the private pickDateOrTime, which opens a
 * wheel dialog with defaulted bounds. When the dialog reports a choice, the chosen millis are read
 * from the clicked view's tag and the row switches to a loading state. submitSelection then calls
 * markHandling and sends the action; both callbacks remove the CardMessageCache entry that
 * createView checks to decide between loading and normal state.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.card.node.MXCardDatePickNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.common.view.wheel.WheelDialogs;

import java.util.Calendar;

import org.joda.time.DateTime;

/**
 * 日期时间选择组件
 */
public class DatePickComponent extends CardNodeRenderer
{

	/**
	 * Lets code outside the class open the picker; it forwards all arguments to pickDateOrTime in
	 * the same order.
	 */
	public static void dispatchPick(DatePickComponent datePickComponent, String mode, Context context, long value, long start, long end, String cardId, String componentId, ImageView loadingImage, ImageView iconImage, View clickView, String conversationId, View view)
	{
		datePickComponent.pickDateOrTime(mode, context, value, start, end, cardId, componentId, loadingImage, iconImage, clickView, conversationId, view);
	}

	private void showDatePicker(final Context context, long value, long start, long end,
	    final String cardId,
	    final String componentId,
	    View.OnClickListener onClickListener)
	{

		// A bound of 0 is treated as unset, so a bound at the epoch instant itself cannot be
		// passed through. Calendar uses the default time zone, so the defaults are local
		// midnights.
		long startDate = start;
		long endDate = end;

		// Default range: 1900-01-01 up to Dec 31 of the year 100 years from now
		if (startDate == 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startDate = calendar.getTimeInMillis();
		}

		if (endDate == 0)
		{
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			calendar.set(currentYear, Calendar.DECEMBER, 31, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.YEAR, 100);
			endDate = calendar.getTimeInMillis();
		}

		// An inverted range opens no dialog and reports nothing to the caller.
		if (startDate > endDate)
		{
			return;
		}

		WheelDialogs.showDateDialog(
				context,
				value,
				startDate,
				endDate,
				onClickListener,
				null);

	}

	/**
	 * Sends a payload shaped like {card_id, component_id, data: {type: "select", data: value}},
	 * where value is the chosen millis. markHandling runs before the request is sent, and the
	 * success and error callbacks both remove the same cache entry.
	 */
	private void submitSelection(final Context context, final String cardId, final String conversationId, final String componentId, final long value, final View clickView)
	{
		JSONObject rootObject = new JSONObject();
		rootObject.put("card_id", cardId);
		rootObject.put("component_id", componentId);

		JSONObject subObj = new JSONObject();
		subObj.put("type", "select");
		subObj.put("data", value);

		rootObject.put("data", subObj);

		markHandling(cardId, conversationId, componentId);

		submitCardAction(context, rootObject.toJSONString(), new MXCommonCallBack()
		{
			@Override
			public void mxError(Object result)
			{
				CardMessageCache.removeJson(cardId, conversationId, componentId);
			}

			@Override
			public void onSuccess(Object result)
			{
				CardMessageCache.removeJson(cardId, conversationId, componentId);
			}
		});
	}

	@Nullable
	@Override
	public View createView(final Context context, CardRenderContext renderContext, CardData cardData, final MXCardNode cbcardNode)
	{
		// Returns null, meaning no view, for nodes of another type or nodes marked not displayed.
		if (!(cbcardNode instanceof MXCardDatePickNode))
		{
			return null;
		}

		if (!cbcardNode.isDisplay())
		{
			return null;
		}


		final String cardId = cardData.getCardId();
		final String componentId = cbcardNode.getId();
		// The node's type is used as the third CardMessageCache key here, and it travels down to
		// submitSelection under the name conversationId.
		final String conversationId = cbcardNode.getType();

		MXCardDatePickNode datePickNode = (MXCardDatePickNode) cbcardNode;
		String placeholder = datePickNode.getPlaceholder();
		final String mode = datePickNode.getMode();
		boolean disabled = datePickNode.isDisabled();
		long start = datePickNode.getStart();
		long end = datePickNode.getEnd();
		long value = datePickNode.getValue();

		View view = View.inflate(context, R.layout.mx_card_date_pick_layout, null);
		final TextView textView = (TextView) view.findViewById(R.id.mx_date_pick_value_text);
		final ImageView iconImage = (ImageView) view.findViewById(R.id.mx_date_pick_icon);
		final ImageView loadingImage = (ImageView) view.findViewById(R.id.mx_loading_view);

		// A value of 0 means nothing chosen yet, and the placeholder is shown only if non-empty.
		// With a value set, only the modes "date" and "time" produce text, formatted in the
		// default time zone; any other mode leaves the inflated text as it is.
		if (value == 0)
		{
			if (!TextUtils.isEmpty(placeholder))
			{
				textView.setText(placeholder);
			}
		}
		else
		{
			if (TextUtils.equals(mode, "date"))
			{
				textView.setText(new DateTime(value).toString("yyyy-MM-dd"));
			}
			else if (TextUtils.equals(mode, "time"))
			{
				textView.setText(new DateTime(value).toString("yyyy-MM-dd HH:mm:ss"));
			}
		}

		//检查是否有该卡片组件的操作在进行中
		String handlingComponentId = CardMessageCache.getJson(cardId, conversationId, componentId);

		boolean hadHandling = false;

		// A non-empty cache entry means a submission is still pending, so the animated loading
		// image replaces the icon.
		if (TextUtils.isEmpty(handlingComponentId))
		{
			loadingImage.setAnimation(null);
			loadingImage.setVisibility(View.GONE);
			iconImage.setVisibility(View.VISIBLE);
		}
		else
		{
			hadHandling = true;
			loadingImage.setVisibility(View.VISIBLE);
			iconImage.setVisibility(View.GONE);
			loadingImage.setAnimation(getLoadingAnimation());
		}

		// A disabled view does not perform clicks, so a pending submission blocks a second pick
		// even though the listener below is still attached.
		if (disabled || hadHandling)
		{
			view.setEnabled(false);
		}
		else
		{
			view.setEnabled(true);
		}

		// Disabled nodes get no listener at all. The listener captures this render's value and
		// bounds, so a pick starts from the values of the last render.
		if (!disabled)
		{
			final DatePickComponent self = this;

			DatePickClickListener listener = new DatePickClickListener(self, mode, context, value, start, end, cardId, componentId, loadingImage, iconImage, view, conversationId);
			view.setOnClickListener(listener);
		}
		return view;
	}

	private void pickDateOrTime(final String mode, final Context context, long value, long start, long end,
	    final String cardId,
	    final String componentId,
	    final ImageView loadingImage,
	    final ImageView iconImage,
	    final View clickView,
	    final String conversationId,
	    View clickedView)
	{
		// Only the modes "date" and "time" open a dialog; any other mode does nothing. The
		// listener given to the dialog is handed the view whose tag carries the choice.
		if (TextUtils.equals(mode, "date"))
		{
			final DatePickComponent self = this;
			showDatePicker(context, value, start, end, cardId, componentId, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					self.onDatePicked(loadingImage, iconImage, clickView, context, cardId, conversationId, componentId, v);
				}
			});
		}
		else if (TextUtils.equals(mode, "time"))
		{
			final DatePickComponent self = this;
			showTimePicker(context, value, start, end, cardId, componentId, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					self.onTimePicked(loadingImage, iconImage, clickView, context, cardId, conversationId, componentId, v);
				}
			});
		}
	}

	private void showTimePicker(Context context, long value, long start, long end,
	    final String cardId,
	    final String componentId,
	    View.OnClickListener onClickListener)
	{

		// Bounds are defaulted and checked exactly as in showDatePicker; only the dialog differs,
		// offering both date and time.
		long startDate = start;
		long endDate = end;

		// Default range: 1900-01-01 up to Dec 31 of the year 100 years from now
		if (startDate == 0)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startDate = calendar.getTimeInMillis();
		}

		if (endDate == 0)
		{
			Calendar calendar = Calendar.getInstance();
			int currentYear = calendar.get(Calendar.YEAR);
			calendar.set(currentYear, Calendar.DECEMBER, 31, 0, 0, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.YEAR, 100);
			endDate = calendar.getTimeInMillis();
		}

		if (startDate > endDate)
		{
			return;
		}

		WheelDialogs.showDateTimeDialog(
				context,
				value,
				startDate,
				endDate,
				onClickListener,
				null);
	}

	private void onTimePicked(final ImageView loadingImage, final ImageView iconImage, final View clickView, final Context context, final String cardId, final String conversationId, final String componentId, View v)
	{
		// The tag must be a String holding a decimal long. Any other tag throws ClassCastException
		// or NumberFormatException before the loading state is shown.
		long dataLong = Long.parseLong((String) v.getTag());

		loadingImage.setVisibility(View.VISIBLE);

		iconImage.setVisibility(View.GONE);

		loadingImage.setAnimation(getLoadingAnimation());

		// Nothing here re-enables the row; once the cache entry is gone, createView enables it
		// again on the next render unless the node is disabled.
		clickView.setEnabled(false);

		submitSelection(context, cardId, conversationId, componentId, dataLong, clickView);
	}

	private void onDatePicked(final ImageView loadingImage, final ImageView iconImage, final View clickView, final Context context, final String cardId, final String conversationId, final String componentId, View v)
	{
		// Same steps as onTimePicked; the value is submitted as raw millis whatever the mode.
		long dataLong = Long.parseLong((String) v.getTag());

		loadingImage.setVisibility(View.VISIBLE);

		iconImage.setVisibility(View.GONE);

		loadingImage.setAnimation(getLoadingAnimation());

		clickView.setEnabled(false);

		submitSelection(context, cardId, conversationId, componentId, dataLong, clickView);
	}
}
