/*
 * Shows a user's daily step history as a week or month line chart under a pull-to-zoom cover
 * image, and lets the page's owner replace that cover. onCreate inflates the header, zoom and
 * content views, initData uses the intent's user id to decide whether the page is the viewer's
 * own, and loadData fetches the step values, avatar and cover, stores the values in a shared list
 * and draws the week chart; a toggle redraws the chart from the same list for the month. Drawing
 * runs renderChart, then buildLineData for labels and entries, then setupChart and configureAxes,
 * and finally updateStepsText shows the latest day. A cover change goes from camera or gallery to
 * an EXIF-rotated copy in a scratch file whose path is kept in ChatSettings, then to a square
 * crop, and saveCoverImage uploads the file and shows it with a blurred copy.
 */
package com.welbefen.kit.health;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.view.CustomMarkerView;
import com.welbefen.kit.health.view.PullToZoomScrollViewEx;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.RoundImageView;
import com.welbefen.kit.internal.common.view.crop.CropHelper;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.BitmapBlurUtil;
import unnamed.ChatSettings;
import unnamed.DateFormatter;
import unnamed.FileUtils2;
import unnamed.HealthApi;
import unnamed.ImageUtil;
import unnamed.RankingData;
import unnamed.ValueConsumer;

public class MainPageActivity extends BaseActivity {

    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell the camera
     * result (12) from the gallery result (14).
     */
    private static final int REQUEST_CAPTURE_IMAGE = 12;
    private static final int REQUEST_PICK_IMAGE = 14;

    private PullToZoomScrollViewEx scrollView;
    private LineChart lineChart;
    private TextView stepsText;
    private ImageButton backButton;
    private LinearLayout actionButtonLayout;

    private TextView titleText;
    private TextView topContentText;

    /**
     * Records which source fed the current crop, so onActivityResult can reopen the gallery when a
     * crop that started from a gallery pick is cancelled, but not after a camera shot.
     */
    private boolean fromGallery = false;
    /**
     * The scratch file for the current cover change; createPhotoFile deletes the previous one
     * before making a new one.
     */
    private File photoFile = null;

    /**
     * Read from the intent, with -1 when the extra is missing; compared with the current
     * identity's id to choose between the own-page and other-user layouts.
     */
    private int userId;
    /**
     * Set to "month" by loadData just before the request and sent with it.
     */
    private String periodKey;
    /**
     * Daily step counts, replaced by setValues when the server answers. buildLineData pairs index
     * 0 with the earliest day and the last index with today. The list starts empty, so a redraw
     * before data arrives sees size 0 rather than null.
     */
    private List<Integer> values = new ArrayList<>();

    /**
     * Chart range: WEEK plots the last seven values and MONTH plots all of them. It also sets how
     * many x labels are skipped and which index updateStepsText reads.
     */
    private enum DateType {
        MONTH, WEEK
    }

