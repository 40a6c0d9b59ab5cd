package res;

/** The app's dimen resources, read under this holder's name. */
public class Dimens extends com.pa.weatherapps.R.dimen {
}
