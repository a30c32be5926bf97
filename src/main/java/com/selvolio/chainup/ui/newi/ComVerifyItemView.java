/*
 * A compound view that inflates a layout holding a title, a warning text, an image and a sample
 * image, and fills them from XML attributes. The constructor reads the four attributes into
 * fields, then initView inflates the layout into this view, looks up each child and applies the
 * matching field, skipping any child the layout does not provide.
 */
package com.selvolio.chainup.ui.newi;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvolio.chainup.R;

public class ComVerifyItemView extends LinearLayout {

    TextView tvTitle;
    TextView tvWarn;

    ImageView ivImage;
    ImageView ivSample;
    private int image;
    private int sampleImage;
    private String imageTitle;
    private String imageWarn;

    public ComVerifyItemView(Context context) {
        this(context, null);
    }

    public ComVerifyItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ComVerifyItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // A missing image falls back to the launcher icon, and a missing sample falls back to the
        // passport cover.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComVerifyItemView);
        // getString returns null when the title or warning is unset, which leaves that text view
        // empty.
        imageTitle = typedArray.getString(R.styleable.ComVerifyItemView_cviv_imageTitle);
        imageWarn = typedArray.getString(R.styleable.ComVerifyItemView_cviv_imageWarn);
        image = typedArray.getResourceId(R.styleable.ComVerifyItemView_cviv_image, R.mipmap.ic_launcher);
        sampleImage = typedArray.getResourceId(R.styleable.ComVerifyItemView_cviv_sampleImage, R.mipmap.ic_passport_cover);
        // Must follow the last read, since a recycled array cannot be used.
        typedArray.recycle();

        initView(context);
    }

    /**
     * Runs once, from the constructor; there are no setters, so later changes go through the
     * package-visible view fields.
     */
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.ly_verify_image, this, true);
        tvTitle = view.findViewById(com.chainup.exchange.MCOIN.R.id.tv_title);
        tvWarn = view.findViewById(com.chainup.exchange.MCOIN.R.id.tv_warn);
        ivImage = view.findViewById(R.id.iv_image);
        ivSample = view.findViewById(R.id.iv_sample);

        // Each null check lets the layout omit a child without crashing.
        if (ivImage != null) {
            ivImage.setImageResource(image);
        }

        if (ivSample != null) {
            ivSample.setImageResource(sampleImage);
        }

        if (tvTitle != null) {
            tvTitle.setText(imageTitle);
        }

        if (tvWarn != null) {
            tvWarn.setText(imageWarn);
        }
    }

}
