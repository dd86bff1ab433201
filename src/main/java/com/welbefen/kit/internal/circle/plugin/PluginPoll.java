/*
 * Renders a poll attached to a circle message inside a card, and lets the current user vote or
 * change a vote. initView inflates the poll layout into the card and must run before bindData.
 * bindData reads the vote from the message, copies its flags and limits into fields, and uses the
 * start and end dates to decide whether the poll is pending, open or closed. It then draws either
 * the selectable option list (showOptions) or the percentage bars (showResults); the two panels
 * share one set of views and swap visibility. selectedOptions holds the user's picks across taps,
 * and submitVote checks the limits, sends the comma-joined indexes through CircleMessageApi and,
 * on success, stores the returned vote on the message and notifies the listener.
 */
package com.welbefen.kit.internal.circle.plugin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteOptionPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.ThemeUtils;

import java.util.ArrayList;

import unnamed.BaseMessageHolder;
import unnamed.CircleMessageApi;
import unnamed.DateUtils2;
import unnamed.MessageActionListener;

/**
 * Card holder for poll messages; the view fields are filled by initView and stay null until it
 * runs.
 */
public class PluginPoll extends BaseMessageHolder{
	LinearLayout radioGroup;
	Button voteButton;
	LinearLayout rateContainer;
	Button modifyButton;
	RelativeLayout rateLayout;
	RelativeLayout optionLayout;
	TextView timeTitle;
    private TextView countTitle;
    TextView titleView;
    ImageView vLine;
    TextView countView;
    TextView resultView;
    TextView countdownView;
    PanelType panelType;

	/**
	 * Options of the bound vote in display order; both panels build one row per entry.
	 */
	ArrayList<WBVoteOptionPO> options;
	/**
	 * Options the user has ticked in the option panel. Each showOptions call clears it and
	 * re-seeds it from selectedIndexes, row taps change it, and submitVote reads it.
	 */
	ArrayList<WBVoteOptionPO> selectedOptions;
	/**
	 * Option indexes the server reports as already chosen, split from the comma-separated
	 * select_index; empty when there are none.
	 */
	private String[] selectedIndexes;
	public View rootView;
	public Context context;
	CircleMessageApi voteService;
    int identityId;
	/**
	 * Whether results may be shown before the poll closes; when false the result link is hidden
	 * and a voter stays on the option panel.
	 */
	boolean seeResult = true;
    private boolean canModify;
    private boolean hasVoted;
    /**
     * True only when both the minimum and maximum are "1". It decides radio versus checkbox icons
     * and whether a tap replaces or toggles a pick.
     */
    private boolean singleChoice = true;
    /**
     * Kept as strings because "0" or the no-limit resource text mean no bound; any other value is
     * parsed as an integer when checked.
     */
    private String maxOptionQuantity;
    private String minOptionQuantity;

    MessageActionListener listener;
    MessagePO message;
    WBVoteAttachmentPO vote;
    enum PanelType{RATE, OPTION}

	/**
	 * Reads the current identity id from the cache at construction, so the cache must already hold
	 * a current user and identity.
	 */
	public PluginPoll(Context context,MessageActionListener listener) {
		this.context = context;
		this.listener = listener;
		voteService = new CircleMessageApi();
		identityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
	}

