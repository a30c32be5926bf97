/*
 * Hosts a stack of MPAndroidChart combined charts inflated from one layout: a price chart, a
 * volume chart, MACD and KDJ charts, an info box and MA text fields for the selected bar. The
 * price chart shows either candles or a single close line, each with moving-average lines. Callers
 * pass a KLineDataPares whose init methods compute the series, and the set*Data methods wrap those
 * series in styled data sets. The refresh* methods rebuild a chart from scratch, while addData
 * patches only the last entry of the price and volume charts for a live bar. The add methods find
 * their data sets by the position fixed when the charts were built, so a full refresh must run
 * before any add. Highlights are mirrored between the price and volume charts, and a selection is
 * reported through kLineOnClickListener.
 */
package com.selvolio.chainup.ui.newi

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Matrix
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.meldebex.news.util.DateUtils
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.selvolio.chainup.R
import com.selvolio.chainup.klinechart.ChartInfoViewHandler
import com.selvolio.chainup.klinechart.CoupleChartGestureListener
import com.selvolio.chainup.klinechart.MyCombinedChart
import com.selvolio.chainup.klinechart.XMarkerView
import com.selvolio.chainup.klinechart.YMarkerView
import com.selvolio.chainup.klinechart.bean.KDJEntity
import com.selvolio.chainup.klinechart.bean.KLineBean
import com.selvolio.chainup.klinechart.bean.KLineDataPares
import com.selvolio.chainup.klinechart.bean.KMAEntity
import com.selvolio.chainup.klinechart.bean.VMAEntity
import com.selvolio.chainup.ui.activity.QuotesDetailActivity
import com.selvolio.chainup.util.BigDecimalUtils
import com.selvolio.chainup.util.SymbolInterceptUtils
import com.selvolio.chainup.wedegit.DisplayUtils
import com.selvolio.chainup.wedegit.KLineChartInfoView
import kotlin.math.abs

/**
 * K线控件
 */
class KLineView constructor(var myContext: Context, attrs: AttributeSet? = null) : LinearLayout(myContext, attrs) {

    /**
     * Last data object passed to setKLineData or addKlineData. selectKLineUpdateText reads the
     * info-box values from it and skips the info box while it is null.
     */
    var kLineDataPares: KLineDataPares? = null
    /**
     * Type code passed to setBar for drawn bars. It holds 0, the JVM default, and nothing in this
     * class reassigns it.
     */
    private var NORMAL_LINE = 0

    //不可见的线
    private val INVISIABLE_LINE: Int
    /**
     * These two codes are compared against in setBar and getMaLine. INVISIABLE_LINE is 6, and
     * getMaLine turns a set with that code into a hidden set.
     */
    private val AVE_LINE: Int
    /**
     * 选中日期滑动即刷新k线数据
     */
    var kLineOnClickListener: KLineOnClickListener? = null
    /**
     * Selected period tab. In addData, 0 picks the close-line patching path, and in the X-axis
     * formatter, 7, 8 and 9 change the date pattern.
     */
    var tabPosition: Int = 0
    /**
     * Raw screen coordinates of the latest event seen by onInterceptHoverEvent, measured there
     * against mLastMotionX and mLastMotionY.
     */
    var x: Int = 0
    var y: Int = 0
    var mLastMotionX: Int = 0
    var mLastMotionY: Int = 0

    /**
     * initView runs before INVISIABLE_LINE and AVE_LINE are assigned. Any code reached from
     * initView would read both as 0, the same value as NORMAL_LINE.
     */
    init {
        initView()
        INVISIABLE_LINE = 6
        AVE_LINE = 1
    }

    /**
     * Inflates the layout into this view, then styles each chart, and only then wires the
     * listeners, because initListener couples the already-built price and volume charts. The info
     * view is bound to the volume chart.
     */
    fun initView() {
        View.inflate(myContext, R.layout.item_kline_combinedchart_layout, this)
        initKLineView()
        initKLineChart()
        initVolChart()
        initBottomChart(findViewById(R.id.macd_chart))
        initBottomChart(findViewById(R.id.kdj_chart))
        initListener()
        findViewById<KLineChartInfoView>(R.id.k_info).setChart(findViewById(R.id.vol_chart))
    }

    fun setKLineOnClickListenre(listener: KLineOnClickListener) {
        this.kLineOnClickListener = listener
    }

    /**
     * Applies the same X zoom of 7.5 to the price and volume charts so their windows start out
     * matched. With 300 x units, about 40 are visible at first.
     */
    fun initKLineView() {
        findViewById<MyCombinedChart>(R.id.kline_chart).zoom(7.5f, 0f, 0f, 0f)
        findViewById<MyCombinedChart>(R.id.vol_chart).zoom(7.5f, 0f, 0f, 0f)
    }

    /**
     * Rebuilds the price chart in candle mode and stores datas in kLineDataPares. initKLineMA runs
     * first so that ma5DataL, ma10DataL and ma20DataL are filled before they are read. The line
     * sets go in the order close line, MA5, MA10, MA20. addKlineData later updates indexes 0 to 2
     * by position, so keep that order.
     */
    private fun setKLineData(datas: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.kline_chart).clear()
        this.kLineDataPares = datas
        datas.initKLineMA(datas.getkLineDatas())
        var candleData = CandleData()
        val set1 = CandleDataSet(datas!!.candleEntries, "")
        set1.axisDependency = YAxis.AxisDependency.LEFT
        set1.shadowWidth = 1f
        set1.decreasingColor = ContextCompat.getColor(myContext, R.color.colorDrop)
        set1.decreasingPaintStyle = Paint.Style.FILL
        set1.increasingColor = ContextCompat.getColor(myContext, R.color.colorRise)
        set1.increasingPaintStyle = Paint.Style.FILL
        set1.neutralColor = ContextCompat.getColor(myContext, R.color.colorRise)
        set1.shadowColorSameAsCandle = true
        set1.highlightLineWidth = 0.5f
        set1.barSpace = 0.3f
        set1.setDrawIcons(false)
        set1.setDrawValues(true)
        set1.setValueTextColor(Color.WHITE)
        // Candles take no highlight. Touches land on the hidden close line built below, which
        // keeps highlighting on.
        set1.isHighlightEnabled = false
        set1.valueTextSize = 10f
        candleData.addDataSet(set1)
        //分时线
        val minutLine = LineDataSet(datas.minuteEntries, "")
        minutLine.isHighlightEnabled = true
        minutLine.setHighLightColor(ContextCompat.getColor(myContext, R.color.colorHighlight))
        minutLine.setDrawValues(false)
        minutLine.color = Color.BLACK
        minutLine.axisDependency = YAxis.AxisDependency.LEFT
        minutLine.setDrawCircles(false)
        // The close line is hidden but stays highlight-enabled, so in candle mode it is the set
        // that carries the crosshair.
        minutLine.isVisible = false
        val minuteDataSets = ArrayList<ILineDataSet>()
        minuteDataSets.add(minutLine)

        val ma5VEntity = datas!!.ma5DataL
        val ma5EntityDataSet = getMaLine(5, ma5VEntity)
        minuteDataSets.add(ma5EntityDataSet)
        val ma10VEntity = datas!!.ma10DataL
        val ma10EntityDataSet = getMaLine(10, ma10VEntity)
        minuteDataSets.add(ma10EntityDataSet)
        val ma20VEntity = datas!!.ma20DataL
        val ma20EntityDataSet = getMaLine(20, ma20VEntity)
        minuteDataSets.add(ma20EntityDataSet)
        // Index 0 of this LineData is the hidden close line and indexes 1 to 3 are MA5, MA10 and
        // MA20.
        val minuteData = LineData(minuteDataSets)
        val combinedData = CombinedData()
        combinedData.setData(minuteData) //加入分时数据
        combinedData.setData(candleData) // 加入 k线数据

