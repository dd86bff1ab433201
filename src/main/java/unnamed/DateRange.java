package unnamed;

import java.util.Date;

/**
 * A span of time offered by the date and hour pickers: its first and last moment.
 */
public class DateRange {

    private Date start;
    private Date end;

    public Date getStart() {
        return start;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public void setStartDate(Date start) {
        this.start = start;
    }

    public void setEndDate(Date end) {
        this.end = end;
    }

    public void setStartTime(Date start) {
        this.start = start;
    }

    public void setEndTime(Date end) {
        this.end = end;
    }
}