	@Override
	public void initView(View view, RelativeLayout circle_card_layout) {
		// The passed-in view is replaced by a fresh inflation, so every lookup below searches the
		// poll layout, which is then attached to the card.
		view = LayoutInflater.from(context).inflate(R.layout.mx_message_type_poll_item, null);
		rootView = view;
		rateContainer =  (LinearLayout) view.findViewById(R.id.vote_rate);
		modifyButton = (Button) view.findViewById(R.id.vote_modify_button);
		radioGroup= (LinearLayout) view.findViewById(R.id.vote_radio_group);
		voteButton = (Button) view.findViewById(R.id.vote_button);
        countTitle = (TextView) view.findViewById(R.id.vote_count_title);
        countView = (TextView) view.findViewById(R.id.vote_count);
        countdownView = (TextView) view.findViewById(R.id.vote_countdown);
        timeTitle = (TextView) view.findViewById(R.id.vote_time_title);
        titleView = (TextView) view.findViewById(R.id.vote_title);
        rateLayout = (RelativeLayout) view.findViewById(R.id.vote_rate_layout);
        optionLayout  = (RelativeLayout) view.findViewById(R.id.vote_option_layout);
        resultView = (TextView) view.findViewById(R.id.view_vote_result);
        vLine = (ImageView) view.findViewById(R.id.mx_vote_v_line);
		circle_card_layout.addView(view);
	}

