/*
 * Shows CashFlowTypeBean.CenceList labels as checkable CheckBox chips that flow left to right and
 * wrap into rows, or stop after the first row when aLineShow is set. setLables inflates one box
 * per label, sets its starting check state and adds a click handler that leaves at most one box
 * checked, recording the choice in lableSelected, which getLables reads. onMeasure counts the rows
 * the children need in order to size the height, and onLayout places them with the same wrap test
 * and gaps, so both depend on LEFT_RIGHT_SPACE and aLineShow agreeing.
 */
package com.selvolio.chainup.wedegit;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.selvolio.chainup.R;
import com.selvolio.chainup.bean.CashFlowTypeBean;
import com.selvolio.chainup.ui.newi.LineSelectOnclickListener;

import java.util.ArrayList;
import java.util.List;

public class LineAdaptiveLayout extends ViewGroup {

    /**
     * Mirrors the label data given to setLables: appended to when isAdd is true, replaced
     * otherwise, and emptied by clearLables.
     */
    List<Object> lables = new ArrayList<>();
    /**
     * Only the first entry is reported by getLables; each click clears the list and stores just
     * the clicked label if the click left it checked.
     */
    private List<CashFlowTypeBean.CenceList> lableSelected = new ArrayList<>();
    /**
     * Every box setLables inflates is appended here; the click handler walks it to clear all boxes
     * except the clicked one.
     */
    private List<CheckBox> selectView = new ArrayList<>();
    //标签左右间距（px）
    private int LEFT_RIGHT_SPACE;
    //标签上下间距（px）
    private int ROW_SPACE;
    //仅显示一行标签
    private boolean aLineShow = true;
    /**
     * Shared by all labels and overwritten per label during setup, so it ends up holding the state
     * of the last label built; a click reads the clicked box's own state instead.
     */
    private boolean selectstatus = false;
    /**
     * Optional; the click handler checks it for null before calling it.
     */
    private LineSelectOnclickListener lineSelectOnclickListener;

    public LineAdaptiveLayout(Context context) {
        this(context, null);
    }