    /**
     * Builds one x label for each of `days` consecutive days ending today, plus one entry per
     * value. The first label carries the month; later labels show only the day number and restart
     * at 1 after the last day of the month.
     */
    private LineData buildLineData(int days, List<Integer> values) {

        ArrayList<String> xVals = new ArrayList<String>();

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("M/dd");
            SimpleDateFormat dayFormat = new SimpleDateFormat("dd");

            Calendar cal = Calendar.getInstance();
            Calendar endCal = Calendar.getInstance();

            int startDay;
            int endDay;

            // A week starts six days back, so today is the seventh label; any other count starts
            // 29 days back. endDay is one day after the start and is used only to check whether
            // the start is the last day of its month.
            if (days == 7) {
                startDay = cal.get(Calendar.DATE) - 6;
                endDay = cal.get(Calendar.DATE) - 5;
            } else {
                startDay = cal.get(Calendar.DATE) - 29;
                endDay = cal.get(Calendar.DATE) - 28;
            }

            // Calendar is lenient here, so a zero or negative day rolls back into the previous
            // month. For example, on 3 March in a non-leap year, 3 - 6 = -3 gives 25 February.
            cal.set(Calendar.DATE, startDay);
            endCal.set(Calendar.DATE, endDay);


            String start = sdf.format(cal.getTime());
            String end = sdf.format(endCal.getTime());

            String smDay = dayFormat.format(cal.getTime());


            // Day of month of the normalized start date, e.g. 25 in that example.
            int lastDay = Integer.parseInt(smDay);

            // newEnd holds the month of the start date and newStart the month of the following
            // day. If they differ, the start date is the last day of its month.
            String  newEnd = start.substring(0,start.indexOf("/"));
            String newStart = end.substring(0,end.indexOf("/"));
            // The month number shown in the first label.
            int nextMonth = Integer.parseInt(newEnd);


            // Starts one below the start day because the loop increments before each use, so the
            // first label gets the start day itself.
            int obvName = Integer.parseInt(dayFormat.format(cal.getTime()))-1;
            boolean dayNameChange=false;
            if (!newEnd.equals(newStart)) {
                dayNameChange=true;
            }

            // Trace for a week on 15 March: the first label is for March 9, then "10" through "15"
            // follow.
            for (int i = 0; i < days; i++) {
                obvName++;
                if (i == 0) {
                    // In the Chinese locale the first label is the month, the month string and the
                    // day; otherwise DateFormatter.formatMonth gives the month alone.
                    if (MXAPI.getInstance(MainPageActivity.this).isChinaLanguage(MainPageActivity.this)) {
                        xVals.add(nextMonth + getResources().getString(R.string.mx_chat_health_my_home_page_month) + obvName);
                    }else{
                        xVals.add(DateFormatter.formatMonth(nextMonth));

                    }
                    // This wrap applies whenever the first label is the last day of its month.
                    if (dayNameChange) {
                        obvName = 0;
                    }
                }else {
                    xVals.add(obvName+"");
                    // lastDay - startDay is 0 when the start falls in the current month, and no
                    // label reaches it because counts start at 1. Otherwise it equals the previous
                    // month's length: 25 - (-3) = 28, so after "28" the counter resets and the
                    // labels continue 1, 2, 3.
                    if(obvName==lastDay-startDay){
                        obvName=0;
                }
                }

            }
        } catch (Exception e) {
            // Any exception keeps the labels built so far, and the chart is still assembled below.
            e.printStackTrace();
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        // Entry takes the y value first and the x index second, so value i lines up with label i.
        // A null or empty list gives a data set with no points.
        if (values != null && values.size() != 0) {
            for (int i = 0; i < values.size(); i++) {
                int val = values.get(i);
                yVals.add(new Entry(val, i));
            }
        }

        LineDataSet dataSet = new LineDataSet(yVals, null);
        dataSet.setLineWidth(1.75f); // 线宽
        dataSet.setCircleSize(2f);

        dataSet.setColor(Color.WHITE);
        dataSet.setCircleColor(Color.WHITE);

        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setHighlightEnabled(true); // allow highlighting for DataSet
        // Tapping still selects a point, which lets the marker view appear, but no highlight lines
        // are drawn.
        dataSet.setHighLightColor(Color.TRANSPARENT);


        dataSet.setDrawFilled(true);
        dataSet.setFillColor(Color.rgb(0xF5, 0xF5, 0xF5));

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(dataSet); // add the datasets

        // This checks the stored field, not the parameter. When no data has been stored, the
        // labels are dropped too, so the chart gets neither labels nor points.
        if (this.values == null || this.values.size() == 0) {
            xVals = new ArrayList<String>();
        }

        // create a data object with the datasets
        LineData lineData = new LineData(xVals, dataSets);

        // No numbers are printed on the points; values show through the marker view and the steps
        // text.
        lineData.setDrawValues(false);

        return lineData;
    }

    /**
     * The three extra keys must match the ones initData reads. isFirst only chooses the top text
     * shown on the page.
     */
    public static void start(Context context, int userId, String userName, boolean isFirst) {
        Intent starter = new Intent(context, MainPageActivity.class);
        starter.putExtra("health_main_page_user_id", userId);
        starter.putExtra("health_main_page_user_name", userName);
        starter.putExtra("health_main_page_is_first_place", isFirst);
        context.startActivity(starter);
    }