	@Override
	public void bindData(final MessagePO message, boolean isLoadMore) {
		this.message = message;
		// With no vote the method returns before touching any view, so the card keeps whatever it
		// showed before.
		final WBVoteAttachmentPO vote = message.getMessageItemPO().getVoteVO();
		this.vote = vote;
		if(vote == null) {
			return;
		}
		final Resources res = context.getResources();

		applyButtonStyle(voteButton, true);
		String countText = String.format(res.getString(R.string.mx_ballot_count), String.valueOf(vote.getUsers_voted()));

		titleView.setText("#" + vote.getTitle() + "#");
		options = vote.getOptions();
		seeResult = vote.isSee_result();
		canModify = vote.isCan_modify();
		hasVoted = vote.isHas_voted();
		// A missing bound defaults to "1", so a vote with neither bound is treated as single
		// choice.
		minOptionQuantity = vote.getMin_option_quantity() == null ? "1" : vote.getMin_option_quantity();
		maxOptionQuantity = vote.getMax_option_quantity() == null ? "1" : vote.getMax_option_quantity();
		String selectIndex = vote.getSelect_index();
		selectedIndexes = new String[]{};

		if(selectIndex != null) {
			// For example "1,3" becomes {"1","3"} and "2" becomes {"2"}; containsIndex compares
			// these entries to option indexes as text.
			if(selectIndex.contains(",")) {
				selectedIndexes = selectIndex.split(",");
			} else {
				selectedIndexes = new String[]{selectIndex};
			}
		}
		selectedOptions = new ArrayList<WBVoteOptionPO>();

		if(TextUtils.equals(maxOptionQuantity, "1") && TextUtils.equals(minOptionQuantity, "1")) {
			singleChoice = true;
		} else {
			singleChoice = false;
		}

		// A closed poll shows final results. An open poll that has not started shows disabled
		// options with its start and end times. A started poll shows results to voters who may see
		// them, and the option panel otherwise.
		if(isVoteOpen()) {
			String time = DateUtils2.reformatIsoString(vote.getEnd_date(),"yyyy-M-d HH:mm");

			if(isVoteStarted()) {
				timeTitle.setText(res.getString(R.string.mx_vote_countdown));
				countdownView.setText(time);
				countTitle.setText(res.getString(R.string.mx_vote_number));
				countView.setText(countText);
				if(hasVoted) {
					if(seeResult) {
						// voted=true marks the panel as already voted. That skips row click
						// handling and makes the button either a modify switch or a disabled
						// label.
						showResults(options, false,false);
					} else {
						showOptions(options, true, true);
					}
				} else {
					showOptions(options, true, false);
				}

			} else {
				// Before the start, the two text rows are reused: the first shows the start time
				// and the second shows the end time instead of the ballot count.
				time = DateUtils2.reformatIsoString(vote.getStart_date(), "yyyy-M-d HH:mm");
				timeTitle.setText(res.getString(R.string.mx_vote_startup));
				countdownView.setText(time);
				countTitle.setText(res.getString(R.string.mx_vote_countdown));
				countView.setText(DateUtils2.reformatIsoString(vote.getEnd_date(),"yyyy-M-d HH:mm"));
				showOptions(options, false, false);
			}
		} else {
			timeTitle.setText(res.getString(R.string.mx_vote_countdown));
			countdownView.setText(R.string.mx_vote_countdown_closed);
			countTitle.setText(res.getString(R.string.mx_vote_number));
			countView.setText(countText);
			modifyButton.setVisibility(View.GONE);
			showResults(options, true, false);
		}

		// Tapping modify redraws the option panel as not yet voted, so rows become clickable and
		// the button submits again.
		modifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showOptions(options,true,false);
			}
		});
		if(seeResult) {
			resultView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// backToResult=true turns the modify button into a back button on the results
					// panel.
					showResults(options,false,true);
				}
			});
		}
	}

    /**
     * Returns epoch millis for an ISO time, or 0 when reformatting yields null or empty text. With
     * 0, an end date counts as passed and a start date as reached.
     */
    private long parseTime(String isoTime) {
		String time = DateUtils2.reformatIsoString(isoTime,"yyyy-M-d HH:mm:ss");
		if(time != null && !"".equals(time)) {
			return DateUtils2.parseTime(time);
		} else {
			return  0;
		}
	}

	/**
	 * Sets the enabled state plus the matching look: a blue frame with name-coloured text when
	 * enabled, grey solid with white text when not.
	 */
	private void applyButtonStyle(Button btn, boolean enabled) {
		btn.setEnabled(enabled);
		if(enabled) {
			int color = R.color.mx_text_circle_name_color;
			btn.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_blue_frame_normal));
			btn.setTextColor(context.getResources().getColor(color));
		} else {
			btn.setBackground(context.getResources().getDrawable(R.drawable.mx_btn_circle_grey_solid_bg));
			btn.setTextColor(context.getResources().getColor(R.color.mx_white));
		}
	}

	/**
	 * Draws the selectable panel. voteStarted=false disables the button and makes row taps only
	 * toast; voted=true means a stored vote is being viewed rather than edited.
	 */
	public void showOptions(ArrayList<WBVoteOptionPO> options, final boolean voteStarted, final boolean voted) {
		panelType = PanelType.OPTION;
		rateLayout.setVisibility(View.GONE);
		optionLayout.setVisibility(View.VISIBLE);
		modifyButton.setVisibility(View.GONE);
		// Cleared before rebuilding so picks are re-seeded only from the server's saved indexes,
		// not from earlier taps.
		selectedOptions.clear();
		if(voteStarted){
			if(!seeResult){
				vLine.setVisibility(View.INVISIBLE);
				resultView.setVisibility(View.INVISIBLE);
			} else {
				vLine.setVisibility(View.VISIBLE);
				resultView.setVisibility(View.VISIBLE);
			}
			if(voted){
				if(canModify){
					applyButtonStyle(voteButton, true);
					voteButton.setEnabled(true);
					voteButton.setText(R.string.mx_vote_modify);
				}else{
					applyButtonStyle(voteButton, false);
					voteButton.setEnabled(false);
					voteButton.setText(R.string.mx_is_voted);
				}
			}else{
				applyButtonStyle(voteButton, true);
				voteButton.setEnabled(true);
				voteButton.setText(R.string.mx_vote);
			}
		} else {
			vLine.setVisibility(View.INVISIBLE);
			resultView.setVisibility(View.INVISIBLE);
			applyButtonStyle(voteButton, false);
			voteButton.setEnabled(false);
			voteButton.setText(R.string.mx_toast_vote_unStart);
		}


		final LinearLayout rootView = radioGroup;
		rootView.removeAllViews();

		if(options == null) {
			return;
		}

		for(int i = 0; i < options.size(); i++) {
			final WBVoteOptionPO option = options.get(i);
			// Each row holds both a radio and a check icon; only the one for the current mode is
			// made visible.
			final LinearLayout rlInflate = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_message_type_poll_radio_button_item, null);
			ImageView checkIcon = (ImageView) rlInflate.findViewById(R.id.mx_vote_option_img_radio);
			//for multi-choice
			ImageView checkIcon1 = (ImageView) rlInflate.findViewById(R.id.mx_vote_option_img_check);
			TextView optionView = (TextView)rlInflate.findViewById(R.id.mx_vote_option_text);
            View divide = rlInflate.findViewById(R.id.divide);
            optionView.setText(option.getName());
			if(singleChoice){
				applyCheckboxStyle(checkIcon,false);
				applyCheckboxStyle(checkIcon1,false);
				checkIcon.setVisibility(View.VISIBLE);
				checkIcon1.setVisibility(View.GONE);
			}else{
				applyCheckboxStyle(checkIcon,false);
				applyCheckboxStyle(checkIcon1,false);
				checkIcon.setVisibility(View.GONE);
				checkIcon1.setVisibility(View.VISIBLE);
			}

			rootView.addView(rlInflate);

			// Rows whose index appears in selectedIndexes start ticked and are added to
			// selectedOptions, so a user editing a vote begins from the saved choice.
			if(containsIndex(selectedIndexes, "" + option.getIndex())) {
				if(singleChoice){
					applyCheckboxStyle(checkIcon, true);
					checkIcon.setVisibility(View.VISIBLE);
					checkIcon1.setVisibility(View.GONE);
				}else{
					applyCheckboxStyle(checkIcon1, true);
					checkIcon.setVisibility(View.GONE);
					checkIcon1.setVisibility(View.VISIBLE);
				}
				selectedOptions.add(option);
			}
			// The option is stored as the row's tag so click handlers can recover it from the
			// tapped view.
			rlInflate.setTag(option);
		}

		if(!voted){
			bindOptionClicks(rootView,voteStarted);
		}

		// This overrides the button state set above: with nothing picked the button is disabled
		// even while voting is open.
		if(selectedOptions.size() == 0){
			applyButtonStyle(voteButton, false);
			voteButton.setEnabled(false);
		}else{
			if(voted && !canModify) {
				applyButtonStyle(voteButton, false);
				voteButton.setEnabled(false);
			} else {
				applyButtonStyle(voteButton, true);
				voteButton.setEnabled(true);
			}
		}

		voteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In the voted state the button acts as a modify switch and redraws the panel as
				// editable; otherwise it submits.
				if(voted) {
					showOptions(options, voteStarted, false);
				} else {
					submitVote();
				}
			}
		});
	}

	/**
	 * Linear text match over the array; an empty array finds nothing.
	 */
	private boolean containsIndex(String[] selectedIndexes, String indexToFind) {
		for(String found : selectedIndexes) {
			if(TextUtils.equals(indexToFind, found)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * A missing start date counts as started, and a start equal to now also counts as started.
	 */
	private boolean isVoteStarted() {
		long now = System.currentTimeMillis();
		if(vote.getStart_date() == null) {
			return true;
		}
		return !(now < parseTime(vote.getStart_date()));
	}

	/**
	 * Open only while now is strictly before the end date; an end date that cannot be parsed gives
	 * 0 and so counts as closed.
	 */
	private boolean isVoteOpen() {
		long now = System.currentTimeMillis();

		if(now < parseTime(vote.getEnd_date())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The ticked drawable is tinted with the current theme colour using SRC_IN, so only the
	 * image's shape is kept.
	 */
	private void applyCheckboxStyle(ImageView checkbox, boolean checked) {
		if(checked) {
			Drawable d = context.getResources().getDrawable(R.drawable.mx_task_status_checkbox_bg_complete);
            d.setColorFilter(ThemeUtils.currentColor(context), PorterDuff.Mode.SRC_IN);
			checkbox.setImageDrawable(d);
		} else {
			checkbox.setImageDrawable(context.getResources().getDrawable(R.drawable.mx_task_status_checkbox_bg));
		}
	}

    /**
     * Draws the percentage panel. isClosed hides the modify button and backToResult turns it into
     * a back button; otherwise its label and enabled state follow canModify.
     */
    public void showResults(ArrayList<WBVoteOptionPO> options,boolean isClosed,boolean backToResult){
        panelType = PanelType.RATE;
        optionLayout.setVisibility(View.GONE);
        rateLayout.setVisibility(View.VISIBLE);

        if(isClosed){
            modifyButton.setVisibility(View.GONE);
        } else if(backToResult) {
            modifyButton.setVisibility(View.VISIBLE);
            modifyButton.setText(R.string.mx_back);
            modifyButton.setEnabled(true);
            applyButtonStyle(modifyButton, true);
        } else if(canModify) {
            modifyButton.setVisibility(View.VISIBLE);
            modifyButton.setText(R.string.mx_vote_modify);
            modifyButton.setEnabled(true);
            applyButtonStyle(modifyButton, true);
        } else {
            modifyButton.setVisibility(View.VISIBLE);
            modifyButton.setText(R.string.mx_is_voted);
            modifyButton.setEnabled(false);
            applyButtonStyle(modifyButton, false);
        }

        LinearLayout rootView = rateContainer;

        rootView.removeAllViews();

        int total = vote.getUsers_voted();

        if(options == null) {
            return;
        }

        for(int i = 0; i < options.size(); i++) {
            WBVoteOptionPO option = options.get(i);
            View rlInflate = LayoutInflater.from(context).inflate(R.layout.mx_common_progress_bar, null);

            String desc = option.getName();

            // Percentage of voters, rounded to one decimal. With 1 of 3 voters: 33.333… times 10
            // is 333.33, rounded to 333, divided by 10 gives 33.3, so the bar shows 33 and the
            // text shows "33.3%". With no voters every option shows 0.0%.
            double rate = 0;
            if (total != 0) {
                double ratio = (double)option.getUsers_count() * 100 / total;
                rate = (double)Math.round(ratio * 10) / 10;
            }

            TextView optionView = (TextView) rlInflate.findViewById(R.id.option_desc);
            ProgressBar bar = (ProgressBar) rlInflate.findViewById(R.id.progress_bar);
            TextView rateView = (TextView) rlInflate.findViewById(R.id.rate);

            bar.setProgress((int) rate);
            optionView.setText(desc);
            rateView.setText(rate + "%");

            rootView.addView(rlInflate);
        }
    }

	/**
	 * Adds a tap handler to each current row, so it must run after the rows are added; it only
	 * reaches children present at call time.
	 */
	private void bindOptionClicks(final LinearLayout views,final boolean voteStarted) {
		int count = views.getChildCount();
		for(int i = 0; i < count; i++) {
			views.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    if(!voteStarted) {
                        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_vote_unStart),0);
                        return;
                    }
                    if(singleChoice) {
                        if (selectedOptions.size() != 0) {
                            // The previous pick's index is used as its row position to clear its
                            // radio, so this relies on option indexes matching their zero-based
                            // list positions.
                            int index = selectedOptions.get(0).getIndex();
                            selectedOptions.clear();
                            LinearLayout option = (LinearLayout) views.getChildAt(index);
                            ImageView checkIcon = (ImageView) option.findViewById(R.id.mx_vote_option_img_radio);
                            applyCheckboxStyle(checkIcon, false);
                        }
                        WBVoteOptionPO option = (WBVoteOptionPO) v.getTag();
                        selectedOptions.add(option);
                        ImageView checkIcon = (ImageView) v.findViewById(R.id.mx_vote_option_img_radio);
                        applyCheckboxStyle(checkIcon, true);
                    } else {
                        ImageView check = (ImageView) v.findViewById(R.id.mx_vote_option_img_check);
                        WBVoteOptionPO option = (WBVoteOptionPO) v.getTag();
                        if (selectedOptions.contains(option)) {
                            selectedOptions.remove(option);
                            applyCheckboxStyle(check, false);
                        } else {
                            // The cap applies unless max is "0" or the no-limit text. For example,
                            // with max "2" and two picks, a third tap only shows the limit toast.
                            if(!TextUtils.equals("0",maxOptionQuantity) &&
                                    !TextUtils.equals(context.getResources().getString(R.string.mx_poll_option_no_limit),maxOptionQuantity) &&
                                    (selectedOptions.size() >= Integer.parseInt(maxOptionQuantity))
                                    ){
                                String message = String.format(context.getResources().getString(R.string.mx_toast_max_limit_count),maxOptionQuantity);
                                WBSysUtils.toast(context,message,0);
                            }else{
                                selectedOptions.add(option);
                                applyCheckboxStyle(check, true);
                            }
                        }
					}
                    // After each tap the vote button's state follows whether anything is picked.
                    if(selectedOptions.isEmpty()){
						applyButtonStyle(voteButton, false);
                        voteButton.setEnabled(false);
                    } else {
						applyButtonStyle(voteButton, true);
                        voteButton.setEnabled(true);
					}
				}
			});
		}
	}

	/**
	 * Confirmation dialog: OK dismisses it and submits the vote, cancel only dismisses it.
	 */
	private void showModifyWarning() {
		MXDialog.Builder builder = new MXDialog.Builder(context);
		builder.setTitle(context.getResources().getString(R.string.mx_prompt_info));
		builder.setMessage(R.string.mx_can_not_modify);
		builder.setPositiveButton(R.string.mx_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						submitVote();
					}
				});

		builder.setNegativeButton(R.string.mx_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}
	/**
	 * Checks in order that the poll is still open, that something is picked and that the minimum
	 * is met. Each failure ends with a toast and sends no request.
	 */
	public void submitVote() {
	    // Judge whether the vote is expired and call interface or not
	    if(!isVoteOpen()) {
			WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_vote_expired),0);
	        return;
	    }

	    // Judge whether it is selected and call interface or not
	    if(selectedOptions.size() == 0) {
	        WBSysUtils.toast(context, context.getResources().getString(R.string.mx_toast_vote_select_needed),0);
	        return;
	    }
        // The minimum is skipped for "0" or the no-limit text. For example, min "2" with one pick
        // toasts and returns.
        if(!(TextUtils.equals("0",minOptionQuantity) ||
				TextUtils.equals(context.getResources().getString(R.string.mx_poll_option_no_limit),minOptionQuantity)) &&
				selectedOptions.size() < (Integer.parseInt(minOptionQuantity))){
            String message = String.format(context.getResources().getString(R.string.mx_toast_min_limit_count),minOptionQuantity);
            WBSysUtils.toast(context, message,0);
			return;
        }


	    WBVoteAttachmentPO vote = message.getMessageItemPO().getVoteVO();

        // Indexes are joined with a trailing comma, so picks 1 and 3 give "1,3,".
        StringBuilder selectIndex = new StringBuilder();
	    for(WBVoteOptionPO option : selectedOptions) {
	    	selectIndex.append(option.getIndex());
			selectIndex.append(",");
	    }
        // The vote's API URL, the joined indexes and hasVoted are passed to the service; the
        // callback is built with the warning-dialog title and in-progress text.
        voteService.voteOnPoll(vote.getApi_url(), selectIndex.toString(), hasVoted, new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
			@Override
			public void success(Object o) {
				super.success(o);
				String toast = null;
				if (o instanceof WBVoteAttachmentPO) {
					// The returned vote replaces the message's vote and the listener is notified,
					// so the card can be rebound with the new state.
					message.getMessageItemPO().setVoteVO((WBVoteAttachmentPO) o);
					listener.messageDataChange(message);
					toast = mContext.getResources().getString(R.string.mx_toast_vote_success);
				}
				WBSysUtils.toast(mContext, toast, 0);
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}
		});
    }

}
