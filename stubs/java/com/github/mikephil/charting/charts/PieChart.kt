// Stand-in for MPAndroidChart's PieChart, which no reachable registry serves: it draws nothing
// and keeps what AnalysisActivity hands it, so that a run can read it back.
package com.github.mikephil.charting.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.PieData

class PieChart(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    val description = Description()
    val legend = Legend()
    var data: PieData? = null
    var centerText: CharSequence = ""
    var isDrawHoleEnabled = true
    var holeRadius = 50f
    var transparentCircleRadius = 55f
    var rotationAngle = 270f
    var isRotationEnabled = true
    var isHighlightPerTapEnabled = true
    var dragDecelerationFrictionCoef = 0.9f
        private set
    var holeColor = 0
        private set
    var transparentCircleColor = 0
        private set
    var transparentCircleAlpha = 100
        private set
    var drawCenterText = true
        private set
    var drawEntryLabels = true
        private set
    var usePercentValues = false
        private set
    var animationMillis = 0
    var easing: Easing.EasingFunction? = null

    fun setDragDecelerationFrictionCoef(coef: Float) { dragDecelerationFrictionCoef = coef }

    fun setHoleColor(color: Int) { holeColor = color }

    fun setTransparentCircleColor(color: Int) { transparentCircleColor = color }

    fun setTransparentCircleAlpha(alpha: Int) { transparentCircleAlpha = alpha }

    fun setDrawCenterText(enabled: Boolean) { drawCenterText = enabled }

    fun setDrawEntryLabels(enabled: Boolean) { drawEntryLabels = enabled }

    fun setUsePercentValues(enabled: Boolean) { usePercentValues = enabled }

    /**
     * Here this only records the duration and easing, unlike MPAndroidChart, whose animateY runs a
     * Y-axis animation and redraws the chart.
     */
    fun animateY(durationMillis: Int, easing: Easing.EasingFunction) {
        animationMillis = durationMillis
        this.easing = easing
    }
}
