package yo.widget

/** The home-screen widgets, with the location each shows ("#home" for home); none in this part of the app. */
class WidgetController {
    class WidgetInfo(val locationId: String)

    private val widgetInfos = ArrayList<WidgetInfo>()

    fun getWidgetInfos(): List<WidgetInfo> = widgetInfos
}
