// Stand-ins for MPAndroidChart's pie data classes, which no reachable registry serves: they keep
// the entries, colours and settings that AnalysisActivity hands them.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.formatter.PercentFormatter

class PieEntry(val value: Float, val label: String)

class PieDataSet(val entries: List<PieEntry>, val label: String) {
    var sliceSpace = 0f
    var colors: List<Int> = emptyList()
}

class PieData(val dataSet: PieDataSet) {
    var valueFormatter: PercentFormatter? = null
        private set
    var valueTextSize = 13f
        private set
    var valueTextColor = 0
        private set

    fun setValueFormatter(formatter: PercentFormatter) { valueFormatter = formatter }

    fun setValueTextSize(size: Float) { valueTextSize = size }

    fun setValueTextColor(color: Int) { valueTextColor = color }
}
