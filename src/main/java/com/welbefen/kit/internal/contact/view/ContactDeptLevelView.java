/*
 * Breadcrumb bar for a slash-separated department path, shown inside a horizontal scroll view.
 * setFullDepartmentName splits the path and rebuilds one row view per level: every level except
 * the last is themed clickable text with an arrow, and the last is plain text. Clicking a level
 * reports its index, the level count and the path up to that level to the listener set through
 * setOnDepartmentClickListener. The bar hides itself when the path has fewer than two levels.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

public class ContactDeptLevelView extends FrameLayout {
   private LinearLayout titleLayout;
   private HorizontalScrollView scrollView;
   private DepartmentClickListener departmentClickListener;

   public ContactDeptLevelView(@NonNull Context context) {
      this(context, null);
   }

   public ContactDeptLevelView(@NonNull Context context, @Nullable AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public ContactDeptLevelView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.initLayout();
   }

   /**
    * Inflates the scroll view and its inner row layout once and keeps the row layout, so later
    * calls to setFullDepartmentName can clear and refill it.
    */
   private void initLayout() {
      View view = View.inflate(this.getContext(), R.layout.mx_contact_dept_title_level_layout, null);
      this.scrollView = (HorizontalScrollView)view.findViewById(R.id.mx_dept_scroll_view);
      this.titleLayout = (LinearLayout)view.findViewById(R.id.mx_dept_title_layout);
      this.addView(view);
   }

   /**
    * An empty or null path, or one without a slash such as "Sales", hides the whole bar.
    * "Co/Sales/East" gives three levels: Co and Sales are clickable and East is plain.
    */
   public void setFullDepartmentName(String fullDepartmentName) {
      if (TextUtils.isEmpty(fullDepartmentName)) {
         this.setVisibility(GONE);
      } else {
         String[] levels = fullDepartmentName.split("/");
         if (levels.length < 2) {
            this.setVisibility(GONE);
         } else {
            // Clearing first keeps a repeated call from appending a second trail after the first.
            this.titleLayout.removeAllViews();

            for(int i = 0; i < levels.length; ++i) {
               String level = levels[i];
               if (i == levels.length - 1) {
                  View levelView = this.createNormalLevelView(level);
                  this.titleLayout.addView(levelView);
               } else {
                  View levelView = this.createClickableLevelView(level, fullDepartmentName, i, levels.length);
                  this.titleLayout.addView(levelView);
               }
            }

            this.setVisibility(VISIBLE);
         }
      }
   }

   private View createNormalLevelView(String level) {
      View levelView = View.inflate(this.getContext(), R.layout.mx_contact_dept_level_normal_text, null);
      TextView levelText = (TextView)levelView.findViewById(R.id.mx_dept_title_level_normal_view);
      levelText.setText(level);
      return levelView;
   }

   private View createClickableLevelView(String level, String fullDepartmentName, int currentLevel, int totalLevelCount) {
      View levelView = View.inflate(this.getContext(), R.layout.mx_contact_dept_level_click_text, null);
      TextView levelText = (TextView)levelView.findViewById(R.id.mx_dept_title_level_click_view);
      ImageView levelArrow = (ImageView)levelView.findViewById(R.id.mx_dept_title_level_arrow_click);
      String color = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this.getContext());
      levelText.setTextColor(Color.parseColor(color));
      levelText.setText(level);
      // The arrow just before the last level is grey, leading into the plain current level;
      // earlier arrows use the theme colour. With three levels, level 1 gets grey and level 0 gets
      // the theme colour.
      if (currentLevel == totalLevelCount - 2) {
         // mutate() gives this row its own drawable state, so the colour filter does not tint
         // other users of the same resource.
         Drawable arrowDrawable = this.getContext().getResources().getDrawable(R.drawable.mx_mm_submenu).mutate();
         arrowDrawable.setColorFilter(Color.parseColor("#999AA3"), PorterDuff.Mode.SRC_IN);
         levelArrow.setBackground(arrowDrawable);
      } else {
         Drawable arrowDrawable = this.getContext().getResources().getDrawable(R.drawable.mx_mm_submenu).mutate();
         arrowDrawable.setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_IN);
         levelArrow.setBackground(arrowDrawable);
      }

      // path from the root down to (and including) the clicked level
      String[] levels = fullDepartmentName.split("/");
      // Joins levels 0 through currentLevel with slashes and no trailing slash. For
      // "Co/Sales/East" at level 1 this yields "Co/Sales".
      StringBuilder clickedPath = new StringBuilder();
      for(int i = 0; i < levels.length; ++i) {
         if (i <= currentLevel) {
            clickedPath.append(levels[i]);
            if (i < currentLevel) {
               clickedPath.append("/");
            }
         }
      }

      String allLevels = clickedPath.toString();
      // Only the text takes clicks; the arrow has no listener.
      levelText.setOnClickListener(v -> this.onLevelClick(currentLevel, totalLevelCount, allLevels, v));
      return levelView;
   }

   /**
    * With no listener registered, the click is dropped.
    */
   private void onLevelClick(int clickLevel, int totalLevelCount, String allLevels, View view) {
      if (this.departmentClickListener != null) {
         this.departmentClickListener.onDepartmentClick(clickLevel, totalLevelCount, allLevels);
      }

   }

   public void setOnDepartmentClickListener(DepartmentClickListener departmentClickListener) {
      this.departmentClickListener = departmentClickListener;
   }

   public interface DepartmentClickListener {
      void onDepartmentClick(int clickLevel, int totalLevelCount, String allLevels);
   }
}
