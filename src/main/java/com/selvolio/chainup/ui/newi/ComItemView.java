/*
 * A compound input row that inflates a layout holding a left icon, an edit field and a right icon
 * inside a container, and configures them from XML attributes. The constructor reads every
 * attribute into fields first; initView then inflates the layout, looks up the child views and
 * applies those fields, so the fields hold the starting state before any view exists. The public
 * setters update both the field and the matching child view. The right icon can be wired as a tap
 * toggle whose flag is kept in this view across taps and listener changes.
 */
package com.selvolio.chainup.ui.newi;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selvolio.chainup.R;
import com.selvolio.chainup.util.Utils;

public class ComItemView extends LinearLayout {

    public static final String TAG = "ComItemView";
    public static final int REQUEST_CODE = 100;

    private EditText etInput;
    private ImageView ivLeft, ivRight;
    private LinearLayout llContainer;
    private boolean right2Click;//右icon的点击事件

    private int leftIcon;
    private boolean showLeftIcon;//是否展示左icon

    private int rightIcon;
    private boolean showRightIcon;//是否展示右icon
    private String hintText;//默认提示文字
    private int hintColor;//默认提示文字颜色
    private String text;//文本内容
    private int inputType;//文本输入的规则

    public EditText getEtInput() {
        return etInput;
    }

    public void setEtInput(EditText etInput) {
        this.etInput = etInput;
    }

    /**
     * Reads the live field content instead of the cached value, and refreshes the cache as a side
     * effect.
     */
    public String getText() {
        text = etInput.getText().toString();
        return text;
    }

    /**
     * Writing the field fires the text watcher added in initView, which copies the field back into
     * the cached text.
     */
    public void setText(String text) {
        this.text = text;
        this.etInput.setText(text);
    }

    /**
     * These setters use the child views with no null check, so they rely on initView having run;
     * every constructor path reaches it. A left icon hidden here stays INVISIBLE and keeps its
     * space in the row.
     */
    public void setShowLeftIcon(boolean showLeftIcon) {
        this.showLeftIcon = showLeftIcon;
        this.ivLeft.setVisibility(showLeftIcon ? VISIBLE : INVISIBLE);
    }

    /**
     * Hides with INVISIBLE, keeping the space, while initView hides the same icon with GONE.
     */
    public void setShowRightIcon(boolean showRightIcon) {
        this.showRightIcon = showRightIcon;
        this.ivRight.setVisibility(showRightIcon ? VISIBLE : INVISIBLE);
    }

    public void setLeftIcon(int leftIcon) {
        this.leftIcon = leftIcon;
        this.ivLeft.setImageResource(leftIcon);
    }

    public void setRightIcon(int rightIcon) {
        this.rightIcon = rightIcon;
        this.ivRight.setImageResource(rightIcon);
    }

    public String getHintText() { return hintText; }

    public int getLeftIcon() { return leftIcon; }

    public void setHintText(String hintText) {
        this.hintText = hintText;
        this.etInput.setHint(hintText);
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
        this.etInput.setHintTextColor(hintColor);
    }



    public ComItemView(Context context) {
        this(context, null);
    }
    public ComItemView(Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as the default style attribute to the three-argument constructor.
        this(context, attrs, -1);
    }
    public ComItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes go into fields before inflation because initView applies them afterwards;
        // getString yields null for an unset hint or text.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ComItemView);
        leftIcon = typedArray.getResourceId(R.styleable.ComItemView_civ_leftIcon, R.drawable.ic_pass);
        showLeftIcon = typedArray.getBoolean(R.styleable.ComItemView_civ_showLeftIcon, true);
        rightIcon = typedArray.getResourceId(R.styleable.ComItemView_civ_rightIcon, R.drawable.ic_pass);
        showRightIcon = typedArray.getBoolean(R.styleable.ComItemView_civ_showRightIcon, true);
        right2Click = typedArray.getBoolean(R.styleable.ComItemView_civ_right2Click, false);
        hintText = typedArray.getString(R.styleable.ComItemView_civ_hintText);
        hintColor = typedArray.getColor(R.styleable.ComItemView_civ_hintColor, ContextCompat.getColor(context, R.color.gray));
        text = typedArray.getString(R.styleable.ComItemView_civ_text);
        // Without an inputType attribute, the field falls back to a masked text password.
        inputType = typedArray.getInt(R.styleable.ComItemView_android_inputType, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Recycling must come after the last read, since the array cannot be used once recycled.
        typedArray.recycle();

        initView(context);
    }

    /**
     * Shared by both toggle listeners, so the state survives when setRight2Click replaces the
     * listener; starts false.
     */
    private boolean isPwdShow;
    /**
     * Installs or removes the tap toggle. Each tap flips isPwdShow, for example false to true on
     * the first tap and back to false on the second, and passes the new value with the right icon
     * and the field to Utils.isShowPass. Unlike initView, it does not call the helper before the
     * first tap.
     */
    public void setRight2Click(boolean right2Click) {
        this.right2Click = right2Click;
        if (right2Click) {
            ivRight.setOnClickListener(v -> {
                isPwdShow = !isPwdShow;
                Utils.isShowPass(isPwdShow, ivRight, etInput);
            });
        } else {
            ivRight.setOnClickListener(null);
        }
    }

    private void initView(Context context) {
        // The layout is attached directly under this LinearLayout, so the returned view is this
        // view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.com_item_view, this, true);
        llContainer = view.findViewById(R.id.ll_container);
        ivLeft = view.findViewById(R.id.iv_left);
        etInput = view.findViewById(com.chainup.exchange.MCOIN.R.id.et_input);
        ivRight = view.findViewById(com.chainup.exchange.MCOIN.R.id.iv_right);

        // The container background follows the field's focus: one drawable while focused, another
        // otherwise.
        etInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                llContainer.setBackgroundResource(R.drawable.new_item_bg_focus);
            } else {
                llContainer.setBackgroundResource(R.drawable.new_item_bg_unfocus);
            }
        });
        // Set before the watcher is added, so the initial attribute text never passes through
        // onTextChanged.
        etInput.setText(text);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the cached text in step with every edit, including edits made through
                // setText.
                text = etInput.getText().toString();
                // the input may hold a password, so only its length is logged
                Log.d(TAG, "=======text length:===" + text.length());
                getText();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        if (ivLeft != null) {
            ivLeft.setVisibility(showLeftIcon? VISIBLE : INVISIBLE);
            ivLeft.setImageResource(leftIcon);
        }

        if (etInput != null) {
            etInput.setHintTextColor(hintColor);
            etInput.setHint(hintText);
            etInput.setInputType(inputType);
        }


        if (ivRight != null) {
            // A right icon hidden at start is GONE and takes no space, unlike the INVISIBLE used
            // by setShowRightIcon.
            ivRight.setVisibility(showRightIcon? VISIBLE : GONE);
            ivRight.setImageResource(rightIcon);
            if (right2Click) {
                // Calls the helper once with the starting false value before any tap, so the first
                // tap then passes true.
                Utils.isShowPass(isPwdShow, ivRight, etInput);
                ivRight.setOnClickListener(v -> {
                    isPwdShow = !isPwdShow;
                    Utils.isShowPass(isPwdShow, ivRight, etInput);
                });
            } else {
                ivRight.setOnClickListener(null);
            }

        }
    }

}
