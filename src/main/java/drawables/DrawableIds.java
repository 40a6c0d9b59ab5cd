package drawables;

/** The app's drawable resources, read under this holder's name. */
public class DrawableIds extends com.pa.weatherapps.R.drawable {
}
