/*
 * Reduces weather icon name strings to one of five category names: Clear, Fog, Night, Rain or
 * Snow.
 */
package app.log;

public abstract class WeatherIconMapper
{
    public static String toIconCategory(String pWeatherIcon)
    {
        String iconName;

        // A String switch compares with equals, so matching is case-sensitive and a null argument
        // throws NullPointerException.
        switch (pWeatherIcon)
        {
            case "clear-day":
            case "partly-cloudy-day":
                iconName = "Clear";
                break;
            case "fog":
            case "cloudy":
                iconName = "Fog";
                break;
            case "clear-night":
            case "partly-cloudy-night":
                iconName = "Night";
                break;
            case "thunderstorm":
            case "rain":
            // Wind and tornado are grouped with rain and thunderstorm.
            case "wind":
            case "tornado":
                iconName = "Rain";
                break;
            case "snow":
            case "sleet":
            case "hail":
                iconName = "Snow";
                break;
            // Unlisted names fall back to Clear.
            default:
                iconName = "Clear";
                break;
        }

        return iconName;
    }
}
