/*
 * Custom View that draws one month as a grid: a header with the month title between two arrow
 * bitmaps, a row of week names starting on Sunday, and one row per calendar week. Each cell shows
 * the day number, a filled circle if selected, a dashed ring if it is today, and a 有号 label if the
 * date was passed to setStatus. setMonth derives the grid shape, onMeasure turns its row count
 * into the view height, and onDraw paints header, week row and date rows. Touches go through
 * handleTouch: header taps switch months, date taps update the selection, and selectDay reports a
 * date to the listener only when a gesture finishes.
 */
package com.dallavan.appoint.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.dallavan.appoint.R;
import com.dallavan.appoint.widget.TextMeasure;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自定义日历控件
 *
 */
public class CustomCalendar extends View {
    /**
     * Index 0 is Sunday, matching firstWeekday, which is DAY_OF_WEEK minus one.
     */
    private static final String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private Context context;

    private String monthStr;                        // 标题月份
    private Date currentMonth;                      // 当前设置的月份
    private int cellWidth;                          // 每天格子宽度
    /**
     * Day of month highlighted by drawDayRow. 0 means nothing is selected, which setMonth sets for
     * any month other than the current one.
     */
    private int selectedDay;                        // 选中的某天，号
    private int today;                              // 今天多少号
    /**
     * Dates as yyyy-MM-dd strings. Cells and selections match them by exact string equality, so
     * entries in other formats never show the label or pass selectDay.
     */
    private List<String> statusDates = new ArrayList<>();           // 可以选择的日期

    private Paint textPaint, bgPaint;               // 文字画笔、背景画笔

    private int topBgColor;                            // 上部分的背景色
    private float titleTextSize;                    // 标题字体大小
    private int titleTextColor;                        // 标题字体颜色
    private float horizontalPadding, verticalPadding;     // 箭头结合上下左右的边距
    private int leftArrowIcon, rightArrowIcon;         // 左右箭头

    private float weekHeight;                          // 星期行的高度，包括周和周一的间距
    private int weekBgColor;                           // 星期背景色

    private int weekTextColor;                         // 星期字体颜色
    private float weekTextSize;                     // 星期字体大小

    private float headerHeight;                        // 头部高度


    private float rowHeight;                           // 每行高度
    private int rowCount;                              // 行数
    /**
     * Grid shape set by setMonth: days in the first row, days in the last row, and the 0-based
     * column (Sunday 0) of the 1st.
     */
    private int firstRowDays, lastRowDays, firstWeekday;

    private int dateBgColor;                           // 所有日期背景色

    private float dateTextSize;                     // 日期字体大小
    private int unselectedTextColor;                   // 未选择时日期字体颜色
    private int beforeMinTextColor;                    // 小于最小日期（未达到规定日期，不可点！）日期字体颜色
    private int selectTextColor;                       // 选中时字体颜色
    private int selectBgColor;                         // 选择背景色
    private float selectBgRadius;                   // 圆形背景半径
    private float dateLineSpace;                    // 上下行之间的间距
    private float dateMarginTop;                    // 日期距离星期行的距离
    private float dateTextHeight;

    private int statusBgColor;                         // 号源标识背景色
    private int statusTextColor;                       // 号源标识字体颜色
    private float statusTextSize;                   // 号源标识字体大小
    private float statusMarginTop;                  // 有号标识距离日期的距离

    private float weekMarginLeft;                      // 星期距离左边的间隔
    private float weekMarginRight;                     // 星期距离右边的间隔
    private float weekMarginTop;                    // 星期距离顶部的距离

    /**
     * True when the shown month is today's month; only then is today's ring drawn.
     */
    private boolean isCurrentMonth;                    // 是否是本月
    /**
     * Lower bound as a date string for DateUtils.isBeforeDate. Null turns off both the greyed text
     * and the bound check in selectDay.
     */
    private String minDateStr;

