// Stand-ins for MPAndroidChart's Legend and Description, which no reachable registry serves:
// they keep what AnalysisActivity hands them.
package com.github.mikephil.charting.components

class Legend {
    enum class LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    enum class LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    enum class LegendOrientation { HORIZONTAL, VERTICAL }

    var verticalAlignment = LegendVerticalAlignment.BOTTOM
    var horizontalAlignment = LegendHorizontalAlignment.LEFT
    var orientation = LegendOrientation.HORIZONTAL
    var drawInside = false
        private set
    var xEntrySpace = 6f
    var yEntrySpace = 0f
    var yOffset = 3f

    fun setDrawInside(enabled: Boolean) { drawInside = enabled }
}

class Description {
    var isEnabled = true
    var text = ""
}