    /**
     * 配置坐标轴
     */
    private void configureAxes(LineChart mChart, LineData lineData, DateType type) {
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setEnabled(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.rgb(255, 255, 255));
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(0);
        // A month shows every fifth label (skip 4) so thirty labels fit; a week shows all seven.
        if (type == DateType.MONTH) {
            xAxis.setLabelsToSkip(4);
        } else {
            xAxis.setLabelsToSkip(0);
        }
        xAxis.setAvoidFirstLastClipping(true);

        YAxis axisleft = mChart.getAxisLeft();
        axisleft.setDrawLabels(false);
        axisleft.setDrawGridLines(false);
        axisleft.setDrawAxisLine(false);

        YAxis axisRight = mChart.getAxisRight();
        axisRight.setDrawLabels(false);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawAxisLine(false);
        axisRight.setTextColor(Color.WHITE);

        // Clears any earlier fixed maximum and notifies the chart, so getYChartMax reflects the
        // data that setupChart has just set. If the peak is below 20000, both axes are pinned to
        // 20000: a peak of 8000 is drawn at 40% height instead of filling the chart. Higher peaks
        // keep the automatic maximum.
        axisleft.resetAxisMaxValue();
        axisRight.resetAxisMaxValue();
        mChart.notifyDataSetChanged();
        if (mChart.getYChartMax() < 20000) {
            axisleft.setAxisMaxValue(20000);
            axisRight.setAxisMaxValue(20000);

        }

        // set data
        mChart.setData(lineData);

        // do not forget to refresh the chart
        mChart.invalidate();

        // Dashed reference line at 10000 steps on the right axis, drawn behind the data line.
        LimitLine high = new LimitLine(10000f, "1W");
        high.enableDashedLine(10f, 10f, 0f);
        high.setTextSize(8f);
        high.setTextColor(Color.rgb(0x4D, 0xC0, 0x94));
        high.setLineColor(Color.rgb(0x4D, 0xC0, 0x94));
        high.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_TOP);
        axisRight.addLimitLine(high);
        axisRight.setDrawLimitLinesBehindData(true);
    }

    /**
     * 配置表格
     */
    private void setupChart(LineChart mChart, LineData lineData, DateType type, int i) {

        // Sets touch, legend and marker options, then hands off to configureAxes. The data is set
        // here first because the legend is read after data is set and configureAxes reads the Y
        // maximum from it.
        mChart.setDrawBorders(false);
        mChart.setNoDataText(null);
        mChart.setDescription(null);
        mChart.setNoDataTextDescription(null);
        mChart.setDrawGridBackground(false);
        // 0xFF4DC094 & 0x70FFFFFF = 0x704DC094, the same green at alpha 0x70.
        mChart.setGridBackgroundColor(0x70FFFFFF & Color.rgb(0x4D, 0xC0, 0x94));

        // enable touch gestures
        mChart.setTouchEnabled(true);
        // disable scaling and dragging
        mChart.setDragEnabled(false);
        // Touch stays on so taps select points for the marker, but the chart cannot be dragged,
        // scaled or pinch-zoomed.
        mChart.setScaleEnabled(false);

        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom(false);

        // set data
        mChart.setData(lineData);

        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();

        // modify the legend ...
        l.setEnabled(false);
        l.setForm(Legend.LegendForm.SQUARE);
        l.setFormSize(7f);
        l.setTextColor(Color.WHITE);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        CustomMarkerView mv = new CustomMarkerView(this, R.layout.custom_main_page_marker_view);
        mv.setPadding(10, 0, 10, 0);
        mChart.setMarkerView(mv);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
            }

            @Override
            public void onNothingSelected() {

            }
        });
        configureAxes(mChart, lineData, type);
    }

    /**
     * 显示最后一天的步数
     */
    private void updateStepsText(
            LineData data,
            DateType type) {
        // Index 29 or 6 is the last point of a 30- or 7-entry series, i.e. today. The float is
        // shown as a whole number.
        ILineDataSet set = data.getDataSetByIndex(0);
        Float val = 0f;
        if (type == DateType.MONTH) {
            val = set.getYValForXIndex(29);
        } else {
            val = set.getYValForXIndex(6);
        }
        stepsText.setText("" + val.intValue());
    }

    /**
     * 显示图形
     */
    private void renderChart(DateType type) {

        LineData lineData = null;

        // A week takes the last seven stored values. A month passes the whole list and uses its
        // size as the day count.
        if (type == DateType.WEEK) {
            lineData = buildLineData(7, getRecentWeekValues());
        } else if (type == DateType.MONTH) {
            lineData = buildLineData(values.size(), values);
        }
        setupChart(lineChart, lineData, type, -1);

        updateStepsText(lineData, type);
    }


    private View zoomView;
    private RoundImageView headImage;
    private ImageView originImage;
    private ImageView blurImage;
    private ToggleButton dateToggle;
    private TextView mineStepsText;
    private TextView othersStepsText;
    private View emptyView;

    private void loadData() {
        this.periodKey = "month";

        // Fetches the ranking data for this user and period. The callback gets the warning title
        // and in-progress strings along with the activity.
        new HealthApi().getRankingSteps(userId, this.periodKey, new WBViewCallBack(MainPageActivity.this, true, getString(R.string.mx_warning_dialog_title), getString(R.string.mx_warning_dialog_in_progress)) {
            @Override
            public void failure(MXError error) {
                super.failure(error);
                // On failure the empty view replaces the chart.
                getEmptyView(MainPageActivity.this).setVisibility(View.VISIBLE);
                getLineChart(MainPageActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void success(Object result) {
                super.success(result);
                // The chart is made visible before the null check, so a null result leaves it
                // visible but unchanged.
                getLineChart(MainPageActivity.this).setVisibility(View.VISIBLE);
                getEmptyView(MainPageActivity.this).setVisibility(View.GONE);
                RankingData rankingData = (RankingData) result;
                if (rankingData == null) {
                    return;
                }
                if (result != null){
                    setValues(MainPageActivity.this,rankingData.getValues());
                }

                String avatarPath = rankingData.getAvatarPath();

                if (avatarPath != null && !"".equals(avatarPath)) {
                    // The avatar URL is the server host followed by the relative path; an empty
                    // path leaves the head image as it is.
                    String url = MXKit.getInstance().getKitConfiguration().getServerHost() + avatarPath;
                    ImageLoader.getInstance().displayImage(url, getHeadImage(MainPageActivity.this), Constant.IMAGE_OPTIONS_DEFAULT_AVATAR);
                }

                String headPath = rankingData.getHeadPath();

                if (headPath != null && !"".equals(headPath)) {
                    String url = MXKit.getInstance().getKitConfiguration().getServerHost();
                    UserToken userToken = null;
                    try {
                        userToken = MXPreferenceEngine.getInstance(mContext).getUserToken();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // When a token is available, the cover URL carries it as a query parameter.
                    url = url + headPath + (userToken != null ? "?mx_token="+ userToken.getAccess_token() : "");
                    // Once loaded, the drawable becomes the sharp cover and a copy blurred with
                    // radius 10 fills the blur image. The cast assumes the loader delivers a
                    // BitmapDrawable.
                    ImageLoader.getInstance().displayImage(url, getOriginImage(MainPageActivity.this), new ImageLoadingListener.Impl() {
                        @Override
                        public void onLoadCompleted(ImageView imageView, Drawable resource) {
                            getOriginImage(MainPageActivity.this).setImageDrawable(resource);

                            Bitmap blurBitmap = BitmapBlurUtil.blur(((BitmapDrawable)resource).getBitmap(), 10);
                            getBlurImage(MainPageActivity.this).setImageBitmap(blurBitmap);
                        }
                    });
                }

                // Once values are stored, the week chart is drawn first.
                showChartForType(MainPageActivity.this, DateType.WEEK);
                getLineChart(MainPageActivity.this).invalidate();

            }
        });

        // Registered right after the request starts, so a toggle before the answer arrives renders
        // from the empty list. Checked means month, unchecked means week.
        dateToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChange) {
                if (isChange) {
                    showChartForType(MainPageActivity.this, DateType.MONTH);
                } else {
                    showChartForType(MainPageActivity.this, DateType.WEEK);
                }
                getLineChart(MainPageActivity.this).invalidate();
            }
        });
    }


    /**
     * ImageView.setImageAlpha, used in the scroll listener, needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initHeaderViews() {
        // The three layouts are inflated without a parent and then handed to the scroll view. The
        // lookups below go through getRootView, so they only find views after these are attached.
        View headView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_head_view, null, false);
        zoomView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_zoom_view, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.mx_health_main_page_content_view, null, false);

        scrollView.setHeaderView(headView);
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);


        // The bundled cover and a copy blurred with radius 10 fill the two zoom images until a
        // server cover loads.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.bg_health_main_page_cover);
        Bitmap bmpBlur = BitmapBlurUtil.blur(bmp, 10);

        emptyView = scrollView.getRootView().findViewById(R.id.view_empty);

        dateToggle = (ToggleButton) scrollView.getRootView().findViewById(R.id.toggle_mx_health_page_main_page_date);

        mineStepsText = (TextView) scrollView.getRootView().findViewById(R.id.tv_mx_health_main_page_steps_mime);
        othersStepsText = (TextView) scrollView.getRootView().findViewById(R.id.tv_mx_health_main_page_steps_others);


        blurImage = (ImageView) scrollView.getZoomView().findViewById(R.id.activity_main_blur_img);
        originImage = (ImageView) scrollView.getZoomView().findViewById(R.id.activity_main_origin_img);

        headImage = (RoundImageView) scrollView.getHeaderView().findViewById(R.id.iv_user_head);
        actionButtonLayout = (LinearLayout) scrollView.getHeaderView().findViewById(R.id.ll_action_button);

        blurImage.setImageBitmap(bmpBlur);

        originImage.setImageBitmap(bmp);

        ((PullToZoomScrollViewEx.InternalScrollView) scrollView.getPullRootView()).setOnScrollViewChangedListener(new PullToZoomScrollViewEx.ScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // The sharp cover fades as the page scrolls. At t = 200, scroll is 50 and alpha is
                // (int)(255 - 127.5) = 127; from t = 400 on, alpha is 0.
                int scroll = t / 4;
                int alpha = Math.max(0, (int) (255 - 2.55 * scroll));
                getOriginImage(MainPageActivity.this).setImageAlpha(alpha);
            }
        });

    }

    private void takePhoto() {
        // Marks the camera as the source, so a cancelled crop does not reopen the gallery.
        fromGallery = false;
        createPhotoFile();

        // The path is kept in ChatSettings, and onActivityResult reads it back there. EXTRA_OUTPUT
        // makes the camera write the full image into that file.
        ChatSettings.getInstance().setTitle(photoFile.getAbsolutePath());

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent, REQUEST_CAPTURE_IMAGE);
    }

    /**
     * Returns the last seven values, oldest first, or null when there is no data; buildLineData
     * treats null as no points.
     */
    private List<Integer> getRecentWeekValues() {
        if (values == null || values.size() == 0) {
            return null;
        }
        List<Integer> recentWeekList = new ArrayList<>();
        for (int index = values.size() - 7; index < values.size(); index++) {
            recentWeekList.add(values.get(index));
        }
        return recentWeekList;
    }

    private void initData() {
        // initData needs the toggle, step texts, action layout and zoom view from initHeaderViews,
        // and the title and top text from onCreate. When there is no current user or identity,
        // none of the views are changed.
        userId = getIntent().getIntExtra("health_main_page_user_id", -1);
        String userName = getIntent().getStringExtra("health_main_page_user_name");
        boolean isFirst = getIntent().getBooleanExtra("health_main_page_is_first_place", false);

        UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
        if (userAccount != null && userAccount.getCurrentIdentity() != null) {
            int myId = userAccount.getCurrentIdentity().getId();
            // On the viewer's own page the date toggle and the "mine" text show, and tapping the
            // cover opens the change dialog.
            if (userId == myId) {
                titleText.setText(R.string.mx_chat_health_my_home_page);

                dateToggle.setVisibility(View.VISIBLE);
                mineStepsText.setVisibility(View.VISIBLE);
                othersStepsText.setVisibility(View.GONE);
                actionButtonLayout.setOnClickListener(null);

                /**
                 * 换封面
                 */
                zoomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MXDialog.Builder(MainPageActivity.this)
                                .setTitle(getString(R.string.mx_chat_health_my_home_page_change_background_image))
                                .setItems(new String[]{
                                        getString(R.string.mx_chat_health_my_home_page_take_a_picture),
                                        getString(R.string.mx_chat_health_my_home_page_select_from_phone_album)
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Item 0 takes a picture; any other item picks from the
                                        // album.
                                        if (i == 0) {
                                            takePhoto();
                                        } else {
                                            pickFromGallery(true);
                                        }
                                    }
                                })
                                .show();
                    }
                });
            } else {
                // Another user's page is titled with their name plus a suffix, and the toggle is
                // hidden, so only the week chart is shown.
                titleText.setText(userName + getResources().getString(R.string.mx_chat_health_others_page));
                dateToggle.setVisibility(View.GONE);
                mineStepsText.setVisibility(View.GONE);
                othersStepsText.setVisibility(View.VISIBLE);
            }

            // When isFirst is false, the top text keeps its layout default.
            if (isFirst) {
                if (userId == userAccount.getCurrentIdentity().getId()) {
                    topContentText.setText(R.string.mx_chat_health_my_home_take_cover_me);
                }else{
                    topContentText.setText(R.string.mx_chat_health_my_home_take_cover);
                }
            }
        }

    }

    public void pickFromGallery(boolean read) {
        // Does nothing when FileUtils2.checkPermission returns false. Otherwise it makes a fresh
        // scratch file for the rotated copy and opens GalleryActivity in single-select mode; the
        // choice comes back under "single_path".
        if (!FileUtils2.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES))
            return;
        fromGallery = true;

        createPhotoFile();

        ChatSettings.getInstance().setTitle(photoFile.getAbsolutePath());
        Intent intent = new Intent(this, GalleryActivity.class);
        intent.putExtra("is_multi_select", false);
        intent.putExtra("MX_NO_IMAGEEDIT", true);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * save cover image
     */
    public void saveCoverImage(final String path) {
        // Decodes the cropped file for display, but the upload sends the file at path itself. On
        // failure the bitmap is recycled because it was never shown. On success it becomes the
        // sharp cover, a copy blurred with radius 10 fills the blur image, and a toast confirms.
        ImageLoader.getInstance().loadImageAsync(this, "file://" + path, Bitmap.class)
                .subscribe(new ValueConsumer<Bitmap>() {
                    @Override
                    public void accept(final Bitmap bitmap) throws Exception {
                        if (bitmap == null) {
                            return;
                        }
                        new HealthApi().uploadAvatar(path, new WBViewCallBack(MainPageActivity.this, true, getString(R.string.mx_warning_dialog_title), MainPageActivity.this.getResources().getString(R.string.mx_warning_dialog_in_progress)) {
                            @Override
                            public void failure(MXError error) {
                                bitmap.recycle();
                                super.failure(error);
                            }

                            @Override
                            public void success(Object attachmentUploadResult) {
                                getOriginImage(MainPageActivity.this).setImageBitmap(bitmap);

                                Bitmap blurBitmap = BitmapBlurUtil.blur(bitmap, 10);
                                getBlurImage(MainPageActivity.this).setImageBitmap(blurBitmap);

                                WBSysUtils.toast(MainPageActivity.this, getString(R.string.mx_tip_handle_success), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                });
    }

    public void createPhotoFile() {
        // When external storage is not mounted, nothing changes and the previous photoFile is
        // kept.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return;
        }

        if (photoFile != null) {
            photoFile.delete();
        }
        // Named after the current time in milliseconds, with no extension, under the kit's cache
        // root. If creation fails, the error is printed and the File object is kept.
        photoFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot(), System.currentTimeMillis() + "");
        try {
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (resultCode == RESULT_OK) {

            // 6709: result of the crop screen
            if (requestCode == REQUEST_CAPTURE_IMAGE ||
                    requestCode == REQUEST_PICK_IMAGE || requestCode == 6709) {
                // All three results use the scratch path that takePhoto or pickFromGallery saved
                // in ChatSettings.
                final String path = ChatSettings.getInstance().getTitle();

                if (requestCode == REQUEST_CAPTURE_IMAGE) {
                    fromGallery = false;
                    ImageLoader.getInstance().loadImageAsync(this, "file://" + path, Bitmap.class)
                            .subscribe(new ValueConsumer<Bitmap>() {
                                @Override
                                public void accept(Bitmap bitmap) throws Exception {
                                    if (bitmap == null) {
                                        return;
                                    }
                                    // Rotates by the EXIF angle and rewrites the JPEG at the same
                                    // path so the crop sees an upright image. The square crop then
                                    // writes back over that same file.
                                    int rotation = ImageUtil.readExifRotation(path);
                                    bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
                                    ImageUtil.saveJpeg(bitmap, path);
                                    File photoFile = new File(path);
                                    Uri orgUri = Uri.fromFile(photoFile);
                                    Uri desUri = Uri.fromFile(new File(path));
                                    CropHelper.of(orgUri, desUri).asSquare().start(MainPageActivity.this);
                                }
                            });
                }
                if (requestCode == REQUEST_PICK_IMAGE) {
                    final String selectedPath = data.getStringExtra("single_path");
                    if (selectedPath != null && !"".equals(selectedPath)) {
                        fromGallery = true;
                        ImageLoader.getInstance().loadImageAsync(this, "file://" + selectedPath, Bitmap.class)
                                .subscribe(new ValueConsumer<Bitmap>() {
                                    @Override
                                    public void accept(Bitmap bitmap) throws Exception {
                                        if (bitmap == null || bitmap.isRecycled()) {
                                            return;
                                        }
                                        // The rotated copy is written to the path from
                                        // ChatSettings, and the crop writes over that copy,
                                        // not over the selection.
                                        int rotation = ImageUtil.readExifRotation(selectedPath);
                                        bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
                                        ImageUtil.saveJpeg(bitmap, path);
                                        File photoFile = new File(path);
                                        Uri orgUri = Uri.fromFile(photoFile);
                                        Uri desUri = Uri.fromFile(new File(path));
                                        CropHelper.of(orgUri, desUri).asSquare().start(MainPageActivity.this);
                                    }
                                });
                    }
                }

                if (requestCode == 6709) {
                    // After a successful crop, path holds the cropped image, which is uploaded and
                    // shown.
                    saveCoverImage(path);
                }
            }

        } else {
            // A cancelled crop reopens the gallery only when the image came from it; a cancelled
            // crop after a camera shot ends the flow.
            if (resultCode == RESULT_CANCELED) {
                if (requestCode == 6709) {
                    if (fromGallery) {
                        pickFromGallery(true);
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Resizes the header to full width and half the screen height using the new metrics, as
        // onCreate does at start.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenHeight = dm.heightPixels;
        int mScreenWidth = dm.widthPixels;
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,
                mScreenHeight / 2);
        scrollView.setHeaderLayoutParams(headerParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order matters: the layout, then the scroll view and header views, then the chart,
        // title and back views, then initData, which uses all of them, and finally loadData.
        setContentView(R.layout.activity_main_page);

        this.scrollView = (PullToZoomScrollViewEx) findViewById(R.id.scroll_view);

        initHeaderViews();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int mScreenHeight = displayMetrics.heightPixels;
        int mScreenWidth = displayMetrics.widthPixels;
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(mScreenWidth,
                mScreenHeight / 2);
        this.scrollView.setHeaderLayoutParams(headerParams);
        this.scrollView.setParallax(false);

        lineChart = (LineChart) findViewById(R.id.lineChart);
        stepsText = (TextView) findViewById(R.id.tv_activity_main_steps);
        backButton = (ImageButton) findViewById(R.id.mx_health_header_left);
        titleText = (TextView) findViewById(R.id.mx_health_header_title);
        topContentText = (TextView) findViewById(R.id.tv_activity_main_page_top_content);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainPageActivity.this.finish();
            }
        });

        initData();

        loadData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Two events are recorded under the same "running_man" key when the activity is destroyed.
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this,"running_man");
        EventRecordHelper.getInstance().addMiniAppEndEvent(this,"running_man");
    }

    /**
     * Static accessors through which the anonymous callbacks reach this activity's views and data.
     */
    static LineChart getLineChart(MainPageActivity mainPageActivity){
        return mainPageActivity.lineChart;
    }

    static ImageView getBlurImage(MainPageActivity mainPageActivity){
        return mainPageActivity.blurImage;
    }

    static ImageView getOriginImage(MainPageActivity mainPageActivity){
        return mainPageActivity.originImage;
    }

    static RoundImageView getHeadImage(MainPageActivity mainPageActivity){
        return mainPageActivity.headImage;
    }

    static View getEmptyView(MainPageActivity mainPageActivity){
        return mainPageActivity.emptyView;
    }

    /**
     * Replaces the stored list with the server's list, through a raw List parameter.
     */
    static void setValues(MainPageActivity mainPageActivity,List values){
        mainPageActivity.values = values;
    }

    /**
     * Redraws the chart for the given range from the stored values.
     */
    static void showChartForType(MainPageActivity mainPageActivity, DateType type){
        mainPageActivity.renderChart(type);
    }

    static void launchCamera(MainPageActivity mainPageActivity){
        mainPageActivity.takePhoto();
    }
}
