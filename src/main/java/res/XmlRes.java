package res;

/** The app's xml resources, read under this holder's name. */
public class XmlRes extends com.pa.weatherapps.R.xml {
}