    public LineAdaptiveLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineAdaptiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both gaps default to 20 px when the attribute is absent.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineBreakLayout);
        LEFT_RIGHT_SPACE = ta.getDimensionPixelSize(R.styleable.LineBreakLayout_lbl_leftAndRightSpace, 20);
        ROW_SPACE = ta.getDimensionPixelSize(R.styleable.LineBreakLayout_lbl_rowSpace, 20);
        // Recycling hands the TypedArray back for reuse, so it must not be read afterwards.
        ta.recycle();
        Log.d("jinlong", "ROW_SPACE=" + ROW_SPACE + "   LEFT_RIGHT_SPACE=" + LEFT_RIGHT_SPACE);
    }

    /**
     * isAdd keeps the existing boxes and appends new ones after them; otherwise all boxes are
     * removed first. aLineShow is unboxed into the field, so passing null throws. OnlyOneSelect
     * preselects the first label; without it, boxes whose label is already in lableSelected start
     * checked, which restores the choice when the same labels are set again. canSelect false
     * disables every new box.
     */
    public void setLables(ArrayList<CashFlowTypeBean.CenceList> labels, boolean isAdd, Boolean aLineShow, boolean OnlyOneSelect, boolean canSelect) {
        this.aLineShow = aLineShow;
        if (lables == null) {
            lables = new ArrayList<>();
        }
        if (isAdd) {
            lables.addAll(labels);
        } else {
            lables.clear();
            lables.addAll(labels);
            removeAllViews();
        }
        if (labels != null && labels.size() > 0) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            for (CashFlowTypeBean.CenceList label : labels) {
                // With a null root the layout params from the item XML are dropped; addView later
                // gives the box the ViewGroup defaults, wrap_content in both directions, which
                // measureChildren then uses.
                final CheckBox tv = (CheckBox) mInflater.inflate(R.layout.item_new_cash_flow_label, null);
                selectView.add(tv);
                tv.setText(label.getKey_text());
                if (OnlyOneSelect) {
                    // Compares with equals, so any label equal to the first one is also
                    // preselected; it replaces what lableSelected held, even from an earlier set.
                    if (labels.get(0).equals(label)) {
                        selectstatus = true;
                        lableSelected.clear();
                        lableSelected.add(label);
                        tv.setSelected(true);
                        tv.setChecked(true);
                        tv.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        selectstatus = false;
                        tv.setSelected(false);
                        tv.setChecked(false);
                        tv.setTextColor(getResources().getColor(R.color.gray));
                    }
                } else {
                    // contains uses equals, so a label equal to the stored selection starts
                    // checked even if it is a different object.
                    if (lableSelected.contains(label)) {
                        selectstatus = true;
                        tv.setSelected(true);
                        tv.setChecked(true);
                        tv.setTextColor(getResources().getColor(R.color.white));
                    } else {
                        selectstatus = false;
                        tv.setSelected(false);
                        tv.setChecked(false);
                        tv.setTextColor(getResources().getColor(R.color.gray));
                    }
                }

                if (canSelect) {
                    tv.setEnabled(true);
                } else {
                    tv.setEnabled(false);
                }


                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (lineSelectOnclickListener != null) {
                            lineSelectOnclickListener.lineOnclick();
                            // isSelected is read before the loop below flips it, so sendOnclickMsg
                            // fires only when the clicked box was selected before this click, that
                            // is when the click deselects it.
                            if (tv.isSelected()) {
                                lineSelectOnclickListener.sendOnclickMsg();
                            }
                        }
                        if (canSelect) {
                            for (CheckBox checkBox : selectView) {
                                if (checkBox.equals(tv)) {
                                    // CompoundButton has already toggled the checked state when
                                    // onClick runs; flipping selected and copying it into checked
                                    // keeps the two flags equal. For example, an unselected box
                                    // becomes selected and checked, and a selected one becomes
                                    // false in both.
                                    checkBox.setSelected(!checkBox.isSelected());
                                    checkBox.setChecked(checkBox.isSelected());
                                    if (checkBox.isSelected()) {
                                        checkBox.setTextColor(getResources().getColor(R.color.white));
                                    } else {
                                        checkBox.setTextColor(getResources().getColor(R.color.gray));
                                    }
                                } else {
                                    checkBox.setSelected(false);
                                    checkBox.setChecked(false);
                                    checkBox.setTextColor(getResources().getColor(R.color.gray));
                                }
                            }
                            // The clicked label is stored only when the click left it checked, so
                            // after unchecking it getLables reports no selection.
                            lableSelected.clear();
                            if (tv.isSelected()) lableSelected.add(label);
                        }

                    }
                });

                //因为每次新增一个tv都需执行addView。所以可直接使用addView
                addView(tv);
            }
        }
    }

    public void setLineSelectOncilckListener(LineSelectOnclickListener lineOnclick) {
        this.lineSelectOnclickListener = lineOnclick;
    }

    /**
     * 清除标签
     */
    public void clearLables() {
        lables.clear();
        // Emptying the selection too means getLables reports nothing until a box is checked again.
        lableSelected.clear();
        removeAllViews();
    }

    /**
     * Returns the single stored selection or, when none is stored, a new CenceList built from two
     * empty strings instead of null, so callers need no null check.
     */
    public CashFlowTypeBean.CenceList getLables() {
        if (lableSelected.size() > 0) {
            return lableSelected.get(0);
        }
        return new CashFlowTypeBean.CenceList("", "");
    }


    /**
     * Width is always taken from the spec size; the height is computed from the rows unless the
     * parent fixed it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量子View
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        //存储最终测量得到的宽高
        int finalWidth = maxWidth;
        int finalHeight;

        //除非已经精确指定了高度，我们要重新设置高度。
        if (mode != MeasureSpec.EXACTLY) {
            int childCount = getChildCount();
            if (childCount > 0) {
                // rowCurrentX holds the space left in the current row. Example with width 300,
                // three 100 px boxes and a 20 px gap: 300 drops to 200, less the gap 180; then 80,
                // less the gap 60; the third box does not fit in 60, so a second row starts with
                // 300 - 100 - 20 = 180 left, and the height is two box heights plus one ROW_SPACE.
                int rowCurrentX = finalWidth;
                int rowNumber = 1;
                int finalRowHeight = 0;
                //遍历所有子View
                for (int i = 0; i < childCount; i++) {
                    //确定子View的宽高
                    View childView = getChildAt(i);
                    // Each row's height comes from one box: the first row from child 0, later rows
                    // from the box that starts them.
                    if (i == 0) {
                        finalRowHeight = childView.getMeasuredHeight();
                    }
                    int childWidth = childView.getMeasuredWidth();
                    Log.d("jinlong", "标签宽度:" + childWidth + " 行数：" + rowNumber + "  剩余宽度：" + rowCurrentX);
                    // Using >= lets a box that exactly fills the remaining space stay on the row.
                    if (rowCurrentX >= childWidth) {
                        rowCurrentX -= childWidth;
                    } else {
                        // In one-row mode the first box that does not fit ends the count, so the
                        // height covers just one row.
                        if (aLineShow) {
                            break;
                        }
                        rowNumber++;
                        finalRowHeight += childView.getMeasuredHeight();
                        rowCurrentX = finalWidth - childWidth;
                    }


                    // The gap is subtracted after every box, so the remaining space can go
                    // negative, and then the next box always wraps.
                    rowCurrentX -= LEFT_RIGHT_SPACE;
                }
                finalHeight = finalRowHeight + ((rowNumber - 1) * ROW_SPACE);
                Log.d("jinlong", "总高度:" + finalHeight + " 行数：" + rowNumber + "  标签高度：" + getChildAt(0).getMeasuredHeight());
            } else {
                finalHeight = 0;
            }

        } else {
            // An exact height from the parent is used as is, whether the rows need more or less.
            finalHeight = maxHeight;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //遍历布置子View
        int rowCurrentX = 0;
        int rowCurrentY = 0;
        //下一行的起始Y坐标
        int nextRowY = 0;
        int childHeight = 0;
        // rowNumber only tells the first row apart from later ones when nextRowY is computed.
        int rowNumber = 0;
        // r and l are edges in parent coordinates, so the width is their difference.
        int finalWidth = r - l;

        for (int i = 0; i < getChildCount(); i++) {
            //确定子View的宽高
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            childHeight = childView.getMeasuredHeight();

            int childAllX = rowCurrentX + childWidth;
            int childAllY = rowCurrentY + childHeight;
            // Wraps where onMeasure does: when the child would pass the right edge.
            if (childAllX > finalWidth) {
                if (aLineShow) {
                    // Returning leaves this box and all later ones without a new position,
                    // matching the single-row height onMeasure reports.
                    return;
                }
                rowCurrentX = 0;
                rowNumber++;

                rowCurrentY = nextRowY;
                childAllX = rowCurrentX + childWidth;
                childAllY = rowCurrentY + childHeight;
            }
            // nextRowY is rewritten by every box, so the next row starts ROW_SPACE below the last
            // box of this row; on the first row both branches give the same value because
            // rowCurrentY is 0. Example: 40 px boxes with ROW_SPACE 20 put the second row at y =
            // 60.
            if(rowNumber==0){
                nextRowY = childHeight+ROW_SPACE;
            }else{
                nextRowY = childAllY + ROW_SPACE;
            }

            // l1 and t1 equal rowCurrentX and rowCurrentY, recovered from the right and bottom
            // edges.
            int l1 = childAllX - childWidth;
            int t1 = childAllY - childHeight;
            Log.d("jinlong", "left = " + (l1) + " top = " + t1 + " right = " + childAllX + " botom = " + childAllY);
            childView.layout(l1, t1, childAllX, childAllY);
            // The next box starts after this one plus the horizontal gap; the gap is added even
            // after the last box of a row.
            rowCurrentX = childAllX + LEFT_RIGHT_SPACE;
        }
    }

}
