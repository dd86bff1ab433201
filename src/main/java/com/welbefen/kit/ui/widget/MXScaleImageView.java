/*
 * Image view that can derive one side of its measured size from the other through a ratio, or
 * enlarge two exact sides by the user's font-size setting. The ratio and the mode come from XML
 * attributes in the three-argument constructor, which the shorter constructors delegate to, or
 * from the setters. onMeasure reads both on every pass and falls back to the normal image
 * measurement whenever no rule applies.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.welbefen.kit.R;

import unnamed.ChatSettings;

public class MXScaleImageView extends androidx.appcompat.widget.AppCompatImageView {
    private Context mContext;

    public MXScaleImageView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public MXScaleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    /**
     * 按宽度还是高度进行缩放
     */
    private static final int WIDTH = 1;
    private static final int HEIGHT = 2;
    private static final int FIXED = 3;

    /**
     * Width divided by height. A value of 0 turns every custom rule off, FIXED included, because
     * onMeasure checks it before anything else.
     */
    private float mScaleRadio;

    /**
     * 0 means no custom sizing, and 1, 2 and 3 match WIDTH, HEIGHT and FIXED. Any other value
     * passes every check and ends in the default measurement.
     */
    private int mScaleType = 0;

    public enum ImageScaleType{
        WIDTH,
        HEIGHT,
        FIXED;

    }

    /**
     * Maps the current ChatSettings font style to a size factor, and a style not listed keeps 1.
     * The setting is looked up again on each call, so every measure pass sees the live value.
     */
    private double getScaleValue(){
        FontStyle fontStyle = ChatSettings.getInstance().getFontStyle(mContext);
        double pointValue = 1;
        // 0.9   1 1.1  1.2  1.3   1.4
        switch (fontStyle) {
            case Small:
                pointValue = 0.9;
                break;
            case Base:
                pointValue = 1.0;
                break;
            case Larger:
                pointValue = 1.1;
                break;
            case Largest:
                pointValue = 1.2;
                break;
            case Big:
                pointValue = 1.3;
                break;
            case BigX:
                pointValue = 1.4;
                break;
        }
        return pointValue;
    }
    public MXScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MXScaleImageView);
        // Both attributes default to 0, so a view declared without them measures like a plain
        // image view.
        mScaleRadio = ta.getFloat(R.styleable.MXScaleImageView_viewScaleRadio, 0);
        mScaleType = ta.getInt(R.styleable.MXScaleImageView_viewScaleType, 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(mScaleType == 0 || mScaleRadio == 0){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

        if(mScaleType == FIXED && modeWidth == MeasureSpec.EXACTLY && modeHeight == MeasureSpec.EXACTLY && sizeWidth !=0 && sizeHeight!=0){

            // FIXED needs both sides EXACTLY and non-zero. Each side is multiplied by the factor
            // and floored: 100 x 50 at factor 1.2 gives 120 x 60, and factor 1 keeps the spec
            // sizes unchanged.
            if(getScaleValue() == 1){
                setMeasuredDimension(sizeWidth,sizeHeight);
            }else {
                setMeasuredDimension((int)Math.floor(sizeWidth*getScaleValue()),(int)Math.floor(sizeHeight*getScaleValue()));
            }
            return;
        }

        // WIDTH keeps the exact width and sets the height to width divided by the ratio,
        // truncated: 300 at ratio 1.5 gives 300 x 200.
        if(mScaleType == WIDTH && modeWidth == MeasureSpec.EXACTLY && sizeWidth !=0){
            setMeasuredDimension(sizeWidth,(int)(sizeWidth/mScaleRadio));
            return;
        }

        // HEIGHT works the other way round: an exact height of 200 at ratio 1.5 gives a width of
        // 133 after truncation.
        if(mScaleType == HEIGHT && modeHeight == MeasureSpec.EXACTLY && sizeHeight !=0){
            setMeasuredDimension((int)(sizeHeight/mScaleRadio),sizeHeight);
            return;
        }

        super.onMeasure(widthMeasureSpec,heightMeasureSpec);

    }

    public void setScaleRadio(float mScaleRadio) {
        this.mScaleRadio = mScaleRadio;
        this.invalidate();
    }

    /**
     * Stores the raw code without checking its range; see mScaleType for how each value is
     * treated.
     */
    public void setScaleType(int mScaleType) {
        this.mScaleType = mScaleType;
        this.invalidate();
    }

    /**
     * Maps each enum constant to the int code of the same name, which is the form onMeasure
     * compares against.
     */
    public void setScaleType(ImageScaleType mScaleType) {
        switch (mScaleType){
            case WIDTH:
                this.mScaleType = WIDTH;
                break;
            case HEIGHT:
                this.mScaleType = HEIGHT;
                break;
            case FIXED:
                this.mScaleType = FIXED;
                break;
        }
        this.invalidate();
    }
}