        findViewById<MyCombinedChart>(R.id.kline_chart).data = combinedData //设置 k线图表数据
        findViewById<MyCombinedChart>(R.id.kline_chart).invalidate()
        findViewById<MyCombinedChart>(R.id.kline_chart).xAxis.setAvoidFirstLastClipping(true)
        // With the -0.5 minimum set in initKLineChart, this leaves half a slot on each side for
        // the first and last candle bodies. For 100 candles at x 0 to 99, the axis spans -0.5 to
        // 99.5.
        findViewById<MyCombinedChart>(R.id.kline_chart).xAxis.axisMaximum = combinedData.xMax + 0.5f //设置最大坐标
        // Scrolls so the newest candle is in view.
        findViewById<MyCombinedChart>(R.id.kline_chart).moveViewToX(datas.candleEntries.size.toFloat())
    }

    /**
     * Rebuilds the MACD chart. initMACD fills macdData, difData and deaData, and each of these is
     * read by position for every bar, so each needs at least as many entries as getkLineDatas().
     * Bars and a hidden padding set share one BarData. The DIF and DEA lines, codes 34 and 35 in
     * getMaLine, share one LineData.
     */
    fun setMacdData(datas: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.macd_chart).clear()
        datas.initMACD(datas.getkLineDatas())

        val difEntityList = ArrayList<Entry>()
        val deaEntityList = ArrayList<Entry>()
        val macdlist = ArrayList<BarEntry>()
        val nolist = ArrayList<BarEntry>()

        for (index in 0 until datas.getkLineDatas().size) {
            val macdEntity = datas.macdData[index]
            macdlist.add(macdEntity)  // macd柱状图
            difEntityList.add(datas.difData[index])
            deaEntityList.add(datas.deaData[index])
        }
        //如果不够第一屏，则设置不可见的点
        if (!datas.getkLineDatas()
                        .isEmpty() && datas.getkLineDatas().size < 50 * 6) {
            // Pads with zero-height bars from the bar count up to index 299, giving 300 x slots to
            // match the 300-unit maximum window set below. With 120 bars, indexes 120 to 299 are
            // added, which is 180 bars. With no bars, or with 300 or more, nothing is added.
            for (index in datas.getkLineDatas().size until 50 * 6) {
                nolist.add(BarEntry(index.toFloat(), 0f))
            }
        }
        val macdDataSet = setBar(macdlist, NORMAL_LINE)

        // Built with INVISIABLE_LINE, so setBar makes the padding neither drawn nor highlightable,
        // yet its entries still extend the x range.
        val nomacdDataSet = setBar(nolist, INVISIABLE_LINE)
        // Each bar fills 0.75 of its one-unit slot, leaving a 0.25 gap between bars.
        val barWidth = 0.75f / 1
        val barData = BarData(macdDataSet, nomacdDataSet)
        barData.barWidth = barWidth
        var combinedData = CombinedData()
        combinedData!!.setData(barData)
        val lineData1 = LineData(//macd线
                getMaLine(34, difEntityList), getMaLine(35, deaEntityList))//dif dea

        lineData1.setValueTextColor(Color.WHITE)
        combinedData!!.setData(lineData1)

        findViewById<MyCombinedChart>(R.id.macd_chart).data = combinedData
        // setVisibleXRange(300, 5) caps the window at 300 x units when zoomed out and 5 when
        // zoomed in.
        findViewById<MyCombinedChart>(R.id.macd_chart).setVisibleXRange(50 * 6f, 5f)
        findViewById<MyCombinedChart>(R.id.macd_chart).notifyDataSetChanged()
        findViewById<MyCombinedChart>(R.id.macd_chart).moveViewToX(datas.candleEntries.size.toFloat())
    }

    /**
     * Builds a bar set for the MACD chart. The type matters only when it equals INVISIABLE_LINE,
     * which turns off both drawing and highlighting. Any other value gives a visible,
     * highlightable set with the increasing and decreasing colors.
     */
    private fun setBar(barEntries: ArrayList<BarEntry>, type: Int): BarDataSet {
        val barDataSet = BarDataSet(barEntries, "vol")
        barDataSet.setHighLightAlpha(120)
        barDataSet.highLightColor = this.resources.getColor(R.color.highlight_color)//选中十字线颜色
        barDataSet.setDrawValues(false)
        barDataSet.isVisible = (type == INVISIABLE_LINE).not()
        barDataSet.isHighlightEnabled = (type == INVISIABLE_LINE).not()

        barDataSet.setColors(this.resources.getColor(R.color.increasing_color), this.resources.getColor(R.color.decreasing_color))

        return barDataSet
    }

    /**
     * These getters expose the type codes, so callers can pass the same values that setBar and
     * getMaLine compare against.
     */
    fun getINVISIABLE_LINE(): Int {
        return INVISIABLE_LINE
    }

    fun getNORMAL_LINE(): Int {
        return NORMAL_LINE
    }

    fun getAVE_LINE(): Int {
        return AVE_LINE
    }

    /**
     * Rebuilds the KDJ chart from the K, D and J lists that initKDJ fills. The loop runs over the
     * indexes of the D list, so the K and J lists need at least as many entries. A KDJEntity built
     * from the raw bars with argument 9 supplies only the y of the padding points.
     */
    fun setKDJData(datas: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.kdj_chart).clear()
        datas.initKDJ(datas.getkLineDatas())

        val kDatas = ArrayList<Entry>()
        val dDatas = ArrayList<Entry>()
        val jDatas = ArrayList<Entry>()
        val nolist = ArrayList<Entry>()
        for (i in datas.getdData().indices) {
            kDatas.add(datas.getkData().get(i))
            dDatas.add(datas.getdData().get(i))
            jDatas.add(datas.getjData().get(i))
        }
        val kdjEntity = KDJEntity(datas.getkLineDatas(), 9)
        //如果不够第一屏，则设置不可见的点
        if (!datas.getkLineDatas()
                        .isEmpty() && datas.getkLineDatas().size < 50 * 6) {
            // Like the MACD chart, the padding fills x slots from the bar count up to 299. Every
            // padding point has the same y: the KDJEntity K value at index kDatas.size - 1.
            for (index in datas.getkLineDatas().size until 50 * 6) {
                nolist.add(Entry(index.toFloat(), kdjEntity.k.get(kDatas.size - 1)))
            }
        }
        val dataLists = ArrayList<ILineDataSet>()

        // Codes 31, 32 and 33 pick the K, D and J colors in getMaLine, and 31 maps to the
        // transparent color.
        dataLists.add(getMaLine(31, kDatas)) // 线1
        dataLists.add(getMaLine(32, dDatas)) // 线2
        dataLists.add(getMaLine(33, jDatas)) // 线3
        // getMaLine builds an INVISIABLE_LINE set as one that is not drawn.
        dataLists.add(getMaLine(INVISIABLE_LINE, nolist)) // 不可见的
        val lineData1 = LineData(dataLists)

        var combinedData = CombinedData()
        combinedData.setData(lineData1)
        findViewById<MyCombinedChart>(R.id.kdj_chart).data = combinedData
        findViewById<MyCombinedChart>(R.id.kdj_chart).setVisibleXRange(50 * 6f, 5f)
        findViewById<MyCombinedChart>(R.id.kdj_chart).notifyDataSetChanged()
        findViewById<MyCombinedChart>(R.id.kdj_chart).moveViewToX(datas.candleEntries.size.toFloat())
    }

    /**
     * Builds a plain line of width 1 labelled "ma" plus type. Type 0 takes the ma5 color and any
     * other value takes the ma10 color.
     */
    private fun setMACDMaLine(type: Int, lineEntries: ArrayList<Entry>): LineDataSet {
        val lineDataSet = LineDataSet(lineEntries, "ma" + type)
        lineDataSet.isHighlightEnabled = false
        lineDataSet.setDrawValues(false)
        if (type == 0) {
            lineDataSet.color = this.resources.getColor(R.color.ma5)
        } else {
            lineDataSet.color = this.resources.getColor(R.color.ma10)
        }
        lineDataSet.lineWidth = 1f
        lineDataSet.setDrawCircles(false)
        lineDataSet.axisDependency = YAxis.AxisDependency.LEFT

        return lineDataSet
    }

    /**
     * Rebuilds the volume chart after initVolumeMA fills the volume averages. Bars come from
     * getBarEntries(). The LineData holds a hidden, highlight-enabled line over volEntry, then
     * MA5, MA10, MA20 and MA30, in the order addVolumeData relies on. The price chart must already
     * hold data, because its xMax is read below through a cast to CombinedData.
     */
    fun setVolData(datas: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.vol_chart).clear()
        datas.initVolumeMA(datas.getkLineDatas())

        //成交量
        val barDataSet = BarDataSet(datas!!.getBarEntries(), "")
        barDataSet.isHighlightEnabled = false
        barDataSet.setDrawValues(false)
        val colors = ArrayList<Int>()
        val greenColor = ContextCompat.getColor(myContext, R.color.green)
        colors.add(greenColor)
        val redColor = ContextCompat.getColor(myContext, R.color.red)
        colors.add(redColor)
        barDataSet.colors = colors
        barDataSet.axisDependency = YAxis.AxisDependency.LEFT
        val barData = BarData(barDataSet)
        // Volume bars are 0.45 wide, narrower than the 0.75 MACD bars.
        barData.barWidth = 0.45f

        val minutLine = LineDataSet(datas.volEntry, "")
        minutLine.isHighlightEnabled = true
        minutLine.setHighLightColor(ContextCompat.getColor(myContext, R.color.colorHighlight))
        minutLine.setDrawHorizontalHighlightIndicator(false)
        minutLine.setDrawValues(false)
        minutLine.color = Color.BLACK
        minutLine.axisDependency = YAxis.AxisDependency.LEFT
        minutLine.setDrawCircles(false)
        minutLine.isVisible = false
        val minuteDataSets = ArrayList<ILineDataSet>()
        minuteDataSets.add(minutLine)

        val ma5VEntity = datas!!.getMa5DataV()
        val ma5EntityDataSet = getMaLine(5, ma5VEntity)
        minuteDataSets.add(ma5EntityDataSet)
        val ma10VEntity = datas!!.getMa10DataV()
        val ma10EntityDataSet = getMaLine(10, ma10VEntity)
        minuteDataSets.add(ma10EntityDataSet)
        val ma20VEntity = datas!!.getMa20DataV()
        val ma20EntityDataSet = getMaLine(20, ma20VEntity)
        minuteDataSets.add(ma20EntityDataSet)
        val ma30VEntity = datas!!.getMa30DataV()
        // Code 30 has no case of its own in getMaLine and falls to the else branch, which uses the
        // ma30 color.
        val ma30EntityDataSet = getMaLine(30, ma30VEntity)
        minuteDataSets.add(ma30EntityDataSet)
        val minuteData = LineData(minuteDataSets)
        minuteData.setValueTextColor(Color.WHITE)

        val combinedData = CombinedData()
        combinedData.setData(barData)
        combinedData.setData(minuteData)

        findViewById<MyCombinedChart>(R.id.vol_chart).data = combinedData
        findViewById<MyCombinedChart>(R.id.vol_chart).invalidate()
        findViewById<MyCombinedChart>(R.id.vol_chart).setVisibleXRange(50 * 6f, 5f)
        findViewById<MyCombinedChart>(R.id.vol_chart).notifyDataSetChanged()
        findViewById<MyCombinedChart>(R.id.vol_chart).xAxis.setAvoidFirstLastClipping(true)
        // Uses the price chart's xMax rather than this chart's own, so both axes end at the same x
        // and the two charts line up column for column.
        findViewById<MyCombinedChart>(R.id.vol_chart).xAxis.axisMaximum = (findViewById<MyCombinedChart>(
                R.id.kline_chart).data as CombinedData).xMax + 0.5f //设置最大坐标
        findViewById<MyCombinedChart>(R.id.vol_chart).moveViewToX(datas.candleEntries.size.toFloat())
    }

    /**
     * Builds a thin line set whose color depends on the code ma: 5, 10 and 20 take the matching MA
     * colors, and 31 takes transparent. 32 and 33 take the decreasing and increasing colors, 34
     * and 35 take the DIF and DEA colors, and any other code takes the ma30 color. Visibility
     * depends only on ma equalling INVISIABLE_LINE, so code 6 gives a hidden set in the ma30
     * color. Highlighting is off for every code.
     */
    private fun getMaLine(ma: Int, lineEntries: ArrayList<Entry>): LineDataSet {
        val lineDataSet = LineDataSet(lineEntries, "")
        lineDataSet.isHighlightEnabled = false
        lineDataSet.setDrawValues(false)

        when (ma) {
            5 -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.ma5)
            10 -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.ma10)
            20 -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.ma20)
            31 -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.transparent)
            32 -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.decreasing_color)
            33 -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.increasing_color)
            34 -> {
                lineDataSet.color = ContextCompat.getColor(myContext, R.color.dif)
                lineDataSet.setCircleColor(ContextCompat.getColor(context, android.R.color.transparent))
                lineDataSet.isHighlightEnabled = false
            }
            35 -> {
                lineDataSet.color = ContextCompat.getColor(myContext, R.color.dea)
                lineDataSet.setCircleColor(ContextCompat.getColor(context, android.R.color.transparent))
            }
            else -> lineDataSet.color = ContextCompat.getColor(myContext, R.color.ma30)
        }
        lineDataSet.isVisible = (ma == INVISIABLE_LINE).not()
        lineDataSet.setDrawHorizontalHighlightIndicator(false)
        lineDataSet.lineWidth = 1f
        lineDataSet.circleRadius = 1f
        lineDataSet.setDrawCircles(false)
        lineDataSet.setDrawCircleHole(false)
        lineDataSet.axisDependency = YAxis.AxisDependency.LEFT

        return lineDataSet
    }

    /**
     * Empties only the price and volume charts and the four text fields; the MACD and KDJ charts
     * keep their data.
     */
    fun clearData() {
        findViewById<MyCombinedChart>(R.id.kline_chart).clear()
        findViewById<MyCombinedChart>(R.id.vol_chart).clear()
        findViewById<TextView>(R.id.tv_vol).text = ""
        findViewById<TextView>(R.id.tv_ma5).text = ""
        findViewById<TextView>(R.id.tv_ma10).text = ""
        findViewById<TextView>(R.id.tv_ma30).text = ""
    }


    /**
     * Styles the price chart once. Drag and X scaling are on and Y scaling is off. Auto min/max
     * fits Y to the visible window, and labels appear only on the right axis, outside the plot.
     * setKLineData pairs the -0.5 X minimum set here with xMax + 0.5.
     */
    fun initKLineChart() {
        findViewById<MyCombinedChart>(R.id.kline_chart).setScaleEnabled(true)
        findViewById<MyCombinedChart>(R.id.kline_chart).setDrawBorders(true) //是否绘制边界
        findViewById<MyCombinedChart>(R.id.kline_chart).setBorderWidth(1f)
        findViewById<MyCombinedChart>(R.id.kline_chart).isDragEnabled = true
        findViewById<MyCombinedChart>(R.id.kline_chart).setScaleYEnabled(false)
        findViewById<MyCombinedChart>(R.id.kline_chart).setBorderColor(ContextCompat.getColor(myContext, R.color.border_color))//边框颜色
        findViewById<MyCombinedChart>(R.id.kline_chart).description.isEnabled = false
        findViewById<MyCombinedChart>(R.id.kline_chart).setAutoScaleMinMaxEnabled(true)//自动缩放
        findViewById<MyCombinedChart>(R.id.kline_chart).isDragDecelerationEnabled = true//设置拖动到末端速度是否减小，如果 true ，手离开屏幕后继续滚动，会慢慢停下来
        findViewById<MyCombinedChart>(R.id.kline_chart).minOffset = 0f//设置内容区域到边框的最小距离
        findViewById<MyCombinedChart>(R.id.kline_chart).setExtraOffsets(0f, 0f, 3f, 3f)//设置图表额外偏移量
        findViewById<MyCombinedChart>(R.id.kline_chart).legend.isEnabled = false  //不显示图例
        val xAxis = findViewById<MyCombinedChart>(R.id.kline_chart).xAxis
        xAxis.setDrawLabels(true)
        xAxis.setDrawGridLines(false) //不绘制网格线
        xAxis.setDrawAxisLine(false) //不绘制坐标轴
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.gridColor = Color.RED
        xAxis.textColor = ContextCompat.getColor(myContext, R.color.text_color_common)//字体颜色
        xAxis.position = XAxis.XAxisPosition.BOTTOM//数据展示在底部
        xAxis.axisMinimum = -0.5f  //轴最下侧
        xAxis.textSize = 10f
        xAxis.setAvoidFirstLastClipping(true)
        val rightAxis = findViewById<MyCombinedChart>(R.id.kline_chart).axisRight
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawAxisLine(false) //不绘制坐标轴
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawLabels(true)
        rightAxis.enableGridDashedLine(10f, 10f, 0f)
        rightAxis.textColor = ContextCompat.getColor(myContext, R.color.text_color_common)//字体颜色
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)//标签显示在图表外侧
        rightAxis.setLabelCount(4, false) //绘制多少条y网格 通过此属性来调整间隔稀密
        // The 30f widths are replaced two lines below by the k_line_axis_right_width dimension,
        // which is the value that takes effect. Every chart uses that same width, so their plot
        // areas keep the same width.
        rightAxis.minWidth = 30f
        rightAxis.maxWidth = 30f
        rightAxis.maxWidth = resources.getDimension(R.dimen.k_line_axis_right_width)
        rightAxis.minWidth = resources.getDimension(R.dimen.k_line_axis_right_width)

        findViewById<MyCombinedChart>(R.id.kline_chart).axisLeft.setDrawLabels(false)
        findViewById<MyCombinedChart>(R.id.kline_chart).axisLeft.setDrawGridLines(false)
        findViewById<MyCombinedChart>(R.id.kline_chart).axisLeft.setDrawAxisLine(false) //不绘制坐标轴
        findViewById<MyCombinedChart>(R.id.kline_chart).axisLeft.setLabelCount(4, false) //绘制多少条y网格 通过此属性来调整间隔稀密
        // Animates both axes over 1000 ms when the chart first draws.
        findViewById<MyCombinedChart>(R.id.kline_chart).animateXY(1000, 1000)//设置动画
    }


    /**
     * Same setup as the price chart. The volume chart then hides its X labels and drops the right
     * axis to 3 labels, replacing the 4 set earlier in this method.
     */
    fun initVolChart() {
        findViewById<MyCombinedChart>(R.id.vol_chart).setScaleEnabled(true)
        findViewById<MyCombinedChart>(R.id.vol_chart).setDrawBorders(true) //是否绘制边界
        findViewById<MyCombinedChart>(R.id.vol_chart).setBorderWidth(1f)
        findViewById<MyCombinedChart>(R.id.vol_chart).isDragEnabled = true
        findViewById<MyCombinedChart>(R.id.vol_chart).setScaleYEnabled(false)
        findViewById<MyCombinedChart>(R.id.vol_chart).setBorderColor(ContextCompat.getColor(myContext, R.color.border_color))//边框颜色
        findViewById<MyCombinedChart>(R.id.vol_chart).description.isEnabled = false
        findViewById<MyCombinedChart>(R.id.vol_chart).setAutoScaleMinMaxEnabled(true)//自动缩放
        findViewById<MyCombinedChart>(R.id.vol_chart).isDragDecelerationEnabled = true//设置拖动到末端速度是否减小，如果 true ，手离开屏幕后继续滚动，会慢慢停下来
        findViewById<MyCombinedChart>(R.id.vol_chart).minOffset = 0f//设置内容区域到边框的最小距离
        findViewById<MyCombinedChart>(R.id.vol_chart).setExtraOffsets(0f, 0f, 3f, 3f)//设置图表额外偏移量
        findViewById<MyCombinedChart>(R.id.vol_chart).legend.isEnabled = false  //不显示图例
        val xAxis = findViewById<MyCombinedChart>(R.id.vol_chart).xAxis
        xAxis.setDrawLabels(true)
        xAxis.setDrawGridLines(false) //不绘制网格线
        xAxis.setDrawAxisLine(false) //不绘制坐标轴
        xAxis.enableGridDashedLine(10f, 10f, 0f)
        xAxis.gridColor = Color.RED
        xAxis.textColor = ContextCompat.getColor(myContext, R.color.text_color_common)//字体颜色
        xAxis.position = XAxis.XAxisPosition.BOTTOM//数据展示在底部
        xAxis.axisMinimum = -0.5f  //轴最下侧
        xAxis.textSize = 10f
        xAxis.setAvoidFirstLastClipping(true)
        val rightAxis = findViewById<MyCombinedChart>(R.id.vol_chart).axisRight
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawAxisLine(false) //不绘制坐标轴
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawLabels(true)
        rightAxis.enableGridDashedLine(10f, 10f, 0f)
        rightAxis.textColor = ContextCompat.getColor(myContext, R.color.text_color_common)//字体颜色
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)//标签显示在图表外侧
        rightAxis.setLabelCount(4, false) //绘制多少条y网格 通过此属性来调整间隔稀密
        rightAxis.minWidth = 30f
        rightAxis.maxWidth = 30f
        rightAxis.maxWidth = resources.getDimension(R.dimen.k_line_axis_right_width)
        rightAxis.minWidth = resources.getDimension(R.dimen.k_line_axis_right_width)

        findViewById<MyCombinedChart>(R.id.vol_chart).axisLeft.setDrawLabels(false)
        findViewById<MyCombinedChart>(R.id.vol_chart).axisLeft.setDrawGridLines(false)
        findViewById<MyCombinedChart>(R.id.vol_chart).axisLeft.setDrawAxisLine(false) //不绘制坐标轴
        findViewById<MyCombinedChart>(R.id.vol_chart).axisLeft.setLabelCount(4, false) //绘制多少条y网格 通过此属性来调整间隔稀密


        findViewById<MyCombinedChart>(R.id.vol_chart).xAxis.setDrawLabels(false) //不绘制X坐标轴text
        findViewById<MyCombinedChart>(R.id.vol_chart).axisRight.setLabelCount(3, false) //绘制3个坐标

        findViewById<MyCombinedChart>(R.id.vol_chart).legend.isEnabled = false
        findViewById<MyCombinedChart>(R.id.vol_chart).legend.isWordWrapEnabled = false
        findViewById<MyCombinedChart>(R.id.vol_chart).animateXY(1000, 1000)//设置动画
    }

    /**
     * Shared setup for the MACD and KDJ charts, with the same axis styling as the volume chart. It
     * sets no border color and no animation. Highlight-per-drag is off, so dragging these charts
     * scrolls them without moving a highlight.
     */
    fun initBottomChart(myCombinedChart: MyCombinedChart) {
        myCombinedChart.setScaleEnabled(true)
        myCombinedChart.setDrawBorders(true) //是否绘制边界
        myCombinedChart.setBorderWidth(1f)
        myCombinedChart.isDragEnabled = true
        myCombinedChart.setScaleYEnabled(false)

        myCombinedChart.description.isEnabled = false
        myCombinedChart.setAutoScaleMinMaxEnabled(true)//自动缩放
        myCombinedChart.isDragDecelerationEnabled = true//设置拖动到末端速度是否减小，如果 true ，手离开屏幕后继续滚动，会慢慢停下来
        myCombinedChart.setHighlightPerDragEnabled(false)
        myCombinedChart.minOffset = 0f//设置内容区域到边框的最小距离
        myCombinedChart.setExtraOffsets(0f, 0f, 3f, 3f)//设置图表额外偏移量
        val xAxis = myCombinedChart.xAxis
        xAxis.setDrawLabels(true)
        xAxis.setDrawGridLines(false) //不绘制网格线
        xAxis.setDrawAxisLine(false) //不绘制坐标轴
        xAxis.textColor = ContextCompat.getColor(myContext, R.color.text_color_common)//字体颜色
        xAxis.position = XAxis.XAxisPosition.BOTTOM//数据展示在底部
        xAxis.setLabelCount(3, true)
        xAxis.axisMinimum = -0.5f  //轴最下侧
        xAxis.setAvoidFirstLastClipping(true)
        val rightAxis = myCombinedChart.axisRight
        rightAxis.setDrawGridLines(true)
        rightAxis.setDrawAxisLine(false) //不绘制坐标轴
        rightAxis.setDrawZeroLine(false)
        rightAxis.setDrawLabels(true)
        rightAxis.enableGridDashedLine(10f, 10f, 0f)
        rightAxis.textColor = ContextCompat.getColor(myContext, R.color.text_color_common)//字体颜色
        rightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART)//标签显示在图表外侧
        rightAxis.setLabelCount(4, false) //绘制多少条y网格 通过此属性来调整间隔稀密
        rightAxis.minWidth = 30f
        rightAxis.maxWidth = 30f
        rightAxis.maxWidth = resources.getDimension(R.dimen.k_line_axis_right_width)
        rightAxis.minWidth = resources.getDimension(R.dimen.k_line_axis_right_width)

        myCombinedChart.axisLeft.setDrawLabels(false)
        myCombinedChart.axisLeft.setDrawGridLines(false)
        myCombinedChart.axisLeft.setDrawAxisLine(false) //不绘制坐标轴
        myCombinedChart.axisLeft.setLabelCount(4, false) //绘制多少条y网格 通过此属性来调整间隔稀密


        myCombinedChart.xAxis.setDrawLabels(false) //不绘制X坐标轴text
        // This 3 replaces the label count of 4 set a few lines above.
        myCombinedChart.axisRight.setLabelCount(3, false) //绘制3个坐标

        myCombinedChart.legend.isEnabled = false
        myCombinedChart.legend.isWordWrapEnabled = false
    }


    /**
     * 设置X轴和右侧轴的label
     */
    fun setValueFormatter(kLineDatas: List<KLineBean>, symbol: String) {
        // An empty list returns before any formatter is replaced, so the previous labels stay.
        // Otherwise the X formatter keeps a reference to kLineDatas, so bars later added to that
        // same list show up in the labels.
        if (kLineDatas.isEmpty()) return
        findViewById<MyCombinedChart>(R.id.kline_chart).xAxis.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                // An axis value is truncated to a list index: 12.6 gives bar 12, and the -0.5 axis
                // minimum gives bar 0. Indexes at or past the end of the list get the fixed label
                // "00:00".
                val index = value.toInt()
                if (index >= kLineDatas.size) {
                    return "00:00"
                }
                val date = kLineDatas[index].date
                // tabPosition is read each time a label is drawn, not when the formatter is set.
                // Tabs 7 and 8 give month-day, 9 gives year-month, and any other tab gives
                // hour:minute.
                when (tabPosition) {
                    7, 8 -> {
                        return DateUtils.longToString("MM-dd", date.toLong())
                    }
                    9 -> {
                        return DateUtils.longToString("yyyy-MM", date.toLong())
                    }
                    else -> return DateUtils.longToString("HH:mm", date.toLong())
                }
            }
        }

        findViewById<MyCombinedChart>(R.id.kline_chart).axisRight.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                // Right-axis labels go through SymbolInterceptUtils.interceptData with the symbol
                // and the "price" kind; the volume chart below uses the "volume" kind.
                return SymbolInterceptUtils.interceptData(value.toString(), symbol, "price")
            }
        }

        findViewById<MyCombinedChart>(R.id.vol_chart).axisRight.valueFormatter = object : IAxisValueFormatter {
            override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                return SymbolInterceptUtils.interceptData(value.toString(), symbol, "volume")
            }
        }
    }


    /**
     * @description 原有的k数据时间节点改变时添加k数据
     * @param dataParse 解析后的k线数据
     * @param klineDatas 组合后的k数据
     * @param isRepeat 数据是否重复，isRepeat=true，则修改数据;isRepeat=false，添加数据
     */
    fun addKlineData(dataParse: KLineDataPares, klineDatas: ArrayList<KLineBean>, isRepeat: Boolean) {
        // Patches the candle chart in place instead of rebuilding it. With isRepeat, the last
        // candle is removed and one built from the last element of klineDatas is added at the same
        // x; otherwise the candle is appended. With 200 candles, a repeat removes x 199 and adds x
        // 199, and a new bar adds x 200.
        val combinedData = findViewById<MyCombinedChart>(R.id.kline_chart)?.data
        val candleData = combinedData?.candleData
        val lineData = combinedData?.lineData
        // The field is replaced before the empty-chart checks, so it changes even when no entry
        // gets added.
        this.kLineDataPares = dataParse
        // klineDatas must be non-empty, or this is -1 and the reads below throw. addData appends a
        // bar before calling this method, so the list is non-empty on that path.
        val lastIndex = klineDatas.size - 1
        candleData ?: let {
            return
        }
        if (candleData.dataSetCount < 1) {
            return
        }
        val dataSet = candleData.getDataSetByIndex(0)
        if (isRepeat) {
            if (dataSet.entryCount > 0) {
                dataSet.removeEntry(dataSet.entryCount - 1)
            }
        }
        val dataIndex = dataSet.entryCount.toFloat()
        val high = klineDatas[lastIndex].high
        val low = klineDatas[lastIndex].low
        val open = klineDatas[lastIndex].open
        val close = klineDatas[lastIndex].close
        dataSet.addEntry(CandleEntry(dataIndex, high, low, open, close))

        lineData?.let {
            // lineCount is the data-set count minus one, so a value below 2 means fewer than three
            // sets; then only index 0 is patched. Because let is inline, the return leaves the
            // whole method.
            val lineCount = getDataSetIndexCount(it)
            var set = lineData.getDataSetByIndex(0) as LineDataSet //分时线数据
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            // Each line set takes its x from its own entry count, so the sets stay aligned with
            // the candles only while all of them have the same length.
            val index = set.entryCount.toFloat()
            val close = klineDatas[klineDatas.size - 1].close
            set.addEntry(Entry(index, close))
            if (lineCount < 2) {
                return
            }
            // Indexes 1 and 2 are MA5 and MA10 as laid out by setKLineData. Their new y values are
            // KMAEntity.getLastMA over the updated list with 5 and 10. Sets after index 2 are not
            // touched here.
            set = lineData.getDataSetByIndex(1) as LineDataSet //m5数据
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            val m5_index = set.entryCount.toFloat()
            val m5_close = KMAEntity.getLastMA(klineDatas, 5)
            set.addEntry(Entry(m5_index, m5_close))
            set = lineData.getDataSetByIndex(2) as LineDataSet
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            val m10 = KMAEntity.getLastMA(klineDatas, 10)
            set.addEntry(Entry(set.entryCount.toFloat(), m10))
        }
    }

    /**
     * Patches the volume chart in place the same way: the last bar is replaced, or a new one
     * appended, from the last KLineBean, which also rides on the BarEntry as its data object. The
     * hidden volume line, MA5 at index 1 and MA10 at index 2 then get a new last point; the MA
     * values come from VMAEntity.getLastMA with 5 and 10. Returns early when the chart has no bar
     * data or no bar set.
     */
    fun addVolumeData(dataParse: KLineDataPares, klineDatas: ArrayList<KLineBean>, isRepeat: Boolean) {
        val barData = findViewById<MyCombinedChart>(R.id.vol_chart).barData
        val lineData = findViewById<MyCombinedChart>(R.id.vol_chart).lineData
        barData ?: return
        val lastIndex = klineDatas.size - 1
        if (barData.dataSetCount < 1) {
            return
        }
        val dataSet = barData.getDataSetByIndex(0)
        if (isRepeat) {
            if (dataSet.entryCount > 0) {
                dataSet.removeEntry(dataSet.entryCount - 1)
            }
        }
        val cindex = dataSet.entryCount.toFloat()
        val vol = klineDatas[lastIndex].vol
        dataSet.addEntry(BarEntry(cindex, vol, klineDatas[lastIndex]))

        lineData?.let {
            val lineCount = getDataSetIndexCount(it)
            var set = lineData.getDataSetByIndex(0) as LineDataSet//成交量分时数据
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            val index = set.entryCount.toFloat()
            val vol = klineDatas[klineDatas.size - 1].vol
            set.addEntry(Entry(index, vol))
            // With fewer than three line sets, only the hidden volume line is updated.
            if (lineCount < 2) {
                return
            }
            set = lineData.getDataSetByIndex(1) as LineDataSet //ma5数据
            val set2 = lineData.getDataSetByIndex(2) as LineDataSet//ma10数据
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            val m5 = VMAEntity.getLastMA(klineDatas, 5)
            set.addEntry(Entry(set.entryCount.toFloat(), m5))
            if (isRepeat && set2.entryCount > 0) {
                set2.removeEntry(set2.entryCount - 1)
            }
            val m10 = VMAEntity.getLastMA(klineDatas, 10)
            set2.addEntry(Entry(set2.entryCount.toFloat(), m10))
        }
    }

    /**
     * Rebuilds the price chart for the tab index position. 0 draws the close-line view through
     * setMinuteChartData, and any other value draws candles through setKLineData. In close-line
     * mode, a QuotesDetailActivity context supplies the minute series from its own kLineDataPares,
     * which must be non-null, instead of the argument. Markers are set first, and empty priceData
     * leaves the chart as it was.
     */
    fun refreshKlineView(position: Int, priceData: KLineDataPares, kLineDataPares: KLineDataPares) {
        if (priceData.getkLineDatas().isEmpty()) {
            return
        }
        setKlineMarkerView(priceData)
        if (position == 0) {//如果是分时
            if (this.myContext is QuotesDetailActivity) {
                setMinuteChartData(priceData, (this.myContext as QuotesDetailActivity).kLineDataPares!!)
            } else {
                setMinuteChartData(priceData, kLineDataPares)
            }

        } else {
            setKLineData(priceData)
        }
        // After either builder, the window is held to 5 to 300 x units and scrolled to the last
        // bar index. For 120 bars, it scrolls to x 119.
        findViewById<MyCombinedChart>(R.id.kline_chart)?.setVisibleXRange(50 * 6f, 5f)
        findViewById<MyCombinedChart>(R.id.kline_chart)?.notifyDataSetChanged()
        findViewById<MyCombinedChart>(R.id.kline_chart)?.invalidate()
        findViewById<MyCombinedChart>(R.id.kline_chart)?.moveViewToX((priceData.getkLineDatas().size - 1).toFloat())
    }

    /**
     * Clears and rebuilds the volume chart with markers from volumeData. Like setVolData, this
     * needs the price chart to hold data already.
     */
    fun refreshVolumeChart(volumeData: KLineDataPares?) {
        if (volumeData == null || volumeData.getkLineDatas().isEmpty()) {
            return
        }
        findViewById<MyCombinedChart>(R.id.vol_chart).clear()
        setVolMarkerView(volumeData!!)
        setVolData(volumeData)
        // size - 1.toFloat() is Int minus Float, so 120 bars scroll to 119f, one less than the
        // scroll target setVolData used.
        findViewById<MyCombinedChart>(R.id.vol_chart).moveViewToX(volumeData.getkLineDatas()!!.size - 1.toFloat())
    }

    /**
     * Clears, sets markers and rebuilds through setKDJData. It then marks both the CombinedData
     * and the chart as changed, so the ranges are recomputed before scrolling to the last bar
     * index.
     */
    fun refreshKDJChart(datas: KLineDataPares?) {
        if (datas == null || datas.getkLineDatas().isEmpty()) {
            return
        }
        findViewById<MyCombinedChart>(R.id.kdj_chart).clear()
        setKDJMarkerView(datas)
        setKDJData(datas)
        findViewById<MyCombinedChart>(R.id.kdj_chart).setVisibleXRange(50 * 6f, 5f)
        (findViewById<MyCombinedChart>(R.id.kdj_chart).data as CombinedData).notifyDataChanged()
        findViewById<MyCombinedChart>(R.id.kdj_chart).notifyDataSetChanged()
        findViewById<MyCombinedChart>(R.id.kdj_chart).invalidate()
        findViewById<MyCombinedChart>(R.id.kdj_chart).moveViewToX(datas.getkLineDatas()!!.size - 1.toFloat())
    }

    /**
     * Same rebuild sequence as refreshKDJChart, applied to the MACD chart through setMacdData.
     */
    fun refreshMACDChart(datas: KLineDataPares?) {
        if (datas == null || datas.getkLineDatas().isEmpty()) {
            return
        }
        findViewById<MyCombinedChart>(R.id.macd_chart).clear()
        setMACDMarkerView(datas)
        setMacdData(datas)
        findViewById<MyCombinedChart>(R.id.macd_chart).setVisibleXRange(50 * 6f, 5f)
        (findViewById<MyCombinedChart>(R.id.macd_chart).data as CombinedData).notifyDataChanged()
        findViewById<MyCombinedChart>(R.id.macd_chart).notifyDataSetChanged()
        findViewById<MyCombinedChart>(R.id.macd_chart).invalidate()
        findViewById<MyCombinedChart>(R.id.macd_chart).moveViewToX(datas.getkLineDatas()!!.size - 1.toFloat())
    }

    /**
     * Builds the close-line view. The line comes from the second argument's minuteEntries, and the
     * MA10 line comes from datas after initKLineMA. Only two line sets exist here, the line at
     * index 0 and MA10 at index 1, and addMinuteData writes to exactly those indexes. The
     * kLineDataPares field is not updated by this method.
     */
    fun setMinuteChartData(datas: KLineDataPares, kLineDataPares: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.kline_chart)?.clear()
        datas.initKLineMA(datas.getkLineDatas())
        //分时线
        val minutLine = LineDataSet(kLineDataPares.minuteEntries, "")
        minutLine.isHighlightEnabled = true
        minutLine.setHighLightColor(ContextCompat.getColor(myContext, R.color.colorHighlight))
        minutLine.setDrawValues(false)
        minutLine.color = Color.WHITE
        minutLine.axisDependency = YAxis.AxisDependency.LEFT
        minutLine.setDrawCircles(false)
        val minuteDataSets = ArrayList<ILineDataSet>() //只保存分时线和ma10数据
        minuteDataSets.add(minutLine)
        val ma10VEntity = datas.ma10DataL
        val ma10EntityDataSet = getMaLine(10, ma10VEntity)
        minuteDataSets.add(ma10EntityDataSet)
        val minuteData = LineData(minuteDataSets)
        val combinedData = CombinedData()
        combinedData.setData(minuteData)
        // zoom() is relative and clear() keeps the viewport, so the zoom is reset before the 7.5
        // zoom is applied again.
        findViewById<MyCombinedChart>(R.id.kline_chart)?.run { viewPortHandler.refresh(Matrix(), this, false) }
        findViewById<MyCombinedChart>(R.id.kline_chart)?.zoom(7.5f, 0f, 0f, 0f)
        findViewById<MyCombinedChart>(R.id.kline_chart)?.setData(combinedData)
        findViewById<MyCombinedChart>(R.id.kline_chart)?.xAxis?.setAvoidFirstLastClipping(true)
        findViewById<MyCombinedChart>(R.id.kline_chart)?.invalidate()
        findViewById<MyCombinedChart>(R.id.kline_chart)?.xAxis?.axisMaximum = combinedData.xMax + 0.5f //设置最大坐标
        // Scrolls by the length of the argument's minuteEntries, not by the bar count of datas.
        findViewById<MyCombinedChart>(R.id.kline_chart)?.moveViewToX(kLineDataPares.minuteEntries.size.toFloat())
    }


    /**
     * Only the price chart gets X and Y marker views, both inflated from my_markerview. The other
     * three charts get null markers but still receive the data object through setMarkers.
     */
    fun setKlineMarkerView(mData: KLineDataPares) {
        val xMarkerView = XMarkerView(myContext, R.layout.my_markerview)
        val yMarkerView = YMarkerView(myContext, R.layout.my_markerview)
        findViewById<MyCombinedChart>(R.id.kline_chart).setMarkers(xMarkerView, yMarkerView, mData)
    }

    fun setVolMarkerView(mData: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.vol_chart).setMarkers(null, null, mData)
    }

    fun setKDJMarkerView(mData: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.kdj_chart).setMarkers(null, null, mData)
    }

    fun setMACDMarkerView(mData: KLineDataPares) {
        findViewById<MyCombinedChart>(R.id.macd_chart).setMarkers(null, null, mData)
    }


    fun setTabPostion(postion: Int) {
        this.tabPosition = postion
    }

    /**
     * Entry point for a live bar. A bar whose date equals the last bar's date replaces it in
     * klineDatas, and any other date is appended: with a last date of 1000, an update dated 1000
     * replaces that bar and one dated 1060 adds a bar. The price chart is patched by tab, 0 for
     * the close line and anything else for candles. The volume chart is always patched, each told
     * whether the bar was a replacement.
     */
    fun addData(dataParse: KLineDataPares, klineDatas: ArrayList<KLineBean>, data: KLineBean) {
        if (klineDatas.isEmpty()) {
            return
        }
        val isRepeat = data.date == klineDatas.last().date
        if (isRepeat) {//如果时间重复，则删除最新一个
            // klineDatas is changed in place, so the caller's list and any X formatter holding the
            // same list see the new bar.
            klineDatas.remove(klineDatas.last())
        }
        klineDatas.add(data)
        if (this.tabPosition == 0) {
            addMinuteData(klineDatas, isRepeat)
        } else {
            addKlineData(dataParse, klineDatas, isRepeat)
        }
        addVolumeData(dataParse, klineDatas, isRepeat)
    }

    /**
     * Patches the view built by setMinuteChartData. Index 0 gets the last close and index 1 gets
     * KMAEntity.getLastMA with 10, each replacing its last point when isRepeat is true. Both sets
     * are cast to LineDataSet without checking the count, so the price chart must hold at least
     * two line sets.
     */
    fun addMinuteData(klineDatas: ArrayList<KLineBean>, isRepeat: Boolean) {
        val lineData = findViewById<MyCombinedChart>(R.id.kline_chart)?.lineData
        lineData?.let {
            getDataSetIndexCount(it)
            var set = lineData.getDataSetByIndex(0) as LineDataSet
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            set.addEntry(Entry(set.entryCount.toFloat(), klineDatas[klineDatas.size - 1].close))
            set = lineData.getDataSetByIndex(1) as LineDataSet
            if (isRepeat && set.entryCount > 0) {
                set.removeEntry(set.entryCount - 1)
            }
            val ma10 = KMAEntity.getLastMA(klineDatas, 10)
            set.addEntry(Entry(set.entryCount.toFloat(), ma10))
        }
    }

    /**
     * Returns the highest data-set index, or 0 when there are no sets: 4 sets give 3, while 1 set
     * and 0 sets both give 0.
     */
    fun getDataSetIndexCount(lineData: LineData): Int {
        return if (lineData.dataSetCount > 0) {
            lineData.dataSetCount - 1
        } else {
            0
        }
    }

    /**
     * Shows the vol string resource, a space, and the bar volume formatted for symbol with the
     * "volume" kind.
     */
    fun updateVolText(klData: KLineBean, symbol: String) {
        findViewById<TextView>(R.id.tv_vol).text = myContext.getString(R.string.vol) + " " + SymbolInterceptUtils.interceptData(
                klData.vol.toString(), symbol, "volume")
    }

    /**
     * Fills the info box and MA texts for a selected bar. The box appears only when a stored
     * kLineDataPares exists and x is below its bar count, and its values are then read at index.
     * Open, close, high and low pass through BigDecimalUtils.intercept with 4 and are then
     * formatted for symbol as prices. The MA texts come from data, not from the stored field.
     */
    fun selectKLineUpdateText(data: KLineDataPares, symbol: String, index: Int, x: Int, h: Highlight) {
        val screenWidth = DisplayUtils.getWidthHeight(context)[0]
        if (kLineDataPares != null) {
            if (x < kLineDataPares!!.getkLineDatas().size) {
                infoViewVisible(true)
                val klData = kLineDataPares!!.getkLineDatas()[index]
                findViewById<KLineChartInfoView>(R.id.k_info).setData(SymbolInterceptUtils.interceptData(
                        BigDecimalUtils.intercept(klData.open.toString(), 4).toString(), symbol, "price"),
                        SymbolInterceptUtils.interceptData(BigDecimalUtils.intercept(klData.close.toString(), 4).toString(), symbol, "price"),
                        SymbolInterceptUtils.interceptData(BigDecimalUtils.intercept(klData.high.toString(), 4).toString(), symbol, "price"),
                        SymbolInterceptUtils.interceptData(BigDecimalUtils.intercept(klData.low.toString(), 4).toString(), symbol, "price"),
                        kLineDataPares!!.getkLineDatas()[index].vol.toString(),
                        DateUtils.longToString("yyyy-MM-dd HH:mm", kLineDataPares!!.getkLineDatas()[index].date.toLong()))
            }
            val layoutParams2 = findViewById<KLineChartInfoView>(R.id.k_info).layoutParams as FrameLayout.LayoutParams
            // The box goes to the side away from the touch. On a 1080 px screen, a highlight at
            // xPx 300 puts it on the right and one at 700 on the left. Gravity is set whenever
            // stored data exists, even when the box was not filled.
            if (h.xPx < screenWidth / 2) {
                layoutParams2.gravity = Gravity.RIGHT
            } else {
                layoutParams2.gravity = Gravity.LEFT
            }
            findViewById<KLineChartInfoView>(R.id.k_info).layoutParams = layoutParams2
        }
        // The MA texts are handled in the order MA5, MA10, MA30. An index past a list's end
        // returns and leaves that text and all later ones as they were. A NaN value clears its own
        // text and all later ones, then returns.
        if (data.getMa5DataV() != null && data.getMa5DataV().size > 0) {
            if (index >= data.getMa5DataV().size) return
            if ((data.getMa5DataV().get(index) as Entry).y.isNaN()) {
                findViewById<TextView>(R.id.tv_ma5).text = ""
                findViewById<TextView>(R.id.tv_ma10).text = ""
                findViewById<TextView>(R.id.tv_ma30).text = ""
                return
            }
            findViewById<TextView>(R.id.tv_ma5).text = "MA5:" + SymbolInterceptUtils.interceptData(
                    (data.getMa5DataV().get(index) as Entry).y.toString(), symbol, "volume")
        }
        if (data.getMa10DataV() != null && data.getMa10DataV().size > 0) {
            if (index >= data.getMa10DataV().size) return
            if ((data.getMa10DataV().get(index) as Entry).y.isNaN()) {
                findViewById<TextView>(R.id.tv_ma10).text = ""
                findViewById<TextView>(R.id.tv_ma30).text = ""
                return
            }
            findViewById<TextView>(R.id.tv_ma10).text = "MA10:" + SymbolInterceptUtils.interceptData(
                    (data.getMa10DataV().get(index) as Entry).y.toString(), symbol, "volume")
        }
        if (data.getMa30DataV() != null && data.getMa30DataV().size > 0) {
            if (index >= data.getMa30DataV().size) return
            if ((data.getMa30DataV().get(index) as Entry).y.isNaN()) {
                findViewById<TextView>(R.id.tv_ma30).text = ""
                return
            }
            findViewById<TextView>(R.id.tv_ma30).text = "MA30:" + SymbolInterceptUtils.interceptData(
                    (data.getMa30DataV().get(index) as Entry).y.toString(), symbol, "volume")
        }
    }


    /**
     * The price and volume charts each get a CoupleChartGestureListener built with the chart
     * itself first and the other chart second. The price chart also gets a ChartInfoViewHandler as
     * its touch listener. The selection listeners mirror highlights between the two charts, and
     * clearing a selection on either one hides the info box.
     */
    fun initListener() {
        val kLineCoupleChartGestureListener = findViewById<MyCombinedChart>(
                R.id.kline_chart)?.let {
            CoupleChartGestureListener(findViewById<MyCombinedChart>(R.id.kline_chart),
                    findViewById(R.id.vol_chart))
        }
        findViewById<MyCombinedChart>(R.id.kline_chart)?.setOnChartGestureListener(
                kLineCoupleChartGestureListener) //手势监听

        val volCoupleChartGestureListener = CoupleChartGestureListener(
                findViewById<MyCombinedChart>(R.id.vol_chart),
                findViewById(R.id.kline_chart))
        findViewById<MyCombinedChart>(R.id.vol_chart).setOnChartGestureListener(
                volCoupleChartGestureListener) //手势监听

        findViewById<MyCombinedChart>(R.id.kline_chart)?.setOnTouchListener(ChartInfoViewHandler(
                findViewById<MyCombinedChart>(R.id.kline_chart)))

        findViewById<MyCombinedChart>(R.id.kline_chart)?.setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {
                findViewById<MyCombinedChart>(R.id.vol_chart).highlightValues(null)
                infoViewVisible(false)
            }

            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (h == null || e == null) {
                    return
                }
                // index is the entry's x truncated to Int. The callback receives the x of a copy
                // of h with y set to NaN, this index, and the incoming h.
                val index = e.x.toInt()
                val changeHighlight = Highlight(h!!.x, Float.NaN, h!!.xPx, h!!.yPx, h!!.dataSetIndex, h!!.axis)
                changeHighlight.setDataIndex(h!!.dataIndex) // 设置选中
                // highlightValues does not call the other chart's selection listener, so the two
                // listeners do not trigger each other.
                findViewById<MyCombinedChart>(R.id.vol_chart).highlightValues(arrayOf(h))
                kLineOnClickListener?.refreshKLineDate(changeHighlight.x.toInt(), index, h!!)
            }
        })
        findViewById<MyCombinedChart>(R.id.vol_chart).setOnChartValueSelectedListener(object : OnChartValueSelectedListener {
            override fun onNothingSelected() {
                findViewById<MyCombinedChart>(R.id.kline_chart)?.highlightValues(null)
                infoViewVisible(false)
            }

            // A null entry still mirrors the highlight to the price chart but skips the callback.
            // When an entry exists, its x truncated to Int is passed as both of the first two
            // arguments.
            override fun onValueSelected(e: Entry?, h: Highlight?) {
                if (h == null) {
                    return
                }
                val changeHighlight = Highlight(h!!.x, Float.NaN, h!!.xPx, h!!.yPx, h!!.dataSetIndex, h!!.axis)
                changeHighlight.setDataIndex(h!!.dataIndex) // 设置选中
                findViewById<MyCombinedChart>(R.id.kline_chart)?.highlightValues(arrayOf(h))
                if (e != null)
                    kLineOnClickListener?.refreshKLineDate(e.x.toInt(), e.x.toInt(), h!!)
            }
        })
    }

    /**
     * GONE rather than INVISIBLE, so the hidden box takes no layout space.
     */
    fun infoViewVisible(status: Boolean) {
        findViewById<KLineChartInfoView>(R.id.k_info).setVisibility(if (status) View.VISIBLE else View.GONE)
    }

    /**
     * Stores raw coordinates on every event and view-local ones on ACTION_DOWN, and throws on a
     * null event. On ACTION_MOVE it intercepts when the horizontal distance is at least the
     * vertical one: dx 30 with dy 10 gives true, and dx 5 with dy 20 gives false. Other actions
     * fall to the default.
     */
    override fun onInterceptHoverEvent(event: MotionEvent?): Boolean {
        x = event!!.rawX.toInt()
        y = event!!.rawY.toInt()

        if (event!!.action == MotionEvent.ACTION_DOWN) {
            mLastMotionX = event!!.x.toInt()
            mLastMotionY = event!!.y.toInt()
        }
        if (event!!.action == MotionEvent.ACTION_MOVE) {
            val absX = abs(x - mLastMotionX)
            val absY = abs(y - mLastMotionY)
            // 横向移动不小于纵向移动时拦截
            return absX >= absY
        }

        return super.onInterceptHoverEvent(event)
    }

    /**
     * Clears the price and volume charts, invalidates them so they redraw empty, then blanks the
     * texts. The MACD and KDJ charts are left as they are.
     */
    fun resetKlineData() {
        findViewById<MyCombinedChart>(R.id.kline_chart)?.clear()
        findViewById<MyCombinedChart>(R.id.kline_chart)?.invalidate()
        findViewById<MyCombinedChart>(R.id.vol_chart).clear()
        findViewById<MyCombinedChart>(R.id.vol_chart).invalidate()
        resetMaText()
    }

    /**
     * Blanks the same four text fields that clearData does.
     */
    fun resetMaText() {
        findViewById<TextView>(R.id.tv_vol).text = ""
        findViewById<TextView>(R.id.tv_ma5).text = ""
        findViewById<TextView>(R.id.tv_ma10).text = ""
        findViewById<TextView>(R.id.tv_ma30).text = ""
    }

}
