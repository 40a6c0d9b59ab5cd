/*
 * Mutable start and end date pair; both fields are null until assigned.
 */
package app.map;

import java.util.Date;

public class DateRange
{
    public Date startDate;
    public Date endDate;
}
