/*
 * Mutable holder of hours, summary, icon and rank, filled through setters; only hours and summary
 * have getters.
 */
package app.weather;

public class DailyCondition {

    /**
     * Until a setter runs, hours and rank read as 0 and summary as null.
     */
    private int hours;
    private String summary;
    private String icon;
    private int rank;

    //region getters and setters
    public void setHours(int hours) {
        this.hours = hours;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
    public int getHours() {
        return hours;
    }

    public String getSummary() {
        return summary;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
    //endregion
}
