package com.welbefen.kit.internal.contact;

import static com.welbefen.kit.ui.contacts.BrowseContactsJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welbefen.client.SignedIn;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.WBPersonPO;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.chat.MXChatVIPActivity;
import com.welbefen.kit.ui.contacts.MXContactsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ContactService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starred colleagues (close friends), from the chat toolbar's starred screen: one picked from the organisation is starred on the server and listed, then unstarred. */
public class StarredContactsJobTest extends SignedIn {

    @Test
    public void starAndUnstarAColleague() throws Exception {
        // The chat toolbar's starred messages screen, whose title button lists the starred colleagues.
        Activity vipChats = Robolectric.buildActivity(MXChatVIPActivity.class, new Intent(app, MXChatVIPActivity.class)).setup().get();
        vipChats.findViewById(R.id.title_right_button).performClick();
        Intent open = shadowOf(vipChats).getNextStartedActivity();
        ActivityController<VipContactActivity> controller = Robolectric.buildActivity(VipContactActivity.class, open).setup().visible();
        VipContactActivity starred = controller.get();
        ListView list = starred.findViewById(R.id.contact_list);

        starred.findViewById(R.id.right_btn_new_public_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent pick = shadowOf(starred).getNextStartedActivityForResult().intent;
        assertEquals(MXContactsActivity.class.getName(), pick.getComponent().getClassName());
        // The people picker (the contacts screen in choice mode) hands back Zhang Wei.
        WBPersonPO zhang = new WBPersonPO();
        zhang.setId(1001);
        zhang.setName("Zhang Wei");
        zhang.setLogin_name("10001");
        ContactsResult picked = new ContactsResult();
        picked.setPersonResult(new ArrayList<>(List.of(zhang)));
        shadowOf(starred).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result_for_choice", picked));

        assertEquals(List.of("Zhang Wei"), waitFor(() -> rows(list).isEmpty() ? null : rows(list)));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> rows(list).isEmpty());
        // The server's list, through the app's own sync call: nobody is starred there now.
        AtomicReference<List<?>> held = new AtomicReference<>();
        new ContactService().syncVipContacts(1002, null, new WBViewCallBack(app) {
            @Override
            public void success(Object result) {
                held.set(result == null ? List.of() : (List<?>) result);
            }
        });
        assertEquals(List.of(), waitFor(held::get));
    }
}
