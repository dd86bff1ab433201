/*
 * Maps this module's fifteen data binding layouts between three keys: the R.layout resource id, a
 * local constant from 1 to 15, and the root view tag string "layout/<name>_0". getDataBinder turns
 * a resource id into its local constant through INTERNAL_LAYOUT_ID_LOOKUP, checks the root view's
 * tag, and builds the matching binding class. getLayoutId goes the other way, from tag string to
 * resource id, through InnerLayoutIdLookup. collectDependencies returns the mappers of two other
 * libraries for the data binding framework to use alongside this one. Adding a layout means
 * keeping a constant, both lookup tables and a switch case in step.
 */
package com.welbefen.kit;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.welbefen.kit.databinding.ActivityCreateScheduleLayoutBindingImpl;
import com.welbefen.kit.databinding.ActivityMessageForwardDetailLayoutBindingImpl;
import com.welbefen.kit.databinding.ActivityWebCreateScheduleLayoutBindingImpl;
import com.welbefen.kit.databinding.DialogMessageCombineForwardLayoutBindingImpl;
import com.welbefen.kit.databinding.DialogMessageLongClickOptionsBindingImpl;
import com.welbefen.kit.databinding.MxActivityLoginStatusLayoutBindingImpl;
import com.welbefen.kit.databinding.MxConversationRecordAllFragmentBindingImpl;
import com.welbefen.kit.databinding.MxConversationRecordImageFragmentBindingImpl;
import com.welbefen.kit.databinding.MxConversationRecordListAllItemBindingImpl;
import com.welbefen.kit.databinding.MxConversationRecordListFileItemBindingImpl;
import com.welbefen.kit.databinding.MxConversationRecordListLinkItemBindingImpl;
import com.welbefen.kit.databinding.MxConversationRecordListMediaItemBindingImpl;
import com.welbefen.kit.databinding.MxConversationSearchChatRecordLayoutBindingImpl;
import com.welbefen.kit.databinding.MxDialogFragmentDateChoiseBindingImpl;
import com.welbefen.kit.databinding.MxEditScheduleViewBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local constants start at 1 because SparseIntArray.get returns 0 for a missing key. The
   * getDataBinder methods treat 0 as "not a layout of this mapper", so no layout may use 0.
   */
  private static final int LAYOUT_ACTIVITYCREATESCHEDULELAYOUT = 1;

  private static final int LAYOUT_ACTIVITYMESSAGEFORWARDDETAILLAYOUT = 2;

  private static final int LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT = 3;

  private static final int LAYOUT_DIALOGMESSAGECOMBINEFORWARDLAYOUT = 4;

  private static final int LAYOUT_DIALOGMESSAGELONGCLICKOPTIONS = 5;

  private static final int LAYOUT_MXACTIVITYLOGINSTATUSLAYOUT = 6;

  private static final int LAYOUT_MXCONVERSATIONRECORDALLFRAGMENT = 7;

  private static final int LAYOUT_MXCONVERSATIONRECORDIMAGEFRAGMENT = 8;

  private static final int LAYOUT_MXCONVERSATIONRECORDLISTALLITEM = 9;

  private static final int LAYOUT_MXCONVERSATIONRECORDLISTFILEITEM = 10;

  private static final int LAYOUT_MXCONVERSATIONRECORDLISTLINKITEM = 11;

  private static final int LAYOUT_MXCONVERSATIONRECORDLISTMEDIAITEM = 12;

  private static final int LAYOUT_MXCONVERSATIONSEARCHCHATRECORDLAYOUT = 13;

  private static final int LAYOUT_MXDIALOGFRAGMENTDATECHOISE = 14;

  private static final int LAYOUT_MXEDITSCHEDULEVIEW = 15;

  /**
   * Keys are R.layout resource ids and values are the local constants above. The initial capacity
   * of 15 matches the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  static {
    // Filled once when the class is initialised. Every key here needs a case in the switch of
    // getDataBinder, or a known layout would fall through and return null.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_create_schedule_layout, LAYOUT_ACTIVITYCREATESCHEDULELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_message_forward_detail_layout, LAYOUT_ACTIVITYMESSAGEFORWARDDETAILLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_web_create_schedule_layout, LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_message_combine_forward_layout, LAYOUT_DIALOGMESSAGECOMBINEFORWARDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_message_long_click_options, LAYOUT_DIALOGMESSAGELONGCLICKOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_activity_login_status_layout, LAYOUT_MXACTIVITYLOGINSTATUSLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_record_all_fragment, LAYOUT_MXCONVERSATIONRECORDALLFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_record_image_fragment, LAYOUT_MXCONVERSATIONRECORDIMAGEFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_record_list_all_item, LAYOUT_MXCONVERSATIONRECORDLISTALLITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_record_list_file_item, LAYOUT_MXCONVERSATIONRECORDLISTFILEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_record_list_link_item, LAYOUT_MXCONVERSATIONRECORDLISTLINKITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_record_list_media_item, LAYOUT_MXCONVERSATIONRECORDLISTMEDIAITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_conversation_search_chat_record_layout, LAYOUT_MXCONVERSATIONSEARCHCHATRECORDLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_dialog_fragment_date_choise, LAYOUT_MXDIALOGFRAGMENTDATECHOISE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mx_edit_schedule_view, LAYOUT_MXEDITSCHEDULEVIEW);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Capacity 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.chad.library.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is registered, as "_all". Any other id is absent, so SparseArray.get returns null.
    return InnerBrLookup.brNames.get(id);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, which skips the whole block and ends at the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag on the inflated root view names the layout variant. It is checked before the
      // switch so a missing tag fails the same way for every layout.
      final Object tag = view.getTag();
      if(tag == null) {
        // A null tag for a layout this mapper owns is treated as an error and thrown, not reported
        // as "not handled" by returning null.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact "_0" tag for its layout and throws
      // IllegalArgumentException with the received tag otherwise. For example,
      // R.layout.mx_edit_schedule_view maps to 15 and reaches the last case, which requires the
      // tag "layout/mx_edit_schedule_view_0" before it builds MxEditScheduleViewBindingImpl.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCREATESCHEDULELAYOUT: {
          if("layout/activity_create_schedule_layout_0".equals(tag)) {
            return new ActivityCreateScheduleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_create_schedule_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMESSAGEFORWARDDETAILLAYOUT: {
          if("layout/activity_message_forward_detail_layout_0".equals(tag)) {
            return new ActivityMessageForwardDetailLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_message_forward_detail_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYWEBCREATESCHEDULELAYOUT: {
          if("layout/activity_web_create_schedule_layout_0".equals(tag)) {
            return new ActivityWebCreateScheduleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_web_create_schedule_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMESSAGECOMBINEFORWARDLAYOUT: {
          if("layout/dialog_message_combine_forward_layout_0".equals(tag)) {
            return new DialogMessageCombineForwardLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_message_combine_forward_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGMESSAGELONGCLICKOPTIONS: {
          if("layout/dialog_message_long_click_options_0".equals(tag)) {
            return new DialogMessageLongClickOptionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_message_long_click_options is invalid. Received: " + tag);
        }
        case  LAYOUT_MXACTIVITYLOGINSTATUSLAYOUT: {
          if("layout/mx_activity_login_status_layout_0".equals(tag)) {
            return new MxActivityLoginStatusLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_activity_login_status_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONRECORDALLFRAGMENT: {
          if("layout/mx_conversation_record_all_fragment_0".equals(tag)) {
            return new MxConversationRecordAllFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_record_all_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONRECORDIMAGEFRAGMENT: {
          if("layout/mx_conversation_record_image_fragment_0".equals(tag)) {
            return new MxConversationRecordImageFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_record_image_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONRECORDLISTALLITEM: {
          if("layout/mx_conversation_record_list_all_item_0".equals(tag)) {
            return new MxConversationRecordListAllItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_record_list_all_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONRECORDLISTFILEITEM: {
          if("layout/mx_conversation_record_list_file_item_0".equals(tag)) {
            return new MxConversationRecordListFileItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_record_list_file_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONRECORDLISTLINKITEM: {
          if("layout/mx_conversation_record_list_link_item_0".equals(tag)) {
            return new MxConversationRecordListLinkItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_record_list_link_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONRECORDLISTMEDIAITEM: {
          if("layout/mx_conversation_record_list_media_item_0".equals(tag)) {
            return new MxConversationRecordListMediaItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_record_list_media_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MXCONVERSATIONSEARCHCHATRECORDLAYOUT: {
          if("layout/mx_conversation_search_chat_record_layout_0".equals(tag)) {
            return new MxConversationSearchChatRecordLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_conversation_search_chat_record_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_MXDIALOGFRAGMENTDATECHOISE: {
          if("layout/mx_dialog_fragment_date_choise_0".equals(tag)) {
            return new MxDialogFragmentDateChoiseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_dialog_fragment_date_choise is invalid. Received: " + tag);
        }
        case  LAYOUT_MXEDITSCHEDULEVIEW: {
          if("layout/mx_edit_schedule_view_0".equals(tag)) {
            return new MxEditScheduleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mx_edit_schedule_view is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not handle the layout id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so callers need only one check.
    if (tag == null) {
      return 0;
    }
    // HashMap.get returns null for an unregistered tag.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null check comes before unboxing; unboxing a null Integer would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below always exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is read. For a known layout a null tag throws; every other path,
      // known or unknown, returns null, so no binding is built from a view array.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * The holder class is initialised on its first use, so brNames is filled only when
   * convertBrIdToString is first called.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> brNames = new SparseArray<String>(1);

    static {
      brNames.put(0, "_all");
    }
  }

  /**
   * Initialised on the first getLayoutId call with a non-null tag. Its keys must equal, character
   * for character, the tag strings tested in getDataBinder, and its values are the same resource
   * ids used as keys in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  private static class InnerLayoutIdLookup {
    /**
     * Capacity 15 matches the number of tags registered below.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(15);

    static {
      sKeys.put("layout/activity_create_schedule_layout_0", R.layout.activity_create_schedule_layout);
      sKeys.put("layout/activity_message_forward_detail_layout_0", R.layout.activity_message_forward_detail_layout);
      sKeys.put("layout/activity_web_create_schedule_layout_0", R.layout.activity_web_create_schedule_layout);
      sKeys.put("layout/dialog_message_combine_forward_layout_0", R.layout.dialog_message_combine_forward_layout);
      sKeys.put("layout/dialog_message_long_click_options_0", R.layout.dialog_message_long_click_options);
      sKeys.put("layout/mx_activity_login_status_layout_0", R.layout.mx_activity_login_status_layout);
      sKeys.put("layout/mx_conversation_record_all_fragment_0", R.layout.mx_conversation_record_all_fragment);
      sKeys.put("layout/mx_conversation_record_image_fragment_0", R.layout.mx_conversation_record_image_fragment);
      sKeys.put("layout/mx_conversation_record_list_all_item_0", R.layout.mx_conversation_record_list_all_item);
      sKeys.put("layout/mx_conversation_record_list_file_item_0", R.layout.mx_conversation_record_list_file_item);
      sKeys.put("layout/mx_conversation_record_list_link_item_0", R.layout.mx_conversation_record_list_link_item);
      sKeys.put("layout/mx_conversation_record_list_media_item_0", R.layout.mx_conversation_record_list_media_item);
      sKeys.put("layout/mx_conversation_search_chat_record_layout_0", R.layout.mx_conversation_search_chat_record_layout);
      sKeys.put("layout/mx_dialog_fragment_date_choise_0", R.layout.mx_dialog_fragment_date_choise);
      sKeys.put("layout/mx_edit_schedule_view_0", R.layout.mx_edit_schedule_view);
    }
  }
}
