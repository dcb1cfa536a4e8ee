// Stand-in for MPAndroidChart's PercentFormatter, which no reachable registry serves: it formats
// a value as a percentage with one decimal.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.charts.PieChart
import java.util.Locale

class PercentFormatter(val chart: PieChart) {
    fun getFormattedValue(value: Float): String = String.format(Locale.US, "%.1f %%", value)
}
