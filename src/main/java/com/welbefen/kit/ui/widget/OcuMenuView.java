/*
 * One footer menu item showing a label and an icon; for menu type 0 it also builds an
 * OcuMenuPopWindow holding a ListView of the menu's submenus. The icon is visible only for type 0
 * with a non-empty submenu list. Callers open the popup above this view with showSubMenu, which
 * first sizes it to this view's width, and close it with hideSubMenu. For other types the popup
 * and list stay null, so both calls and the click-listener setter do nothing.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOcuMenu;

import unnamed.SubMenuAdapter;

public class OcuMenuView extends FrameLayout {
	private ConversationOcuMenu menu;
	private ListView subMenuList;
	private Context context;
	private OcuMenuPopWindow ocuMenuPop;
	/**
	 * Passed to the popup as the adapter position that decides its horizontal shift.
	 */
	private int index;

	public OcuMenuView(Context context, ConversationOcuMenu menu, int index) {
		super(context);
		this.menu = menu;
		this.context = context;
		this.index = index;
		initView();
	}

	private void initSubmenuList() {
		ocuMenuPop = new OcuMenuPopWindow(context);
		// Inflated without a parent; the popup supplies wrap-content params when the view is
		// added.
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_footer_custom_submenu, null);
		subMenuList = (ListView) view.findViewById(R.id.conversation_footer_submenu_lv);
		subMenuList.setAdapter(new SubMenuAdapter(context,menu.getSubMenus(),subMenuList));
		ocuMenuPop.setMenu(view);
	}

	private void initView() {
		FrameLayout menuLayoutView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_custom_menu_item, null);
		TextView menuTv = (TextView) menuLayoutView.findViewById(R.id.conversation_footer_menu_text);
		ImageView menuIv = (ImageView) menuLayoutView.findViewById(R.id.tab_text_btn_textmenuicon);

		// only menu type 0 can carry a submenu
		if (menu.getMenu_type() != 0) {
			menuIv.setVisibility(View.INVISIBLE);
		} else {
			menuIv.setVisibility(menu.getSubMenus() == null || menu.getSubMenus().isEmpty() ? View.INVISIBLE
					: View.VISIBLE);
		}

		menuTv.setText(menu.getName());
		addView(menuLayoutView);

		// Type 0 builds the popup even when its submenu list is empty or null.
		if (menu.getMenu_type() == 0) {
			initSubmenuList();
		}

	}

	public void hideSubMenu() {
		if (ocuMenuPop != null)
			ocuMenuPop.dismiss();
	}

	public void setOnSubMenuClickListener(AdapterView.OnItemClickListener listener) {
		if (subMenuList != null)
			subMenuList.setOnItemClickListener(listener);
	}

	public void showSubMenu() {
		if (ocuMenuPop != null) {
			// Width is read at show time, so before layout it is zero.
			ocuMenuPop.setSubMenuWidth(getWidth());
			ocuMenuPop.showAsPullUp(this, index);
		}
	}
}
