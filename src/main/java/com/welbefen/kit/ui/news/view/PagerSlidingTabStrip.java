package com.welbefen.kit.ui.news.view;

public class PagerSlidingTabStrip extends android.widget.HorizontalScrollView {
}
