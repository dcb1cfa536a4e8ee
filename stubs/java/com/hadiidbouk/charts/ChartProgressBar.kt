// Stand-in for ChartProgressBar, which no reachable registry serves: it draws nothing and keeps
// the bars that AnalysisActivity hands it, so that a run can read them back.
package com.hadiidbouk.charts

import android.content.Context
import android.util.AttributeSet
import android.view.View

class BarData(val barTitle: String, val barValue: Float, val pinText: String)

class ChartProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var dataList: ArrayList<BarData> = ArrayList()
        private set
    var isBuilt = false

    fun setDataList(list: ArrayList<BarData>) { dataList = list }

    fun build() { isBuilt = true }
}
