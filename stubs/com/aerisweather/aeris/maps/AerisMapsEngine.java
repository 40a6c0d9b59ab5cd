// Stand-in for the weather-maps SDK (com.aerisweather.aeris), written from its callers in this project.
package com.aerisweather.aeris.maps;

import android.content.Context;
import android.graphics.Color;

/** Display settings shared by the map layers: the styles of polygons and storm cells. */
public class AerisMapsEngine {
    private static AerisMapsEngine instance;

    public static class PolygonStyle {
        public final int fillColor;
        public final int lineColor;
        public final float strokeWidth;

        PolygonStyle(int rgb) {
            fillColor = Color.argb(90, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
            lineColor = Color.argb(200, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
            strokeWidth = 4;
        }
    }

    public static class CellStyle {
        public final int coneFillColor;
        public final int coneLineColor;
        public final int lineColor;
        public final boolean showLine = true;
        public final boolean showCone = true;

        CellStyle(int rgb) {
            coneFillColor = Color.argb(60, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
            coneLineColor = Color.argb(160, Color.red(rgb), Color.green(rgb), Color.blue(rgb));
            lineColor = rgb;
        }
    }

    private final PolygonStyle tornadoWarning = new PolygonStyle(Color.RED);
    private final PolygonStyle thunderstormWarning = new PolygonStyle(0xFFFFA500);
    private final PolygonStyle floodWarning = new PolygonStyle(0xFF00C000);
    private final PolygonStyle[] convective = {new PolygonStyle(0xFFC0E8C0), new PolygonStyle(0xFF008000),
            new PolygonStyle(Color.YELLOW), new PolygonStyle(0xFFFFA500), new PolygonStyle(Color.RED), new PolygonStyle(Color.MAGENTA)};
    private final PolygonStyle[] drought = {new PolygonStyle(Color.YELLOW), new PolygonStyle(0xFFFCD37F),
            new PolygonStyle(0xFFFFAA00), new PolygonStyle(0xFFE60000), new PolygonStyle(0xFF730000)};
    private final PolygonStyle[] fireOutlook = {new PolygonStyle(0xFFFFA500), new PolygonStyle(Color.RED), new PolygonStyle(Color.MAGENTA)};
    private final CellStyle general = new CellStyle(Color.GREEN);
    private final CellStyle hail = new CellStyle(Color.CYAN);
    private final CellStyle rotating = new CellStyle(0xFFFFA500);
    private final CellStyle tornadic = new CellStyle(Color.RED);

    public static synchronized AerisMapsEngine getInstance(Context context) {
        if (instance == null) instance = new AerisMapsEngine();
        return instance;
    }

    /** How long an animation rests on its last frame before it starts over. */
    public int getEndFrameTimeMillis() {
        return 1500;
    }

    public PolygonStyle getTornadoWarningInfo() { return tornadoWarning; }
    public PolygonStyle getSvrThunderstormWarningInfo() { return thunderstormWarning; }
    public PolygonStyle getFloodWarningInfo() { return floodWarning; }
    public PolygonStyle getConvectiveOutlookGeneral() { return convective[0]; }
    public PolygonStyle getConvectiveOutlookMarginal() { return convective[1]; }
    public PolygonStyle getConvectiveOutlookSlight() { return convective[2]; }
    public PolygonStyle getConvectiveOutlookEnhanced() { return convective[3]; }
    public PolygonStyle getConvectiveOutlookModerate() { return convective[4]; }
    public PolygonStyle getConvectiveOutlookHigh() { return convective[5]; }
    public PolygonStyle getDroughtMonitorAbnormal() { return drought[0]; }
    public PolygonStyle getDroughtMonitorModerate() { return drought[1]; }
    public PolygonStyle getDroughtMonitorSevere() { return drought[2]; }
    public PolygonStyle getDroughtMonitorExtreme() { return drought[3]; }
    public PolygonStyle getDroughtMonitorExceptional() { return drought[4]; }
    public PolygonStyle getFireOutlookElevated() { return fireOutlook[0]; }
    public PolygonStyle getFireOutlookCritical() { return fireOutlook[1]; }
    public PolygonStyle getFireOutlookExtreme() { return fireOutlook[2]; }
    public CellStyle getGeneralInfo() { return general; }
    public CellStyle getHailInfo() { return hail; }
    public CellStyle getRotatingInfo() { return rotating; }
    public CellStyle getTornadicInfo() { return tornadic; }

    public boolean isForecastLineShown() {
        return true;
    }

    public boolean isForecastConeShown() {
        return true;
    }
}