    /**
     * Dash and gap lengths for today's ring, filled from an integer array resource.
     */
    private float[] dashPath;
    private float strokeWidth;
    private int strokeColor;
    /**
     * Reused across touch events; only its coordinates change.
     */
    private PointF touchPoint = new PointF();
    private OnDateSelectListener listener;
    /**
     * Day last reported to the listener. selectDay skips a day equal to it, and setMonth resets it
     * to 0.
     */
    private int lastNotifiedDay;
    /**
     * Set in drawHeader and read by handleTouch, so the arrow hit zones only hold real positions
     * after the first draw.
     */
    private int prevArrowX, nextArrowX, arrowWidth;
    /**
     * Set by selectDay when the last handled event was unfinished. A finished event notifies only
     * if this is still true.
     */
    private boolean pendingFlag = false;

    public interface OnDateSelectListener {
        void onDateSelected(String date);
    }

    public CustomCalendar(Context context) {
        this(context, null);
    }

    public CustomCalendar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Order matters: initPaints needs the sizes read from the attributes, and setMonth must set
     * rowCount before the first onMeasure.
     */
    public CustomCalendar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
        setMonth(formatMonth(new Date()));
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Each attribute falls back to a resource default when absent. typedArray is recycled at
        // the end and must not be used after that.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomCalendar, defStyleAttr, 0);
        // 上部分样式
        topBgColor = typedArray.getColor(R.styleable.CustomCalendar_mTopBgColor, 0);
        titleTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mTitleTextSize, ResourceUtils.getDimensionOffset(R.dimen.sp_16));
        titleTextColor = typedArray.getColor(R.styleable.CustomCalendar_mTitleTextColor, ContextCompat.getColor(context, R.color.text_primary));
        horizontalPadding = typedArray.getDimension(R.styleable.CustomCalendar_mTitleMarginLeftRight, ResourceUtils.getDimensionPixels(R.dimen.dp_20));
        verticalPadding = typedArray.getDimension(R.styleable.CustomCalendar_mTitleMarginTopBottom, ResourceUtils.getDimensionPixels(R.dimen.dp_15));
        leftArrowIcon = typedArray.getResourceId(R.styleable.CustomCalendar_mLeftArrowIcon, R.drawable.appoint_icon_before);
        rightArrowIcon = typedArray.getResourceId(R.styleable.CustomCalendar_mRightArrowIcon, R.drawable.appoint_icon_after);
        // 星期样式
        weekBgColor = typedArray.getColor(R.styleable.CustomCalendar_mWeekBgColor, 0);
        weekTextColor = typedArray.getColor(R.styleable.CustomCalendar_mWeekTextColor, ContextCompat.getColor(context, R.color.text_secondary));
        weekTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mWeekTextSize, ResourceUtils.getDimensionOffset(R.dimen.sp_14));
        weekMarginTop = typedArray.getDimension(R.styleable.CustomCalendar_mWeekMarginTop, ResourceUtils.getDimensionPixels(R.dimen.dp_15));
        // 日期
        dateBgColor = typedArray.getColor(R.styleable.CustomCalendar_mDateBgColor, 0);
        dateTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mDateTextSize, ResourceUtils.getDimensionOffset(R.dimen.sp_14));
        unselectedTextColor = typedArray.getColor(R.styleable.CustomCalendar_mUnselectedDateTextColor, ContextCompat.getColor(context, R.color.text_primary));
        beforeMinTextColor = typedArray.getColor(R.styleable.CustomCalendar_mBeforeMinDateTextColor, ContextCompat.getColor(context, R.color.text_hint));
        selectTextColor = typedArray.getColor(R.styleable.CustomCalendar_mSelectDateTextColor, ContextCompat.getColor(context, R.color.white));
        selectBgColor = typedArray.getColor(R.styleable.CustomCalendar_mSelectDateBgColor, ContextCompat.getColor(context, R.color.main));
        selectBgRadius = typedArray.getDimension(R.styleable.CustomCalendar_mSelectDateBgRadius, ResourceUtils.getDimensionPixels(R.dimen.dp_20));
        dateLineSpace = typedArray.getDimension(R.styleable.CustomCalendar_mDateLineSpace, ResourceUtils.getDimensionPixels(R.dimen.dp_15));
        dateMarginTop = typedArray.getDimension(R.styleable.CustomCalendar_mDateMarginTop, ResourceUtils.getDimensionPixels(R.dimen.dp_15));
        weekMarginLeft = typedArray.getDimension(R.styleable.CustomCalendar_mDateWeekMarginLeft, ResourceUtils.getDimensionPixels(R.dimen.dp_15));
        weekMarginRight = typedArray.getDimension(R.styleable.CustomCalendar_mDateWeekMarginRight, ResourceUtils.getDimensionPixels(R.dimen.dp_15));
        strokeWidth = typedArray.getDimension(R.styleable.CustomCalendar_mDateBgStrokeWidth, ResourceUtils.getDimensionPixels(R.dimen.dp_1));
        strokeColor = typedArray.getColor(R.styleable.CustomCalendar_mDateBgStrokeColor, ContextCompat.getColor(context, R.color.text_tips));
        // Resource ints become floats for DashPathEffect. If the lookup fails for any reason, a
        // fixed four-value pattern is used instead.
        try {
            int dashPathRes = typedArray.getResourceId(R.styleable.CustomCalendar_mDateBgStrokeDashPath, R.array.custom_calendar_date_bg_stroke_dash_path);
            int[] intArray = getResources().getIntArray(dashPathRes);
            dashPath = new float[intArray.length];
            for (int i = 0; i < intArray.length; i++) {
                dashPath[i] = intArray[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
            dashPath = new float[]{2, 3, 2, 3};
        }
        // 标记样式
        statusBgColor = typedArray.getColor(R.styleable.CustomCalendar_mStatusBgColor, 0);
        statusTextColor = typedArray.getColor(R.styleable.CustomCalendar_mStatusTextColor, ContextCompat.getColor(context, R.color.text_tips));
        statusTextSize = typedArray.getDimension(R.styleable.CustomCalendar_mStatusTextSize, ResourceUtils.getDimensionOffset(R.dimen.sp_12));
        statusMarginTop = typedArray.getDimension(R.styleable.CustomCalendar_mStatusMarginTop, ResourceUtils.getDimensionPixels(R.dimen.dp_5));
        typedArray.recycle();
    }

    /**
     * Derives the fixed heights from text metrics. The header is the title height plus vertical
     * padding on both sides, and the week row is the week text height plus its top margin. A date
     * row is line space, date text height, status margin and status text height. The paint is left
     * at the status size, so draw methods set their own size before measuring.
     */
    private void initPaints() {
        textPaint = new Paint();
        bgPaint = new Paint();
        textPaint.setAntiAlias(true);
        bgPaint.setAntiAlias(true);
        textPaint.setTextSize(titleTextSize);
        headerHeight = TextMeasure.getTextHeight(textPaint) + verticalPadding * 2;

        textPaint.setTextSize(weekTextSize);
        weekHeight = TextMeasure.getTextHeight(textPaint) + weekMarginTop;
        textPaint.setTextSize(dateTextSize);
        dateTextHeight = TextMeasure.getTextHeight(textPaint);
        textPaint.setTextSize(statusTextSize);

        rowHeight = dateLineSpace + dateTextHeight + statusMarginTop + TextMeasure.getTextHeight(textPaint);
    }

    /**
     * Resets selection and notification state for the given yyyy年MM月 month, then counts rows.
     * Example: a 31-day month whose 1st is a Wednesday gives firstWeekday 3 and firstRowDays 4,
     * leaving 27 days. The loop takes three full rows, down to 6, and that remainder adds a fifth
     * row with lastRowDays 6.
     */
    private void setMonth(String month) {
        monthStr = month;
        currentMonth = parseMonth(month);
        lastNotifiedDay = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        today = calendar.get(Calendar.DAY_OF_MONTH);
        Date nowMonth = parseMonth(formatMonth(new Date()));
        // Both sides are parsed from month strings, so they are first-of-month instants and
        // compare equal exactly when the month matches.
        if (nowMonth.getTime() == currentMonth.getTime()) {
            isCurrentMonth = true;
            selectedDay = today;
        } else {
            isCurrentMonth = false;
            selectedDay = 0;
        }
        calendar.setTime(currentMonth);
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK is 1 for Sunday, so this yields 0 for Sunday through 6 for Saturday, which
        // is also the number of blank cells before the 1st.
        firstWeekday = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 当月一号是周几
        rowCount = 1;
        firstRowDays = 7 - firstWeekday;
        lastRowDays = 0;
        int days = dayCount - firstRowDays;
        // The loop stops at 7 or fewer, so a remainder of exactly 7 becomes a full last row rather
        // than an extra row.
        while (days > 7) {
            rowCount++;
            days -= 7;
        }
        if (days > 0) {
            rowCount++;
            lastRowDays = days;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Cell width is the width inside the left and right margins divided by 7, truncated. For
        // example, 1080 wide with 45 on each side gives 141. The height comes from rowCount alone
        // and ignores the height spec, so it changes with the month's row count.
        cellWidth = (int) ((MeasureSpec.getSize(widthMeasureSpec) - (weekMarginLeft + weekMarginRight)) / (float) 7);
        float height = headerHeight + weekHeight + dateMarginTop + rowCount * rowHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), (int) height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each part paints a horizontal band below the previous one, placed with headerHeight,
        // weekHeight and rowHeight from initPaints.
        drawHeader(canvas);         // 绘制日期月份，左右箭头
        drawWeekRow(canvas);        // 绘制星期行数据
        drawDates(canvas);          // 绘制日期行数据
    }

    /**
     * 绘制表头：月份，左右箭头
     *
     * @param canvas canvas
     */
    private void drawHeader(Canvas canvas) {
        // 背景色
        bgPaint.setColor(topBgColor);
        // A rounded rectangle over the top dp_8 gives rounded top corners. The plain rectangle
        // that follows fills from dp_4 down to dp_4 above headerHeight, covering the rounded
        // rectangle's lower corners.
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), ResourceUtils.getDimensionPixels(R.dimen.dp_8)), ResourceUtils.getDimensionPixels(R.dimen.dp_4), ResourceUtils.getDimensionPixels(R.dimen.dp_4), bgPaint);
        canvas.drawRect(new RectF(0, ResourceUtils.getDimensionPixels(R.dimen.dp_4), getWidth(), headerHeight - ResourceUtils.getDimensionPixels(R.dimen.dp_4)), bgPaint);
        // 月份文字
        textPaint.setTextSize(titleTextSize);
        textPaint.setColor(titleTextColor);
        // The title is centred horizontally, and its left edge and width anchor both arrow
        // positions below.
        float monthWidth = TextMeasure.getTextWidth(textPaint, formatMonth(currentMonth));
        float monthX = (getWidth() - monthWidth) / 2;
        canvas.drawText(formatMonth(currentMonth), monthX, verticalPadding + TextMeasure.getBaselineOffset(textPaint), textPaint);

        // 左箭头
        Bitmap preIcon = BitmapFactory.decodeResource(getResources(), leftArrowIcon);
        int arrowHeight = preIcon.getHeight();
        arrowWidth = preIcon.getWidth();
        // prevArrowX is the left edge of a hit zone that is the arrow width plus horizontalPadding
        // on each side and ends at the title's left edge. The icon is drawn inside it, one padding
        // in. Both icons are centred vertically using the left icon's height.
        prevArrowX = (int) (monthX - horizontalPadding * 2 - arrowWidth);
        canvas.drawBitmap(preIcon, prevArrowX + horizontalPadding, (headerHeight - arrowHeight) / 2, new Paint());
        // 右箭头
        Bitmap nextIcon = BitmapFactory.decodeResource(getResources(), rightArrowIcon);
        // The right zone starts at the title's right edge. handleTouch reuses arrowWidth from the
        // left icon for its extent.
        nextArrowX = (int) (monthX + monthWidth);
        canvas.drawBitmap(nextIcon, nextArrowX + horizontalPadding, (headerHeight - arrowHeight) / 2, new Paint());
    }

    /**
     * 绘制星期行
     *
     * @param canvas canvas
     */
    private void drawWeekRow(Canvas canvas) {
        bgPaint.setColor(weekBgColor);
        canvas.drawRect(new RectF(0, headerHeight, getWidth(), headerHeight + weekHeight), bgPaint);

        textPaint.setTextSize(weekTextSize);
        for (int i = 0; i < weekNames.length; i++) {
            textPaint.setColor(weekTextColor);
            int left = (int) TextMeasure.getTextWidth(textPaint, weekNames[i]);
            // Centres each name in its column: the column's left edge plus half the spare width.
            int wX = (int) (weekMarginLeft + i * cellWidth + (cellWidth - left) / 2);
            canvas.drawText(weekNames[i], wX, headerHeight + weekMarginTop + TextMeasure.getBaselineOffset(textPaint), textPaint);
        }
    }

    /**
     * 绘制日期行数据
     *
     * @param canvas
     */
    private void drawDates(Canvas canvas) {
        // Rows after the first move down by rowHeight. Row i (i ≥ 1) starts in column 0 with day
        // firstRowDays + (i - 1) * 7 + 1; with firstRowDays 4, the second row shows days 5 to 11.
        float top = headerHeight + weekHeight + dateMarginTop;
        for (int i = 0; i < rowCount; ++i) {
            if (i == 0) {
                drawDayRow(canvas, top, firstRowDays, 0, firstWeekday);
            } else if (i == rowCount - 1) {
                top += rowHeight;
                drawDayRow(canvas, top, lastRowDays, firstRowDays + (i - 1) * 7, 0);
            } else {
                top += rowHeight;
                drawDayRow(canvas, top, 7, firstRowDays + (i - 1) * 7, 0);
            }
        }
    }

    /**
     * 绘制日期一行数据：日期，排版、背景等
     *
     * @param canvas   canvas
     * @param top      顶部
     * @param daysOfWeek 本行的天数
     * @param startDay 开始计算的第一天
     * @param weekday  第一天是星期几
     */
    private void drawDayRow(Canvas canvas, float top, int daysOfWeek, int startDay, int weekday) {
        // Bottom of the date text band; the status band and label are placed below it.
        float dateBottom = top + dateLineSpace + dateTextHeight;
        // 日期背景色
        bgPaint.setColor(dateBgColor);
        canvas.drawRect(new RectF(0, top, getWidth(), dateBottom), bgPaint);
        // 号源标识背景色
        bgPaint.setColor(statusBgColor);
        canvas.drawRect(new RectF(0, dateBottom, getWidth(), dateBottom + statusMarginTop + dateTextHeight), bgPaint);

        textPaint.setTextSize(dateTextSize);
        float dateTextY = TextMeasure.getBaselineOffset(textPaint);
        textPaint.setTextSize(statusTextSize);
        float statusTextY = TextMeasure.getBaselineOffset(textPaint);

        for (int j = 0; j < daysOfWeek; ++j) {
            // Left edge of the cell. Only the first row has a nonzero weekday offset.
            int x = (int) (weekMarginLeft + cellWidth * (weekday + j));
            int day = startDay + j + 1;
            textPaint.setTextSize(dateTextSize);
            // Today's marker is a dashed stroke ring whose radius is reduced by the stroke width,
            // so it sits inside the area a selection circle would fill.
            if (isCurrentMonth && today == day) {
                textPaint.setColor(unselectedTextColor);
                bgPaint.setColor(strokeColor);
                bgPaint.setStyle(Paint.Style.STROKE);
                // 第一个参数是虚实线交替的规则，必须为偶数，0表示实线长度，1表示空白长度
                // 第二个参数表示 phase 第一个线段的起始偏移
                DashPathEffect e = new DashPathEffect(dashPath, 1);
                bgPaint.setPathEffect(e);
                bgPaint.setStrokeWidth(strokeWidth);
                canvas.drawCircle((x + cellWidth / 2), top + dateLineSpace + dateTextHeight / 2, selectBgRadius - strokeWidth, bgPaint);
            }
            // Stroke settings are reset for every cell, so later circles and rectangles drawn with
            // bgPaint are solid fills again.
            bgPaint.setPathEffect(null);
            bgPaint.setStrokeWidth(0);
            bgPaint.setStyle(Paint.Style.FILL);
            // Builds yyyy-MM-dd for this cell with a zero-padded day (day 7 becomes 07), the form
            // compared against statusDates and minDateStr.
            String currentDay = DateUtils.convertDatePattern(monthStr, "yyyy年MM月", "yyyy-MM-") + (day < 10 ? "0" + day : "" + day);
            // The selected circle is drawn after today's ring, on top of it. Unselected days
            // before minDateStr get the before-minimum colour instead of the normal one.
            if (selectedDay == day) {
                textPaint.setColor(selectTextColor);
                bgPaint.setColor(selectBgColor);
                canvas.drawCircle((x + cellWidth / 2), top + dateLineSpace + dateTextHeight / 2, selectBgRadius, bgPaint);
            } else {
                if (minDateStr != null && DateUtils.isBeforeDate(currentDay, minDateStr)) {
                    textPaint.setColor(beforeMinTextColor);
                } else {
                    textPaint.setColor(unselectedTextColor);
                }
            }
            float dayTextWidth = TextMeasure.getTextWidth(textPaint, "" + day);
            // Centres the day number in the cell in whichever text colour was just chosen.
            int indent = (cellWidth - (int) dayTextWidth) / 2;
            canvas.drawText(day + "", x + indent, top + dateLineSpace + dateTextY, textPaint);
            // The label is drawn only for an exact string match with an entry set through
            // setStatus.
            if (statusDates.contains(currentDay)) {
                textPaint.setTextSize(statusTextSize);
                textPaint.setColor(statusTextColor);
                int statusWidth = (int) TextMeasure.getTextWidth(textPaint, "有号");
                canvas.drawText("有号", x + (cellWidth - statusWidth) / 2, dateBottom + statusMarginTop + statusTextY, textPaint);
            }
        }
    }

    /**
     * 设置日期的最小范围
     */
    public void setMinDateStr(String minDateStr) {
        // Only stored. The change shows on the next redraw and applies to the next selectDay
        // check.
        this.minDateStr = minDateStr;
    }

    /**
     * 设置标记
     *
     * @param days
     */
    public void setStatus(List<String> days) {
        // A null or empty list leaves the existing marks in place rather than clearing them; a
        // redraw is requested either way.
        if (days != null && days.size() > 0) {
            statusDates.clear();
            statusDates.addAll(days);
        }
        invalidate();
    }

    /**
     * 设置相对当前年月间隔
     */
    public void changeMonth(int month) {
        // Moves by the given number of months from the shown one, negative for earlier. setMonth
        // then resets the selection, and invalidate re-lays out the view because the row count can
        // change.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentMonth);
        calendar.add(Calendar.MONTH, month);
        setMonth(formatMonth(calendar.getTime()));
        invalidate();
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Month pattern used for monthStr, the title and setMonth. parseMonth must use the same
     * pattern.
     */
    private String formatMonth(Date date) {
        return DateUtils.formatDate(date, "yyyy年MM月");
    }

    private Date parseMonth(String string) {
        return DateUtils.parseDateWithPattern("yyyy年MM月", string);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events update the selection without finishing; up and outside finish the
        // gesture; cancel only clears the pending flag. Returning true keeps the view receiving
        // the rest of the gesture.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                handleTouch(touchPoint, false);
                break;
            case MotionEvent.ACTION_CANCEL:
                pendingFlag = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_OUTSIDE:
                touchPoint.set(event.getX(), event.getY());
                handleTouch(touchPoint, true);
                break;
            case MotionEvent.ACTION_MOVE:
                touchPoint.set(event.getX(), event.getY());
                handleTouch(touchPoint, false);
                break;
        }
        return true;
    }

    public void handleTouch(PointF p, boolean finished) {
        Log.e("CustomCalendar", "点击坐标：(" + p.x + " ，" + p.y + "),事件是否结束：" + finished);
        // The header reacts only when the gesture finishes, and only inside an arrow zone. Points
        // in the week-name band are ignored, and everything lower goes to selectByPoint.
        if (p.y <= headerHeight) {
            if (finished) {
                // The previous zone includes its left edge; the next zone excludes both of its
                // edges.
                if (p.x >= prevArrowX && p.x < prevArrowX + horizontalPadding * 2 + arrowWidth) {
                    changeMonth(-1);
                } else if (p.x > nextArrowX && p.x < nextArrowX + horizontalPadding * 2 + arrowWidth) {
                    changeMonth(1);
                }
            }
        } else if (!(p.y <= headerHeight + weekHeight)) {
            // 星期行不响应点击
            selectByPoint(p, finished);
        }
    }

    /**
     * Finds the 1-based row whose bottom edge is at or below the touch y, then the column, and
     * maps the cell to a day number. Points below the last row, and blank cells before the 1st or
     * after the last day, resubmit the current selection as finished, which goes through the same
     * notification check.
     */
    private void selectByPoint(PointF p, boolean finished) {
        boolean outBound = false;    // 是否在日期区域
        int row = 1;
        // h starts at the bottom of row 1 and grows by rowHeight per row, so the gap between the
        // week row and the first date text counts as row 1.
        float h = headerHeight + weekHeight + dateMarginTop + rowHeight;
        for (; row <= rowCount; ++row, h += rowHeight) {
            if (h >= p.y) {
                // Set when a row is found. If the loop ends without one, the point is below the
                // grid.
                outBound = true;
                break;
            }
        }
        if (!outBound) {
            // 超出日期边界
            selectDay(selectedDay, true);
        } else {
            // 1-based column, the ceiling of x / cellWidth clamped to 1..7, x counted from the left
            // week margin where the cells start. For example, x = 150 with cellWidth 141 gives
            // column 2.
            float x = p.x - weekMarginLeft;
            int col = (int) x / cellWidth;
            col = x / cellWidth - col > 0 ? col + 1 : col;
            col = col <= 0 ? 1 : col;
            col = col > 7 ? 7 : col;
            // 属于edge情况的日期
            if (row == 1) {
                // Columns up to firstWeekday are empty; otherwise day = col - firstWeekday. For
                // example, firstWeekday 3 and col 4 give day 1.
                if (col <= firstWeekday) {
                    // 第一行，第一天开始之前
                    selectDay(selectedDay, true);
                } else {
                    // 第一行，第一天之后
                    selectDay(col - firstWeekday, finished);
                }
            } else if (row == rowCount) {
                // In the last row, columns past lastRowDays are empty.
                if (col > lastRowDays) {
                    // 无效日期
                    selectDay(selectedDay, true);
                } else {
                    // Earlier rows contribute firstRowDays plus seven for each full row. With
                    // firstRowDays 4, row 3 column 2 gives 4 + 7 + 2 = 13.
                    selectDay(firstRowDays + (row - 2) * 7 + col, finished);
                }
            } else {
                // 计算点击的日期
                selectDay(firstRowDays + (row - 2) * 7 + col, finished);
            }
        }
    }

    /**
     * Sets and redraws the selection at once, so the highlight follows the finger. The listener
     * hears of a day only on a finished event that follows an unfinished one and names a day other
     * than lastNotifiedDay. A date before minDateStr is then dropped without a message. A date
     * missing from statusDates shows a toast instead of calling the listener.
     */
    private void selectDay(int day, boolean finished) {
        selectedDay = day;
        invalidate();
        if (listener != null && finished) {
            if (pendingFlag && lastNotifiedDay != selectedDay) {
                lastNotifiedDay = selectedDay;
                // Zero-pads the day so the string matches the yyyy-MM-dd entries in statusDates.
                String day1 = selectedDay < 10 ? "0" + selectedDay : "" + selectedDay;
                String dateStr = DateUtils.convertDatePattern(monthStr, "yyyy年MM月", "yyyy-MM-") + day1;
                if (minDateStr != null) {
                    if (!DateUtils.isBeforeDate(dateStr, minDateStr)) {
                        if (statusDates.contains(dateStr)) {
                            listener.onDateSelected(dateStr);
                        } else {
                            ToastUtils.showLongToast("暂无号源");
                        }
                    }
                } else {
                    if (statusDates.contains(dateStr)) {
                        listener.onDateSelected(dateStr);
                    } else {
                        ToastUtils.showLongToast("暂无号源");
                    }
                }
            }
        }
        // Unfinished events arm the next finished one, and a finished event disarms it. An up
        // event with no earlier down or move therefore reports nothing.
        pendingFlag = !finished;
    }

    @Override
    public void invalidate() {
        requestLayout();
        super.invalidate();
    }

}
