/*
 * A popup that holds one submenu view in a wrap-content LinearLayout and draws it just above an
 * anchor view. setMenu must be called before showAsPullUp, since positioning reads the ListView
 * and its SubMenuAdapter from the added view to get the menu height and whether the given position
 * needs a horizontal shift. Being focusable and outside-touchable with a background set, it closes
 * on touches outside it.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

import unnamed.SubMenuAdapter;

public class OcuMenuPopWindow extends PopupWindow {
	private LinearLayout subMenuContainer;
	public OcuMenuPopWindow(Context context){
		super(context);
		subMenuContainer = new LinearLayout(context);
		subMenuContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(subMenuContainer);
		setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mx_white));
	}
	
	public void setMenu(View v){
		subMenuContainer.addView(v,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		// Measuring with unspecified specs lets the container take its natural size.
		subMenuContainer.measure(0, 0);
	}
	
	public void setSubMenuWidth(int width){
		setWidth(width);
	}
	
	
	public void showAsPullUp(View v,int position){
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		int xco = 0;
		// Precondition: the view given to setMenu must contain this ListView with a
		// SubMenuAdapter.
		ListView lv = (ListView) subMenuContainer.findViewById(R.id.conversation_footer_submenu_lv);
		SubMenuAdapter adapter = (SubMenuAdapter) lv.getAdapter();
		boolean offset = adapter.isOffsetPosition(position);
		// Example: anchor at screen (100, 800), menu height 300 and an offset position give a
		// top-left of (97, 498).
		if(offset){
			xco = -3;
		}
		// shown above the anchor view
		showAtLocation(v, Gravity.NO_GRAVITY, xy[0]+xco, xy[1]-adapter.getMenuHeight()-2);
	}
}
