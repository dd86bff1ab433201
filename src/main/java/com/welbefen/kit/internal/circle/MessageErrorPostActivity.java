/*
 * Lets the user report a circle message as erroneous. It reads the message passed in the launching
 * intent, shows its sender and a text summary of its body and attachments, loads report reasons
 * from the server into a radio grid, and posts the chosen reason. The selection is kept as a
 * reason type in selectedType, which the grid click handler, the adapter's drawing, the post
 * button's guard and its colour all share. After a successful report the activity finishes with
 * RESULT_OK and hands back the message marked as reported. Leaving through the title back button
 * without a report sets no result.
 */
package com.welbefen.kit.internal.circle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.AnnouceAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ErrorReasonPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.bean.circle.WBNormalMessageAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTaskAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.WBTextBodyPO;
import com.welbefen.kit.internal.common.bean.circle.WBVoteAttachmentPO;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.CircleMessageApi;

public class MessageErrorPostActivity extends BaseActivity implements SpannableTextView.OnLayoutListener
{
    public static final String MESSAGE_KEY_EXTRA = "message_key";
    private ImageButton backButton;
    private TextView titleView;
    private TextView senderNameView;
    private SpannableTextView contentView;
    private GridView reasonGrid;
    private Button postButton;
    private MessagePO message = null;
    private ReasonAdapter reasonAdapter;
    private List<ErrorReasonPO> reasons = new ArrayList<ErrorReasonPO>();
    // -999 means no reason has been selected yet
    private int selectedType = -999;
    /**
     * Becomes RESULT_OK only in the report success callback; finishWithResult reads it to decide
     * whether to return the updated message.
     */
    private int resultCode = RESULT_CANCELED;
    /**
     * Summary of the message without the coloured sender prefix; showSummary builds it and
     * onViewLaidOut then shortens it in place, so both rely on this one field.
     */
    private String contentText = "";
    /**
     * HTML font tag holding the sender name and a full-width colon, kept so every re-render during
     * shortening can put it back in front of contentText.
     */
    private String titlePrefix;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        this.setContentView( R.layout.mx_message_error_post );
        backButton = (ImageButton) findViewById( R.id.title_left_button );
        titleView = (TextView) findViewById( R.id.title_name );
        backButton.setVisibility( View.VISIBLE );
        backButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                finishWithResult();
            }
        } );
        titleView.setText( R.string.mx_work_circle_comment_error );

        senderNameView = (TextView) findViewById( R.id.mx_message_error_name );
        contentView = (SpannableTextView) findViewById( R.id.mx_message_error_content );
        reasonGrid = (GridView) findViewById( R.id.mx_message_error_reason );
        postButton = (Button) findViewById( R.id.post_error_btn );

        // The launcher must put a MessagePO with a message item under MESSAGE_KEY_EXTRA; the later
        // reads of the sender id, body and attachments all dereference it.
        message = (MessagePO) getIntent().getSerializableExtra( MESSAGE_KEY_EXTRA );
        // This local holds the screen title string, not a person's name; it serves as the prefix
        // whose length sets where the coloured span starts.
        String senderName = getString( R.string.mx_work_circle_comment_error );
        CachePerson senderCachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID( MessageErrorPostActivity.this,
                                                                                              message.getMessageItemPO().getSender_id() );

        String nameStr = getString( R.string.mx_work_circle_comment_error_senderName, senderName + (senderCachePerson != null ? senderCachePerson.getName() : "") );
        SpannableString spnnableString = new SpannableString( nameStr );

        // Span end is the prefix length alone when the sender isn't cached, giving an empty span;
        // otherwise it is prefix plus cached name, e.g. a 4-character prefix and the name "Li"
        // colour characters 4 to 6.
        int end = senderName.length();
        if ( senderCachePerson != null )
        {
            end = (senderName + senderCachePerson.getName()).length();
        }

        spnnableString.setSpan( new ForegroundColorSpan( Color.parseColor( "#1a85fe" ) ), getString( R.string.mx_work_circle_comment_error ).length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

        senderNameView.setText( spnnableString );

        showSummary( senderCachePerson != null ? senderCachePerson.getName() : "" );

        reasonAdapter = new ReasonAdapter();
        reasonGrid.setAdapter( reasonAdapter );
        // Reasons arrive asynchronously; until then the adapter shows the initial empty list.
        loadReasons();

        reasonGrid.setOnItemClickListener( new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick( AdapterView<?> arg0, View arg1, int position, long arg3 )
            {
                // Placeholder entries are drawn empty and can't be picked; the stored value is the
                // reason's type, not its position, so the adapter redraw compares types.
                if ( !reasons.get( position ).isPlaceHolder() )
                {
                    selectedType = reasons.get( position ).getType();
                    reasonAdapter.notifyDataSetChanged();
                    updatePostButtonColor();
                }
            }
        } );

        // Sets the initial disabled-looking colour, since nothing is selected yet.
        updatePostButtonColor();

        postButton.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The button only looks disabled through its text colour, so this check is what
                // stops a report without a reason.
                if ( selectedType != -999 )
                {
                    submitReport();
                }
            }
        } );

        // Registering after showSummary has set the text lets the first layout trim the summary.
        contentView.setOnLayoutListener( this );
    }

    private void loadReasons()
    {
        CircleMessageApi api = new CircleMessageApi();
        api.fetchErrorReasons( new WBViewCallBack( MessageErrorPostActivity.this )
        {
            public void success( Object object )
            {
                super.success( object );
                if ( object != null )
                {
                    // Replacing the field reference is enough because every adapter method reads
                    // reasons directly; a null result keeps the current list.
                    reasons = (List<ErrorReasonPO>) object;
                    reasonAdapter.notifyDataSetChanged();
                }
            }

            public void failure( MXError error )
            {
                // Errors are left to the base callback; the grid stays as it was.
                super.failure( error );
            }
        } );
    }

    private void showSummary( String userName )
    {
        titlePrefix = "<font color=\"#1a85fe\">" + userName + "：</font>";

        // Body rich text goes first; contentText starts empty, so this is its first content.
        WBTextBodyPO textMessage = message.getMessageItemPO().getBody();
        if ( textMessage != null && !TextUtils.isEmpty( textMessage.getRich() ) )
        {
            contentText = contentText + textMessage.getRich();
        }

        WBVoteAttachmentPO voteAttachmentPO = message.getMessageItemPO().getVoteVO();
        WBTaskAttachmentPO taskAttachmentPO = message.getMessageItemPO().getTaskVO();
        ActivityAttachmentPO activityAttachmentPO = message.getMessageItemPO().getActivityVO();
        AnnouceAttachmentPO anouncementAttachmentPO = message.getMessageItemPO().getAnnouceVO();

        // Each special attachment found here replaces the whole summary rather than appending, so
        // the body text is dropped and, if several are present, the last one checked
        // (announcement) wins.
        if ( voteAttachmentPO != null )
        {
            contentText = "[" + getResources().getString( R.string.mx_vote ) + "]" + voteAttachmentPO.getTitle();
        }

        if ( taskAttachmentPO != null )
        {
            contentText = "[" + getResources().getString( R.string.mx_work_circle_comment_error_type_task ) + "]" + taskAttachmentPO.getTitle();
        }

        if ( activityAttachmentPO != null )
        {
            contentText = "[" + getResources().getString( R.string.mx_work_circle_comment_error_type_activity ) + "]" + activityAttachmentPO.getTitle();
        }

        if ( anouncementAttachmentPO != null )
        {
            contentText = "[" + getResources().getString( R.string.mx_work_circle_comment_error_type_Annoucement ) + "]" + anouncementAttachmentPO.getTitle();
        }

        // A shared graph, unlike the checks above, is appended as a tag after whatever summary
        // exists.
        if ( message.getMessageItemPO().getGraphVO() != null )
        {
            contentText = contentText + "[" + getResources().getString( R.string.mx_work_circle_comment_error_type_share ) + "]";
        }

        // Each normal attachment adds one bracketed tag by file type, e.g. two images and one
        // other file give picture, picture, attachment; the list is read without a null check.
        ArrayList<WBNormalMessageAttachmentPO> attachments = message.getMessageItemPO().getAttachments();
        if ( attachments.size() != 0 )
        {
            for ( WBNormalMessageAttachmentPO attachment : attachments )
            {
                if ( attachment.getFileType() == FileType.IMAGE )
                {
                    contentText = contentText + "[" + getResources().getString( R.string.mx_app_panel_item_picture ) + "]";
                }
                else if ( attachment.getFileType() == FileType.VIDEO )
                {
                    contentText = contentText + "[" + getResources().getString( R.string.mx_app_panel_item_video ) + "]";
                }
                else
                {
                    contentText = contentText + "[" + getResources().getString( R.string.mx_work_circle_comment_error_type_attachment ) + "]";
                }
            }
        }

        contentView.setRichText( titlePrefix + contentText );
    }

    private boolean finishWithResult()
    {
        if ( resultCode == RESULT_OK )
        {
            Intent intent = new Intent();

            if ( message != null )
            {
                // The returned message is marked with state 1 and its body text replaced by the
                // error notice, so the caller can show it as reported.
                message.getMessageItemPO().setState( 1 );
                if ( message.getMessageItemPO().getBody() != null )
                {
                    message.getMessageItemPO().getBody().setRich( getResources().getString( R.string.mx_work_circle_comment_error_text ) );
                }
                intent.putExtra( "message", message );
            }
            // For any other result code no result is set, leaving the platform default of
            // RESULT_CANCELED.
            setResult( resultCode, intent );
        }

        // Finishes in both cases; the boolean result is always true.
        finish();

        return true;
    }

    private void submitReport()
    {
        CircleMessageApi api = new CircleMessageApi();
        // Sends the message id with the selected reason type, which the post button guard keeps
        // from being -999.
        api.reportMessage( message.getMessageItemPO().getId(), selectedType, new WBViewCallBack( MessageErrorPostActivity.this ) {

            public void success( Object object )
            {

                super.success( object );
                HashMap<String, Object> jsonMap = new HashMap<String, Object>();
                // Records a click event under this fixed name with an empty parameter map.
                MXKit.getInstance().callBackClickNumberEvent( mContext, "mx_circles_report", jsonMap );

                // Must be set before finishWithResult, which only returns the updated message when
                // it sees RESULT_OK.
                resultCode = RESULT_OK;

                WBSysUtils.toast( MessageErrorPostActivity.this, MessageErrorPostActivity.this.getResources().getString( R.string.mx_work_circle_comment_error_post_success ),
                                  Toast.LENGTH_SHORT );
                finishWithResult();
            }

            public void failure( MXError error )
            {
                // On failure the base callback handles the error and the activity stays open with
                // the selection intact.
                super.failure( error );
            }
        } );
    }

    /**
     * Renders reasons as radio rows; it holds no data of its own and reads the activity's reasons
     * and selectedType on every call.
     */
    class ReasonAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return reasons.size();
        }

        @Override
        public Object getItem( int position )
        {
            return reasons.get( position );
        }

        @Override
        public long getItemId( int position )
        {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent )
        {
            // A fresh row is inflated on each call, so each row reflects the current selection.
            View view = View.inflate( MessageErrorPostActivity.this, R.layout.mx_message_error_reason, null );

            ImageView radioImg = (ImageView) view.findViewById( R.id.mx_vote_option_img_radio );
            ImageView checkboxImg = (ImageView) view.findViewById( R.id.mx_vote_option_img_check );
            TextView nameTxt = (TextView) view.findViewById( R.id.mx_vote_option_text );

            radioImg.setVisibility( View.VISIBLE );
            checkboxImg.setVisibility( View.GONE );

            nameTxt.setText( reasons.get( position ).getContent() );

            // Matching is by type, so any reason sharing the selected type is drawn checked.
            if ( selectedType == reasons.get( position ).getType() )
            {
                radioImg.setBackgroundDrawable( getResources().getDrawable( R.drawable.mx_radio_button_checked ) );
            }
            else
            {
                radioImg.setBackgroundDrawable( getResources().getDrawable( R.drawable.mx_radio_button_unchecked ) );
            }

            // Placeholder rows hide both radio and label, leaving an empty cell in the grid.
            if ( reasons.get( position ).isPlaceHolder() )
            {
                radioImg.setVisibility( View.GONE );
                nameTxt.setVisibility( View.GONE );
            }
            else
            {
                radioImg.setVisibility( View.VISIBLE );
                nameTxt.setVisibility( View.VISIBLE );
            }

            return view;
        }

    }

    private void updatePostButtonColor()
    {
        // -999 is the unselected marker also tested by the post button's listener.
        if ( selectedType == -999 )
        {
            postButton.setTextColor( getResources().getColor( R.color.mx_app_add_confirm_disable ) );
        }
        else
        {
            postButton.setTextColor( getResources().getColor( R.color.mx_white ) );
        }
    }

    // Shortens the summary until it fits in at most three lines
    @Override
    public void onViewLaidOut( TextView view )
    {
        // Each pass re-renders and re-reads the line count. With more than 8 lines it halves the
        // text, e.g. 100 characters become 50 plus "..." for 53. Otherwise it cuts 4 and adds
        // "...", a net loss of one character, e.g. 20 becomes 19. Every pass shortens the text,
        // and the length guard of 3 ends the loop even if the lines never drop to 3.
        while ( contentView.getLineCount() > 3 && contentText.length() > 3 )
        {
            if ( contentView.getLineCount() > 8 && contentText.length() > 6 )
            {
                contentText = contentText.substring( 0, contentText.length() / 2 );
                contentText = contentText + "...";
                contentView.setRichText( titlePrefix + contentText );
            }
            else
            {
                contentText = contentText.substring( 0, contentText.length() - 4 );
                contentText = contentText + "...";
                contentView.setRichText( titlePrefix + contentText );
            }
        }

        // Unregisters so later layouts don't trim the already shortened summary again.
        contentView.removeOnLayoutListener( this );
    }
}
